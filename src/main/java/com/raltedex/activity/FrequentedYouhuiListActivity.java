/*
 * Pages through the discounts inside a saved address's bounding box. onCreate reads the centre
 * point, box and zoom from the intent, binds the adapter to youhuiList, then calls list.reLoad().
 * A pull refresh empties the list, resets the total page count to 0 and the page index to 1, then
 * starts a LoadYouhuiTask. A page change starts one for whatever page index the list holds. Each
 * task sends the four box edges with the current page number, appends the returned items to
 * youhuiList, takes the total page count from the reply's "page" object, and reports completion
 * back to the list.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKSearch;
import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FrequentedYouhuiListActivity extends BaseActivity
{
    LocationListener mLocationListener = null;
    MKSearch mSearch = null;
    private PullToRefreshListView list;
    private BindYouhuiListAdapter2 adapter;
    private TextView header_text;
    private ImageView youhui_empty_pic;
    private List<Youhui> youhuiList;
    /**
     * Only these four edges decide which discounts the server returns; the centre point is given
     * to the adapter alone.
     */
    double latitude_top = 0;// 纬度上
    double latitude_bottom = 0;// 纬度下
    double longitude_left = 0;// 经度左
    double longitude_right = 0;// 经度右
    int zoom_level = 15;
    /**
     * Centre point from the intent, copied into the adapter below; it is not part of the request.
     */
    double latitude;
    private double longitude;
    private FHashMap pageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frequented_youhui_list);

        this.header_text = (TextView) findViewById(R.id.header_text);
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            this.latitude = startingIntent.getDoubleExtra("latitude", 0);
            this.longitude =startingIntent.getDoubleExtra("longitude", 0);
            this.header_text.setText(startingIntent.getStringExtra("header_text"));

            this.latitude_top =startingIntent.getDoubleExtra("latitude_top", 0);
            this.latitude_bottom =startingIntent.getDoubleExtra("latitude_bottom", 0);
            this.longitude_left =startingIntent.getDoubleExtra("longitude_left", 0);
            this.longitude_right =startingIntent.getDoubleExtra("longitude_right", 0);
            this.zoom_level =startingIntent.getIntExtra("zoom_level", 15);

        }
        this.youhui_empty_pic = ((ImageView) findViewById(R.id.youhui_empty_pic));
        this.youhui_empty_pic.setVisibility(View.GONE);
        this.list = ((PullToRefreshListView) findViewById(R.id.list));
        // The adapter holds this same list object, so every clear or addAll on it must be followed
        // by notifyDataSetChanged.
        this.youhuiList = new ArrayList<Youhui>();
        this.adapter = new BindYouhuiListAdapter2(this, this.youhuiList, this.list);
        this.adapter.latitude = this.latitude;
        this.adapter.longitude = this.longitude;


        this.list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Clears the old items before resetting the paging, so a refresh starts from page
                // 1 with no stale rows.
                FrequentedYouhuiListActivity.this.youhuiList.clear();
                FrequentedYouhuiListActivity.this.adapter.notifyDataSetChanged();
                FrequentedYouhuiListActivity.this.list.setTotalPage(Integer.valueOf(0));
                FrequentedYouhuiListActivity.this.list.setCurrentPageIndex(Integer.valueOf(1));
                new FrequentedYouhuiListActivity.LoadYouhuiTask().execute(new String[0]);
            }

            // The pageIndex argument is not passed on; the task reads the index from the list
            // itself.
            public void onPageChanging(Integer pageIndex) {
                new FrequentedYouhuiListActivity.LoadYouhuiTask().execute(new String[0]);
            }
        });

        // The adapter is set before reLoad so that the first load has somewhere to show its items.
        this.list.setAdapter(this.adapter);
        this.list.reLoad();

        ((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrequentedYouhuiListActivity.this.finish();
            }
        });
    }

    /**
     * Fetches one page of discounts for the box. loadedList holds just that page until
     * onPostExecute merges it into youhuiList.
     */
    public class LoadYouhuiTask extends AsyncTask<String, Void, Integer> {
        private static final int STATE_ERROR = 0;
        private static final int STATE_FINISH = 1;
        private Dialog dialog;
        private List<Youhui> loadedList;

        protected void onPreExecute() {
            // Cancels the previously registered task, ignoring the exception thrown when there is
            // none, then registers this one.
            try {
                FrequentedYouhuiListActivity.this.currentTask.cancel(true);
            } catch (Exception e) {
            }
            FrequentedYouhuiListActivity.this.currentTask = this;
        }

        protected Integer doInBackground(String... params) {
            // The page number comes from the list view, which the refresh and page-change
            // callbacks have already updated.
            int page = FrequentedYouhuiListActivity.this.list.getCurrentPageIndex().intValue();
            JSONObject req = new JSONObject();
            try {
                req.put("act", "nearbyyouhui");
                req.put("city_id", FrequentedYouhuiListActivity.this.raltedexApp.getCurCityId());
                req.put("email", FrequentedYouhuiListActivity.this.raltedexApp.getUser_name());
                req.put("pwd", FrequentedYouhuiListActivity.this.raltedexApp.getUser_pwd());
                req.put("latitude_top", FrequentedYouhuiListActivity.this.latitude_top);
                req.put("latitude_bottom", FrequentedYouhuiListActivity.this.latitude_bottom);
                req.put("longitude_left", FrequentedYouhuiListActivity.this.longitude_left);
                req.put("longitude_right", FrequentedYouhuiListActivity.this.longitude_right);
                req.put("page", Integer.valueOf(page));

                JSONObject jsonObject = JSONReader.readJSON(FrequentedYouhuiListActivity.this.getApplicationContext(),
                        FrequentedYouhuiListActivity.this.raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
                if (jsonObject != null) {
                    this.loadedList = JSONReader.jsonToListYouhui(jsonObject.getJSONArray("item"));
                    // jsonObject.get throws if "page" is absent, and the cast throws if it is not
                    // an object; both end in STATE_ERROR.
                    FrequentedYouhuiListActivity.this.pageInfo = JSONReader.jsonToMap((JSONObject)jsonObject.get("page"));
                    return Integer.valueOf(STATE_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Integer.valueOf(STATE_ERROR);
        }

        protected void onPostExecute(Integer result) {
            try {
                if (result == null) {
                    Toast.makeText(FrequentedYouhuiListActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
                    return;
                }
                switch (result) {
                    case STATE_ERROR:
                        Toast.makeText(FrequentedYouhuiListActivity.this.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                        // Reports a failed load to the list so it can end its refresh state.
                        FrequentedYouhuiListActivity.this.list.onRefreshComplete(false);
                        break;
                    case STATE_FINISH:
                        // Pages accumulate. For example, page 1 with 10 items followed by page 2
                        // with 10 items leaves 20 items in youhuiList.
                        if (this.loadedList != null) {
                            FrequentedYouhuiListActivity.this.youhuiList.addAll(this.loadedList);
                        }
                        // The placeholder shows only when no items have been loaded across all
                        // pages so far.
                        if (FrequentedYouhuiListActivity.this.youhuiList.size() == 0) {
                            FrequentedYouhuiListActivity.this.youhui_empty_pic.setVisibility(View.VISIBLE);
                            FrequentedYouhuiListActivity.this.list.setVisibility(View.GONE);
                            Toast.makeText(FrequentedYouhuiListActivity.this.getApplicationContext(), "没有折扣券", Toast.LENGTH_LONG).show();
                        } else {
                            FrequentedYouhuiListActivity.this.youhui_empty_pic.setVisibility(View.GONE);
                            FrequentedYouhuiListActivity.this.list.setVisibility(View.VISIBLE);
                        }
                        FrequentedYouhuiListActivity.this.adapter.notifyDataSetChanged();
                        // The total goes through toString before parsing, so a numeric 3 and a
                        // text "3" both yield 3.
                        FrequentedYouhuiListActivity.this.list.setTotalPage(Integer.valueOf(FrequentedYouhuiListActivity.this.pageInfo.get("page_total").toString()));
                        // Marks the refresh as successful only after the items and the page total
                        // are in place.
                        FrequentedYouhuiListActivity.this.list.onRefreshComplete(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
