/*
 * Binds a new mobile number to the current user in two steps. The send button fetches a
 * verification code for the typed number in the background, keeps the result and the number it was
 * sent to, and starts a countdown thread. Each second the countdown posts the remaining seconds to
 * a main-thread handler, which relabels the button. Save is allowed only when the typed code
 * equals the fetched code and the number is unchanged since the fetch. On save, the server is
 * updated and, if that succeeds, the number is stored in private preferences.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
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

public class MobileSetting extends Activity implements View.OnClickListener {
	public NetworkHandler nh = null;
	private Button submit;
	private EditText checkcode;
	private EditText mobile;    //用户mobile
	private TextView save_submit,bt_back;
	private CodeInfo codeResult = new CodeInfo();
	private String codeMobile;    //验证码所发往的手机号码
	/**
	 * Checked on every loop pass, so replacing or clearing this reference stops the running
	 * countdown after its current one-second sleep.
	 */
	private volatile MyThread myThread; // 当前的倒计时, 旧的倒计时线程见到不是自己便结束
	private Thread startThread;
	/**
	 * Starts one above the displayed maximum, because each tick decrements before posting: 121
	 * gives labels 120 down to 0.
	 */
	private volatile int second = 121;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilesetting);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		
		submit = (Button)findViewById(R.id.submit);
		checkcode = (EditText)findViewById(R.id.checkcode);
		mobile = (EditText)findViewById(R.id.mobile);
		save_submit = (TextView) findViewById(R.id.save_submit);
		bt_back = (TextView) findViewById(R.id.bt_back);
	    
		bt_back.setOnClickListener(this);
		save_submit.setOnClickListener(this);
		submit.setOnClickListener(this);
	    
		// Prefills the field with the number already bound, when there is one.
		if(null != nh.getMobile() && ! nh.getMobile().equals(""))
			mobile.setText(nh.getMobile());
		
		if(! NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Back and menu are always reported as handled, so the system never processes them too.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myThread = null; // 倒计时线程随界面结束
	}
			
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_submit:
			if(! NetworkHandler.isConnect(this)) {
				Toast.makeText(this, "当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
				break;
			}
			String mobileNum = mobile.getText().toString().trim();
			String code = checkcode.getText().toString().trim();
			

			// Checks run in order and only the first failure is shown. The last check also
			// compares against codeMobile. For example, if a code was fetched for one number and
			// the field was then edited to another, the save is rejected even when the code
			// matches.
			if(mobileNum.length() == 0)
				Toast.makeText(this, "亲, 手机号码不能为空!", Toast.LENGTH_SHORT).show();
			else if(mobileNum.equals(nh.getMobile()))
				Toast.makeText(this, "亲, 手机号码已绑定!", Toast.LENGTH_SHORT).show();
			else if(code.length() == 0)
				Toast.makeText(this, "亲, 验证码不能为空!", Toast.LENGTH_SHORT).show();
			else if(codeResult == null || codeResult.getVercode() == null
					|| codeResult.getVercode().equals("") || !codeResult.getVercode().equals(code) || !mobileNum.equals(codeMobile))
				Toast.makeText(this, "亲, 验证码错误!", Toast.LENGTH_SHORT).show();
			else
			    updateMobileSysAsync(mobileNum);

			break;
		case R.id.bt_back:	
			 finish();
			break;
		case R.id.submit:
			if(mobile.getText().length() == 0) {
				Toast.makeText(this, "亲, 请先输入手机号码!",Toast.LENGTH_LONG).show();
				break;
			}
			if(! NetworkHandler.isConnect(this)) {
				Toast.makeText(this, "当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
				break;
			}
			getCode(mobile.getText().toString());
			break;
		default:
			break;
		}
	}

	public void getCode(String mobile) {
		nh.popProgress(this, R.string.l_getcode);
		new AsyncTask<String, Integer, Long>() {

			@Override
			protected Long doInBackground(String... params) {
				// These fields are written on the worker thread and read later on the UI thread by
				// onClick. The task always returns 1, so onPostExecute always takes its first
				// branch.
				codeResult = nh.getcodeFromMobile(params[0], 2);
				codeMobile = params[0].trim();
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 1) {
					if (codeResult == null) {
						Toast.makeText(MobileSetting.this, "亲, 获取验证码失败, 请稍后再试!",
								Toast.LENGTH_LONG).show();
					} else {
						// State "0" starts a countdown only while the button shows its idle label,
						// so a second fetch during a countdown does not start another thread.
						// State "4" means the number is already bound; any other state just closes
						// the dialog.
						if (codeResult.getState().equals("0")) {
							if(submit.getText().equals("获取验证码")) {
								submit.setClickable(false);
								second = 121;
								myThread = new MyThread();
								startThread = new Thread(myThread);
								startThread.start();
							}
						} else if (codeResult.getState().equals("4"))
							Toast.makeText(MobileSetting.this, "亲, 您输入的手机号码已绑定!",
									Toast.LENGTH_LONG).show();
					}
				}
				nh.dismissCurrentDlg();
			}
		}.execute(mobile);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			// A message without "step" yields -1, which is shown as a label rather than restoring
			// the button.
			int nStep = msg.getData().getInt("step", -1);
			switch (what) {
			case 101: {
				// Zero is the final tick: it restores the label and makes the button clickable
				// again.
				if (nStep == 0) {
					submit.setText("获取验证码");
					submit.setClickable(true);
				}
				else
					submit.setText(nStep+"秒后可重发");
			}
			}
		}
	};

	class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				// The first two tests together mean second > 0. Starting from 121, the loop posts
				// 120, 119, … 0, one per second, then leaves once second reaches 0.
				while (second >= 0 && second != 0 && myThread == this) {
					synchronized (MobileSetting.this) { second--; }
					Message message = new Message();
					message.what = 101;
					Bundle bl = new Bundle();
					bl.putInt("step", second);
					message.setData(bl);
					handler.sendMessage(message);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void updateMobileSysAsync(final String mobile) {
		final NetworkHandler nh = NetworkHandler.getInstance();
		nh.popProgress(this, R.string.l_save_mobile);
		/**
		 * 异步操作, 更新服务器端用户绑定的手机号码
		 */
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... arg0) {
				// A zero return is treated as success in onPostExecute, and anything else is
				// reported as a network problem.
				int nResult = nh.resetMobile(nh.getUid(), mobile);
				return (long) nResult;
			}
			
			protected void onPostExecute(Long result) {
				if (result == 0) {
					// The number is saved under "mobile" in the app's private
					// "com.jalnovo.app.hrxt" preferences.
					SharedPreferences pre = getSharedPreferences(
							"com.jalnovo.app.hrxt", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("mobile", mobile);
					edit.commit();
					submit.setText("获取验证码");
					checkcode.setText("");
					Toast.makeText(MobileSetting.this, "亲, 绑定手机号码设置成功!",
							Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(MobileSetting.this, "亲, 当前网络不稳定, 请稍后再试!",
							Toast.LENGTH_LONG).show();
				nh.dismissCurrentDlg();
				synchronized (MobileSetting.this) { second = 1; } // 倒计时下一步发出0, 恢复获取验证码按钮
			}
		}.execute(mobile);
	}
}
