/*
 * Shows places that match a search keyword, sorted by distance, and lets the user open a route map
 * to a place or dial its phone number. onCreate reads the keyword, then either searches at once
 * from UsersUtil.point or requests a location fix and runs MyThread. MyThread posts a one-second
 * countdown to handler, and at zero handler searches if a position is now known.
 * SendPoiSearchAsync fetches the list through NetworkHandler on a background thread, sorts it in
 * place into the shared data field, and gives it to PoiAdapter on the UI thread. The singleton nh
 * also shows and dismisses the progress dialogs around each wait.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalnovo.app.hrxt.model.PoiInfo;
import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * PoiSearchList 关键词搜索
 * 
 */
public class PoiSearchList extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Created in onCreate only when the network is up, and given data only after a search returns
	 * at least one place.
	 */
	private PoiAdapter mPoiAdapter;

	public TextView cp_title;

	public TextView mBack;

	private NetworkHandler nh;

	/**
	 * Filled from the launching Intent's "keyWords" extra and sent as the "query" request
	 * parameter.
	 */
	private String keyWords = "";

	private ListView poilistView;

	/**
	 * Written by the search's background thread and read in onPostExecute; after a successful
	 * search it holds the places ordered by getMile, smallest first.
	 */
	private List<PoiInfo> data;

	private HrxtApplication app;

	private MyThread myThread;

	/**
	 * Seconds left to wait for a location fix; MyThread counts it down, and onDestroy sets it to 0
	 * so the loop ends after its current sleep.
	 */
	private int second = 6;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.poi_search_list);
		nh = NetworkHandler.getInstance();
		// NetworkHandler is a shared singleton, so it has to point at this activity before it
		// shows or dismisses dialogs here; onResume repeats this when the screen returns.
		nh.SetActivityContext(this);

		mBack = (TextView) this.findViewById(R.id.button_back);
		mBack.setOnClickListener(this);
		cp_title = (TextView) this.findViewById(R.id.cp_title);

		// With no network, the list, adapter and item listener are never set up, so only the title
		// and back button work.
		if (!NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				keyWords = this.getIntent().getStringExtra("keyWords");
				cp_title.setText(keyWords);
			} catch (Exception ex) {
			}

			poilistView = (ListView) findViewById(R.id.poilistView);
			mPoiAdapter = new PoiAdapter(this);

			// A known position allows an immediate search; otherwise a fix is requested and a
			// progress dialog stays up while the 6-second countdown runs.
			if (UsersUtil.point != null) {
				this.SendPoiSearchAsync();
			} else {
				location();
				myThread = new MyThread();
				new Thread(myThread).start();
				nh.popProgress(this, R.string.load_poi_data);
			}
			poilistView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The place name and coordinates are read back from the tapped row's TextViews, filled by
		// getView, so all three reach PoiDriverLineMap as strings under request code 4501.
		TextView poiName = (TextView) view.findViewById(R.id.poiName);
		TextView lat = (TextView) view.findViewById(R.id.lat);
		TextView lng = (TextView) view.findViewById(R.id.lng);
		Intent i1 = new Intent();
		i1.setClass(this, PoiDriverLineMap.class);
		i1.putExtra("title", poiName.getText().toString());
		i1.putExtra("lat", lat.getText().toString());
		i1.putExtra("lng", lng.getText().toString());
		this.startActivityForResult(i1, 4501);
	}

	/**
	 * UsersUtil.point must be non-null here, because both the execute arguments and the background
	 * call read it. The arguments, in order, are query, "lat,lng", radius 30000, output format and
	 * key; for example, a latitudeE6 of 39915000 becomes 39.915.
	 */
	public void SendPoiSearchAsync() {
		nh.popProgress(this, R.string.l_location_data);
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("query", params[0]);
				dataParams.put("location", params[1]);
				dataParams.put("radius", params[2]);
				dataParams.put("output", params[3]);
				dataParams.put("key", params[4]);

				try {
					// The current position is also passed as separate decimal degrees. An
					// exception leaves data as it was and is only printed.
					data = nh
							.GetPoiListFromBaidu(
									"http://api.map.baidu.com/place/search",
									dataParams, "utf-8",
									UsersUtil.point.getLatitudeE6() / 1000000d,
									UsersUtil.point.getLongitudeE6() / 1000000d);
					// Sorting on the worker thread means the UI thread receives a list that is
					// already ordered.
					sort(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 1 means a non-empty list and 0 means an empty or failed search; data may be null
				// on failure, and the 0 branch never reads it.
				return data != null && data.size() > 0 ? 1l : 0l;
			}

			@Override
			protected void onPostExecute(Long result) {
				// The progress dialog closes in both outcomes, before the list or the toast
				// appears.
				nh.dismissCurrentDlg();
				if (result == 1) {
					if (data.size() > 0) {
						mPoiAdapter.setData(data);
						poilistView.setAdapter(mPoiAdapter);
					}
				} else {
					Toast.makeText(PoiSearchList.this, "暂无数据！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(keyWords, UsersUtil.point.getLatitudeE6() / 1000000d + ","
				+ UsersUtil.point.getLongitudeE6() / 1000000d, String
				.valueOf(30000), "json", "YOUR_BAIDU_API_KEY");
	}

	@Override
	public void onResume() {
		super.onResume();
		nh.SetActivityContext(this);
	}

	@Override
	protected void onDestroy() {
		second = 0; // 停止等待定位倒计时
		// Dropping queued countdown messages keeps handler from starting a search or showing a
		// toast after this activity is destroyed.
		handler.removeMessages(101);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press finishes the screen; repeats from holding the key
		// do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 退出
			PoiSearchList.this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Back and menu are always reported as handled, so the default behaviour never runs for
		// them.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the place list to rows. list stays null until setData, which gives a count of 0.
	 */
	class PoiAdapter extends BaseAdapter {
		public Context context;
		private LayoutInflater mInflater;
		private List<PoiInfo> list;
		private PoiInfo obj;

		public PoiAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<PoiInfo> list) {
			this.list = list;
		}

		public int getCount() {
			return (list != null) && (list.size() > 0) ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			BrandContainer brandContainer;
			// A newly inflated row caches its child views in a BrandContainer stored as its tag,
			// so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_list_item, null);
				brandContainer = new BrandContainer();
				brandContainer.poiName = (TextView) convertView
						.findViewById(R.id.poiName);
				brandContainer.poiAddress = (TextView) convertView
						.findViewById(R.id.poiAddress);
				brandContainer.lat = (TextView) convertView
						.findViewById(R.id.lat);
				brandContainer.lng = (TextView) convertView
						.findViewById(R.id.lng);
				brandContainer.poiTelphone = (TextView) convertView
						.findViewById(R.id.poiTelphone);
				brandContainer.mileage = (TextView) convertView
						.findViewById(R.id.mileage);
				brandContainer.phoneButton = (Button) convertView
						.findViewById(R.id.tophone);
				convertView.setTag(brandContainer);
			} else {
				brandContainer = (BrandContainer) convertView.getTag();
			}
			obj = list.get(position);
			brandContainer.poiName.setText(obj.getpName());
			brandContainer.poiAddress.setText(obj.getpAddr());
			brandContainer.mileage.setText(obj.getMileage());
			brandContainer.lat.setText(obj.getpLat());
			brandContainer.lng.setText(obj.getpLon());

			// The number and call button appear only for a non-blank number that is not the text
			// "null". Otherwise both are hidden, which also resets a recycled row that showed them
			// before.
			if (obj.getTel() != null && !obj.getTel().trim().equals("")
					&& !obj.getTel().equals("null")) {
				brandContainer.poiTelphone.setText(obj.getTel());
				brandContainer.poiTelphone.setVisibility(View.VISIBLE);
				brandContainer.phoneButton.setVisibility(View.VISIBLE);
			} else {
				brandContainer.poiTelphone.setVisibility(View.GONE);
				brandContainer.phoneButton.setVisibility(View.GONE);
			}

			// The listener reads list.get(position) when tapped, so it uses whatever item is at
			// that position at click time.
			brandContainer.phoneButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the first comma-separated number is used.
							String[] telString = list.get(position).getTel()
									.split(",");
							// For "(010)12345678" the area code is "010" and the local part
							// "12345678"; 8 characters pass, so "01012345678" is offered. A
							// 16-character local part such as "1234567812345678" is first cut to
							// its second half, "12345678".
							if (telString[0].substring(0, 1).equals("(")) {
								String telq = telString[0].substring(telString[0]
										.indexOf("(") + 1, telString[0]
										.indexOf(")"));
								String tel = telString[0].substring(telString[0]
										.indexOf(")") + 1, telString[0].length());
								if (tel.length() <= 8) {
									after(telq + tel);
								} else {
									tel = tel.substring(tel.length() / 2, tel
											.length());
									after(telq + tel);
								}
							} else {
								after(telString[0]);
							}
						}
					});
			return convertView;
		}

		public final class BrandContainer {
			TextView poiName;
			TextView poiAddress;
			TextView lat;
			TextView lng;
			TextView mileage;
			TextView poiTelphone;
			Button state;
			Button phoneButton;

		}

		/**
		 * Shows a centred confirm dialog, 50 narrower than Constants.getScreenWidth, with the
		 * number as its text. Submit starts ACTION_CALL with a "tel: " URI and closes the dialog;
		 * exit only closes it.
		 */
		public void after(final String phone) {
			final Dialog dialog = new Dialog(PoiSearchList.this);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.messagedialog);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
			window.setAttributes(lp);
			dialog.show();

			TextView messageTitle = (TextView) window
					.findViewById(R.id.message_title);
			TextView messageContent = (TextView) window
					.findViewById(R.id.message_content);

			Button submit = (Button) window.findViewById(R.id.submit);
			Button exit = (Button) window.findViewById(R.id.exit);

			messageTitle.setText("拨打电话");
			messageContent.setText(phone);

			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel: " + phone));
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
	}

	/**
	 * In-place bubble sort by getMile, ascending. Pass i moves the largest remaining item to the
	 * end, so it stops before the last i items. For example, miles 3.2, 1.5, 2.0 become 1.5, 2.0,
	 * 3.2 after the first pass, and the second pass swaps nothing. Equal values are never swapped,
	 * so their order is kept.
	 */
	public void sort(List<PoiInfo> targetArr) {
		for (int i = 0; i < targetArr.size() - 1; i++) {
			for (int j = 1; j < targetArr.size() - i; j++) {
				if (targetArr.get(j - 1).getMile() - targetArr.get(j).getMile() > 0.0) {
					PoiInfo a = targetArr.get(j - 1);
					targetArr.set(j - 1, targetArr.get(j));
					targetArr.set(j, a);
				}
			}
		}
	}

	/**
	 * Makes sure LocationService is running, then asks the application's shared LocationClient for
	 * a fix. A started client gets new options and a one-off request; an idle client is only
	 * started, without these options being set here.
	 */
	public void location() {
		boolean isRun = nh.isServiceRunning(this, LocationService.class
				.getName());
		if (!isRun) {
			Intent i = new Intent(this, LocationService.class);
			this.startService(i);
		}

		// 更新定位
		LocationClient mLocClient = ((HrxtApplication) this.getApplication()).mLocationClient;
		if (mLocClient.isStarted()) {
			// Network first, GPS off, bd09ll coordinates, address type "all", scan span 100, and
			// no cached fixes.
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(false);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			option.setScanSpan(100);
			option.disableCache(true);
			option.setPriority(LocationClientOption.NetWorkFirst);
			mLocClient.setLocOption(option);
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	/**
	 * Runs on the main thread, so countdown messages from MyThread can safely show toasts and
	 * dismiss dialogs. A message without "step" reads as -1 and is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			int nStep = msg.getData().getInt("step", -1);
			switch (what) {
			// 等待定位倒计时
			case 101:
				// Only the last tick, step 0, acts; ticks 5 to 1 pass through with no effect.
				if (nStep == 0) {
					nh.dismissCurrentDlg();
					if (UsersUtil.point != null) {
						SendPoiSearchAsync();
					} else {
						Toast.makeText(PoiSearchList.this,
								"暂时未取得当前位置，无法查询.", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	/**
	 * Counts second down from 6 and sends each new value as "step" in message 101, sleeping one
	 * second between sends. The steps are 5, 4, 3, 2, 1, 0, so step 0 arrives about 5 seconds
	 * after the start.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			while (second > 0) {
				second--;
				Message message = new Message();
				message.what = 101;
				Bundle bl = new Bundle();
				bl.putInt("step", second);
				message.setData(bl);
				handler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
