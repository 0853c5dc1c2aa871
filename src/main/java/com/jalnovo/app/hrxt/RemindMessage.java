/*
 * Shows the reminder messages for the vehicle whose id arrives in the "obdId" extra. onCreate
 * checks the id and the network, then queryRemindMessages fetches the list on a background thread
 * into the shared list field. onPostExecute either shows a tip line or posts message 101 to
 * handler_refresh, which hands the list to MessageListAdapter and redraws. The adapter builds one
 * row view per position and maps the reminder type to a title.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.RemindInfo;
import com.jalnovo.app.hrxt.util.DateUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.HashMap;
import java.util.List;

public class RemindMessage extends Activity{
	private ListView message_listView;
	private TextView bk_btn;
	private String obdIdIntent;
	private List<RemindInfo> list = null;
	private MessageListAdapter mAdapter; 
	private TextView tips;
	private NetworkHandler nh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nh=NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		setContentView(R.layout.remind_message);
		obdIdIntent=getIntent().getStringExtra("obdId");
		tips=(TextView)findViewById(R.id.tips);
		bk_btn=(TextView)findViewById(R.id.bk_btn);
		message_listView=(ListView)findViewById(R.id.message_listView);
		mAdapter=new MessageListAdapter(RemindMessage.this);
		message_listView.setAdapter(mAdapter);
		bk_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RemindMessage.this.finish();
			}
		});
		// An empty id means no vehicle has been added yet, so no query is made.
		if (obdIdIntent.equals("")) {
			Toast.makeText(RemindMessage.this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
		}else if (!NetworkHandler.isConnect(RemindMessage.this)) {
			Toast.makeText(RemindMessage.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
		}else{
			queryRemindMessages();
		}  
	}
	/**
	 * Shows nothing until setData is called, because getCount is 0 while its list is null.
	 */
	class MessageListAdapter extends BaseAdapter {  
		public Context context;
		private LayoutInflater mInflater;
		private List<RemindInfo> list;
		private RemindInfo obj;
		public MessageListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}
		public void setData(List<RemindInfo> list){
			this.list=list;
		}
		public int getCount() {
			return (list != null && list.size() > 0) ? list.size() : 0;
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Caches one inflated row per position and ignores convertView, so each position is
		 * inflated once and then refilled.
		 */
		HashMap<Integer, View> map = new HashMap<Integer,View>();
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			OnlineItemContainer brandContainer;
			if(map.get(position)==null){
				view = mInflater.inflate(
						R.layout.remindmessage_list_item, null);
				brandContainer = new OnlineItemContainer();
				brandContainer.messageid=(TextView)view.findViewById(R.id.messageid);
				brandContainer.carCard=(TextView)view.findViewById(R.id.carCard);
				brandContainer.title=(TextView)view.findViewById(R.id.title);
				brandContainer.content=(TextView)view.findViewById(R.id.content);
				brandContainer.createtime=(TextView)view.findViewById(R.id.createTime);
				map.put(position,view);
				view.setTag(brandContainer);
			}else{
				view=map.get(position);
				brandContainer = (OnlineItemContainer) view.getTag();
			}
			obj=list.get(position);
			brandContainer.messageid.setText(String.valueOf(obj.getrId()));
			// Type 1 means a licence expiry, 2 insurance expiry and 3 annual inspection; other
			// types keep whatever title the view already had.
			if(obj.getTypeId()==1){
				brandContainer.title.setText("驾驶证到期");
			}else if(obj.getTypeId()==2){
				brandContainer.title.setText("保险到期");
			}else if(obj.getTypeId()==3){
				brandContainer.title.setText("年检到期");
			}
			brandContainer.carCard.setText(obj.getCarCard());
			brandContainer.content.setText(obj.getRemark());
			brandContainer.createtime.setText(obj.getCreateTime());
			return view;
		}
		public final class OnlineItemContainer {
			TextView messageid, carCard,title,content,createtime;
		}
	}
	public void queryRemindMessages() {
		nh.popProgress(RemindMessage.this, R.string.message_search_data);
		new AsyncTask<String, Integer, Long>() {
			protected Long doInBackground(String... strings) {
				RemindInfo info=new RemindInfo();
				// Queries reminders from DateUtil.currentDateTime to today's date for this vehicle
				// and the current user id.
				info.setStartDateTime(DateUtil.currentDateTime);
				info.setEndDateTime(DateUtil.getTodayDate());
				info.setObdId(obdIdIntent);
				// Assigned on the background thread and read later by onPostExecute and
				// handler_refresh on the main thread.
				list=nh.GetRemindListFromServer(nh.getUid(), info);
				return Long.valueOf(1);
			}
			protected void onPostExecute(Long ret) {
					// null means the request failed and shows the network tip; an empty list shows
					// the no-reminders tip instead.
					if (list != null) {
						if (list.size() > 0) {
							tips.setVisibility(View.GONE);
							final Message message = new Message();
							message.what = 101;
							handler_refresh.sendMessage(message);
						} else {
							tips.setText("暂无任何提醒信息记录!");
							tips.setVisibility(View.VISIBLE);
						}
					}else{
						tips.setText("亲, 网络暂时不稳定, 请稍后再试!");
						tips.setVisibility(View.VISIBLE);
					}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}
	final Handler handler_refresh = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				mAdapter.setData(list);
				// Setting the adapter again along with notifyDataSetChanged makes the list rebuild
				// its rows from the new data.
				message_listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if((keyCode == KeyEvent.KEYCODE_BACK )&& (event.getRepeatCount() == 0)){
	    	RemindMessage.this.finish();
	    }else if(keyCode == KeyEvent.KEYCODE_MENU) {
	    	openOptionsMenu();
	    }
	    // Back and menu are always reported as handled; other keys go to the default handling.
	    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
