/*
 * Loads images from URLs as Drawables, caching them on disk in the activity's cache directory
 * under a file named by Comm.md5 of the URL. The static loader reads that file when it is
 * readable; otherwise it fetches the URL, decodes it, and writes the bitmap back as a PNG. The
 * instance loader runs the static loader on a new thread and hands any non-null result to a
 * callback through a Handler, using the activity set on this object. The static delete removes the
 * cached file for a URL.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageCache {
	private Activity activity;
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ImageCache(Activity activity){
		this.activity = activity;
	}
	
	public ImageCache(){
		
	}

	public static Drawable loadDrawable(Activity activity , String url) {
		File cacheDir = activity.getCacheDir();
		Drawable drawable = null;
		// A null or empty URL returns null without touching the cache.
		if (null == url || "".equals(url)) {
			drawable = null;
		}else {
			try {
				File file = new File(cacheDir.getPath(), Comm.md5(url));
				if (file.canRead()) {
					FileInputStream fis = new FileInputStream(file);
					drawable = Drawable.createFromStream(fis, url);
	                fis.close();
				} else {
					try {
						InputStream is = (InputStream) new URL(url).getContent();
						drawable = Drawable.createFromStream(is,url);
		                
		                // A download that does not decode gives a null drawable, so this cast
		                // throws and the inner catch returns null.
		                Bitmap localBitmap = ((BitmapDrawable)drawable).getBitmap();  
		                FileOutputStream fos = new FileOutputStream(file);
		                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos);
		                if (localBitmap != null)
		                {
		                    localBitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream); 
		                    bufferedOutputStream.flush();  
		                    bufferedOutputStream.close(); 
		                }
		                fos.close();
		                // The empty file is removed so that a later call fetches the URL again
		                // rather than reading it.
		                if (localBitmap == null) {
		                    file.delete();
		                }
		                is.close();  
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(final String imageWithTag, final String imageUrl,
			final ImageCallback imageCallback) {
		// The Handler is bound to the looper of the thread calling this method, so the callback
		// runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				// The callback receives imageWithTag, not the URL, so callers can match a result
				// to its request.
				imageCallback.imageLoaded((Drawable) message.obj, imageWithTag);
			}
		};
		new Thread() {
			@Override
			public void run() {
                try {
					Drawable drawable = loadDrawable(activity, imageUrl);
					// A failed load sends no message, so the callback is not called.
					if(drawable!=null){
						Message message = handler.obtainMessage(0, drawable);
	                    handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// The result arrives only through the callback.
		return null;
	}
	
	public static void deletDrawable(Activity activity , String url){
		File cacheDir = activity.getCacheDir();
		// Uses the same md5-of-URL file name as the loader.
		File file = new File(cacheDir.getPath(), Comm.md5(url));
		file.delete();
	}

}
