/*
 * Lists the user's cars with one checkbox each for an anti-theft flag ("1" on, "0" off) and sends
 * each toggle to the server. init loads infoList in the background through queryCarList with the
 * key "huaruixuntong_" plus the user id, then posts message 102 to data_handler, which gives
 * infoList to the adapter. The checkbox listener first changes the shared CarInfo object, then
 * calls setSecutiry. setSecutiry flips the flag back if the server does not return 0. infoList is
 * the state shared by the list, the listener and both background tasks.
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.List;

public class Fangdao extends Activity {
	
	private NetworkHandler nh = null;
	
	private TextView bk_btn;
	private ListView fangdao_listView;
	private CarListAdapter cAdapter ;
	private List<CarInfo> infoList;
	/**
	 * Written by the background task of setSecutiry and read in its onPostExecute; 0 means the
	 * server accepted the change.
	 */
	private Integer resultCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangdao);
		
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		fangdao_listView = (ListView) findViewById(R.id.fangdao_listView);
		cAdapter = new CarListAdapter(this);
		bk_btn.setOnClickListener(new View.OnClickListener(){
		 	@Override
			public void onClick(View v) {
				Fangdao.this.finish();
			}
		});
		if(!NetworkHandler.isConnect(Fangdao.this)){
            Toast.makeText(Fangdao.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
          }else{
		init();
          }
	}
	
	public void init() {
		nh.popProgress(Fangdao.this, R.string.l_carcenter_list);
		AsyncTask<String, Integer, Long> ast = new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... params) {
				// infoList is set on the worker thread; AsyncTask makes it visible in
				// onPostExecute. A null list is what signals failure here, not the return value.
				infoList = nh.queryCarList("huaruixuntong_" + nh.getUid());
				return 1L;
				
			}

			@Override
			protected void onPostExecute(Long result) {
				if(result == 1){
					// null list means the request failed, a non-empty list is shown through
					// message 102, and an empty list means no cars are registered.
					if(infoList == null){
						Toast.makeText(Fangdao.this, "亲，当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG).show();
					}else if(infoList.size() > 0){
						Message message = new Message();  
						message.what = 102;
						data_handler.sendMessage(message);  
					}else{
						Toast.makeText(Fangdao.this, "亲，您暂时还没有添加车辆喔!", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(Fangdao.this, "亲，当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}

		};
		ast.execute();
	}
	
	/**
	 * obdId picks the car and isSecutiry is the flag string already stored in that car's CarInfo.
	 */
	public void setSecutiry(final String obdId, final String isSecutiry) {
		
		AsyncTask<String, Integer, Long> ast = new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... params) {
				// The flag string is sent unchanged together with the same account key used for
				// the list query.
				resultCount = nh.SetBindInfoServer(11,"huaruixuntong_" + nh.getUid(),obdId,isSecutiry,null);
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 1) {
					if(resultCount == 0){
						Toast.makeText(Fangdao.this, "亲，设置防盗状态成功!", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(Fangdao.this, "亲，当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG).show();
						// Rollback: if the box was just checked ("1" sent), a failure sets every
						// car with this obdId back to "0", and the refresh redraws the box
						// unchecked.
						for (CarInfo infoObj : infoList) {
							if(infoObj.getObdId().equals(obdId)){
								infoObj.setIsSecutiry(isSecutiry.equals("1") ? "0" : "1");
							}
						}
						cAdapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(Fangdao.this, "亲，当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}

		};
		ast.execute();
	}
	
	/**
	 * Adapter over infoList; it reads the same CarInfo objects that the listener and setSecutiry
	 * change.
	 */
	class CarListAdapter extends BaseAdapter {
		private List<CarInfo> list;
		private CarInfo obj;
		public Context context;
		private LayoutInflater mInflater;

		public CarListAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<CarInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list == null || list.size() <= 0) {
				return 0;
			} else {
				return list.size();
			}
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
			OnlineItemContainer onlineItemContainer = null;
			if (convertView == null) {
				onlineItemContainer = new OnlineItemContainer();
				convertView = mInflater.inflate(R.layout.fangdao_list_item, null);
				onlineItemContainer.obdId = (TextView) convertView.findViewById(R.id.carinfo_obdId);
				onlineItemContainer.carCard = (TextView) convertView.findViewById(R.id.carinfo_carCard);
				onlineItemContainer.iss = (CheckBox) convertView.findViewById(R.id.carinfo_iss);
				convertView.setTag(onlineItemContainer);
			} else {
				onlineItemContainer = (OnlineItemContainer) convertView.getTag();
			}
			obj = list.get(position);
			onlineItemContainer.obdId.setText(obj.getObdId());
			onlineItemContainer.carCard.setText(obj.getCarCard());
			// a recycled row still carries the listener of its previous item
			onlineItemContainer.iss.setOnCheckedChangeListener(null);
			// Any flag other than "0" shows as checked.
			if(obj.getIsSecutiry().equals("0")){
				onlineItemContainer.iss.setChecked(false);
			}else{
				onlineItemContainer.iss.setChecked(true);
			}
			// The listener captures the row position, which is why position is declared final.
			onlineItemContainer.iss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Scans the whole list and updates every entry whose obdId matches the tapped
					// row's car; each match also triggers its own network check and request.
					for (int i = 0; i < infoList.size(); i++) {
						CarInfo infoObj = infoList.get(i);
						if(infoList.get(position).getObdId().equals(infoObj.getObdId())){
							if(isChecked){
								infoObj.setIsSecutiry("1");
							}else{
								infoObj.setIsSecutiry("0");
							}
							// Offline, the flag is put back at once and the list redrawn; since
							// getView detaches the old listener before setChecked, the redraw does
							// not fire this listener again.
							if(!NetworkHandler.isConnect(Fangdao.this)){
					        	  Toast.makeText(Fangdao.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
					        	  infoObj.setIsSecutiry(isChecked ? "0" : "1");
					        	  notifyDataSetChanged();
					          }else{
					        	  // Sends the flag just stored, so the server gets "1" for a check
					        	  // and "0" for an uncheck.
					        	  setSecutiry(infoObj.getObdId(),infoObj.getIsSecutiry()); 
					          }
						}
					}
					
				}
			
			});
			return convertView;
		}

		public final class OnlineItemContainer {
			TextView obdId;
			TextView carCard;
			CheckBox iss;
		}
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * the main thread.
	 */
	final Handler data_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				// The adapter receives the loaded list and is attached afresh, which also redraws
				// every row.
				cAdapter.setData(infoList);
				fangdao_listView.setAdapter(cAdapter);
			}
			super.handleMessage(msg);
		}
	};	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only on the first press; Back and Menu are always reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


}
