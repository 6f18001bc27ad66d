/*
 * Shows one user's profile: a header with avatar, name and counters, and below it a paged feed of
 * that user's shares. Each share is either an own post with photos or a relay of another user's
 * post. onCreate reads uid and Uname from the launching intent, wires the views and starts
 * loadDataTask. The task posts act, uid and page to the configured server_url, and on success
 * onPostExecute fills the header through loadSetData and appends one row per item through
 * loadpersonCenterListLinear. Pulling the header rebuilds from page 1, and pulling the footer
 * appends the next page; the page counters, parsed details and item list are fields written by the
 * background task and read by the UI callbacks.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.DetailsImgs;
import com.raltedex.entity.PersonCenterDetails;
import com.raltedex.entity.PersonCenterItems;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.TryRefreshableView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on TabBaseActivity for initToolBar, tab_btn_index, raltedexApp and currentTask.
 */
public class MasterDetail extends TabBaseActivity{
	private ImageView user_avatar;
	private TextView user_name;
	private Button 	fans_count;
	private Button 	goods_count;
	private Button	photos_count;
	private Button	liked_count;
	private Button	fans;
	private Button	photos;
	private Button	goods;
	private LinearLayout LinearAdd;
	private LinearLayout user_box;
	private AsyncImageLoader asyncImageLoader;
	private TryRefreshableView rv;
	/**
	 * Replaced on every successful response; loadSetData reads it, so the header can only be
	 * filled after a load has finished.
	 */
	private PersonCenterDetails personCenterDetalis;
	/**
	 * Holds only the items of the most recently loaded page, because doInBackground assigns a new
	 * list each time; rows already built for earlier pages stay in LinearAdd.
	 */
	private List<PersonCenterItems> personCenterItems;
	private ScrollView sv;
	/**
	 * Current page, starting at 1; reset to 1 on a header refresh and incremented before each
	 * footer load.
	 */
	private int page = 1;
	/**
	 * Total page count from the last response's page object; footer loads stop once page reaches
	 * it.
	 */
	private int page_total;
	private  String uid;
	private String Uname;
	private TextView masterTopText;
	private	ImageButton masterdetail_back;
	/**
	 * Created empty in onCreate and forwarded to ShareListDetails on every row click.
	 */
	private ArrayList<String> share_list;
	/**
	 * Spanned content of the most recent row, own text here and relayed text below, kept only
	 * between building it and setting it on the view.
	 */
	private Spanned text;
	private Spanned textS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.masterdetails);
		tab_btn_index = R.id.tab_home;
		super.initToolBar();
		Intent mastr_info_intent = getIntent();
		// Both extras must be present, because toString() on a missing extra throws
		// NullPointerException.
		uid = mastr_info_intent.getSerializableExtra("uid").toString();
		Uname = mastr_info_intent.getSerializableExtra("Uname").toString();
		share_list = new ArrayList<String>();
		masterdetail_back = (ImageButton)findViewById(R.id.masterdetail_back);
		masterdetail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MasterDetail.this.finish();
			}
		});
		masterTopText = (TextView)findViewById(R.id.masterTopText);
		masterTopText.setText(Uname);
		LinearAdd = (LinearLayout)findViewById(R.id.LinearAdd);
		user_avatar = (ImageView)findViewById(R.id.user_avatar);
		user_box = (LinearLayout)findViewById(R.id.user_box);
		user_name = (TextView)findViewById(R.id.user_name);
		fans_count = (Button)findViewById(R.id.fans_count);
		fans = (Button)findViewById(R.id.fans);
		fans.setOnClickListener(new fans_countOnClickLinstener());
		fans_count.setOnClickListener(new fans_countOnClickLinstener());
		goods_count = (Button)findViewById(R.id.goods_count);
		goods = (Button)findViewById(R.id.goods);
		goods_count.setOnClickListener(new goods_countOnClickListener());
		goods.setOnClickListener(new goods_countOnClickListener());
		photos = (Button)findViewById(R.id.photos);
		photos_count = (Button)findViewById(R.id.photos_count);
		photos_count.setOnClickListener(new photos_countOnClickLintener());
		photos.setOnClickListener(new photos_countOnClickLintener());
		liked_count	= (Button)findViewById(R.id.liked_count);
		asyncImageLoader = new AsyncImageLoader(this);
		sv = (ScrollView)findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView)findViewById(R.id.RefreshableRV);
		rv.type = 0;
		// The refreshable view is handed the scroll view and the footer views it drives for the
		// load-more state.
		rv.sv = sv;
		rv.mfooterView = (View)findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView)findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh() {
				// state 4: header or footer pulled and released
				if(rv.mRefreshState == 4){
					// Header refresh starts again from page 1 and drops both the parsed items and
					// the rows already shown, so the reload does not append duplicates.
					page = 1;
					if(personCenterItems != null) personCenterItems.clear();
					LinearAdd.removeAllViews();
					 new loadDataTask().execute();
				}else if(rv.mfooterRefreshState == 4){
					if(page<page_total)
					{
						page++;
						 new loadDataTask().execute();
					}
					else{
						Toast.makeText(MasterDetail.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
					}
				}
			}
		});
        // Initial load of page 1.
        new loadDataTask().execute();
	}
	
	/**
	 * Fetches one page in the background and renders it on the UI thread; the String params are
	 * unused, and all input comes from the uid and page fields.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer>{
		
		/**
		 * Result codes returned by doInBackground and switched on in onPostExecute.
		 */
		private static final int STATE_ERROR = 0;
        private static final int STATE_FINISH = 1;
        private static final int STATE_FAIL = -1;
        private Dialog dialog;
		protected void onPreExecute(){
			// Any exception from cancelling is ignored, including the NullPointerException when no
			// earlier task exists on the first load.
			try {
				// 取消上一个任务
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			// Recording this task lets the next load cancel it, so an older request does not
			// render over a newer one.
			currentTask = this;
			// No loading dialog is shown when offline, so dialog may stay null; both dismiss calls
			// check for that.
			if (NetworkManager.isNetworkConnected(MasterDetail.this.getApplicationContext())) {
				dialog = new RaltedexMessage(MasterDetail.this).showLoading("正在加载中...");
			}
		}
		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
            JSONObject req = new JSONObject();

            try {
            	// The request body holds act u, the profiled uid and the page number, and is sent
            	// as a JSON string to the server_url from the app config.
            	req.put("act", "u");
            	req.put("uid", uid);
            	req.put("page", page);
            	JSONObject rs = JSONReader.readJSON(MasterDetail.this.getApplicationContext(),
                        MasterDetail.this.raltedexApp.getConfig().getProperty("server_url"),
                        req.toString(), true);
            	if(rs != null){
            		JSONObject po = rs.getJSONObject("page");
            		// page_total, personCenterDetalis and the item list are written here on the
            		// background thread and read later in onPostExecute.
            		page_total = po.getInt("page_total");
            		JSONObject home_user = rs.getJSONObject("home_user");
            		personCenterDetalis = new PersonCenterDetails(home_user);
            		JSONObject JSONitem;
            		personCenterItems = new ArrayList<PersonCenterItems>();
            		JSONArray personCenterItem = rs.getJSONArray("item");
    				try {
    					// A malformed item ends this loop, but items parsed before it are kept and
    					// the page still counts as finished.
    					for(int i = 0;i < personCenterItem.length(); i++){//分析每条信息
    						JSONitem = (JSONObject) personCenterItem.opt(i);
    						PersonCenterItems personCenterItem_Temp = new PersonCenterItems(JSONitem);
    						Comm.loadExpres(personCenterItem_Temp.getExpresList());
    						Comm.loadExpres(personCenterItem_Temp.getRelay_share_expresList());
    						personCenterItems.add(personCenterItem_Temp);
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
            	}
            	// A null response gives STATE_FAIL. Exceptions, such as a missing page or
            	// home_user key, go to the catch instead.
            	result = rs != null ? STATE_FINISH : STATE_FAIL;
            }catch (Exception e) {
                // Because the task cancels itself, AsyncTask runs onCancelled instead of
                // onPostExecute, and that is where this path dismisses the dialog and ends the
                // refresh.
                this.cancel(true);
                result = STATE_ERROR;
            	
            }
            return result;
		}
		@Override
		protected void onCancelled() {
			if (this.dialog != null) {
				this.dialog.dismiss();
			}
			rv.finishRefresh();
		}
		
		 @Override
		protected void onPostExecute(Integer result) {
         
			 try {
				 
				 if (this.dialog != null) {
					 this.dialog.dismiss();
				 }
				 if (result == null) {
					Toast.makeText(MasterDetail.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG)
					 .show();
				 } else {
					 // STATE_FAIL and STATE_FINISH end the pull state here, while STATE_ERROR only
					 // shows a toast.
					 switch (result) {
					 case STATE_FAIL:
						 Toast.makeText(MasterDetail.this.getApplicationContext(), "处理过程发生错误!",
								 Toast.LENGTH_LONG).show();
						 rv.finishRefresh();
						 break;
					 case STATE_ERROR:
						 Toast.makeText(MasterDetail.this.getApplicationContext(), "处理过程发生错误!",
								 Toast.LENGTH_LONG).show();
						 break;
					 case STATE_FINISH:
						 // The header is filled in both branches. Rows are built only when the
						 // page has items; otherwise a toast says nothing has been shared yet.
						 if(personCenterItems.size() != 0){
							 loadSetData();
							 loadpersonCenterListLinear();

							 
						 }else
						 {
							loadSetData();
						 	Toast.makeText(MasterDetail.this, "您暂未分享任何商品", Toast.LENGTH_SHORT).show();
						 
						 }
						 rv.finishRefresh();
						 break;
					 default:
						 break;
					 }
				 }
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
		 }
     }
	/**
	 * Fills the header from personCenterDetalis and needs a successful load to have run first.
	 */
	private void loadSetData(){
		String url = personCenterDetalis.getUser_avatar();
		String tag = String.valueOf(personCenterDetalis.getUid())	;
		// The avatar is tagged with the uid so the loader callback can find it inside user_box
		// when the image arrives.
		user_avatar.setTag(tag);
		 //加载图片
		Drawable cachedImage = asyncImageLoader.loadDrawable(tag, url, new AsyncImageLoader.ImageCallback() {
	            public void imageLoaded(Drawable imageDrawable, String imageViewTag) {
	                ImageView imageViewByTAG = (ImageView)user_box.findViewWithTag(imageViewTag);
	                if(imageViewByTAG != null && imageDrawable != null)
	                {
	                	imageViewByTAG.setImageDrawable(imageDrawable);
	                }
	            }
	        });
		 // A null return means nothing is cached yet, so the nopic placeholder shows until the
		 // callback sets the real drawable on a view in user_box that still carries the tag.
		 if(cachedImage == null){
			 user_avatar.setImageResource(R.drawable.nopic);
		 }else{
			 user_avatar.setImageDrawable(cachedImage);
		 }
		 user_name.setText(personCenterDetalis.getUser_name());
		 fans_count.setText(String.valueOf(personCenterDetalis.getFans()));
		 goods_count.setText(String.valueOf(personCenterDetalis.getGoods()));
		 photos_count.setText(String.valueOf(personCenterDetalis.getPhotos()));
		 liked_count.setText(String.valueOf(personCenterDetalis.getCollects()));
	}
	/**
	 * Builds one personcenterlist row for each item of the current page and appends it to
	 * LinearAdd, below the rows of earlier pages.
	 */
	private void loadpersonCenterListLinear(){
		View personCenterListView[] ;
		LayoutInflater inflater = getLayoutInflater();
	    for(int i = 0;i<personCenterItems.size();i++)
	    {
	    	
	    	View view = new View(this);
	    	// The array is reallocated on each pass and only slot i is used, so it only ever holds
	    	// the current row.
	    	personCenterListView = new View[personCenterItems.size()];
	    	personCenterListView[i] = inflater.inflate(R.layout.personcenterlist ,null);
	    	// A relayed share (non-zero parent_id) opens its parent, and an own share opens
	    	// itself. For example, parent_id 0 with share_id 57 tags the row 57, while parent_id
	    	// 12 tags it 12.
	    	if(personCenterItems.get(i).getParent_id() == 0){
	    		personCenterListView[i].setTag(personCenterItems.get(i).getShare_id());

	    	}else{
	    		
	    		personCenterListView[i].setTag(personCenterItems.get(i).getParent_id());

	    	}
	    	personCenterListView[i].setOnClickListener(new imageViewOnClickListener());
	    	 
	    	LinearLayout Linearimagebox = (LinearLayout)personCenterListView[i].findViewById(R.id.Linearimagebox);	//用户图标	 
	    	ImageView user_avatar = (ImageView)personCenterListView[i].findViewById(R.id.user_avatar);	//用户图标
	    	
		    String url = personCenterItems.get(i).getUser_avatar();
			// These tags restart at user_avatar0 on every page, so the callback searches only
			// inside this row's Linearimagebox, where the tag is unique.
			String tag = "user_avatar"+String.valueOf(i);
			user_avatar.setTag(tag);
			 //加载图片
			Drawable cachedImage = asyncImageLoader.loadDrawable(tag, url, new AsyncImageLoader.ImageCallback() {
		            public void imageLoaded(Drawable imageDrawable, String imageViewTag) {
		                ImageView imageViewByTAG = (ImageView)Linearimagebox.findViewWithTag(imageViewTag);
		                if(imageViewByTAG != null && imageDrawable != null)
		                {
		                	imageViewByTAG.setImageDrawable(imageDrawable);
		                }
		            }
		        });
			 if(cachedImage == null){
				 user_avatar.setImageResource(R.drawable.nopic);
			 }else{
				 user_avatar.setImageDrawable(cachedImage);
			 }
	    	TextView user_name = (TextView)personCenterListView[i].findViewById(R.id.user_name);
	    	user_name.setText(personCenterItems.get(i).getUser_name());
	    	TextView list_time = (TextView)personCenterListView[i].findViewById(R.id.list_time);
	    	list_time.setText(personCenterItems.get(i).getTime());
	    	// Expression codes in the content become img tags rendered by Html.fromHtml; content
	    	// without expressions is set as plain text.
	    	if(personCenterItems.get(i).getExpresList().size() != 0){
	    		String str = personCenterItems.get(i).getContent();
	    		
	    		for(int o = 0;o<personCenterItems.get(i).getExpresList().size();o++){
	    			// The key goes into the pattern unquoted after \w*, so it is read as regex
	    			// syntax. With key smile, both [smile] and [bigsmile] become an img tag with
	    			// that expression's value.
	    			String regex = "\\[\\w*"+((DetailsExpres)personCenterItems.get(i).getExpresList().get(o)).getKey()+"\\]";
	    			String substitute = "<img src='"+((DetailsExpres)personCenterItems.get(i).getExpresList().get(o)).getValue()+"'/>";
	    			str = str.replaceAll(regex , substitute);
	    			// Html.fromHtml calls this getter synchronously for each img tag, so every
	    			// expression image is fetched through Comm.expresStream while the row is being
	    			// built.
	    			Html.ImageGetter imgGetter = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String arg0) {
							Drawable d = null;
							InputStream is = null;
							try {
								is = Comm.expresStream(arg0);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} 
							d = Drawable.createFromStream(is, "src");
							if (d != null) {
								// Bounds are enlarged by 15 px in each direction; for example, a
								// 24×24 image is laid out as 39×39.
								d.setBounds(0, 0, d.getIntrinsicWidth()+15,
										d.getIntrinsicHeight()+15);
							}
							return d;
						}
					};
						// fromHtml and setText run once per expression, after each substitution;
						// the text left in the view is the one built after the last key.
						text = Html.fromHtml(str, imgGetter, null);     
						TextView list_content =  (TextView)personCenterListView[i].findViewById(R.id.list_content);
				    	list_content.setText(text);
	    		}
	    		
	    	}else{
	    		TextView list_content =  (TextView)personCenterListView[i].findViewById(R.id.list_content);
	    		String str = personCenterItems.get(i).getContent();
				list_content.setText(str);
	    	}
	    	
	    	LinearLayout fenxiang_Linear = (LinearLayout)personCenterListView[i].findViewById(R.id.fenxiang_Linear); //转发Linear
	    	LinearLayout user_photosAll = (LinearLayout)personCenterListView[i].findViewById(R.id.user_photosAll); //照片Linear
	    	String is_relay = personCenterItems.get(i).getIs_relay();
	    	// Only the exact string false shows the own-photo strip; any other value, including
	    	// null, shows the relay box.
	    	if("false".equals(is_relay)){
	    		fenxiang_Linear.setVisibility(View.GONE);
	    		user_photosAll.setVisibility(View.VISIBLE);
	    		for(int o=0;o<personCenterItems.get(i).getImgsList().size();o++){
	    			ImageView  ImageContent = new ImageView(this);
	    			// Thumbnails have fixed 100 by 140 px layout params and are stretched with
	    			// FIT_XY; relayed thumbnails below use FIT_CENTER instead.
	    			ImageContent.setLayoutParams(new ViewGroup.LayoutParams(100,140));
	    			ImageContent.setScaleType(ImageView.ScaleType.FIT_XY);//控制图片的缩放
	    			ImageContent.setPadding(10, 10, 0, 0);
	    			String url2 = ((DetailsImgs)personCenterItems.get(i).getImgsList().get(o)).getSmall_img();
	    			// The small-image URL is the tag, so two identical URLs in one row share a
	    			// tag, and the callback updates only the first view findViewWithTag returns.
	    			String tag2 = url2;
	    			ImageContent.setTag(tag2);
			    	Drawable cachedImage2 = asyncImageLoader.loadDrawable(tag2, url2, new AsyncImageLoader.ImageCallback() {
			            public void imageLoaded(Drawable imageDrawable, String imageViewTag) {
			                ImageView imageViewByTAG = (ImageView)user_photosAll.findViewWithTag(imageViewTag);
			                if(imageViewByTAG != null && imageDrawable != null)
			                {
			                	imageViewByTAG.setImageDrawable(imageDrawable);
			                }
			            }
			        });
			    	if(cachedImage2 == null){
			    		ImageContent.setImageResource(R.drawable.nopic);
					 }else{
						 ImageContent.setImageDrawable(cachedImage2);
					 }
			    	user_photosAll.addView(ImageContent);
	    		}
	    		
	    		
	    	}else{
	    		// Relay rows hide the own-photo strip and show the relayed author, content and
	    		// photos, using the same expression and thumbnail steps as own posts.
	    		fenxiang_Linear.setVisibility(View.VISIBLE);
	    		user_photosAll.setVisibility(View.GONE);
	    		TextView fenxiang_name = (TextView)personCenterListView[i].findViewById(R.id.fenxiang_name);
	    		fenxiang_name.setText(personCenterItems.get(i).getRelay_share_user_name() + " :");
	    		if(personCenterItems.get(i).getRelay_share_expresList().size() != 0){
		    		String str = personCenterItems.get(i).getRelay_share_content();
		    		
		    		for(int o = 0;o<personCenterItems.get(i).getRelay_share_expresList().size();o++){
		    			// Same unquoted key pattern as for own content, applied to the relayed
		    			// text and its own expression list.
		    			String regex = "\\[\\w*"+((DetailsExpres)personCenterItems.get(i).getRelay_share_expresList().get(o)).getKey()+"\\]";
		    			String substitute = "<img src='"+((DetailsExpres)personCenterItems.get(i).getRelay_share_expresList().get(o)).getValue()+"'/>";
		    			str = str.replaceAll(regex , substitute);
		    			Html.ImageGetter imgGetter = new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String arg0) {
								Drawable d = null;
								InputStream is = null;
								try {
									is = Comm.expresStream(arg0);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} 
								d = Drawable.createFromStream(is, "src");
								if (d != null) {
									d.setBounds(0, 0, d.getIntrinsicWidth()+15,
											d.getIntrinsicHeight()+15);
								}
								return d;
							}
						};
							textS = Html.fromHtml(str, imgGetter, null);     
							TextView fenxiang_content =  (TextView)personCenterListView[i].findViewById(R.id.fenxiang_content);
					    	fenxiang_content.setText(textS);
		    		}
		    		
		    	}else{
		    		TextView fenxiang_content =  (TextView)personCenterListView[i].findViewById(R.id.fenxiang_content);
		    		String str = personCenterItems.get(i).getRelay_share_content();
		    		fenxiang_content.setText(str);
		    	}
	    		
	    		LinearLayout fenxiang_photosAll = (LinearLayout)personCenterListView[i].findViewById(R.id.fenxiang_photosAll); //照片Linear
	    		for(int o=0;o<personCenterItems.get(i).getRelay_share_imgsList().size();o++){
	    			ImageView  ImageContent = new ImageView(this);
	    			ImageContent.setLayoutParams(new ViewGroup.LayoutParams(100,140));
	    			ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);//控制图片的缩放
	    			ImageContent.setPadding(10, 10, 0, 0);
	    			String url2 = ((DetailsImgs)personCenterItems.get(i).getRelay_share_imgsList().get(o)).getSmall_img();
	    			String tag2 = url2;
	    			ImageContent.setTag(tag2);
			    	// The lookup is scoped to fenxiang_photosAll, so tags only need to be unique
			    	// among this row's relayed thumbnails.
			    	Drawable cachedImage2 = asyncImageLoader.loadDrawable(tag2, url2, new AsyncImageLoader.ImageCallback() {
			            public void imageLoaded(Drawable imageDrawable, String imageViewTag) {
			                ImageView imageViewByTAG = (ImageView)fenxiang_photosAll.findViewWithTag(imageViewTag);
			                if(imageViewByTAG != null && imageDrawable != null)
			                {
			                	imageViewByTAG.setImageDrawable(imageDrawable);
			                }
			            }
			        });
			    	
			    	if(cachedImage2 == null){
			    		ImageContent.setImageResource(R.drawable.nopic);
					 }else{
						 ImageContent.setImageDrawable(cachedImage2);
					 }
			    	
			    	fenxiang_photosAll.addView(ImageContent);
	    		}
		    	
	    	}
	    	// Like, comment and relay counters follow, each prefixed with its label.
	    	TextView list_likeCount = (TextView)personCenterListView[i].findViewById(R.id.list_likeCount);//收藏统计
	    	list_likeCount.setText("喜欢：" + personCenterItems.get(i).getCollect_count());
	    	
	    	TextView list_commentsCount = (TextView)personCenterListView[i].findViewById(R.id.list_commentsCount);//评论统计
	    	list_commentsCount.setText("评论：" + personCenterItems.get(i).getComment_count());
	    	
	    	TextView list_relayCount = (TextView)personCenterListView[i].findViewById(R.id.list_relayCount);//转发统计
	    	list_relayCount.setText("转发：" + personCenterItems.get(i).getRelay_count());
	    	// Rows are only ever appended here; the header-refresh path is what clears LinearAdd.
	    	LinearAdd.addView(personCenterListView[i]);

	    }
	}
	/**
	 * The photo counter and its label button share this listener type, which passes the profiled
	 * uid to MyPhotos; goods and fans below follow the same pattern.
	 */
	class photos_countOnClickLintener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent myPhotosIntent = new Intent();
			myPhotosIntent.putExtra("uid", uid);
			myPhotosIntent.setClass(MasterDetail.this, MyPhotos.class);
			MasterDetail.this.startActivity(myPhotosIntent);
		}
		
	}
	class goods_countOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent myGoodsIntent = new Intent();
			myGoodsIntent.putExtra("uid", uid);
			myGoodsIntent.setClass(MasterDetail.this, MyGoods.class);
			MasterDetail.this.startActivity(myGoodsIntent);
		}
		
	}
	class fans_countOnClickLinstener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent MyFansIntent = new Intent();
			MyFansIntent.putExtra("uid", uid);
			MyFansIntent.setClass(MasterDetail.this, MyFans.class);
			MasterDetail.this.startActivity(MyFansIntent);
		}
		
	}
	/**
	 * A row click opens ShareListDetails with the row's tag (share or parent id) as a string, ID 0
	 * and share_list under sharelistitemSize.
	 */
	class imageViewOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			Intent shareDetailsintent = new Intent();
			shareDetailsintent.setClass(MasterDetail.this, ShareListDetails.class);
			shareDetailsintent.putExtra("Tag",v.getTag().toString());
			shareDetailsintent.putExtra("ID",0);
			shareDetailsintent.putExtra("sharelistitemSize",share_list);
			MasterDetail.this.startActivity(shareDetailsintent);
			
		}
		
	}
}
