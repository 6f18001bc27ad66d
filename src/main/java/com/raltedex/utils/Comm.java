package com.raltedex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.network.NetworkManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Comm {
	private static final double EARTH_RADIUS = 6378137.0; // 米
	private static final Map<String, byte[]> expres = new ConcurrentHashMap<String, byte[]>();

	/** 在后台线程取下表情图片，界面线程的 ImageGetter 再用 expresStream 读出 */
	public static void loadExpres(List<DetailsExpres> list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			DetailsExpres e = list.get(i);
			if (!expres.containsKey(e.getValue())) {
				try {
					expres.put(e.getValue(), NetworkManager.read(new URL(e.getValue()).openStream()));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static InputStream expresStream(String source) throws IOException {
		byte[] image = expres.get(source);
		if (image == null) {
			throw new FileNotFoundException(source);
		}
		return new ByteArrayInputStream(image);
	}

	/** 下载的安装包是否与本应用同一包名、同一签名 */
	public static boolean hasSameSignature(Context context, File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static float round(float v, int scale) {
		return new BigDecimal(Float.toString(v)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * 两点间的距离，单位米
	 */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
