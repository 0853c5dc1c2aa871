/*
 * Shows one vehicle's trip statistics for a chosen month: it reads the vehicle id from the intent,
 * shows the current month in qdate, and loads data only when the network is up and the id is
 * non-empty. init fetches the rows for the month in qdate's text on a background thread and stores
 * them in the shared list field. On the UI thread it then either posts message 102 to
 * data_handler, which totals the rows and binds the adapter, or zeroes the summary views. The
 * minus, plus and month-picker controls rewrite qdate and call init again; plus and the picker
 * refuse a month that comparisonMonths rates below zero.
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

import com.jalnovo.app.hrxt.model.CarReportInfo;
import com.jalnovo.app.hrxt.util.DateUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.StringUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 此页面是车辆每月统计信息提示类
 */
public class CarMileageReport extends Activity implements View.OnClickListener
{
	private TextView bk_btn, q_tip, qdate, totalmile, totaldrivertime, totaloil, totalavgoil, totaloilprice;
	private LinearLayout minusLin, plusLin, qdateLin;
	private NetworkHandler nh;
	private ListView mListView;
	/**
	 * Latest server result; written in doInBackground and read by data_handler after onPostExecute
	 * posts message 102.
	 */
	private List<CarReportInfo> list;
	private CarListAdapter mAdapter;
	private WheelMain wheelMain;
	private String obdId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carmileagereport_list);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		// An empty obdId means no vehicle; every load path checks it before calling init.
		obdId = getIntent().getStringExtra("obdId");
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		q_tip = (TextView) findViewById(R.id.q_tip);
		totalmile = (TextView) findViewById(R.id.totalmile);
		totaldrivertime = (TextView) findViewById(R.id.totaldrivertime);
		totaloil = (TextView) findViewById(R.id.totaloil);
		totaloilprice = (TextView) findViewById(R.id.totaloilprice);
		totalavgoil = (TextView) findViewById(R.id.totalavgoil);
		qdate = (TextView) findViewById(R.id.qdate);
		minusLin = (LinearLayout) findViewById(R.id.minusLin);
		plusLin = (LinearLayout) findViewById(R.id.plusLin);
		qdateLin = (LinearLayout) findViewById(R.id.qdateLin);
		mListView = (ListView) findViewById(R.id.car_listView);
		minusLin.setOnClickListener(this);
		qdateLin.setOnClickListener(this);
		plusLin.setOnClickListener(this);
		// qdate's text is the month key that init turns into a date range and that the minus, plus
		// and picker handlers rewrite.
		qdate.setText(DateUtil.getMonthDay());
		mAdapter = new CarListAdapter(this);
		boolean isNetWorkAvaible = NetworkHandler.isConnect(this);
		if(!isNetWorkAvaible)
		{
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
		else
		{
			if (!obdId.equals(""))
			{
				init();
			}
			else
			{
				Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows a progress dialog, fetches the month's rows off the UI thread, then updates the views
	 * and dismisses the dialog in onPostExecute.
	 */
	public void init()
	{
		nh.popProgress(this, R.string.l_carreport_list);
		new AsyncTask<String, Integer, Long>()
		{
			@Override
			protected Long doInBackground(String... params)
			{
				CarReportInfo info = new CarReportInfo();
				info.setObdId(obdId);
				// The query spans the first to the last day of the month currently shown in qdate.
				info.setStartDateTime(DateUtil.getMonthFirstDay(qdate.getText().toString()));
				info.setEndDateTime(DateUtil.getMonthLastDay(qdate.getText().toString()));
				list = nh.GetCarReportListFromServer(nh.getUid(), info);
				// Always returns 1, so the check in onPostExecute always passes; a failed fetch
				// shows up as a null list instead.
				return 1L;
			}

			protected void onPostExecute(Long result)
			{
				if (result == 1)
				{
					if (list != null)
					{
						if (list.size() > 0)
						{
							// Totals and list binding happen in data_handler, which runs on the
							// main looper after onPostExecute returns.
							Message message = new Message();
							message.what = 102;
							data_handler.sendMessage(message);
							q_tip.setVisibility(View.GONE);
							q_tip.setText("");
						}
						else
						{
							// No rows for the month: the old rows are cleared only if some were
							// shown, and setting the adapter again refreshes the list view.
							if (mAdapter.getCount() > 0)
							{
								mAdapter.list.clear();
								mListView.setAdapter(mAdapter);
							}
							totalmile.setText("0 km");
							totaldrivertime.setText("0 小时");
							totaloil.setText("0 L");
							totalavgoil.setText("0 L/100km");
							totaloilprice.setText("￥:0");
							q_tip.setVisibility(View.VISIBLE);
							q_tip.setText("亲，暂无本月统计数据!");
						}
					}
					else
					{
						// Null result: the same reset, but the tip reports an unstable network
						// instead of an empty month.
						if (mAdapter.getCount() > 0)
						{
							mAdapter.list.clear();
							mListView.setAdapter(mAdapter);
						}
						totalmile.setText("0 km");
						totaldrivertime.setText("0 小时");
						totaloil.setText("0 L");
						totalavgoil.setText("0 L/100km");
						totaloilprice.setText("￥:0");
						q_tip.setVisibility(View.VISIBLE);
						q_tip.setText("亲，网络不稳定, 请稍后再试!");
					}
				}
				// Runs on every path, so the dialog opened by init is always closed.
				nh.dismissCurrentDlg(); // 取消加载状态
			}
		}.execute();
	}

	/**
	 * Created as a field while the activity is built, so it is bound to the main thread and may
	 * touch views.
	 */
	final Handler data_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 102:
				{
					// Sums distance, fuel and trip time over every row in list.
					double totalmiles = 0.0;
					double totalOils = 0.0;
					double totalTripTime = 0.0;
					for (int i = 0; i < list.size(); i++)
					{
						CarReportInfo ci = list.get(i);
						totalmiles += ci.getTripMile();
						totalOils += ci.getTotalOil();
						totalTripTime += ci.getTotalTripTime();
					}
					totalmile.setText(StringUtil.getDoubleToFloat(totalmiles) + "  km");
					// Trip time counts as minutes: 90 shows as 1.5 hours and 45 as 45 minutes,
					// while exactly 60 stays in minutes.
					if (totalTripTime > 60)
					{
						totaldrivertime.setText(StringUtil.getDoubleToFloat(totalTripTime / 60) + "  小时");
					}
					else
					{
						totaldrivertime.setText(StringUtil.getDoubleToFloat(totalTripTime) + "  分钟");
					}
					totaloil.setText(StringUtil.getDoubleToFloat(totalOils) + "  L");
					// Average use is litres times 100 over km, so 12 L over 150 km gives 8
					// L/100km; the guard avoids dividing by zero km.
					if (totalmiles > 0)
					{
						totalavgoil.setText(StringUtil.getDoubleToFloat(totalOils * 100 / totalmiles) + "  L/100km");
					}
					else
					{
						totalavgoil.setText("0L/100km");
					}
					// The stored oil price is a string; an empty value shows a cost of 0,
					// otherwise cost is price times total litres, so 7.5 times 12 gives 90.
					if (!nh.getOilPrice("oilprice").equals(""))
					{
						Float oilCost = Float.parseFloat(nh.getOilPrice("oilprice")) * Float.parseFloat(String.valueOf(totalOils));
						totaloilprice.setText("￥:" + StringUtil.getFloatToFloat(oilCost));
					}
					else
					{
						totaloilprice.setText("￥:0");
					}
					// The adapter now holds the same list object as the activity field, and
					// setting the adapter again redraws the rows.
					mAdapter.setData(list);
					mListView.setAdapter(mAdapter);
				}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Consumes back and menu presses by returning true for them; back finishes only on the first,
	 * non-repeated press, and other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			finish();
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	class CarListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public Context context;
		private List<CarReportInfo> list;
		private CarReportInfo obj;

		public void setData(List<CarReportInfo> list)
		{
			this.list = list;
		}

		public CarListAdapter(Context context)
		{
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public final class OnlineItemContainer
		{
			TextView miles;// 行驶里程
			TextView oils;// 消耗油量
			TextView avgoils;// 百公里油耗
			TextView times;// 行驶时间
			TextView createtime; // 创建时间
		}

		public int getCount()
		{
			// A null or empty list gives zero rows.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		// 按位置缓存已创建的行视图
		HashMap<Integer,View> map= new HashMap<Integer,View>();
		/**
		 * Ignores convertView and caches one inflated row per position in map for the adapter's
		 * lifetime; the holder travels as the view's tag, and the texts are bound again on every
		 * call.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			OnlineItemContainer brandContainer = null;
			View view;
			if (map.get(position) == null) {
				brandContainer = new OnlineItemContainer();
				view = mInflater.inflate(R.layout.car_report_item, null);
				brandContainer.miles = (TextView) view.findViewById(R.id.miles);
				brandContainer.times = (TextView) view.findViewById(R.id.times);
				brandContainer.oils = (TextView) view.findViewById(R.id.oils);
				brandContainer.avgoils = (TextView) view.findViewById(R.id.avgoils);
				brandContainer.createtime = (TextView) view.findViewById(R.id.createtime);
				map.put(position, view);
				view.setTag(brandContainer);
			} else {
				view = map.get(position);
				brandContainer = (OnlineItemContainer)view.getTag();
			}
			obj = list.get(position);
			brandContainer.miles.setText(String.valueOf(obj.getTripMile())+" km");
			brandContainer.oils.setText(String.valueOf(obj.getTotalOil())+" L");
			brandContainer.avgoils.setText(String.valueOf(obj.getAvgOil()) + " L/100km");
			// Same rule as the totals: above 60 minutes the row shows hours, dividing by 60.0.
			if(obj.getTotalTripTime() > 60)
			{
				brandContainer.times.setText(StringUtil.getDoubleToFloat(obj.getTotalTripTime()/60.0) + "  小时");
			}
			else
			{
				brandContainer.times.setText(StringUtil.getDoubleToFloat(obj.getTotalTripTime()) + "  分钟");
			}
			
			brandContainer.createtime.setText(obj.getTripTime());
			return view;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.minusLin:// 减月份
			{
				// Each of the three controls needs a vehicle id before it changes the month.
				if (!obdId.equals(""))
				{
					// Stepping back has no lower limit and is not compared with the current month.
					String tTime = DateUtil.getMinusMonth(qdate.getText().toString());
					qdate.setText(tTime);
					boolean isNetWorkAvaible = NetworkHandler.isConnect(this);
					if(!isNetWorkAvaible)
					{
						Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
					}
					else
					{
						init();
					}
				}
				else
				{
					Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
				}

			}
				break;
			case R.id.qdateLin:// 月份选择
			{
				if (!obdId.equals(""))
				{

					LayoutInflater inflater = LayoutInflater.from(this);
					final View timepickerview = inflater.inflate(R.layout.monthpicker, null);
					ScreenInfo screenInfo = new ScreenInfo(this);
					// A fresh picker is built on each tap and starts at today's year and month,
					// where Calendar.MONTH counts from zero.
					wheelMain = new WheelMain(timepickerview, false);
					wheelMain.screenheight = screenInfo.getHeight();
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					wheelMain.initDatePicker(year, month);
					new AlertDialog.Builder(this).setTitle("设置月份").setView(timepickerview).setPositiveButton("设置", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// A negative comparison leaves qdate unchanged and shows the
							// month-limit toast.
							if (DateUtil.comparisonMonths(wheelMain.getMonth()) >= 0)
							{
								qdate.setText(wheelMain.getMonth());
								boolean isNetWorkAvaible = NetworkHandler.isConnect(CarMileageReport.this);
								if(!isNetWorkAvaible)
								{
									Toast.makeText(CarMileageReport.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
								}
								else
								{
									init();
								}
							}
							else
							{
								Toast.makeText(CarMileageReport.this, "查询不能超过当月!", Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).show();
				}
				else
				{
					Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
				}

			}
				break;
			case R.id.plusLin:// 加月份
			{
				if (!obdId.equals(""))
				{

					// The next month is computed first and written to qdate only if the comparison
					// passes, so a refused step leaves the shown month as it was.
					if (DateUtil.comparisonMonths(DateUtil.getPlusMonth(qdate.getText().toString())) >= 0)
					{
						String tempTime = DateUtil.getPlusMonth(qdate.getText().toString());
						qdate.setText(tempTime);
						boolean isNetWorkAvaible = NetworkHandler.isConnect(this);
						if(!isNetWorkAvaible)
						{
							Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
						}
						else
						{
							init();
						}
					}
					else
					{
						Toast.makeText(this, "查询不能超过当月!", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
				}

			}
				break;

		}
	}
}
