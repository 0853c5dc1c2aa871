/*
 * Shows a vehicle's last reported position on a Baidu map once the user enters a security
 * password, and shows the phone's own location when the server has no position for the car.
 * onCreate reads the car number, OBD id and factory id from the launching intent and wires the
 * traffic, map-type, back and refresh buttons. If the device is online and an OBD id is present,
 * it opens the password dialog. A correct password sets ischeck and calls findCarPosition, which
 * fetches a GpsInfo on a background thread. It then either posts message 102 to handler_refresh to
 * draw the car marker and info panel, or starts a LocationClient whose listener feeds
 * locationOverlay. Lifecycle callbacks are forwarded to the MapView.
 */
package com.jalnovo.app.hrxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalnovo.app.hrxt.model.GpsInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：百度地图展示
 */
public class MyLocationMap extends Activity {
	
	static View mPopView = null;
	private MapView mMapView = null;// 地图View
	public TextView mBack;// 返回Button
	private MapController mMapController = null;
	
	private NetworkHandler nh;
	private String carnumber;
	private String obdId;
	private String factoryId;
	private Button lk;
	private ImageView map_type_icon;
	public TextView map_type_string;
	
	private TextView fresh;
	
	private Drawable marker;
	private OverlayItem overlayItem;
	Map<String, Object> map;
	
	private TextView address_string;
	private TextView carCard_string;
	private ImageView car_icon;
	private LinearLayout carLin;

	private TextView time_string;
	/**
	 * Written by doInBackground on a worker thread and read on the main thread by onPostExecute
	 * and handler_refresh, which run only after the fetch has returned.
	 */
	private GpsInfo gpsInfoResult;
	
	LocationListener mLocationListener = null;
	/**
	 * Recreated in each phone-location fallback and then changed in place by MyLocationListenner;
	 * it must be set before the LocationClient starts delivering fixes.
	 */
	LocationData locData = null;

	public GeoPoint point;
	private MyOverlay overlay;
	
	/*
	 * 我的位置附加图层部分
	 */
	
	LocationClient mLocClient;
	locationOverlay myLocationOverlay = null;
	
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * True until the first fix arrives, so only the first fix (or a manual request) moves the map
	 * to the phone's position.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Set once the password is accepted and never cleared, so for the rest of this activity's life
	 * the refresh button fetches the position without asking again.
	 */
	private boolean ischeck=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_location_map);
		// The shared NetworkHandler is given this activity before any request, progress dialog or
		// password lookup goes through it.
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(MyLocationMap.this);
		
		carnumber = getIntent().getStringExtra("carnumber");
		obdId = getIntent().getStringExtra("obdId");
		factoryId = getIntent().getStringExtra("factoryId");
		
		car_icon = (ImageView) findViewById(R.id.car_icon);
		address_string = (TextView) findViewById(R.id.address_string);
		time_string = (TextView) findViewById(R.id.time_string);
		carCard_string = (TextView) findViewById(R.id.carCard_string);
		carLin = (LinearLayout) findViewById(R.id.carLin);
		
		HrxtApplication app = (HrxtApplication) this.getApplication();
		// The BMapManager lives on the application object, so it is created and initialized only
		// once and later map screens reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(
					new HrxtApplication.MyGeneralListener());
		}
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		// Starting zoom; a successful car fix raises it to 17 in handler_refresh.
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		
		marker = getResources().getDrawable(R.drawable.location_device);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		lk = (Button) findViewById(R.id.lk);
		map_type_icon = (ImageView) findViewById(R.id.map_type_icon);
		mBack = (TextView) findViewById(R.id.bk_btn);
		fresh = (TextView) findViewById(R.id.fresh);
		map_type_string = (TextView) findViewById(R.id.map_type_string);

		lk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the traffic layer from its current state; the button image and toast
				// describe the new state.
				if (mMapView.isTraffic()) {
					lk.setBackgroundResource(R.drawable.lk_off);
					mMapView.setTraffic(false);
					Toast.makeText(MyLocationMap.this, "实时路况已关闭!", Toast.LENGTH_LONG)
							.show();

				} else {
					lk.setBackgroundResource(R.drawable.lk_on);
					mMapView.setTraffic(true);
					Toast.makeText(MyLocationMap.this, "实时路况已开启!", Toast.LENGTH_LONG)
							.show();

				}
			}
		});

		map_type_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label names the mode the next tap will switch to, so it reads "卫星" while the
				// plain map is shown and "地图" while satellite is shown.
				if (mMapView.isSatellite()) {
					map_type_string.setText("卫星");
					mMapView.setSatellite(false);

					map_type_icon
							.setBackgroundResource(R.drawable.main_map_mode_satellite_normal);

				} else {
					map_type_string.setText("地图");
					mMapView.setSatellite(true);

					map_type_icon
							.setBackgroundResource(R.drawable.main_map_mode_plain_normal);

				}
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		fresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(!NetworkHandler.isConnect(MyLocationMap.this)){
					Toast.makeText(MyLocationMap.this,"当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
				}else{
					
					// After a correct password, refresh goes straight to the server fetch. Before
					// that, it reopens the password dialog, but only when a vehicle id is present.
					if(ischeck==true){
						if(!NetworkHandler.isConnect(MyLocationMap.this)){
							Toast.makeText(MyLocationMap.this,"当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
						}else{
							findCarPosition();
						}
					}else{
						if(!NetworkHandler.isConnect(MyLocationMap.this)){
							Toast.makeText(MyLocationMap.this,"当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
						}else{
							if(!obdId.equals("")){
								checkPassword();
							}else{
								Toast.makeText(MyLocationMap.this,"亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		});
		
		//获取车辆信息
		
		if(!NetworkHandler.isConnect(this)){
			Toast.makeText(MyLocationMap.this,"当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}else{
			// An empty OBD id means no vehicle is bound, so a toast is shown instead of the
			// password dialog.
			if(!obdId.equals("")){
				checkPassword();
			}else{
				Toast.makeText(MyLocationMap.this,"亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	final Handler handler_refresh = new Handler() {
		public void handleMessage(Message msg) {
			// Message 102 is posted only by findCarPosition when the server returned a non-empty
			// latitude; any other message just goes to the base handler.
			if (msg.what == 102) {
				
				// A fresh overlay is built for each result, and the overlay list is cleared below,
				// so only the latest car marker stays on the map.
				overlay = new MyOverlay(marker, mMapView);
				carLin.setVisibility(View.VISIBLE);
				carCard_string.setText(carnumber);
				time_string.setText(gpsInfoResult.getTime());
				address_string.setText(gpsInfoResult.getAddress());
				
				try {
					Field field;
					// Picks the car icon by factory id through reflection, so factoryId "7" reads
					// the static field R.drawable.hr_7. If no such field exists, the exception is
					// caught and the icon is left as it was.
					field = R.drawable.class.getField("hr_"+factoryId);
					int r_id = field.getInt(field.getName());
					car_icon.setBackgroundResource(r_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Latitude and longitude strings become integer microdegrees, so "31.2" becomes
				// 31200000. A string that is not a number throws here.
				point = new GeoPoint((int) (new Double(gpsInfoResult.getLat()) * 1E6),
						(int) (new Double(gpsInfoResult.getLng()) * 1E6));
				overlayItem = new OverlayItem(point, gpsInfoResult.getTime(),
						gpsInfoResult.getTime());
				overlayItem.setMarker(marker);
				/**
				 * 更新ic_markr到地图
				 */
				overlay.addItem(overlayItem);

				// Clearing also removes any my-location overlay added by an earlier fallback,
				// leaving only the car marker.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(overlay);
				// The zoom is set before centering so the view lands on the car at street level.
				mMapView.getController().setZoom(17);
				mMapView.refresh();
				mMapView.getController().setCenter(point);
				
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("ResourceAsColor") 
	public void checkPassword(){
		final Dialog dialog = new Dialog(this);   
		Window window = dialog.getWindow();   
		window.setContentView(R.layout.checkpassword);                                                                    
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		WindowManager.LayoutParams lp = window.getAttributes();  
		window.setAttributes(lp);
		dialog.show();
		
		final EditText check_password=(EditText)window.findViewById(R.id.check_password);
		
		// The soft keyboard is requested 998 ms after the dialog is shown. The task runs once on
		// the timer's own thread and then cancels the timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		public void run() {
			InputMethodManager inputManager = (InputMethodManager) check_password
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(check_password, 0);
			timer.cancel();
		}
			}, 998);
		
		final TextView tips=(TextView)window.findViewById(R.id.tips);
		TextView submit=(TextView)window.findViewById(R.id.submit);
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String checkpassString = check_password.getText().toString();
				
				// An empty entry only shows a tip and keeps the dialog open.
				if (checkpassString == null
						|| checkpassString.equals("")) {
					tips.setVisibility(View.VISIBLE);
					tips.setText("亲, 必须输入安防密码!");
				}
				else{
					// When NetworkHandler holds no stored password (null or empty), the entry must
					// match a fixed built-in code. Otherwise it must equal the stored password
					// exactly, compared case-sensitively.
					if (nh.getCheckPassWord() == null
							|| nh.getCheckPassWord().equals("")) {

						if (checkpassString.equals("1234")) {
							
							// The flag is set before the fetch, so a later refresh skips the
							// dialog even if this fetch fails.
							ischeck=true;
							dialog.dismiss();
							if(!NetworkHandler.isConnect(MyLocationMap.this)){
								Toast.makeText(MyLocationMap.this,"当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
							}else{
								findCarPosition();
							}
							
						} else {
							
							tips.setVisibility(View.VISIBLE);
							tips.setText("亲, 安防密码错误!");

						}
					} else {
						if (checkpassString.equals(nh.getCheckPassWord())) {
							
							ischeck=true;
							dialog.dismiss();
							if(!NetworkHandler.isConnect(MyLocationMap.this)){
								Toast.makeText(MyLocationMap.this,"当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
							}else{
								findCarPosition();
							}
							
						} else {
							tips.setVisibility(View.VISIBLE);
							tips.setText("亲, 安防密码错误!");
						}
					}
				}
			}
		});
	}
	
	/**
	 *	获取车辆的最后GPS位置和地址
	 */
	public void findCarPosition() {
		// Stops a client left by an earlier fallback so two location clients do not run at once.
		if (mLocClient != null)
			mLocClient.stop();
		// Every branch of onPostExecute ends by dismissing this progress dialog.
		nh.popProgress(this, R.string.l_get_location);
		new AsyncTask<String, Integer, Long>() {
			protected Long doInBackground(String... temp) {
				gpsInfoResult = nh.GetLocationFromServer(obdId);
				return 1L;
			}

			protected void onPostExecute(Long result) {
				if (result == 1) {
					if (gpsInfoResult != null) {
						// An empty latitude string means the car has no last position, so the same
						// phone-location fallback is used as for a null result.
						if (gpsInfoResult.getLat().equals("")) {
							// Starts phone positioning with GPS in bd09ll coordinates.
							// locationOverlay shares the locData object, so each fix updates that
							// overlay through the listener.
							mLocClient = new LocationClient(MyLocationMap.this);
							locData = new LocationData();
							mLocClient.registerLocationListener(myListener);
							LocationClientOption option = new LocationClientOption();
							option.setOpenGps(true);// 打开gps
							option.setCoorType("bd09ll"); // 设置坐标类型
							mLocClient.setLocOption(option);
							mLocClient.start();
							myLocationOverlay = new locationOverlay(mMapView);
							myLocationOverlay.setData(locData);
							mMapView.getOverlays().add(myLocationOverlay);
							myLocationOverlay.enableCompass();
							// 更新图层数据执行刷新后生效
							mMapView.refresh();
							Toast.makeText(MyLocationMap.this, "车辆暂无最后位置！", Toast.LENGTH_LONG).show();
						} else {
							// Drawing goes through handler_refresh on the main thread. The queued
							// message is handled after this callback returns and the progress
							// dialog is dismissed.
							Message message = new Message();
							message.what = 102;
							handler_refresh.sendMessage(message);
						}
					} else {
						mLocClient = new LocationClient(MyLocationMap.this);
						locData = new LocationData();
						mLocClient.registerLocationListener(myListener);
						LocationClientOption option = new LocationClientOption();
						option.setOpenGps(true);// 打开gps
						option.setCoorType("bd09ll"); // 设置坐标类型
						mLocClient.setLocOption(option);
						mLocClient.start();
						myLocationOverlay = new locationOverlay(mMapView);
						myLocationOverlay.setData(locData);
						mMapView.getOverlays().add(myLocationOverlay);
						myLocationOverlay.enableCompass();
						// 更新图层数据执行刷新后生效
						mMapView.refresh();
						Toast.makeText(MyLocationMap.this, "车辆暂无最后位置！", Toast.LENGTH_LONG).show();
					}
				} else {
					mLocClient = new LocationClient(MyLocationMap.this);
					locData = new LocationData();
					mLocClient.registerLocationListener(myListener);
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);// 打开gps
					option.setCoorType("bd09ll"); // 设置坐标类型
					mLocClient.setLocOption(option);
					mLocClient.start();
					myLocationOverlay = new locationOverlay(mMapView);
					myLocationOverlay.setData(locData);
					mMapView.getOverlays().add(myLocationOverlay);
					myLocationOverlay.enableCompass();
					// 更新图层数据执行刷新后生效
					mMapView.refresh();
					Toast.makeText(MyLocationMap.this, "车辆暂无最后位置！", Toast.LENGTH_LONG).show();
				}

				nh.dismissCurrentDlg();
			}
		}.execute();
	}
	

	/**
	 * The back key finishes the activity only on its first press, not on auto-repeat. The back and
	 * menu keys are always reported as handled; other keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		// The MapView must receive the activity's pause and resume events to pause and resume its
		// own rendering.
		mMapView.onPause();
		super.onPause();
	}



	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map is destroyed, so the listener no longer
		// refreshes a view that is gone.
		if (mLocClient != null)
			mLocClient.stop();

		mMapView.destroy();
		super.onDestroy();
	}

	/*
	 * 地图类相关
	 */

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's state is saved into the same bundle after the activity's own state, and
		// restored from it the same way.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 定位监听，收到新位置时更新我的位置图层
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Copies the fix into the shared locData in place, so the overlay and later reads see
			// the newest values.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc) {
				// 移动地图到定位点
				Log.d("LocationOverlay", "receive location, animate to it");
				// Degrees become integer microdegrees, so a latitude of 39.9 becomes 39900000.
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
				// Following mode keeps the map centered on the phone as later fixes arrive.
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
			}
			// 首次定位完成
			isFirstLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 自定义图层
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * Returning false leaves taps on empty map space to other handlers.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {

			return false;
		}

		/**
		 * Taps on the car marker are consumed and do nothing else.
		 */
		@Override
		public boolean onTap(int index) {
			return true;
		}
	}

	/*
	 * 手机自定义定位图层
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}

	}

}
