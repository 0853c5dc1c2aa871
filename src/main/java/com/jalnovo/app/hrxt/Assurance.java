/*
 * Shows the current user's insurance policies in a list and lets them add, edit or delete entries.
 * onCreate wires the views and, when a network is available, calls init, which fetches the list on
 * a background thread into the activity's list field and then posts message 102 so data_handler
 * binds it to the adapter. Edit and add open other screens with request code 1000, and
 * onActivityResult reloads when they return a non-empty "typeValue". Delete asks for confirmation
 * in a dialog, runs deleteAss in the background and reloads through init on success.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.InsuranceInfo;
import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.StringUtil;

import java.util.List;

/**
 *   电子保单列表
 */

public class Assurance extends Activity implements View.OnClickListener {

	
	
	/**
	 * insert_submit and button_back are routed to this activity's onClick; q_tip carries the
	 * status text shown when the list is missing, empty or failed.
	 */
	private TextView insert_submit, button_back, q_tip;
	private ListView mListView;
	private AssListAdapter mAdapter;
	/**
	 * Holds whatever queryInsuranceList last returned; it is null before the first load or when
	 * the query returned null, and the adapter is given this same reference through setData.
	 */
	private List<InsuranceInfo> list;
	private NetworkHandler nh;
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		this.setContentView(R.layout.assurance);
		nh = NetworkHandler.getInstance();
		// The shared NetworkHandler singleton gets this activity as its context here and again in
		// onResume.
		nh.SetActivityContext(this);
		insert_submit = (TextView)this.findViewById(R.id.insert_submit);
		button_back = (TextView)this.findViewById(R.id.button_back);
		q_tip = (TextView)this.findViewById(R.id.q_tip);
		mListView = (ListView)this.findViewById(R.id.assurance_listView);
		mAdapter = new AssListAdapter(this);
		insert_submit.setOnClickListener(this);
		button_back.setOnClickListener(this);
		// When offline, init is not called, so list stays null and the list view gets no adapter
		// until a later reload.
		if(!NetworkHandler.isConnect(this)){
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}else{	
			init();
		}

	}
	
	
	public void init(){
		// The progress dialog opened here is closed at the end of onPostExecute, whichever branch
		// runs.
		nh.popProgress(this, R.string.l_assurance);
		new AsyncTask<String,Integer,Long>(){

			@Override
			protected Long doInBackground(String... params) {
				// Runs off the UI thread and writes the activity field directly; onPostExecute
				// reads it on the UI thread after the task finishes.
				list = nh.queryInsuranceList(nh.getUid());
				// The result is fixed at 1; the outcome is carried by list being null, empty or
				// non-empty.
				return 1L;
			}
			
			protected void onPostExecute(Long result){
				if(result == 1){
					if(list == null){
						q_tip.setVisibility(View.VISIBLE);
						q_tip.setText("亲，网络不稳定,请稍后再试!");
					}else if(list.size() > 0){
						Message message = new Message();
					    message.what = 102;
					    data_handler.sendMessage(message);
						q_tip.setVisibility(View.GONE);
					}else{
						// Empty result: if the adapter still holds rows from an earlier load, its
						// list is cleared and the adapter re-set so those rows disappear.
						if(mAdapter.getCount() > 0){
							mAdapter.list.clear();
							mListView.setAdapter(mAdapter);
						}
						
						q_tip.setVisibility(View.VISIBLE);
						q_tip.setText("亲，暂无电子表单!");
					}
				}else{
					q_tip.setVisibility(View.VISIBLE);
					q_tip.setText("亲，加载电子保单列表失败!");
				}
				nh.dismissCurrentDlg();
			}
			
		}.execute();
	}
	
	
	
	/**
	 * Back finishes the activity only on the first press, not on key repeats; Menu opens the
	 * options menu. Both keys are reported as handled, and any other key falls through to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs there; only
	 * what 102 is acted on, binding the current list and re-attaching the adapter to refresh the
	 * view.
	 */
	final Handler data_handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				mAdapter.setData(list);
				mListView.setAdapter(mAdapter);
			}

			super.handleMessage(msg);
		}

	};
	
	
	/**
	 * getCount returns 0 when the list is null or empty, so an adapter without data draws no rows.
	 */
	class AssListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private InsuranceInfo obj;
		private List<InsuranceInfo> list;
		public Context context;
		public AssListAdapter(Context context){
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}
		
		public void setData(List<InsuranceInfo> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			if(list != null && list.size() > 0){
				return list.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}
		
		
        /**
         * Caches one row's views in the view tag so a recycled convertView skips the findViewById
         * lookups.
         */
        public final class OnlineItemContainer {
        	TextView carCard, obdId, aid, orderId, person, isid, inname, intel, sDate, eDate, remark, insurances, createTime;
        	Button asUpdate , asDelete;
        }
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OnlineItemContainer brandContainer ;
			if(convertView == null){
				brandContainer = new OnlineItemContainer();
				convertView = mInflater.inflate(R.layout.ass_list_item, null);
				brandContainer.carCard = (TextView)convertView.findViewById(R.id.carCard);
				brandContainer.obdId = (TextView)convertView.findViewById(R.id.obdId);
				brandContainer.aid = (TextView)convertView.findViewById(R.id.aid);
				brandContainer.orderId = (TextView)convertView.findViewById(R.id.orderId);
				brandContainer.person = (TextView)convertView.findViewById(R.id.person);
				brandContainer.isid = (TextView)convertView.findViewById(R.id.isid);
				brandContainer.inname = (TextView)convertView.findViewById(R.id.inname);
				brandContainer.intel = (TextView)convertView.findViewById(R.id.intel);
				brandContainer.sDate = (TextView)convertView.findViewById(R.id.sDate);
				brandContainer.eDate = (TextView)convertView.findViewById(R.id.eDate);
				brandContainer.remark = (TextView)convertView.findViewById(R.id.remark);
				brandContainer.insurances = (TextView)convertView.findViewById(R.id.insurances);
				brandContainer.createTime = (TextView)convertView.findViewById(R.id.createTime);
				brandContainer.asUpdate = (Button)convertView.findViewById(R.id.asUpdate);
				brandContainer.asDelete= (Button)convertView.findViewById(R.id.asDelete);

				convertView.setTag(brandContainer);
			}else{
				brandContainer = (OnlineItemContainer) convertView.getTag();
			}
			
			// obj is an adapter field that each getView call overwrites.
			obj = list.get(position);
			brandContainer.aid.setText(String.valueOf(obj.getId()));
			brandContainer.carCard.setText(obj.getCarCard());
			brandContainer.obdId.setText(obj.getObdId());
			brandContainer.orderId.setText(obj.getOrderId());
			brandContainer.person.setText(obj.getPerson());
			// Insurer name and phone are both derived from the policy's isId through StringUtil
			// rather than read from the record.
			brandContainer.inname.setText(StringUtil.getInName(obj.getIsId()));
			brandContainer.intel.setText(StringUtil.getInTel(obj.getIsId()));
			brandContainer.sDate.setText(obj.getsDate());
			brandContainer.eDate.setText(obj.geteDate());
			brandContainer.remark.setText(obj.getRemark());
			brandContainer.insurances.setText(obj.getInsurances());
			brandContainer.createTime.setText(obj.getCreateTime());
			
			// Listeners are set on every bind because a recycled row's buttons still carry the
			// previous position's listener; position is captured as final.
			brandContainer.asUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The record is looked up by position when the button is clicked, from the
					// adapter's list at that moment.
					InsuranceInfo insuranceInfo = list.get(position);
					Intent intent = new Intent(Assurance.this, UpdateAssurance.class); 
					intent.putExtra("id", insuranceInfo.getId());
					intent.putExtra("carCard", insuranceInfo.getCarCard());
					intent.putExtra("obdId", insuranceInfo.getObdId());
					intent.putExtra("orderId", insuranceInfo.getOrderId());
					intent.putExtra("isId", insuranceInfo.getIsId());
					intent.putExtra("person", insuranceInfo.getPerson());
					intent.putExtra("sDate", insuranceInfo.getsDate());
					intent.putExtra("eDate", insuranceInfo.geteDate());
					intent.putExtra("insurances", insuranceInfo.getInsurances());
					intent.putExtra("remark", insuranceInfo.getRemark());
					// Request code 1000 is shared with the add screen, so onActivityResult handles
					// both the same way.
					startActivityForResult(intent, 1000);
				}
			});
			
			brandContainer.asDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(Assurance.this);
					Window window = dialog.getWindow();
					window.setContentView(R.layout.messagedialog);
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					WindowManager.LayoutParams lp = window.getAttributes();
					window.setGravity(Gravity.CENTER);
					// Dialog width is the screen width minus 50, e.g. 1080 gives 1030.
					lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
					window.setAttributes(lp);
					dialog.show();
					TextView messageTitle = (TextView)window.findViewById(R.id.message_title);
					TextView messageContent = (TextView)window.findViewById(R.id.message_content);
					Button submit = (Button)window.findViewById(R.id.submit);
					Button exit = (Button)window.findViewById(R.id.exit);
					messageTitle.setText("温馨提示");
					messageContent.setText("您确认删除此条保单信息?");
					submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InsuranceInfo insuranceInfo = list.get(position);
							// The dialog is dismissed right away; deleteAss reports the outcome on
							// its own.
							deleteAss(insuranceInfo);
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
			});
			return convertView;
		}
		
		
		
		
	}
	
	
	/**
	 * Sends the delete in the background. State 0 means success and reloads the list through init,
	 * 1 means the delete failed, and any other value is shown as network trouble; the progress
	 * dialog closes before the toast.
	 */
	public void deleteAss(final InsuranceInfo insuranceInfo){
		nh.popProgress(this, R.string.l_delete_ass);
		new AsyncTask<String,Integer,Long>(){
			@Override
			protected Long doInBackground(String... params) {
				int state = nh.deleteInsurance(insuranceInfo);
				return (long)state;
			}
			
			protected void onPostExecute(Long result){
				nh.dismissCurrentDlg();
				if(result == 0){
					Toast.makeText(Assurance.this, "亲, 保单信息删除成功!", Toast.LENGTH_LONG).show();
					init();
				}else if(result == 1){
					Toast.makeText(Assurance.this, "亲, 保单信息删除失败!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(Assurance.this, "亲, 当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG).show();
					
				}
			}
			
		}.execute();
	}

	@Override
	public void onResume(){
		super.onResume();
		nh.SetActivityContext(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:
			 this.finish();
			 break;
		case R.id.insert_submit:
			// Joins the obdIds of all loaded policies with commas, e.g. A, B, C give "A,B,C"; the
			// last id is appended without a trailing comma.
			StringBuffer sb = new StringBuffer();
			 // list stays null when the list was never loaded
			 for(int i = 0; list != null && i < list.size(); i++){
			    InsuranceInfo info = list.get(i);
			    if(i == (list.size()-1)){	
			    	sb.append(info.getObdId());
			    }else{
			    	sb.append(info.getObdId() + ",");
			    }
			 }
			
			Intent intent = new Intent(this, InsertAssurance.class); 
			// With no loaded policies the extra is left out entirely rather than sent empty.
			if(sb.length() > 0){
				intent.putExtra("obdId", sb.toString());
			}
			this.startActivityForResult(intent, 1000);
			
			break;
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			String typevalue = data.getStringExtra("typeValue");
			// Only a non-empty "typeValue" extra from the child screen triggers a reload; any
			// other return leaves the list as it is.
			if (typevalue != null && !typevalue.equals("")) {
				init();
			}
			break;
		}
	}
	
}
