/*
 * Shows a three-column waterfall of thumbnails inside an AbsoluteLayout, keeping image views only
 * for items near the visible part of the scroll area and recycling the rest. setOrigin assigns
 * each item a position and a scaled size. layoutSubviews turns the scroll offset into a range of
 * indexes, moves views outside that range into a reuse pool, and adds views for newly visible
 * indexes, with images loaded through ImageCache. Each view is tagged "thumbs_<index>", and
 * removal, asynchronous image delivery and click reporting all find their item through that tag.
 * thumbs_list, share_list and the activity must be set before any layout.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.raltedex.entity.PictureShareItem;

import java.util.ArrayList;

public class FWThumbsView extends ScrollView
{
    private AbsoluteLayout thumbs_list;
    /**
     * Receives the item's position in share_list, taken from the clicked view's tag.
     */
    private OnThumbsClickListener onThumbsClickListener;
    
    /**
     * Created in init with whatever activity is set at that time, then given the real activity in
     * setActivity.
     */
    private ImageCache asyncImageLoader;
    
	public void setOnThumbsClickListener(
			OnThumbsClickListener onThumbsClickListener) {
		this.onThumbsClickListener = onThumbsClickListener;
	}

	public AbsoluteLayout getThumbs_list() {
		return thumbs_list;
	}

	public void setThumbs_list(AbsoluteLayout thumbs_list) {
		this.thumbs_list = thumbs_list;
	}

	private Activity activity;
	
	public Activity getActivity() {
		return activity;
	}

	/**
	 * The column width comes from the display width minus four 5-px gaps, split three ways: for a
	 * 480-px display, (480 - 20) / 3 = 153.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		asyncImageLoader.setActivity(activity);
		if(activity!=null)
		{
		    Display display = activity
			.getWindowManager().getDefaultDisplay();
		    casecadeWidth = (display.getWidth() - 5 * 4) / 3;
		}
	}

	public int getStart_top() {
		return start_top;
	}

	public void setStart_top(int start_top) {
		this.start_top = start_top;
	}

	public ArrayList<PictureShareItem> getShare_list() {
		return share_list;
	}
	public void setShare_list(ArrayList<PictureShareItem> share_list) {
		this.share_list = share_list;
	}
	
	/**
	 * 用于复用的图片视图的存放器，因为视图展露越多，消耗内存呈线性增长，所以视图必须要复用才可以!  
	 */
	private ArrayList<MyImageView> reusableThumbViews_;
	/**
	 * 是否处于正在加载图片的状态，用于锁定，必须等到一批图片加载好后再加载下一批，
	 * 否则会出现逻辑错误!
	 */
	private boolean loading;
	/**
	 * 当前可见的第一个图片的索引!
	 */
	private int firstVisibleIndex_;
	/**
	 * 当前可见的最后一个图片的索引! 
	 */
	private int lastVisibleIndex_;
	/**
	 * 本视图的scroll滚动高度
	 */
	private int scrollHeight;
	
    /**
     * Set by onScrollStart and cleared by ScrollListener once the scroll position stops changing.
     */
    private boolean isStart;
	/**
	 * A tag such as "thumbs_7" yields 7, which is the index in share_list.
	 */
	private OnClickListener imgClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(onThumbsClickListener!=null)
			{
				int cate_id = Integer.valueOf(
    					v.getTag().toString().replaceAll("thumbs_", ""));
				onThumbsClickListener.onClick(cate_id);
			}
			
		}
	};
    public FWThumbsView(Context context) {
        super(context);
        init(context);
    }
    public FWThumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public FWThumbsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context){
		start_top=0;		
		//reused					
		firstVisibleIndex_ = -1;
		lastVisibleIndex_ = -1;
		// When called from a constructor the view has not been measured yet, so this reads 0;
		// onSizeChanged and onScrollChanged update it later.
		scrollHeight = this.getHeight();
		loading = false;
		if(activity!=null)
		{
		   
		    Display display = activity.getWindowManager().getDefaultDisplay();
		    casecadeWidth = (display.getWidth() - 5 * 4) / 3;
		}
		
		// From the constructors activity is still null here, which is why setActivity passes it on
		// later.
		asyncImageLoader = new ImageCache(activity); 
	    reusableThumbViews_ = new ArrayList<MyImageView>();
    }
    /*
     * Origin data set
     */
    private int start_top;
    private int casecadeWidth;
    public ArrayList<PictureShareItem> share_list;
    
    /**
     * Places each item in the column whose next free y is lowest, stacking top to bottom. Heights
     * are scaled from a 200-px reference width: an item 300 tall with a column width of 153 gets
     * 153 / 200 * 300 = 229. Columns start at x = 5, width + 10 and 2 * width + 15, and each
     * placement moves that column's y down by the item height plus 5.
     */
    public int setOrigin()
    {	
		int v1=start_top+5;
		int v2=start_top+5;
		int v3=start_top+5;

		for (int i = 0; i < share_list.size(); i++) {
			PictureShareItem item = share_list.get(i);
			item.setLayout_w(casecadeWidth);
			item.setLayout_h((int)((float)item.getHeight() * (float)((float)casecadeWidth / 200.0)));
					
			int min=v1;
			
			int col=0;
			int x=5;
			// The comparisons are strict, so a tie goes to the leftmost column; with all three
			// equal, the item goes to column 0.
			if (min > v2) 
			{
				min=v2;
				col=1;
				x=(casecadeWidth+10);
			}
			
			if (min > v3) 
			{
				min=v3;
				col=2;
				x=(casecadeWidth*2+15);
			}
			
			if(col==0)
			{
				v1=item.getLayout_h()+v1+5;
			}else if(col==1){
				v2=item.getLayout_h()+v2+5;
			}else if(col==2){
				v3=item.getLayout_h()+v3+5;
			}
			
			item.setLayout_x(x);
			item.setLayout_y(min);
			
			if((i+1)%3!=0)
			{
				  x+=casecadeWidth+5;
			}
		}

		// Returns the bottom of the tallest column, including its trailing 5-px gap, which is the
		// content height.
		int max=v1;
		if(max<v2)max=v2;
		if(max<v3)max=v3;
		return max;
    }
    /*
     * find InScreen view
     */
    private int getStartAtIndex(int offsetY_) {
        for (int i = 0; i < share_list.size(); i++) {
        	PictureShareItem item = share_list.get(i);
        	
        	if (item.getLayout_y() + item.getLayout_h() + 5 > offsetY_) {
        		return Math.max(0, i-2);
        		}
        }
        return 0;
    }
    /**
     * Returns the first item whose top lies beyond the given y, inclusive, or the last index if
     * none does; an empty list gives max(0, -1) = 0, so layoutSubviews checks the size before
     * indexing.
     */
    private int getEndAtIndex(int offsetY_) {
        for (int i = 0; i < share_list.size(); i++) {
        	PictureShareItem item = share_list.get(i); 
        	if (item.getLayout_y() > offsetY_) {
                return Math.max(0, Math.min(share_list.size() - 1, i ));
            }
        }
        return Math.max(0, share_list.size() - 1);
    }

    public void queueReusableThumbViews() {
		// 清空复用数组并移除所有视图，然后重新布局
		reusableThumbViews_.clear();
    	// Compares the class name without regard to case so that only MyImageView children are
    	// removed.
    	for(int i=0;i<thumbs_list.getChildCount();i++)
    	{
    		String className = thumbs_list.getChildAt(i).getClass().getName();
    		if ("com.raltedex.utils.myimageview".equalsIgnoreCase(className.toLowerCase()) 
    				|| "myimageview".equalsIgnoreCase(className.toLowerCase())
    				) 
    		{
    		MyImageView localThumb_ = (MyImageView) thumbs_list.getChildAt(i);
    		thumbs_list.removeView(localThumb_);
    		}
    	}
    	thumbs_list.removeAllViewsInLayout();
    	this.scrollTo(0, 0);
		// Resetting the range to -1 makes every index in the next range count as new, so
		// layoutSubviews builds every visible view again.
		firstVisibleIndex_  = -1;
		lastVisibleIndex_ = -1;
		setOrigin();
		layoutSubviews();
		this.invalidate();
	}
	/**
	 * 复用传递的视图，如果没有就重新分配!
	 */
	public MyImageView dequeueReusableThumbView()  {
		MyImageView thumb;
		// Takes the first pooled view when one exists and allocates a new one only when the pool
		// is empty.
		if (reusableThumbViews_.size() == 0) {
			thumb = new MyImageView(thumbs_list.getContext());
		} else {
			thumb = (MyImageView) reusableThumbViews_.get(0);
			reusableThumbViews_.remove(thumb);
		}
		return thumb;
	}
	
	public void layoutSubviews() {
		// The flag stops the method from re-entering, for example through scroll callbacks fired
		// while views are added.
		if (loading)return;
		loading = true;
		int start = 0;
		int stop  = 0;
		// 受滚动位影响的最上栏可见栏目索引
		start = getStartAtIndex(this.getScrollY());
		// 受滚动位影响的最底栏，不可见栏目索引
		stop  = getEndAtIndex(this.getScrollY() + this.getHeight());

			for (int i = 0; i < thumbs_list.getChildCount(); i++) {
				String className = thumbs_list.getChildAt(i).getClass().getName();
				if (("com.raltedex.utils.myimageview".equalsIgnoreCase(className.toLowerCase()) 
	    				|| "myimageview".equalsIgnoreCase(className.toLowerCase())))	    		
				{
					MyImageView thumb = (MyImageView)thumbs_list.getChildAt(i);
					String imageWithTag = thumb.getTag().toString();
					int cur_tag=Integer.valueOf(imageWithTag.replaceAll("thumbs_", ""));
					// Views whose index falls outside [start, stop] go to the pool and are
					// detached. The i-- keeps the loop from skipping the child that shifts into
					// this slot, and the bitmap is cleared so the pooled view stops holding the
					// image.
					if( cur_tag< start || cur_tag> stop )
					{					
					Log.i("thumbs", "removeView_tag:"+thumb.getTag().toString());	
					reusableThumbViews_.add(thumb);
					thumbs_list.removeView(thumb);
					i--;
		        	thumb.setImageBitmap(null);
					
                    }
				}else {
					continue;
				}
			}

		
		
		
		if (share_list.size() > 0) {
			for (int i = start; i <= stop; i++) {
	            // Indexes already inside the previous range still have their views and are
	            // skipped. If the previous range was 4..10 and the new one is 6..13, only 11..13
	            // get views.
	            if (firstVisibleIndex_ > i || i > lastVisibleIndex_) {
	            	
	            	final PictureShareItem item = share_list.get(i);	 	           
	                MyImageView thumb = dequeueReusableThumbView();
			 	    AbsoluteLayout.LayoutParams lp= new AbsoluteLayout.LayoutParams
			 	    (item.getLayout_w(),item.getLayout_h(),item.getLayout_x(), item.getLayout_y());
			 	    thumb.setScaleType(ImageView.ScaleType.FIT_XY);
			 	    thumb.setLayoutParams(lp);
			 	    //圖片加載
			 	    String imageUrl=item.getImg();
	            	final String imageWithTag="thumbs_"+String.valueOf(i);
	            	thumb.setTag(imageWithTag);
	            	
			 		// Returns a cached drawable at once, or null while loading; the callback looks
			 		// the view up by tag, so the image lands on whichever view shows that index at
			 		// delivery time, or nowhere if none does.
			 		Drawable cacheImage=asyncImageLoader.loadDrawable(imageWithTag,imageUrl, new ImageCache.ImageCallback() 
			 		{				 
			            public void imageLoaded(Drawable imageDrawable,String imageWithTag) {
		            	MyImageView imageViewByTag = (MyImageView) thumbs_list.findViewWithTag(imageWithTag);
		            	if (imageViewByTag != null && imageDrawable!=null) {
		            		imageViewByTag .setImageDrawable(imageDrawable);
		                    FWThumbsView.this.invalidate();	                    
		                }
		                }
			             });
			 		
			            if(cacheImage != null)thumb.setImageDrawable(cacheImage);
			 	    thumb.setOnClickListener(imgClickListener);
			 	    
			 	    thumbs_list.addView(thumb, lp);
			 	    this.invalidate(); 	   
			 	    Log.i("thumbs", "addView_tag:"+thumb.getTag().toString());	
	        }
			}
            // Stored so the next pass can tell which indexes are already displayed.
            firstVisibleIndex_ = start;
            lastVisibleIndex_ = stop;
		}
		else
		{
			firstVisibleIndex_  = -1;
			lastVisibleIndex_ = -1;
		}
		
		loading = false;
	}
    
    @Override
    public void fling(int velocityY) {
        // Divides the fling speed by four, so a fling of 4000 px/s scrolls like one of 1000.
        super.fling(velocityY / 4);
    }

   

  
    @Override
 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  // Keeps the largest height seen, so a temporary shrink does not lower the stored value.
  scrollHeight = Math.max(h, oldh);
  Log.i("scrollHeight", String.valueOf(scrollHeight));
 }
    @Override
 protected void onScrollChanged(int l, int t, int oldl, int oldt) {
  super.onScrollChanged(l, t, oldl, oldt);
  scrollHeight = Math.max(scrollHeight, this.getHeight());
  Log.i("getHeight", String.valueOf(this.getHeight()));
  // Views are laid out again only while the view is at least as tall as the largest height
  // recorded.
  if(this.getHeight()>=scrollHeight)
  {
   layoutSubviews();
  }
  
 }
    
    private void onScrollStart(int l, int t) {
    	invalidate();
		Log.i("thumbs", "isStart:"+this.getScrollY());
		if (!isStart) {
			isStart = true;
		}
	}

    private void onScrollFinished() {

    	layoutSubviews();
	}
    
    public interface OnThumbsClickListener { 
        void onClick(Integer cate_id);
    }
	/**
	 * After a 500 ms pause it polls the scroll position until two readings match, then runs
	 * layoutSubviews and clears isStart.
	 */
	class ScrollListener extends Thread {
		int oldX;
		int oldY;

		public ScrollListener(int oldx, int oldy) {
			this.oldX = oldx;
			this.oldY = oldy;
		}

		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (isStart) {
				int newX = getScrollX();
				int newY = getScrollY();
				if (newX == oldX && newY == oldY) {// 停止滑动
					onScrollFinished();
					isStart = false;

					break;
				}
				oldX = newX;
				oldY = newY;

			}
		}
	}	


}
