/*
 * Shows a search box and a server-supplied list of categories, each with an image, a name and a
 * grid of tag buttons, and opens TagsDetails with the chosen or typed tag as the "tag" extra.
 * onCreate wires the views and starts loadDataTask. The task fetches the list into listItems off
 * the main thread. Its onPostExecute then calls datatoLinearLayout on the main thread to build one
 * row per item into LinearDataAdd. listItems is read only after the task reports STATE_FINISH, so
 * rows are never built before the data has arrived.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.GoodsItem;
import com.raltedex.entity.GoodsItemTags;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchShareActivity extends TabBaseActivity{
    
    /**
     * Text taken from search_content when search_do was last pressed.
     */
    private String content;
    /**
     * Replaced with a new list by loadDataTask.doInBackground each time a non-null reply arrives;
     * null until then.
     */
    private List<GoodsItem> listItems;  
    private EditText search_editText;
    private EditText search_content;
    
    /**
     * Two alternative search areas: a click on search_editText hides search_boxVis and shows
     * search_boxGone.
     */
    private LinearLayout search_boxGone,search_boxVis; 
    private Button  search_do;
    
    private AsyncImageLoader asyncImageLoader;
    private LinearLayout LinearDataAdd; 
    private Display display;
    /**
     * A quarter of the display width in pixels, used as each tag button's width so that four fill
     * a row; a 720-pixel-wide display gives 180.
     */
    private int casecadeWidth;
    private ImageButton buttontwo_back;
  
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_share);
        
        tab_btn_index = R.id.tab_youhuilist;
        super.initToolBar();
        LinearDataAdd=(LinearLayout)findViewById(R.id.LinearDataAdd);
        asyncImageLoader = new AsyncImageLoader(this);  
        display = getWindowManager().getDefaultDisplay();
        casecadeWidth = display.getWidth() / 4;
        
        buttontwo_back=(ImageButton)findViewById(R.id.buttontwo_back);
        buttontwo_back.setOnClickListener(new View.OnClickListener()
    	{ 
        	public void onClick(View v)
    		{
        		finish();
    		}
    	});
        
        search_editText =(EditText)findViewById(R.id.search_editText); 
        // The listener reads search_boxVis, search_boxGone and search_content only when clicked,
        // and onCreate assigns them further down before any click can happen.
        search_editText.setOnClickListener(new View.OnClickListener()
    	{ 
    		public void onClick(View v)
    		{
    			search_boxVis.setVisibility(View.GONE);
    	        search_boxGone.setVisibility(View.VISIBLE);
    	        search_content.requestFocus();
    		}
    	});
        
        search_content =(EditText)findViewById(R.id.search_content);
        search_do = (Button)findViewById(R.id.search_do);
        search_do.setOnClickListener(new View.OnClickListener()
    	{ 
    		public void onClick(View v)
    		{
    			// Hides the keyboard before leaving and passes the raw text, empty or not, as the
    			// "tag" extra; the field is then cleared, so coming back shows an empty box.
    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(search_content.getWindowToken(), 0);
    			content = search_content.getText().toString();
    			Intent intent = new Intent();
                intent.setClass(SearchShareActivity.this, TagsDetails.class); 
                intent.putExtra("tag", content);
                SearchShareActivity.this.startActivity(intent); 
    			search_content.setText("");
    		}
    	});
        
        search_boxGone=(LinearLayout)findViewById(R.id.search_boxGone);
        search_boxVis=(LinearLayout)findViewById(R.id.search_boxVis);
        // The load starts only after every view that the task and its row builder use has been
        // looked up.
        new loadDataTask().execute();
    } 
    
    /**
     * Inflates one row per GoodsItem and appends it to LinearDataAdd; it must run on the main
     * thread after listItems is filled. Tag buttons go four to a horizontal LinearLayout, so 10
     * tags give rows of 4, 4 and 2.
     */
    private void datatoLinearLayout(){
        LayoutInflater inflater=getLayoutInflater();
        View rowView;
        for(int j=0;j<listItems.size();j++)
        {     
            rowView = inflater.inflate(R.layout.search_share_item, null);
            new View(this);
            LinearDataAdd.addView(rowView);
            final FrameLayout ImageViewBox=(FrameLayout)rowView.findViewById(R.id.ImageViewBox); 
            final ImageView listTopImage=(ImageView)rowView.findViewById(R.id.BTImageView);
            // The image address is used as the view tag, the cache key and the download address,
            // so the callback can find this ImageView again by it.
            final String Img=listItems.get(j).getBg(); 
            final String imageWithTag = Img;
            listTopImage.setTag(imageWithTag);  
            // A non-null return is shown at once; on null the nopic placeholder stays until
            // imageLoaded delivers a drawable, which is looked up only inside this row's
            // ImageViewBox.
            Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag,Img, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageWithTag)
                { 
                    ImageView imageViewByTAG = (ImageView) ImageViewBox.findViewWithTag(imageWithTag);
                    // Leaves the placeholder when the view can no longer be found by its tag or
                    // nothing was loaded.
                    if (imageViewByTAG != null && imageDrawable!=null)
                    {
                        imageViewByTAG.setImageDrawable(imageDrawable);
                    }      
                 }
            });
            if (cachedImage == null)
            {
                listTopImage.setImageResource(R.drawable.nopic);
            }else{
                listTopImage.setImageDrawable(cachedImage);
            }
            
            final TextView textViewTop=(TextView)rowView.findViewById(R.id.textViewTop); 
            textViewTop.setText(listItems.get(j).getName());
            
            LinearLayout  LinearLayout_Two=(LinearLayout)rowView.findViewById(R.id.LinearLayout_Two); 
            // Assigned at i == 0 because 0 % 4 == 0, so it is never null when a button is added.
            LinearLayout linearLayout = null;
            for(int i=0;i<listItems.get(j).getListItemTags().size();i++)
            {
                // Starts a new horizontal row at tag indices 0, 4, 8 and so on.
                if(i%4==0)
                {
                     linearLayout = new LinearLayout(this);
                     linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                     linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                     LinearLayout_Two.addView(linearLayout);
                }
                Button buttonTwo = new Button(this);
                  buttonTwo.setText(((GoodsItemTags)listItems.get(j).getListItemTags().get(i)).getTag_name());
                  // A non-empty color string goes to Color.parseColor; a string it cannot parse
                  // throws, which ends this method inside onPostExecute's catch, so later tags and
                  // rows are not built.
                  if(((GoodsItemTags)listItems.get(j).getListItemTags().get(i)).getColor() != null && !((GoodsItemTags)listItems.get(j).getListItemTags().get(i)).getColor().equals("")){
                	  buttonTwo.setTextColor(Color.parseColor(((GoodsItemTags)listItems.get(j).getListItemTags().get(i)).getColor()));
                  }else{
                	  buttonTwo.setTextColor(getResources().getColor(R.color.black));
                  }
                  buttonTwo.setTextSize(15);//设置字体大小
                  buttonTwo.setPadding(5, 10, 5, 10);//设置间距
                  // The tag name stored on the button is what buttonOnClickListener sends as the
                  // "tag" extra.
                  buttonTwo.setTag(((GoodsItemTags)listItems.get(j).getListItemTags().get(i)).getTag_name());
                  buttonTwo.setOnClickListener(new buttonOnClickListener());
                  // Fixed height of 60 pixels and quarter-screen width per button.
                  buttonTwo.setLayoutParams(new LinearLayout.LayoutParams(casecadeWidth, 60));
                  // Backgrounds alternate by row of four: indices 0-3 and 8-11 get pink_btn, and
                  // 4-7 and 12-15 get line_btn, so i = 5 gets line_btn. From index 16 on, no
                  // branch matches and the button keeps its default background.
                  if(i<4&&i>=0)
                    {
                        buttonTwo.setBackgroundResource(R.drawable.pink_btn);
                    }
                    if(i<8&&i>=4)
                    {
                        buttonTwo.setBackgroundResource(R.drawable.line_btn);
                    }
                    if(i<12&&i>=8)
                    {
                        buttonTwo.setBackgroundResource(R.drawable.pink_btn);
                    }
                    if(i<16&&i>=12)
                    {
                        buttonTwo.setBackgroundResource(R.drawable.line_btn);
                    }
                  linearLayout.addView(buttonTwo); 
            }          
        }         
    }
    
    /**
     * One listener class for every tag button; it reads the tag name from the clicked view's tag.
     */
    class buttonOnClickListener implements View.OnClickListener{
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(SearchShareActivity.this, TagsDetails.class);
            intent.putExtra("tag", v.getTag().toString());
            SearchShareActivity.this.startActivity(intent);
        }
    }
    /**
     * Fetches the "searchcate" list. onPreExecute and onPostExecute run on the main thread and
     * doInBackground runs on a worker thread.
     */
    public class loadDataTask extends AsyncTask<String, Void, Integer>
    {
        /**
         * Result codes passed from doInBackground to onPostExecute.
         */
        private static final int STATE_FINISH = 1;
        private static final int STATE_FAIL = -1;
        private static final int STATE_ERROR = 0;
        private Dialog dialog;
        @Override
        protected void onPreExecute()
        {           
            try
            {
                // Cancels the previously registered task before registering this one; any
                // exception from the cancel is ignored, so the load still proceeds.
                currentTask.cancel(true);
            }
            catch (Exception e)
            {
            }

            currentTask = this;
            // The loading dialog is shown only while a network is connected, so dialog can stay
            // null and onPostExecute checks it before dismissing.
            if (NetworkManager.isNetworkConnected(getApplicationContext()))
            {
                dialog = new RaltedexMessage(SearchShareActivity.this).showLoading("正在加载中...");
            }
        }
        
        @Override
        protected Integer doInBackground(String... params)
        {
            JSONObject req = new JSONObject();
            try
            {
                req.put("act", "searchcate");
                // Posts the request to the configured server_url; a null reply is reported as
                // STATE_ERROR.
                JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
                if (jsonObject != null) {
                    listItems=new ArrayList<GoodsItem>();
                    // A reply without an "item" array throws here and falls to the outer catch,
                    // giving STATE_ERROR.
                    JSONArray jsonArray = jsonObject.getJSONArray("item");
                    // If one element fails to parse, the items before it are kept and the task
                    // still reports STATE_FINISH.
                    try
                    {
                        for (int j = 0; j < jsonArray.length(); j++)
                        {
                            JSONObject jsonObject2 = (JSONObject)jsonArray.opt(j);
                            GoodsItem items = new GoodsItem(jsonObject2);
                            listItems.add(items);
                        } 
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return STATE_FINISH;
                }
                else
                {
                    return STATE_ERROR;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return STATE_ERROR;
        }       
        @Override
        protected void onPostExecute(Integer result)
        {
            // Exceptions thrown while building rows are caught here, leaving whatever rows were
            // already added.
            try
            {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result == null)
                {
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
                }
                else
                {
                    switch (result)
                    {
                        case STATE_FINISH:
                        	// Builds the rows on the main thread now that listItems is filled.
                        	datatoLinearLayout();
                            break;
                        case STATE_FAIL:
                           Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                            break;
                        case STATE_ERROR:
                            Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }       
        }
    } 
}
