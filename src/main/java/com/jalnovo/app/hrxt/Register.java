/*
 * Registers a user by phone number with an SMS verification code, then logs the new account in.
 * Pressing the get-code button runs getCode, which stores the returned CodeInfo and the trimmed
 * number in codeResult and codeMobile and, on state "0", starts a MyThread countdown that posts
 * each remaining second to handler to relabel and lock the button. Submit checks the typed code
 * and number against those two fields before calling registerSysAsync. A server result of 0 chains
 * into LoginSysAsync, which saves the account to SharedPreferences and opens Main.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CodeInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

public class Register extends Activity implements View.OnClickListener {
	private Button login_submit;
	private EditText user_name;
	private EditText checkcode;
	private EditText user_pwd,c_user_pwd;
	private TextView bt_back;
	private Button getcode;
	public NetworkHandler nh = null;
	/**
	 * Replaced by each getCode result; submit passes only when its verification code equals the
	 * typed code.
	 */
	private CodeInfo codeResult = new CodeInfo();
	/**
	 * Compared with the trimmed typed number on submit, so editing the number after requesting a
	 * code makes the code check fail.
	 */
	private String codeMobile;// 验证码所发往的手机号码
	private MyThread myThread;
	private Thread startThread;
	/**
	 * Starts at 121 because MyThread decrements before posting, so the first label shown is 120
	 * and the last is 0.
	 */
	private int second = 121;// 重发倒计时秒数
	@Override
	protected void onResume() {
		super.onResume();
	    // Points the shared NetworkHandler singleton back at this activity whenever it returns to
	    // the foreground.
	    NetworkHandler.getInstance().SetActivityContext(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		NetworkHandler.getInstance().SetActivityContext(this);
	} 
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		login_submit = (Button) findViewById(R.id.login_submit);
		user_name = (EditText) findViewById(R.id.user_name);
		checkcode = (EditText) findViewById(R.id.checkcode);
		user_pwd = (EditText) findViewById(R.id.user_pwd);
		c_user_pwd=(EditText)findViewById(R.id.c_user_pwd);
		bt_back = (TextView) findViewById(R.id.bt_back);
		getcode = (Button) findViewById(R.id.getcode); 
		login_submit.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		getcode.setOnClickListener(this);
		// Only warns; the screen still loads so the user can retry once connected.
		if (!NetworkHandler.isConnect(Register.this)) {
			Toast.makeText(Register.this, "当前网络不可用,请检查网络设置!",
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press returns to Login instead of just closing this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			intent.setClass(Register.this, Login.class);
			startActivity(intent);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Back and menu are always reported as handled, so repeated back presses are swallowed
		// rather than passed to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			Intent intent = new Intent();
			intent.setClass(Register.this, Login.class);
			startActivity(intent);
			finish();
			break;
		case R.id.getcode:
			if (!NetworkHandler.isConnect(Register.this)) {
				Toast.makeText(Register.this, "当前网络不可用,请检查网络设置!",
					Toast.LENGTH_LONG).show();
			} else {
				// Checks the raw length, so a number of only spaces still passes here and is
				// trimmed later in getCode.
				if (user_name.length() == 0) {
					Toast.makeText(Register.this,"亲, 请先输入手机号码!",
						Toast.LENGTH_LONG).show();
				} else {
					getCode(user_name.getText().toString());
				}
			}
			break;
		case R.id.login_submit:
			if (!NetworkHandler.isConnect(Register.this)) {
				Toast.makeText(Register.this,"当前网络不可用,请检查网络设置!",
						Toast.LENGTH_LONG).show();
			} else {
				String name = user_name.getText().toString().trim();
				String ccode=checkcode.getText().toString().trim();
				String upwd = user_pwd.getText().toString().trim();
				String cupwd=c_user_pwd.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(Register.this, "亲, 手机号码输入不能为空!",
						Toast.LENGTH_SHORT).show();
				}
				else if (ccode.length() == 0) {
					Toast.makeText(Register.this, "亲, 验证码输入不能为空!",
						Toast.LENGTH_SHORT).show();
				}else if(codeResult!=null&&codeResult.getVercode()!=null&&codeResult.getVercode().equals(ccode)&&name.equals(codeMobile)){
					if (upwd.length() == 0) {
						Toast.makeText(Register.this, "亲, 密码输入不能为空!",
								Toast.LENGTH_SHORT).show();
					}else if (cupwd.length() == 0) {
						Toast.makeText(Register.this, "亲, 确认密码输入不能为空!",
								Toast.LENGTH_SHORT).show();
					}else if(!upwd.equals(cupwd)){
						Toast.makeText(Register.this, "亲, 两次密码输入不一致!",
								Toast.LENGTH_SHORT).show();
					}else{
						registerSysAsync(name,upwd);
					}
				} else {
						Toast.makeText(Register.this, "亲, 验证码错误!", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		}
	}
 	public void getCode(String mobile){
		final NetworkHandler nh = NetworkHandler.getInstance();
		nh.popProgress(Register.this, R.string.l_getcode);
		new AsyncTask<String, Integer, Long>() {
			protected Long doInBackground(String... strings) {
				// Writes the shared fields on the background thread and always returns 1, so
				// onPostExecute decides only from codeResult being null or not.
				codeResult=nh.getCode(strings[0]);
				codeMobile=strings[0].trim();
				return Long.valueOf(1);
			}

			protected void onPostExecute(Long ret) {
				if (ret.longValue() == 1) {
					if(codeResult!=null){
						// States other than "0" and "4" end with only the dialog dismissed and no
						// message.
						if(codeResult.getState().equals("0")){
							// Starts a countdown only when the button shows its idle label, so a
							// second countdown thread is not launched while one is running.
							if(getcode.getText().equals("获取验证码")){
								second=121;
								 myThread = new MyThread();
								 startThread=new Thread(myThread);
								 startThread.start();
							}
						}else if(codeResult.getState().equals("4")){
							Toast.makeText(Register.this, "亲, 您输入的手机号码已经存在了!",
									Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(Register.this, "亲, 获取验证码失败, 请稍后再试!",
								Toast.LENGTH_LONG).show();
					}
				}
				// Runs on every outcome so the progress dialog never stays open.
				nh.dismissCurrentDlg();
			}
		}.execute(mobile);
	}
	/**
	 * Result codes: -1 and 5 show the unstable-network message, 0 registers and logs in, 4 means
	 * the number is taken; any other value just closes the dialog.
	 */
	public void registerSysAsync(final String name,final String password) {
		final NetworkHandler nh = NetworkHandler.getInstance();
		nh.popProgress(Register.this, R.string.l_reging);
		new AsyncTask<String, Integer, Long>() {
			protected Long doInBackground(String... strings) {
				int ret = nh.registerFromServer(strings[0], strings[1]);
				return Long.valueOf(ret);
			}

			protected void onPostExecute(Long ret) {
				if (ret.longValue() == -1) {
					Toast.makeText(Register.this, "亲, 当前网络不稳定, 请稍后再试!",
							Toast.LENGTH_LONG).show();
				} else if (ret.longValue() == 0) {
					Toast.makeText(Register.this, "亲, 注册成功!",
							Toast.LENGTH_LONG).show();
					LoginSysAsync(name,password);
				} else if (ret.longValue() == 4) {
					Toast.makeText(Register.this, "亲, 手机号码已经注册过!",
							Toast.LENGTH_LONG).show();
				} else if (ret.longValue() == 5) {
					Toast.makeText(Register.this, "亲, 当前网络不稳定, 请稍后再试!",
							Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}
		}.execute(name,password);
	}
	/**
	 * On result 0 the background step also calls saveUser, before the UI thread stores the login
	 * in preferences.
	 */
	public void LoginSysAsync(final String name,final String pass) {
		final NetworkHandler nh = NetworkHandler.getInstance();

		nh.popProgress(Register.this, R.string.l_logining);
		new AsyncTask<String, Integer, Long>() {

			 
			protected Long doInBackground(String... strings) {
				int ret = nh.LoginSysFromServer(Register.this, strings[0],strings[1]);
				if(ret==0){
					nh.saveUser(strings[0],strings[1]);
				}
				return Long.valueOf(ret);
			}

			 
			protected void onPostExecute(Long ret) {
				if (ret.longValue() == 0) {
					// Keeps the session in the app-private preferences file, where the keys below
					// are read back under the same names.
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE);
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("uid", UsersUtil.userInfo.getUid());
					edit.putString("loginName",name);
					edit.putString("pwd",pass);
					edit.putBoolean("isLogin", true);
					edit.putString("starPhone", UsersUtil.userInfo.getStarPhone());
					edit.putString("mobile", UsersUtil.userInfo.getMobile());
					edit.putString("assurance", UsersUtil.userInfo.getAssurance());
					edit.putString("factoryId", UsersUtil.userInfo.getFactoryId());
					edit.putString("modelId", UsersUtil.userInfo.getModelId());
					// A missing or empty checkPass is stored as "1234", so the key always holds a
					// value after login.
					if(UsersUtil.userInfo.getCheckPass()==null||UsersUtil.userInfo.getCheckPass().equals("")){
						edit.putString("checkPass", "1234");
					}else{
						edit.putString("checkPass", UsersUtil.userInfo.getCheckPass());
					}
					
					edit.commit();
					UsersUtil.rememberId = UsersUtil.userInfo.getUid();
					Intent intent = new Intent();
					intent.setClass(Register.this, Main.class);
					startActivity(intent);
					finish();
				} else if (ret.longValue() == 1 || ret.longValue() == 2) {
					Toast.makeText(Register.this, "亲, 用户名或密码错误!",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Register.this, "亲,  当前网络不稳定，请稍后再试!",
							Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}
		}.execute(name,pass);
	}
	/**
	 * Runs on the main thread, so MyThread can change the button only by posting here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			// A message without a step reads as -1, which takes the disabled branch.
			int nStep = msg.getData().getInt("step", -1);
			if (what == 101) { // 计时中的
				// At 0 the button gets its idle label back, which also lets getCode start a new
				// countdown.
				if (nStep == 0) {
					getcode.setText("获取验证码");
					getcode.setEnabled(true);
				} else {
					getcode.setEnabled(false);
					getcode.setText(nStep + "秒后可重发");
				}
			}
		};
	};

	class MyThread implements Runnable { // 验证码重发倒计时
		@Override
		public void run() {
			// Same as second > 0; from 121 it posts 120 down to 0, one message a second, then
			// exits after the final sleep.
			while (second >= 0 && second != 0) { // 每秒通知一次剩余秒数
				--second;
				Message message = new Message();
				message.what = 101;
				Bundle bl = new Bundle();
				bl.putInt("step", second);
				message.setData(bl);
				handler.sendMessage(message);
				try {
					Thread.sleep(1000); // sleep 1 second
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			startThread.interrupt();
		}
	}
}
