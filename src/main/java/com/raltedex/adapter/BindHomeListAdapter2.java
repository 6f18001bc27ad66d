/*
 * Fills each home-list row from a HomeMessage and sends a row tap to a screen chosen by the
 * message's type. getView loads or recycles a row view, starts an asynchronous image load, and
 * stores the HomeMessage as the row's tag. The one shared click listener reads that tag back and
 * builds an Intent whose target and extras depend on the type. The loader's callback finds its
 * ImageView by a per-position tag in the ListView, so late images only land on rows still showing
 * that position.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.DaijinListActivity;
import com.raltedex.activity.ECShopActivity;
import com.raltedex.activity.EventsActivity;
import com.raltedex.activity.EventsDetailActivity;
import com.raltedex.activity.RaltedexApplication;
import com.raltedex.activity.GoodsDetailActivity;
import com.raltedex.activity.GoodsListActivity;
import com.raltedex.activity.HomeActivity;
import com.raltedex.activity.HomeHeadURLActivity;
import com.raltedex.activity.IndexItemsDetails;
import com.raltedex.activity.ListNewsActivity;
import com.raltedex.activity.MainActivity;
import com.raltedex.activity.MasterList;
import com.raltedex.activity.NewsShowActivity;
import com.raltedex.activity.SearchShareActivity;
import com.raltedex.activity.ShareListDetails2;
import com.raltedex.activity.YouhuiDetailActivity;
import com.raltedex.activity.YouhuiListActivity;
import com.raltedex.activity.ZhanShiList;
import com.raltedex.entity.HomeMessage;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.AsyncImageLoader.ImageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * 2
 */
public class BindHomeListAdapter2 extends ArrayAdapter<HomeMessage> {
    /**
     * Host screen, used to inflate rows and start activities; case 6 of the click switch casts it
     * to HomeActivity, so that case needs the adapter built with a HomeActivity or the cast throws
     * ClassCastException.
     */
    private Activity activity;
    /**
     * The ListView holding the rows, searched by tag when an image finishes loading.
     */
    private ListView list;
    private AsyncImageLoader asyncImageLoader;
    public RaltedexApplication raltedexApp;
    /**
     * Type code that opens the dialog on HomeActivity; the click switch also uses camera_type+6,
     * which is 12, as the case for the YouhuiListActivity list.
     */
    private final static int camera_type = 6;

    /**
     * Passes 0 as the layout resource because getView inflates home_item itself rather than
     * letting ArrayAdapter build the rows.
     */
    public BindHomeListAdapter2(Activity activity, List<HomeMessage> homemessage, ListView list) {
        super(activity, 0, homemessage);
        this.activity = activity;
        this.list = list;
        asyncImageLoader = new AsyncImageLoader(activity);
        raltedexApp = (RaltedexApplication) activity.getApplication();
    }

    /**
     * Every view on the row is set on each call, including both visibility branches, because a
     * recycled convertView still carries the values of the item it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.home_item, null);
        }
        HomeMessage homemessage = getItem(position);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.home_image);
        imageView.setScaleType(ScaleType.FIT_XY);
        String imageUrl = homemessage.getImg();
        // The tag is unique per position, for example "home_image3" for position 3; reusing the
        // row for position 9 retags it "home_image9", so a late callback for position 3 can no
        // longer find it.
        String imageWithTag = "home_image" + String.valueOf(position);
        imageView.setTag(imageWithTag);
        // Returns a drawable at once when the loader already has it; otherwise it returns null and
        // calls imageLoaded later with the tag passed in here.
        Drawable cachedImage = asyncImageLoader.loadDrawable(imageWithTag, imageUrl, new ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
                // Looks the view up again by tag instead of using the captured imageView, since
                // that view may have been recycled for another row by the time the image arrives.
                ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
                if (imageViewByTAG != null & imageDrawable != null) {
                    imageViewByTAG.setImageDrawable(imageDrawable);
                }
            }
        });

        // Shows the nopic placeholder while the image is still loading, so a recycled row does not
        // keep the previous item's picture.
        if (cachedImage == null) {
            imageView.setImageResource(R.drawable.nopic);
        } else {
            imageView.setImageDrawable(cachedImage);
        }

        TextView home_list_text = (TextView) rowView.findViewById(R.id.home_list_text);
        // Only an empty vice name drops the suffix; name "A" with vice name "B" shows "A/B", and
        // with "" shows "A".
        if (!"".equals(homemessage.getVice_name())) {
            home_list_text.setText(homemessage.getName() + "/" + homemessage.getVice_name());
        } else {
            home_list_text.setText(homemessage.getName());
        }

        TextView desc = (TextView) rowView.findViewById(R.id.desc);
        desc.setText(homemessage.getDesc());

        ImageView is_new = (ImageView) rowView.findViewById(R.id.is_new);
        ImageView is_hot = (ImageView) rowView.findViewById(R.id.is_hot);
        // Only the value 1 shows the badge; any other value hides it with GONE, so it takes no
        // space.
        if (homemessage.getIs_new() == 1) {
            is_new.setVisibility(View.VISIBLE);
        } else {
            is_new.setVisibility(View.GONE);
        }

        if (homemessage.getIs_hot() == 1) {
            is_hot.setVisibility(View.VISIBLE);
        } else {
            is_hot.setVisibility(View.GONE);
        }
        // The row's tag carries the item to the shared listener, which has no position of its own.
        rowView.setTag(homemessage);
        rowView.setOnClickListener(listener);
        return rowView;
    }

    /**
     * One listener serves all rows; it works out the item from the clicked view's tag, which
     * getView set to that row's HomeMessage.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            HomeMessage homemess = (HomeMessage) v.getTag();
            Intent itemintent = new Intent();
            // home_id is put before the switch, so every target gets it; in case 6 no intent is
            // started and it goes unused, and a type with no matching case does nothing on click.
            itemintent.putExtra("home_id", homemess.getId());//所有子页面均传此参数
            switch (Integer.valueOf(homemess.getType())) {
                // Cases 1 and 7 put the same extras and open the same IndexItemsDetails screen.
                case 1:
                    itemintent.setClass(activity, IndexItemsDetails.class);
                    itemintent.putExtra("id", homemess.getId());
                    // The cast needs getTags to return an ArrayList, since putStringArrayListExtra
                    // takes only that type.
                    itemintent.putStringArrayListExtra("tags", (ArrayList<String>) homemess.getTags());
                    itemintent.putExtra("cid", homemess.getCid());
                    itemintent.putExtra("count", homemess.getCount());
                    activity.startActivity(itemintent);
                    break;
                case 2:
                    itemintent.setClass(activity, HomeHeadURLActivity.class);
                    itemintent.putExtra("url", homemess.getUrl());
                    activity.startActivity(itemintent);
                    break;
                case 3:
                    itemintent.setClass(activity, ZhanShiList.class);
                    activity.startActivity(itemintent);
                    break;
                case 4:
                    itemintent.setClass(activity, MasterList.class);
                    activity.startActivity(itemintent);
                    break;
                case 5:
                    itemintent.setClass(activity, SearchShareActivity.class);
                    activity.startActivity(itemintent);//晒单搜索
                    break;
                // Opens a dialog on the host instead of starting an activity.
                case camera_type:
                    HomeActivity ha = (HomeActivity) activity;
                    ha.openYouhuiDialog();
                    break;
                case 7:
                    itemintent.setClass(activity, IndexItemsDetails.class);
                    itemintent.putExtra("id", homemess.getId());
                    itemintent.putStringArrayListExtra("tags", (ArrayList<String>) homemess.getTags());
                    itemintent.putExtra("cid", homemess.getCid());
                    itemintent.putExtra("count", homemess.getCount());
                    activity.startActivity(itemintent);
                    break;
                case 8:
                    itemintent.setClass(activity, ShareListDetails2.class);
                    // Appending "" turns the share id into a String extra; cases 14, 15, 17 and 18
                    // convert the data id the same way.
                    itemintent.putExtra("share_id", homemess.getShare_id() + "");
                    activity.startActivity(itemintent);
                    break;
                case 9:
            	       itemintent.setClass(activity, GoodsListActivity.class); 
            	       activity.startActivity(itemintent);
            	       break;
                case 10:
                    itemintent.setClass(activity, ECShopActivity.class); 
                    activity.startActivity(itemintent);
                    break;
                case 11:
                    itemintent.setClass(activity, EventsActivity.class); 
                    activity.startActivity(itemintent);
                    break;
                // camera_type+6 is the constant 12, a legal case label because both parts are
                // compile-time constants.
                case camera_type+6:
                    itemintent.setClass(activity, YouhuiListActivity.class);
                    itemintent.putExtra("cate_id", homemess.getCate_id());
                    itemintent.putExtra("cate_name", homemess.getCate_name());
                    activity.startActivity(itemintent);
                    break;
                case 13:
                    itemintent.setClass(activity, DaijinListActivity.class);
                    activity.startActivity(itemintent);
                    break;
                case 14:
                    itemintent.setClass(activity, GoodsDetailActivity.class); 
                    itemintent.putExtra("goods_id", homemess.getData_id()+"");
                    activity.startActivity(itemintent);
                    break;
                case 15:
                	itemintent.setClass(activity, GoodsDetailActivity.class); 
                    itemintent.putExtra("goods_id", homemess.getData_id()+"");
                    activity.startActivity(itemintent);
                	break;
                case 16:
                itemintent.setClass(activity, EventsDetailActivity.class); 
                // Unlike the goods and youhui cases, the data id is put here without conversion to
                // a String, so the extra keeps getData_id's own type.
                itemintent.putExtra("event_id", homemess.getData_id());
                activity.startActivity(itemintent);
                break;
                case 17:
                    itemintent.setClass(activity, YouhuiDetailActivity.class); 
                    itemintent.putExtra("yh_id", homemess.getData_id()+"");
                    activity.startActivity(itemintent);
                    break;
                case 18:
                    itemintent.setClass(activity, GoodsDetailActivity.class); 
                    itemintent.putExtra("goods_id", homemess.getData_id()+"");
                    activity.startActivity(itemintent);
                    break;
                case 19:
                    itemintent.putExtra("title", "");
                    // The title is an empty string and the body comes from the application's
                    // stored about text rather than from the HomeMessage.
                    itemintent.putExtra("content", raltedexApp.getAboutInfo());
                    itemintent.setClass(activity, NewsShowActivity.class); 
                    // REORDER_TO_FRONT brings an existing NewsShowActivity in the task forward
                    // instead of stacking a new one.
                    itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(itemintent);
                    break;
                    
                case 20:
                    // Needs only the shared home_id extra; cases 3, 4, 5, 9, 10, 11, 13 and 21
                    // likewise add nothing else.
                    itemintent.setClass(activity, MainActivity.class); 
                    activity.startActivity(itemintent);
                    break;
                case 21:
                    itemintent.setClass(activity, ListNewsActivity.class); 
                    activity.startActivity(itemintent);
                    break;
            }
        }
    };
}
