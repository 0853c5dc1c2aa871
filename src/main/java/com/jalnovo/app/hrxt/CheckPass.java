/*
 * Lets the user change a security password: the save handler checks the three fields on the UI
 * thread and compares the old entry with nh.getCheckPassWord(). Only then does it call
 * setCheckPass, which runs nh.updateCheckPass off the UI thread and, on success, writes the new
 * value into private preferences under "checkPass". The NetworkHandler singleton is bound to this
 * activity in onCreate before any of its dialog or network calls. The progress dialog opened by
 * popProgress in setCheckPass is closed by dismissCurrentDlg in onPostExecute.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.NetworkHandler;

public class CheckPass extends Activity {
	
	/**
	 * psword is the current password, newpsword the new one and cormpsword its confirmation; their
	 * text is read again on every click.
	 */
	private EditText cormpsword,newpsword,psword;

	private TextView bk_btn,save_submit;
	private NetworkHandler nh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkpass);
		
		// The shared handler gets this activity as its context before any progress dialog or
		// network call can use it.
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		
		bk_btn=(TextView) findViewById(R.id.bk_btn);
		save_submit=(TextView) findViewById(R.id.save_submit);
		
		psword = (EditText) findViewById(R.id.psword);
		newpsword = (EditText) findViewById(R.id.newpsword);
		cormpsword = (EditText) findViewById(R.id.cormpsword);
		
		//返回
		bk_btn.setOnClickListener(new View.OnClickListener(){
		 	@Override
			public void onClick(View v) {
				CheckPass.this.finish();
			}
		});
		//保存
		save_submit.setOnClickListener(new View.OnClickListener(){
		 	@Override
			public void onClick(View v) {
                                            // Checks run in a fixed order and only the first
                                            // failure is reported: each field must be non-empty in
                                            // turn, then new must equal confirm, then old must
                                            // match the stored value, then new must differ from
                                            // old, then the network must be up. For example, old
                                            // "1234", new "5678", confirm "5679" reports the
                                            // mismatch without checking the old password.
                                            if(psword.getText().toString()==null||psword.getText().toString().equals("")){
                                            Toast.makeText(CheckPass.this,"亲, 原密码不能为空",Toast.LENGTH_LONG).show();
                                            }else if(newpsword.getText().toString()==null||newpsword.getText().toString().equals("")){
                                            Toast.makeText(CheckPass.this,"亲, 新密码不能为空",Toast.LENGTH_LONG).show();
                                            }else if(cormpsword.getText().toString()==null||cormpsword.getText().toString().equals("")){
                                            Toast.makeText(CheckPass.this,"亲, 确认密码不能为空",Toast.LENGTH_LONG).show();
                                            }else if(newpsword.getText().toString().equals(cormpsword.getText().toString())){
                                            // The old password is compared locally against the
                                            // value held by nh, with no server round trip.
                                            if(nh.getCheckPassWord().equals(psword.getText().toString())){
                                            if(psword.getText().toString().equals(newpsword.getText().toString())){
                                            Toast.makeText(CheckPass.this,"亲, 新密码不能与原密码相同!",Toast.LENGTH_LONG).show();
                                            }else if(!NetworkHandler.isConnect(CheckPass.this)){
                                                Toast.makeText(CheckPass.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
                                            }else{
                                           setCheckPass(newpsword.getText().toString());
                                            }
                                            }else{
                                            Toast.makeText(CheckPass.this,"亲, 原密码错误",Toast.LENGTH_LONG).show();
                                            }
                                            }else{
                                            Toast.makeText(CheckPass.this,"亲, 两次密码不一致",Toast.LENGTH_LONG).show();
                                            }
			}
		});
		
		// A warning on open only; the form stays usable because the save path checks the network
		// again.
		if(!NetworkHandler.isConnect(CheckPass.this)){
        	Toast.makeText(CheckPass.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
        }
	}
	/**
	 * The new password goes through execute() and arrives in doInBackground as pswordString[0].
	 */
	public void setCheckPass(final String pswordString){
		nh.popProgress(this, R.string.l_set_checkpass);
		AsyncTask<String, Integer, Long> ast = new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... pswordString) {
				// Runs on a background thread; the user id comes from nh and the server's status
				// code is returned unchanged.
				long state = nh.updateCheckPass(pswordString[0],nh.getUid());
				return state;
			}

			@Override
			protected void onPostExecute(Long result) {
				// 0 means saved, -1 means a network problem, and any other code is shown as a
				// general failure.
				if (result == 0) {//0 成功, -1 网络不稳定
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("checkPass", newpsword.getText().toString());
					// commit() writes the preference synchronously before the success toast
					// appears.
					edit.commit();
					Toast.makeText(CheckPass.this, "亲, 安防密码设置保存成功!", Toast.LENGTH_LONG).show();
				}
				else if (result == -1) {
					Toast.makeText(CheckPass.this,"亲, 当前网络不稳定, 请稍后再试!",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CheckPass.this, "亲, 安防密码设置失败!", Toast.LENGTH_SHORT).show();
				}
				// Runs in every branch, closing the dialog that popProgress opened.
				nh.dismissCurrentDlg();
			}

		};
		ast.execute(pswordString);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only on the first press event; repeats from a held key do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Back and Menu are always reported as handled so the default handling never runs for
		// them; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with an empty menu.
		return true;
	}
}
