/*
 * Shows the user's account hub: a screen of buttons that open feature screens, most of them only
 * after a login check, plus logout, help, about and an app update flow. onCreate wires every
 * button to onClick, which picks the action by view id and falls back to tipLogin when the user is
 * not logged in. The update path runs checkVersion on a background task and shows either an
 * up-to-date dialog or a new-version dialog. On confirmation, downFile streams the package to
 * external storage on a worker thread and reports progress through handler; down then moves to the
 * main thread, and update checks the file before handing it to the installer. An isExit string in
 * the app's shared preferences, set by saveExit and cleared by clearExit, triggers one update
 * check on the next logged-in start.
 */
package com.jalnovo.app.hrxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class MineCenter extends Activity implements OnClickListener {
	private TextView bk_btn;
	private Button users;
	private Button cars;
	private Button insurance;
	private Button starphone;
	private Button checkpass;
	private Button mobilesetting;
	private Button oilprice;
	private Button fangdao;
	private Button alarm_message;
	private Button feedback;
	private Button help;
	private Button about;
	private LinearLayout versionLin;
	private TextView version_string;

	private Button exit;
	public static MineCenter instance = null;
	/**
	 * Created for each activity in onCreate and bound to it there; login and service checks go
	 * through it, while version checks use the shared NetworkHandler.getInstance().
	 */
	public NetworkHandler nh = null;
	
    /**
     * A new one is created each time the user accepts an update, and it must exist before downFile
     * runs, because downFile, handler and down all use it.
     */
    public ProgressDialog pBar;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int nStep = msg.getData().getInt("step", -1);
			Log.d("", "step->" + nStep);

			if (nStep == -1) {
				pBar.dismiss();
				Toast.makeText(MineCenter.this, "亲, 下载失败, 请稍后再试!", Toast.LENGTH_LONG).show();
			} else {
				pBar.setProgress(nStep);
			}
		}
	};

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);

		nh = new NetworkHandler();
		// Binds this activity to the handler before its isLogin and isServiceRunning calls below.
		nh.SetActivityContext(this);

		setContentView(R.layout.minecenter);
		
		users = (Button) findViewById(R.id.users);
		cars = (Button) findViewById(R.id.cars);
		insurance = (Button) findViewById(R.id.insurance);
		starphone = (Button) findViewById(R.id.starphone);
		checkpass = (Button) findViewById(R.id.checkpass);
		mobilesetting = (Button) findViewById(R.id.mobilesetting);
		oilprice = (Button) findViewById(R.id.oilprice);
		fangdao = (Button) findViewById(R.id.fangdao);
		alarm_message = (Button) findViewById(R.id.alarm_message);
		feedback = (Button) findViewById(R.id.feedback);
		help = (Button) findViewById(R.id.help);
		about = (Button) findViewById(R.id.about);
		versionLin = (LinearLayout) findViewById(R.id.versionLin);
		exit = (Button) findViewById(R.id.exit);
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		version_string = (TextView)findViewById(R.id.version_string);
		// Every control reports to this activity's onClick, which chooses the action by view id.
		bk_btn.setOnClickListener(this);
		users.setOnClickListener(this);
		cars.setOnClickListener(this);
		insurance.setOnClickListener(this);
		starphone.setOnClickListener(this);
		checkpass.setOnClickListener(this);
		mobilesetting.setOnClickListener(this);
		oilprice.setOnClickListener(this);
		fangdao.setOnClickListener(this);
		alarm_message.setOnClickListener(this);
		feedback.setOnClickListener(this);
		help.setOnClickListener(this);
		about.setOnClickListener(this);
		versionLin.setOnClickListener(this);
		exit.setOnClickListener(this);
		
		// When offline, only a toast appears: the version label stays unset and no login, service
		// or update check runs.
		if (!NetworkHandler.isConnect(MineCenter.this)) {
			Toast.makeText(MineCenter.this,
					"当前网络不可用,请检查网络设置!",
					Toast.LENGTH_LONG).show();
		} else {
			version_string.setText(NetworkHandler.getVerName(this));
			if (!nh.isLogin()) {
				// tipLogin's login button opens Login and finishes this screen.
				tipLogin();
			} else {
				// Starts the push service only when it is not already running; the class name
				// string must match PushServer's full name for the check to find it.
				boolean isRun = nh.isServiceRunning(this,
						"com.jalnovo.app.hrxt.PushServer");
				if (!isRun) {
					Intent i = new Intent(this, PushServer.class);
					startService(i);
				}

				SharedPreferences pre=getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
				String isExit=pre.getString("isExit", "");
				// A value left by saveExit makes this start run one update check. clearExit runs
				// as soon as the check is launched, not after it finishes, because checkVersion
				// returns at once.
				if(isExit!=null && !isExit.equals("")){
					checkVersion();
					clearExit();
				}
				
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.bk_btn:
			finish();
			break;
		case R.id.fangdao:
			// Each feature screen follows this pattern: it opens only when logged in, otherwise
			// tipLogin is shown; each screen is started with its own request code.
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, Fangdao.class);
				startActivityForResult(to, 1209);
			} else {
				tipLogin();
			}
			break;
		case R.id.exit:
			// Logout confirmation built from the shared message layout; its width is the screen
			// width less 50, so a width of 720 gives 670.
			final Dialog dialog = new Dialog(MineCenter.this);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.messagedialog);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			lp.width = Constants
					.getScreenWidth(MineCenter.this.getWindowManager()) - 50;
			window.setAttributes(lp);
			dialog.show();

			TextView messageTitle = (TextView) window
					.findViewById(R.id.message_title);
			TextView messageContent = (TextView) window
					.findViewById(R.id.message_content);
			Button submit = (Button) window.findViewById(R.id.submit);
			Button exit = (Button) window.findViewById(R.id.exit);

			messageTitle.setText("温馨提示");
			messageContent.setText("退出后,您将接受不到新的消息。确定要退出?");
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Stops the location and push services, then marks the user as logged out and
					// blanks the stored password. commit writes synchronously, so the change is
					// saved before System.exit ends the process.
					Intent to = new Intent(MineCenter.this,
							LocationService.class);
					stopService(to);

					Intent i = new Intent(MineCenter.this, PushServer.class);
					stopService(i);
					
					SharedPreferences pre=getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					editor.putBoolean("isLogin", false);
					editor.putString("pwd", "");
					editor.commit();

					// Finishes the MyCar screen through its static instance, and then this one,
					// before the process exits.
					MyCar.instance.finish();
					MineCenter.this.finish();
					System.exit(0);
					dialog.dismiss();
				}
			});
			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.oilprice:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, OilPrice.class);
				startActivityForResult(to, 1219);
			} else {
				tipLogin();
			}
			break;
		case R.id.users:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, UserList.class);
				startActivityForResult(to, 1201);
			} else {
				tipLogin();
			}
			break;
		case R.id.cars:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, CarList.class);
				startActivityForResult(to, 1202);
			} else {
				tipLogin();
			}
			break;
		case R.id.alarm_message:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, AlarmMessage.class);
				startActivityForResult(to, 1207);
			} else {
				tipLogin();
			}
			break;
		case R.id.insurance:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, Assurance.class);
				startActivityForResult(to, 1203);
			} else {
				tipLogin();
			}
			break;
		case R.id.starphone:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, BrandListForFourS.class);
				startActivityForResult(to, 1201);
			} else {
				tipLogin();
			}
			break;
		case R.id.checkpass:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, CheckPass.class);
				startActivityForResult(to, 1204);
			} else {
				tipLogin();
			}
			break;
		case R.id.mobilesetting:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, MobileSetting.class);
				startActivityForResult(to, 1205);
			} else {
				tipLogin();
			}
			break;
		case R.id.feedback:
			if (nh.isLogin()) {
				Intent to = new Intent();
				to.setClass(MineCenter.this, FeedBack.class);
				startActivityForResult(to, 1115);
			} else {
				tipLogin();
			}
			break;
		case R.id.help:
			// Opens the handbook page in an app that handles VIEW intents; no login is needed.
			Intent intent= new Intent(); 
			intent.setAction("android.intent.action.VIEW");   
			Uri content_url = Uri.parse("http://203.0.113.10:8080/handbook.html");   
			intent.setData(content_url);   
			startActivity(intent);  
			break;
		// Like help, About opens without a login check.
		case R.id.about:{
			Intent to = new Intent();
			to.setClass(MineCenter.this, About.class);
			startActivityForResult(to, 1214);
			break;
		}
		case R.id.versionLin:
			// Tapping the version row runs a manual update check, but only for logged-in users.
			if (nh.isLogin()) {
				checkVersion();
			} else {
				tipLogin();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Asks the server for an update off the main thread, then chooses a dialog on the main thread.
	 * A true result from GetUpdateFromServer becomes 1 and shows the new-version dialog; false
	 * becomes 0 and shows the up-to-date one.
	 */
	public void checkVersion() {
		new AsyncTask<String, Integer, Long>() {
			protected Long doInBackground(String... params) {
				return NetworkHandler.getInstance().GetUpdateFromServer(
						MineCenter.this) ? 1L : 0L;
			}

			protected void onPostExecute(Long result) {
				if (result == 1) {
					doNewVersionUpdate(); // 更新
				} else {
					doCurrentVersion();
				}
			}

		}.execute();
	}

	/**
	 * Shows an up-to-date notice in the version dialog layout; both of its buttons only close it.
	 */
	private void doCurrentVersion() {
		StringBuffer sb = new StringBuffer();
		sb.append("已是最新版本。");
		final Dialog dialog = new Dialog(MineCenter.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.versiondialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants
				.getScreenWidth(MineCenter.this.getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();

		TextView messageTitle = (TextView) window
				.findViewById(R.id.message_title);
		TextView messageContent = (TextView) window
				.findViewById(R.id.message_content);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button exit = (Button) window.findViewById(R.id.exit);

		messageTitle.setText("软件更新");
		messageContent.setText(sb.toString());

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds the offer text from versionInf on the same NetworkHandler singleton the check used,
	 * so it runs only after GetUpdateFromServer has returned true.
	 */
	private void doNewVersionUpdate() {

		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本 : "
				+ NetworkHandler.getInstance().versionInf.versionId + "\n\n");
		sb.append("更新内容:\n\n");
		sb.append(NetworkHandler.getInstance().versionInf.desc); // 更新的内容
		final Dialog dialog = new Dialog(MineCenter.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.versiondialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants
				.getScreenWidth(MineCenter.this.getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();

		TextView messageTitle = (TextView) window
				.findViewById(R.id.message_title);
		TextView messageContent = (TextView) window
				.findViewById(R.id.message_content);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button exit = (Button) window.findViewById(R.id.exit);

		messageTitle.setText("软件更新");
		messageContent.setText(sb.toString());
		submit.setText("更新");
		exit.setText("暂不更新");

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// pBar is assigned before downFile, which shows it at once and has handler update
				// it.
				pBar = new ProgressDialog(MineCenter.this);
		        pBar.setTitle("正在下载");

		        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        downFile(NetworkHandler.getInstance().versionInf.downloadPath);
				dialog.dismiss();
			}
		});
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Downloads path to HRXT.apk at the external storage root on a worker thread, in 1 KB chunks,
	 * and sends the running total to handler after each chunk. The progress maximum comes from the
	 * response's content length. On success down hands off to the main thread; on an I/O error the
	 * partial file is deleted and handler is told to report failure.
	 */
	void downFile(final String path) {

		pBar.show();

		new Thread() {
			public void run() {

				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(path);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					pBar.setMax(conn.getContentLength());

					is = conn.getInputStream();
					File file = new File(
							Environment.getExternalStorageDirectory(),
							"HRXT.apk");

					fos = new FileOutputStream(file);

					BufferedInputStream bis = new BufferedInputStream(is);

					byte[] buffer = new byte[1024];
					int len;
					int total = 0;

					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;

						Message msg = handler.obtainMessage();
						msg.getData().putInt("step", total);
						handler.sendMessage(msg);
					}
					fos.flush();

					fos.close();
					bis.close();
					is.close();

					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					new File(Environment.getExternalStorageDirectory(), "HRXT.apk").delete(); // 下载失败, 不留残缺的安装包
					// Message what 0 carries no "step", so handler reads -1 and shows the failure
					// toast.
					handler.sendEmptyMessage(0);
				} finally {
					// Closes again in finally so the streams and connection are released on every
					// path; closing a stream that is already closed has no effect.
					try {
						if (fos != null) fos.close();
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) conn.disconnect();
				}

			}
		}.start();

	}

	void down() {
		// The worker thread must not touch the dialog or start activities, so the final step is
		// posted to handler's thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}

		});
	}

	/**
	 * Installs only a file that MyCar.isSignedAsInstalledApp accepts for this app; a rejected file
	 * is deleted and a toast is shown. Otherwise the system installer opens on the file and this
	 * screen closes.
	 */
	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), "HRXT.apk");
		if (!MyCar.isSignedAsInstalledApp(this, apkFile)) {
			apkFile.delete();
			Toast.makeText(MineCenter.this, "更新文件校验失败, 请稍后再试!", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen only on its first key event and ignores auto-repeats; Menu
		// opens the options menu. Both keys are reported as handled, and all other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 保存退出状态
	 */
	public void saveExit(){
		// Any non-empty value counts as set; onCreate reads it on the next logged-in start to run
		// an update check.
		SharedPreferences pre=getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "true");
		edit.commit();
	}
	
	/**
	 * 清空退出状态
	 */
	public void clearExit(){
		// onCreate treats an empty string as unset, so this cancels the pending start-up check.
		SharedPreferences pre=getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "");
		edit.commit();
	}
	
	// 没有登录，给出提示
		public void tipLogin() {
			// Cancel only closes the prompt; the login button opens Login and closes this screen.
			new AlertDialog.Builder(MineCenter.this)
					.setTitle("登录提示")
					.setMessage("您还没有登录, 请登录后使用!")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton("立即登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent to = new Intent();
									to.setClass(MineCenter.this, Login.class);
									startActivity(to);
									MineCenter.this.finish();
								}
							}).create().show();
		}

}
