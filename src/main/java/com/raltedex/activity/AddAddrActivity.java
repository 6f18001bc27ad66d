/*
 * Lets the user add a new saved delivery address, or edit or delete an existing one passed in as
 * JSON through the intent extra "DeliveryAddrJson". Tapping the delivery area first checks the
 * local region_conf table and its stored version. If the table is empty or out of date,
 * DownRegionTask downloads a zip and unpacks it to a text file, InsertRegionTask runs each line of
 * that file as SQL, and SelectRegion then opens a four-level cascading picker. Saving or deleting
 * posts a JSON request through AddRegionTask; on success the caller gets result code 1 with the
 * address id and this screen closes. All three tasks take turns in the shared currentTask field,
 * each asking the previous one to cancel.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.db.DB;
import com.raltedex.entity.DeliveryAddr;
import com.raltedex.entity.Region;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.XZip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加常用地址
 */

public class AddAddrActivity extends BaseActivity {

	public static final String TAG = "AddrAddActivity";
	private EditText consignee_edit;  //收件人
	private EditText tel_edit; //手机号
	private EditText postcode_edit; //邮编
	private EditText addr_edit; //详细地址
	private TextView delivery; //所在地区
	/**
	 * Level 1 is the top of the region tree; each lower level's list holds the rows whose pid
	 * equals the id chosen one level up.
	 */
	private Spinner region_lv1,region_lv2,region_lv3,region_lv4;
	/**
	 * The lists are recreated each time SelectRegion runs and are then changed in place, so the
	 * adapters built over them see new rows after notifyDataSetChanged.
	 */
	private List<Region> region_lv1_list,region_lv2_list,region_lv3_list,region_lv4_list;
	private ArrayAdapter<Region> adapter_lv1,adapter_lv2,adapter_lv3,adapter_lv4;
	/**
	 * Server id of the address being edited; it stays empty for a new address and is sent as "id"
	 * in every add or delete request.
	 */
	private String id = "";
	private DeliveryAddr addr;
	/**
	 * Chosen region id per level, preset from the edited address. They seed setSelection when the
	 * picker opens and change only when its confirm button is pressed, so cancelling keeps the
	 * earlier choice.
	 */
	private String region_lv1_id = "";
	private String region_lv2_id = "";
	private String region_lv3_id = "";
	private String region_lv4_id = "";
	
	/**
	 * Its visibility also decides whether an empty area blocks saving.
	 */
	private LinearLayout has_delivery_setting; //配送区域设置显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_addr);
		//接到传过来的对象DeliveryAddr
        Intent startingIntent = getIntent();
        // Without the extra, addr stays null and the form starts empty in add mode.
        if (startingIntent != null)
        	if(startingIntent.hasExtra("DeliveryAddrJson")){
        		String DeliveryAddrJson = startingIntent.getStringExtra("DeliveryAddrJson");
                addr = new DeliveryAddr(DeliveryAddrJson);
        	}
		consignee_edit= (EditText) findViewById(R.id.consignee_edit);
		tel_edit= (EditText) findViewById(R.id.tel_edit);
		postcode_edit= (EditText) findViewById(R.id.postcode_edit);
		addr_edit= (EditText) findViewById(R.id.addr_edit);
		delivery= (TextView) findViewById(R.id.delivery);
		delivery.setOnClickListener(onClickListener);
		if(addr!=null){
			id = addr.getId();
			tel_edit.setText(addr.getPhone());
			consignee_edit.setText(addr.getConsignee());
			postcode_edit.setText(addr.getPostcode());
			addr_edit.setText(addr.getDelivery_detail());
			delivery.setText(addr.getDelivery());
			region_lv1_id = addr.getRegion_lv1();
			region_lv2_id = addr.getRegion_lv2();
			region_lv3_id = addr.getRegion_lv3();
			region_lv4_id = addr.getRegion_lv4();
		}else{
			delivery.setText("");
		}
		TextView back= (TextView) findViewById(R.id.back_btn);
		back.setOnClickListener(onClickListener);
		TextView save= (TextView) findViewById(R.id.save);
		save.setOnClickListener(onClickListener);
		TextView delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(onClickListener);
		// equalsIgnoreCase(null) returns false, so a null id from the address still reaches the
		// id==null test and is treated as a new address, which relabels the button and hides
		// delete.
		if("".equalsIgnoreCase(id)||id==null){
			save.setText("添加");
			delete.setVisibility(View.GONE);
		}
		has_delivery_setting = (LinearLayout) findViewById(R.id.has_delivery_setting);
		has_delivery_setting.setOnClickListener(onClickListener);
		// Only a value of 1 shows the area row; any other value hides it, which also skips the
		// area check on save.
		if(raltedexApp.getSysCfg().getHas_region()==1){
			has_delivery_setting.setVisibility(View.VISIBLE);
		}else{
			has_delivery_setting.setVisibility(View.GONE);
		}
	}
	
	 /**
	  * Refills lists in place with the children of pid from region_conf, copying every column of
	  * each row into a Region keyed by column name. An empty pid runs a query that matches
	  * nothing, so the list ends up empty; this is how lower levels are cleared. The caller owns
	  * mDb and closes it.
	  */
	 public void getRegionList(DB mDb,String pid,List<Region> lists){
		 lists.clear();
	        String sql;
	        if(!"".equals(pid))
	        	sql = "select * from region_conf where pid = " + pid;
	        else
	        	sql = "select * from region_conf where 1 = 0";
	        Cursor cursor = mDb.getAll2(sql);
	        while (cursor.moveToNext()) {
	            Region map = new Region();
	            for (int i = 0; i < cursor.getColumnCount(); i++) {
	                String key = cursor.getColumnName(i);
	                String value = cursor.getString(cursor.getColumnIndex(key));
	                map.put(key, value);
	            }
	            lists.add(map);
	        }
	        cursor.close();
	    }
	
	 /**
	  * Builds the cascading picker. Level 1 gets the top rows (pid 0) and levels 2 to 4 start
	  * empty. The DB handle is closed before the dialog shows, because later refills open their
	  * own handle in the selection listener.
	  */
	 public void SelectRegion(){
	    	View textEntryView = LayoutInflater.from(this).inflate(R.layout.addr_delivery, null);
			region_lv1 = (Spinner) textEntryView.findViewById(R.id.region_lv1);
			region_lv2 = (Spinner) textEntryView.findViewById(R.id.region_lv2);
			region_lv3 = (Spinner) textEntryView.findViewById(R.id.region_lv3);
			region_lv4 = (Spinner) textEntryView.findViewById(R.id.region_lv4);
			region_lv1_list=new ArrayList<Region>();
			region_lv2_list=new ArrayList<Region>();
			region_lv3_list=new ArrayList<Region>();
			region_lv4_list=new ArrayList<Region>();
			LinearLayout has_region_lv1_setting = (LinearLayout) textEntryView.findViewById(R.id.has_region_lv1_setting);
			DB mDBUtils = new DB(getApplicationContext(), true);
			getRegionList(mDBUtils,"0",region_lv1_list);
			getRegionList(mDBUtils,"",region_lv2_list);
			getRegionList(mDBUtils,"",region_lv3_list);
			getRegionList(mDBUtils,"",region_lv4_list);
			adapter_lv1 = new ArrayAdapter<Region>(AddAddrActivity.this,android.R.layout.simple_spinner_item,region_lv1_list);
			region_lv1.setPrompt("请选择");
			adapter_lv1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			region_lv1.setOnItemSelectedListener(m_SpinnerListener);
			region_lv1.setAdapter(adapter_lv1);
			// With at most one top region there is nothing to choose, so its row is hidden and
			// level 2 is loaded straight from the first row's id.
			if(region_lv1_list.size()<=1){  //如果只有一个值，不显示
				has_region_lv1_setting.setVisibility(View.GONE);
				getRegionList(mDBUtils,region_lv1_list.get(0).get("id").toString(),region_lv2_list);
			}
			adapter_lv2 = new ArrayAdapter<Region>(AddAddrActivity.this,android.R.layout.simple_spinner_item,region_lv2_list);
			region_lv2.setPrompt("请选择");
			adapter_lv2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			region_lv2.setOnItemSelectedListener(m_SpinnerListener);
			region_lv2.setAdapter(adapter_lv2);
			
			getRegionList(mDBUtils,"",region_lv3_list);
			adapter_lv3 = new ArrayAdapter<Region>(AddAddrActivity.this,android.R.layout.simple_spinner_item,region_lv3_list);
			region_lv3.setPrompt("请选择");
			adapter_lv3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			region_lv3.setOnItemSelectedListener(m_SpinnerListener);
			region_lv3.setAdapter(adapter_lv3);
			
			getRegionList(mDBUtils,"",region_lv4_list);
			adapter_lv4 = new ArrayAdapter<Region>(AddAddrActivity.this,android.R.layout.simple_spinner_item,region_lv4_list);
			region_lv4.setPrompt("请选择");
			adapter_lv4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			region_lv4.setOnItemSelectedListener(m_SpinnerListener);
			region_lv4.setAdapter(adapter_lv4);
			mDBUtils.close();
			// Positions level 1 on the stored id; the selection listener then refills levels 2 to
			// 4 and positions each on its stored id.
			setSelection(region_lv1_id,region_lv1_list,region_lv1,true);
			AlertDialog dlg = new AlertDialog.Builder(AddAddrActivity.this)
			.setTitle("所属区域选择").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty spinner gives null, which keeps that level's earlier id and adds no
				// text. The names of the non-null levels are joined without a separator, e.g. "A",
				// "B", "C" and null give "ABC".
				Region lv1 = (Region) region_lv1.getSelectedItem();
				Region lv2 = (Region) region_lv2.getSelectedItem();
				Region lv3 = (Region) region_lv3.getSelectedItem();
				Region lv4 = (Region) region_lv4.getSelectedItem();
				String tmp = "";
				if(lv1!=null){
					region_lv1_id = lv1.get("id").toString();
					tmp= tmp + lv1.get("name").toString();
				}
				if(lv2!=null){
					region_lv2_id = lv2.get("id").toString();
					tmp= tmp + lv2.get("name").toString();
				}
				if(lv3!=null){
					region_lv3_id = lv3.get("id").toString();
					tmp= tmp + lv3.get("name").toString();
				}
				if(lv4!=null){
					region_lv4_id = lv4.get("id").toString();
					tmp= tmp + lv4.get("name").toString();
				}
				delivery.setText(tmp);
			}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
					}
					)
					.create();
			dlg.show();
	    }
	 
	 /**
	  * Refills every level below the spinner that changed and positions each one on its stored id,
	  * falling back to index 0. The index returned by setSelection picks the parent for the next
	  * level, so the chain below stays consistent. Level 4 has nothing below it and needs no
	  * branch. A fresh DB handle is opened and closed for each event.
	  */
	 private Spinner.OnItemSelectedListener m_SpinnerListener=new Spinner.OnItemSelectedListener(){
	    	  @Override
	    	  public void onItemSelected(AdapterView<?> parent, View arg1,int pos, long arg3) {
	    		  DB mDBUtils = new DB(getApplicationContext(), true);
	    		  	if (parent.getId() == R.id.region_lv1){
	    		  		getRegionList(mDBUtils,region_lv1_list.get(pos).get("id").toString(),region_lv2_list);
	    		  		// When level 2 has rows, its matched index chooses level 3's parent;
	    		  		// otherwise level 3 is cleared, and the branch below then clears level 4
	    		  		// too.
	    		  		if(region_lv2_list.size()>=1){
	    		  			int i = setSelection(region_lv2_id,region_lv2_list,region_lv2,false);
	    		  			getRegionList(mDBUtils,region_lv2_list.get(i).get("id").toString(),region_lv3_list);
	    		  		}else{
	    		  			getRegionList(mDBUtils,"",region_lv3_list);
	    		  		}
	    		  		if(region_lv3_list.size()>=1){
	    		  			int i = setSelection(region_lv3_id,region_lv3_list,region_lv3,false);
	    		  			getRegionList(mDBUtils,region_lv3_list.get(i).get("id").toString(),region_lv4_list);
	    		  		}else{
	    		  			getRegionList(mDBUtils,"",region_lv4_list);
	    		  		}
	    		  		setSelection(region_lv4_id,region_lv4_list,region_lv4,false);
	    		  		// The adapters are notified only after all three lists are refilled, so
	    		  		// each spinner redraws once with its final rows.
	    		  		adapter_lv2.notifyDataSetChanged();
	    		  		adapter_lv3.notifyDataSetChanged();
		    			adapter_lv4.notifyDataSetChanged();
	    		  	}else if (parent.getId() == R.id.region_lv2){
	    		  		getRegionList(mDBUtils,region_lv2_list.get(pos).get("id").toString(),region_lv3_list);
	    		  		if(region_lv3_list.size()>=1){
	    		  			int i = setSelection(region_lv3_id,region_lv3_list,region_lv3,false);
	    		  			getRegionList(mDBUtils,region_lv3_list.get(i).get("id").toString(),region_lv4_list);
	    		  		}else{
	    		  			getRegionList(mDBUtils,"",region_lv4_list);
	    		  		}
	    		  		setSelection(region_lv4_id,region_lv4_list,region_lv4,false);
	    		  		adapter_lv3.notifyDataSetChanged();
		    			adapter_lv4.notifyDataSetChanged();
	    		  	}else if (parent.getId() == R.id.region_lv3){
	    		  		// Only level 4 depends on level 3.
	    		  		getRegionList(mDBUtils,region_lv3_list.get(pos).get("id").toString(),region_lv4_list);
	    		  		adapter_lv4.notifyDataSetChanged();
	    		  		setSelection(region_lv4_id,region_lv4_list,region_lv4,false);
	    		  	}
	    		  	mDBUtils.close();
	    	  }
	    	  @Override
	    	  public void onNothingSelected(AdapterView<?> arg0) {
	    	  }
	    };
	    
	    /**
	     * Returns the index chosen for region_lv_id. With an empty id or at most one row it
	     * returns 0, and it selects index 0 only when there is exactly one row. Otherwise it
	     * matches ids ignoring case; if nothing matches, the spinner is left as is and 0 is
	     * returned. E.g. id "12" among ids 7, 12, 30 selects and returns 1.
	     */
	    public int setSelection(String region_lv_id,List<Region> region_lv_list,Spinner region_lv,boolean animate){
	    	int res = 0;
	    	if("".equals(region_lv_id)||region_lv_list.size()<=1){
	    		if(region_lv_list.size()==1)
	    			region_lv.setSelection(0,animate);
	    		return res;
	    	}else{
	    		for(int i=0;i<region_lv_list.size();i++){
	    			if(region_lv_id.equalsIgnoreCase(region_lv_list.get(i).get("id").toString())){
	    				region_lv.setSelection(i,animate);
	    				return i;
	    			}
	    		}
	    	}
	    	return res;
	    }
	 
	 
	 
	 
	/**
	 * One listener serves back, save, delete and both area views, and branches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_btn) {
				AddAddrActivity.this.finish();
			} else if (v.getId() == R.id.save) {
				// Checks run in order and stop at the first empty field, ignoring surrounding
				// spaces. Postcode is optional, and the area is required only while its row is
				// visible.
				if(consignee_edit.getText()==null||"".equalsIgnoreCase(consignee_edit.getText().toString().trim())){
					Toast.makeText(AddAddrActivity.this,"收件人不能为空",Toast.LENGTH_SHORT).show();
				}
				else if(tel_edit.getText()==null||"".equalsIgnoreCase(tel_edit.getText().toString().trim())){
					Toast.makeText(AddAddrActivity.this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
				}
				else if(addr_edit.getText()==null||"".equalsIgnoreCase(addr_edit.getText().toString().trim())){
					Toast.makeText(AddAddrActivity.this,"详细地址不能为空",Toast.LENGTH_SHORT).show();
				}
				else if(has_delivery_setting.getVisibility() == View.VISIBLE&&(delivery.getText()==null||"".equalsIgnoreCase(delivery.getText().toString().trim()))){
					Toast.makeText(AddAddrActivity.this,"所在地区不能为空",Toast.LENGTH_SHORT).show();
				}
				else{
					// The same act is sent for a new address and for an edit; only the id value
					// differs.
					new AddRegionTask().execute("add_addr");
				}
			}else if (v.getId() == R.id.delete) {
				new AddRegionTask().execute("del_addr");
			}
			else if(v.getId()==R.id.delivery||v.getId()==R.id.has_delivery_setting){
				// 查询本地的配送区域信息
				DB mDBUtils = new DB(getApplicationContext(), true);
				// A count of zero means no region table has been stored locally yet.
				String sql = "select count(*) from region_conf";
				int icount = mDBUtils.getOneInt(sql);
				mDBUtils.close();
				// 判断是否有本地配置
				String region_version = raltedexApp.getConfig().get("region_version").toString();
				// A missing stored version counts as "0". The table is downloaded again when it is
				// empty or older than the version in the system config, e.g. stored 3 and config 4
				// triggers a download.
				if("".equalsIgnoreCase(region_version)||region_version==null)region_version="0";
				if (icount == 0 || Integer.valueOf(region_version) < raltedexApp.getSysCfg().getRegion_version()) {
					// 到服务器获取配送区域表
					new DownRegionTask().execute();
				} else {
					// 使用本地配置选择区域
					SelectRegion();
				}
			}
		}
	};

	/**
	 * 添加或者删除常用地址
	 */
	class AddRegionTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_BACK = 2;
		private Dialog dialog;
		private String addr_id ="";
		private String info = "";
		/**
		 * Asks whatever task is held in currentTask to cancel before registering this one; the
		 * empty catch covers a null or already finished task.
		 */
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(AddAddrActivity.this).showLoading("正在提交数据，请稍后.....");
		}
		@Override
		protected Integer doInBackground(String... params) {
			 // Sends the action with the user's credentials, the address id, all four region ids
			 // and the form texts, and returns STATE_FINISH only when the server replies with
			 // return 1.
			 int outcome = STATE_ERROR;
			 String act = params[0];
			JSONObject req = new JSONObject();
			try {
				req.put("act", act);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("id", id);
				req.put("region_lv1", region_lv1_id);
				req.put("region_lv2", region_lv2_id);
				req.put("region_lv3", region_lv3_id);
				req.put("region_lv4", region_lv4_id);
				req.put("consignee", consignee_edit.getText());
				req.put("delivery_detail", addr_edit.getText());
				req.put("phone", tel_edit.getText());
				req.put("postcode", postcode_edit.getText());
				JSONObject objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString());
				if (objResp != null) {
					// A login status of 0 opens MineActivity2 and leaves the outcome as an error,
					// so the failure alert is shown as well.
					if (objResp.has("user_login_status")&& objResp.getInt("user_login_status") == 0) {
						Intent itemintent = new Intent();
						itemintent.setClass(AddAddrActivity.this,MineActivity2.class);
						startActivity(itemintent);
					} else {
						// Deleting gives no new id, so an empty one is passed back. Adding reads
						// "id" before checking "return", so a reply without it throws and ends in
						// the error state.
						if ("del_addr".equalsIgnoreCase(act)) {
							addr_id = "";
						} else {
							addr_id = objResp.getString("id");
						}
						if (objResp.getInt("return") == 1) {
							outcome = STATE_FINISH;
						} else {
							info = objResp.getString("info");
						} 
					}
				}
			} catch (Exception e) {
				handleException(e);
				e.printStackTrace();
			} 
			return outcome;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				dialog.dismiss();
				int state = result.intValue();
				if (state == STATE_FINISH || state == STATE_BACK) {
					Intent intent = new Intent();
					intent.putExtra("id", addr_id);
					AddAddrActivity.this.setResult(1, intent);
					AddAddrActivity.this.finish();
				} else {
					new RaltedexMessage(AddAddrActivity.this).alert("提交失败",
							"数据提交失败:"+info);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 开始从服务器下载配送区域表
	 * 
	 */
	class DownRegionTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private Dialog dialog;
		private int region_num;
		/**
		 * The downloaded zip and the text file unpacked from it both sit in the cache directory;
		 * InsertRegionTask reads the text file by this path.
		 */
		private String region_file = getCacheDir().getPath() + "/region_conf.zip";  //配置表zip路径
		private String region_file_txt = getCacheDir().getPath() + "/region_conf.txt";
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}

			currentTask = this;
			dialog = new RaltedexMessage(AddAddrActivity.this).showLoading("正在下载地区配置,请稍后...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int outcome = STATE_ERROR;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "down_region_conf");
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString());
				if (jsonObject != null) {
					if (jsonObject.getInt("file_exists") == 1&&jsonObject.getInt("file_size")>0&&!"".equalsIgnoreCase(jsonObject.getString("file_url"))){
						String strurl = jsonObject.getString("file_url");
						region_num = jsonObject.getInt("region_num");
						NetworkManager nM = new NetworkManager(AddAddrActivity.this);
						if (nM.urlDownloadToFile(AddAddrActivity.this, strurl,
								region_file)) {
							 // Extracts the region_conf.txt entry from the zip and copies it to
							 // region_file_txt in 1 KB chunks; the loop ends once read returns -1
							 // at end of stream.
							 InputStream in = XZip.UpZip(region_file,"region_conf.txt");
					            File file;
					            file = new File(region_file_txt);
					            file.createNewFile();
					            FileOutputStream fos = new FileOutputStream(file);
					            byte[] temp = new byte[1024];
					            int i = 0;
					            while ((i = in.read(temp)) > 0) {
					                fos.write(temp, 0, i);
					            }
					            fos.close();
					            in.close();
							outcome = STATE_FINISH;
						}
					}

				}
			} catch (Exception e) {
				handleException(e);
				e.printStackTrace();
			}
			return outcome;
		}

		@Override
		protected void onPostExecute(Integer result) {

			try {
				dialog.dismiss();
				int state = result.intValue();

				if (state == STATE_FINISH) {
					Toast.makeText(getApplicationContext(), "下载地区配置成功!", Toast.LENGTH_LONG).show();
					// The text path and the row count go as strings because this task's parameters
					// are String.
					new InsertRegionTask().execute(region_file_txt,String.valueOf(region_num));
				} else {
					new RaltedexMessage(AddAddrActivity.this).alert("下载失败",
							"下载地区配置列表失败,请稍后重试");
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 将配置表加入数据库 
	 *
	 */
	class InsertRegionTask extends AsyncTask<String, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private ProgressDialog mypDialog;
		@Override
		protected void onPreExecute() {
			try {
			    currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			// The bar cannot be dismissed by the user, so the screen waits until the insert
			// finishes.
			mypDialog = new ProgressDialog(AddAddrActivity.this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为水平进度条
			mypDialog.setTitle("添加地区配置表");
			mypDialog.setMessage("正在添加地区配置表,请稍后...");
			mypDialog.setProgress(0);//设置进度条的初始进度为0
			mypDialog.setIndeterminate(false);//设置进度条是否明确
			mypDialog.setCancelable(false);
			mypDialog.show();

		}
		@Override
		protected Integer doInBackground(String... params) {
			int outcome = STATE_ERROR;
			String region_file_txt = (String) params[0];
			int region_num = Integer.parseInt((String) params[1]);
			int i = 0;
			// The bar advances once per 150 lines, so its max is region_num divided by 150 and
			// rounded up, e.g. 1000 rows give ceil(6.67) = 7 steps.
			int sum = 150;
			int max = (int) Math.ceil((double) region_num / (double) sum);
			mypDialog.setMax(max);
			DB mDBUtils = new DB(getApplicationContext());
			try {
				  // 开始事务
				mDBUtils.beginTransaction();	
				// 删除之前的表
				String sql = "delete from region_conf";
				mDBUtils.execSQL(sql);
				FileInputStream fis = new FileInputStream(region_file_txt); 
				InputStreamReader isr = new InputStreamReader(fis,"UTF-8"); 
				BufferedReader br = new BufferedReader(isr); 
				
				String line; 				
				while ((line = br.readLine()) != null) { 
					// Each line of the file is run as one complete SQL statement.
					mDBUtils.execSQL(line);
					i++;
					if (i % sum == 0) {
						publishProgress(1);
					}
				} 
				br.close(); 
				isr.close(); 
				fis.close(); 
				// Stores the config version as the local region_version, so the next tap finds
				// them equal and uses the local table.
				raltedexApp.setSysConf("region_version",String.valueOf(raltedexApp.getSysCfg().getRegion_version()), mDBUtils);
				mDBUtils.setTransactionSuccessful();
				// 结束事务
				mDBUtils.endTransaction();
				mDBUtils.close();
				outcome = STATE_FINISH;
			} catch (Exception e) {
				handleException(e);
				e.printStackTrace();
				mDBUtils.endTransaction();
				mDBUtils.close();
			}
			return outcome;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Caps the bar at its max in case the file has more lines than region_num announced.
			if (mypDialog.getProgress() < mypDialog.getMax()) {
				mypDialog.incrementProgressBy(1);//设置进度条的进度加1
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				mypDialog.dismiss();
				int state = result.intValue();

				if (state == STATE_FINISH) {
					Toast.makeText(getApplicationContext(), "地区配置添加成功!",
							Toast.LENGTH_LONG).show();
					//开始配置
					SelectRegion();
				} else {
					new RaltedexMessage(AddAddrActivity.this).alert("添加失败",
							"地区配置列表添加失败");
				}
			} catch (Exception e) {
			}
		}
	}
}
