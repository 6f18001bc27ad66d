/*
 * Lists the fans of the user held in raltedexApp and lets the user pick one. Tapping a fan's image
 * box returns that fan's name to the calling activity as the "fansName" extra with result code 1,
 * then closes this screen. onCreate starts loadDataTask, which sends the stored credentials and a
 * page number, keeps the reply in its jsonObject field and fills myFansItems. onPostExecute then
 * either calls loadDataToLinear or shows a toast when the reply has no "item" list.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.MyFansItems;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectFans extends BaseActivity{
    /**
     * Assigned only when the reply has a non-null "item" array; loadDataToLinear is called only in
     * that same case.
     */
    private List<MyFansItems> myFansItems;
    private LinearLayout fansList; 
    private AsyncImageLoader asyncImageLoader;
    private ImageButton myfans_back;
    /**
     * Page number sent with the request; nothing here changes it, so only page 1 is requested.
     */
    private int page = 1; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfans);
       
        myfans_back=(ImageButton)findViewById(R.id.myfans_back);
        myfans_back.setOnClickListener(new View.OnClickListener()
    	{ 
        	public void onClick(View v)
    		{
        		finish();
    		}
    	}); 
  
        fansList  = (LinearLayout)findViewById(R.id.fansList);
        asyncImageLoader = new AsyncImageLoader(this);
        
        new loadDataTask().execute();
      
    }  
    
    /**
     * Appends one inflated row per fan to fansList, showing avatar, name, fan count and
     * introduction, and hides the row's follow button.
     */
    private void loadDataToLinear(){ 
        LayoutInflater inflater=getLayoutInflater();
        View rowView;
        for(int i=0;i<myFansItems.size();i++)
        {
            rowView = inflater.inflate(R.layout.myfansitems, null);
            new View(this);           
            final LinearLayout ImageBox=(LinearLayout)rowView.findViewById(R.id.ImageBox); 
            final ImageView fans_avatar=(ImageView)rowView.findViewById(R.id.fans_avatar);            
            final String Img1=myFansItems.get(i).getUser_avatar(); 
            // The cache key comes from the row position, so row 2 gives "user_avatar2". It also
            // serves as the avatar's tag inside that row's ImageBox, where the callback searches
            // for it.
            final String imageWithTag1 = "user_avatar"+String.valueOf(i);//缓存中的img key 
            fans_avatar.setTag(imageWithTag1);
            // A non-null return is shown at once; otherwise nopic stays until imageLoaded supplies
            // a drawable for a view still found by its tag.
            Drawable cachedImage1 = asyncImageLoader.loadDrawable(imageWithTag1,Img1, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageWithTag)
                { 
                    ImageView imageViewByTAG = (ImageView) ImageBox.findViewWithTag(imageWithTag);
                    if (imageViewByTAG != null && imageDrawable!=null)
                    {
                        imageViewByTAG.setImageDrawable(imageDrawable);
                    }      
                 }
            });
            if (cachedImage1 == null)
            {
                fans_avatar.setImageResource(R.drawable.nopic);
            }else{
            	fans_avatar.setImageDrawable(cachedImage1);
            }
            
            final TextView fans_name=(TextView)rowView.findViewById(R.id.fans_name); 
            fans_name.setText(myFansItems.get(i).getUser_name());
            // The name stored on ImageBox is what its click listener returns as "fansName".
            ImageBox.setTag(myFansItems.get(i).getUser_name());             
            
            final TextView fans_count=(TextView)rowView.findViewById(R.id.fans_count); 
            fans_count.setText((String.valueOf(myFansItems.get(i).getFans())));            
            // An introduction equal to the text "null" is skipped, leaving the view as inflated.
            if(!"null".equals(myFansItems.get(i).getIntroduce())){          
                final TextView fans_introduce=(TextView)rowView.findViewById(R.id.fans_introduce); 
                fans_introduce.setText(String.valueOf(myFansItems.get(i).getIntroduce()));
            }
            
            Button alreadyCare=(Button)rowView.findViewById(R.id.fans_follow); 
            alreadyCare.setVisibility(View.GONE);
          
            fansList.addView(rowView);
            // The listener reads the fan's name from the clicked view's tag at click time.
            ImageBox.setOnClickListener(new View.OnClickListener()
            { 
                public void onClick(View v)
                { 
                    Intent intent = new Intent();
                    intent.setClass(SelectFans.this, SendLetters.class); 
                    intent.putExtra("fansName", v.getTag().toString());
                    // The result goes to whichever activity started this one for a result; the
                    // class set on the intent does not choose the receiver.
                    setResult(1, intent);  
                    finish();
                } 
            });
        } 
    } 
    
    /**
     * Fetches the "fanslist" page. onPreExecute and onPostExecute run on the main thread and
     * doInBackground runs on a worker thread.
     */
    public class loadDataTask extends AsyncTask<String, Void, Integer>
    {
        private static final int STATE_FINISH = 1;
        private static final int STATE_FAIL = -1;
        private static final int STATE_ERROR = 0;
        private Dialog dialog;
        /**
         * Kept as a field so onPostExecute can check again whether "item" was present.
         */
        private JSONObject jsonObject;//从服务段返回的json数据
        @Override
        protected void onPreExecute()
        {           
            try
            {
                // Cancels the previously registered task; any exception from the cancel is
                // ignored.
                currentTask.cancel(true);
            }
            catch (Exception e)
            {
            }

            currentTask = this;
            // No dialog is shown while offline, so dialog stays null and is checked before
            // dismissing.
            if (NetworkManager.isNetworkConnected(getApplicationContext()))
            {
                dialog = new RaltedexMessage(SelectFans.this).showLoading("正在加载中...");
            }
        }
        
        @Override
        protected Integer doInBackground(String... params)
        {
            JSONObject req = new JSONObject();
            try
            {
                req.put("act", "fanslist");
                req.put("uid", raltedexApp.getUser_id());
                req.put("pwd", raltedexApp.getUser_pwd());
                // The value from getUser_name is sent under the "email" key.
                req.put("email", raltedexApp.getUser_name());
                req.put("page", page);
                jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
                // A missing or null "item" leaves myFansItems unassigned but still reports
                // STATE_FINISH; onPostExecute tells the two cases apart by checking the reply
                // again.
                if (jsonObject != null && !jsonObject.isNull("item")){ 
                    JSONArray jsonitem = jsonObject.getJSONArray("item");
                    myFansItems = new ArrayList<MyFansItems>();
                    // If one element fails to parse, fans parsed before it are kept.
                    try
                    {
                        for (int i = 0; i < jsonitem.length(); i++)
                        {
                            JSONObject jsonObject2 = (JSONObject)jsonitem.opt(i);
                            MyFansItems item = new MyFansItems(jsonObject2);
                            myFansItems.add(item);
                        } 
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    } 
                }
                return STATE_FINISH;
            }
            catch (Exception e)
            {
                // Errors while building the request or reading the reply lead to STATE_ERROR.
                e.printStackTrace();
            }
            return STATE_ERROR;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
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
                            // Rows are built only when the reply carried an item list; otherwise a
                            // short no-fans toast is shown.
                            if(!jsonObject.isNull("item")){                            
                                loadDataToLinear();
                            }else {
                                Toast.makeText(SelectFans.this, "暂时未有关注您的粉丝", Toast.LENGTH_SHORT).show();
                            }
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
