/*
 * Produces scaled and rotated copies of a bitmap and writes them to files as PNG data.
 * gerZoomRotateBitmap builds one matrix that scales to a 500-pixel width and then rotates.
 * saveBitmap encodes one bitmap into a given file. saveImageSet chains the two to write four
 * orientations of one input into the external storage directory.
 */
package com.raltedex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageGen {
	
	public static Bitmap gerZoomRotateBitmap(Bitmap bmpOrg,float rotate){
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		int newWidth = 500;
		// The same factor is used on both axes, so the aspect ratio is kept: a 1000x800 input
		// gives sw = 0.5, which is 500x400 before rotation.
		float sw = ((float) newWidth) / width;
	    //设置大小
	    Matrix matrix = new Matrix();  
	    matrix.postScale(sw, sw);
	    //设置旋转角度
	    matrix.postRotate(rotate);
	    //创建
	    Bitmap bmpnew = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,matrix, true);  
	    
	    // createBitmap sizes the result to the bounds of the transformed image, so a 90 or 270
	    // degree turn swaps the sides: 500x400 becomes 400x500.
	    return bmpnew;
	}
	
	//输出图片到文件
	public static void saveBitmap(File f,Bitmap mBitmap) throws IOException{
		// createNewFile returns false when the file already exists; the stream opened next then
		// truncates and overwrites it.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality argument of 100 has no effect.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void saveImageSet(Bitmap mBitmap) throws Exception{
		File img_0 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_0.jpg");
		File img_90 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_90.jpg");
		File img_180 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_180.jpg");
		File img_270 = new File(Environment.getExternalStorageDirectory(), "youhui_temp_270.jpg");
		Bitmap bitmap_0 = ImageGen.gerZoomRotateBitmap(mBitmap, 0);
		// The rotated copies start from the already scaled bitmap_0, so their scale factor is
		// 500/500 = 1 and they differ only by rotation.
		Bitmap bitmap_90 = ImageGen.gerZoomRotateBitmap(bitmap_0, 90);
		Bitmap bitmap_180 = ImageGen.gerZoomRotateBitmap(bitmap_0, 180);
    	Bitmap bitmap_270 = ImageGen.gerZoomRotateBitmap(bitmap_0, 270);
    	try {  
	    	// All four bitmaps exist before any write. If one save throws, the later files are not
	    	// written and the exception reaches the caller.
	    	ImageGen.saveBitmap(img_0,bitmap_0);
	    	ImageGen.saveBitmap(img_90,bitmap_90);
	    	ImageGen.saveBitmap(img_180,bitmap_180);
	    	ImageGen.saveBitmap(img_270,bitmap_270);
	    }catch (Exception e) {
	    	throw e;
	    }
	}
}
