/*
 * Lets a user reset a forgotten password with a phone verification code. Tapping the code button
 * asks the network layer in the background, then keeps the returned CodeInfo and the trimmed
 * number it was sent to. On success it starts a 120-second countdown whose worker thread posts
 * ticks to a handler that relabels the button. Submitting checks the typed code and number against
 * that stored pair before any password rule. It then resets the password in the background and, on
 * a zero result, saves login data and opens the main screen.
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

public class FindPassWord extends Activity implements View.OnClickListener {
	
	private Button submit,getcode;
	private EditText user_name,checkcode,user_pwd,c_user_pwd;
	private TextView bt_back;	
	public NetworkHandler nh = null;
	private volatile MyThread myThread; // 当前的倒计时, 旧的倒计时线程见到不是自己便结束
	private Thread startThread; // 系统启动定时器
	/**
	 * Starts non-null; getCode replaces it with the network result, which may be null, and submit
	 * treats a null or empty code as a wrong code.
	 */
	private CodeInfo codeResult = new CodeInfo();
	private String codeMobile; // 验证码所发往的手机号码
	/**
	 * Written by the countdown thread and reset on the UI thread, hence volatile; 121 makes the
	 * first tick show 120 because the loop decrements before posting.
	 */
	private volatile int second = 121;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		nh=NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		submit=(Button)findViewById(R.id.submit);
		getcode=(Button)findViewById(R.id.getcode);
		user_name=(EditText) findViewById(R.id.user_name);
		checkcode=(EditText)findViewById(R.id.checkcode);
		user_pwd=(EditText)findViewById(R.id.user_pwd);
		c_user_pwd=(EditText)findViewById(R.id.c_user_pwd);
		bt_back=(TextView)findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		submit.setOnClickListener(this);
		getcode.setOnClickListener(this);
		// Only warns; the screen still loads and each button checks connectivity again.
		if(!NetworkHandler.isConnect(this)){
			Toast.makeText(FindPassWord.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back with repeat count 0 returns to Login and closes this screen; a held-down back
		// repeat does nothing but is still consumed by the return below.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{	
			Intent intent=new Intent();
			intent.setClass(FindPassWord.this, Login.class);
            startActivity(intent);	
            finish();//销毁此activity							
		}
		else if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			this.openOptionsMenu();
		}
		// Returns true for back and menu so the system does not also handle them; other keys fall
		// through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myThread = null; // 倒计时线程随界面结束
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.bt_back:
		{
			Intent intent=new Intent();
			intent.setClass(FindPassWord.this, Login.class);
	        startActivity(intent);	
	        finish();//销毁此activity	
		}
			break;
		case R.id.submit:
		{			
			if(!NetworkHandler.isConnect(this)){
				Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
				break;
			}
			String name = user_name.getText().toString().trim();
			String upwd = user_pwd.getText().toString().trim();
			String cupwd = c_user_pwd.getText().toString().trim();
			if(name.length()==0){
				Toast.makeText(this, "亲, 手机号码输入不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			// checkcode.length() counts untrimmed text, so spaces alone pass here but then fail
			// the trimmed comparison below.
			if(checkcode.length()==0){
				Toast.makeText(this, "亲, 验证码输入不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			// A code is accepted only after a request has returned a non-empty one. The typed code
			// must match it, and the trimmed phone must equal the number it was sent to, so
			// changing the number after requesting gives the wrong-code message. Password rules
			// are checked only after this.
			if(codeResult!=null && codeResult.getVercode()!=null && !codeResult.getVercode().equals(""))
			{
				if(codeResult.getVercode().equals(checkcode.getText().toString().trim()) && name.equals(codeMobile))
				{
					if(upwd.length()==0){
						Toast.makeText(this, "亲, 密码输入不能为空!", Toast.LENGTH_SHORT).show();
						break;
					}
					if(upwd.length()<6){
						Toast.makeText(this, "亲, 密码长度至少为6位!", Toast.LENGTH_SHORT).show();
						break;
					}
					if(cupwd.length()==0){
						Toast.makeText(this, "亲, 确认密码输入不能为空!", Toast.LENGTH_SHORT).show();
						break;
					}
					if(cupwd.length()<6){
						Toast.makeText(this, "亲, 确认密码长度至少为6位!", Toast.LENGTH_SHORT).show();
						break;
					}
					if(!upwd.equals(cupwd))
					{
						Toast.makeText(this, "亲, 两次密码输入不一致!", Toast.LENGTH_SHORT).show();
						break;
					}
					// The account is identified by the user id from the code response, not by the
					// typed phone.
					updatePassWordSysAsync(upwd, codeResult.getUserId());
				}else{
					Toast.makeText(this, "亲, 验证码错误!", Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				Toast.makeText(this, "亲, 验证码错误!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
			break;
		case R.id.getcode:{				
			if(!NetworkHandler.isConnect(this)){
				Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
				break;
			}
			// user_name.length() counts untrimmed text, so an entry of spaces still sends a
			// request; getCode gets the untrimmed text and trims it only when recording
			// codeMobile.
			if(user_name.length()==0){
				Toast.makeText(this, "亲, 请先输入手机号码!", Toast.LENGTH_LONG).show();
				break;
			}
			getCode(user_name.getText().toString());
		}break;
		default:
			break;
		}
	}
	public void getCode(String mobile)
	{
		// The progress dialog stays up until onPostExecute dismisses it, which happens on every
		// path.
		nh.popProgress(this, R.string.l_getcode);
		new AsyncTask<String, Integer, Long>()
		{			
			@Override
			protected Long doInBackground(String... params) {
				// Runs off the UI thread; both fields written here are read on the UI thread in
				// onPostExecute and later on submit.
				codeResult=nh.getcodeFromMobile(params[0], 1);
				codeMobile=params[0].trim();
				// Always returns 1, so the result check below always passes; failure shows only as
				// a null codeResult.
				return 1l;
			}
			protected void onPostExecute(Long result)
			{
				if(result==1)
    			{
					if(codeResult!=null)
					{
						// Any state other than the two handled values shows no message, though the
						// dialog is still dismissed.
						if(codeResult.getState().equals("0")) // 获取成功
		    			{
							// Starts a countdown only while the button shows its idle label, so a
							// request answered during a countdown does not start another thread.
							if(getcode.getText().equals("获取验证码")){
								second = 121;
								myThread = new MyThread(); //新建一个线程
								startThread = new Thread(myThread);
								startThread.start();
							}
		    			}
		    			else if(codeResult.getState().equals("4")) // 该手机号不存在
		    			{
		    				Toast.makeText(FindPassWord.this, "亲, 您输入的手机号码不存在!", Toast.LENGTH_LONG).show();
		    			}
					}else{
						Toast.makeText(FindPassWord.this, "亲, 获取验证码失败, 请稍后再试!", Toast.LENGTH_LONG).show();
					}
	    			
    			}
				nh.dismissCurrentDlg();
			}
		}.execute(mobile);
	}
	/**
	 * Counts second down once a second and posts each new value as message 101. For example, from
	 * 121 it posts 120, 119 … 0 over about two minutes, leaving the loop when second reaches 0 or
	 * myThread no longer refers to this instance.
	 */
	class MyThread implements Runnable 
	{	
		public void run() 
		{			
			while(second>=0&&second!=0&&myThread==this)
			{
				second=second-1;
				Message message=new Message();
				message.what=101;
				Bundle b1 = new Bundle();
				b1.putInt("step", second);	
				message.setData(b1);
				handler.sendMessage(message);
				try 
				{
					// An interrupt only prints the trace; the loop carries on.
					Thread.sleep(1000);
				}
				catch (InterruptedException e) 
				{
					
				                e.printStackTrace();
				}		
			}
			Thread.currentThread().interrupt();
		}		
	}
	// 重置密码
	public void updatePassWordSysAsync(final String passwd, String memberid){
				
		// This local shadows the field but gets the same shared instance.
		final NetworkHandler nh=NetworkHandler.getInstance();
		nh.popProgress(this, R.string.l_logining);
		new AsyncTask<String,Integer, Long>()
		{
			@Override 
			protected Long  doInBackground(String... arg0) 
			{
				int resultCount=nh.resetpasswd(codeResult.getUserId(), passwd); 
				return (long) resultCount;
			}
			protected void onPostExecute(Long result)
			{
				
				// Zero from resetpasswd means success here; any other count is reported as an
				// unstable network.
				if (result==0)
				{
					// 重置密码成功
					SharedPreferences pre=getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE);
	        		SharedPreferences.Editor edit=pre.edit();
	        		edit.putString("pwd", passwd);
	        		edit.putString("uid", codeResult.getUserId());
					edit.putBoolean("isLogin", true);
					edit.commit();
					Intent intent=new Intent();
	    			intent.setClass(FindPassWord.this, Main.class);
	    			startActivity(intent);
	    			FindPassWord.this.finish();
				}else{
					Toast.makeText(FindPassWord.this, "亲, 当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}
		}.execute(passwd);
	}
	private Handler handler=new Handler()
    {
		public void handleMessage(Message msg)
		{	
			int what=msg.what;
		    Bundle b = msg.getData();
		    // A missing step reads as -1, which falls into the countdown branch.
		    int nStep=b.getInt("step",-1);
		    switch (what)
		    {
		    	case 101:
		    		// Step 0 ends the countdown: it re-enables the button and restores the idle
		    		// label that getCode checks. Any other value, e.g. 45, disables the button and
		    		// shows "45秒后可重发".
		    		if(nStep==0){
		    			getcode.setClickable(true);
		    			getcode.setText("获取验证码");
		    		}
		    		else
		    		{
		    			getcode.setClickable(false);
		    			getcode.setText(nStep + "秒后可重发");
		    		}
		    		break;
		    }
		}
    };
}
