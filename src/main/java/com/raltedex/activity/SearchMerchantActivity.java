/*
 * Shows a search screen with a coupon entry and a list of categories: an added "all categories"
 * row comes first, followed by the configured catalog. Tapping a category opens a merchant list
 * for that category id, and tapping the coupon entry forwards the search key. onCreate builds the
 * rows, keeps each icon view with its URL as the tag, and then calls asyncImageLoad. That method
 * loads icons on a worker thread and hands each finished index to a handler that shows it. The
 * category list, imageViews and drawables share the same indices.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.entity.Category;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;

public class SearchMerchantActivity extends BaseActivity{
    private LinearLayout category_list;
    private List<Category> new_cate_list;
    /**
     * The worker thread writes each slot, and the handler reads the same slot once its index
     * arrives.
     */
    private Drawable[] drawables;
    private ImageView[] imageViews;
    private Handler handler;
    private String key;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_merchant);
		Intent intent = this.getIntent();
		if(intent != null){
			// Stays null if the extra is absent; it is passed on to the coupon list unchanged.
			key  = intent.getStringExtra("key");
		}
		((Button)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}});
		((LinearLayout)findViewById(R.id.quan_item)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent();				
				itemintent.putExtra("is_merchant", true);
				itemintent.putExtra("key", key);
				itemintent.setClass(SearchMerchantActivity.this, QuanListActivity.class);
				startActivity(itemintent);	
			}});
		
		category_list = (LinearLayout)findViewById(R.id.category_list);
		new_cate_list = new ArrayList<Category>();
		// Id 0 marks the "all" row, so tapping it sends cate_id 0.
		Category tmpq = new Category();
		tmpq.setId(0);
		tmpq.setName("全部分类");
		new_cate_list.add(tmpq);
		new_cate_list.addAll(raltedexApp.getSysCfg().getCatalog_list());
		
		// Sized after the "all" row is added, so a catalog of 5 entries gives 6 slots.
		imageViews = new ImageView[new_cate_list.size()];
        drawables = new Drawable[new_cate_list.size()];
		for(int i = 0; i<new_cate_list.size();i++){
			Category category = new_cate_list.get(i);
			View rowView = getLayoutInflater().inflate(R.layout.cate_item, null);
			// The category sits in the tag so the listener reads it from the tapped view rather
			// than from the loop variable.
			rowView.setTag(category);
			String imageUrl = category.getIcon();
			ImageView imageView = (ImageView)rowView.findViewById(R.id.cate_image);
			// The worker thread reads this URL later; the placeholder icon shows until then.
			imageView.setTag(imageUrl);
			imageView.setImageResource(R.drawable.ico_quan);
			imageViews[i] = imageView;
		
			TextView cate_name = (TextView)rowView.findViewById(R.id.cate_name);
			cate_name.setText(category.getName());
			rowView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Category category = (Category)v.getTag();
					Intent itemintent = new Intent();					
					itemintent.putExtra("quan_id", 0);
					itemintent.putExtra("cate_id", category.getId());
					itemintent.putExtra("city_id", raltedexApp.getSysCfg().getCity_id());
					itemintent.setClass(SearchMerchantActivity.this, MerchantListActivity.class);
					startActivity(itemintent);	
				}});
			category_list.addView(rowView);
		}
		asyncImageLoad();
	}
	private void asyncImageLoad(){
		// Built on the main thread from onCreate, so handleMessage runs there, where views may be
		// changed.
		handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
               
                int idx = Integer.parseInt(msg.getData().get("idx").toString());
                // A failed load leaves the placeholder in place.
                if (drawables[idx] != null) {
                   
                    imageViews[idx].setImageDrawable(drawables[idx]);
                }
            }
		}; 
		
		new Thread(new Runnable() {
            @Override
            public void run() {
               
                for (int i = 0; i < imageViews.length; i++) {
                    // Rows with no URL or an empty one are skipped and send no message.
                    if(imageViews[i].getTag() != null){
                    	String url = imageViews[i].getTag().toString();
                        if (!"".equalsIgnoreCase(url)) {                      
                        	// Icons load one at a time, and each one shows as soon as its message
                        	// is handled.
                        	drawables[i] = ImageCache.loadDrawable( SearchMerchantActivity.this, url);
                            Bundle bd = new Bundle();
                            bd.putString("idx", String.valueOf(i));
                            Message msg = new Message();
                            msg.setData(bd);
                            handler.sendMessage( msg); 
                        }
                    }
                }
            }
        }).start();
	}
}
