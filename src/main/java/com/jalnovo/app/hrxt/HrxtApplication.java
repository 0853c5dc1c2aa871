/*
 * Process-wide setup that records itself as a static singleton, initialises the Baidu map engine
 * and registers a location listener. Map key and network callbacks show toasts and set
 * m_bKeyRight. Each location fix is copied into static fields of UsersUtil.
 */
package com.jalnovo.app.hrxt;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

//Application全局对象
public class HrxtApplication extends Application {
	private static HrxtApplication mInstance = null;
	/**
	 * Starts true and is changed by the permission callback in MyGeneralListener.
	 */
	public boolean m_bKeyRight = true;
	public LocationClient mLocationClient = null;
	private MyLocationListenner myListener = new MyLocationListenner();
	BMapManager mBMapManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initEngineManager, because its failure toast and the listeners reach
		// the context through getInstance().
		mInstance = this;
		this.initEngineManager(this);
		// The client is only created and given a listener here; nothing in this class starts it.
		mLocationClient = new LocationClient(getApplicationContext());
		/**
		*注册监听函数
		*/
		mLocationClient.registerLocationListener(myListener);
	
	}
	
	public void initEngineManager(Context context) {
		// An existing manager is reused and only init is called again.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(HrxtApplication.getInstance().getApplicationContext(), 
					 "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	
	public static HrxtApplication getInstance() {
		return mInstance;
	}
	/**
	 * True when the character lies in a CJK ideograph block, CJK symbols and punctuation, half- or
	 * full-width forms, or general punctuation; a full-width comma qualifies but Latin letters do
	 * not.
	 */
	private static boolean isChinese(char c)
	   {
		        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
		                     ||ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS              
		                     ||ub ==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
		                     ||ub ==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
		                     ||ub ==Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
		                     ||ub ==Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
		                     ||ub ==Character.UnicodeBlock.GENERAL_PUNCTUATION) 
		            {         
		                return true;     
		            }     
		        return false;    
		  }  
	/**
	 * Every character must pass: "北京" passes, "Beijing" fails at its first character, and an empty
	 * string returns true because the loop never runs. A null argument throws at toCharArray.
	 */
	public static boolean isChinese(String strName)
   {
	        char[] ch = strName.toCharArray();
		        for (int i = 0; i < ch.length; i++) {
			     char c = ch[i];
		             if (!isChinese(c)) {
				     return false;
			    }   
		}     
       return true;    
	}  
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {        
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a message; other network states are ignored.
			if (iError == 2) {
				Toast.makeText(HrxtApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
				Toast.LENGTH_LONG).show();
				}
			else if (iError == 3) {
				Toast.makeText(HrxtApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
				Toast.LENGTH_LONG).show();
				}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero code marks the key as rejected and shows the code; zero marks it
			// accepted.
			if (iError != 0) {
				Toast.makeText(HrxtApplication.getInstance().getApplicationContext(), "AndroidManifest.xml 文件输入正确的授权Key,并检查您的网络连接是否正常！error: "+iError, Toast.LENGTH_LONG).show();
				HrxtApplication.getInstance().m_bKeyRight = false;
				}
				else
				{
					HrxtApplication.getInstance().m_bKeyRight = true;
					Toast.makeText(HrxtApplication.getInstance().getApplicationContext(),
					"key认证成功", Toast.LENGTH_LONG).show();
				}
			}
		}	
		public class MyLocationListenner implements BDLocationListener  {
			@Override
			public void onReceiveLocation(BDLocation location) {
			   
			   
			   // Fixes with no city are skipped, leaving the previous UsersUtil values in place.
			   if (location == null)
				 return ;
			   if(location.getCity()!=null&&!location.getCity().equals("")){		  
				   try{ 
			    NetworkHandler.getNetWorkType(HrxtApplication.this);
			    
			    // A city not made wholly of CJK characters is treated as UTF-8 bytes read as
			    // ISO-8859-1 and re-decoded. Pure ASCII such as "Beijing" comes through unchanged,
			    // since those bytes are the same in both charsets. A null address becomes empty
			    // only on this branch.
			    if(!isChinese(location.getCity()))
			    {
				    UsersUtil.localName=new String(location.getCity().getBytes("ISO-8859-1"),"UTF-8");
				    UsersUtil.localAddress=location.getAddrStr()==null?"":new String(location.getAddrStr().getBytes("ISO-8859-1"),"UTF-8");
			    }else{
				    UsersUtil.localName=location.getCity();
				    UsersUtil.localAddress=location.getAddrStr();
			    }
			    UsersUtil.lat=String.valueOf(location.getLatitude());
			    UsersUtil.lon=String.valueOf(location.getLongitude());
			    // GeoPoint takes microdegrees, so latitude 31.23 becomes 31230000; the int cast
			    // truncates toward zero.
			    UsersUtil.point =new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
			    
			   }catch(Exception e){
			    e.printStackTrace();
		
			   }
			  }		
		}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	  }
	}

}
