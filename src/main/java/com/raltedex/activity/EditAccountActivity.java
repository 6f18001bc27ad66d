/*
 * Lets the signed-in user change the account password. The click handler reads the three password
 * fields into activity fields, checks that the current password is filled in and that the new
 * password matches its confirmation, then starts EditAccountTask. The task cancels any earlier
 * task held in currentTask and posts an "editaccount" JSON request with the user name and the old
 * and new passwords to the configured server_url. On success it stores the returned uid, name,
 * password and is_account values through setUserInfo and closes the screen. The fields must be set
 * before execute, because the background thread reads them.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class EditAccountActivity extends BaseActivity {
	public static final String TAG = "EditAccountActivity";
	/**
	 * Set on the background thread when the server reports a status other than 1, and shown later
	 * by onPostExecute.
	 */
	private String error_message;
	private String user_password;
	private String cfm_user_password;
	private String new_user_password;
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.editaccount);
		Button btn=(Button)findViewById(R.id.btn_back);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//显示用户名
		TextView u_name = (TextView)findViewById(R.id.user_email);
		u_name.setText(raltedexApp.getUser_name());
		Button upd = (Button)findViewById(R.id.upd_btn);
		upd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//校验输入的密码
				user_password = ((EditText)findViewById(R.id.user_password)).getText().toString();
				new_user_password = ((EditText)findViewById(R.id.new_user_password)).getText().toString();
				cfm_user_password = ((EditText)findViewById(R.id.cfm_user_password)).getText().toString();
				// Only the current password is checked for emptiness; an empty new password and an
				// empty confirmation are equal strings, so they pass the next check.
				if( user_password.equals(""))
				{
					RaltedexMessage fm = new RaltedexMessage(EditAccountActivity.this);
					fm.alert("提示","请输入原始密码");
				}
				else if(!new_user_password.equals(cfm_user_password))
				{
					RaltedexMessage fm = new RaltedexMessage(EditAccountActivity.this);
					fm.alert("提示","密码输入不一致");
				}
				else
				{
					new EditAccountTask().execute();
				}
			}
		});
		
		
	} 
	
	
	
	/**
	 * Result codes are 1 for success, 0 for an error (an exception, or a null response since state
	 * starts at 0) and -1 when the server rejects the change.
	 */
	public class EditAccountTask extends AsyncTask<String,Void,Integer> 
	{
		private static final int STATE_FINISH=1;
        private static final int STATE_ERROR=0;
        private static final int STATE_FAIL=-1;
        private Dialog dialog;
        private BindYouhuiListAdapter2 adapter;
        
        protected void onPreExecute()
        {
              //取消正在运行的上一个任务
              try{
            	  // The empty catch lets a null or already finished earlier task be ignored, so
            	  // this task still registers itself.
            	  currentTask.cancel(true);
              }catch(Exception e){}    
              
              currentTask=this;
              
              // The loading dialog is shown only while a network is connected, so dialog can stay
              // null and each dismiss checks for that.
              if(NetworkManager.isNetworkConnected(getApplicationContext()))
              {
            	  RaltedexMessage fm = new RaltedexMessage(EditAccountActivity.this);
            	  dialog = fm.showLoading("正在提交数据......");
              }
               
        }
        
        protected Integer doInBackground(String ...params)
        {
        	Integer state=0;
        	JSONObject request = new JSONObject();
        	try{
        		request.put("act", "editaccount");
        		request.put("new_password",new_user_password);
        		request.put("email",raltedexApp.getUser_name());
        		request.put("pwd",user_password);
        		JSONObject resultJson = JSONReader.readJSON(getApplicationContext(), raltedexApp
    					.getConfig().getProperty("server_url"), request.toString(), true);
        		
     				if(resultJson!=null){
     					if(resultJson.getInt("status") != 1){
     						
     						error_message = resultJson.getString("message");
     						state = STATE_FAIL;
     					}else{
     						// uid and is_account arrive as strings and are parsed to int; a
     						// non-numeric value throws and ends in the catch as STATE_ERROR.
     						raltedexApp.setUserInfo(Integer.parseInt(resultJson.getString("uid")),
     								resultJson.getString("user_name"), resultJson
     										.getString("password"), Integer
     										.parseInt(resultJson.getString("is_account")));  				
     						state = STATE_FINISH;
     					}
     				}
        		
        		}catch(Exception ex){
        			state = STATE_ERROR;
        			// Cancelling here makes AsyncTask pass the result to onCancelled instead of
        			// onPostExecute, so the toast for an exception comes from there.
        			this.cancel(true);
        		}
             
               return state;       
                            
        }
        
        protected void onCancelled(Integer state)
        {
        	if(dialog!=null){
        		dialog.dismiss();
        	}
        	if(state!=null && state==STATE_ERROR){
        		Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
        	}
        }
        
        protected void onPostExecute(Integer state)
        {
        	try{
        		if(dialog!=null){
                	dialog.dismiss();
                	
                }
                	
                if(state==null)
                {
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
                }
                else
                {
               	// STATE_ERROR reaches this switch only for a null response, because exceptions
               	// cancel the task first.
               	switch(state){
               		case STATE_ERROR:
               			Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
               			break;
               		case STATE_FAIL:
               			Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
               			break;
               		case STATE_FINISH:
               			Toast.makeText(getApplicationContext(), "密码更新成功", Toast.LENGTH_LONG).show();
               			
               			// The screen closes only on success, so after a failure the typed
               			// passwords stay in place for another try.
               			EditAccountActivity.this.finish();
               			break;				
               	}
                }
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}
            
        }
	}
}
