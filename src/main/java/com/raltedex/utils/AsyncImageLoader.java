/*
 * Loads Drawables on a background thread and keeps a per-URL cache of soft references. A cache hit
 * returns at once; a miss returns null and later delivers the image through ImageCallback on the
 * thread that made the call.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
	 //SoftReference是软引用,是为了更好的为了系统回收变量
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
   private Activity activity;
    public AsyncImageLoader(Activity activity)
    {
    	this.activity=activity;
    }
    /**
     * Returns a cached Drawable right away, or null once a load has started; the caller must then
     * wait for imageLoaded, which receives imageWithTag back.
     */
    public Drawable loadDrawable(final String imageWithTag,final String imageUrl, final ImageCallback imageCallback){
      //如果缓存过就从缓存中取出数据
     if(imageCache.containsKey(imageUrl)){
           SoftReference<Drawable> softReference = imageCache.get(imageUrl);
           Drawable drawable = softReference.get(); 
           // The soft reference may already be cleared, and a null result is cached as well, so
           // either case falls through to a fresh load.
           if(drawable != null){
         return drawable;
        }
       }
      
       
       // The no-argument Handler binds to the calling thread's Looper, so this method must run on
       // a thread that has one, and the callback runs there.
       final Handler handler= new Handler(){
              @Override   
              public void handleMessage(Message message) {  
            	  imageCallback.imageLoaded((Drawable) message.obj,imageWithTag);
             }  
       };
       
       
       new Thread(){
      @Override
      public void run(){
            Drawable drawable = loadImageFromUrl(imageUrl);
            imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));   
            Message message = handler.obtainMessage(0, drawable);   
            handler.sendMessage(message); 
         }
     }.start();
      return null;
    }
    
    public Drawable loadImageFromUrl(String url){
        return ImageCache.loadDrawable(activity, url);
     }

public interface ImageCallback {  
     public void imageLoaded(Drawable imageDrawable,String imageViewtag);  
   }


}
