/*
 * Shows a map with a driving route from the user's last known position to a destination passed in
 * the intent. onCreate makes sure the application-wide map manager exists and sets up the MapView.
 * When online and a position is held in UsersUtil.point, it starts an asynchronous driving search
 * whose result MySearchListener draws as a route overlay. Without a position the map centers on a
 * fixed default point and no route is searched. Buttons toggle satellite imagery and live traffic,
 * and the activity forwards its lifecycle calls to the MapView.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

public class PoiDriverLineMap extends Activity {  
    MapView mMapView = null;
 
    MKSearch mMKSearch = null; 
    private NetworkHandler nh;
    private String title,endLat,endLng;
    private TextView bk_btn;
    LocationListener mLocationListener = null;
    MyLocationOverlay mLocationOverlay = null;
    private ImageView map_type_icon;
    private TextView map_type_string;
    private Button lk;
    
    /**
     * Coordinates are integer microdegrees: 22.529048 times 1E6 gives 22529048.
     */
    private static final GeoPoint defPoint = new GeoPoint((int) (22.529048 * 1E6),(int) (114.054909 * 1E6));//默认位置
	public GeoPoint point;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.poidriverline_map);
          nh = NetworkHandler.getInstance(); // 单例访问接口
  		  nh.SetActivityContext(PoiDriverLineMap.this);// 设置当前网络连接Activity
          // 读取标题和终点坐标
  		  title = this.getIntent().getStringExtra("title");
  		  // lat and lng arrive as decimal-degree strings and are parsed only when a route is
  		  // searched.
  		  endLat = this.getIntent().getStringExtra("lat");
  		  endLng = this.getIntent().getStringExtra("lng");
        // 地图初始化
          HrxtApplication app = (HrxtApplication)this.getApplication();
          // The manager is stored on the application so map screens share one instance. It is
          // created and initialized only on first use, and MKSearch.init below needs it.
          if (app.mBMapManager == null) {
		          app.mBMapManager = new BMapManager(getApplicationContext());
		          /**
		           * 如果BMapManager没有初始化则初始化BMapManager
		           */
		          app.mBMapManager.init(new HrxtApplication.MyGeneralListener());
	      }
	    mMapView = (MapView)findViewById(R.id.bmapView);
	    mMapView.setBuiltInZoomControls(false);  //不启用内置的缩放控件
	    MapController mMapController=mMapView.getController();  // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.setZoom(12);
	    mMapController.enableClick(true);
	    //设定地图中心点
	    if(!NetworkHandler.isConnect(PoiDriverLineMap.this)){
    		Toast.makeText(PoiDriverLineMap.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
	    }else{
			if(UsersUtil.point != null){
				//设定起点和终点
				MKPlanNode start = new MKPlanNode();
			    // The start is a new GeoPoint built from the shared point's microdegree values.
			    start.pt = new GeoPoint(UsersUtil.point.getLatitudeE6(),UsersUtil.point.getLongitudeE6());
			    MKPlanNode end = new MKPlanNode();
			    // Degrees are scaled and truncated to microdegrees, so "22.5" becomes 22500000.
			    end.pt = new GeoPoint((int) (Double.parseDouble(endLat) * 1E6),(int) (Double.parseDouble(endLng) * 1E6));
			    mMKSearch = new MKSearch();
			    mMKSearch.init(app.mBMapManager, new MySearchListener());
			    mMKSearch.setDrivingPolicy(0);//设置驾车路线规划策略
			    // The search runs asynchronously with only start and end nodes and null cities,
			    // and the route arrives in onGetDrivingRouteResult.
			    mMKSearch.drivingSearch(null, start, null, end);//驾车路线规划
			    // The map centers on the start while the route is being planned.
			    mMapController.setCenter(UsersUtil.point);
			}else{
				mMapController.setCenter(defPoint);
				Toast.makeText(PoiDriverLineMap.this, "暂时未取得当前位置，无法规划驾车线路.", Toast.LENGTH_LONG).show();
			}
	    }
	    //设置更换地图类型
		map_type_icon = (ImageView) this.findViewById(R.id.map_type_icon);
        map_type_string = (TextView) this.findViewById(R.id.map_type_string);
        map_type_icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                       // After each tap the label and icon name the other mode, the one the next
                       // tap will switch to.
                       if (mMapView.isSatellite()) {
                                map_type_string.setText("卫星");
                                mMapView.setSatellite(false);
                                map_type_icon.setBackgroundResource(R.drawable.main_map_mode_satellite_normal);
                        } else {
                                map_type_string.setText("地图");
                                mMapView.setSatellite(true);
                                map_type_icon.setBackgroundResource(R.drawable.main_map_mode_plain_normal);
                        }
                     }
         });
		// 导航返回
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiDriverLineMap.this.finish();
			}});
		//显示实时路况
		lk=(Button) findViewById(R.id.lk);
		lk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button background mirrors the traffic layer state after each toggle, and a
                // toast confirms the change.
                if(mMapView.isTraffic()){
                    lk.setBackgroundResource(R.drawable.lk_off);
                    mMapView.setTraffic(false);
      				Toast.makeText(PoiDriverLineMap.this, "实时路况已关闭!", Toast.LENGTH_LONG).show();
                } else {
                	lk.setBackgroundResource(R.drawable.lk_on);
                    mMapView.setTraffic(true);
                    Toast.makeText(PoiDriverLineMap.this, "实时路况已开启!", Toast.LENGTH_LONG).show();
                }
            }
        });
  }
  //地图生命周期
  @Override
  protected void onPause() {
          // The MapView must get each activity lifecycle call so it can pause and resume drawing
          // and release its resources in destroy.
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
          mMapView.destroy();
          super.onDestroy();
  }
  @Override
  protected void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          // The map's own view state is saved alongside the activity's and restored in
          // onRestoreInstanceState.
          mMapView.onSaveInstanceState(outState);
  }
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
          super.onRestoreInstanceState(savedInstanceState);
          mMapView.onRestoreInstanceState(savedInstanceState);
  }
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			PoiDriverLineMap.this.finish();
		}else if (keyCode == KeyEvent.KEYCODE_MENU ) {
			this.openOptionsMenu();
		}
		// Back and menu are always consumed, and other keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
  
  /**
   * 搜索结果监听
   */
  class MySearchListener implements MKSearchListener{
		/**
		 * Callbacks this screen does not use are left empty because the listener interface
		 * requires them.
		 */
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// A non-zero error, no result or no first plan only shows a toast, leaving the map
			// without a route.
			if(error != 0 || res == null || res.getPlan(0) == null){
				Toast.makeText(PoiDriverLineMap.this, "暂无相关驾车路线 ！", Toast.LENGTH_SHORT).show();
	    		return; 
	    	}else{
				// The overlay is bound to this activity and its MapView. Clearing all overlays
				// first keeps repeated results from stacking routes.
				RouteOverlay routeOverlay = new RouteOverlay(PoiDriverLineMap.this,mMapView);  
				// 此处仅展示一个方案作为示例  
				routeOverlay.setData(res.getPlan(0).getRoute(0));  
				// 清除其他图层  
				mMapView.getOverlays().clear();  
				// 添加路线图层  
				mMapView.getOverlays().add(routeOverlay);  
				// 执行刷新使生效  
				mMapView.refresh();
	    	}
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// Only failure is reported here, and a successful POI result is not displayed.
			if(error != 0 || res == null){
				Toast.makeText(PoiDriverLineMap.this, "暂无相关结果 ！", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult mkShareUrlResult, int i, int i2) {

		}
	    public void onGetRGCShareUrlResult(String msg, int iError) {}
	}
  
}
