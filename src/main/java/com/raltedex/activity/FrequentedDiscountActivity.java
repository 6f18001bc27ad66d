/*
 * Lists the user's saved frequented addresses and lets them delete one or open the discounts
 * around one. One task, LoadUserFrequentedTask, serves both listing and deleting. It always asks
 * for the list and sends a del_id: 0 on the first load, or the tapped address's id when its delete
 * button is pressed. The returned "item" array replaces userFrequentedList, and onPostExecute
 * rebuilds every row from it. Each row and its delete button carry their UserFrequented as the
 * view tag, which the click handlers read back. A row tap forwards that address's point, bounding
 * box and zoom to FrequentedYouhuiListActivity; next_btn opens NearbyDiscountActivity.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.UserFrequented;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONObject;

public class FrequentedDiscountActivity extends BaseActivity {
    private Button save_addr_btn;
    private LinearLayout list;
    private ImageView frequented_empty_pic;
    private List<UserFrequented> userFrequentedList;
    double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frequented_discount);
        ((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrequentedDiscountActivity.this.finish();
            }
        });
        ((Button) findViewById(R.id.next_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent itemintent = new Intent();
                itemintent.setClass(FrequentedDiscountActivity.this, NearbyDiscountActivity.class);
                FrequentedDiscountActivity.this.startActivity(itemintent);
            }
        });
        this.list = ((LinearLayout) findViewById(R.id.list));
        this.frequented_empty_pic = ((ImageView) findViewById(R.id.frequented_empty_pic));
        // The first load sends del_id 0; only the delete listener sends a real address id.
        new FrequentedDiscountActivity.LoadUserFrequentedTask().execute(new Integer[]{Integer.valueOf(0)});
    }

    private View.OnClickListener onDelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is the UserFrequented set on this button when its row was built.
            UserFrequented userFrequented = (UserFrequented) v.getTag();
            new FrequentedDiscountActivity.LoadUserFrequentedTask().execute(new Integer[]{Integer.valueOf(userFrequented.getId())});
        }
    };

    /**
     * Sends the list request, optionally with a deletion id, and rebuilds the rows from the reply.
     * Each run replaces userFrequentedList as a whole.
     */
    public class LoadUserFrequentedTask
            extends AsyncTask<Integer, Void, Integer> {
        private static final int STATE_ERROR = 0;
        private static final int STATE_FINISH = 1;
        private Dialog dialog;

        protected void onPreExecute() {
            // Cancels the previously registered task; a null currentTask throws and is ignored.
            // This task then becomes the current one.
            try {
                FrequentedDiscountActivity.this.currentTask.cancel(true);
            } catch (Exception e) {
            }
            FrequentedDiscountActivity.this.currentTask = this;
            // The loading dialog is shown only when a network is connected, so dialog may stay
            // null; onPostExecute checks for that.
            if (NetworkManager.isNetworkConnected(FrequentedDiscountActivity.this.getApplicationContext())) {
                this.dialog = new RaltedexMessage(FrequentedDiscountActivity.this).showLoading("正在处理数据...");
            }
        }

        protected Integer doInBackground(Integer... params) {
            Integer del_id = params[0];
            JSONObject req = new JSONObject();
            try {
                req.put("act", "userfrequentedlist");
                req.put("email", FrequentedDiscountActivity.this.raltedexApp.getUser_name());
                req.put("pwd", FrequentedDiscountActivity.this.raltedexApp.getUser_pwd());
                // Carries the id to delete in the same request that returns the list, so one round
                // trip both deletes and refreshes.
                req.put("del_id", del_id);

                JSONObject jsonObject = JSONReader.readJSON(FrequentedDiscountActivity.this.getApplicationContext(),
                        FrequentedDiscountActivity.this.raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
                // A null reply falls through to STATE_ERROR. getJSONArray throws when "item" is
                // missing, which also ends in STATE_ERROR.
                if (jsonObject != null) {
                    // Assigned on the background thread and read in onPostExecute on the UI thread
                    // once this returns.
                    FrequentedDiscountActivity.this.userFrequentedList = JSONReader.jsonToListUserFrequented(jsonObject.getJSONArray("item"));
                    return Integer.valueOf(STATE_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Integer.valueOf(STATE_ERROR);
        }

        protected void onPostExecute(Integer result) {
            try {
                // Dismisses the dialog only if onPreExecute created one.
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                if (result == null) {
                    Toast.makeText(FrequentedDiscountActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
                    return;
                }
                switch (result) {
                    case STATE_ERROR:
                        Toast.makeText(FrequentedDiscountActivity.this.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                        break;
                    case STATE_FINISH:


                        // An empty list shows the placeholder image and hides the list container
                        // instead of clearing it. For example, deleting the last address hides the
                        // old row rather than removing it.
                        if (FrequentedDiscountActivity.this.userFrequentedList.size() == 0) {
                            FrequentedDiscountActivity.this.frequented_empty_pic.setVisibility(View.VISIBLE);
                            FrequentedDiscountActivity.this.list.setVisibility(View.GONE);
                            Toast.makeText(FrequentedDiscountActivity.this.getApplicationContext(), "还没有数据", Toast.LENGTH_LONG).show();
                        } else {
                            FrequentedDiscountActivity.this.frequented_empty_pic.setVisibility(View.GONE);
                            // Drops the rows of the previous load so that reloading after a delete
                            // does not duplicate rows.
                            FrequentedDiscountActivity.this.list.removeAllViewsInLayout();
                            FrequentedDiscountActivity.this.list.setVisibility(View.VISIBLE);
                            for (int i = 0; i < FrequentedDiscountActivity.this.userFrequentedList.size(); i++) {
                                UserFrequented userFrequented = FrequentedDiscountActivity.this.userFrequentedList.get(i);
                                // Inflated with no parent, so the row is attached only by the
                                // addView below.
                                View rowView = FrequentedDiscountActivity.this.getLayoutInflater().inflate(R.layout.user_frequented_item, null);
                                TextView textView = (TextView) rowView.findViewById(R.id.title);
                                textView.setText(userFrequented.getTitle());
                                textView = (TextView) rowView.findViewById(R.id.addr);
                                textView.setText(userFrequented.getAddr());
                                Button delete = (Button) rowView.findViewById(R.id.delete);
                                // Both the delete button and the row carry the same UserFrequented
                                // object, so each click handler can find its address without a
                                // lookup.
                                delete.setTag(userFrequented);
                                delete.setOnClickListener(FrequentedDiscountActivity.this.onDelClickListener);
                                rowView.setTag(userFrequented);
                                rowView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        UserFrequented userFrequented = (UserFrequented) v.getTag();
                                        Intent itemintent = new Intent();
                                        itemintent.putExtra("header_text", userFrequented.getTitle());
                                        // The stored ypoint is passed on as latitude and xpoint as
                                        // longitude, matching how FrequentedAddrActivity saved
                                        // them.
                                        itemintent.putExtra("latitude", userFrequented.getYpoint());
                                        itemintent.putExtra("longitude", userFrequented.getXpoint());

                                        itemintent.putExtra("latitude_top", userFrequented.getLatitude_top());
                                        itemintent.putExtra("latitude_bottom", userFrequented.getLatitude_bottom());
                                        itemintent.putExtra("longitude_left", userFrequented.getLongitude_left());
                                        itemintent.putExtra("longitude_right", userFrequented.getLongitude_right());
                                        // The bounding box and zoom go along so the discount list
                                        // can query the same area that was saved.
                                        itemintent.putExtra("zoom_level", userFrequented.getZoom_level());
                                        itemintent.setClass(com.raltedex.activity.FrequentedDiscountActivity.this, FrequentedYouhuiListActivity.class);
                                        FrequentedDiscountActivity.this.startActivity(itemintent);
                                    }
                                });
                                FrequentedDiscountActivity.this.list.addView(rowView);
                            }
                            Toast.makeText(FrequentedDiscountActivity.this.getApplicationContext(), "加载完成!", Toast.LENGTH_LONG).show();
                        }
                }
            } catch (Exception e) {
                // A failure while building rows is only printed; the dialog was already dismissed
                // above.
                e.printStackTrace();
            }
        }
    }
}
