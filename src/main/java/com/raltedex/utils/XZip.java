package com.raltedex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class XZip {

	/**
	 * 取出zip文件中的一个文件
	 */
	public static InputStream UpZip(String zipFile, String fileName) throws Exception {
		ZipFile zip = new ZipFile(zipFile);
		try {
			InputStream in = zip.getInputStream(zip.getEntry(fileName));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			zip.close();
		}
	}
}
