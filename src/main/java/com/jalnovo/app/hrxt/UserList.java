/*
 * Shows and edits the signed-in user's profile. onCreate routes every clickable view to the single
 * onClick switch and, if online, init loads a UserInfo in the background into userInfoResult.
 * handler_refresh then copies that object into the views on the main thread. The sex dialog, the
 * date wheel and the area picker (through onActivityResult) each write both the view and
 * userInfoResult. Save checks the required fields, copies the optional ones and calls
 * saveUserInfo, which sends the whole object to the server. Most click paths dereference
 * userInfoResult, so they rely on the load having completed.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.UserInfo;
import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.Validator;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;

public class UserList extends Activity implements View.OnClickListener{
	
	private TextView bk_btn;
	private EditText userName;
	private TextView userSex;
	private TextView birthday;
	private TextView area;
	private TextView save_submit;
	private EditText qq;
	private EditText telephone;
	private EditText email;
	private TextView mobile;
	private Button pass_update;
	private NetworkHandler nh;
	/**
	 * Null until init's background load returns. The pickers and save mutate this object, and
	 * saveUserInfo uploads it.
	 */
	private UserInfo userInfoResult;
	/**
	 * A new wheel is created on every birthday click, and the positive button reads the latest
	 * one.
	 */
	private WheelMain wheelMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        
        nh = NetworkHandler.getInstance();
		nh.SetActivityContext(UserList.this);
        
        bk_btn = (TextView) findViewById(R.id.bk_btn);
        userName = (EditText) findViewById(R.id.userName);
        userSex = (TextView) findViewById(R.id.userSex);
        birthday = (TextView) findViewById(R.id.birthday);
        area = (TextView) findViewById(R.id.area);
        qq = (EditText) findViewById(R.id.qq);
        telephone = (EditText) findViewById(R.id.telephone);
        email = (EditText) findViewById(R.id.email);
        mobile = (TextView) findViewById(R.id.mobile);
        pass_update = (Button) findViewById(R.id.pass_update);
        save_submit = (TextView) findViewById(R.id.save_submit);
        
		bk_btn.setOnClickListener(this);
		save_submit.setOnClickListener(this);
		userSex.setOnClickListener(this);
		birthday.setOnClickListener(this);
		area.setOnClickListener(this);
		mobile.setOnClickListener(this);
		pass_update.setOnClickListener(this);
		
		// Without a network the screen closes at once and no load is started.
		if(!(NetworkHandler.isConnect(this))){
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
			finish();
		}else{
			init();
		}
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// MENU键
		    openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
	public void init(){
		 nh.popProgress(this, R.string.l_get_user);
		    new AsyncTask<String, Integer, Long>() {
				@Override
				protected Long doInBackground(String... params) {
					// Written on the worker thread and read only after onPostExecute resumes on
					// the UI thread.
					userInfoResult = nh.findUserInfo(UserList.this, nh.getUid());
					// A result of 1 means loaded. A result of 0 shows a toast and closes the
					// screen instead of leaving empty fields.
					return userInfoResult != null ? 1l : 0l;
				}
		        @Override
				protected void onPostExecute(Long result) {
		        	if (result == 1) {
		        		if(userInfoResult != null){
		        			// What 102 is the only message handler_refresh acts on; it fills the
		        			// views on a later turn of the main loop.
		        			Message message = new Message();
							message.what = 102;
							handler_refresh.sendMessage(message);
		        		}
					}else{
						Toast.makeText(UserList.this, "亲, 加载账号信息失败！", Toast.LENGTH_LONG).show();
						finish();
					}
		        	nh.dismissCurrentDlg();
				}
			}.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Other screens, such as UpdatePass, rebind the singleton to themselves, so it is rebound
		// here each time this screen returns to the foreground.
		nh.SetActivityContext(this);
	}
	
	/**
	 * Created during activity construction, so it runs on the main thread's looper and may touch
	 * views.
	 */
	final Handler handler_refresh=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 102){
				userName.setText(userInfoResult.getUsername());
				// A sex of 0, or any value other than 1 or 2, leaves the label as the layout set
				// it.
				if(userInfoResult.getUserSex()==0){
					
				}else{
					if(userInfoResult.getUserSex()==1){
						userSex.setText("男");
					}else if(userInfoResult.getUserSex()==2){
						userSex.setText("女");
					}
				}
				birthday.setText(userInfoResult.getBirthday());
				// A province id of 0 means no area is set and the field stays blank. Otherwise the
				// province and city names are joined with two spaces.
				if(!(userInfoResult.getProvinceId() ==0)){
					area.setText(nh.findCityNameById(userInfoResult.getProvinceId())+"  "+nh.findCityNameById(userInfoResult.getCityId()));
				}
				qq.setText(userInfoResult.getQq());
				telephone.setText(userInfoResult.getTel());
				mobile.setText(userInfoResult.getMobile());
				email.setText(userInfoResult.getEmail());
			}
			super.handleMessage(msg);
		}        
	};

	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.bk_btn:
				finish();
				break;
			case R.id.save_submit:
				String userNameString = userName.getText().toString();
				String userSexString = userSex.getText().toString();
				String birthdayString = birthday.getText().toString();
				String areaString = area.getText().toString();
				String qqString = qq.getText().toString();
				String telephoneString = telephone.getText().toString();
				String emailString = email.getText().toString();
				String mobileString = mobile.getText().toString();
				
				// The name is copied before validation, so even a rejected save leaves the edited
				// name in userInfoResult.
				userInfoResult.setUsername(userNameString);
				
				if(userNameString ==null || userNameString.equals("")){
					Toast.makeText(this, "亲, 姓名必须完善!", Toast.LENGTH_LONG).show();
				}else{
					if(userSexString==null || userSexString.equals("")){
						Toast.makeText(this, "亲, 性别必须完善!", Toast.LENGTH_LONG).show();
					}else{
						if(birthdayString==null || birthdayString.equals("")){
							Toast.makeText(this, "亲, 生日必须完善!", Toast.LENGTH_LONG).show();	
						}else{
							if(areaString==null || areaString.equals("")){
								Toast.makeText(this, "亲, 地区必须完善!", Toast.LENGTH_LONG).show();		
							}else{
								if(mobileString==null || mobileString.equals("")){
									Toast.makeText(this, "亲, 绑定手机必须完善!", Toast.LENGTH_LONG).show();		
								}else{
									// Email is optional, but when it is present it must pass
									// Validator. The break leaves the switch, so no save happens.
									// Qq, tel and email are copied only when non-empty, so
									// clearing one of them keeps the previously loaded value.
									if(!(emailString==null || emailString.equals(""))){
										if(!Validator.checkCharForEmail(emailString)){
											Toast.makeText(this, "亲, 邮箱格式错误!", Toast.LENGTH_LONG).show();
											break;
										}else{
											userInfoResult.setEmail(emailString);
										}
									}
									if(!(qqString==null || qqString.equals(""))){
										userInfoResult.setQq(qqString);
									}
									if(!(telephoneString==null || telephoneString.equals(""))){
										userInfoResult.setTel(telephoneString);
									}
									if(!(NetworkHandler.isConnect(this))){
										Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
									}else{
										saveUserInfo();
									}
								}
							}
						}
					}
				}
				break;
			case R.id.mobile:
				final Dialog dialog = new Dialog(UserList.this);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.messagedialog);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				// The dialog is the screen width minus 50 pixels, for example 720 becomes 670.
				lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
				window.setAttributes(lp);
				dialog.show();
				TextView messageTitle=(TextView)window.findViewById(R.id.message_title);
				TextView messageContent=(TextView)window.findViewById(R.id.message_content);
				Button submit_btn=(Button)window.findViewById(R.id.submit);
				Button exit_btn=(Button)window.findViewById(R.id.exit);
				messageTitle.setText("提示");
				messageContent.setText("修改绑定手机, 在绑定手机设置处, 现在就去修改?");
				submit_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserList.this, MobileSetting.class);
						startActivity(intent);
						// Confirming opens MobileSetting and closes this screen along with the
						// dialog.
						UserList.this.finish();
						dialog.dismiss();
					}});
				exit_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}});
				break;
			case R.id.area:
				Intent intent = new Intent();
				intent.setClass(UserList.this, Province.class);
				// Passes type 5 and the current ids. The picker's answer comes back in
				// onActivityResult under request code 906.
				intent.putExtra("type", 5);
				intent.putExtra("province", userInfoResult.getProvinceId());
				intent.putExtra("city", userInfoResult.getCityId());
				startActivityForResult(intent,906);
				break;
			case R.id.userSex:
				// Maps the stored sex to a list index: 0 or -1 gives -1 (nothing preselected), 2
				// gives 1, and 1 or any other value gives 0.
				int defValue = 0;
				if(userInfoResult.getUserSex() ==0 || userInfoResult.getUserSex() ==-1){
					defValue=-1;
				}else if(userInfoResult.getUserSex() ==2){
					defValue=1;
				}else{
					defValue=0;
				}
				final String[] items ={"男", "女"};
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
			    builder.setTitle("性别设置").setSingleChoiceItems(items, defValue,new DialogInterface.OnClickListener() {        
			        public void onClick(DialogInterface dialog,int which) {         
			        	// Index 0 stores 1 and index 1 stores 2, matching the mapping used in
			        	// handler_refresh.
			        	if(which == 0){
							userSex.setText("男");
							userInfoResult.setUserSex(1);
							dialog.cancel();
						}else{
							userSex.setText("女");
							userInfoResult.setUserSex(2);
							dialog.cancel();
						}  
			        }    
			    });    
			
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			    
			    builder.create().show();
				break;
			case R.id.birthday:
				LayoutInflater inflater = LayoutInflater.from(this);
				final View timepickerview = inflater.inflate(R.layout.datepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(UserList.this);
				wheelMain = new WheelMain(timepickerview, false);
				wheelMain.screenheight = screenInfo.getHeight();
				// The wheel starts at today's date. Calendar.MONTH is zero-based, so January is 0.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDatePicker(year, month, day);
				new android.app.AlertDialog.Builder(this)
				.setTitle("设置日期")
				.setView(timepickerview)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen text goes to both the view and userInfoResult, while cancel
						// changes neither.
						birthday.setText(wheelMain.getTime());
						userInfoResult.setBirthday(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
				break;
			case R.id.pass_update:
				Intent intent1 = new Intent();
				intent1.setClass(UserList.this, UpdatePass.class);
				startActivityForResult(intent1,906);
				break;
		}
	}
	
	public void saveUserInfo(){
		nh.popProgress(UserList.this, R.string.l_save_user);
	    new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// The key is the fixed prefix plus the uid, for example uid 42 gives
				// "huaruixuntong_42".
				long resultCount = nh.SetUserInfoServer("huaruixuntong_" + nh.getUid(),userInfoResult);
				return resultCount;
			}

			@Override
			protected void onPostExecute(Long result) {
				// A result of -1 means the network, -2 means the email is taken, -3 means the
				// mobile is taken, and 0 means success. Any other value is also shown as a network
				// problem.
				if (result == -1) {
			    	Toast.makeText(UserList.this, "亲, 当前网络不稳定，请稍后再试!", Toast.LENGTH_LONG).show();
			    } else if(result == -2){
			    	Toast.makeText(UserList.this, "亲, 您输入的邮箱已被使用!", Toast.LENGTH_LONG).show();
			    } else if(result == -3) {
					Toast.makeText(UserList.this, "亲, 您输入的绑定手机已被使用!", Toast.LENGTH_LONG).show();
				} else if(result == 0){
					Toast.makeText(UserList.this, "亲, 编辑用户信息成功!", Toast.LENGTH_LONG).show();
			    }else{
			    	Toast.makeText(UserList.this, "亲, 当前网络不稳定，请稍后再试!", Toast.LENGTH_LONG).show();
			    }
				nh.dismissCurrentDlg();
			}
		}.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 906 is shared by the area picker and the password screen; the latter returns no data
		if(requestCode==906 && data != null){
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			String userValue = data.getStringExtra("userValue");
			// The area is updated only when the picker returned a non-empty value that differs
			// from the shown one. Integer.parseInt throws NumberFormatException if province or
			// city is missing or not numeric.
			if(!(userValue==null || userValue.equals("")) && !area.getText().toString().equals(userValue)){
				area.setText(userValue);
				userInfoResult.setProvinceId(Integer.parseInt(province));
				userInfoResult.setCityId(Integer.parseInt(city));
			}
		}
	}
}
