/*
 * Signs a user in, either with email and password or through Tencent Weibo or Sina Weibo
 * authorization, and syncs the outcome with the app's server. Email login runs MineTask, which
 * posts a login request to the configured server_url. On success it stores the user through
 * raltedexApp.setUserInfo and opens MineInformationActivity. The Tencent path opens an
 * authorization web view for a result, then runs TencentBindTask from onActivityResult. The Sina
 * path authorizes through the Weibo singleton, fetches the profile into user_info in a background
 * task, then runs SinaBindTask. The three named tasks share activity fields and the inherited
 * currentTask, which each one cancels and replaces in onPreExecute.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.DateTimeUtil;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import org.json.JSONObject;

public class CopyOfMineActivity extends TabBaseActivity{

	public static final String TAG = "MineActivity"; //Activity的TAG
	/**
	 * Filled from the edit texts when the login button is clicked and read later by MineTask on
	 * its background thread; the typed password is also what MineTask hands to setUserInfo.
	 */
	private String user_email;
	private String user_password;
	/**
	 * Written by MineTask.doInBackground when the server rejects the login, and shown as a toast
	 * by its onPostExecute.
	 */
	private String error_message;
	/**
	 * Raw profile text returned by the Sina users/show call; SinaBindTask forwards it to the
	 * server under "user_info".
	 */
	private String user_info;
	
	private FrameLayout sina_login;
	private FrameLayout tencent_login;
	/**
	 * Created on the Tencent click, replaced by the object the authorization web view sends back,
	 * and read by TencentBindTask for openid, openkey and access token.
	 */
	private OAuthV2 oAuth;
	/**
	 * Holds the text returned by UserAPI.info for the authorized Tencent user.
	 */
	private String response;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine);
        
        tab_btn_index = R.id.tab_more;
        super.initToolBar();  //初始菜单
        
        Button btnRegister = (Button) findViewById(R.id.register);                                
        btnRegister.setOnClickListener(new View.OnClickListener() {
        	
        public void onClick(View v){
        	Intent intent = new Intent(CopyOfMineActivity.this, RegisterActivity.class);
        	startActivity(intent);
        }
        
        });  
        
        Button btnMine = (Button) findViewById(R.id.mine_upd_btn);                                
        btnMine.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v){
        	
        	// The fields are read at click time and checked in order: an empty email is reported
        	// first, then an empty password, so email "a@b" with password "" gives the password
        	// alert and sends no request.
        	user_email = ((EditText) findViewById(R.id.mine_user_email)).getText().toString();
        	user_password = ((EditText) findViewById(R.id.mine_user_password)).getText().toString();
        	
        	if(user_email.equals("")){
        		RaltedexMessage ttitle = new RaltedexMessage(CopyOfMineActivity.this);
    			ttitle.alert("信息", "用户邮箱不能为空");
    		}else if(user_password.equals("")){
    			RaltedexMessage ttitle = new RaltedexMessage(CopyOfMineActivity.this);
    			ttitle.alert("信息", "密码不能为空");
    		}else{
    			//启动后台异步调用: 执行登录动作
                new MineTask().execute();
    		}
        }
        });      
        
        
        //登陆操作
        tencent_login = (FrameLayout) findViewById(R.id.tencent_login);
        tencent_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//通过WebView界面获取授权码
				oAuth = new OAuthV2(raltedexApp.getSysCfg().getTencent_bind_url());
				oAuth.setClientId(raltedexApp.getSysCfg().getTencent_app_key());
				oAuth.setClientSecret(raltedexApp.getSysCfg().getTencent_app_secret());
				
				Intent oauthIntent = new Intent(CopyOfMineActivity.this, OAuthV2AuthorizeWebView.class);
				oauthIntent.putExtra("oauth", oAuth);
				CopyOfMineActivity.this.startActivityForResult(oauthIntent, 1);				
			
			}
        	
        });
        
        
        sina_login = (FrameLayout) findViewById(R.id.sina_login);
        sina_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//通过WebView界面获取授权码
				final Weibo weibo = Weibo.getInstance();
		        weibo.setupConsumerConfig(raltedexApp.getSysCfg().getSina_app_key(), raltedexApp.getSysCfg().getSina_app_secret());        
		        weibo.setRedirectUrl(raltedexApp.getSysCfg().getSina_bind_url());
		        weibo.authorize(CopyOfMineActivity.this, new AuthDialogListener());  //WeiboDialogListener接口
				
			}
        	
        });   
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
    	super.onActivityResult(requestCode, resultCode, intent);
    	
        // Only request code 1 is handled, and only result code 2 counts as success; any other
        // result returns silently with no message.
        switch (requestCode) {
        case 1:
            if (resultCode == 2) {  //如果接入成功
                // The returned OAuthV2 replaces the field, so TencentBindTask reads the token data
                // filled in by the web view rather than the object built on click.
                oAuth = (OAuthV2) intent.getExtras().getSerializable("oauth"); //获取accesstoken 
                
                //通过accesstoken获取用户信息
                UserAPI userAPI = new UserAPI("2.a");
                // If the info call throws, a toast is shown, but the bind task still starts, since
                // its request is built only from oAuth fields.
                try{
                	response = userAPI.info(oAuth, "json"); 
                }catch(Exception ee){
                	Toast.makeText(getApplicationContext(), ee.getStackTrace().toString(), Toast.LENGTH_LONG).show();
                }
                // The connection is shut down whether or not the info call succeeded.
                userAPI.shutdownConnection();
                
                //启动后台异步调用：执行Tencent_bind动作
                TencentBindTask tencentBindTask = new TencentBindTask();
                tencentBindTask.execute();
            } 
            break;

        default:
            break;
        }
    }
    
    
    /**
     * Handles the Sina authorization outcome; only onComplete acts, and the error, cancel and
     * exception callbacks leave the screen as it is.
     */
    class AuthDialogListener implements WeiboDialogListener {

        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String id = values.getString("uid");
            
            //保存accessToken
            AccessToken accessToken = new AccessToken(token, raltedexApp.getSysCfg().getSina_app_secret());
            accessToken.setExpiresIn(expires_in);     
            Weibo.getInstance().setAccessToken(accessToken);
            
            //新浪微博信息获取
            String url = "https://api.weibo.com/2/users/show.json";
            // Parameters for users/show: the app key as source, the new token and the uid returned
            // by authorization.
            WeiboParameters bundle = new WeiboParameters();
            bundle.add("source", raltedexApp.getSysCfg().getSina_app_key());  //申请应用时分配的AppKey
            bundle.add("access_token", token);  //获取到的access token
            bundle.add("uid", id);  //对应uid
            // Fetches the profile off the main thread, returning null on success or an error text;
            // onPostExecute toasts any error but starts SinaBindTask in both cases, passing uid,
            // token and expires_in in the order SinaBindTask reads params[0], params[1] and
            // params[2].
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        user_info = Utility.openUrl(CopyOfMineActivity.this, url, "GET", bundle, accessToken);
                        System.out.println("user_info:"+user_info.toString());
                    } catch (WeiboException e) {
                        return "绑定失败，错误代码：" + e.getStatusCode();
                    }catch(Exception ee){
                        return ee.getStackTrace().toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String error) {
                    if (error != null) {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                    //执行bind动作
                    SinaBindTask sinaBindTask = new SinaBindTask();
                    sinaBindTask.execute(id, token, expires_in);  //这里把uid发送给服务端
                }
            }.execute();
        }

        @Override
        public void onError(DialogError e) {
        	
        }

        @Override
        public void onCancel() {
        	
        }

        @Override
        public void onWeiboException(WeiboException e) {
        
        }

    }
    
    /**
     * Result codes: STATE_FINISH means logged in, STATE_FAIL means the server refused with a
     * message, STATE_ERROR means no response or an exception.
     */
    public class MineTask extends AsyncTask<String, Void, Integer> { //后台异步调用
        private Dialog dialog;
    	
    	private static final int STATE_FINISH = 1;
        private static final int STATE_ERROR = 0;
        private static final int STATE_FAIL = -1;
     
        @Override
		protected void onPreExecute() {
        	try {
                // Exceptions are swallowed so that a null currentTask, as on the first run, does
                // not stop the new task from taking its place.
                currentTask .cancel(true);
            } catch (Exception e) {
            }
            currentTask = this;
            
			// The loading dialog appears only when a network is available; otherwise dialog stays
			// null and onPostExecute skips the dismiss.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(CopyOfMineActivity.this).showLoading("正在登录...");
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject objReq = null;
			JSONObject objResp = null;
			try {
 				objReq = new JSONObject();
				objReq.put("act", "login");
				objReq.put("email", user_email);
				objReq.put("pwd",user_password);
				// A null response counts as STATE_ERROR with a generic toast, not as a refused
				// login.
				objResp = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), objReq.toString(), true);
				if(objResp != null){
					// Only status 1 is success; any other value reads "info" as the message, so
					// status 0 with info "bad password" shows that text. A missing key throws,
					// which lands in the catch and yields STATE_ERROR.
					int user_login_status = objResp.getInt("user_login_status");
					if(user_login_status==1){
						// The uid arrives as a string and is parsed; a non-numeric uid throws
						// NumberFormatException and ends as STATE_ERROR.
						raltedexApp.setUserInfo(Integer.parseInt(objResp.getString("uid")), objResp.getString("user_email"), user_password, objResp.getString("user_name"), objResp.getString("user_avatar"), 1);
						return STATE_FINISH;
					}else{
						error_message = objResp.getString("info");
						return STATE_FAIL;
					}
				}else{
					return STATE_ERROR;
				}
			} catch (Exception e) {
				handleException(e);
				return STATE_ERROR;
			}
		}
		
		// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
		@Override
		protected void onPostExecute(Integer result) {
			try{
	            if (dialog != null) {
	                dialog.dismiss();
	            }
            
				if(result == null){
					Toast.makeText(getApplicationContext(), R.string.net_error,Toast.LENGTH_LONG).show();
					return;
				}else{
					switch (result) {
			            case STATE_FAIL:
			            	Toast.makeText(getApplicationContext(), error_message,Toast.LENGTH_LONG).show();
			                break;
			            case STATE_ERROR:
			            	Toast.makeText(getApplicationContext(), "处理过程发生错误!",Toast.LENGTH_LONG).show();
			                break;
			            case STATE_FINISH:
			            	// Success opens MineInformationActivity and finishes this screen, so
			            	// Back does not return to the login form.
			            	Intent intent = new Intent(CopyOfMineActivity.this,MineInformationActivity.class);  
			            	startActivity(intent);
			            	finish();
			                break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
    
    
    /**
     * Posts a synclogin request of login_type "Tencent" and keeps resulttype, user_name, an
     * optional tencent_id and the whole response for onPostExecute.
     */
    class TencentBindTask extends AsyncTask<String, Integer, Integer> {
        private Dialog dialog;
        private String login_type;
        private int resulttype;
        private String user_name;
        private String tencent_id;
        private JSONObject objResp;

        private static final int STATE_FINISH = 1;
        private static final int STATE_ERROR = 0;

        @Override
        protected void onPreExecute() {
            try {
                currentTask.cancel(true);
            } catch (Exception e) {
            }
            currentTask = this;
            if (NetworkManager.isNetworkConnected(getApplicationContext())) {
                dialog = new RaltedexMessage(CopyOfMineActivity.this).showLoading("正在绑定中...");
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            login_type = "Tencent";
            JSONObject objReq = null;
            try {
                objReq = new JSONObject();
                objReq.put("act", "synclogin");
                objReq.put("login_type", login_type);

                objReq.put("type", "android");

                // The openid, openkey and token come from the oAuth object replaced in
                // onActivityResult, so this task must run only after that assignment.
                objReq.put("openid",oAuth.getOpenid());
                objReq.put("openkey",oAuth.getOpenkey());
                objReq.put("access_token",oAuth.getAccessToken());

                objResp = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"), objReq.toString());
                if (objResp == null) {
                    return STATE_ERROR;
                } else {
                    resulttype = objResp.getInt("resulttype");
                    // user_name is required: if it is absent, getString throws and the result
                    // becomes STATE_ERROR even when resulttype is present.
                    user_name = objResp.getString("user_name");
                    if(objResp.has("tencent_id")){
                    	tencent_id = objResp.getString("tencent_id");
                    }
                    return STATE_FINISH;
                }
            } catch (Exception e) {
                handleException(e);
                return STATE_ERROR;
            }
        }

        // 此方法在主线程执行，任务执行的结果作为此方法的参数返回
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.net_error,Toast.LENGTH_LONG).show();
                } else {
                    switch (result) {
                        case STATE_FINISH:
                            // resulttype 1 logs in with the email, password, name and avatar sent
                            // by the server; 0 reports a disabled account; -1 sends the user to
                            // RegisterActivity. Each of these closes this screen, while any other
                            // value leaves it open with no message.
                            if (resulttype == 1) {  //绑定或登录成功，跳转  (这里分不清楚登录和绑定)
                                Toast.makeText(getApplicationContext(), "用户登陆成功!" ,Toast.LENGTH_LONG).show();
                                // If any of these keys is missing, the exception is caught by the
                                // empty handler below, so no toast follows and the activity stays
                                // open.
                                raltedexApp.setUserInfo(objResp.getInt("uid"), objResp.getString("email"), objResp.getString("user_pwd"), objResp.getString("user_name"), objResp.getString("user_avatar"), 1);
                                CopyOfMineActivity.this.finish();
                            } else if (resulttype == 0) {  //账号已被禁用
                                Toast.makeText(getApplicationContext(), "您的账号已经被禁用!",Toast.LENGTH_LONG).show();
                                CopyOfMineActivity.this.finish();
                            } else if (resulttype == -1) {  //跳转到注册绑定
                                //需要跳转到注册页面
                                Intent intent = new Intent();
                                intent.setClass(CopyOfMineActivity.this,RegisterActivity.class);
                                intent.putExtra("user_name", user_name);
                                
                                // The Tencent extras are added only when the response carried
                                // tencent_id; otherwise RegisterActivity receives just user_name.
                                if(objResp.has("tencent_id")){ //如果是tencent的登录方式
                                	intent.putExtra("tencent_id", tencent_id);
                                    intent.putExtra("tencent_access_token",oAuth.getAccessToken());
                                    intent.putExtra("openid",oAuth.getOpenid());
                                }
                                CopyOfMineActivity.this.startActivity(intent);

                                Toast.makeText(CopyOfMineActivity.this,"请填写一些绑定信息",Toast.LENGTH_LONG).show();
                                CopyOfMineActivity.this.finish();
                            }
                            break;
                        // An error ends with no toast here; the exception, if any, was already
                        // passed to handleException in the background.
                        case STATE_ERROR:
                            break;
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    
    /**
     * Runs the Sina synclogin, with params ordered uid, token, expires_in as passed from
     * AuthDialogListener; fewer than three params throw before the try block.
     */
    class SinaBindTask extends AsyncTask<String, Integer, Integer> {
        private Dialog dialog;
        private String login_type;
        private int resulttype;
        private JSONObject objResp;
        private String sina_id;
        private String sina_auth;  
        private String sina_expire;

        private static final int STATE_FINISH = 1;
        private static final int STATE_ERROR = 0;

        @Override
        protected void onPreExecute() {
            try {
                currentTask.cancel(true);
            } catch (Exception e) {
            }
            currentTask = this;
        }

        @Override
        protected Integer doInBackground(String... params) {
        	sina_id = params[0];
        	sina_auth = params[1];
        	sina_expire = params[2];
            login_type = "USSina";
            JSONObject objReq = null;
            try {
                objReq = new JSONObject();
                objReq.put("act", "synclogin");
                objReq.put("login_type", login_type);

                objReq.put("type", "android");
                
                //过期时间
                objReq.put("refresh_time", DateTimeUtil.getEndTime(Integer.valueOf(sina_expire).intValue()).toString());

                objReq.put("sina_id", sina_id);
                // If the profile fetch failed, user_info may be null, and JSONObject.put with a
                // null value removes the key, so the request then has no user_info entry.
                objReq.put("user_info", user_info);
                
                objReq.put("access_token", sina_auth);
                // The app secret from the system config is sent as access_secret alongside the
                // token.
                objReq.put("access_secret",raltedexApp.getSysCfg().getSina_app_secret());
                
                objResp = JSONReader.readJSON(getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"), objReq.toString());
                if (objResp == null) {
                    return STATE_ERROR;
                } else {
                    // Only resulttype is read here; the other fields are taken from objResp in
                    // onPostExecute, so a missing key there fails silently instead of becoming
                    // STATE_ERROR.
                    resulttype = objResp.getInt("resulttype");
                    return STATE_FINISH;
                }
            } catch (Exception e) {
                handleException(e);
                return STATE_ERROR;
            }
        }

        // 此方法在主线程执行，任务执行的结果作为此方法的参数返回
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.net_error,Toast.LENGTH_LONG).show();
                } else {
                    switch (result) {
                        case STATE_FINISH:
                            // The outcomes match TencentBindTask, but registration receives the
                            // whole response as "info", and login_type and user_name are required;
                            // sina_id and sina_access_token are added only when present.
                            if (resulttype == 1) {  //绑定或登录成功，跳转  (这里分不清楚登录和绑定)
                                Toast.makeText(getApplicationContext(), "用户登陆成功!" ,Toast.LENGTH_LONG).show();
                                raltedexApp.setUserInfo(objResp.getInt("uid"), objResp.getString("email"), objResp.getString("user_pwd"), objResp.getString("user_name"), objResp.getString("user_avatar"), 1);
                                CopyOfMineActivity.this.finish();
                            } else if (resulttype == 0) {  //账号已被禁用
                                Toast.makeText(getApplicationContext(), "您的账号已经被禁用!",Toast.LENGTH_LONG).show();
                                CopyOfMineActivity.this.finish();
                            } else if (resulttype == -1) {  //跳转到注册绑定
                                //需要跳转到注册页面
                                Intent intent = new Intent();
                                intent.setClass(CopyOfMineActivity.this,RegisterActivity.class);
                                intent.putExtra("info", objResp.toString());
                                intent.putExtra("login_type", objResp.getString("login_type"));
                                if(objResp.has("sina_id")){
                                	intent.putExtra("sina_id", objResp.getString("sina_id"));
                                }
                                if(objResp.has("sina_access_token")){
                                	intent.putExtra("sina_access_token", objResp.getString("sina_access_token"));
                                }
                                intent.putExtra("user_name", objResp.getString("user_name"));
                                CopyOfMineActivity.this.startActivity(intent);

                                Toast.makeText(CopyOfMineActivity.this,"请填写一些绑定信息",Toast.LENGTH_LONG).show();
                                CopyOfMineActivity.this.finish();
                            }
                            break;
                        case STATE_ERROR:
                            break;
                    }
                }
            } catch (Exception e) {
            	// Any JSON error while building the login or registration step ends here, leaving
            	// this screen open.
            	e.printStackTrace();
            }

        }
    }
    
}
