/*
 * Shows the live OBD readings for the vehicle whose obdId arrives in the launching Intent, and
 * lets the user share some of them as plain text. onCreate wires the views and, only when the
 * network is up and obdId is non-empty, calls init. init fetches the readings through
 * NetworkHandler on a background thread, then on the UI thread either posts message 102 so
 * data_handler binds them to the adapter, or shows an empty-state tip. The `list` field is shared
 * by the background task, the handler and setUpShare. OnlineAdapter labels each reading by type
 * and, for many types, flags its number as normal (green) or abnormal (red) against a fixed range.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.ValuesInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so the back text view and the share button both go
 * through onClick below.
 */
public class TroubleOnline extends Activity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below, or every lookup returns
		// null.
		setContentView(R.layout.trouble_online);
		// NetworkHandler is a shared instance; onResume passes this activity to it again, so the
		// activity that resumed last is the one it holds.
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		
		// An empty obdId is treated as "no vehicle added yet" by the branch further down.
		obdId=this.getIntent().getStringExtra("obdId");
		
		tips = (TextView) findViewById(R.id.tips);
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		share = (Button) findViewById(R.id.share);
		
		bk_btn.setOnClickListener(this);
		share.setOnClickListener(this);
		
		title_online=(LinearLayout) findViewById(R.id.title_online);
		
		mListView = (ListView) findViewById(R.id.trouble_online_listView);
		// The adapter is created here but attached to the ListView only after data arrives, in
		// data_handler or in the empty branch of init.
		mAdapter = new OnlineAdapter(this);
		// Without a network nothing is fetched, `list` stays null, and the share button then does
		// nothing.
		if(!NetworkHandler.isConnect(this)){
    		Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();	
    	}else{
    		// Here a vehicle id is present, so the fetch starts; an empty id only shows a toast.
    		if(!obdId.equals("")){
    			init();	
    		}else{
    			Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();	
    		}
    	}
		
	}
	
	 //===Handle实例化===================
	 final Handler data_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				if(msg.what == 102){
					mAdapter.setData(list);
					mListView.setAdapter(mAdapter);	
				}
				super.handleMessage(msg);
			}
	 };
	
	/**
	 * Shows a progress dialog, then loads the readings off the UI thread. onPostExecute closes the
	 * dialog whether or not data came back.
	 */
	public void init(){
		nh.popProgress(this, R.string.l_get_troubleOnline);
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// Runs on a worker thread and assigns the shared `list` field, which onPostExecute
				// reads afterwards on the UI thread. The user id is sent with a fixed prefix. The
				// method always returns 1, so the check in onPostExecute always passes.
				list=nh.SendCheckTrouble2Server("huaruixuntong_" + nh.getUid(), obdId);	
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 1) {
					// A non-empty result hides the tip and leaves binding to data_handler via
					// message 102, instead of binding here directly.
					if(list!=null && list.size()>0){
						tips.setText("");
						tips.setVisibility(View.GONE);
						Message message = new Message();
						message.what = 102;
						data_handler.sendMessage(message);
					}else{
						// When there is no data but the adapter still holds rows from an earlier
						// load, its old list is cleared in place. The adapter is then re-set so
						// the ListView redraws empty. The header row is hidden, and the tip is
						// shown.
						if(mAdapter.getCount()>0){
							mAdapter.list.clear();
							mListView.setAdapter(mAdapter);		
						}
						tips.setText("亲, "+"车辆暂无实时车况数据喔!");
						tips.setVisibility(View.VISIBLE);	
						title_online.setVisibility(View.GONE);
					}					
				}
				// Reached on both branches, so the dialog opened by popProgress is always
				// dismissed once the task finishes.
				nh.dismissCurrentDlg();
			}
		}.execute();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared handler is given this activity again on every resume, not only in onCreate.
		nh.SetActivityContext(this);
	}
	
	private TextView bk_btn;
	private Button share;
	
	private LinearLayout title_online;
	
	private OnlineAdapter mAdapter;
	private ListView mListView;
	private TextView tips;
	private NetworkHandler nh;
	
	/**
	 * Set by the background fetch and read by data_handler and setUpShare. It is a separate
	 * reference from the adapter's own list.
	 */
	private List<ValuesInfo> list;
	
	private String obdId;
	
	/**
	 * Inner adapter, so getView can call the activity's getResources for the green and red status
	 * colours.
	 */
	class OnlineAdapter extends BaseAdapter {
		public Context context;
		private LayoutInflater mInflater;
		/**
		 * Shadows the activity's `list`. It is filled only through setData and stays null until
		 * then.
		 */
		private List<ValuesInfo> list;
		private ValuesInfo obj;

		public OnlineAdapter(Context context) {
			super();
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<ValuesInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns 0 for both a null and an empty list, so an adapter that was never given data
			// shows no rows.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Reads the adapter's list directly, so it must only be called after setData with a
			// non-null list.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			OnlineItemContainer brandContainer;
			try {
			
				if (convertView == null) {
					brandContainer = new OnlineItemContainer();
			
					// Inflated with a null parent, so the item layout's root layout parameters are
					// not applied against the ListView.
					convertView = mInflater.inflate(R.layout.online_list_item,null);
					
					brandContainer.obdinfoType = (TextView) convertView.findViewById(R.id.obdinfo_type);
					brandContainer.obdinfoValue = (TextView) convertView.findViewById(R.id.obdinfo_value);					
					brandContainer.obdinfoCkValue = (TextView) convertView.findViewById(R.id.obdinfo_ckvalue);				
			
					convertView.setTag(brandContainer);
				} else {
					brandContainer = (OnlineItemContainer) convertView.getTag();
				}
				
				// obj is a scratch field that is overwritten on every call. It holds no state
				// between rows.
				obj = list.get(position);
				// Both default to empty. Types that have no range check show a blank verdict, and
				// a row whose parse fails keeps whatever label was already set.
				String desc="";
				String ckValue="";
				// The unit suffix is stripped with indexOf. A missing unit gives -1, so substring
				// throws StringIndexOutOfBoundsException, and a non-number makes parseDouble throw
				// NumberFormatException. Both are caught below. Example: "85%" gives indexOf 2,
				// then "85", then 85.0, which is inside 0..100, so the row shows 正常 in green. The
				// text colour is set only when a check runs, so a recycled row keeps its old
				// colour behind an empty verdict.
				try { // 数值缺少单位或不是数字时照样显示这一行, 不作检测结果
				if(obj.getType().equals("s1")){
					desc = "定位";
				}else if(obj.getType().equals("gpsTime")){
					desc = "检测时间";
				}else if(obj.getType().equals("obdCodeCount")){
					desc = "故障码数";
					// The value is compared as text. Only exactly "0" counts as normal: "0" is
					// green, while "2" or "00" is red. Null, empty or the literal "null" leaves
					// the verdict blank.
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						if(!obj.getVal().equals("0")){
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}else{
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}
					}
				}else if(obj.getType().equals("obdCode")){
					desc = "故障码";
				}else if(obj.getType().equals("fuelsys")){
					desc = "燃油系统状态";
				}else if(obj.getType().equals("loadPct")){
					desc = "负荷值";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						// Parsed the same way: "30.5%" gives 30.5, which passes 0..100 inclusive.
						// "-1%" or "120%" is flagged red.
						String pct=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						if(Double.parseDouble(pct) >= 0 && Double.parseDouble(pct) <= 100){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("ect")){
					desc = "冷却液温度";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){				
						String val=obj.getVal().substring(0,obj.getVal().indexOf("℃"));
						// Expects the single-character ℃ unit, with an inclusive range of
						// -40..215. For example, "90℃" becomes 90.0 and is green.
						if(Double.parseDouble(val) >= -40 && Double.parseDouble(val) <= 215){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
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
				}else if(obj.getType().equals("frp")){
					desc = "燃油压力";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						// indexOf is case-sensitive, so this type needs "KPa" exactly. relativeFrp
						// and realFrp look for "kPa", and dqy looks for "kpa". A value with
						// different casing falls into the caught exception.
						String val=obj.getVal().substring(0,obj.getVal().indexOf("KPa"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 765){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("msp")){
					desc = "进气歧管绝对压力";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("KPa"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 255){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("rpm")){
					desc = "发动机转速";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("转/分钟"));
						// Upper bound is 16383.75 inclusive. For example, "800转/分钟" strips to
						// 800.0 and is green.
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 16383.75){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("vss")){
					desc = "车速";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("km/h"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 255){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("sparkadv")){
					desc = "点火正时";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("°"));
						// The only check here with a negative lower bound below -40: -64.0..63.5
						// after stripping the degree sign.
						if(Double.parseDouble(val) >= -64.0 && Double.parseDouble(val) <= 63.5){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("iat")){
					desc = "进气温度";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){	
						String val=obj.getVal().substring(0,obj.getVal().indexOf("℃"));
						if(Double.parseDouble(val) >= -40 && Double.parseDouble(val) <= 215){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("maf")){
					desc = "空气流量";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("g/s"));
						// Accepts -100.0..99.22 g/s inclusive. For example, "3.5g/s" is green.
						if(Double.parseDouble(val) >= -100.0 && Double.parseDouble(val) <= 99.22){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("tp")){
					desc = "节气门位置";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 100){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("airstat")){
					desc = "二次空气请求状态";
				}else if(obj.getType().equals("o2sloc1")){
					desc = "氧传感器位置1";
				}else if(obj.getType().equals("o2sloc2")){
					desc = "氧传感器位置2";
				}else if(obj.getType().equals("o2slocandshrtft1")){
					desc = "氧传感器位置、短期燃油修正1";
				}else if(obj.getType().equals("o2slocandshrtft2")){
					desc = "氧传感器位置、短期燃油修正2";
				}else if(obj.getType().equals("o2slocandshrtft3")){
					desc = "氧传感器位置、短期燃油修正3";
				}else if(obj.getType().equals("o2slocandshrtft4")){
					desc = "氧传感器位置、短期燃油修正4";
				}else if(obj.getType().equals("o2slocandshrtft5")){
					desc = "氧传感器位置、短期燃油修正5";
				}else if(obj.getType().equals("o2slocandshrtft6")){
					desc = "氧传感器位置、短期燃油修正6";
				}else if(obj.getType().equals("o2slocandshrtft7")){
					desc = "氧传感器位置、短期燃油修正7";
				}else if(obj.getType().equals("o2slocandshrtft8")){
					desc = "氧传感器位置、短期燃油修正8";
				}else if(obj.getType().equals("vin")){
					desc = "车架号";
				}else if(obj.getType().equals("vat")){
					desc = "电瓶电压";
				}else if(obj.getType().equals("rpmTime")){
					desc = "发动机运转时间";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						// Unlike the others, no unit is stripped here. The whole value must parse
						// as a number, so "120s" throws and shows no verdict, while "120" is
						// green.
						if(Double.parseDouble(obj.getVal()) >= 0 && Double.parseDouble(obj.getVal()) <= 65535){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("codeMile")){
					desc = "故障灯亮行驶距离";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("km"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 65535){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("relativeFrp")){
					desc = "实际燃油压力(相对)";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("kPa"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 5177.265){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("realFrp")){
					desc = "实际燃油压力";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("kPa"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 655350){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("feiqi")){
					desc = "废气再循环目标值";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 100){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("feiqiError")){
					desc = "废气再循环错误比(实际/目标)";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 100){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("zfaq")){
					desc = "目标蒸发器纯度";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 100){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("ryy")){
					desc = "燃油液位输入";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 100){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("rcCount")){
					desc = "故障码清除以后热车次数";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						// The "N/A" suffix is stripped before parsing: "12N/A" gives 12.0, which
						// is green. A value of just "N/A" gives an empty string, and parseDouble
						// rejects it.
						String val=obj.getVal().substring(0,obj.getVal().indexOf("N/A"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 255){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("rcMile")){
					desc = "故障码清除以后行驶距离";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("km"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 65535){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("zqyl")){
					desc = "(蒸发器系统)蒸气压力";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						// Searches for lowercase "pa" and accepts -8129..8129 inclusive. "Pa" with
						// a capital P is not found.
						String val=obj.getVal().substring(0,obj.getVal().indexOf("pa"));
						if(Double.parseDouble(val) >= -8129 && Double.parseDouble(val) <= 8129){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("dqy")){
					desc = "大气压";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("kpa"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 255){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("mkdy")){
					desc = "控制模块电压";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						// Strips at the first capital V, so for example "12.6V" gives 12.6, inside
						// 0..65535.
						String val=obj.getVal().substring(0,obj.getVal().indexOf("V"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 65535){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("jdfh")){
					desc = "绝对负荷";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						// Shares the 0..25700 bound with dxb below. Both are much wider than the
						// 0..100 used for the other percentage types.
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 25700){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("dxb")){
					desc = "目标等效比";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("N/A"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 25700){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("jqmxd")){
					desc = "节气门相对位置";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
						String val=obj.getVal().substring(0,obj.getVal().indexOf("%"));
						if(Double.parseDouble(val) >= 0 && Double.parseDouble(val) <= 100){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("hjqw")){
					desc = "环境气温";
					if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){	
						// Looks for the two-character "°C", not the single ℃ used by ect and iat.
						// Each type's value must use its own form.
						String val=obj.getVal().substring(0,obj.getVal().indexOf("°C"));
						if(Double.parseDouble(val) >= -40 && Double.parseDouble(val) <= 215){
							ckValue = "正常";
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.greenColor));
						}else{
							brandContainer.obdinfoCkValue.setTextColor(getResources().getColor(R.color.redColor));
							ckValue = "不正常";
						}
					}
				}else if(obj.getType().equals("errorRpmTime")){
					// From here on, the types only receive a label and have no range check.
					desc = "故障指示灯亮后发动机运转时间";
				}else if(obj.getType().equals("clearCodeTime")){
					desc = "故障码清除至今时间";
				}else if(obj.getType().equals("obdconfig")){
					desc = "obd配置";
				}else if(obj.getType().equals("pto")){
					desc = "Power Take Off (PTO)";
				}else if(obj.getType().equals("runtm")){
					desc = "引擎启动计时";
				}				
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// An unrecognised type leaves desc empty, so its row shows a blank label but still
				// shows its value.
				brandContainer.obdinfoType.setText(desc);
				// The raw value is shown unchanged, units included. Null, empty or the text "null"
				// is shown as blank, so a recycled row does not keep an old value.
				if(obj.getVal()!=null && !obj.getVal().equals("") && !obj.getVal().equals("null")){
					brandContainer.obdinfoValue.setText(obj.getVal());
				}else{
					brandContainer.obdinfoValue.setText("");
				}		
				brandContainer.obdinfoCkValue.setText(ckValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * View holder cached in each row's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		public final class OnlineItemContainer {
			TextView obdinfoType;			
			TextView obdinfoValue;
			TextView obdinfoCkValue;
		}
	}
	
	//======================事件监听区域===========================
	@Override
	public void onClick(View v) {
	   // The back view closes the activity; the share button builds and sends the share text.
	   switch (v.getId()) {
	      case R.id.bk_btn:
	         finish();
	         break;
	      case R.id.share: 	       
	         setUpShare();
  	         break;
	   }
    }
	
	/**
	 * Builds the share text from only seven types, in list order, as "label：value," each, followed
	 * by the current time and a suffix string resource. Example: a list holding rpm "800转/分钟" and
	 * vin gives "发动机转速：800转/分钟,检测时间：<now>" plus the suffix. Does nothing if no data has loaded.
	 */
	public void setUpShare() {
		String temp = "";
		String desc = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ValuesInfo temObj = list.get(i);
				if (temObj.getType().equals("loadPct")) {
					desc = "负荷值：" + temObj.getVal();
				} else if (temObj.getType().equals("ect")) {
					desc = "冷却液温度：" + temObj.getVal();
				} else if (temObj.getType().equals("frp")) {
					desc = "燃油压力：" + temObj.getVal();
				} else if (temObj.getType().equals("rpm")) {
					desc = "发动机转速：" + temObj.getVal();
				} else if (temObj.getType().equals("vss")) {
					desc = "车速：" + temObj.getVal();
				} else if (temObj.getType().equals("iat")) {
					desc = "进气温度：" + temObj.getVal();
				} else if (temObj.getType().equals("obdconfig")) {
					desc = "obd配置：" + temObj.getVal();
				} else {
					// Types outside the seven skip the append, so they add neither text nor a
					// comma.
					continue;
				}
				temp += desc + ",";
			}

			// The timestamp is the device clock at the moment of sharing. It is not taken from any
			// reading, such as gpsTime.
			Date d = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			temp += "检测时间：" + format.format(d);
			temp += getResources().getString(R.string.share_suffix_trouble);
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT, temp);
			// The send intent is wrapped in a chooser, so the user picks the receiving app each
			// time.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "远航智行车辆车况数据分享"));

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity; auto-repeat events from a held key are
		// ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the options menu directly.
			this.openOptionsMenu();
		}
		// Back and menu are always reported as handled, so the default back handling never runs
		// for them.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
