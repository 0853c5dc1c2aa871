/*
 * Shows one vehicle's alarm records for a chosen day, and lets the user step the date back or
 * forward or pick it from a wheel dialog. onCreate reads obdId, startTime and endTime from the
 * intent, then calls init only when the network is up and obdId is non-empty. init fetches records
 * on an AsyncTask. Its onPostExecute either posts message 102 to data_handler, which binds the
 * records through AlarmAdapter, or clears the rows and shows a no-records tip. Every date change
 * writes the same day into both startTime and endTime before calling init again.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.AlarmInfo;
import com.jalnovo.app.hrxt.util.DateUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.List;

public class CarAlarm extends Activity implements View.OnClickListener{

	/**
	 * Vehicle key passed by the caller; an empty value makes every date control show only a toast
	 * instead of querying.
	 */
	private String obdId;
	/**
	 * startTime and endTime form the query window; they start as the intent's values, but each
	 * date change later sets both to one day.
	 */
	private String startTime;
	private String endTime;
	
	private LinearLayout qdateLin;
	private LinearLayout minusLin;
	private LinearLayout plusLin;
	
	private TextView bk_btn;
	private TextView qdate;
	private TextView q_tip;

	private NetworkHandler nh;
	private ListView alarmListView;
	/**
	 * Written by the background fetch in init and read on the main thread in onPostExecute and
	 * data_handler.
	 */
	private List<AlarmInfo> list;
	private AlarmAdapter alarmAdapter;

	/**
	 * Kept as a field so the dialog's positive button can read the picked date after the builder
	 * returns.
	 */
	private WheelMain wheelMain;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.car_alarm);

		nh = NetworkHandler.getInstance();
		// onResume repeats this call, so it is set to this activity again whenever the screen
		// returns to the front.
		nh.SetActivityContext(this); 
		
		obdId = getIntent().getStringExtra("obdId");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		
		qdate = (TextView) this.findViewById(R.id.qdate);
		
		minusLin = (LinearLayout) findViewById(R.id.minusLin);
		plusLin = (LinearLayout) findViewById(R.id.plusLin);
		qdateLin = (LinearLayout) findViewById(R.id.qdateLin);

		alarmListView = (ListView) this.findViewById(R.id.alarmListView);
		alarmAdapter = new AlarmAdapter(this);
		
		q_tip = (TextView) findViewById(R.id.q_tip);
		
		bk_btn = (TextView) this.findViewById(R.id.bk_btn);

		bk_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The minus and plus buttons derive new dates from this label's text, not from the
		// startTime or endTime fields.
		qdate.setText(startTime);
		
		minusLin.setOnClickListener(this);
		plusLin.setOnClickListener(this);
		qdateLin.setOnClickListener(this);
		
		// With no network only a toast appears and nothing is fetched, so the list stays empty
		// until a date control is used.
		if (!NetworkHandler.isConnect(this)){
			Toast.makeText(this, "当前网络不可用,请检查网络设置!",
					Toast.LENGTH_LONG).show();
		}else {
			if (!obdId.equals("")) {
				init();
			}else {
				q_tip.setVisibility(View.VISIBLE);
				q_tip.setText("亲,您当前还没有添加车辆喔!");
			}
		}
	}
	
	public void init() {

		// Paired with dismissCurrentDlg at the end of onPostExecute, which runs whatever the fetch
		// returned.
		nh.popProgress(this, R.string.l_alarm_data);
		
		new AsyncTask<String, Integer, Long>() {
			protected Long doInBackground(String... str) {
				// Runs off the main thread; the first argument is a fixed prefix joined to
				// nh.getUid(), and the result replaces list as a whole.
				list = nh.GetCarAlarmFromServer("huaruixuntong_" + nh.getUid(),
						obdId, startTime,
						endTime);
				// The result is always 1, so the check in onPostExecute always passes.
				return 1l;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 1) {
					if (list.size() > 0){
						q_tip.setText("");
						q_tip.setVisibility(View.GONE);
						// The records are not bound here; they go through data_handler with code
						// 102, the only code it acts on.
						Message message = new Message();
						message.what = 102;
						data_handler.sendMessage(message);
					}else{
						// Old rows are cleared only when some are showing, and the adapter is set
						// again so the ListView redraws empty.
						if (alarmAdapter.getCount() > 0) {
							alarmAdapter.list.clear();
							alarmListView.setAdapter(alarmAdapter);
						}
						q_tip.setText("查询的时间段内未搜索到报警记录数据!");
						q_tip.setVisibility(View.VISIBLE);
					}
				}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}
	

	final Handler data_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
       	 
        	 if (msg.what == 102) {
        		 // Setting the adapter again makes the ListView rebuild its rows from the new
        		 // list.
        		 alarmAdapter.setData(list);
      			 alarmListView.setAdapter(alarmAdapter);
      		 }
             super.handleMessage(msg);
            
        }
	}; 
	
	@Override
	public void onResume() {
		super.onResume();
		nh.SetActivityContext(this);
	}

	/**
	 * Back finishes only on its first event, ignoring auto-repeats, and menu opens the options
	 * menu; every key, handled or not, is reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minusLin:
			if (!obdId.equals("")) {
				// The earlier day comes from DateUtil.getMinusDate on the label text; going back
				// needs no limit check, unlike plusLin.
				String tTime = DateUtil.getMinusDate(qdate.getText().toString());
				startTime = tTime;
				endTime = tTime;
				
				qdate.setText(tTime);
				
				if (!NetworkHandler.isConnect(this)){
					Toast.makeText(this, "当前网络不可用,请检查网络设置!",
							Toast.LENGTH_LONG).show();
				}else {
					init();
				}
			}else {
				Toast.makeText(this, "亲,您当前还没有添加车辆喔!",
						Toast.LENGTH_LONG).show();
			}
			
			
			break;
		case R.id.qdateLin:
			if (!obdId.equals("")) {
				AlertDialog.Builder builder1;
		    	AlertDialog alertDialog;
		    	LayoutInflater inflater = LayoutInflater.from(this);
			    final View timepickerview = inflater.inflate(R.layout.datepicker, null);
			    ScreenInfo screenInfo = new ScreenInfo(CarAlarm.this);
		        wheelMain = new WheelMain(timepickerview,false);
		        wheelMain.screenheight = screenInfo.getHeight();
		        // The wheel opens on today; Calendar.MONTH is zero-based (March gives 2) and is
		        // passed as is.
		        Calendar calendar = Calendar.getInstance();
		        int year = calendar.get(Calendar.YEAR);
		        int month = calendar.get(Calendar.MONTH);
		        int day = calendar.get(Calendar.DATE);
		        wheelMain.initDatePicker(year, month, day);
		        builder1 = new AlertDialog.Builder(this)
		    			.setTitle("设置日期") 
		    			.setView(timepickerview)
		    			.setPositiveButton("设置", new DialogInterface.OnClickListener() {   
		                       public void onClick(DialogInterface dialog, int which) {  
		                    	   // The picked day is accepted only if DateUtil.daysOfTwo gives
		                    	   // zero or more; otherwise a toast says the query cannot pass
		                    	   // today and the dates stay unchanged.
		                    	   if (DateUtil.daysOfTwo(wheelMain.getTime()) >= 0) {
		                    		   qdate.setText(wheelMain.getTime());
		                    		   startTime = wheelMain.getTime();
		                    		   endTime = wheelMain.getTime();
		                    		   if (!NetworkHandler.isConnect(CarAlarm.this)){
		           						Toast.makeText(CarAlarm.this, "当前网络不可用,请检查网络设置!",
		           								Toast.LENGTH_LONG).show();
		           							}else {
		           								init();
		           							}	
		                    	   }else {
		                    		   Toast.makeText(CarAlarm.this, "查询不能超过当天!",
		                    				   Toast.LENGTH_LONG).show();
		                    	   }
		                    	  
		                       }   
		                    })   
		                  .setNegativeButton("取消", new DialogInterface.OnClickListener() {   
		                       // Cancel does nothing beyond the dialog closing.
		                       public void onClick(DialogInterface dialog, int which) {   
		                       }   
		                    });  
				alertDialog = builder1.create(); 
				alertDialog.show();
			}else {
				Toast.makeText(this, "亲,您当前还没有添加车辆喔!",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.plusLin:
			if (!obdId.equals("")) {
				// The next day is computed here for the check and again below from the same label
				// text; if daysOfTwo is negative, the step is refused with a toast.
				if (DateUtil.daysOfTwo(DateUtil.getPlusDate(qdate.getText().toString())) >= 0) {
					String tempTime = DateUtil.getPlusDate(qdate.getText().toString());
					startTime = tempTime;
					endTime = tempTime;
					
					qdate.setText(tempTime);
					
					if (!NetworkHandler.isConnect(this)){
						Toast.makeText(this, "当前网络不可用,请检查网络设置!",
								Toast.LENGTH_LONG).show();
							}else {
								init();
							}
			    }else {
			    	Toast.makeText(this, "查询不能超过当天!",
						Toast.LENGTH_LONG).show();
			    }
			}else {
				Toast.makeText(this, "亲,您当前还没有添加车辆喔!",
						Toast.LENGTH_LONG).show();
			}
	     break;
		default:
			break;
		}
	}
	
	/**
	 * Binds AlarmInfo records to car_alarm_item rows, showing each record's alarm name and
	 * creation time.
	 */
	class AlarmAdapter extends BaseAdapter {
		public Context context;
		
		/**
		 * Set only by setData, so it is null until the first non-empty result; getCount reports
		 * zero rows in that case.
		 */
		private List<AlarmInfo> list;
		private AlarmInfo obj;
		private LayoutInflater mInflater;

		public AlarmAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<AlarmInfo> list) {
			this.list = list;
		}

		public int getCount() {
			if (list != null && list.size() > 0) {
				return list.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The row position doubles as its id.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AlarmItemContainer brandContainer;
			// A new row is inflated once and its two TextViews are cached in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				brandContainer = new AlarmItemContainer();
				convertView = mInflater.inflate(R.layout.car_alarm_item, null);
				
				brandContainer.alarmType = (TextView) convertView.findViewById(R.id.alarm_type);
				brandContainer.gpsTime = (TextView) convertView.findViewById(R.id.gps_time);
				
				convertView.setTag(brandContainer);
			} else {
				brandContainer = (AlarmItemContainer) convertView.getTag();
			}

			// obj is a shared field overwritten on every call; it only carries the current row
			// within this method.
			obj = list.get(position);

			brandContainer.alarmType.setText(obj.getAlarmName());
			
			brandContainer.gpsTime.setText(obj.getCreateTime());

			return convertView;
		}

		/**
		 * Holds the looked-up TextViews for one row view.
		 */
		public final class AlarmItemContainer {
			TextView alarmType;
			TextView gpsTime;
		}
	}
}
