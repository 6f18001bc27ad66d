/*
 * Shows one user's profile: a header with avatar, name and counters, then a paged list of that
 * user's own shares and reposts, each inflated as its own row. onCreate reads the user id from the
 * intent, wires the buttons and the pull-to-refresh view, and starts loadDataTask. Each task
 * requests the current page, rebuilds personCenterItems from the reply, then on the UI thread
 * calls loadSetData for the header and loadpersonCenterListLinear to append rows to LinearAdd.
 * Pull-down resets page to 1 and clears the rows, while load-more raises page and appends, so
 * LinearAdd holds every loaded page but the item list holds only the latest one. All images go
 * through one AsyncImageLoader; a placeholder shows until a callback finds the view again by its
 * tag.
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

public class PersonCenter extends BaseActivity {
	private Button fans, goods, fans_count, goods_count,
	photos, photos_count, liked_count, back_btn;
	/**
	 * Profile owner's id, parsed once in onCreate and sent both in every page request and to the
	 * fans, loves and photos screens.
	 */
	private int uid;
	private TryRefreshableView rv;
	private ScrollView sv;
	private ArrayList<String> share_list;//传递给分享详情页的列表
	private ImageView user_avatar;
	private LinearLayout user_box,LinearAdd;// 外层部分的线性layout
	private TextView user_name;
	/**
	 * Last spanned content built for an own share (text) and for a reposted share (textS); each
	 * row overwrites them, so they only matter while loadpersonCenterListLinear runs.
	 */
	private Spanned text,textS;
	/**
	 * Items of the most recently loaded page only; doInBackground replaces the list on every
	 * non-null reply, so earlier pages never remain in it.
	 */
	private List<PersonCenterItems> personCenterItems;
	private PersonCenterDetails personCenterDetalis;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * One-based page index sent to the server; reset to 1 on pull-down and raised by one on each
	 * load-more.
	 */
	private int page = 1;
	/**
	 * Page count from the last reply that reached the page object; it stays 0 until then, so a
	 * load-more before any data arrives takes the last-page branch.
	 */
	private int page_total;
	
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.personcenter);
			// The starting intent must carry a user_id extra whose string form is a decimal int; a
			// missing extra throws on toString and a non-numeric one makes Integer.valueOf throw
			// NumberFormatException.
			uid=Integer.valueOf(getIntent().getSerializableExtra("user_id").toString());
			
			Button back_btn=(Button)findViewById(R.id.back_btn);
			back_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			share_list=new ArrayList<String>();
			LinearAdd= (LinearLayout) findViewById(R.id.LinearAdd);
			user_avatar=(ImageView)findViewById(R.id.user_avatar);
			user_box=(LinearLayout)findViewById(R.id.user_box);
			user_name=(TextView) findViewById(R.id.user_name);
			fans_count=(Button)findViewById(R.id.fans_count);
			fans =(Button)findViewById(R.id.fans);
			// The label button and the count button of each pair get the same listener type, so
			// tapping either one opens the same screen.
			fans.setOnClickListener(new fans_countOnClickLinstener());
			fans_count.setOnClickListener(new fans_countOnClickLinstener());
			goods_count=(Button)findViewById(R.id.goods_count);
			goods = (Button)findViewById(R.id.goods);
			goods_count.setOnClickListener(new goods_countOnClickListener());
			goods.setOnClickListener(new goods_countOnClickListener());
			photos =(Button)findViewById(R.id.photos);
			photos_count = (Button)findViewById(R.id.photos_count);
			photos_count.setOnClickListener(new photos_countOnClickLintener());
			photos.setOnClickListener(new photos_countOnClickLintener());
			liked_count=(Button)findViewById(R.id.liked_count);
			// One loader instance serves the header avatar, every row avatar and every thumbnail
			// on all pages.
			asyncImageLoader = new AsyncImageLoader(this);
			
			//初始化下拉刷新view和scrollview
			
			sv = (ScrollView) findViewById(R.id.ScrollViewSv);
			
			rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
			
			// The refreshable view is driven through its public fields; the watched scroll view
			// and the load-more footer and its text are assigned before the listener is registered
			// and the first load starts.
			rv.type = 0;
			rv.sv = sv;
			
			//设置加载更多footer
			View view = findViewById(R.id.tryrefresh_footer);
			rv.mfooterView = view;
			rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
			
			rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

				@Override
				public void onRefresh() {
					if (rv.mRefreshState == 4) {//如果是下拉刷新
						page = 1;
						// personCenterItems is still null before the first reply, hence the check;
						// this branch is the only place that removes earlier rows from LinearAdd.
						if (personCenterItems != null) personCenterItems.clear();
						LinearAdd.removeAllViews();
			    	    new loadDataTask().execute();
					} else if(rv.mfooterRefreshState == 4){//如果是加载更多
						// Example: with page_total 3, load-more moves page from 1 to 2 and then to
						// 3; at page 3 the toast shows and finishRefresh is called here, because
						// no task is started to call it.
						if (page < page_total) {
							page++;
							new loadDataTask().execute();
						} else {
							Toast.makeText(PersonCenter.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
					}
				}
			});
				// The first load runs with page 1; onPostExecute still calls finishRefresh even
				// though no gesture started it.
				new loadDataTask().execute();//异步线程 初始化数据
		 }
		/**
		  * 异步线程Task类 
		  */
		 public class loadDataTask extends AsyncTask<String, Void, Integer> {
		      private static final int STATE_FINISH = 1;//成功数据
		      private static final int STATE_ERROR = 0;//异常
		      /**
		       * Returned when readJSON gives null; STATE_ERROR instead covers any exception thrown
		       * while building the request or parsing the reply.
		       */
		      private static final int STATE_FAIL = -1;
		      /**
		       * Loading dialog; it stays null when the network check fails, and onPostExecute only
		       * dismisses it when set.
		       */
		      private Dialog dialog;
		      // 任务启动，可以在这里显示一个对话框，这里简单处理  
			     @Override  
			     protected void onPreExecute() {  
			        //取消正在执行的任务
			         try {  
			             // currentTask is shared, so starting a new load cancels the one still
			             // running; if no earlier task exists, the resulting exception is
			             // swallowed by the empty catch.
			             currentTask.cancel(true);  
			         } catch (Exception e) {  
			         }  
			         // Registering itself after the cancel means the next task started will cancel
			         // this one.
			         currentTask =this; 
			         if(NetworkManager.isNetworkConnected(getApplicationContext()))
					{	
						dialog = new RaltedexMessage(PersonCenter.this).showLoading("正在加载中...");
					}
			    }  
			    @Override  
			    protected Integer doInBackground(String... params) {  
			    	int state = STATE_FINISH;
			    	JSONObject req = new JSONObject();
					try {
						
						// Each request carries the action code, the profile's uid, the signed-in
						// user's password and email taken from the application object, and the
						// current page number.
						req.put("act", "u");
						req.put("uid", uid);
						req.put("pwd", raltedexApp.getUser_pwd());
						req.put("email", raltedexApp.getUser_name());
						req.put("page", page);
						   
						   //发送请求
						   JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"),req.toString(),true);
						   if(jsonObject != null)
						   {
							   // page_total is written before the items are parsed, so a reply
							   // that fails later still updates it even though the task reports
							   // STATE_ERROR.
							   JSONObject jsonpage=jsonObject.getJSONObject("page");
							   page_total=jsonpage.getInt("page_total");
							   JSONObject jsonhome_user=jsonObject.getJSONObject("home_user");
							   // Header details are rebuilt from home_user on every page,
							   // load-more pages included, so the header counters refresh each
							   // time.
							   personCenterDetalis = new PersonCenterDetails(jsonhome_user);
							   
							    personCenterItems=new ArrayList<PersonCenterItems>();//每次请求都重建Item列表
							    JSONArray jsonitem = jsonObject.getJSONArray("item");
								for(int i = 0; i<jsonitem.length();i++){
								  	// Each item's own and reposted emoticon lists go through
								  	// Comm.loadExpres here, in the background, before the item is
								  	// stored for rendering.
								  	JSONObject jsonObject2 = (JSONObject)jsonitem.opt(i);
								  	PersonCenterItems individualItems = new PersonCenterItems(jsonObject2);
								  	Comm.loadExpres(individualItems.getExpresList());
								  	Comm.loadExpres(individualItems.getRelay_share_expresList());
								  	personCenterItems.add(individualItems);
								}
						   }
						   else
						   {
							   state = STATE_FAIL;
						   }

						} catch (Exception e) { 
							// Any exception, such as a missing page, home_user or item key, lands
							// here; personCenterItems may then be left empty, partly filled or
							// from the previous page.
							state = STATE_ERROR;
						}
			    	
					return state;  
				    }  
			    
				//任务结束更新UI   
			     @Override  
			     protected void onPostExecute(Integer result) {  
			       try {
			    	   //隐藏对话框
						if (dialog != null)
							dialog.dismiss();
					
						// doInBackground always returns one of the three boxed states, so this
						// branch only guards the unboxing for the switch.
						if(result == null)
						{
							Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				 		}
						else
						{
						   switch (result) {
							case STATE_FINISH:
								// An empty page refreshes only the header; the same toast also
								// appears when a load-more page comes back without items.
								if(personCenterItems.size()!=0){
									 loadSetData();//加载头部信息
									 loadpersonCenterListLinear();
								} else {
									loadSetData();
									Toast.makeText(PersonCenter.this, "用户暂未分享任何商品", Toast.LENGTH_SHORT).show();
								}
								// Every switch branch ends with finishRefresh, so the header or
								// footer indicator is reset whatever the outcome.
								rv.finishRefresh();//数据加载完毕后 隐藏加载框
							    break;
							case STATE_FAIL:
								Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
								rv.finishRefresh();
								break;
							case STATE_ERROR:
								Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
								rv.finishRefresh();
								break;
					    }
						}
			       }
			       catch (Exception e) {
					// Exceptions from the UI updates are printed and dropped; if one occurs before
					// finishRefresh, the indicator is left as it was.
					e.printStackTrace();
				}
			 }  
		}
		 /**
		     * 加载个人中心的个人信息
		     */
		    private void loadSetData() {

		            // Reads personCenterDetalis, so this must only run after a task has filled it
		            // from a reply.
		            String avatarUrl = personCenterDetalis.getUser_avatar();
		            String imageTag = String.valueOf(personCenterDetalis.getUid());
		            // The avatar is tagged with the uid string so the loader callback can find it
		            // again inside user_box and set the image once it arrives.
		            user_avatar.setTag(imageTag);

		            Drawable cacheImage = asyncImageLoader.loadDrawable(imageTag, avatarUrl,
			                new AsyncImageLoader.ImageCallback() {
			                    // 请参见实现：如果第一次加载url时下面方法会执行
			                    public void imageLoaded(Drawable imageDrawable, String imageTag) {
			                        ImageView imageViewByTAG = (ImageView) user_box.findViewWithTag(imageTag);
			                        if (imageViewByTAG != null && imageDrawable != null) {
			                            imageViewByTAG.setImageDrawable(imageDrawable);
			                        }
			                    }
			                });
		           // A drawable returned at once is shown directly; otherwise the nopic
		           // placeholder stays until imageLoaded replaces it.
		           if(cacheImage==null){
		        	   user_avatar.setImageResource(R.drawable.nopic);
		           }else{
		        	   user_avatar.setImageDrawable(cacheImage);
		           }
		           
		            user_name.setText(personCenterDetalis.getUser_name());
		    		// The four counters map fans, favs, photos and bfavs onto the fans, goods,
		    		// photos and liked buttons as decimal text.
		    		fans_count.setText(String.valueOf(personCenterDetalis.getFans()));
		    		goods_count.setText(String.valueOf(personCenterDetalis.getFavs()));
		    		photos_count.setText(String.valueOf(personCenterDetalis.getPhotos()));
		    		liked_count.setText(String.valueOf(personCenterDetalis.getBfavs()));
		    }
		    /*
		     * 加载个人分享列表信息
		     */
		    private void  loadpersonCenterListLinear(){
		    	 // Appends one inflated row per item of the latest page to LinearAdd and removes
		    	 // nothing, so load-more pages stack below earlier ones.
		    	 LayoutInflater inflater = getLayoutInflater();
		         for (int i = 0; i < personCenterItems.size(); i++) {

		                 View personCenterListView = inflater.inflate(R.layout.personcenterlist, null);
		                 
		                 //个人分享部分的最外层layout View的点击事件及ID隐藏传递
		                 if(personCenterItems.get(i).getParent_id()==0){
		                    	// This tag is the id handed to the detail screen on click: the
		                    	// share's own id when parent_id is 0, otherwise the reposted
		                    	// share's id; for example, parent_id 57 makes the row open share
		                    	// 57.
		                    	personCenterListView.setTag(personCenterItems.get(i).getShare_id());
		                    }else{
		                    //如果是转发，传递被转发分享的ID
		                    	personCenterListView.setTag(personCenterItems.get(i).getParent_id());
		                    }
		                    	personCenterListView.setOnClickListener(new imageViewOnClickListener());
		                 LinearLayout Linearimagebox = (LinearLayout) personCenterListView.findViewById(R.id.Linearimagebox);
		                 //加载用户头像
		                 ImageView user_avatar = (ImageView) personCenterListView.findViewById(R.id.user_avatar);

		                 String avatarUrl = personCenterItems.get(i).getUser_avatar();
		                 // Tags restart at user_avatar0 on each page, but the callback searches
		                 // only this row's Linearimagebox, so rows from different pages are kept
		                 // apart as long as the avatar sits inside that box.
		                 String imageTag = "user_avatar" + String.valueOf(i);
		                 user_avatar.setTag(imageTag);

		                 Drawable cacheImage = asyncImageLoader.loadDrawable(imageTag, avatarUrl,
		                         new AsyncImageLoader.ImageCallback() {
		                             // 请参见实现：如果第一次加载url时下面方法会执行
		                             public void imageLoaded(Drawable imageDrawable, String imageTag) {
		                                 ImageView imageViewByTAG = (ImageView) Linearimagebox.findViewWithTag(imageTag);
		                                 if (imageViewByTAG != null && imageDrawable != null) {
		                                     imageViewByTAG.setImageDrawable(imageDrawable);
		                                 }
		                             }
		                         });
		                 if(cacheImage==null){
		                	 user_avatar.setImageResource(R.drawable.nopic);
		                 }else{
		                	 user_avatar.setImageDrawable(cacheImage);
		                 }

		                 //加载分享人名字
		                 TextView user_name = (TextView) personCenterListView.findViewById(R.id.user_name);
		                 user_name.setText(personCenterItems.get(i).getUser_name());

		                 //加载分享人时间
		                 TextView list_time = (TextView) personCenterListView.findViewById(R.id.list_time);
		                 list_time.setText(personCenterItems.get(i).getTime());
		                 
		                 //加载分享人分享的内容，表情替换为图片
		                 if(personCenterItems.get(i).getExpresList().size()!=0){
			                 String content = personCenterItems.get(i).getContent();
		                     for(int m = 0; m< personCenterItems.get(i).getExpresList().size();m++){
		      					// Each emoticon key becomes a pattern for a bracketed token that
		      					// ends with the key after any word characters; for example, key
		      					// smile matches both [smile] and [bigsmile], and each match
		      					// becomes an img tag whose src is the emoticon's value.
		      					String regex = "\\[\\w*" + ((DetailsExpres) personCenterItems.get(i).getExpresList().get(m)).getKey()+ "\\]";
		      					String url = "<img src='" + ((DetailsExpres) personCenterItems.get(i).getExpresList().get(m)).getValue() + "'/>";
		      					content = content.replaceAll(regex,url);
		      					Html.ImageGetter imgGetter = new Html.ImageGetter() {
		      						// Html.fromHtml calls this once per img tag with its src; a
		      						// decoded drawable gets bounds 15 pixels larger than its
		      						// intrinsic size, so a 24x24 icon is drawn at 39x39.
		      						public Drawable getDrawable(String source) {
		      						        InputStream inputStream = null;
		      						        try {
		      						           inputStream = Comm.expresStream(source); // 后台已取下的网络图片
		      						        } catch (MalformedURLException e1) {
		      						           e1.printStackTrace();
		      						        } catch (IOException e) {
		      						           e.printStackTrace();
		      						        }
		      						        Drawable drawable = Drawable.createFromStream(inputStream, "src");
		      						        //设置图片边界，宽高各加15
		      						        if (drawable != null) {
		      						           drawable.setBounds(0, 0, drawable.getIntrinsicWidth() +15,
		      						                drawable.getIntrinsicHeight()+ 15);
		      						        }
		      						        return drawable;
		      					     }
		      				   };
		      				 // The spanned text is rebuilt and set after every replacement, so the
		      				 // text left in place is the one from the last pass, which holds all
		      				 // the replacements.
		      				 text = Html.fromHtml(content, imgGetter, null);
		      				TextView list_content = (TextView) personCenterListView.findViewById(R.id.list_content);
			             	list_content.setText(text);
		      		     }
		                 }else{
		                	 // Without emoticons the raw content is set as plain text, so no HTML
		                	 // in it is interpreted.
		                	 TextView list_content = (TextView) personCenterListView.findViewById(R.id.list_content);
		                	 String text1 = personCenterItems.get(i).getContent();
		                 	list_content.setText(text1);
		                 }
		                 
		               //非转发显示用户的图片，转发显示被转发分享的内容
		                 
		                 LinearLayout fenxiang_Linear = (LinearLayout) personCenterListView.findViewById(R.id.fenxiang_Linear);
		              	 LinearLayout user_photosAll = (LinearLayout) personCenterListView.findViewById(R.id.user_photosAll);
		              	// A null is_relay marks an original share, which shows its own thumbnails
		              	// and hides the repost box; any other value shows the reposted author,
		              	// content and thumbnails instead.
		              	if(personCenterItems.get(i).getIs_relay()==null){
		              		fenxiang_Linear.setVisibility(View.GONE); 
		              		user_photosAll.setVisibility(View.VISIBLE); 
		               	    
		               	 // A null image list leaves the photo strip empty for this row.
		               	 if(personCenterItems.get(i).getImgsList()!=null){
			               	 for (int j=0;j<personCenterItems.get(i).getImgsList().size();j++){
			              		 
			      	              ImageView ImageContent = new ImageView(this);
			      	              // Own thumbnails are 150x210 pixels with 10-pixel left and top
			      	              // padding; reposted thumbnails below use 100x140.
			      	              ViewGroup.LayoutParams PramasParms = new ViewGroup.LayoutParams(150, 210);//定义图片的尺寸
			      	              ImageContent.setLayoutParams(PramasParms);
			      	              ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
			      	              ImageContent.setPadding(10, 10, 0, 0);//设置图片的内边距
			      	              String smallImageUrl = ((DetailsImgs) personCenterItems.get(i).getImgsList().get(j)).getSmall_img();
			      	            String smallImageTag = smallImageUrl;

			    					// Tagging by URL lets the callback find this thumbnail inside
			    					// user_photosAll when the image arrives.
			    					ImageContent.setTag(smallImageTag);
			    					Drawable smallimageDrawable = asyncImageLoader.loadDrawable(smallImageTag, smallImageUrl,
			    							new AsyncImageLoader.ImageCallback() {
			    								// 请参见实现：如果第一次加载url时下面方法会执行
			    								public void imageLoaded(Drawable imageDrawable, String imageTag) {
			    									ImageView imageViewByTAG = (ImageView) user_photosAll.findViewWithTag(imageTag);
			    									if (imageViewByTAG != null && imageDrawable != null) {
			    										imageViewByTAG.setImageDrawable(imageDrawable);
			    									}
			    								}
			    							});
			    					if(smallimageDrawable == null){
			    						ImageContent.setImageResource(R.drawable.nopic);
			    					}else{
			    						ImageContent.setImageDrawable(smallimageDrawable);
			    					}
			      	              user_photosAll.addView(ImageContent);
			                 }
		               	 }
		                }else{
		                	fenxiang_Linear.setVisibility(View.VISIBLE); 
		                	user_photosAll.setVisibility(View.GONE); 
		                  //加载被转发分享人姓名
		                   TextView fenxiang_name = (TextView) personCenterListView.findViewById(R.id.fenxiang_name);
		                   // The reposted author's name is followed by a space and a colon, ahead
		                   // of the reposted content.
		                   fenxiang_name.setText(personCenterItems.get(i).getRelay_share_user_name() + " :");
		                   //加载被转发分享的内容
		                   if(personCenterItems.get(i).getRelay_share_expresList().size()!=0){
		                	   // Same emoticon substitution as for the own content, applied to the
		                	   // reposted text with the reposted emoticon list.
		                	   String content = personCenterItems.get(i).getRelay_share_content();
		                       for(int n = 0; n< personCenterItems.get(i).getRelay_share_expresList().size();n++){
		        					String regex = "\\[\\w*" + ((DetailsExpres) personCenterItems.get(i).getRelay_share_expresList().get(n)).getKey()+ "\\]";
		        					String url = "<img src='" + ((DetailsExpres) personCenterItems.get(i).getRelay_share_expresList().get(n)).getValue() + "'/>";
		        					content = content.replaceAll(regex,url);
		        					Html.ImageGetter imgGetterS = new Html.ImageGetter() {
		        						public Drawable getDrawable(String source) {
		        						        InputStream inputStream = null;
		        						        try {
		        						           inputStream = Comm.expresStream(source); // 后台已取下的网络图片
		        						        } catch (MalformedURLException e1) {
		        						           e1.printStackTrace();
		        						        } catch (IOException e) {
		        						           e.printStackTrace();
		        						        }
		        						        Drawable drawable = Drawable.createFromStream(inputStream, "src");
		        						        //设置图片边界，宽高各加15
		        						        if (drawable != null) {
		        						           drawable.setBounds(0, 0, drawable.getIntrinsicWidth() +15,
		        						                drawable.getIntrinsicHeight()+ 15);
		        						        }
		        						        return drawable;
		        					     }
		        				   };
		        				 textS = Html.fromHtml(content, imgGetterS, null);
		        				TextView fenxiang_content = (TextView) personCenterListView.findViewById(R.id.fenxiang_content);
		        				fenxiang_content.setText(textS);
		        		     }
		                	}else{
		                		TextView fenxiang_content = (TextView) personCenterListView.findViewById(R.id.fenxiang_content);
		                		String text1 = personCenterItems.get(i).getRelay_share_content();
			                 	fenxiang_content.setText(text1);
		                	}
		                   //加载被转发分享的图片
		                   LinearLayout fenxiang_photosAll = (LinearLayout) personCenterListView.findViewById(R.id.fenxiang_photosAll);
		                
		                  // Reposted thumbnails go into fenxiang_photosAll, and their callback
		                  // looks them up by URL tag inside that same layout.
		                  for (int j=0;j<personCenterItems.get(i).getRelay_share_imgsList().size();j++){
		                 	   
		         	              ImageView ImageContent = new ImageView(this);
		         	              ViewGroup.LayoutParams PramasParms = new ViewGroup.LayoutParams(100, 140);//定义图片的尺寸
		         	              ImageContent.setLayoutParams(PramasParms);
		         	              ImageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
		         	              ImageContent.setPadding(10, 10, 0, 0);//设置图片的内边距
		         	              String smallImageUrl = ((DetailsImgs) personCenterItems.get(i).getRelay_share_imgsList().get(j)).getSmall_img();
		         	              String smallImageTag = smallImageUrl;

		       					ImageContent.setTag(smallImageTag);
		       					Drawable smallimageDrawable = asyncImageLoader.loadDrawable(smallImageTag, smallImageUrl,
		       							new AsyncImageLoader.ImageCallback() {
		       								// 请参见实现：如果第一次加载url时下面方法会执行
		       								public void imageLoaded(Drawable imageDrawable, String imageTag) {
		       									ImageView imageViewByTAG = (ImageView) fenxiang_photosAll.findViewWithTag(imageTag);
		       									if (imageViewByTAG != null && imageDrawable != null) {
		       										imageViewByTAG.setImageDrawable(imageDrawable);
		       									}
		       								}
		       							});
		       					if(smallimageDrawable == null){
		       						ImageContent.setImageResource(R.drawable.nopic);
		       					}else{
		       						ImageContent.setImageDrawable(smallimageDrawable);
		       					}
		         	              fenxiang_photosAll.addView(ImageContent);
		                    }
		                }
		              	 
		              
		                 //加载分享功能栏的喜欢数
		                 TextView list_likeCount = (TextView) personCenterListView.findViewById(R.id.list_likeCount);
		                 // Each counter is its label joined with the item's value as returned.
		                 list_likeCount.setText("喜欢：" + personCenterItems.get(i).getCollect_count());
		                 //加载分享功能栏的评论数
		                 TextView list_commentsCount = (TextView) personCenterListView.findViewById(R.id.list_commentsCount);
		                 list_commentsCount.setText("评论：" + personCenterItems.get(i).getComment_count());
		                 //加载分享功能栏的转发数
		                 TextView list_relayCount = (TextView) personCenterListView.findViewById(R.id.list_relayCount);
		                 list_relayCount.setText("转发：" + personCenterItems.get(i).getRelay_count());

		                 // The row is attached only after all of its parts are filled.
		                 LinearAdd.addView(personCenterListView);
		            }
		   }
		    
		    /**
		     * 分享条目的点击事件，进入分享详情
		     */
		    class imageViewOnClickListener implements View.OnClickListener {
		        @Override
		        public void onClick(View v) {
		        	Intent myIntent = new Intent();
		            myIntent.setClass(PersonCenter.this, ShareListDetails.class);
		            // The clicked row's tag, taken from share_id or parent_id, is sent as a string
		            // under Tag, together with ID 0 and the share_list field under
		            // sharelistitemSize.
		            myIntent.putExtra("Tag", v.getTag().toString());//传递分享id
		            myIntent.putExtra("ID",0);//当前进入页面的id为0
		            myIntent.putExtra("sharelistitemSize", share_list);
		            startActivity(myIntent);
		        }
		    }
		    
		    class fans_countOnClickLinstener implements View.OnClickListener{
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// Opens UserFans with the profile's uid as an int extra named uid.
					intent.putExtra("uid", uid);
					intent.setClass(PersonCenter.this, UserFans.class);
					startActivity(intent);
				}
			}
		    
		    class goods_countOnClickListener implements View.OnClickListener{
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// Opens MyLoves with the profile's uid as an int extra named uid.
					intent.putExtra("uid", uid);
					intent.setClass(PersonCenter.this, MyLoves.class);
					startActivity(intent);
				}
			}
		    
		    class photos_countOnClickLintener implements View.OnClickListener{
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// Opens MyPhotos with the profile's uid as an int extra named uid.
					intent.putExtra("uid", uid);
					intent.setClass(PersonCenter.this, MyPhotos.class);
					startActivity(intent);
				}
			}
}
