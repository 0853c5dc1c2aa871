/*
 * An Android home screen for a logged-in user's vehicle. onCreate checks login, starts PushServer
 * when it is not running, may run a version check, and calls init, which loads the car list in the
 * background and hands it to data_handler to pick the car to show. setCarScreen fills the header
 * and keeps the chosen OBD id in currentObdString, which later button handlers pass to other
 * screens. A manual check runs check() and MyThread together: check() fills checkList, and
 * MyThread drives refresh_handler, which spins an icon and then shows the results through
 * OnlineAdapter. A separate path downloads an update package with a progress dialog and opens the
 * installer.
 */
package com.jalnovo.app.hrxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.model.ValuesInfo;
import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.DateUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.Validator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 车辆医生首页面
 * 
 * */
@SuppressLint("ResourceAsColor")
public class CarDoctor extends Activity implements View.OnClickListener {

	/**
	 * Progress dialog for the update download; created only when the user accepts the update
	 * dialog, then updated through handler.
	 */
	private ProgressDialog pBar;
	
	private TextView refresh;
	
	private LinearLayout onlineLin,faultItemLin,faultcode2Lin;
	private ListView mListView;
	
	private LinearLayout carIconLin,factoryLin,tipsLin,faultLin,alarmLin,starLin,check_bt,checkbtLin,checkLin;
	private ImageView car_icon,checkover_status,checking_status,carselect_icon,cars_check;
	private TextView tips,carCard_string,carFactory_string,status_string,faultitem_title,online_title,faultcode1,faultcode2;
	
	/**
	 * Network and preference helper used by almost every method; it is created in onCreate before
	 * any other use.
	 */
	private NetworkHandler nh = null;
	/**
	 * Car list from the server. init sets it, and data_handler, setCarScreen callers and the car
	 * selection dialog all read it; it stays null until init's task has run.
	 */
	private List<CarInfo> list;
	/**
	 * Result of the last manual check. It is assigned on a worker thread in check() and read on
	 * the UI thread by refresh_handler once the step reaches 1.
	 */
	private List<ValuesInfo> checkList;
	/**
	 * Comma-separated fault codes from the last check that had a non-empty obdCode entry; split
	 * into at most two displayed codes.
	 */
	private String obdCodeString = "";
	/**
	 * OBD id of the car on screen. It stays empty until setCarScreen runs, and the check button
	 * refuses to start while it is empty.
	 */
	private String currentObdString = "";
	private String checkTime = "";
	/**
	 * Fault count parsed from the check result; it is only set when the count is neither "0" nor
	 * empty.
	 */
	private int obdCodeCount = 0;
	
	private OnlineAdapter mAdapter;
	private CarListAdapter carAdapter;
	
	/**
	 * Animation countdown shared between MyThread (writer) and refresh_handler (reader through the
	 * message's step). Each tick lasts 200 ms, and the thread resets it to 31 when done.
	 */
	private int second = 31; // 时间 
	/**
	 * Rotation angle in degrees for the checking icon. It falls by 36 per tick and wraps from 0
	 * back to 360, so one full turn takes ten ticks.
	 */
	private int nstep = 360;
	private MyThread myThread;
	private Thread startThread;
	/**
	 * Kept so MyThread can poll getStatus() and hold the animation until the server result is in.
	 */
	private AsyncTask<String, Integer, Long> checkTask;
	
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		// The helper needs the activity context before the login and preference calls below use
		// it.
		nh = new NetworkHandler();
		nh.SetActivityContext(this);
		setContentView(R.layout.cardoctor);
		
		carIconLin = (LinearLayout)findViewById(R.id.carIconLin);
		factoryLin = (LinearLayout)findViewById(R.id.factoryLin);
		tipsLin = (LinearLayout)findViewById(R.id.tipsLin);
		faultLin = (LinearLayout)findViewById(R.id.faultLin);
		alarmLin = (LinearLayout)findViewById(R.id.alarmLin);
		starLin = (LinearLayout)findViewById(R.id.starLin);
		check_bt = (LinearLayout)findViewById(R.id.check_bt);
		checkbtLin = (LinearLayout)findViewById(R.id.checkbtLin);
		checkLin = (LinearLayout)findViewById(R.id.checkLin);
		onlineLin = (LinearLayout)findViewById(R.id.onlineLin);
		faultItemLin = (LinearLayout)findViewById(R.id.faultItemLin);
		faultcode2Lin = (LinearLayout)findViewById(R.id.faultcode2Lin);
		
		car_icon = (ImageView)findViewById(R.id.car_icon);
		checkover_status = (ImageView)findViewById(R.id.checkover_status);
		checking_status = (ImageView)findViewById(R.id.checking_status);
		carselect_icon = (ImageView)findViewById(R.id.carselect_icon);
		cars_check = (ImageView)findViewById(R.id.cars_check);
		
		tips = (TextView)findViewById(R.id.tips);
		carCard_string = (TextView)findViewById(R.id.carCard_string);
		carFactory_string = (TextView)findViewById(R.id.carFactory_string);
		status_string = (TextView)findViewById(R.id.status_string);
		refresh = (TextView)findViewById(R.id.refresh);
		online_title = (TextView)findViewById(R.id.online_title);
		faultitem_title = (TextView)findViewById(R.id.faultitem_title);
		faultcode1 = (TextView)findViewById(R.id.faultcode1);
		faultcode2 = (TextView)findViewById(R.id.faultcode2);
		
		mListView = (ListView)findViewById(R.id.trouble_online_listView);
		mAdapter = new OnlineAdapter(this);
		carAdapter = new CarListAdapter(this);
		
		carCard_string.setOnClickListener(this);
		carIconLin.setOnClickListener(this);
		factoryLin.setOnClickListener(this);
		carselect_icon.setOnClickListener(this);
		cars_check.setOnClickListener(this);
		refresh.setOnClickListener(this);
		faultLin.setOnClickListener(this);
		alarmLin.setOnClickListener(this);
		starLin.setOnClickListener(this);
		check_bt.setOnClickListener(this);
		
		// Without a login, only the login prompt is shown and nothing is loaded.
		if(!nh.isLogin()){
			tipLogin();
		}else{
			// Starts the push service only when the helper reports it isn't already running, so
			// repeated visits don't start it again.
			boolean isRun = nh.isServiceRunning(CarDoctor.this,PushServer.class.getName());
			if(!isRun){
				Intent serviceIntent = new Intent(CarDoctor.this,PushServer.class);
				startService(serviceIntent);
			}
			
			// A non-empty "isExit" flag means saveExit ran when the user last left with Back. That
			// triggers one version check, and the flag is then cleared so the check runs once per
			// such exit.
			SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
			String isExit = pre.getString("isExit", "");
			if(isExit!=null && !isExit.equals("")){
				checkVersion();
				clearExit();
			}
			// When there is no network, the tip bar explains why and init is skipped; the refresh
			// button retries later.
			if(!NetworkHandler.isConnect(CarDoctor.this)){
				tipsLin.setVisibility(View.VISIBLE);
				tips.setText("亲，当前网络不可用,请检查网络设置!");
			}else{
				init();
			}
		}
	}
	/**
	 * 设置正在使用的车辆
	 * */
	public void setCarScreen(CarInfo ci){
		
		// The selection is written to preferences under "selectObdId", so data_handler can restore
		// the same car next time when the account has several.
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("selectObdId", ci.getObdId());
		edit.commit();
		
		currentObdString = ci.getObdId();
		
		/* 设置车辆图标位置*/
        try{
        	// The icon is looked up by reflection as a drawable field named "hr_" plus the factory
        	// id; getInt ignores its argument for a static field. An unknown factory id throws, is
        	// caught, and leaves the previous icon in place.
        	Field field = R.drawable.class.getField("hr_"+ci.getFactoryId());
        	int r_id=field.getInt(field.getName());
        	car_icon.setBackgroundResource(r_id);
        } catch(Exception e){
        	e.printStackTrace();
        }
        
      //设置车牌号
      	carCard_string.setText(ci.getCarCard());
      	//设置当前车辆厂商信息
      	carFactory_string.setText("车型: "+nh.findNameByFactoryId(ci.getFactoryId())+
      			"-"+nh.findNameByModelId(ci.getModelId())+"-"+ci.getDisPlayMentString()+"L");
      	
      //设置爱车的状态&&上次检测日期
      	String statusKey = "car_status_"+currentObdString;
      	// The key is "car_status_" plus the OBD id, the same key check() writes today's date under
      	// after a successful check.
      	String checkdate = nh.getCheckDate(statusKey);
      	if(!checkdate.equals("")){
      		//判断检测日期到今天为止天数
      		int days = DateUtil.daysOfTwo(checkdate);
      		// Day difference from DateUtil.daysOfTwo: 0 shows "today", 1 shows "yesterday", and
      		// any other value n shows "n days since the last check".
      		if(days == 0){
      			status_string.setText("您的爱车今天检测过");
      		}else if(days == 1){
      			status_string.setText("您的爱车昨天检测过");
      		}else{
      			status_string.setText("距离上次检测已经"+days+"天");
      		}
      	}else{
      		status_string.setText("您的爱车从未检测过");
      	}
      	
	}
	/**
	 * 初始化函数,加载车辆列表并显示当前选择的车辆
	 * */
	public void init(){
		// The progress dialog opened here is closed in onPostExecute in every branch.
		nh.popProgress(this, R.string.l_carcenter_list);
		
		new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... params) {
				// Runs off the UI thread; the query key is a fixed prefix plus the user id. The
				// task always returns 1L, so the result is told apart by list, not by the return
				// value.
				list = nh.queryCarList("huaruixuntong_"+nh.getUid());

				return 1L;
			}
			
			@Override
			protected void onPostExecute(Long result) {	
				// Three outcomes: a null list shows the unstable-network tip, a non-empty list is
				// passed to data_handler as message 102, and an empty list shows the no-car tip.
				if(result==1L){
					if(list == null){
						
						tipsLin.setVisibility(View.VISIBLE);
						tips.setText("亲，当前网络不稳定, 请稍后再试!");
					} else if(list.size()>0){	        			
	        			tipsLin.setVisibility(View.GONE);//将无车辆提示隐藏
	        			Message message = new Message();
	        			message.what = 102;
	        			data_handler.sendMessage(message);	//通知handler显示车辆信息
	        		}else{//显示一些无车辆提示 
	        			tipsLin.setVisibility(View.VISIBLE);
	        			tips.setText("亲，您暂时还没有添加车辆喔!");
	        		}
					
				}else{
					tipsLin.setVisibility(View.VISIBLE);
					tips.setText("亲，当前网络不稳定, 请稍后再试!");
				}
				nh.dismissCurrentDlg();
			}			
		}.execute();		
	}

	/**
	 * Runs on the UI thread and chooses which car from list to show once init has loaded it.
	 */
	final Handler data_handler = new Handler(){
		// 根据车辆列表设置当前显示的车辆
		public void handleMessage(Message msg){
			
            if(msg.what == 102){ 
            				
					// With one car, it is shown directly and the selector icon stays hidden. With
					// several, the selector icon appears and the car whose OBD id matches the
					// saved "selectObdId" is shown. If the saved id matches none, no car is set;
					// if several match, the last one wins.
					if(list.size() == 1){
						//如果只有一辆车, 直接取第一条当前使用的车辆,不用从本地首选项查找
						setCarScreen(list.get(0));
					}else{
						
						carselect_icon.setVisibility(View.VISIBLE);
						if(!nh.getObdId("selectObdId").equals("")){

							for(int i=0;i<list.size();i++)
				    		{
				    			CarInfo car = list.get(i);
				    			if(car.getObdId().equals(nh.getObdId("selectObdId"))){
				    				
				    				setCarScreen(list.get(i));
				    			}
				    		}		
						}else{
							//显示第一条
							setCarScreen(list.get(0));
						}							
					}				
            }
            super.handleMessage(msg);
	    }
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        // Back doesn't finish the activity. It sets the exit flag and brings the home screen to
        // the front, so the activity stays alive in the background.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	
        	//用户点击了退出键，返回到主界面
        	saveExit();
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);

        }else if(keyCode == KeyEvent.KEYCODE_MENU){
        	
        	openOptionsMenu();
        }
        // Back and Menu are reported as handled; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Marks that the user left with Back; onCreate reads this flag on the next creation to decide
	 * whether to check for an update.
	 */
	public void saveExit(){
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "true");
		edit.commit();
	}
	
	/**
	 * Resets the flag to the empty string, which onCreate treats the same as unset.
	 */
	public void clearExit(){
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "");
		edit.commit();
	}
	
	/**
	 * Modal prompt with a login button and a dismiss button; the login button opens Login and
	 * finishes this activity.
	 */
	public void tipLogin(){
		
		final Dialog dialog = new Dialog(CarDoctor.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Width is the screen width minus 50 pixels, so the dialog leaves a margin on both sides;
		// the other dialogs here use the same sizing.
		lp.width = Constants.getScreenWidth(getWindowManager())-50;
		window.setAttributes(lp);
		dialog.show();
					
		TextView messageTitle = (TextView)window.findViewById(R.id.message_title);
		TextView messageContent = (TextView)window.findViewById(R.id.message_content);
		Button submit = (Button)window.findViewById(R.id.submit);
		Button exit = (Button)window.findViewById(R.id.exit);
		
		messageTitle.setText("登录提示");
		messageContent.setText("您还没有登录, 请登录后使用!");
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent loginIntent = new Intent();
		  		loginIntent.setClass(CarDoctor.this, Login.class);
		  		startActivity(loginIntent);
		  		finish();				
				dialog.dismiss();
			}
		});
		
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	}
		
	// 手动检测的方法调用
	public void check(){
		
		// The task is stored in checkTask before MyThread starts, because the thread polls its
		// status while counting down.
		checkTask = new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... params) {
				
				// Called with the fixed-prefix user key and the car on screen when the check
				// started.
				checkList = nh.SendCheckTrouble2Server("huaruixuntong_"+nh.getUid(),
						currentObdString);
				return 1L;
			}
			
			@Override
			protected void onPostExecute(Long result) {				
				
				if(checkList==null || checkList.size()==0){
					return; //检测失败时不记录检测时间
				}
				// Only a non-empty result records today's date, which setCarScreen later shows as
				// "checked today".
				SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
		  		SharedPreferences.Editor edit = pre.edit();
		  		String statusKey = "car_status_"+currentObdString;
		  		//以obdId为key值把最后一次检测时间记录到首选项
		  		edit.putString(statusKey, DateUtil.getTodayDate());
		  		edit.commit();
			}					
		}.execute();		
	}
	
	@Override
	public void onClick(View v) {

		// Every view registered in onCreate lands here. Three views open the car detail screen
		// with request code 1000, and the others start the fault check, fault list, alarm,
		// dealer-phone and manual-check flows.
		switch(v.getId()){
		
		case R.id.refresh:
			
			if(!NetworkHandler.isConnect(CarDoctor.this)){
				tipsLin.setVisibility(View.VISIBLE);
				tips.setText("亲，当前网络不可用,请检查网络设置!");
			}else{
				if(!nh.isLogin()){
					tipLogin();
				}else{
					init();
				}				
			}
			break;
			
		//车辆详情
		case R.id.carIconLin:
			
			Intent iconIntent = new Intent(CarDoctor.this, CarDetail.class);
        	iconIntent.putExtra("obdId", currentObdString);
        	startActivityForResult(iconIntent,1000);
			break;
			
		//车辆详情
		case R.id.carCard_string:
			
			Intent cardIntent = new Intent(CarDoctor.this, CarDetail.class);
        	cardIntent.putExtra("obdId", currentObdString);
        	startActivityForResult(cardIntent,1000);			
			break;
		
		//车辆选择	
		case R.id.carselect_icon:
			//弹出对话框供用户选择车辆
			final Dialog carDialog = new Dialog(CarDoctor.this);
			// Builds the car picker from the same list the header came from; carAdapter shows the
			// card number and OBD id of each car.
			Window carWindow = carDialog.getWindow();
			carWindow.setContentView(R.layout.carsdialog);
			carWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams co_params = carWindow.getAttributes();
			carWindow.setGravity(Gravity.CENTER);
			co_params.width = Constants.getScreenWidth(getWindowManager())-50;
			carWindow.setAttributes(co_params);
			carDialog.show();
						
			final ListView carListView = (ListView)carWindow.findViewById(R.id.car_listView);
			Button carExit = (Button)carWindow.findViewById(R.id.exit);
			
			carAdapter.setData(list);
			carListView.setAdapter(carAdapter);
			
			carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                		int position, long id) {

                	// The OBD id is read from the row's hidden text; setCarScreen then sets
                	// currentObdString again from list at the same position, so both refer to the
                	// same car.
                	TextView obdId = (TextView)view.findViewById(R.id.obdId);              	
                	currentObdString = obdId.getText().toString();
                	setCarScreen(list.get(position));
                	carDialog.dismiss();
                }
            });
			
			carExit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					carDialog.dismiss();					
				}
			});
			
			break;
			
		//车辆详情
		case R.id.factoryLin:
			
			Intent factoryIntent = new Intent(CarDoctor.this, CarDetail.class);
        	factoryIntent.putExtra("obdId", currentObdString);
        	startActivityForResult(factoryIntent,1000);
			break;
			
		// 检测按键
		case R.id.cars_check: //查看在线故障检测结果
			
			Intent checkIntent = new Intent();
	  		checkIntent.setClass(CarDoctor.this, TroubleOnline.class);
	  		// Each detail screen below receives the OBD id on screen; if no car was shown yet,
	  		// this is the empty string.
	  		checkIntent.putExtra("obdId", currentObdString);//把obdcode带过去
	  		startActivityForResult(checkIntent,1108);
			break;
			
		// 故障记录按键
		case R.id.faultLin:
			
			Intent faultIntent = new Intent();
	  		faultIntent.setClass(CarDoctor.this, TroubleList.class);
	  		faultIntent.putExtra("obdId", currentObdString);//把obdcode带过去
	  		// Start and end are both today's date, so the fault list opens filtered to today.
	  		faultIntent.putExtra("startTime",DateUtil.getTodayDate());//默认查询当天
	  		faultIntent.putExtra("endTime",DateUtil.getTodayDate());//默认查询当天
	  		startActivityForResult(faultIntent,5901);
			break;
			
		// 报警记录按键
		case R.id.alarmLin:
			
			Intent alarmIntent = new Intent();
	  		alarmIntent.setClass(CarDoctor.this, CarAlarm.class);
	  		alarmIntent.putExtra("obdId", currentObdString);//把obdcode带过去
	  		alarmIntent.putExtra("startTime",DateUtil.getTodayDate());//默认查询当天
	  		alarmIntent.putExtra("endTime",DateUtil.getTodayDate());//默认查询当天
	  		startActivityForResult(alarmIntent,5902);
			break;

		// 4S店按键
		case R.id.starLin:
			
			// If a dealer phone is already stored, the call dialog opens at once; otherwise an
			// input dialog asks for one and saves it through setStarPhone.
			String startPhone = nh.getStarPhone();
			if(!startPhone.equals("")){
				after(startPhone);
			}else{
				//弹出4S店电话输入框
				final Dialog dialog = new Dialog(CarDoctor.this);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.starphone);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				lp.width = Constants.getScreenWidth(getWindowManager())-50;
				window.setAttributes(lp);
				dialog.show();
							
				final EditText phone = (EditText)window.findViewById(R.id.phone);
				Button submit = (Button)window.findViewById(R.id.submit);
				Button exit = (Button)window.findViewById(R.id.exit);
				final TextView tips = (TextView)window.findViewById(R.id.tips);
				
				submit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						// An empty field shows the empty-input tip. Other input must pass
						// Validator.checkCharForPhoneOrMobile with bounds 8 and 15 before the
						// dialog closes and the number is sent.
						if(phone!=null && phone.length()>0){
							if(Validator.checkCharForPhoneOrMobile(phone.getText().toString(),
									8, 15)){
								dialog.dismiss();
								
								setStarPhone(phone.getText().toString());//设置4S店客服电话
								
							}else{
								tips.setVisibility(View.VISIBLE);
								tips.setText("亲, 4S店电话格式错误!");
							}
						}else{
							tips.setVisibility(View.VISIBLE);
							tips.setText("亲, 4S店电话输入不能为空!");
						}
					}
				});
				
				exit.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
	
						dialog.dismiss();
					}
				});	
			}			
			break;

		// 手动检测按键
		case R.id.check_bt:
			
			// A check needs a selected car. The button row is hidden and the spinner is shown
			// until refresh_handler puts the result up at step 1.
			if(!currentObdString.equals("")){
				
				tipsLin.setVisibility(View.GONE);
				checkbtLin.setVisibility(View.GONE);
				checkLin.setBackgroundResource(R.color.checking_bg);
				checkover_status.setVisibility(View.GONE);
				checking_status.setVisibility(View.VISIBLE);
				
				status_string.setText("正在检测车辆..."); //文字显示检测中
				
				check(); //检测车辆
				
				//启动检测动画线程
				myThread = new MyThread();
				// The Thread object is kept in startThread because MyThread calls interrupt on it
				// when its countdown ends.
				startThread = new Thread(myThread);
				startThread.start();
			}else{
				Toast.makeText(CarDoctor.this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

	/**
	 * Sends the dealer phone to the server off the UI thread and, on success, also stores it
	 * locally so the next tap uses it directly.
	 */
	public void setStarPhone(final String phone){
		
		nh.popProgress(this, R.string.l_set_starPhone);
		
		new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... params) {
				
				// State 0 means saved. The preference is written inside doInBackground, so it is
				// stored before onPostExecute opens the call dialog.
				int state = nh.updateStar(params[0],"huaruixuntong_"+nh.getUid());
				if(state ==0){
										
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
			  		SharedPreferences.Editor edit = pre.edit();
			  		edit.putString("starPhone", params[0]);
			  		edit.commit();
				}
				
				return (long)state;
			}
			
			@Override
			protected void onPostExecute(Long result) {
				// 0 leads to a success toast and the call dialog, -1 to the unstable-network
				// toast, and any other value to the generic failure toast; the progress dialog is
				// closed in every case.
				if(result==0){
					Toast.makeText(CarDoctor.this, "亲, 4S店电话设置保存成功!", Toast.LENGTH_LONG).show();
					after(phone);
				}else if(result ==-1 ){
					Toast.makeText(CarDoctor.this, "亲, 当前网络不稳定, 请稍后再试!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CarDoctor.this, "亲, 4s店的电话设置失败!", Toast.LENGTH_SHORT).show();
				}
				
				nh.dismissCurrentDlg();
			}					
		}.execute(phone);		
	}
	
	/**
	 * Confirmation dialog that shows the number and, on confirm, starts an ACTION_CALL intent for
	 * "tel: " plus the number.
	 */
	public void after(final String phone){
		
		final Dialog dialog = new Dialog(CarDoctor.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants.getScreenWidth(getWindowManager())-50;
		window.setAttributes(lp);
		dialog.show();
					
		TextView messageTitle = (TextView)window.findViewById(R.id.message_title);
		TextView messageContent = (TextView)window.findViewById(R.id.message_content);
		Button submit = (Button)window.findViewById(R.id.submit);
		Button exit = (Button)window.findViewById(R.id.exit);
		
		messageTitle.setText("拨打电话");
		messageContent.setText(phone);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel: "+phone));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});	
	}
	
	/**
	 * The update check runs in the background; the update dialog appears only when
	 * GetUpdateFromServer returned true.
	 */
	public void checkVersion(){
		
		new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... params) {
				
				// Uses the shared NetworkHandler instance rather than nh, because
				// doNewVersionUpdate reads versionInf from that same instance.
				boolean r = NetworkHandler.getInstance().GetUpdateFromServer(CarDoctor.this);
				return r ? 1L : 0L;
			}
			
			@Override
			protected void onPostExecute(Long result) {
				
				if(result.longValue() == 1L){
					doNewVersionUpdate();
				}
			}		
		}.execute();
	}
	
	private void doNewVersionUpdate(){
		
		StringBuffer sb = new StringBuffer();  
	    // The message lists the new version id, a blank line, then the change description from
	    // versionInf.
	    sb.append("发现新版本 : "+NetworkHandler.getInstance().versionInf.versionId+"\n\n");
	    sb.append("更新内容:\n\n");
	    sb.append(NetworkHandler.getInstance().versionInf.desc);
	    
	    final Dialog dialog = new Dialog(CarDoctor.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.versiondialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants.getScreenWidth(getWindowManager())-50;
		window.setAttributes(lp);
		dialog.show();
					
		TextView messageTitle = (TextView)window.findViewById(R.id.message_title);
		TextView messageContent = (TextView)window.findViewById(R.id.message_content);
		Button submit = (Button)window.findViewById(R.id.submit);
		Button exit = (Button)window.findViewById(R.id.exit);
		
		messageTitle.setText("软件更新");
		messageContent.setText(sb.toString());
		submit.setText("更新");
		exit.setText("暂不更新");
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The progress dialog is created before downFile, which shows it and feeds it
				// progress from the download thread.
				pBar = new ProgressDialog(CarDoctor.this);
		        pBar.setTitle("正在下载");
		        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        downFile(NetworkHandler.getInstance().versionInf.downloadPath);
				dialog.dismiss();
			}
		});
		
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});	
	}
	
	/* 下载新版本安装包并显示进度 */
	void downFile(final String path) {
		// The dialog is shown on the UI thread before the download thread starts; from then on,
		// only handler messages update it.
		pBar.show();
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// The download runs on a plain thread so the network read stays off the UI
					// thread.
					URL url = new URL(path);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					// The progress maximum is the reported content length, so the cumulative byte
					// counts sent below map straight onto the bar.
					pBar.setMax(conn.getContentLength());
					is = conn.getInputStream();
                    
					File file = new File(Environment
							.getExternalStorageDirectory(), "HRXT.apk");
					
					fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					// Reads in 1024-byte chunks. For a 3000-byte file, three progress messages
					// carry the running totals 1024, 2048 and 3000.
					byte[] buffer = new byte[1024];
					
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// Each message carries the running total under "step"; handler turns it
						// into the bar position on the UI thread.
						Message msg = handler.obtainMessage();
						msg.getData().putInt("step", total);
						handler.sendMessage(msg);
					}
					fos.flush();
					fos.close();
					bis.close();
					is.close();
					
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					new File(Environment.getExternalStorageDirectory(), "HRXT.apk").delete(); // 下载失败, 不留残缺的安装包
					// This empty message has no "step" entry, so handler reads the default -1 and
					// shows the failure toast.
					handler.sendEmptyMessage(0);
				} finally {
					try {
						if (fos != null) fos.close();
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The connection is released whether the download finished or failed; the
					// streams are closed again here in case an exception skipped the earlier close
					// calls.
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}
	
	/**
	 * Called from the download thread, so the dialog and the install step are posted to the UI
	 * thread through handler.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * Opens the package installer on the downloaded file and finishes this activity; the file sits
	 * at HRXT.apk in the external storage root.
	 */
	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), "HRXT.apk");
		// When MyCar.isSignedAsInstalledApp returns false, the file is deleted and a toast shown,
		// and the installer is not started.
		if (!MyCar.isSignedAsInstalledApp(this, apkFile)) {
			apkFile.delete();
			Toast.makeText(CarDoctor.this, "更新文件校验失败, 请稍后再试!", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
		this.finish();
	}

	/**
	 * Download progress on the UI thread: a message without "step" means failure and closes the
	 * dialog; any other message moves the bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int nStep = msg.getData().getInt("step", -1);
			Log.d("", "step->" + nStep);
			if (nStep == -1) {
				pBar.dismiss();
				Toast.makeText(CarDoctor.this, "亲, 下载失败, 请稍后再试!", Toast.LENGTH_LONG).show();
			} else
				pBar.setProgress(nStep);
		}
	};
	
	// 车辆选择对话框的列表适配器
	
	class CarListAdapter extends BaseAdapter{

		/**
		 * Set by setData from the activity's car list; getCount returns 0 while it is null.
		 */
		private List<CarInfo> list;
		private LayoutInflater mInflater;
		public Context context;
		
		public CarListAdapter(Context context){
			this.context=context;
			mInflater = LayoutInflater.from(context);
		}
		
        public void setData(List<CarInfo> list){
			
			this.list=list;
		}
		
		@Override
		public int getCount() {
			
			return (list!=null && list.size()>0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CarItemContainer brandContainer =null; 
			
			// A recycled row keeps its CarItemContainer in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null){
	        	brandContainer=new CarItemContainer();
	        	
	        	convertView = mInflater.inflate(R.layout.car_dialog_item, null);
	        	
	        	brandContainer.carIcon = (ImageView)convertView.findViewById(R.id.carIcon);
	        	brandContainer.carCard = (TextView)convertView.findViewById(R.id.carCard);
	        	brandContainer.obdId = (TextView)convertView.findViewById(R.id.obdId);
	        	
	        	convertView.setTag(brandContainer);
			}else {
				brandContainer = (CarItemContainer)convertView.getTag();
			}
			
			CarInfo obj = list.get(position);
			/* 设置车辆图标位置*/
	        try{
	        	// Same reflection lookup as setCarScreen: a drawable named "hr_" plus the factory
	        	// id, with any failure leaving the row's icon unchanged.
	        	Field field = R.drawable.class.getField("hr_"+obj.getFactoryId());
	        	int r_id=field.getInt(field.getName());
	        	brandContainer.carIcon.setBackgroundResource(r_id);
	        } catch(Exception e){
	        	e.printStackTrace();
	        }
	        
			brandContainer.carCard.setText(obj.getCarCard());
			brandContainer.obdId.setText(obj.getObdId());
			
			return convertView;
		}
		
		public final class CarItemContainer{

			ImageView carIcon;
			TextView carCard,obdId;
		}
	}

	/**
	 * Drives the checking animation at one tick every 200 ms and holds back the final step until
	 * the check task has finished.
	 */
	class MyThread implements Runnable {
		 
		public void run() {
			
			// The loop runs while second is positive. Starting at 31, second drops each tick down
			// to 2, which takes 29 ticks or about 5.8 seconds. It then stays at 2 until checkTask
			// is FINISHED, steps to 1 (when refresh_handler shows results), then to 0, and the
			// loop ends.
			while (second>=0 && second != 0) {

				//检测结果返回之前动画不走到显示结果的最后一步
				if(second > 2 || checkTask.getStatus() == AsyncTask.Status.FINISHED){
					// checkList is assigned in doInBackground, before the task reports FINISHED,
					// so the step-1 message never arrives before the result.
					second--;
				}
				// Every tick sends message 102 with the current second, including repeated 2s
				// while waiting; each one redraws the spinner.
				Message message = new Message();
				message.what = 102;
				Bundle bl = new Bundle();
				bl.putInt("step", second);
				message.setData(bl);
				refresh_handler.sendMessage(message);

				try {
					Thread.sleep(200); // 休眠
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
							
			// Resets the shared state so a later tap on the check button starts again from 31.
			// nstep is set to 0, and refresh_handler turns that back into 360 on its next message.
			startThread.interrupt();
			second = 31;
			nstep = 0;
		}
	}
	
	// 检测动画及检测结果显示
	public Handler refresh_handler = new Handler() {
		
		// Runs on the UI thread for every tick: it redraws the rotated icon, and on step 1 it
		// reads checkList and switches the screen to the result layout.
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				
				// The wrap point for the angle. After ten ticks, nstep has gone 360, 324, ..., 36
				// and is back at 0, so it restarts at 360.
				if(nstep==0){
					nstep = 360;
				}
				
				// 以下是绘制图片 显示出来
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.checking_icon);
				//设置想要的大小
				int newWidth = 100;
				// Target size is 100 by 100. For an icon of 50 by 50, both scale factors are 2.0.
				int newHight = 100;
				//计算缩放比例
				float scaleWidth = ((float)newWidth) / bitmap.getWidth();
				float scaleHeight = ((float)newHight) / bitmap.getHeight();
				//声明矩阵指定缩放比例
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth,scaleHeight);
				// Rotates by nstep degrees about the point (nstep - 36, 36) after scaling; for
				// nstep 360 the pivot is (324, 36).
				matrix.postRotate(nstep,nstep-36,36);//顺时针旋转
				//得到新的图片
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);				                                               
				
				// A new bitmap is decoded and drawn on every tick; the drawable replaces the
				// previous one in checking_status.
				BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
				checking_status.setImageDrawable(bmd);

				//进行手动检测检测到当前结果
				if(msg.getData().getInt("step") == 1){					
								
					// Three outcomes at step 1: a non-empty list shows the results, an empty list
					// shows the OBD-device tip, and null shows the unstable-network tip. The last
					// two bring the check button back.
					if(checkList!=null){
						
						if(checkList.size()>0){
							//显示检测结果
							onlineLin.setVisibility(View.VISIBLE);
							checkover_status.setVisibility(View.VISIBLE);
							checking_status.setVisibility(View.GONE);
							
							//从list中获取最后一次检测时间
							for(int h=0;h<checkList.size();h++){
								// The first "gpsTime" entry gives the check time used in both
								// section titles; if there is none, checkTime keeps its earlier
								// value.
								ValuesInfo vi = checkList.get(h);
								if(vi.getType().equals("gpsTime")){
									
									checkTime = vi.getVal();
									break;
								}
							}
							for(int i=0;i<checkList.size();i++){
								
								ValuesInfo vi = checkList.get(i);	
								// Only the first "obdCodeCount" entry is used. A count other than
								// "0" or empty switches to the fault layout, and "0" shows the
								// all-good icon and text.
								if(vi.getType().equals("obdCodeCount")){	
									//故障码数不为0时显示故障项
									if(!vi.getVal().equals("0") && !vi.getVal().equals("")){
										
										// Integer.parseInt here throws on a count that isn't a
										// whole number.
										obdCodeCount = Integer.parseInt(vi.getVal());
										faultItemLin.setVisibility(View.VISIBLE);
										online_title.setText("检测项 : (检测时间: "+checkTime+")");
										checkover_status.setBackgroundResource(R.drawable.check_no_icon);
										checkLin.setBackgroundResource(R.color.check_no_bg);
										faultitem_title.setText("故障项 : (检测时间: "+checkTime+")");
										
										for(int j=0;j<checkList.size();j++){
											
											ValuesInfo vf = checkList.get(j);
											//取出故障码
											if(vf.getType().equals("obdCode")){
												
												if(vf.getVal()!=null && !vf.getVal().equals("")){
													
													obdCodeString = vf.getVal();
													// Long code lists are cut for the status line:
													// "P0101,P0171" has 11 characters, so substring(0,
													// 11) keeps all of it and "..." is appended. Ten
													// characters or fewer are shown in full.
													if(vf.getVal().length()>10){
														
														status_string.setText("发现"+vi.getVal()+"个故障,"
																+vf.getVal().substring(0, 11)+"... (建议前往4S店检查)");
													}else{
														status_string.setText("发现"+vi.getVal()+"个故障,"
																+vf.getVal()+" (建议前往4S店检查)");
													}
												}else{
													status_string.setText("发现"+vi.getVal()+"个故障,"
															+vf.getVal()+"... (建议前往4S店检查)");
												}												
												break;
											}											
										}
										
										// For "P0101,P0171,P0300", the first code goes to
										// faultcode1 and the second to faultcode2, whose row is
										// made visible; any further codes are not shown. With a
										// single code, the second row is hidden.
										String []codes = obdCodeString.split(",");
										faultcode1.setText("故障码："+codes[0]);
										if(codes.length>1){
											//设置故障项目
											faultcode1.setText("故障码："+codes[0]);
											faultcode2.setText("故障码："+codes[1]);
											faultcode2Lin.setVisibility(View.VISIBLE);
										}else{
											faultcode2Lin.setVisibility(View.GONE);
										}										
									}else{
										online_title.setText("检测项 : (检测时间: "+checkTime+")");
										checkover_status.setBackgroundResource(R.drawable.check_ok_icon);
										status_string.setText("您的爱车目前状态良好...");
									}
									
									break;
								}
								
							}
								
								// The list shows every entry of checkList; OnlineAdapter leaves
								// rows of unknown types unfilled.
								mAdapter.setData(checkList);
								mListView.setAdapter(mAdapter);
						}else{
							
							// The check returned nothing, so the button row is restored to allow
							// another try and the tip asks for an OBD device to be fitted.
							checkbtLin.setVisibility(View.VISIBLE);
							checkLin.setBackgroundResource(R.color.checkover_bg);
							checkover_status.setVisibility(View.VISIBLE);
							checking_status.setVisibility(View.GONE);
							
							status_string.setText("车辆检测完毕...");
							tipsLin.setVisibility(View.VISIBLE);
							tips.setText("亲，无法检测您的爱车,确保您已经安装OBD设备!");

						}
					}else{
						
						// A null result means the request failed, so the button row comes back
						// with the unstable-network tip.
						checkbtLin.setVisibility(View.VISIBLE);
						checkLin.setBackgroundResource(R.color.checkover_bg);
						checkover_status.setVisibility(View.VISIBLE);
						checking_status.setVisibility(View.GONE);
						
						status_string.setText("车辆检测完毕...");
						tipsLin.setVisibility(View.VISIBLE);
						tips.setText("亲，当前网络不稳定, 请稍后再试!");
					}
				}
				// Decremented after drawing, so the first tick draws 360 and the next 324.
				nstep = nstep - 36;
			}
		}
	};

	/**
	 * Shows each check value as a label, the raw value and a 正常/不正常 verdict computed from a
	 * per-type range.
	 */
	class OnlineAdapter extends BaseAdapter{

		private List<ValuesInfo> list;
		private ValuesInfo obj;
		private LayoutInflater mInflater;
		public Context context;
		/**
		 * Views are cached by position and convertView is ignored. The map is never cleared, so
		 * after a new setData each position reuses and refills its earlier row.
		 */
		HashMap<Integer, View> map = new HashMap<Integer, View>();//按位置缓存每个item的view
		
		public OnlineAdapter(Context context){
			
			this.context=context;
			mInflater = LayoutInflater.from(context);
		}
		
        public void setData(List<ValuesInfo> list){
			
			this.list=list;
		}
		
		@Override
		public int getCount() {
			
			return (list!=null && list.size()>0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			OnlineItemContainer brandContainer =null;
			
			// A first visit to a position inflates a row and stores it with its container in the
			// tag; later visits take the same view back from the map.
			if(map.get(position)==null){//该位置还没有缓存的item
		      	
				convertView = mInflater.inflate(R.layout.online_list_item, null);
		      	brandContainer = new OnlineItemContainer();
		      	// 类型,值,检测结果	
		      	brandContainer.obdinfoType = (TextView)convertView.findViewById(R.id.obdinfo_type);
		      	brandContainer.obdinfoValue = (TextView)convertView.findViewById(R.id.obdinfo_value);
		      	brandContainer.obdinfoCkValue = (TextView)convertView.findViewById(R.id.obdinfo_ckvalue);
		      	
		      	
		      	map.put(position, convertView);//存储第一次的list的item
		      	convertView.setTag(brandContainer);
	      	}else{
	      		convertView = map.get(position);//从map中取出已缓存的item
	      		brandContainer = (OnlineItemContainer)convertView.getTag();
	      	}	

			// Kept in a field, but only read within this call.
			obj = list.get(position);
			
			// desc stays empty for an unrecognized type, and such a row is not refilled below; a
			// cached row then keeps whatever it last showed.
			String desc="";
			String ckValue = "";
			// Ranged types strip a unit suffix and parse the rest. "45%" becomes 45.0, which lies
			// in 0 to 100 and so is 正常 in green. A missing unit makes substring throw, and a
			// non-number makes parseDouble throw. Either way desc is already set, ckValue stays
			// empty, and the row shows only the value.
			try { // 数值缺少单位或不是数字时照样显示这一行, 不作检测结果
			//set type
			if(obj.getType().equals("s1")){
				desc = "定位";
			}else if(obj.getType().equals("gpsTime")){
				
				desc = "检测时间";   
			}else if(obj.getType().equals("obdCodeCount")){ //故障码数目
				
				desc = "故障码数";
				// The string "null" is treated like a missing value here and in every branch
				// below, so no verdict is given for it.
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					// Any count other than "0" is shown as 不正常 in red, with no numeric check.
					if(!obj.getVal().equals("0")){
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}else{
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}					
				}
				
			}else if(obj.getType().equals("obdCode")){ //故障码
				
				desc = "故障码";
			}else if(obj.getType().equals("loadPct")){ //负荷值
				
				desc = "负荷值";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
				
					// Load value must lie between 0 and 100 percent inclusive.
					String val = obj.getVal().substring(0, obj.getVal().indexOf("%"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=100){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}	
			}else if(obj.getType().equals("ect")){ //水温
				
				desc = "冷却液温度";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					// Coolant temperature is cut at "℃" and must lie between -40 and 215.
					String val = obj.getVal().substring(0, obj.getVal().indexOf("℃"));
					if(Double.parseDouble(val)>=-40 && Double.parseDouble(val)<=215){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("shrtft1")){
				desc = "短期燃油修正1";
			}else if(obj.getType().equals("longft1")){
				desc = "长 期燃油修正1";
			}else if(obj.getType().equals("shrtft2")){
				desc = "短期燃油修正2";
			}else if(obj.getType().equals("longft2")){
				desc = "长期燃油修正2";
			}else if(obj.getType().equals("frp")){ //燃油表压
				desc = "燃油压力";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					// Fuel pressure is cut at "KPa", upper case K, and must lie between 0 and 765.
					String val = obj.getVal().substring(0, obj.getVal().indexOf("KPa"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=765){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}
				
			}else if(obj.getType().equals("msp")){
				desc = "进气歧管绝对压力";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					String val = obj.getVal().substring(0, obj.getVal().indexOf("KPa"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=255){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("rpm")){ //发动机转速 转/分钟
				desc = "发动机转速";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					String val = obj.getVal().substring(0, obj.getVal().indexOf("转/分钟"));
					// Engine speed is cut at "转/分钟" and must lie between 0 and 16383.75; the speed
					// branch below uses the same upper bound with the "km/h" suffix.
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=16383.75){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("vss")){ //速度km/h
				desc = "车速";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					String val = obj.getVal().substring(0, obj.getVal().indexOf("km/h"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=16383.75){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("sparkadv")){ //点火提前角°
				desc = "点火正时";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					String val = obj.getVal().substring(0, obj.getVal().indexOf("°"));
					if(Double.parseDouble(val)>=-64 && Double.parseDouble(val)<=63.5){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}
			}else if(obj.getType().equals("iat")){ //进气温度 ℃
				desc = "进气温度";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					String val = obj.getVal().substring(0, obj.getVal().indexOf("℃"));
					if(Double.parseDouble(val)>=-40 && Double.parseDouble(val)<=215){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("tp")){ //节气门位置%
				desc = "节气门位置";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					String val = obj.getVal().substring(0, obj.getVal().indexOf("%"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=100){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}	
			}else if(obj.getType().equals("vat")){ //电瓶电压
				desc = "电瓶电压";
			}else if(obj.getType().equals("rpmTime")){ //引擎运转时间
				desc = "发动机运转时间";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					// The cut is at the first "s" in the value; for "1200s" that leaves "1200",
					// which is within 0 to 65535.
					String val = obj.getVal().substring(0, obj.getVal().indexOf("s"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=65535){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("realFrp")){ //实际燃油压力
				desc = "实际燃油压力";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					// Unlike the "frp" branch, this suffix is "kPa" with lower-case k, and the
					// upper bound is 655350.
					String val = obj.getVal().substring(0, obj.getVal().indexOf("kPa"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=655350){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("mkdy")){ //控制模块电压
				desc = "控制模块电压";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					String val = obj.getVal().substring(0, obj.getVal().indexOf("V"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=65535){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("jdfh")){ //绝对负荷 %
				desc = "绝对负荷";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					
					String val = obj.getVal().substring(0, obj.getVal().indexOf("%"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=25700){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("jqmxd")){ //节气门相对位置 %
				desc = "节气门相对位置";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					String val = obj.getVal().substring(0, obj.getVal().indexOf("%"));
					if(Double.parseDouble(val)>=0 && Double.parseDouble(val)<=100){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("hjqw")){ //环境气温
				desc = "环境气温";
				
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					// This branch cuts at the two-character suffix "°C", while the intake and
					// coolant branches cut at the single character "℃".
					String val = obj.getVal().substring(0, obj.getVal().indexOf("°C"));
					if(Double.parseDouble(val)>=-40 && Double.parseDouble(val)<=215){
						ckValue = "正常";
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.greenColor));
					}else{
						brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(
								R.color.redColor));
						ckValue = "不正常";
					}						
				}				
			}else if(obj.getType().equals("obdconfig")){ //obd配置
				desc = "obd配置";
			}else if(obj.getType().equals("runtm")){ //引擎启动计时
				desc = "引擎启动计时";
			}
			} catch (RuntimeException e) {
				// Catches the parse failures described above, so one malformed value doesn't stop
				// the list from drawing.
				e.printStackTrace();
			}
			
			// Only recognized types are written. A missing or "null" value shows as blank, and the
			// verdict text is written even when empty, clearing an earlier verdict on a reused
			// row.
			if(!desc.equals("")){
				brandContainer.obdinfoType.setText(desc);			
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					brandContainer.obdinfoValue.setText(obj.getVal());
				}else{
					brandContainer.obdinfoValue.setText("");
				}
				
				brandContainer.obdinfoCkValue.setText(ckValue);//检测结果(正常,不正常)			
			}	      	
			
			return convertView;
			
		}
	}
	
	/**
	 * Per-row holder for the label, value and verdict views, stored in each row's tag by
	 * OnlineAdapter.
	 */
	public final class OnlineItemContainer{

		TextView obdinfoType,obdinfoValue,obdinfoCkValue;
	}
}
