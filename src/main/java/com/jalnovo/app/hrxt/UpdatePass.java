/*
 * Lets the signed-in user change the login password. onCreate binds the shared NetworkHandler
 * singleton to this activity and wires a back button and a save button over three password fields.
 * The save handler runs a chain of checks, and only when every check passes does it call
 * setUpdatePass. setUpdatePass sends the new password on a background thread through the same
 * handler and reports the outcome. On success the new password is also written to the app's
 * private SharedPreferences under "pwd".
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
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

public class UpdatePass extends Activity {
	
	private TextView bk_btn;
	private TextView save_submit;
	/**
	 * Assigned in onCreate and used by every other method, so none of them may run before
	 * onCreate.
	 */
	private NetworkHandler nh = null;
	private EditText psword;
	private EditText newpsword;
	private EditText cormpsword;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatepass);
        
        nh = NetworkHandler.getInstance();
		// Binds the singleton to this activity before the progress dialog or any request uses it.
		nh.SetActivityContext(this);
        
        bk_btn = (TextView) findViewById(R.id.bk_btn);
        save_submit = (TextView) findViewById(R.id.save_submit);
        
        psword = (EditText) findViewById(R.id.psword);
        newpsword = (EditText) findViewById(R.id.newpsword);
        cormpsword = (EditText) findViewById(R.id.cormpsword);
        
        bk_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        save_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order and stop at the first failure with one toast:
				// empty current, short current, empty new, short new, empty confirm, short
				// confirm, mismatch, wrong current, new equal to current, then offline.
				if(psword.getText().toString()==null
						|| psword.getText().toString().equals("")){
					Toast.makeText(UpdatePass.this, "亲, 原密码不能为空", Toast.LENGTH_LONG).show();
				}else{
					// length() counts the characters in the field, so "12345" (5) is refused while
					// "123456" (6) passes.
					if(psword.length()<6){
						Toast.makeText(UpdatePass.this, "亲, 原密码长度至少为6位!", Toast.LENGTH_SHORT).show();	
					}else{
						if(newpsword.getText().toString()==null 
								|| newpsword.getText().toString().equals("")){
							Toast.makeText(UpdatePass.this, "亲, 新密码不能为空", Toast.LENGTH_LONG).show();				
						}else{
							if(newpsword.length()<6){
								Toast.makeText(UpdatePass.this, "亲, 新密码长度至少为6位!", Toast.LENGTH_SHORT).show();				
							}else{
								if(cormpsword.getText().toString()==null
										|| cormpsword.getText().toString().equals("")){
									Toast.makeText(UpdatePass.this, "亲, 确认密码不能为空", Toast.LENGTH_LONG).show();	
								}else{
									if(cormpsword.length()<6){
										Toast.makeText(UpdatePass.this, "亲, 确认密码长度至少为6位!", Toast.LENGTH_SHORT).show();
									}else{
										if(!(newpsword.getText().toString().equals(cormpsword.getText().toString()))){
											Toast.makeText(UpdatePass.this, "亲, 两次密码不一致", Toast.LENGTH_LONG).show();
										}else{
											// The current password is compared with the one held
											// by the handler, so a wrong entry is caught locally
											// without any request.
											if(!(nh.getPassWord().equals(psword.getText().toString()))){
												Toast.makeText(UpdatePass.this, "亲, 原密码错误", Toast.LENGTH_LONG).show();	
											}else{
												if(psword.getText().toString().equals(newpsword.getText().toString())){
													Toast.makeText(UpdatePass.this, "亲, 新密码不能与原密码相同!", Toast.LENGTH_LONG).show();
												}else{
													if(!(NetworkHandler.isConnect(UpdatePass.this))){
														Toast.makeText(UpdatePass.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
													}else{
														// At this point the confirm field equals the new
														// field, so passing either one is equivalent.
														setUpdatePass(newpsword.getText().toString());
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}});
        // When offline the screen only warns and stays open; the same check is repeated on save.
        if(!(NetworkHandler.isConnect(UpdatePass.this))){
			Toast.makeText(UpdatePass.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
    }
	
	
	public void setUpdatePass(String pswordString){
	    // onPostExecute dismisses this dialog after every outcome.
	    nh.popProgress(this, R.string.l_set_updatepass);
	    new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// The int status is widened to long to fit AsyncTask's Long result type.
				int state = nh.resetpasswd(nh.getUid(), params[0]);
				return (long) state;
			}
	               
			@Override
			protected void onPostExecute(Long result) {
				// A result of 0 means success, -1 means an unstable network, and any other value
				// is reported as a failure.
				if(result == 0){
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE);  
					SharedPreferences.Editor edit = pre.edit();
					// Replaces the stored "pwd" value; commit writes it synchronously before the
					// toast is shown.
					edit.putString("pwd", newpsword.getText().toString());
					edit.commit();
					Toast.makeText(UpdatePass.this, "亲, 修改登录密码成功!", Toast.LENGTH_LONG).show();
				}else{
					if(result == -1){
						Toast.makeText(UpdatePass.this, "亲, 当前网络不稳定, 请稍后再试!", Toast.LENGTH_SHORT).show();		
					}else{
						Toast.makeText(UpdatePass.this, "亲, 修改登录密码失败!", Toast.LENGTH_SHORT).show();			
					}
				}
				nh.dismissCurrentDlg();
			}
		}.execute(pswordString);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity only on its first press and ignores auto-repeat, while Menu
		// opens the options menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// MENU键
		    openOptionsMenu();
		}
		// Back and Menu are always reported as consumed, repeats included; every other key goes to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning true lets the options menu open even though no items are added.
    	return true;
    }
}
