/*
 * Signs the user in and keeps the session in shared preferences. onCreate pre-fills the name and
 * password saved there by an earlier login. The button listener checks connectivity and empty
 * fields, then LoginSysAsync calls the server in the background. On state 0 the fields of
 * UsersUtil.userInfo are written to preferences and Main is started. The register and
 * forgot-password links open their screens and close this one.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

/**
 * 登录
 * 
 */
public class Login extends Activity {
	private TextView register,findpasswd;
	private Button login_submit;
	private EditText loginname, loginpwd;
	public NetworkHandler nh = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this screen on the singleton after another activity may have taken it.
		NetworkHandler.getInstance().SetActivityContext(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		NetworkHandler.getInstance().SetActivityContext(this);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.login);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		register = (TextView) findViewById(R.id.register);
		findpasswd = (TextView) findViewById(R.id.findpasswd);
		login_submit = (Button) findViewById(R.id.login_submit);
		loginname = (EditText) findViewById(R.id.user_name);
		loginpwd = (EditText) findViewById(R.id.user_pwd);
		login_submit.setOnClickListener(listener);
		register.setOnClickListener(listener);
		findpasswd.setOnClickListener(listener);
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", Activity.MODE_PRIVATE);
		String nameStr = pre.getString("loginName", "");
		// The password is filled only when a saved name exists.
		if(nameStr!=null&&!nameStr.equals("")){
			loginname.setText(nameStr);
			String pwdStr = pre.getString("pwd", "");
			loginpwd.setText(pwdStr);
		}
		// 判断网络是否可用
		if (!NetworkHandler.isConnect(Login.this)) {
			Toast.makeText(Login.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 按钮监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register:
				Intent intent = new Intent();
				intent.setClass(Login.this, Register.class);
				startActivity(intent);
				finish();
				break;
			case R.id.login_submit:
				// Checked again on tap because connectivity may have changed since onCreate.
				if (!NetworkHandler.isConnect(Login.this)) {
					Toast.makeText(Login.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
					return;
				} else {
					String name = loginname.getText().toString();
					String pwd = loginpwd.getText().toString();
					if (name.length() == 0 || pwd.length() == 0) {
						Toast.makeText(Login.this, "帐号和密码不能为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						LoginSysAsync(name, pwd);
					}
				}
				break;
			case R.id.findpasswd:
				Intent intent1 = new Intent();
				intent1.setClass(Login.this, FindPassWord.class);
				startActivity(intent1);
				finish();
				break;
			}
			return;
		}
	};

	public void LoginSysAsync(final String name, final String pass) {
		// This local shadows the nh field inside the task.
		final NetworkHandler nh = NetworkHandler.getInstance();
		nh.popProgress(Login.this, R.string.l_logining);
		AsyncTask<String, Integer, Long> task = new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				int state = nh
						.LoginSysFromServer(Login.this, params[0], params[1]);
				// saveUser runs on the background thread and only for state 0.
				if (state == 0) {
					nh.saveUser(params[0], params[1]);
				}
				return (long) state;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 0) {
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = pre.edit();
					// Values come from the static UsersUtil.userInfo after the successful server
					// call.
					edit.putString("uid", UsersUtil.userInfo.getUid());
					edit.putString("loginName", name);
					edit.putString("pwd", pass);
					edit.putBoolean("isLogin", true);
					edit.putString("starPhone", UsersUtil.userInfo.getStarPhone());
					edit.putString("mobile", UsersUtil.userInfo.getMobile());
					edit.putString("assurance", UsersUtil.userInfo.getAssurance());
					edit.putString("factoryId", UsersUtil.userInfo.getFactoryId());
					edit.putString("modelId", UsersUtil.userInfo.getModelId());
					// A null or empty checkPass is replaced by a fixed default.
					if(UsersUtil.userInfo.getCheckPass()!=null&&!UsersUtil.userInfo.getCheckPass().equals("")){
						edit.putString("checkPass", UsersUtil.userInfo.getCheckPass());
					}else{
						edit.putString("checkPass", "1234");
					}
					// commit writes synchronously, so Main sees the new values when it starts.
					edit.commit();
					Intent intent = new Intent();
					intent.setClass(Login.this, Main.class);
					startActivity(intent);
					finish();
				} else if (result == 1 || result == 2) {
					Toast.makeText(Login.this, "亲, 用户名或密码错误!",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Login.this, "亲,  当前网络不稳定，请稍后再试!", Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}
		};
		// name and pass arrive in doInBackground as params[0] and params[1].
		task.execute(new String[] { name, pass });
	}
}
