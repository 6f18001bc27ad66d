/*
 * Shows offers, events, goods and merchants as markers on a map and keeps them in step with the
 * visible area. onCreate starts the application's map manager, sets up the map, the location layer
 * and a hidden popup, and registers an address search. Each map change records the centre, asks
 * for its address and runs LoadYouhuiTask with the visible bounds. That task fetches JSON records
 * off the UI thread, then swaps in a new OverItemT overlay. Tapping a marker fills the popup by
 * record type, and tapping the popup opens the matching detail screen. The back button returns the
 * last bounds, centre and address to the caller.
 */
package com.raltedex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.raltedex.entity.Events;
import com.raltedex.entity.Goods;
import com.raltedex.entity.Merchant;
import com.raltedex.entity.Youhui;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyMapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen. Its fields are shared by UI callbacks, the background load task and the marker
 * overlay.
 */
public class NearbyDiscountMapActivity extends MapActivity {
	private int type;
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null; // 定位图层
	/**
	 * Static, so every instance of this activity shares these views; each onCreate overwrites
	 * them. OverItemT and the listener reach the map and popup through them.
	 */
	static MyMapView mMapView = null; // 地图View
	static View mPopView = null; // 点的覆盖物View
	MKSearch mSearch = null; // 搜索模块
	/**
	 * Map centre in degrees, set in onChange. It stays null until the map first reports a change,
	 * so the back button can return null extras.
	 */
	Double latitude = null;
	Double longitude = null;
	int zoom_level;
	/**
	 * Visible bounds in degrees. LoadYouhuiTask.doInBackground writes them on a worker thread, and
	 * the back button reads them.
	 */
	Double latitude_top;
	Double latitude_bottom;
	Double longitude_left;
	Double longitude_right;
	Drawable marker;
	/**
	 * Last reverse-geocoded address of the map centre, set by onGetAddrResult.
	 */
	String addr;

	/**
	 * The reference is replaced whole on the worker thread and read on the UI thread, so volatile
	 * makes the new list visible there.
	 */
	private volatile List<JSONObject> jsonobjectList;// 优惠信息列表
	/**
	 * Marker overlay now on the map, kept so the next load can remove it before adding a new one.
	 */
	OverItemT overItemT = null;// 覆盖物类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.nearby_discount_map);
		type = this.getIntent().getIntExtra("type", -1); // intent传值，默认值-1
		jsonobjectList = new ArrayList<JSONObject>();

		Button btnBack = (Button) this.findViewById(R.id.back_btn);// 顶部栏返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns result code 1 with the bounds, centre and address. Any value not yet set
				// is sent as null.
				Intent intent = new Intent();
				intent.putExtra("latitude_top", latitude_top);
				intent.putExtra("latitude_bottom", latitude_bottom);
				intent.putExtra("longitude_left", longitude_left);
				intent.putExtra("longitude_right", longitude_right);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("addr", addr);
				setResult(1, intent);
				finish();
			}
		});

		Button btnNext = (Button) this.findViewById(R.id.next_btn);// 回到当前位置按钮
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves the map to the current fix from the application's map manager. With no fix
				// the tap does nothing.
				RaltedexApplication app = (RaltedexApplication) getApplication();
				Location lcationInfo = app.mBMapMan.getLocationManager()
						.getLocationInfo();
				if (lcationInfo != null) {
					// GeoPoint takes integer microdegrees, so 26.070432 degrees × 1E6 becomes
					// 26070432.
					GeoPoint pt = new GeoPoint(
							(int) (lcationInfo.getLatitude() * 1E6),
							(int) (lcationInfo.getLongitude() * 1E6));
					mMapView.getController().animateTo(pt);
				}
			}
		});

		// The map manager is started and bound to this activity before the map view is fetched and
		// configured. BMapruning is set together with start and stop here and in onPause and
		// onResume.
		RaltedexApplication app = (RaltedexApplication) this.getApplication();
		app.BMapruning = true;
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);

		mMapView = (MyMapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true); // 设置启用内置的缩放控件
		mMapView.setDrawOverlayWhenZooming(true); // 设置在缩放动画过程中也显示overlay,默认为不绘制,
		mLocationOverlay = new MyLocationOverlay(this, mMapView); // 添加定位图层
		mMapView.getOverlays().add(mLocationOverlay);
		MapController mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.setZoom(15); // 设置地图zoom级别
		GeoPoint pt = new GeoPoint((int) (app.latitude * 1E6),
				(int) (app.longitude * 1E6));
		// Centres on the stored position only when its latitude is above zero. Otherwise the map
		// keeps its default centre at zoom 15.
		if (app.latitude > 0) {
			mMapController.setCenter(pt); // 设置地图中心点
		}

		// Every change of the map reloads markers through MapViewChangeListener.
		mMapView.setOnChangeListener(new MapViewChangeListener());

		// One marker drawable is shared by all overlay items.
		marker = getResources().getDrawable(R.drawable.iconmarka);
		// the marker must be bounded 要有大小
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// The popup is inflated once, hidden and added without a geo point. onTap later re-anchors
		// it at the tapped marker.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		mPopView.setVisibility(View.GONE);
		mMapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));

		// 搜索模块
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			// 根据经纬度获取地址信息
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error is ignored, so addr keeps its previous value.
				if (error != 0) {
					return;
				} else {
					String strInfo = String.format("纬度：%f 经度：%f\r\n %s",
							res.geoPt.getLatitudeE6() / 1e6,
							res.geoPt.getLongitudeE6() / 1e6, res.strAddr); // 取得位置描述
					// This is the address the back button returns.
					addr = res.strAddr;
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

		});
	}

	@Override
	protected void onPause() {
		RaltedexApplication app = (RaltedexApplication) this.getApplication();
		// Location updates, the compass and the map manager are stopped while paused and restarted
		// in onResume.
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass(); // 关闭指南针
		app.mBMapMan.stop();
		app.BMapruning = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		RaltedexApplication app = (RaltedexApplication) this.getApplication();
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass(); // 打开指南针
		app.mBMapMan.start();
		app.BMapruning = true;
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn, so this returns false.
		return false;
	}

	// 根据地图比例尺返回相应的区域的优惠信息（按照地图缩放级别返回优惠列表）
	public class LoadYouhuiTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Status codes returned by doInBackground and handled in onPostExecute.
		 */
		private static final int STATE_ERROR = 0; // 任务处理过程中出现错误时的返回状态
		private static final int STATE_FINISH = 1; // 任务处理完成时的返回状态

		/**
		 * UI线程 任务执行前的操作
		 */
		@Override
		protected void onPreExecute() {
			// 检查联网状态
			NetworkManager.isNetworkConnected(getApplicationContext());

		}

		/**
		 * 并行线程 任务执行中的操作(doInBackground接收并返回数据，并处理数据，并把处理后的数据返回)
		 */

		@Override
		protected Integer doInBackground(Integer... params) {
			// Only the first page is ever requested.
			int page = 1;
			if (page == 0)
				page = 1;
			// params are microdegrees in the order top, bottom, left, right, as passed from
			// onChange. For example, 29563000 / 1e6 gives 29.563.
			latitude_top = params[0] / 1e6;
			latitude_bottom = params[1] / 1e6;
			longitude_left = params[2] / 1e6;
			longitude_right = params[3] / 1e6;
			RaltedexApplication raltedexApp = (RaltedexApplication) getApplication();
			JSONObject req = new JSONObject();
			int state;
			try {
				req.put("act", "mapsearch");
				// The category comes from the "index" intent extra, not from "type".
				req.put("type",
						getIntent().getIntExtra("index", -1));// 类别区分
				req.put("city_id", raltedexApp.getCurCityId());
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("latitude_top", latitude_top);
				req.put("latitude_bottom", latitude_bottom);
				req.put("longitude_left", longitude_left);
				req.put("longitude_right", longitude_right);
				req.put("page", page);
				// Sends the request string to server_url from the application config. A null reply
				// is treated as an error.
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(), raltedexApp.getConfig()
								.getProperty("server_url"), req.toString(),
						true);
				if (jsonObject != null) {

					// 数组，jsonArray------> list
					JSONArray jsons = jsonObject.getJSONArray("item");
					List<JSONObject> loadedList = new ArrayList<JSONObject>();
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject jb = jsons.getJSONObject(i);
						loadedList.add(jb);
					}
					// The new list is assigned only once it is fully built, so the UI thread never
					// sees a partly filled list.
					jsonobjectList = loadedList;
					state = STATE_FINISH;

				} else {
					state = STATE_ERROR;
				}

			} catch (Exception e) {
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
				// returned STATE_ERROR never reaches the error toast.
				cancel(true); // 执行这个才会去执行onCancelled()
				state = STATE_ERROR;
			}
			return state;
		}

		/**
		 * UI线程 任务执行完成之后的操作(result为doInBackground执行之和的返回值，在doInBackground执行完成之后运行，并在主线程中运行)
		 */
		@Override
		protected void onPostExecute(Integer result) {

			try {
				if (result == null) {// 返回状态值为空时提示网络错误
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					int state = result; // 获取返回状态值
					switch (state) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// Old markers are removed first so results do not stack. If the new list
						// is empty, the map is left with no markers.
						if (overItemT != null) {
							mMapView.getOverlays().remove(overItemT);// 刷新前地图先清除之前的覆盖物
						}
						if (jsonobjectList.size() != 0) {
							overItemT = new OverItemT(marker,
									getApplicationContext(), jsonobjectList);
							// 添加ItemizedOverlay实现类
							mMapView.getOverlays().add(overItemT);
						}
						// 刷新地图
						mMapView.invalidate(); // 程序中更新地图时，如果有多余数据需要清除就使用该方法刷新地图
						String surl = String.format("youhuiList.size():%d",
								jsonobjectList.size());
						break;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 加载覆盖物类
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * Items are added in list order, one for each record whose type is 0 to 4.
		 */
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private double mLat1 = 26.070432;
		private double mLon1 = 119.306228;
		private double mLat2 = 26.070432;
		private double mLon2 = 119.316228;
		private double mLat3 = 26.070432;
		private double mLon3 = 119.326228;
		private Drawable marker;
		private Context mContext;
		private List<JSONObject> mYouhuiList;

		public OverItemT(Drawable marker, Context context,
				List<JSONObject> youhuiList) {
			// Anchors the marker's bottom-centre on its point, so the tip of the pin marks the
			// location.
			super(boundCenterBottom(marker));
			mYouhuiList = youhuiList;
			this.marker = marker;
			this.mContext = context;

			for (int i = 0; i < mYouhuiList.size(); i++) {
				try {
					// The record's "type" picks the entity class, and 2 and 3 both map to Goods.
					// Ypoint is the latitude and Xpoint the longitude, in degrees, scaled to
					// microdegrees.
					switch (mYouhuiList.get(i).getInt("type")) {
					case 0:
						Youhui yh=new Youhui(mYouhuiList.get(i));
						GeoPoint pt = new GeoPoint(
								(int) (((Youhui) yh).getYpoint() * 1E6),// 获取latitude
								(int) (((Youhui) yh).getXpoint() * 1E6));// 获取longitude
						mGeoList.add(new OverlayItem(pt, "", ((Youhui) yh).getAddress()));
						
						break;
					case 1:
						
						Events yh1=new Events(mYouhuiList.get(i));
						GeoPoint pt1 = new GeoPoint(
								(int) (((Events) yh1).getYpoint() * 1E6),// 获取latitude
								(int) (((Events) yh1).getXpoint() * 1E6));// 获取longitude
						mGeoList.add(new OverlayItem(pt1, "", ((Events) yh1).getAddress()));
						
						break;
					case 2:
						
						Goods yh2=new Goods(mYouhuiList.get(i));
						GeoPoint pt2 = new GeoPoint(
								(int) (((Goods) yh2).getYpoint() * 1E6),// 获取latitude
								(int) (((Goods) yh2).getXpoint() * 1E6));// 获取longitude
						mGeoList.add(new OverlayItem(pt2, "", ((Goods) yh2).getAddress()));
						
						break;
					case 3:
						
						Goods yh3=new Goods(mYouhuiList.get(i));
						GeoPoint pt3 = new GeoPoint(
								(int) (((Goods) yh3).getYpoint() * 1E6),// 获取latitude
								(int) (((Goods) yh3).getXpoint() * 1E6));// 获取longitude
						mGeoList.add(new OverlayItem(pt3, "", ((Goods) yh3).getAddress()));
						
						break;
					case 4:
						
						Merchant yh4=new Merchant(mYouhuiList.get(i));
						GeoPoint pt4 = new GeoPoint(
								(int) (((Merchant) yh4).getYpoint() * 1E6),// 获取latitude
								(int) (((Merchant) yh4).getXpoint() * 1E6));// 获取longitude
						mGeoList.add(new OverlayItem(pt4, "", ((Merchant) yh4).getAddress()));
						
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// populate reads size and createItem, so it must run after mGeoList is filled.
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			Point point;
			Projection projection = mapView.getProjection(); // 坐标转换
			// Titles are drawn from last to first, in blue, 30 px left of the marker point, and
			// only for items with a non-empty title.
			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem overLayItem = getItem(index); // 得到给定索引的item

				String title = overLayItem.getTitle();
				// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
				if (title != "" && title != null) {
					point = projection.toPixels(overLayItem.getPoint(), null);

					Paint paintText = new Paint();
					paintText.setColor(Color.BLUE);
					paintText.setTextSize(15);
					canvas.drawText(title, point.x - 30, point.y, paintText); // 绘制文本
				}
			}

			// The markers are drawn after the text, so they paint over any titles.
			super.draw(canvas, mapView, shadow);
			// 调整一个drawable边界，使得(0，0)是这个drawable底部最后一个像素的中点
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Items come straight from mGeoList, so size and createItem stay consistent.
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		/**
		 * 处理当点击事件
		 * 
		 **/
		private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			// Reads the tags set in onTap: key_two holds the type code and key_one the entity.
			// Each type sends a different id extra to its detail screen; types 2 and 3 both open
			// the goods detail.
			public void onClick(View v) {
				Intent itemintent = new Intent();
				switch((Integer) v.getTag(R.string.key_two)){
				case 0:
					itemintent.putExtra("yh_id",
							((Youhui) v.getTag(R.string.key_one)).getId());
					itemintent.setClass(NearbyDiscountMapActivity.this,
							YouhuiDetailActivity.class);
					break;
				case 1:
					itemintent.putExtra("event_id",
							((Events) v.getTag(R.string.key_one)).getId());
					itemintent.setClass(NearbyDiscountMapActivity.this,
							EventsDetailActivity.class);
					break;
				case 2:
					itemintent.putExtra("goods_id",
							((Goods) v.getTag(R.string.key_one)).getGoods_id());
					itemintent.setClass(NearbyDiscountMapActivity.this,
							GoodsDetailActivity.class);
					break;
				case 3:
					itemintent.putExtra("goods_id",
							((Goods) v.getTag(R.string.key_one)).getGoods_id());
					itemintent.setClass(NearbyDiscountMapActivity.this,
							GoodsDetailActivity.class);
					break;
				case 4:
					itemintent.putExtra("id",
							((Merchant) v.getTag(R.string.key_one)).getId());
					itemintent.setClass(NearbyDiscountMapActivity.this,
							MerchantDetailActivity.class);
					break;
				}
				
				startActivity(itemintent);
			}
		};

		// 处理当点击事件(当点击的时候显示PopView)
		@Override
		protected boolean onTap(int i) {
			// Focuses the item and anchors the popup at its point by its bottom-centre. It
			// rebuilds the entity from the record with the same index i to fill the title and
			// content.
			setFocus(mGeoList.get(i));

			GeoPoint pt = mGeoList.get(i).getPoint();
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.BOTTOM_CENTER));

			TextView youhui_title = (TextView) mPopView
					.findViewById(R.id.youhui_title);
			TextView youhui_content = (TextView) mPopView
					.findViewById(R.id.youhui_content);
			try {
				switch (mYouhuiList.get(i).getInt("type")) {
				case 0:
					Youhui yh=new Youhui(mYouhuiList.get(i));
					mPopView.setTag(R.string.key_one, yh);
					// The type code goes into key_two so the popup click can choose the detail
					// screen.
					mPopView.setTag(R.string.key_two, 0);// 分类区分标识
					youhui_title.setText(((Youhui) yh).getTitle());
					youhui_content.setText(((Youhui) yh)
							.getContent());
					
					break;
				case 1:
					Events events=new Events(mYouhuiList.get(i));
					mPopView.setTag(R.string.key_one, events);
					mPopView.setTag(R.string.key_two, 1);// 分类区分标识
					youhui_title.setText(((Events) events).getName());
					youhui_content.setText(((Events) events).getContent());
					
					break;
				case 2:
					Goods goods=new Goods(mYouhuiList.get(i));
					mPopView.setTag(R.string.key_one, goods);
					mPopView.setTag(R.string.key_two, 2);// 分类区分标识
					youhui_title.setText(((Goods) goods).getTitle());
					youhui_content.setText(((Goods) goods).getGoods_brief());
					
					break;
				case 3:
					Goods goods_secKill=new Goods(mYouhuiList.get(i));
					mPopView.setTag(R.string.key_one, goods_secKill);
					mPopView.setTag(R.string.key_two, 3);// 分类区分标识
					youhui_title.setText(((Goods) goods_secKill).getTitle());
					youhui_content.setText(((Goods) goods_secKill).getGoods_brief());
					
					break;
				case 4:
					Merchant merchant=new Merchant(mYouhuiList.get(i));
					mPopView.setTag(R.string.key_one, merchant);
					mPopView.setTag(R.string.key_two, 4);// 分类区分标识
					youhui_title.setText(((Merchant) merchant).getName());
					youhui_content.setText(((Merchant) merchant).getBrief());
					
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mPopView.setVisibility(View.VISIBLE);
			// The same listener instance is reattached on each tap. It reads whatever tags the
			// latest tap stored.
			mPopView.setOnClickListener(listener);
			return true;
		}

		// 处理当点击非覆盖物时 地图变化(点击地图PopView不显示）
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// A tap on the map hides the popup. super.onTap still does the base overlay's tap
			// handling, which dispatches item taps.
			mPopView.setVisibility(View.GONE);
			return super.onTap(pt, mapView);
		}

	}

	// 地图事件监听器
	private class MapViewChangeListener implements MyMapView.OnChangeListener {

		/**
		 * Bounds arrive in microdegrees. Each change with a centre updates centre and zoom, asks
		 * for the address and starts a new load task, so loads can overlap and the last one to
		 * finish sets the markers.
		 */
		@Override
		public void onChange(MapView view, GeoPoint newCenter,
				GeoPoint oldCenter, int newZoom, int oldZoom, int latitudeT,
				int latitudeB, int longitudeL, int longitudeR) {
			// 地图状态改变结束后调用此接口，返回状态参数
			if (newCenter != null) {
				String currentLat = String.format("放大:%d;纬度:%d;经度:%d; " +
						"getLatitudeSpan:%d; getLongitudeSpan:%d",
						view.getZoomLevel(), newCenter.getLatitudeE6(),
						newCenter.getLongitudeE6(), view.getLatitudeSpan(),
						view.getLongitudeSpan());
				String currentLatLng = String.format(
						"latitudeT:%d;" + "latitudeB:%d; longitudeL:%d; " +
								"longitudeR:%d", latitudeT, latitudeB,
						longitudeL, longitudeR);
				latitude = newCenter.getLatitudeE6() / 1e6;
				longitude = newCenter.getLongitudeE6() / 1e6;
				zoom_level = view.getZoomLevel();
				mSearch.reverseGeocode(newCenter);// 获取地址信息
				new LoadYouhuiTask().execute(latitudeT, latitudeB, longitudeL,
						longitudeR);
			}
			if (newCenter != null && !newCenter.equals(oldCenter) && newZoom != oldZoom) {// 地图缩放调用
			} else if (newCenter != null && newCenter.equals(oldCenter)) {// 点击地图时调用
			}
		}
	}
}
