/*
 * Lists vehicle displacement entries loaded from the server as data dictionary items, and returns
 * the user's pick to the calling screen under result code 7011. onCreate checks connectivity and
 * then calls init, which fetches the list on a background thread behind a progress dialog. On
 * success it posts message 102 to data_handler, which gives the shared list field to DisAdapter
 * and attaches it to the ListView. A tapped row's id and name are read back from its TextViews,
 * not from the list; the back button and back key return id -1 with empty text.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.DataDict;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.List;

/**
 * 车辆排量
 * 
 */
public class CarDisplayment extends Activity implements AdapterView.OnItemClickListener {

	private ListView disListView;
	/**
	 * Written by the background task in doInBackground and read on the main thread afterwards;
	 * AsyncTask runs onPostExecute after doInBackground, so the read sees the new value.
	 */
	private List<DataDict> list;
	private DisAdapter disAdapter;
	private NetworkHandler nh;
	private TextView bk_btn;

	private int type = 0;
	private Handler handler;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);

		setContentView(R.layout.displayment_list);
		nh = NetworkHandler.getInstance();
		// The same call is repeated in onResume, so the shared handler gets this screen again each
		// time it returns to the front.
		nh.SetActivityContext(this);

		type = getIntent().getIntExtra("type", 0);
		disListView = (ListView) findViewById(R.id.dis_listView);
		disAdapter = new DisAdapter(this);

		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent to = new Intent();
				// A cancel uses the same result code 7011 as a real pick, so the caller tells them
				// apart by disId being -1.
				to.putExtra("disId", -1);
				to.putExtra("disName", "");
				setResult(7011, to);
				to.setClass(CarDisplayment.this, AddCar.class);
				finish();
			}
		});

		// With no connection only the toast appears: nothing is loaded and rows get no click
		// listener.
		if (!NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		} else {
			init();
			disListView.setOnItemClickListener(this);
		}

	}

	public void init() {
		// The dialog opened here is dismissed at the end of onPostExecute on both the success and
		// the failure path.
		nh.popProgress(this, R.string.l_car_dis);

		new AsyncTask<String, Integer, Long>() {

			@Override
			protected Long doInBackground(String... params) {
				list = nh.dataDictListFromServer("huaruixuntong_");
				// A null list means failure (0); any non-null list counts as success (1), even an
				// empty one.
				return list == null ? 0l : 1l;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 1l) {
					// An empty result sends no message, so no adapter is attached and the list
					// stays blank with no notice.
					if (list.size() > 0) {
						Message message = new Message();
						message.what = 102;
						// onPostExecute already runs on the main thread, so the adapter is
						// attached on a later pass of the main loop, not here.
						data_handler.sendMessage(message);
					}
				} else {
					Toast.makeText(CarDisplayment.this,
							"亲，网络异常，加载排量信息列表失败！", Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}

	/**
	 * Created during field initialisation on the main thread, so its messages are handled on that
	 * thread.
	 */
	final Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				disAdapter.setData(list);
				disListView.setAdapter(disAdapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Values come from the row's views, so the id is the text form of keyCode set in getView;
		// for a pick disId is a String, while the cancel paths put the int -1.
		TextView disId = (TextView) view.findViewById(R.id.car_dis_id);
		TextView disName = (TextView) view.findViewById(R.id.car_dis_name);

		Intent to = new Intent();
		to.putExtra("disId", disId.getText().toString());
		to.putExtra("disValue", disName.getText().toString());
		setResult(7011, to);
		to.setClass(CarDisplayment.this, AddCar.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event returns a result; repeated back events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent to = new Intent();
			to.putExtra("disId", -1);
			to.putExtra("disValue", "");
			setResult(7011, to);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		nh.SetActivityContext(this);
	}

	class DisAdapter extends BaseAdapter {

		public Context context;
		private List<DataDict> list;
		private LayoutInflater mInflater;

		public DisAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<DataDict> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Gives 0 while setData has not been called or the list is empty, so the ListView
			// draws nothing.
			return list != null && list.size() > 0 ? list.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			DataDict obj;
			final BrandContainer brandContainer;
			// A new row is inflated only when no recycled view is given; its two TextViews are
			// kept in the tag so later reuse skips findViewById.
			if (convertView == null) {
				brandContainer = new BrandContainer();
				convertView = mInflater.inflate(R.layout.displayment_list_item, null);

				brandContainer.keyCode = (TextView) convertView.findViewById(R.id.car_dis_id);
				brandContainer.keyValue = (TextView) convertView.findViewById(R.id.car_dis_name);
				convertView.setTag(brandContainer);
			} else {
				brandContainer = (BrandContainer) convertView.getTag();
			}
			obj = list.get(position);
			// String.valueOf turns the numeric code into text; onItemClick later reads this exact
			// text as the selected id.
			brandContainer.keyCode.setText(String.valueOf(obj.getKeyCode()));
			brandContainer.keyValue.setText(obj.getKeyValue());
			return convertView;
		}

		public final class BrandContainer {
			TextView keyCode;
			TextView keyValue;
		}

	}
}
