/*
 * Lets the user view and save a phone number that is kept on the server, in UsersUtil.userInfo and
 * in the "starPhone" preference. onCreate wires the back and save buttons, then init prefills the
 * field from NetworkHandler. Saving skips the server when the entered number equals the current
 * one; otherwise setStarPhone calls updateStar in the background and, on state 0, updates the user
 * object and the preference before a toast reports the result.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

public class BrandListForFourS extends Activity {
	
	private TextView  bt_bk, save_submit;
	private NetworkHandler nh;
	private EditText telphone;
	@Override
    public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		this.setContentView(R.layout.brand_list);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		this.bt_bk = (TextView)this.findViewById(R.id.bt_bk);
		this.bt_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrandListForFourS.this.finish();
			}
		});
		this.save_submit = (TextView)this.findViewById(R.id.save_submit);
		this.telphone = (EditText)this.findViewById(R.id.telphone);
		this.save_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(telphone.getText().toString() == null || "".equals(telphone.getText().toString())){
					Toast.makeText(BrandListForFourS.this, "亲, 电话号码不能为空!", Toast.LENGTH_LONG).show();
				}else{
					// If no number is stored locally, the first save goes straight to the server
					// without a connectivity check; otherwise the entered number is compared with
					// nh.getStarPhone and the network is checked only when they differ.
					String starPhone = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE).getString("starPhone", "");
					if(starPhone.equals("")){
						setStarPhone(telphone.getText().toString());
					}else if(!nh.getStarPhone().equals(telphone.getText().toString())){	
						if(!NetworkHandler.isConnect(BrandListForFourS.this)){
							Toast.makeText(BrandListForFourS.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
						}else{
							setStarPhone(telphone.getText().toString());
						}
					}else{
						// An unchanged number shows the success message without any request.
						Toast.makeText(BrandListForFourS.this, "亲, 4S店电话设置保存成功!", Toast.LENGTH_LONG).show();
					}
				}	
			}
		});
		// Offline only warns; init still runs because it reads a locally held value.
		if(!NetworkHandler.isConnect(this)){
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
       init();
	}
	
	
	public void init(){
		if(nh.getStarPhone() != null && !nh.getStarPhone().equals("")){
			telphone.setText(nh.getStarPhone());
		}
	}
	
	public void setStarPhone(final String phone){
		nh.popProgress(this, R.string.l_set_starPhone);
		new AsyncTask<String,Integer,Long>(){
			@Override
			protected Long doInBackground(String... params) {
				// The second argument is a fixed prefix followed by the user id, e.g. uid 42 gives
				// the prefix plus "42".
				int state = nh.updateStar(params[0], "huaruixuntong_" + nh.getUid());
				// Local copies are updated only on state 0, on the background thread and before
				// onPostExecute runs; commit writes the preference synchronously.
				if(state == 0){
					UsersUtil.userInfo.setStarPhone(params[0]);
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE);
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("starPhone", params[0]);
					edit.commit();
				}
			    return (long)state;
			}
			
			protected void onPostExecute(Long result){
				// 0 is success, -1 is network trouble, and any other value is a failed save.
				if(result == 0){
					Toast.makeText(BrandListForFourS.this, "亲, 4S店电话设置保存成功!", Toast.LENGTH_LONG).show();
				}else if(result == -1){
					Toast.makeText(BrandListForFourS.this, "亲, 当前网络不稳定, 请稍后再试!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(BrandListForFourS.this, "亲, 4s店的电话设置失败!", Toast.LENGTH_SHORT).show();
				}
				nh.dismissCurrentDlg();
			}
			
		}.execute(phone);
	}

	@Override
	public void onResume(){
		super.onResume();
		nh.SetActivityContext(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Returns true for every key, so keys other than Back and Menu are consumed here as well.
		return true;
	}
	
	
}
