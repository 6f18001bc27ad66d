/*
 * Keeps process-wide state as the Application object: a config table, system config, cart, news
 * list, update flags, the logged-in user and the current coordinates. onCreate fills config from
 * resources and then from the sys_conf table, and reads the saved user fields back from it, so
 * user data persists across restarts only through setSysConf. Coordinates come from the Baidu map
 * manager, and platform location updates only trigger a re-read of them. saveUser writes all six
 * user keys in one transaction.
 */
package com.raltedex.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.mapapi.BMapManager;
import com.raltedex.db.DB;
import com.raltedex.entity.CartList;
import com.raltedex.entity.City;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Quan;
import com.raltedex.entity.SysConfig;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.service.TimerService;
import com.raltedex.utils.RaltedexProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局数据：配置、系统参数、购物车、登录用户、当前位置
 */
public class RaltedexApplication extends Application {
	// 百度地图
	public BMapManager mBMapMan;
	public boolean BMapruning = false;
	// 当前位置
	public double latitude;
	public double longitude;
	public String curAddr;
	public String curCityName;

	/**
	 * Lookup table for settings: resource values first, then sys_conf rows. Other classes read it
	 * through getConfig, for example for the server_url key.
	 */
	private RaltedexProperties config;
	private SysConfig sysCfg;
	private CartList cartList;
	private List<FHashMap> raltedexNewsList;
	private String aboutInfo = "";
	private Youhui advYouhui;
	private Drawable advYouhuiDrawable;
	private int curCityId;
	private int curCatalogId;
	private int remindCount;

	// 版本更新
	private boolean needUpdate = false;
	private boolean updateTip = true;
	private boolean startTimer = false;
	private String updateFile = "";
	private int updateFileSize;

	// 登录用户
	private int user_id;
	private String user_name;
	private String user_pwd;
	private String user_email;
	private String user_avatar;
	private int is_account;

	private ServiceConnection timerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Ignores the Location it is given and calls locate, so each platform fix only acts as a
	 * signal to re-read the Baidu position.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locate();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		config = new RaltedexProperties();
		config.put("host", getString(R.string.host));
		config.put("domain", getString(R.string.domain));
		config.put("api", getString(R.string.api));
		config.put("system_id", getString(R.string.system_id));
		config.put("dev_type", getString(R.string.dev_type));
		config.put("soft_type", getString(R.string.soft_type));
		config.put("user_version", getString(R.string.user_version));
		config.put("current_version", getString(R.string.version_name));
		config.put("system_version", String.valueOf(getResources().getInteger(R.integer.version_code)));
		// 本地保存的配置(setSysConf)
		DB db = new DB(this, true);
		for (FHashMap row : db.getAll("select name, val from sys_conf")) {
			config.put(row.get("name"), row.get("val"));
		}
		db.close();

		// Absent keys fall back to 0 or an empty string. A stored user_id or is_account that is
		// not a decimal integer makes Integer.valueOf throw here during startup.
		user_id = Integer.valueOf(config.getProperty("user_id", "0"));
		user_name = config.getProperty("user_name", "");
		user_pwd = config.getProperty("user_pwd", "");
		user_email = config.getProperty("user_email", "");
		user_avatar = config.getProperty("user_avatar", "");
		is_account = Integer.valueOf(config.getProperty("is_account", "0"));

		sysCfg = new SysConfig();
		cartList = new CartList(this);
		raltedexNewsList = new ArrayList<FHashMap>();

		mBMapMan = new BMapManager(this);
		locate();
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each provider is registered separately, so a failure for GPS does not stop the network
		// provider. Updates come at most every 60 000 ms, with no minimum distance, and are
		// delivered on the main looper.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				lm.requestLocationUpdates(provider, 60 * 1000, 0, locationListener, getMainLooper());
			} catch (RuntimeException e) {
				// 无定位权限或没有该定位方式
			}
		}

		// BIND_AUTO_CREATE creates TimerService if it is not already running and keeps it bound to
		// this Application.
		bindService(new Intent(this, TimerService.class), timerConnection, Context.BIND_AUTO_CREATE);
	}

	// 由百度定位取得当前位置
	private void locate() {
		// When Baidu has no fix, latitude and longitude keep their last values, which are 0.0
		// before the first fix.
		Location location = mBMapMan.getLocationManager().getLocationInfo();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public RaltedexProperties getConfig() {
		return config;
	}

	public SysConfig getSysCfg() {
		return sysCfg;
	}

	public CartList getCartList() {
		return cartList;
	}

	public List<FHashMap> getRaltedexNewsList() {
		return raltedexNewsList;
	}

	/**
	 * 检查版本的系统地址
	 */
	public String getSystem_url() {
		return "http://" + config.getProperty("domain") + "/" + config.getProperty("api");
	}

	/**
	 * Opens and closes its own DB handle. Use the three-argument form to add the write to a
	 * caller's transaction.
	 */
	public void setSysConf(String key, String value) {
		DB db = new DB(this);
		setSysConf(key, value, db);
		db.close();
	}

	public void setSysConf(String key, String value, DB db) {
		// The replace statement writes the pair and config.put mirrors it, so readers of getConfig
		// see the new value at once without re-reading the table.
		db.execSQL("replace into sys_conf (name, val) values (?, ?)", new Object[] { key, value });
		config.put(key, value);
	}

	public String getAboutInfo() {
		return aboutInfo;
	}

	public void setAboutInfo(String aboutInfo) {
		this.aboutInfo = aboutInfo;
	}

	public void setAdvYouhui(Youhui advYouhui) {
		this.advYouhui = advYouhui;
	}

	public void setAdvYouhuiDrawable(Drawable advYouhuiDrawable) {
		this.advYouhuiDrawable = advYouhuiDrawable;
	}

	public int getCurCityId() {
		return curCityId;
	}

	public void setCurCityId(int curCityId) {
		this.curCityId = curCityId;
	}

	public String getCurCityName() {
		// Resolves the name from curCityId on every call and returns an empty string when no city
		// in the list has that id. The public curCityName field is not read here.
		for (City city : sysCfg.getCity_list()) {
			if (city.getId() == curCityId) {
				return city.getName();
			}
		}
		return "";
	}

	public int getCurCatalogId() {
		return curCatalogId;
	}

	public void setCurCatalogId(int curCatalogId) {
		this.curCatalogId = curCatalogId;
	}

	public String getQuanName(int quan_id) {
		// Returns the fixed all-districts label when no entry in the quan list matches quan_id.
		for (Quan quan : sysCfg.getQuan_list()) {
			if (quan.getId() == quan_id) {
				return quan.getName();
			}
		}
		return "全部商圈";
	}

	public void setRemindCount(int remindCount) {
		this.remindCount = remindCount;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isUpdateTip() {
		return updateTip;
	}

	public void setUpdateTip(boolean updateTip) {
		this.updateTip = updateTip;
	}

	public boolean isStartTimer() {
		return startTimer;
	}

	public void setStartTimer(boolean startTimer) {
		this.startTimer = startTimer;
	}

	public String getUpdateFile() {
		return updateFile;
	}

	public void setUpdateFile(String updateFile) {
		this.updateFile = updateFile;
	}

	public int getUpdateFileSize() {
		return updateFileSize;
	}

	public void setUpdateFileSize(int updateFileSize) {
		this.updateFileSize = updateFileSize;
	}

	public void setUserInfo(int uid, String email, String pwd, String user_name, String user_avatar, int is_account) {
		this.user_id = uid;
		this.user_email = email;
		this.user_pwd = pwd;
		this.user_name = user_name;
		this.user_avatar = user_avatar;
		this.is_account = is_account;
		saveUser();
	}

	/**
	 * 更新登录信息（不含邮箱、头像）
	 */
	public void setUserInfo(int uid, String user_name, String pwd, int is_account) {
		// Email and avatar keep their current field values, but saveUser still writes them back
		// along with the four changed keys.
		this.user_id = uid;
		this.user_name = user_name;
		this.user_pwd = pwd;
		this.is_account = is_account;
		saveUser();
	}

	/**
	 * All six keys share one DB handle and one transaction through the three-argument setSysConf,
	 * so they are committed together at endTransaction.
	 */
	private void saveUser() {
		DB db = new DB(this);
		db.beginTransaction();
		setSysConf("user_id", String.valueOf(user_id), db);
		setSysConf("user_name", user_name, db);
		setSysConf("user_pwd", user_pwd, db);
		setSysConf("user_email", user_email, db);
		setSysConf("user_avatar", user_avatar, db);
		setSysConf("is_account", String.valueOf(is_account), db);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public String getUser_email() {
		return user_email;
	}

	/**
	 * Writes only this one key, in its own write outside saveUser's transaction.
	 */
	public void setUser_email(String user_email) {
		this.user_email = user_email;
		setSysConf("user_email", user_email);
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public int getIs_account() {
		return is_account;
	}
}
