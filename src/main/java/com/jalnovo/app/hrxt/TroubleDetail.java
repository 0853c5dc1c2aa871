/*
 * Shows the detail records for one trouble code, identified by the "upId" intent extra, in a list.
 * When that extra is non-empty, init shows a progress dialog and fetches a list of ObdDataInfo
 * through the shared NetworkHandler on a background thread. onPostExecute then either posts
 * message 102 to data_handler, which gives the list to the adapter and attaches it to the
 * ListView, or clears any old rows and shows a tip. The activity's list field is written by the
 * background task and read on the main thread by onPostExecute and the handler.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.app.hrxt.model.ObdDataInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.List;

public class TroubleDetail extends Activity implements View.OnClickListener {
	private TroubleDetailAdapter troubleDetailAdapter;
	private ListView troubleDetailListView;
	private NetworkHandler nh;
	public TextView bk_btn, q_tip;
	private String upId = "";
	private List<ObdDataInfo> list;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.trouble_detail);
		nh = NetworkHandler.getInstance();
		// The shared NetworkHandler gets this activity as its context here and again in onResume,
		// before popProgress and dismissCurrentDlg are called through it.
		nh.SetActivityContext(this);
		troubleDetailListView = (ListView) findViewById(R.id.trouble_detail_listView);
		troubleDetailAdapter = new TroubleDetailAdapter(this);

		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(this);
		q_tip = (TextView) findViewById(R.id.q_tip);

		upId = getIntent().getStringExtra("upId");
		// With a missing or empty upId no request is made and the list stays without rows.
		if (upId != null && !upId.equals("")) {
			init();
		}

	}

	public void init() {
		nh.popProgress(this, R.string.l_trouble_detail);
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// The first argument is the user id with a fixed prefix. The result goes into the
				// activity field rather than the task's return value, so onPostExecute reads it
				// from there.
				list = nh.GetTroubleDetailFromServer(("huaruixuntong_" + nh
						.getUid()), upId);
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (list != null && list.size() > 0) {
					q_tip.setText("");
					q_tip.setVisibility(View.GONE);
					Message message = new Message();
					message.what = 102;
					data_handler.sendMessage(message);
				} else {
					// getCount returns 0 when the adapter's list is null, so clear only runs on a
					// list already set by an earlier load. Re-attaching the adapter makes the
					// ListView drop those old rows.
					if (troubleDetailAdapter.getCount() > 0) {
						troubleDetailAdapter.list.clear();
						troubleDetailListView.setAdapter(troubleDetailAdapter);
					}
					q_tip.setText("亲, 暂时无法查询到故障码的详情数据!");
					q_tip.setVisibility(View.VISIBLE);
				}
				// Runs in both branches, so the progress dialog closes whether or not data
				// arrived.
				nh.dismissCurrentDlg();
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		nh.SetActivityContext(this);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch the
	 * views.
	 */
	final Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				troubleDetailAdapter.setData(list);
				troubleDetailListView.setAdapter(troubleDetailAdapter);
			}
			super.handleMessage(msg);
		}
	};

	class TroubleDetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public Context context;
		private List<ObdDataInfo> list;
		private ObdDataInfo obj;

		public TroubleDetailAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<ObdDataInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list both give 0, so the adapter is safe to attach before setData.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their TextView references in the tag, so findViewById only runs
			// when a row is first inflated.
			TroubleDetailItemContainer brandContainer = null;
			if (convertView == null) {
				brandContainer = new TroubleDetailItemContainer();
				convertView = mInflater.inflate(
						R.layout.trouble_detail_item, null);
				brandContainer.obdCode = (TextView) convertView
						.findViewById(R.id.obd_code);
				brandContainer.obdChinese = (TextView) convertView
						.findViewById(R.id.cn_define);
				brandContainer.obdEnglish = (TextView) convertView
						.findViewById(R.id.en_define);
				brandContainer.carModel = (TextView) convertView
						.findViewById(R.id.car_model);
				brandContainer.category = (TextView) convertView
						.findViewById(R.id.category);
				brandContainer.bkKnowledge = (TextView) convertView
						.findViewById(R.id.bk_knowledge);
				convertView.setTag(brandContainer);
			} else {
				brandContainer = (TroubleDetailItemContainer) convertView
						.getTag();
			}

			// obj is an adapter field overwritten on every call and only used within this call.
			obj = list.get(position);
			brandContainer.obdCode.setText(obj.getObdCode());
			brandContainer.obdChinese.setText(obj.getCnDefine());
			brandContainer.carModel.setText(obj.getModels());
			brandContainer.obdEnglish.setText(obj.getEnDefine());
			brandContainer.category.setText(obj.getCategory());
			brandContainer.bkKnowledge.setText(obj.getBackground());
			
			return convertView;
		}

		public final class TroubleDetailItemContainer {
			TextView obdCode, obdChinese, obdEnglish, carModel, category,
					bkKnowledge;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back text view closes the screen.
		case R.id.bk_btn:
			finish();
			break;
		}
	}

}
