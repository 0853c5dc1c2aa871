/*
 * Shows one vehicle's recorded trips for a single day, with header totals for fuel, distance,
 * average consumption and fuel cost. Once the password dialog accepts input, init fetches that
 * day's trips in the background through NetworkHandler, and data_handler sums them into the header
 * views and hands the list to CarTripAdapter. The day is held in startTime and endTime, spanning
 * 00:00 to 23:59. The date picker, minusLin and plusLin each change that window and rerun init. A
 * row's button and the trackLin control open TracePlayback with a trip's or the day's time window.
 */
package com.jalnovo.app.hrxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.TripInfo;
import com.jalnovo.app.hrxt.util.DateUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.StringUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own click events, so every view registered in onCreate reaches the single onClick
 * switch below.
 */
public class CarTrip extends Activity implements OnClickListener{
	
	private TextView bt_back;
	private TextView totaloil;
	private TextView totalmile;
	private TextView avgoil;
	private TextView oilprice;
	private TextView qdate;
	private TextView q_tip;
	private ListView carlistView;
	private CarTripAdapter carAdapter;
	private LinearLayout trackLin;
	private LinearLayout plusLin;
	private LinearLayout minusLin;
	private LinearLayout qdateLin;
	private WheelMain wheelMain;
	private String obdId;//行车仪唯一标识
	/**
	 * Latest result of GetCarTripListFromServer, written on the background thread and read by
	 * onPostExecute and data_handler on the main thread.
	 */
	private List<TripInfo> list;
	/**
	 * Together with endTime, this gives the query window as a date plus " 00:00" or " 23:59",
	 * always kept in step with the date shown in qdate.
	 */
	private String startTime;
	private String endTime;
	private NetworkHandler nh = null;
	/**
	 * Set only after the password dialog accepts input; onCreate reads it before any dialog has
	 * run.
	 */
	private boolean ischeck = false;
	/**
	 * Passed on unchanged to TracePlayback when a single trip is opened.
	 */
	private String carCardString;
	
	/**
	 * Wires the views, sets the window to today, and then opens the password dialog. It does that
	 * only when a network is available and obdId is non-empty. The intent must carry obdId,
	 * because equals is called on it here and in onClick.
	 */
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		// NetworkHandler needs the activity context set before its progress dialog and server
		// calls are used.
		nh = new NetworkHandler();//实例化业务类
		nh.SetActivityContext(this);
		setContentView(R.layout.cartrip);
		carCardString = getIntent().getStringExtra("carnumber");
		obdId = getIntent().getStringExtra("obdId");
		
		bt_back = (TextView)findViewById(R.id.bt_back);
		totaloil = (TextView)findViewById(R.id.totaloil);
		totalmile = (TextView)findViewById(R.id.totalmile);
		avgoil = (TextView)findViewById(R.id.avgoil);
		oilprice = (TextView)findViewById(R.id.oilprice);
		qdate = (TextView)findViewById(R.id.qdate);
		q_tip = (TextView)findViewById(R.id.q_tip);
		trackLin = (LinearLayout)findViewById(R.id.trackLin);
		plusLin = (LinearLayout)findViewById(R.id.plusLin);
		minusLin = (LinearLayout)findViewById(R.id.minusLin);
		qdateLin = (LinearLayout)findViewById(R.id.qdateLin);
		
		bt_back.setOnClickListener(this);
		carlistView = (ListView)findViewById(R.id.carlistView);
		carAdapter = new CarTripAdapter(CarTrip.this);
		trackLin.setOnClickListener(this);
		plusLin.setOnClickListener(this);
		minusLin.setOnClickListener(this);
		qdateLin.setOnClickListener(this);
		
		// qdate shows the plain date, and the query strings add the day's first and last minute to
		// the same date.
		qdate.setText(DateUtil.getTodayDate());
		startTime = DateUtil.getTodayDate()+" 00:00";
		endTime = DateUtil.getTodayDate()+" 23:59";
		if(!NetworkHandler.isConnect(CarTrip.this)){
			Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}else{
			if(ischeck){
				if(!NetworkHandler.isConnect(CarTrip.this)){
					Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
				}else{
					init();
				}
			}else{
				// An empty obdId means no vehicle is bound, so no password is asked and no query
				// runs.
				if(!obdId.equals("")){
					
					checkPassword();
				}else{
					
					Toast.makeText(CarTrip.this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Builds a borderless dialog for the security password. Cancelling it finishes the activity,
	 * so trip data is reachable only through a successful submit.
	 */
	@SuppressLint("ResourceAsColor")
	public void checkPassword(){
		final Dialog dialog = new Dialog(CarTrip.this);
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.checkpassword);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);				
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
		
		final EditText check_password = (EditText)window.findViewById(R.id.check_password);
		// About one second after the dialog shows, the soft keyboard is requested for the password
		// field. The timer then cancels itself so it runs once.
		Timer timer=new Timer();
		timer.schedule(new TimerTask() {
		   @Override
		   public void run() {
			   InputMethodManager inputManager =(InputMethodManager)check_password.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			   inputManager.showSoftInput(check_password, 0);
			   timer.cancel();
		   }
		}, 998);
		final TextView tips = (TextView)window.findViewById(R.id.tips);
		TextView submit = (TextView)window.findViewById(R.id.submit);
		
	    submit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String checkpassString = check_password.getText().toString();
				// Empty input is rejected with the same error tip as a wrong password, and the
				// dialog stays open.
				if(checkpassString!=null&&!checkpassString.equals("")){
					// The typed value is checked against the password NetworkHandler returns. On a
					// match the dialog closes and the query starts if the network is up.
					if(nh.getCheckPassWord()!=null&&!nh.getCheckPassWord().equals("")){
						if(checkpassString.equals(nh.getCheckPassWord())){
							ischeck = true;
							dialog.dismiss();
							if(!NetworkHandler.isConnect(CarTrip.this)){
								Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
							}else{
								init();
							}
						}else{
							tips.setVisibility(View.VISIBLE);
							tips.setText("亲, 安防密码错误!");
						}
					}else{
						if(checkpassString.equals("1234")){
							ischeck = true;
							dialog.dismiss();
							if(!NetworkHandler.isConnect(CarTrip.this)){
								Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
							}else{
								init();
							}
						}else{
							tips.setVisibility(View.VISIBLE);
							tips.setText("亲, 安防密码错误!");
						}						
					}
				}else{
					tips.setVisibility(View.VISIBLE);
					tips.setText("亲, 安防密码错误!");
				}
			}
		});
	}
	/*显示数据*/
	public void init(){
		// The progress dialog opened here is closed in onPostExecute whatever the result, so each
		// init call pairs one pop with one dismiss.
		nh.popProgress(this, R.string.l_tripcenter_list);
		new AsyncTask<String, Integer, Long>() {
			
			protected Long doInBackground(String... params) {
				// The user key is a fixed prefix joined to the stored uid; the window comes from
				// startTime and endTime as they stand when the task runs.
				list = nh.GetCarTripListFromServer("huaruixuntong_"+nh.getUid(), obdId, startTime, endTime);
				
				return 1L;
			}

			protected void onPostExecute(Long result) {
				/*把数据显示在界面上*/
				if (result == 1L) {	
					// A non-empty result is passed to data_handler for totals and binding. A null
					// or empty result clears the header fields and shows the no-data tip.
					if(list!=null&&list.size()>0){
						q_tip.setText("");
						q_tip.setVisibility(View.GONE);
						Message message = new Message();
						message.what = 102;
						data_handler.sendMessage(message);
					}else{
						// getCount returns 0 when the adapter has no list yet, which guards the
						// clear. Setting the adapter again redraws the now empty rows.
						if(carAdapter.getCount()>0){
							carAdapter.list.clear();
							carlistView.setAdapter(carAdapter);
						}
						totaloil.setText("");
						totalmile.setText("");
						avgoil.setText("");
						oilprice.setText("");
						q_tip.setVisibility(View.VISIBLE);
						q_tip.setText("亲，指定时间段内未查询到行车记录数据!");
					}
				}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}
	/**
	 * Runs on the main thread, the only place the header totals are computed from list.
	 */
	final android.os.Handler data_handler = new android.os.Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				float toil = 0;
				float tmile = 0;
				float avgOilSum = 0;
				// Each trip's fuel and distance are rounded to one decimal before being added. So
				// totals match the rounded per-row values rather than the raw sums.
				for(int i=0;i<list.size();i++){
					TripInfo info = list.get(i);
					// Parses the text value exactly and rounds half up, so "3.46" adds 3.5 to
					// toil.
					float oilPerTrip = new BigDecimal(info.getTotalOil()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					toil += oilPerTrip;
					// The raw distance is divided by 1000 to give the Km figure shown. For
					// example, "12345" becomes 12.345 and rounds to 12.3.
					float milePerTrip = new BigDecimal(Float.parseFloat(info.getTripMile())/1000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					tmile += milePerTrip;
					avgOilSum += Float.parseFloat(info.getAvgOil());
				}
				totaloil.setText(StringUtil.getFloatToFloat(toil)+"L");
				totalmile.setText(StringUtil.getFloatToFloat(tmile)+"Km");
				
				// The average is the plain mean of each trip's average, not weighted by distance.
				// Trips of 8.0 and 9.5 give 17.5 / 2 = 8.75, which the string form rounds half up
				// to 8.8.
				float avgOilValue = new BigDecimal(String.valueOf(avgOilSum/list.size())).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				avgoil.setText(avgOilValue+"L/100Km");
				
				// The cost is the stored unit price times the rounded fuel total. With no stored
				// price, it shows zero.
				if(!nh.getOilPrice("oilprice").equals("")){
					Float oilCost = Float.parseFloat(nh.getOilPrice("oilprice"))*toil;
					oilprice.setText("￥:"+StringUtil.getFloatToFloat(oilCost));
				}else{
					oilprice.setText("￥:0");
				}
				
				// The adapter keeps the same list reference as the activity field.
				carAdapter.setData(list);
				carlistView.setAdapter(carAdapter);
			}
			super.handleMessage(msg);
		}
	};
	
	/*自定义数据适配器类*/
	class CarTripAdapter extends BaseAdapter {
		public Context context;
		private LayoutInflater mInflater;
		private List<TripInfo> list;
		private TripInfo obj;
		/**
		 * Holds one inflated row per position, which getView reuses in place of convertView. An
		 * entry is never removed, so a position keeps its view across later setData calls.
		 */
		HashMap<Integer, View> map = new HashMap<Integer, View>();

		public CarTripAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		// 初始化适配资料
		public void setData(List<TripInfo> list) {
			// Stores the reference without copying; clearing it elsewhere also empties this
			// adapter.
			this.list = list;
		}

		// 获取资料总数
		public int getCount() {
			if (list == null || list.size() <= 0) {
				return 0;
			}
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// 创建View方法

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Builds or fetches the cached row for this position and rebinds every field from the
			// current list. It also attaches a new click listener each call.
			BrandContainer brandContainer;

			View view = null;
			if (map.get(position) == null) {
				brandContainer = new BrandContainer();
				view = mInflater.inflate(R.layout.cartrip_list_item, null);
				brandContainer.obdId = (TextView) view.findViewById(R.id.obdId);
				brandContainer.tripMile = (TextView) view.findViewById(R.id.tripMile);
				brandContainer.totalOil = (TextView) view.findViewById(R.id.totalOil);
				brandContainer.avgOil = (TextView) view.findViewById(R.id.avgOil);
				brandContainer.linger = (TextView) view.findViewById(R.id.linger);
				brandContainer.topSpeed = (TextView) view.findViewById(R.id.topSpeed);
				brandContainer.avgSpeed = (TextView) view.findViewById(R.id.avgSpeed);
				brandContainer.tripTime = (TextView) view.findViewById(R.id.tripTime);
				
				
				brandContainer.startTime = (TextView) view.findViewById(R.id.startTime);
				brandContainer.startAddress = (TextView) view.findViewById(R.id.startAddress);
				brandContainer.endTime = (TextView) view.findViewById(R.id.endTime);
				brandContainer.endAddress = (TextView) view.findViewById(R.id.endAddress);
				
				brandContainer.mileage_bt = (Button) view.findViewById(R.id.mileage_bt);
				// Caching by position and tagging the holder lets the else branch recover the
				// child views without another findViewById.
				map.put(position, view);
				view.setTag(brandContainer);
			} else {
				view = map.get(position);
				brandContainer = (BrandContainer) view.getTag();
			}
			// obj is shared by the whole adapter and only ever holds the item of the last row
			// bound.
			obj = list.get(position);

			brandContainer.obdId.setText(obj.getObdId());
			brandContainer.totalOil.setText(obj.getTotalOil());
			brandContainer.avgOil.setText(obj.getAvgOil());
			brandContainer.linger.setText(obj.getLinger());
			brandContainer.topSpeed.setText(obj.getTopSpeed());
			brandContainer.avgSpeed.setText(obj.getAvgSpeed());
			// Uses the same divide-by-1000, one-decimal rounding as the header total, so a row and
			// the sum agree.
			float tripKm = new BigDecimal (Float.parseFloat(obj.getTripMile())/1000).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
			brandContainer.tripMile.setText(tripKm+" Km");
			brandContainer.tripTime.setText(obj.getTripTime());
			
			brandContainer.startTime.setText(obj.getStartTime());
			brandContainer.startAddress.setText(obj.getStartAddress());
			brandContainer.endTime.setText(obj.getEndTime());
			brandContainer.endAddress.setText(obj.getEndAddress());
			
			brandContainer.mileage_bt.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					// Reads the trip again at click time from the adapter's current list, using
					// the captured position.
					TripInfo trip = list.get(position);
					Intent intent = new Intent();
					intent.setClass(CarTrip.this,TracePlayback.class);
					intent.putExtra("carnumber", carCardString);
					intent.putExtra("obdId", obdId);
					// Type "1" marks a single-trip playback with its own window and stats; the
					// track control sends "0" with the whole day's window.
					intent.putExtra("type", "1");
					intent.putExtra("startTime", trip.getStartTime());
					intent.putExtra("endTime", trip.getEndTime());
					float tripKm = new BigDecimal (Float.parseFloat(trip.getTripMile())/1000).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
					intent.putExtra("tripMile", tripKm+" Km");
					intent.putExtra("tripTime", String.valueOf(trip.getTripTime()));
					intent.putExtra("avgSpeed", trip.getAvgSpeed());
					intent.putExtra("topSpeed", trip.getTopSpeed());
					intent.putExtra("linger", trip.getLinger());
					intent.putExtra("avgOil", trip.getAvgOil());
					intent.putExtra("totalOil", trip.getTotalOil());
					startActivityForResult(intent, 6501);  
				}
			});
			return view;
		}
	}
	/**
	 * Holds the row's child views so a cached row can be rebound without looking them up again.
	 */
	public final class BrandContainer {
		TextView obdId;
		TextView tripMile;
		TextView totalOil;
		TextView avgOil;
		TextView linger;
		TextView topSpeed;
		TextView avgSpeed;
		TextView tripTime;
		
		TextView startTime;
		TextView startAddress;
		TextView endTime;
		TextView endAddress;
		
		Button mileage_bt;
	}
	/**
	 * Dispatches the date picker, back, previous-day, next-day and track controls. Every branch
	 * that needs a vehicle first checks that obdId is non-empty.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qdateLin:
			if(!obdId.equals("")){
				
				View timepickerview = LayoutInflater.from(this).inflate(R.layout.datepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(CarTrip.this);
				// Starts the wheel picker on today's date, with the screen height from ScreenInfo.
				wheelMain = new WheelMain(timepickerview,false);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDatePicker(year, month, day);
				new AlertDialog.Builder(CarTrip.this)
						.setTitle("设置日期")
						.setView(timepickerview)
						.setPositiveButton("设置",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								
								// A picked date is accepted only when DateUtil.daysOfTwo gives
								// zero or more. Otherwise a toast is shown and the window stays
								// unchanged.
								if (DateUtil.daysOfTwo(wheelMain.getTime()) >= 0) {
									qdate.setText(wheelMain.getTime());
									startTime = wheelMain.getTime()+" 00:00";
									endTime = wheelMain.getTime()+" 23:59";
									if(!NetworkHandler.isConnect(CarTrip.this)){
										Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
									}else{
										init();
									}
								} else {
									Toast.makeText(CarTrip.this,"查询不能超过当日!",Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
						}).show();
			}else{
				
				Toast.makeText(CarTrip.this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.minusLin:
			if(!obdId.equals("")){
				// The new date comes from DateUtil.getMinusDate on the text shown in qdate, so
				// qdate must always hold a date that DateUtil can parse.
				String tTime = DateUtil.getMinusDate(qdate.getText().toString());
				startTime = tTime+" 00:00";
				endTime = tTime+" 23:59";
				qdate.setText(tTime);
				if(!NetworkHandler.isConnect(CarTrip.this)){
					Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
				}else{
					init();
				}
			}else{
				Toast.makeText(CarTrip.this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
			}
			break; 
		case R.id.plusLin:
			if(!obdId.equals("")){
				
				// The candidate next date is checked with daysOfTwo before anything changes. When
				// it fails, qdate and the window keep their old values.
				if (DateUtil.daysOfTwo(DateUtil.getPlusDate(qdate.getText().toString())) >= 0) {
					String tempTime = DateUtil.getPlusDate(qdate.getText().toString());
					startTime = tempTime+" 00:00";
					endTime = tempTime+" 23:59";
					qdate.setText(tempTime);
					if(!NetworkHandler.isConnect(CarTrip.this)){
						Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
					}else{
						init();
					}
				} else {
					Toast.makeText(CarTrip.this, "查询不能超过当天!", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(CarTrip.this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.trackLin://轨迹
			if(!obdId.equals("")){
				
				if(!NetworkHandler.isConnect(CarTrip.this)){
					Toast.makeText(CarTrip.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(CarTrip.this,TracePlayback.class);
					intent.putExtra("obdId", obdId);
					intent.putExtra("type", "0");
					// The day window is rebuilt from qdate, not taken from startTime and endTime,
					// though both hold the same date.
					intent.putExtra("startTime", qdate.getText().toString()+" 00:00");
					intent.putExtra("endTime", qdate.getText().toString()+" 23:59");
					startActivityForResult(intent, 5903);  
				}
			}else{
				Toast.makeText(CarTrip.this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Back and menu are reported as consumed. A repeated back press therefore does nothing
		// rather than falling through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

}
