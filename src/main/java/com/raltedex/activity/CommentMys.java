/*
 * Shows the comments other users left on the signed-in user's shares, one page at a time, in a
 * pull-to-refresh list. loadDataTask posts a "ucommentlist" request for the current page, and
 * loadDataToLinear turns each returned item into a row appended to LinearAdd. Pulling the header
 * reloads from page 1; pulling the footer fetches the next page until page_total is reached.
 * Tapping a row offers reply, which opens DetailsComment, or delete, which runs DelteCommentTask.
 * Both tasks register themselves in currentTask and cancel whatever task was there before.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.CommentMysItems;
import com.raltedex.entity.DetailsExpres;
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

//评论了我的
public class CommentMys extends BaseActivity {
	private TryRefreshableView rv;
	private ScrollView sv;
	private LinearLayout LinearAdd;
	private ImageButton commentmys_back;
	/**
	 * Replaced by a fresh list on every successful load, so it holds only the most recent page
	 * while LinearAdd keeps the rows of all pages shown so far.
	 */
	private List<CommentMysItems> commentMysItems;
	/**
	 * Both values come from the server's "page" object, and the footer pull compares them to
	 * decide whether another page exists.
	 */
	private int presentPage, page_total;// 当前页,总页数
	/**
	 * Page number sent in the next request; onRefresh moves it before each load.
	 */
	private int page = 1;
	private AsyncImageLoader asyncImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentmys);
		
		LinearAdd = (LinearLayout)findViewById(R.id.LinearAdd);
		
		commentmys_back = (ImageButton)findViewById(R.id.commentmys_back);
		commentmys_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 0;
		rv.sv = sv;
		rv.mfooterView = (View) findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {

				// Header pull: resetting page and removing every row first keeps the reloaded page
				// 1 from appending below the old rows.
				if (rv.mRefreshState == 4) {
					page=1;
					if (commentMysItems != null) {
						commentMysItems.clear();
					}
					LinearAdd.removeAllViews();
					new loadDataTask().execute();
					
				} else if (rv.mfooterRefreshState == 4) {
					// Footer pull: with presentPage 2 and page_total 3, page becomes 3 and loads;
					// at 3 of 3 only a toast is shown and the refresh is ended so the footer does
					// not stay pending.
					if (presentPage < page_total) {
						page++;
						
						new loadDataTask().execute();
						
					} else {
						Toast.makeText(CommentMys.this, "已经是最后一页了", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
					}
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(this);
		// First load with page = 1, started after asyncImageLoader exists because loadDataToLinear
		// uses it.
		new loadDataTask().execute();
	}
	
	/**
	 * Loads one page of comments: the request runs off the UI thread, and the result is handled on
	 * it. A failed parse goes through onCancelled, a null response through the STATE_ERROR toast.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {

			// Cancels the earlier task held in currentTask; the empty catch also absorbs the case
			// where none has been set yet.
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			boolean isConnected = NetworkManager
					.isNetworkConnected(getApplicationContext());
			// The loading dialog is shown only when a network is connected, so dialog may stay
			// null and later dismissals check for that.
			if (isConnected) {
				dialog = new RaltedexMessage(CommentMys.this)
						.showLoading("正在加载中...");
			}

		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			rv.finishRefresh();
		}

		@Override
		protected Integer doInBackground(String... params) {

			JSONObject req = new JSONObject();
			
			// Stays STATE_ERROR when the server returns no object, which onPostExecute reports as
			// an error toast.
			Integer status = STATE_ERROR;
			try {
				req.put("act", "ucommentlist");
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				req.put("page", page);
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"),
						req.toString(), true);
				if (null != jsonObject) {
					commentMysItems = new ArrayList<CommentMysItems>();
					JSONObject jsonpage = jsonObject.getJSONObject("page");
					presentPage = jsonpage.getInt("page");
					page_total = jsonpage.getInt("page_total");
					JSONArray jsonitem = jsonObject.getJSONArray("item");
					for (int j = 0; j < jsonitem.length(); j++) {
						JSONObject jsonObject2 = (JSONObject) jsonitem.opt(j);
						CommentMysItems item = new CommentMysItems(jsonObject2);
						// Prepares each item's expression list before the row code reads it in
						// loadDataToLinear.
						Comm.loadExpres(item.getExpresList());
						commentMysItems.add(item);
					}
					status = STATE_FINISH;
				}

			} catch (Exception e) {
				// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so
				// the dialog is dismissed and the refresh is ended there.
				cancel(true);
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {

				if (dialog != null) {
					dialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
								.show();
						rv.finishRefresh();
						break;
					case STATE_FINISH:
						// A page with zero items gives a toast instead of rows; the refresh is
						// ended either way.
						if(commentMysItems.size()!=0){
							loadDataToLinear();
							rv.finishRefresh();
						}else{
							Toast.makeText(CommentMys.this, "暂时还未有人评论您的分享", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
								.show();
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
	 * 加载页面
	 */
	private void loadDataToLinear() {
		
		// Inflates one commentmyslist row per item of the latest page and appends it to LinearAdd,
		// without clearing rows already there.
		LayoutInflater inflater = getLayoutInflater();
		View view;
		for (int i = 0; i < commentMysItems.size(); i++) {
			view = inflater.inflate(R.layout.commentmyslist, null);
			
			final LinearLayout avatar_box = (LinearLayout) view
					.findViewById(R.id.avatar_box);
			
			ImageView user_avatar = (ImageView) view
					.findViewById(R.id.user_avatar);
			final String Img = commentMysItems.get(i).getUser_avatar();
			String imageWithTag = Img ;
			// The avatar URL serves as the view tag, so the async callback can find this ImageView
			// again by that tag.
			user_avatar.setTag(imageWithTag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, Img,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageWithTag) {
							// The image view is looked up by tag inside avatar_box and set only if
							// it is still found and the drawable loaded.
							ImageView imageViewByTAG = (ImageView) avatar_box
									.findViewWithTag(imageWithTag);
							if (imageViewByTAG != null && imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
						}
					});
			// A cached drawable is shown at once; otherwise nopic stays until the callback
			// supplies the image.
			if (cachedImage == null) {
				user_avatar.setImageResource(R.drawable.nopic);
			} else {
				user_avatar.setImageDrawable(cachedImage);		
			}
			
			TextView user_name = (TextView) view.findViewById(R.id.user_name);

			user_name.setText(commentMysItems.get(i).getUser_name());

			TextView list_time = (TextView) view.findViewById(R.id.time);

			list_time.setText(commentMysItems.get(i).getTime());
		
			// Items with expressions are rendered as HTML so each expression code can become an
			// inline image; others are set as plain text below.
			if(commentMysItems.get(i).getExpresList().size()!=0){
				String contentHtml=commentMysItems.get(i).getContent();
				String scontentHtml=commentMysItems.get(i).getScontent();
				for (int j = 0; j < commentMysItems.get(i).getExpresList().size(); j++) {
					// For key "smile" the pattern matches "[smile]" and also "[abcsmile]", because
					// word characters may come before the key; each match becomes an img tag with
					// the expression's value as src.
					String regex="\\[\\w*"+((DetailsExpres) commentMysItems.get(i).getExpresList().get(j)).getKey()+"\\]";
					
					String imgTag="<img src='"+((DetailsExpres) commentMysItems.get(i).getExpresList().get(j)).getValue()+"'/>";
					
					String newScontent=scontentHtml.replaceAll(regex, imgTag);
					
					String newContent=contentHtml.replaceAll(regex, imgTag);
					
					scontentHtml=newScontent;
					
					contentHtml=newContent;
				
					// Html.fromHtml calls this for each img src, reading the image through
					// Comm.expresStream.
					Html.ImageGetter imgGetter =new Html.ImageGetter() {
						
						public Drawable getDrawable(String source) {
							InputStream stream = null;
							try {
								stream = Comm.expresStream(source);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Drawable drawable = Drawable.createFromStream(stream, "src");
							if (drawable != null) {
								// Bounds are the intrinsic size plus 15 pixels in each direction,
								// which enlarges the inline image.
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth()+15, drawable
										.getIntrinsicHeight()+15);
							}
							return drawable;
						}
					};
					
					// Colours the text from the first "@" through the first ":", inclusive, red;
					// "@Tom:hi" becomes "<font color=red>@Tom:</font>hi". Nothing changes when the
					// first ":" comes before the "@".
					if (scontentHtml.contains("@")) {
						int tb=scontentHtml.indexOf("@");
						int te=scontentHtml.indexOf(":")+1;
						if (tb<te) {
							String text_a=scontentHtml.substring(tb, te);
							
							String ty="<font color=red>"+text_a+"</font>";
							
							String tm=scontentHtml.replace(text_a, ty);
							
							scontentHtml=tm;
						}
					}
					
					if (contentHtml.contains("@")) {
						int tr=contentHtml.indexOf("@");
						int tf=contentHtml.indexOf(":")+1;
						if (tr<tf) {
							String text_b=contentHtml.substring(tr, tf);
							
							String tk="<font color=red>"+text_b+"</font>";
							
							String tp=contentHtml.replace(text_b, tk);
							
							contentHtml=tp;
						}
				}
					
	                // Both texts are rendered with the same image getter, so expressions appear as
	                // images in content and scontent alike.
	                Spanned sText = Html.fromHtml(scontentHtml,imgGetter, null); 
	                Spanned text = Html.fromHtml(contentHtml,imgGetter, null); 
	                TextView scontent = (TextView) view
							.findViewById(R.id.scontent);
	                TextView content = (TextView) view
							.findViewById(R.id.content);
					content.setText(text);	
					scontent.setText(sText);
				}
			}else if(commentMysItems.get(i).getExpresList().size()==0){
				TextView content = (TextView) view
						.findViewById(R.id.content);
				String text1=commentMysItems.get(i).getContent();
				content.setText(text1);	
				TextView scontent = (TextView) view
						.findViewById(R.id.scontent);
				String text2=commentMysItems.get(i).getScontent();
				scontent.setText(text2);

			}
	
			// The row's tag holds its item, so the click handler reads the share and comment ids
			// from the tapped view.
			view.setTag(commentMysItems.get(i));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final CommentMysItems cm=(CommentMysItems) v.getTag();
					AlertDialog.Builder b = new AlertDialog.Builder(CommentMys.this);  
					String[] str = { "回复", "删除" };
					b.setItems(str, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
		                    // Item 0 opens DetailsComment for the item's share; item 1 deletes the
		                    // comment by its id.
		                    switch (which) {  
		                    case 0: 
		                    	Intent intent=new Intent();
		                    	intent.putExtra("share_id", cm.getShare_id());
		                    	intent.setClass(CommentMys.this, DetailsComment.class);
		                    	startActivity(intent);
		                        break;  
		                    case 1: 
		                    	// The id is passed as a string because the task's parameters are
		                    	// String.
		                    	new DelteCommentTask().execute(cm.getComment_id()+"");
		                        break;  
		                    default:  
		                        break;  
		                    }  
						}
					});
					b.create().show();
					
				}
			});
			LinearAdd.addView(view);
		}	
	}
	/**
	 * Deletes one comment by id and reports the server's answer; field result keeps the server's
	 * "return" code and info keeps its message.
	 */
	public class DelteCommentTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private String info;
		private int result;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {

			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			NetworkManager.isNetworkConnected(getApplicationContext());

		}

		@Override
		protected Integer doInBackground(String... params) {
			
			String comment_id = params[0];
			JSONObject req = new JSONObject();
			// Becomes STATE_FINISH after any exception-free exchange, including a null response,
			// which leaves result at its default 0.
			Integer status = STATE_ERROR;
			try {
				req.put("act", "delcomment");
				req.put("id", comment_id);
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("email", raltedexApp.getUser_name());
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"),
						req.toString(), true);
				
				if(null!=jsonObject){
					result=jsonObject.getInt("return");
					// The server message is read only for code 0, which is shown as a toast on
					// completion.
					if (result==0) {
						info=jsonObject.getString("info");
					}
				}
				status = STATE_FINISH;

			} catch (Exception e) {
				// As in loadDataTask, cancelling makes AsyncTask call onCancelled rather than
				// onPostExecute.
				cancel(true);
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				
				
				if (dialog != null) {
					dialog.dismiss();
				}
				
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
								.show();
						break;
					// Within this method the parameter named result hides the field, so
					// this.result refers to the server's code.
					case STATE_FINISH:
						// server's "return" code decides success
						if(this.result==1){
							new RaltedexMessage(CommentMys.this).alert("温馨提示", "删除成功");
						}else{
							Toast.makeText(getApplicationContext(), info,Toast.LENGTH_SHORT).show();
						}
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG)
								.show();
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
}
