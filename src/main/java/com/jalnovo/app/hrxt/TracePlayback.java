/*
 * Shows a vehicle's recorded GPS trace for a time window on a Baidu map, along with trip
 * statistics passed in through the Intent. onCreate reads the extras, sets up the map and its
 * toggle buttons, then calls init if the network is up. init fetches the point list on a
 * background thread. If points come back, it posts message 102 to handler_refresh, which fills the
 * statistic labels and calls addTrace to draw the red line, start/end markers and time labels. If
 * the list is empty, it starts device location and shows the current position instead.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalnovo.app.hrxt.model.GpsInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.math.BigDecimal;
import java.util.List;

/**
 * 轨迹回放
 * 
 */
public class TracePlayback extends Activity {

	/**
	 * Static, so every instance of this activity shares one reference; each onCreate replaces it
	 * with the view from its own layout.
	 */
	static MapView mMapView = null;
	private MyOverlay overlay;
	LocationClient mLocClient;
	MyLocationOverlay mLocationOverlay = null;
	LocationListener mLocationListener = null;
	private MapController mMapController = null;
	/**
	 * Written by the background task in init: null means the fetch failed, empty means no points,
	 * and addTrace and drawLine are only reached when it holds at least one point.
	 */
	public List<GpsInfo> list;
	private NetworkHandler nh;
	/**
	 * Created only in the empty-list branch of init, before the listener is registered, because
	 * onReceiveLocation writes each fix into it.
	 */
	LocationData locData = null;
	locationOverlay myLocationOverlay = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private TextView mBack;
	private TextView map_type_string, tripTime, avgSpeed, totalMile, topSpeed,
			avgOil, totalOil;
	private ImageView map_type_icon;
	public Button lk;
	// 是否手动触发请求定位
	boolean isRequest = false;
	// 是否首次定位
	boolean isFirstLoc = true;
	// 车牌
	public String carnumber = "";
	public String obdId = "";
	// 起止时间
	public String startTime = "";
	public String endTime = "";
	public String tripMileString = "";// 总里程
	public String tripTimeString = "";// 总行程时间
	public String avgSpeedString = "";// 平均速度
	public String topSpeedString = "";// 最高速度
	public String lingerString = "";// 怠速
	public String avgOilString = "";// 平均油耗
	public String totalOilString = "";// 总油耗
	/**
	 * Overwritten in onCreate from the "type" extra; the value "1" makes the totals panel visible.
	 */
	public String typeString = "0";
	private LinearLayout totalLin;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Copies each fix into locData and pushes it to the location overlay. On the first fix,
		 * the map is centred on it and switched to follow mode; later fixes only move the marker,
		 * since isFirstLoc is cleared after every fix.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// 手动定位请求或首次定位成功，则定位图层显示至地图中心点
			if (isRequest || isFirstLoc) {
				Log.d("LocationOverlay", "receive location, animate to it");
				// GeoPoint takes integer microdegrees, so degrees are scaled by 1e6 and truncated,
				// e.g. 31.2304 becomes 31230400.
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
				// 设置定位图层跟随
				myLocationOverlay
						.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_trace);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		typeString = getIntent().getStringExtra("type");
		carnumber = getIntent().getStringExtra("carnumber");
		obdId = getIntent().getStringExtra("obdId");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");

		tripMileString = getIntent().getStringExtra("tripMile");
		tripTimeString = getIntent().getStringExtra("tripTime");
		avgSpeedString = getIntent().getStringExtra("avgSpeed");
		topSpeedString = getIntent().getStringExtra("topSpeed");
		avgOilString = getIntent().getStringExtra("avgOil");
		totalOilString = getIntent().getStringExtra("totalOil");

		// The map manager is kept on the application object and created only when absent, so later
		// openings of this screen reuse it.
		HrxtApplication app = (HrxtApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new HrxtApplication.MyGeneralListener());
		}
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(12);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		tripTime = (TextView) findViewById(R.id.tripTime);
		totalOil = (TextView) findViewById(R.id.totalOil);
		avgOil = (TextView) findViewById(R.id.avgOil);
		topSpeed = (TextView) findViewById(R.id.topSpeed);
		avgSpeed = (TextView) findViewById(R.id.avgSpeed);
		totalMile = (TextView) findViewById(R.id.totalMile);
		mBack = (TextView) findViewById(R.id.bk_btn);
		map_type_string = (TextView) findViewById(R.id.map_type_string);
		map_type_icon = (ImageView) findViewById(R.id.map_type_icon);
		lk = (Button) findViewById(R.id.lk);
		totalLin = (LinearLayout) findViewById(R.id.totalLin);

		map_type_icon = (ImageView) findViewById(R.id.map_type_icon);
		map_type_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label names the mode the next tap switches to: leaving satellite view shows
				// "卫星", entering it shows "地图".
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

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 开启实时路况
		lk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the live traffic layer; the button image and toast always reflect the
				// state just set.
				if (mMapView.isTraffic()) {
					lk.setBackgroundResource(R.drawable.lk_off);
					mMapView.setTraffic(false);
					Toast.makeText(TracePlayback.this, "实时路况已关闭!",
							Toast.LENGTH_LONG).show();

				} else {
					lk.setBackgroundResource(R.drawable.lk_on);
					mMapView.setTraffic(true);
					Toast.makeText(TracePlayback.this, "实时路况已开启!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Without a connection init is never called, so list stays null and no trace or location
		// is shown.
		if (!NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		} else {
			// Only type "1" reveals the totals panel; init may hide it again when no points are
			// found.
			if (typeString.equals("1")) {
				totalLin.setVisibility(View.VISIBLE);
			}
			init();
		}

	}

	/**
	 * 绘制轨迹覆盖物
	 */
	public void addTrace() {
		// Requires a non-empty list, since it reads the first and last points. The previous marker
		// overlay is removed before a new one is built; the line and text overlays are added fresh
		// on each call.
		Drawable marker = getResources().getDrawable(R.drawable.dian);
		// 为maker定义位置和边界
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// 添加
		mMapView.getOverlays().remove(overlay);
		// The "dian" drawable is only the overlay's default, because both items below get their
		// own start and end markers.
		overlay = new MyOverlay(marker, mMapView);

		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay);
		graphicsOverlay.setData(drawLine(list));

		// The start marker uses the first point and its time as title and snippet; with a single
		// point, the start and end markers coincide.
		GeoPoint spoint = new GeoPoint(
				(int) (new Double(list.get(0).getLat()) * 1E6),
				(int) (new Double(list.get(0).getLng()) * 1E6));
		OverlayItem soverlayItem = new OverlayItem(spoint, list.get(0).getTime(), list
				.get(0).getTime());

		GeoPoint epoint = new GeoPoint(
				(int) (new Double(list.get(list.size() - 1).getLat()) * 1E6),
				(int) (new Double(list.get(list.size() - 1).getLng()) * 1E6));
		OverlayItem eoverlayItem = new OverlayItem(epoint,
				list.get(list.size() - 1).getTime(),
				list.get(list.size() - 1).getTime());

		soverlayItem.setMarker(getResources()
				.getDrawable(R.drawable.m_s_point));

		eoverlayItem.setMarker(getResources()
				.getDrawable(R.drawable.m_e_point));

		overlay.addItem(soverlayItem);
		overlay.addItem(eoverlayItem);
		mMapView.getOverlays().add(overlay);

		// 起终点文字覆盖物
		TextOverlay textOverlay = new TextOverlay(mMapView);
		// Each end of the trace gets a time label in addition to its marker, built by drawText.
		mMapView.getOverlays().add(textOverlay);
		textOverlay.addText(drawText(list.get(0)));
		textOverlay.addText(drawText(list.get(list.size() - 1)));

		// 刷新地图并移动到轨迹中间点
		GpsInfo p = list.get(Math.max(list.size() / 2 - 1, 0));
		// The centring point is element size/2-1, clamped at 0: 10 points give index 4, and 1
		// point gives index 0 instead of -1.
		GeoPoint pt = new GeoPoint((int) (new Double(p.getLat()) * 1E6),
				(int) (new Double(p.getLng()) * 1E6));
		mMapView.refresh();
		mMapView.getController().animateTo(pt);
	}

	/**
	 * 画文字
	 * 
	 * @param gi
	 * @return
	 */
	public TextItem drawText(GpsInfo gi) {
		// Builds a label at the point showing its time string: blue text at full opacity, size 30,
		// on a green background with alpha 50 of 255.
		int lat = (int) (new Double(gi.getLat()) * 1E6);
		int lon = (int) (new Double(gi.getLng()) * 1E6);
		TextItem item = new TextItem();
		item.pt = new GeoPoint(lat, lon);
		item.text = gi.getTime();
		item.fontSize = 30;
		Symbol symbol = new Symbol();
		Symbol.Color bgColor = symbol.new Color();
		bgColor.red = 0;
		bgColor.blue = 0;
		bgColor.green = 255;
		bgColor.alpha = 50;
		Symbol.Color fontColor = symbol.new Color();
		fontColor.alpha = 255;
		fontColor.red = 0;
		fontColor.green = 0;
		fontColor.blue = 255;
		item.align = 0;
		item.fontColor = fontColor;
		item.bgColor = bgColor;
		return item;
	}

	/**
	 * Opens a progress dialog, then fetches the trace off the main thread; the dialog is dismissed
	 * in onPostExecute whichever outcome occurs.
	 */
	public void init() {
		nh.popProgress(this, R.string.l_get_trace);
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// Runs on the worker thread; the returned 1L is ignored, and the outcome is
				// conveyed only through list.
				list = nh.GetObdTraceListFromServer(obdId,
						startTime, endTime);
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result) {
				// Three outcomes: points found draw the trace, an empty list falls back to live
				// location, and null reports an unstable network.
				if (list != null) {
					if (list.size() > 0) {
						// Drawing is routed through handler_refresh with code 102, which is the
						// only code it acts on.
						Message message = new Message();
						message.what = 102;
						handler_refresh.sendMessage(message);
					} else {
						// 定位开始
						mLocClient = new LocationClient(TracePlayback.this); // 声明LocationClient类
						locData = new LocationData();
						mLocClient.registerLocationListener(myListener);
						LocationClientOption option = new LocationClientOption();
						option.setOpenGps(true); // 打开gps
						// Requests bd09ll coordinates, the latitude/longitude system used by Baidu
						// maps, so fixes line up with the map.
						option.setCoorType("bd09ll"); // 设置坐标类型
						mLocClient.setLocOption(option);
						mLocClient.start();

						myLocationOverlay = new locationOverlay(mMapView);
						myLocationOverlay.setData(locData);
						mMapView.getOverlays().add(myLocationOverlay);
						myLocationOverlay.enableCompass();
						mMapView.refresh();

						// 没有轨迹数据时的处理
						totalLin.setVisibility(View.GONE);
						Toast.makeText(TracePlayback.this,
								"亲，指定时间段内没有查询到轨迹数据!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(TracePlayback.this,
							"亲，当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG)
							.show();
				}

				nh.dismissCurrentDlg();
			}
		}.execute();
	}

	/**
	 * Handler for message 102: fills the statistic labels with their units, formats the trip time,
	 * then draws the trace.
	 */
	final Handler handler_refresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				// 总油耗
				totalOil.setText(totalOilString + "L");
				avgOil.setText(avgOilString + "L/100KM");
				topSpeed.setText(topSpeedString + "KM/H");
				avgSpeed.setText(avgSpeedString + "KM/H");
				// 行程时间及总里程
				if (tripTimeString != null && !tripTimeString.equals("")) {
					// Trip time arrives in minutes. Up to 60 it is shown as is; above 60 it
					// becomes hours rounded half-up to one decimal, and the tenths digit times 6
					// gives minutes. For example, "135" gives 2.25, which rounds to 2.3 and is
					// shown as 2小时18分钟.
					Float tripMinutes = Float.parseFloat(tripTimeString);
					if (tripMinutes > 60) {
						Float roundedMinutes = new BigDecimal((float) tripMinutes)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						float tripHours = new BigDecimal(roundedMinutes.floatValue() / 60)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						String tripHoursText = String.valueOf(tripHours);
						// Splits the decimal string at its point: the part before becomes the
						// hours and the single digit after becomes the tenths.
						String hour = tripHoursText.substring(0, tripHoursText.indexOf("."));
						String minute = tripHoursText.substring(
								tripHoursText.indexOf(".") + 1, tripHoursText.length());
						tripTime.setText(hour + "小时" + (Integer.parseInt(minute) * 6) + "分钟");
					} else {
						tripTime.setText(tripTimeString + "分钟");
					}
					// Mileage is shown only when a trip time was supplied, because it sits inside
					// that check.
					totalMile.setText(tripMileString);
				}

				// addTrace runs whether or not trip time was present.
				addTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 添加轨迹路径覆盖物
	 * 
	 * @param traces
	 * @return
	 */
	public Graphic drawLine(List<GpsInfo> traces) {
		// Converts every point, in order, to microdegree GeoPoints and joins them into an opaque
		// red polyline of width 5.
		GeoPoint[] linePoints = new GeoPoint[traces.size()];
		for (int i = 0; i < traces.size(); i++) {
			int lat = (int) (new Double(traces.get(i).getLat()) * 1E6);
			int lon = (int) (new Double(traces.get(i).getLng()) * 1E6);
			GeoPoint p = new GeoPoint(lat, lon);
			linePoints[i] = p;
		}
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(linePoints);
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 5);
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;
	}

	/**
	 * Marker overlay for the start and end points. Item taps return true, so they are consumed
	 * with no action; taps on empty map area return false and pass on.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}
	}

	// 覆写定位图层的原因是想取消onTap事件
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only on its first press event; repeats from a held key are still consumed.
		// Menu opens the options menu, and both keys report the event as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		} 
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Forwards the activity's pause and resume to the map view, which needs these lifecycle
		// calls.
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
		// The location client exists only when the empty-list branch of init ran, hence the null
		// check.
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view stores its own state in the same bundle, which onRestoreInstanceState
		// passes back to it.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
