/*
 * Shows one shared post in full: its author, its text with inline emoticon images, attached
 * pictures with shortcut badges, the avatars of users who collected it, and its comments. onCreate
 * wires the views and starts loadDataTask. That task fetches the post off the UI thread into
 * activity fields, and loadData turns those fields into views, ending with loadcommentListLinear.
 * The follow and collect buttons swap their icon at once and start guanZhu or addlikes, which
 * write the server's new state back into shared int fields. Next and back move pageid through
 * share_list, clear the built views and rerun loadDataTask; a footer pull reruns loadcommentsData.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.DetailsCollects;
import com.raltedex.entity.DetailsCommentsList;
import com.raltedex.entity.DetailsExpres;
import com.raltedex.entity.DetailsImgs;
import com.raltedex.entity.DetailsPage;
import com.raltedex.entity.ShareListGoodsDetails;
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
 * The fields below are shared between the UI thread and the AsyncTask subclasses. The tasks assign
 * the lists, counts and flags inside doInBackground, and the UI code reads them after
 * onPostExecute or when a button is clicked.
 */
public class ShareListDetails extends BaseActivity {
	/**
	 * Numeric form of Tag, parsed in onCreate and on every page change; the follow and collect
	 * tasks send this value as share_id.
	 */
	private int id;
	private TextView commentsCount;
	private TextView likes_count;
	private ImageButton comments_button;
	private ImageButton likes_button;
	private ImageButton fenxiang_button;
	private ImageButton details_next;
	private ImageButton details_back;
	private ImageButton backDetailsList;
	private TextView dangQianID;//当前图片显示第几个
	
	
	private ImageView ShareUserImage;//头像
	private TextView userName;//昵称
	private Button buttonGuanZhu;//关注按钮
	private TextView userSource;//来源
	private TextView userTime;//时间
	private TextView userContentTitle;//正文
	//动态创建图片
	private LinearLayout LinearAll;
	private LinearLayout commentListAll;
	private LinearLayout fenxiangL;//分享头像
	private ImageView imageOne;//动态加载图片
	private LinearLayout LinearOne;//动态加载图片
	private FrameLayout FrameAll;
	/**
	 * loadDataTask replaces these three lists wholesale for each page. loaddcommentsData replaces
	 * commentsList again on a footer refresh, and loadcommentListLinear renders whatever the list
	 * holds at that moment.
	 */
	private List<DetailsImgs> imgsList;
	private List<DetailsCollects> collectsList;
	private List<DetailsCommentsList> commentsList;
	private LinearLayout AllLayout;//所有
	
	/**
	 * String id of the post currently shown. Every server request and the comment screen use it,
	 * and it must parse as an int because id is derived from it.
	 */
	private String Tag;
	
	
	private RelativeLayout relativeShare;
	
	private ShareListGoodsDetails items;
	
	/**
	 * Flags copied from the server. For is_follow_user and is_collect_share, 0 and 1 pick a button
	 * icon and any other value leaves the icon as it was. An is_collect_share of -1 makes the
	 * collect button refuse the action.
	 */
	private int is_follow_user;
	private int is_collect_share;
	private int commentscount;
	private int likescount;
	/**
	 * Snapshots taken at the start of each follow or collect request, so onPostExecute can compare
	 * the old state with the new one and tell whether the toggle took effect.
	 */
	private int previousFollowUser;//之前是否关注
	private int previousCollectShare;//之前是否收藏
	
	private AsyncImageLoader asyncImageLoader;
	private DetailsPage DPage;
	/**
	 * Ids of the posts the caller lets the user page through, with pageid as the index of the one
	 * shown. An empty list together with pageid 0 switches the screen to its standalone layout.
	 */
	private ArrayList<String> share_list;
	private int pageid;
	/**
	 * loadData hides linear_vis and shows linear_gone only in standalone mode; otherwise both keep
	 * the visibility set by the layout.
	 */
	private LinearLayout linear_vis;
	private FrameLayout linear_gone;
	
	
	private ScrollView sv;
	private LinearLayout waiCeng;
	
	private TextView bottom_progress_text;
	private TryRefreshableView rv;
	/**
	 * Each holds the most recent Html.fromHtml result, text from the comment rendering loop and
	 * text2 from the post body loop, and each is overwritten on every emoticon pass.
	 */
	private Spanned text;
	private Spanned text2;
	/**
	 * Reads the starting post from the launching Intent: the Tag extra, whose toString is the post
	 * id, the ID extra as the starting index, and the sharelistitemSize string list. A missing Tag
	 * or ID extra throws here, because toString and Integer unboxing both need non-null values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharedetails);
		Intent intent  = this.getIntent();
		Tag = intent.getSerializableExtra("Tag").toString();
		
		pageid = (Integer) intent.getSerializableExtra("ID");
		share_list = intent.getStringArrayListExtra("sharelistitemSize");
		
		
		linear_vis = (LinearLayout) findViewById(R.id.linear_vis);
		linear_gone = (FrameLayout) findViewById(R.id.linear_gone);
		waiCeng = (LinearLayout) findViewById(R.id.waiCeng);

	  	ShareUserImage = (ImageView) findViewById(R.id.ShareUserImage);
	  	// The author avatar uses the same listener as the collector avatars. Both rely on the view
	  	// tag holding the user id as a String, and loadData sets that tag.
	  	ShareUserImage.setOnClickListener(new collectsImageOnClickLinstener());
	  	userName = (TextView) findViewById(R.id.userName);
	  	backDetailsList = (ImageButton) findViewById(R.id.backDetailsList);
	  	backDetailsList.setOnClickListener(new backDetailsOnClickLinstener());
		buttonGuanZhu = (Button) findViewById(R.id.buttonGuanZhu);
		buttonGuanZhu.setOnClickListener(new GuanZhuOnClickLinstener());
		userSource = (TextView) findViewById(R.id.userSource);
		userTime = (TextView) findViewById(R.id.userTime);
		userContentTitle = (TextView) findViewById(R.id.userContentTitle);
		
		LinearAll = (LinearLayout) findViewById(R.id.LinearAll);
		LinearAll.setGravity(Gravity.CENTER);
		dangQianID = (TextView) findViewById(R.id.dangQianID);
	
		details_next = (ImageButton) findViewById(R.id.details_next);
		details_back = (ImageButton) findViewById(R.id.details_back);
		
		//底部三个按钮
		comments_button = (ImageButton) findViewById(R.id.comments_button);
		comments_button.setOnClickListener(new comments_buttonOnClickLinstener());
		likes_button = (ImageButton) findViewById(R.id.likes_button);
		likes_button.setOnClickListener(new likes_buttonOnClickLinstener());
		fenxiang_button = (ImageButton) findViewById(R.id.fenxiang_button);
		fenxiang_button.setOnClickListener(new fenxiang_buttonOnClickLinstener());
		//底部收藏和评论
		commentsCount = (TextView) findViewById(R.id.commentsCount);
		likes_count = (TextView) findViewById(R.id.likes_count);
		
		details_next.setOnClickListener(new details_nextClickLinstener());
		details_back.setOnClickListener(new details_backClickLinstener());
		
		// Throws NumberFormatException when Tag is not a decimal integer, so the caller must pass
		// a numeric id.
		id = Integer.valueOf(Tag);
		asyncImageLoader = new AsyncImageLoader(this);
		
		
		//刷新控件
		sv = (ScrollView) findViewById(R.id.ScrollViewSv);
		rv = (TryRefreshableView) findViewById(R.id.RefreshableRV);
		rv.type = 1;
		rv.sv = sv;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		// When the footer refresh state is 4 and comments were loaded before, the comment
		// container is emptied and then refilled by a new loadcommentsData. With no comment list
		// the refresh ends at once. The header state 4 also ends the refresh straight away.
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				if (rv.mRefreshState == 4) {
					rv.finishRefresh();
				}else if (rv.mfooterRefreshState == 4) {
					if(commentsList != null){
						commentListAll.removeAllViews();
						new loadcommentsData().execute();
					}else{
						rv.finishRefresh();
					}
				}
			}
		});
		
		// First load of the post; later loads come only from the next and back buttons.
		new loadDataTask().execute();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// Runs on the UI thread after loadDataTask succeeds, and expects items, imgsList and the
		// counters to be set. It only appends to LinearAll, so callers must clear LinearAll first,
		// as the paging buttons do. Otherwise a second call would stack another copy of the
		// pictures, avatars and comment section.
		if(is_collect_share == 0){
			likes_button.setBackgroundResource(R.drawable.ico_collect0);
		}else if(is_collect_share == 1){
			likes_button.setBackgroundResource(R.drawable.ico_collect);
		}
	  	//头像
	  	String avatarUrl = items.getUser_avatar();
	  	int id = items.getUid();
	  	String imageWithTag = String.valueOf(id);
	  	// The tag is the author uid. The loader callback sets the image only while ShareUserImage
	  	// still carries the tag the callback is handed, so a late image for an earlier post is
	  	// dropped.
	  	ShareUserImage.setTag(imageWithTag);
	  	Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, avatarUrl, new AsyncImageLoader.ImageCallback() {
		public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
			ImageView imageViewByTAG = (ImageView)ShareUserImage.findViewWithTag(imageWithTag);
			if (imageViewByTAG != null && imageDrawable != null) {
				imageViewByTAG.setImageDrawable(imageDrawable);
			}
		}
	  	});
	  	// A null return shows the placeholder until the callback delivers an image; a non-null
	  	// drawable is used at once.
	  	if(cachedImage == null){
	      ShareUserImage.setImageResource(R.drawable.nopic);
	    }
	    else{
	      ShareUserImage.setImageDrawable(cachedImage);
	    }
	  	//用户名
	  	userName.setText(items.getUser_name());
		//来源
	  	userSource.setText(items.getSource());
	  	//时间
	  	userTime.setText(items.getTime());
	  	//文字
		//动态为TextView添加表情
		if(items.getExpres().size() != 0){
	    	String textText = items.getContent();
	    	for(int k = 0; k < items.getExpres().size(); k++){
	    		// Each expression key becomes a regex for a bracketed token ending in that key.
	    		// For key smile and value a.png, the pattern \[\w*smile\] rewrites both [smile]
	    		// and [bigsmile] to <img src='a.png'/>. The key goes into the pattern unescaped,
	    		// so regex metacharacters inside a key change what matches. Replacements
	    		// accumulate in textText across passes.
	    		String expres1 = "\\[\\w*";
	    		String expres3 = "\\]";
	    		String expres2 = ((DetailsExpres) items.getExpres().get(k)).getKey();
	    		String expresID = expres1 + expres2 + expres3;
	    		String imageID1 = "<img src='";
	    		String imaegID2 = ((DetailsExpres) items.getExpres().get(k)).getValue();
	    		String imaegID3 = "'/>";
	    		String IMGID = imageID1 +imaegID2+ imaegID3;
	    		String  Context =textText.replaceAll(expresID, IMGID);
	    		textText = Context;
	    		// Html.fromHtml calls this once per img tag, passing the src value. The stream
	    		// comes from Comm.expresStream; stream errors are only printed and leave in as
	    		// null. The bounds add 15 px to the intrinsic size, so a 24x24 emoticon is drawn
	    		// in a 39x39 box.
	    		ImageGetter imgGetter = new Html.ImageGetter() {
	    	        @Override
	    			public Drawable getDrawable(String source) {
	    	          Drawable drawable = null;
	    	          InputStream in = null;
	    	          try {
	    				in = Comm.expresStream(source);
	    			}catch (MalformedURLException e){
	    				e.printStackTrace();
	    			}catch (IOException e){
	    				e.printStackTrace();
	    			}

	    	          drawable = Drawable.createFromStream(in, "src");
	    	          if (drawable != null) {
	    	          drawable.setBounds(0, 0,drawable.getIntrinsicWidth()+15, drawable.getIntrinsicHeight()+15);
	    	          }

	    	          return drawable;
	    			}
	    		};
	    		// Parsing runs once per key inside the loop. Only the result of the final pass,
	    		// which contains every replacement, stays on the view.
	    		text2 = Html.fromHtml(textText, imgGetter, null);
	    		userContentTitle.setText(text2);
	    	}
	    }else if(items.getExpres().size() == 0){
	    	// With no expressions the content is set as a plain String, so any HTML in it is shown
	    	// literally rather than interpreted.
	    	String textText = items.getContent();
	    	userContentTitle.setText(textText);
	    }
				
		//加载动态加载图片
		for(int i = 0; i < imgsList.size(); i++){
			FrameAll = new FrameLayout(ShareListDetails.this);
			FrameAll.setPadding(40, 0, 0, 0);
			
			LinearOne = new LinearLayout(ShareListDetails.this);
			LinearOne.setOrientation(LinearLayout.VERTICAL);
			
			
			imageOne = new ImageView(ShareListDetails.this);
			imageOne.setLayoutParams(new FrameLayout.LayoutParams(400,FrameLayout.LayoutParams.WRAP_CONTENT));
	    	
	    	
	    	final String imgUrl = imgsList.get(i).getImg();
	    	int imgId = imgsList.get(i).getId();
	    	// The prefix keeps these tags distinct from the numeric uid tags on the collector
	    	// avatars, which also sit under LinearAll, where this callback searches.
	    	String imgTagKey = "imgsView:" + String.valueOf(imgId);
	    	imageOne.setTag(imgTagKey);
	    	Drawable cachedImageOne = asyncImageLoader.loadDrawable(imgTagKey, imgUrl, new AsyncImageLoader.ImageCallback() {
	       @Override
	        public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
	    	      ImageView imageViewByTAG = (ImageView)LinearAll.findViewWithTag(imageWithTag);
	    	      if (imageViewByTAG != null && imageDrawable != null) {
	    	        final int oldwidth = imageDrawable.getIntrinsicWidth();
	    	        final int oldheight = imageDrawable.getIntrinsicHeight();
	    	        FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) imageViewByTAG.getLayoutParams();
	  	    	      
	  	    	      // Scales to 400 px wide while keeping the aspect ratio, using integer math:
	  	    	      // an 800x600 drawable gets a height of 600*400/800 = 300. The intrinsic
	  	    	      // width must be positive, or the division throws.
	  	    	      lp.width = 400;
	  	    	      lp.height = oldheight * 400/oldwidth;
	  	    	      imageViewByTAG.setPadding(0, 10, 0, 0);
	    	        imageViewByTAG.setLayoutParams(lp);
	    	        
	    	        imageViewByTAG.setImageDrawable(imageDrawable);
	    	      }
	    	    }
	    	});
	    	// When the loader returns a drawable right away, the same scaling is applied here.
	    	// With the placeholder, the view keeps its WRAP_CONTENT height until the callback
	    	// fires.
	    	if(cachedImageOne == null){
	    		imageOne.setImageResource(R.drawable.nopic);
	    	}
	    	else{
	    	    final int oldwidth = cachedImageOne.getIntrinsicWidth();
	  	        final int oldheight = cachedImageOne.getIntrinsicHeight();
	  	        FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) imageOne.getLayoutParams();
	  	    	      
	  	    	      lp.width = 400;
	  	    	      lp.height = oldheight * 400/oldwidth;
	  	    	      imageOne.setPadding(0, 10, 0, 0);
	  	    	      imageOne.setLayoutParams(lp);
	    		imageOne.setImageDrawable(cachedImageOne);
	    		imageOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	}
	    	FrameAll.addView(imageOne);
	    	// Tapping a picture opens DetailsZS with that picture's URL. imgUrl is final and
	    	// declared per pass, so each listener keeps its own URL.
	    	imageOne.setOnClickListener(new OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
	    			Intent intent = new Intent();
	    			intent.setClass(ShareListDetails.this, DetailsZS.class);
	    			intent.putExtra("img", imgUrl);
	    			startActivity(intent);
	    			
	    		}
	    		
	    	});
	    	
	    	
	    	// The three goods-like types get a price badge that opens GoodsDetailActivity.
	    	// shareevent and sharefyouhui get a go-see badge instead. Any other type leaves
	    	// LinearOne empty, so the picture shows without an overlay. getType must not be null,
	    	// because equals is called on its result.
	    	if(imgsList.get(i).getType().equals("sharegoods") || imgsList.get(i).getType().equals("sharetuan") || imgsList.get(i).getType().equals("sharebyouhui")){
	    		int img_height = imgsList.get(i).getImg_height();
				int img_width = imgsList.get(i).getImg_width();
				// The top padding uses the server-reported size, not the loaded drawable, scaled
				// to the 400 px width and raised by the badge height. For img_height 600 and
				// img_width 800, the badge starts at 300 - 51 = 249 px, just above the picture's
				// bottom edge. img_width must not be zero.
				LinearOne.setPadding(222, img_height * 400/img_width-51, 0, 0);
	    		TextView Price =  new TextView(ShareListDetails.this);
	    		Price.setLayoutParams(new FrameLayout.LayoutParams(180,50));
	    		Price.setBackgroundResource(R.drawable.ico_buy);
	    		Price.setText(" " + imgsList.get(i).getPrice_format());
	    		Price.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    		Price.setTextSize(18);
	    		Price.setTextColor(Color.WHITE);
	    		LinearOne.addView(Price);
	    		
	    		imgsList.get(i).getTaoke_url();
	    		// The whole DetailsImgs is stored as the tag, so the click handler reads its item
	    		// from the clicked view rather than from the loop index, which has moved on by the
	    		// time of the click.
	    		Price.setTag(imgsList.get(i));
	    		
	    		Price.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	    				DetailsImgs img = (DetailsImgs) v.getTag();//维持一个DetailsImgs变量用来输出goods_id 、youhui_id等
	    				Intent intent = new Intent();
	    				intent.setClass(ShareListDetails.this, GoodsDetailActivity.class);				
	    				
						// goods_id is sent as a String built from the data id.
						intent.putExtra("goods_id", String.valueOf(img.getData_id()));//商品id
	    				startActivity(intent);
	    			}
	    		});
				
	    		
	    	}else if(imgsList.get(i).getType().equals("shareevent") || imgsList.get(i).getType().equals("sharefyouhui")){
	    		int img_height = imgsList.get(i).getImg_height();
				int img_width = imgsList.get(i).getImg_width();
	    		// Same placement rule, with a 49 px lift and a 280 px left offset, so the 120 px
	    		// wide badge ends at 400 px, the picture's right edge.
	    		LinearOne.setPadding(280, img_height * 400/img_width-49, 0, 0);
	    		TextView go_to_see =  new TextView(ShareListDetails.this);
	    		go_to_see.setLayoutParams(new FrameLayout.LayoutParams(120,50));
	    		go_to_see.setBackgroundResource(R.drawable.ico_go_see);
	    		go_to_see.setText("去看看");
	    		go_to_see.setGravity(Gravity.CENTER);
	    		go_to_see.setTextSize(15);
	    		go_to_see.setTextColor(Color.BLACK);
	    		LinearOne.addView(go_to_see);
	    		
	    		go_to_see.setTag(imgsList.get(i));
	    		
	    		// sharefyouhui opens YouhuiDetailActivity with yh_id as a String. shareevent opens
	    		// EventsDetailActivity with event_id passed exactly as getData_id returns it,
	    		// without conversion, so the receiver must read it with the matching type.
	    		if(imgsList.get(i).getType().equals("sharefyouhui")){
	    			go_to_see.setOnClickListener(new OnClickListener(){
	        			@Override
	        			public void onClick(View v) {
	        				DetailsImgs img = (DetailsImgs) v.getTag();//维持一个DetailsImgs变量用来输出goods_id 、youhui_id等
	        				
	        				Intent intent = new Intent();
	        				intent.setClass(ShareListDetails.this, YouhuiDetailActivity.class);				
	        				intent.putExtra("yh_id", String.valueOf(img.getData_id()));//优惠id
	        				startActivity(intent);
	        			}
	        		});	    			
	    		}else{
	    			go_to_see.setOnClickListener(new OnClickListener(){
	        			@Override
	        			public void onClick(View v) {
	        				DetailsImgs img = (DetailsImgs) v.getTag();//维持一个DetailsImgs变量用来输出goods_id 、youhui_id等
	        				Intent intent = new Intent();
	        				intent.setClass(ShareListDetails.this, EventsDetailActivity.class);				
	        				
							intent.putExtra("event_id", img.getData_id());//活动id
	        				startActivity(intent);
	        			}
	        		});
	    		}
	    		
	    	}
	    	
	    	
			// The overlay is added after the image, so it is drawn on top of the image inside the
			// FrameLayout.
			FrameAll.addView(LinearOne);
			
			LinearAll.addView(FrameAll);
			
			
			// A caption bar is added only when the data name is neither null nor empty. A null
			// name also fails the first test, because "".equals(null) returns false.
			if(!"".equals(imgsList.get(i).getData_name()) && imgsList.get(i).getData_name() != null){
				TextView MiaoShu =  new TextView(ShareListDetails.this);
				MiaoShu.setLayoutParams(new LinearLayout.LayoutParams(
		  				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				MiaoShu.setBackgroundColor(Color.GRAY);
				MiaoShu.setText(imgsList.get(i).getData_name());
				MiaoShu.setTextColor(Color.WHITE);
				MiaoShu.setGravity(Gravity.CENTER);
				LinearAll.addView(MiaoShu);
			}
		}
		
		//加载喜欢该分享的用户头像
		if(collectsList != null && collectsList.size() > 0){
			TextView fenxiang =  new TextView(ShareListDetails.this);
			fenxiang.setText("她们喜欢这个分享...");
			fenxiang.setTextColor(Color.BLUE);
			LinearAll.addView(fenxiang);
			
			fenxiangL = new LinearLayout(ShareListDetails.this);
			fenxiangL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,60));
			fenxiangL.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int j = 0; j < collectsList.size(); j++){
				ImageView collectsImage = new ImageView(ShareListDetails.this);
				collectsImage.setLayoutParams(new LinearLayout.LayoutParams(80,50));
				collectsImage.setPadding(5, 5, 0, 0);
				String collectAvatarUrl = collectsList.get(j).getUser_avatar();
				String collectUid = String.valueOf(collectsList.get(j).getUid());
				collectsImage.setTag(collectUid);
				// Avatars are keyed by uid. If the same uid appears twice, both views share one
				// tag, and the callback updates only the first match found under fenxiangL.
				Drawable cachedCollectImage = asyncImageLoader.loadDrawable(collectUid, collectAvatarUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
						ImageView imageViewByTAG = (ImageView)fenxiangL.findViewWithTag(imageWithTag);
					      if (imageViewByTAG != null && imageDrawable != null) {
					        imageViewByTAG.setImageDrawable(imageDrawable);
					      }
				    }
				});
				if(cachedCollectImage == null){
					collectsImage.setImageResource(R.drawable.nopic);
			    }
			    else{
			    	collectsImage.setImageDrawable(cachedCollectImage);
			    }
				collectsImage.setOnClickListener(new collectsImageOnClickLinstener());
				fenxiangL.addView(collectsImage);
			}
			
			LinearAll.addView(fenxiangL);
		}
		
		commentsCount.setText(String.valueOf(commentscount) + "评论");
		likes_count.setText(String.valueOf(likescount) + "喜欢");
		if(is_follow_user == 1){
			buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_collect);
		}else if(is_follow_user == 0){
			buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_uncollect);
		}
		
		// pageid 0 with an empty list means a single post was opened. The paging bar is hidden,
		// the back-only bar is shown, and its button finishes the activity. share_list must not be
		// null here.
		if(pageid == 0 && share_list.size() == 0){
			linear_vis.setVisibility(View.GONE);//隐藏
			linear_gone.setVisibility(View.VISIBLE);//可见
			ImageButton backDetails = (ImageButton) this.findViewById(R.id.backDetails);
			backDetails.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ShareListDetails.this.finish();
				}
			});
			
		}else{
			// Shows a 1-based position: pageid 2 in a list of 5 reads "3  of  5".
			dangQianID.setText(String.valueOf(pageid+1) + "  of  " + share_list.size());//当前图片显示第几个
		}
		
		TextView pinglun = new TextView(ShareListDetails.this);
		pinglun.setText("评论...");
		pinglun.setTextColor(Color.BLUE);
		LinearAll.addView(pinglun);
		
		// commentListAll is created fresh on each loadData call. It is the only container the
		// comment refresh clears and refills, so the pictures and avatars above it are left alone.
		commentListAll = new LinearLayout(ShareListDetails.this);
		commentListAll.setOrientation(LinearLayout.VERTICAL);
		LinearAll.addView(commentListAll);
		
		
		loadcommentListLinear();
	}
	/**
	 * 添加评论List
	 */
	private void loadcommentListLinear(){
		// Appends one inflated row per entry of commentsList to commentListAll, and does nothing
		// when the list is null. It never clears the container, so the refresh listener empties it
		// before a reload. It must run after loadData has created commentListAll.
		LayoutInflater inflater;
		if(commentsList != null){
			inflater = getLayoutInflater();
			for (int i = 0; i < commentsList.size(); i++) {
				int icon;
				View rowView = inflater.inflate(R.layout.detailscommentslist, null);
				LinearLayout LinearImage = (LinearLayout) rowView.findViewById(R.id.ImageBox_details);
				icon = R.drawable.nopic;
			    
			    DetailsCommentsList comment = commentsList.get(i);
			    ImageView user_avatar = (ImageView) rowView.findViewById(R.id.user_avatar);
			    
			    String avatarUrl = comment.getUser_avatar();
				// Avatar tags are index based (user_avatar0, user_avatar1, ...). Each callback
				// searches only the ImageBox_details container of its own row, so equal tags in
				// other rows do not interfere.
				String avatarTag = "user_avatar" + String.valueOf(i);
				user_avatar.setTag(avatarTag);
				Drawable cachedAvatar = asyncImageLoader.loadDrawable(avatarTag, avatarUrl, new AsyncImageLoader.ImageCallback() {
				       @Override
				        public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
				    	      ImageView imageViewByTAG = (ImageView)LinearImage.findViewWithTag(imageWithTag);
				    	      if (imageViewByTAG != null && imageDrawable != null) {
				    	        imageViewByTAG.setImageDrawable(imageDrawable);
				    	      }
				    	    }
				});
				if(cachedAvatar == null){
					user_avatar.setImageResource(icon);
			    }
			    else{
			    	user_avatar.setImageDrawable(cachedAvatar);
			    }
			    user_avatar.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
					
				});
				
			    TextView user_name = (TextView) rowView.findViewById(R.id.user_name);
			    user_name.setText(comment.getUser_name());
			    
			    //动态加载TextView
			    if(comment.getExpres().size() != 0){
			    	String textText = comment.getContent();
			    	for(int k = 0; k < comment.getExpres().size(); k++){
			    		// Same emoticon rewrite as the post body in loadData. Each key becomes
			    		// \[\w*key\] and is replaced by an img tag carrying the key's value, and
			    		// the last pass leaves the fully rewritten comment on user_content.
			    		String expres1 = "\\[\\w*";
			    		String expres3 = "\\]";
			    		String expres2 = ((DetailsExpres) comment.getExpres().get(k)).getKey();
			    		String expresID = expres1 + expres2 + expres3;
			    		String imageID1 = "<img src='";
			    		String imaegID2 = ((DetailsExpres) comment.getExpres().get(k)).getValue();
			    		String imaegID3 = "'/>";
			    		String IMGID = imageID1 +imaegID2+ imaegID3;
			    		String  Context =textText.replaceAll(expresID, IMGID);
			    		textText = Context;
			    		// Fetches and pads each emoticon the same way the post body getter does,
			    		// adding 15 px to each dimension.
			    		ImageGetter imgGetter = new Html.ImageGetter() {
			    	        @Override
			    			public Drawable getDrawable(String source) {
			    	          Drawable drawable = null;
			    	          InputStream in = null;
			    	          try {
			    				in = Comm.expresStream(source);
			    			}catch (MalformedURLException e){
			    				e.printStackTrace();
			    			}catch (IOException e){
			    				e.printStackTrace();
			    			}

			    	          drawable = Drawable.createFromStream(in, "src");
			    	          if (drawable != null) {
			    	          drawable.setBounds(0, 0,drawable.getIntrinsicWidth()+15, drawable.getIntrinsicHeight()+15);
			    	          }

			    	          return drawable;
			    			}
			    		};
			    		text = Html.fromHtml(textText, imgGetter, null);
			    		TextView user_content = (TextView) rowView.findViewById(R.id.user_content);
					    user_content.setText(text);
			    	}
			    }else if(comment.getExpres().size() == 0){
			    	TextView user_content = (TextView) rowView.findViewById(R.id.user_content);
				    String text = comment.getContent();
				    user_content.setText(text);
			    }

			    TextView user_time = (TextView) rowView.findViewById(R.id.user_time);
			    user_time.setText(comment.getTime());
			    
			    // Rows are added in list order, so the server's ordering is kept.
			    commentListAll.addView(rowView);
				
			}
		}
	}
	
	/**
	 * 关注监听事件
	 */
	class GuanZhuOnClickLinstener implements OnClickListener{
		/**
		 * Swaps the follow icon before the request so the tap shows at once; guanZhu's error
		 * branch later restores the icon from is_follow_user. The request carries the post id as
		 * share_id, not a user id. A value other than 0 or 1 does nothing.
		 */
		@Override
		public void onClick(View v) {
			if(is_follow_user == 0){
				buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_collect);
				new guanZhu().execute((Integer) id);
			}else if(is_follow_user == 1){
				buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_uncollect);
				new guanZhu().execute((Integer) id);
			}
			
		}
		
	}
	/**
	 * 加载数据的Task
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Fetches the post named by Tag and stores everything loadData needs in the activity
		 * fields. It runs for the first page and again on every page change.
		 */
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
	    private static final int STATE_FAIL = -1;
		private Dialog dialog;
		private boolean failed;
		/**
		 * Runs instead of onPostExecute once doInBackground has called cancel after an exception.
		 * Only when failed is set does it close the loading dialog and show the error toast.
		 */
		@Override
		protected void onCancelled() {
			if(failed){
				if(dialog != null)
					dialog.dismiss();
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Only one load task is tracked at a time: the task held in currentTask is cancelled and
		 * this one takes its place. loadcommentsData uses the same slot, so starting either load
		 * cancels the other if it is still running. An exception from the cancel is ignored. The
		 * dialog is shown only when a network connection is reported, so dialog can remain null.
		 */
		@Override
		protected void onPreExecute() {
			try{
	    		currentTask.cancel(true);
	    	}
	    	catch(Exception e){
	    	}
			currentTask = this;

			if(NetworkManager.isNetworkConnected(getApplicationContext()))
				dialog = new RaltedexMessage(ShareListDetails.this).showLoading("正在加载中...");
		}
		/**
		 * Adds credentials only when both the stored email and password are non-null. A null
		 * response leaves result at STATE_ERROR and the fields untouched, which leads to the error
		 * toast; a parse error cancels the task instead. On success the lists are replaced, the
		 * expressions go to Comm.loadExpres, and the counts and flags are copied.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();
			Integer result = STATE_ERROR;
			try {
				req.put("act", "share");
				req.put("share_id", Tag);
				if(raltedexApp.getUser_email() != null && raltedexApp.getUser_pwd() != null){
					req.put("email", raltedexApp.getUser_name());
		    		req.put("pwd", raltedexApp.getUser_pwd());
				}
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url") , req.toString(), true);
				if(jsonObject != null){
					imgsList = new ArrayList<DetailsImgs>();
					collectsList = new ArrayList<DetailsCollects>();
					commentsList = new ArrayList<DetailsCommentsList>();
					JSONObject jsonItem = jsonObject.getJSONObject("item");
					items = new ShareListGoodsDetails(jsonItem);
					Comm.loadExpres(items.getExpres());
					imgsList = items.getDetailsImgs();
					collectsList = items.getCollectsList();
					commentsList = items.getCommentsList();
					commentscount = items.getComment_count();
					likescount = items.getCollect_count();
					is_follow_user = items.getIs_follow_user();
					is_collect_share = items.getIs_collect_share();
					result = STATE_FINISH;
				}
			}catch (Exception e) {
				failed = true;
				cancel(true);
			}
			return result;
		}
		/**
		 * Closes the dialog, then builds the views only on STATE_FINISH. An exception thrown
		 * inside loadData is printed and can leave the screen partly built.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if(dialog != null)
					dialog.dismiss();
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}
				else{
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						loadData();
						break;
					default:
						break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 收藏的Task
	 */
	public class addlikes extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Toggles the collect state of the post on the server, which returns the new
		 * is_collect_share. The previous value is captured on the worker thread at the start of
		 * doInBackground, after the click handler has already swapped the icon.
		 */
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
	    private static final int STATE_FAIL = -1;
		@Override
		protected Integer doInBackground(Integer... id) {
			int shareId = id[0];
			previousCollectShare = is_collect_share;
			Integer result = STATE_ERROR;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "share");
	    		req.put("pwd", raltedexApp.getUser_pwd());
	    		req.put("share_id", shareId);
	    		req.put("act_2", "collect");
	    		req.put("email", raltedexApp.getUser_name());
				JSONObject jsonItem = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url") , req.toString(), true).getJSONObject("item");
				// A null response or a missing item object or field throws before this assignment,
				// so on error is_collect_share keeps its pre-click value.
				is_collect_share = jsonItem.getInt("is_collect_share");
				result = STATE_FINISH;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}
				else{
					// On STATE_ERROR the icon is reset from is_collect_share, undoing the early
					// swap. On STATE_FINISH the old and new states are compared: 0 to 1 or 1 to 0
					// is reported as success, and an unchanged value as failure.
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						if(is_collect_share == 0){
							likes_button.setBackgroundResource(R.drawable.ico_collect0);
						}else if(is_collect_share == 1){
							likes_button.setBackgroundResource(R.drawable.ico_collect);
						}
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						if(previousCollectShare == 0){
							if(is_collect_share == 1){
								Toast.makeText(ShareListDetails.this, "添加成功", Toast.LENGTH_SHORT).show();
								
							}else{
								Toast.makeText(ShareListDetails.this, "添加失败", Toast.LENGTH_SHORT).show();
							}
						}else if(previousCollectShare == 1){
							if(is_collect_share == 0){
								Toast.makeText(ShareListDetails.this, "取消成功", Toast.LENGTH_SHORT).show();
								
							}else{
								Toast.makeText(ShareListDetails.this, "取消失败", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					default:
						break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 收藏按钮监听事件
	 */
	class likes_buttonOnClickLinstener implements OnClickListener{
		/**
		 * 0 and 1 swap the icon and send the toggle. -1 only shows a toast and sends nothing.
		 * Other values are ignored.
		 */
		@Override
		public void onClick(View v) {
			if(is_collect_share == 0){
				likes_button.setBackgroundResource(R.drawable.ico_collect);
				new addlikes().execute((Integer) id);
			}else if(is_collect_share == 1){
				likes_button.setBackgroundResource(R.drawable.ico_collect0);
				new addlikes().execute((Integer) id);
			}else if(is_collect_share == -1){
				Toast.makeText(ShareListDetails.this, "这是您分享的物品", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 评论按钮监听事件
	 */
	class comments_buttonOnClickLinstener implements OnClickListener{
		/**
		 * DetailsComment receives the post id as the String Tag, while the toggle tasks send the
		 * int id.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("share_id", Tag);
			intent.setClass(ShareListDetails.this, DetailsComment.class);
			startActivity(intent);
		}
	}
	/**
	 * fenxiang_buttonClick
	 */
	class fenxiang_buttonOnClickLinstener implements OnClickListener{
		@Override
		public void onClick(View v) {
			
		}
	}
	/**
	 * Moves to the next id only while pageid stays inside share_list. Tag and id are updated
	 * before the reload so the task requests the new post, and LinearAll is cleared first because
	 * loadData only appends.
	 */
	class details_nextClickLinstener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(pageid+1 < share_list.size()){
				pageid = pageid +1;
				Tag = share_list.get(pageid);
				id = Integer.valueOf(Tag);
				LinearAll.removeAllViews();
				new loadDataTask().execute();
			}else{
				Toast.makeText(ShareListDetails.this, "已经到最后一页", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Mirror of the next button for the previous id; at index 0 only a toast appears.
	 */
	class details_backClickLinstener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(pageid == 0){
				Toast.makeText(ShareListDetails.this, "已经到最前一页", Toast.LENGTH_SHORT).show();
			}else{
				pageid = pageid -1;
				Tag = share_list.get(pageid);
				id = Integer.valueOf(Tag);
				LinearAll.removeAllViews();
				new loadDataTask().execute();
			}
		}
	}
	/**
	 * 关注的Task
	 */
	public class guanZhu extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Same pattern as addlikes with act_2 set to follow. previousFollowUser is captured on the
		 * worker thread before the request, and is_follow_user is overwritten only after the item
		 * field is read.
		 */
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
	    private static final int STATE_FAIL = -1;
		private Dialog dialog;
		@Override
		protected Integer doInBackground(Integer... id) {
			int shareId = id[0];
			previousFollowUser = is_follow_user;
			Integer result = STATE_ERROR;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "share");
	    		req.put("pwd", raltedexApp.getUser_pwd());
	    		req.put("share_id", shareId);
	    		req.put("act_2", "follow");
	    		req.put("email", raltedexApp.getUser_name());
				JSONObject jsonItem = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url") , req.toString(), true).getJSONObject("item");
				is_follow_user = jsonItem.getInt("is_follow_user");
				result = STATE_FINISH;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if(dialog != null)
					dialog.dismiss();
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}
				else{
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						if(is_follow_user == 0){
							buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_uncollect);
						}else if(is_follow_user == 1){
							buttonGuanZhu.setBackgroundResource(R.drawable.guanzhu_collect);
						}
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					// 0 to 1 and 1 to 0 count as success, an unchanged value as failure; any other
					// combination shows nothing.
					case STATE_FINISH:
						if(previousFollowUser == 0){
							if(is_follow_user == 1){
								Toast.makeText(ShareListDetails.this, "添加关注成功", Toast.LENGTH_SHORT).show();
							}else if(is_follow_user == 0){
								Toast.makeText(ShareListDetails.this, "添加关注失败", Toast.LENGTH_SHORT).show();
							}
						}else if(previousFollowUser == 1){
							if(is_follow_user == 1){
								Toast.makeText(ShareListDetails.this, "取消关注失败", Toast.LENGTH_SHORT).show();
							}else if(is_follow_user == 0){
								Toast.makeText(ShareListDetails.this, "取消关注成功", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					default:
						break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 加载评论的Task
	 */
	public class loadcommentsData extends AsyncTask<String, Void, Integer> {
		/**
		 * Reloads page 1 of the comments for Tag and rebuilds only the comment rows, calling
		 * finishRefresh both on success and when a failure cancels the task.
		 */
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
	    private static final int STATE_FAIL = -1;
		private Dialog dialog;
		private int toast;
		private boolean failed;
		/**
		 * Reached when an exception cancelled the task. It redraws whatever commentsList still
		 * holds into the emptied container and then calls finishRefresh.
		 */
		@Override
		protected void onCancelled() {
			if(failed){
				try {
					Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
					loadcommentListLinear();
				}catch (Exception e) {
					e.printStackTrace();
				}
				rv.finishRefresh();
			}
		}
		/**
		 * Claims the currentTask slot the same way loadDataTask does, but shows no dialog.
		 */
		@Override
		protected void onPreExecute() {
			try{
	    		currentTask.cancel(true);
	    	}
	    	catch(Exception e){
	    	}
			currentTask = this;
		}
		/**
		 * A null response leaves commentsList as it was but still returns STATE_FINISH, so the old
		 * rows are redrawn. With a response the list is replaced: a missing item key gives an
		 * empty list, an empty item array sets toast to 1, and a bad entry stops parsing while
		 * keeping the comments read before it.
		 */
		@Override
		protected Integer doInBackground(String... params){
			JSONObject req = new JSONObject();
			Integer result = STATE_ERROR;
			try {
				req.put("act", "commentlist");
				req.put("share_id", Tag);
				req.put("page", 1);
				req.put("email", raltedexApp.getUser_name());
    			req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url") , req.toString(), true);
				if(jsonObject != null){
					commentsList = new ArrayList<DetailsCommentsList>();
					if(jsonObject.has("item")){
						JSONArray jsonItem = jsonObject.getJSONArray("item");
						if(jsonItem.length() != 0){
							try{
								for (int i = 0; i < jsonItem.length(); i++) {
									JSONObject jsonObject2 = (JSONObject) jsonItem.opt(i);
									DetailsCommentsList item = new DetailsCommentsList(jsonObject2);
									Comm.loadExpres(item.getExpres());
									commentsList.add(item);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
								
						}else{
							toast=1;
						}
						
					}
				}
				result = STATE_FINISH;
			}catch (Exception e) {
				failed = true;
				cancel(true);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if(dialog != null)
					dialog.dismiss();
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				}
				else{
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					// toast is 1 only when the server sent an empty item array. An empty list
					// caused by a missing item key still gets the loaded message.
					case STATE_FINISH:
						if(toast == 1){
							Toast.makeText(ShareListDetails.this, "暂无评论", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ShareListDetails.this, "评论加载完毕", Toast.LENGTH_SHORT).show();
						}
						loadcommentListLinear();
						rv.finishRefresh();
						break;
					default:
						break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens PersonCenter for the user whose uid string is stored as the clicked view's tag. It
	 * serves both the author avatar and every collector avatar.
	 */
	class collectsImageOnClickLinstener implements OnClickListener{
		@Override
		public void onClick(View v) {
			String Uid = (String) v.getTag();
			Intent intentUser = new Intent();
			intentUser.putExtra("user_id", Uid);
			intentUser.setClass(ShareListDetails.this, PersonCenter.class);
			startActivity(intentUser);
		}
		
	}
	/**
	 * Closes the activity. In standalone mode the backDetails button has its own listener that
	 * finishes the activity in the same way.
	 */
	class backDetailsOnClickLinstener implements OnClickListener{
		@Override
		public void onClick(View v) {
			ShareListDetails.this.finish();
		}
		
	}
	
}
