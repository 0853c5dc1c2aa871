/*
 * Shows the trouble records of one vehicle for a single day, loaded from a server off the UI
 * thread. onCreate reads obdId, startTime and endTime from the launching Intent. It shows
 * startTime in the date label and loads only when the network is up and obdId is non-empty. The
 * minus and plus buttons and the wheel date dialog each set startTime and endTime to the same day
 * and call init again. init's task fills the shared list field, and message 102 then hands it to
 * the adapter.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.ApisInfo;
import com.jalnovo.app.hrxt.util.DateUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.List;

public class TroubleList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TroubleAdapter troubleAdapter;
	private ListView troubleListView;
	/**
	 * Written by the background task and read afterwards on the UI thread by onPostExecute and
	 * data_handler; each query replaces it with a new object.
	 */
	private List<ApisInfo> list;
	private NetworkHandler nh;
	private TextView qdate, bk_btn, q_tip;
	private LinearLayout minusLin, plusLin, qdateLin;
	private String startTime, endTime, obdId;
	private WheelMain wheelMain;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.trouble_list);

		nh = NetworkHandler.getInstance();
		// The handler comes from getInstance, so its activity context is set here and again in
		// onResume after coming back from another screen.
		nh.SetActivityContext(this);

		obdId = getIntent().getStringExtra("obdId");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");

		qdate = (TextView) findViewById(R.id.qdate);
		minusLin = (LinearLayout) findViewById(R.id.minusLin);
		plusLin = (LinearLayout) findViewById(R.id.plusLin);
		qdateLin = (LinearLayout) findViewById(R.id.qdateLin);

		troubleListView = (ListView) findViewById(R.id.troubleListView);
		troubleAdapter = new TroubleAdapter(this);
		troubleListView.setOnItemClickListener(this);

		q_tip = (TextView) findViewById(R.id.q_tip);

		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		qdate.setText(startTime);

		minusLin.setOnClickListener(this);
		plusLin.setOnClickListener(this);
		qdateLin.setOnClickListener(this);

		if (!NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG)
					.show();
		} else {
			// An empty obdId means no vehicle has been added, so the tip text is shown instead of
			// running a query.
			if (!obdId.equals("")) {
				init();
			} else {
				q_tip.setVisibility(View.VISIBLE);
				q_tip.setText("亲,您当前还没有添加车辆喔!");
			}
		}
	}

	public void init() {
		// The progress dialog stays up until onPostExecute calls dismissCurrentDlg, whatever the
		// query returned.
		nh.popProgress(TroubleList.this, R.string.l_trouble_list);
		final AsyncTask<String, Integer, Long> task = new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// Runs on a worker thread; the account key is the fixed prefix joined with the
				// user id.
				list = nh.GetTroubleListFromServer("huaruixuntong_"
						+ nh.getUid(), obdId, startTime, endTime);
				// Always 1, so the result check in onPostExecute always passes.
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 1L) {
					if (list.size() > 0) {
						q_tip.setText("");
						q_tip.setVisibility(View.GONE);
						Message message = new Message();
						message.what = 102;
						// The rows reach the adapter through message 102, which data_handler
						// handles.
						data_handler.sendMessage(message);
					} else {
						// The adapter still points at the list from the previous query, so
						// clearing it and setting the adapter again removes rows that would
						// otherwise stay on screen.
						if (troubleAdapter.getCount() > 0) {
							troubleAdapter.list.clear();
							troubleListView.setAdapter(troubleAdapter);
						}
						q_tip.setText("查询的时间段内未搜索到故障记录数据!");
						q_tip.setVisibility(View.VISIBLE);
					}
				}
				nh.dismissCurrentDlg();
			}
		};
		task.execute();
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there; only what
	 * 102 is acted on.
	 */
	final Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				troubleAdapter.setData(list);
				// Setting the adapter again makes the ListView rebuild its rows from the newly set
				// list.
				troubleListView.setAdapter(troubleAdapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The values are read back from the tapped row's text views, not from the list, so they
		// depend on the row layout ids upId and obd_createTime.
		TextView upId = (TextView) view.findViewById(R.id.upId);
		TextView createTime = (TextView) view.findViewById(R.id.obd_createTime);
		Intent intent = new Intent();
		intent.setClass(TroubleList.this, TroubleDetail.class);
		intent.putExtra("upId", upId.getText().toString());
		intent.putExtra("createTime", createTime.getText().toString());
		startActivityForResult(intent, 6501);
	}

	@Override
	public void onResume() {
		super.onResume();
		nh.SetActivityContext(TroubleList.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Back and menu are always reported as handled, so a repeated back press from a long hold
		// is swallowed without finishing.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minusLin:
			if (!obdId.equals("")) {
				// Steps one day back from the label text; this direction has no date check.
				String minusTime = DateUtil.getMinusDate(qdate.getText().toString());
				startTime = minusTime;
				endTime = minusTime;

				qdate.setText(minusTime);

				if (!NetworkHandler.isConnect(this)) {
					Toast.makeText(this, "当前网络不可用,请检查网络设置!",
							Toast.LENGTH_LONG).show();
				} else {
					init();
				}
			} else {
				Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.qdateLin:
			if (!obdId.equals("")) {
				LayoutInflater inflater = LayoutInflater.from(this);
				final View timepickerview = inflater.inflate(
						R.layout.datepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(this);
				// The picker always opens on today's date, whatever day the label shows.
				wheelMain = new WheelMain(timepickerview, false);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDatePicker(year, month, day);
				new AlertDialog.Builder(this)
						.setTitle("设置日期")
						.setView(timepickerview)
						.setPositiveButton("设置",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The picked day is used only when DateUtil.daysOfTwo
										// returns zero or more; otherwise a toast says the query
										// may not go past today.
										if (DateUtil.daysOfTwo(wheelMain
												.getTime()) >= 0) {
											qdate.setText(wheelMain.getTime());
											startTime = wheelMain.getTime();
											endTime = wheelMain.getTime();
											if (!NetworkHandler
													.isConnect(TroubleList.this)) {
												Toast.makeText(
														TroubleList.this,
														"当前网络不可用,请检查网络设置!",
														Toast.LENGTH_LONG)
														.show();
											} else {
												init();
											}
										} else {
											Toast.makeText(TroubleList.this,
													"查询不能超过当天!",
													Toast.LENGTH_LONG).show();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.plusLin:
			if (!obdId.equals("")) {
				// The next day is checked before anything changes, so the label and both times
				// stay as they were when it is rejected.
				if (DateUtil.daysOfTwo(DateUtil.getPlusDate(qdate.getText()
						.toString())) >= 0) {
					String plusTime = DateUtil
							.getPlusDate(qdate.getText().toString());
					startTime = plusTime;
					endTime = plusTime;
					qdate.setText(plusTime);
					if (!NetworkHandler.isConnect(this)) {
						Toast.makeText(this, "当前网络不可用,请检查网络设置!",
								Toast.LENGTH_LONG).show();
					} else {
						init();
					}
				} else {
					Toast.makeText(this, "查询不能超过当天!", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Until setData is called its list is null, and getCount then reports no rows.
	 */
	class TroubleAdapter extends BaseAdapter {
		public Context context;
		private LayoutInflater mInflater;
		private List<ApisInfo> list;
		private ApisInfo obj;

		public TroubleAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<ApisInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list both give 0, so the ListView draws nothing instead of failing.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id because records have no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TroubleItemContainer brandContainer;
			// A row is inflated only when there is no recycled view, and its three text views are
			// cached in the tag so reused rows skip findViewById.
			if (convertView == null) {
				brandContainer = new TroubleItemContainer();
				convertView = mInflater.inflate(R.layout.trouble_list_item,
						null);
				brandContainer.upId = (TextView) convertView
						.findViewById(R.id.upId);
				brandContainer.obdCode = (TextView) convertView
						.findViewById(R.id.obd_code);
				brandContainer.obdCreateTime = (TextView) convertView
						.findViewById(R.id.obd_createTime);
				convertView.setTag(brandContainer);
			} else {
				brandContainer = (TroubleItemContainer) convertView.getTag();
			}

			// obj is overwritten on every call and holds only the record most recently bound.
			obj = list.get(position);
			brandContainer.upId.setText(obj.getUpId());
			brandContainer.obdCode.setText(obj.getObdCode());
			brandContainer.obdCreateTime.setText(obj.getCreateTime());

			return convertView;
		}

		/**
		 * Holds the cached text views of one row for reuse in getView.
		 */
		public final class TroubleItemContainer {
			TextView upId;
			TextView obdCode;
			TextView obdCreateTime;
		}
	}
}
