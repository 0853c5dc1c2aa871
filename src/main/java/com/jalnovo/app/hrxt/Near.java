/*
 * Shows a screen of tiles for nearby car services and handles each tap. Four tiles open a place
 * search with a fixed keyword. The others show a dialog that places a call, launches another
 * installed app by package name, or offers to download that app's APK when it can't be launched.
 * When a logged-in user reopens the screen after leaving with Back, it checks for an app update.
 * Every download runs on a plain thread that writes one fixed file, reports progress through
 * handler to pBar, and ends in update(), which opens the system installer.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.DensityUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Only onClick does any work; onItemClick is registered through the interface but has an empty
 * body.
 */
public class Near extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Its height is set in onCreate from DensityUtil rather than taken from the layout.
	 */
	private LinearLayout corporation_bottom;
	private LinearLayout oilLin;
	private LinearLayout stopcarLin;
	private LinearLayout starLin;
	private LinearLayout healthLin;
	private LinearLayout helpLin;
	private LinearLayout navigationLin;
	private LinearLayout callLin;

	private LinearLayout driverLin;
	private LinearLayout illegalLin;

	/**
	 * Shared NetworkHandler singleton, which onCreate gives this activity as its context before
	 * any other use.
	 */
	private NetworkHandler nh;

	/**
	 * Every caller creates a new dialog here before calling downFile, which shows it at once. The
	 * download thread and handler both read it.
	 */
	public ProgressDialog pBar;

	/**
	 * Set on every downFile call, before its thread starts, and read later by update() to decide
	 * whether to verify the signature.
	 */
	private boolean selfUpdate; // 正在下载的是本软件的更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.near);
		nh = NetworkHandler.getInstance();
		// Must come before the isLogin and isServiceRunning calls below, which may depend on this
		// context.
		nh.SetActivityContext(this);
		corporation_bottom = (LinearLayout) findViewById(R.id.corporation_bottom);
		oilLin = (LinearLayout) findViewById(R.id.oilLin);
		stopcarLin = (LinearLayout) findViewById(R.id.stopcarLin);
		starLin = (LinearLayout) findViewById(R.id.starLin);
		healthLin = (LinearLayout) findViewById(R.id.healthLin);
		helpLin = (LinearLayout) findViewById(R.id.helpLin);
		navigationLin = (LinearLayout) findViewById(R.id.navigationLin);
		driverLin = (LinearLayout) findViewById(R.id.driverLin);
		illegalLin = (LinearLayout) findViewById(R.id.illegalLin);
		callLin = (LinearLayout) findViewById(R.id.callLin);
		// The existing LayoutParams object is changed in place, so the new height is applied
		// without a setLayoutParams call.
		ViewGroup.LayoutParams lp = corporation_bottom.getLayoutParams();
		lp.height = DensityUtil.getCurrentHeight(Near.this, getWindowManager());
		oilLin.setOnClickListener(this);
		stopcarLin.setOnClickListener(this);
		starLin.setOnClickListener(this);
		healthLin.setOnClickListener(this);
		helpLin.setOnClickListener(this);
		navigationLin.setOnClickListener(this);
		callLin.setOnClickListener(this);
		driverLin.setOnClickListener(this);
		illegalLin.setOnClickListener(this);

		// Only logged-in users get the push service and the update check; the network toast below
		// is shown either way.
		if (nh.isLogin()) {
			// The service is started only when it is not already listed as running, so a live
			// instance is not sent another start.
			boolean isRun = nh.isServiceRunning(Near.this,
					PushServer.class.getName());
			if (!isRun) {
				Intent i = new Intent(Near.this, PushServer.class);
				startService(i);
			}
			SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
					Activity.MODE_PRIVATE);
			// A non-empty value means saveExit ran when Back last left this screen.
			String isExit = pre.getString("isExit", "");

			// checkVersion only starts an async task, so clearExit runs before the result arrives.
			// This way each Back exit triggers at most one update check on the next creation.
			if (isExit != null && !isExit.equals("")) {
				checkVersion();
				clearExit();
			}
		}

		if (!NetworkHandler.isConnect(Near.this)) {
			Toast.makeText(Near.this, "当前网络不可用,请检查网络设置!",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View view) {
		Intent to;
		// The four search tiles differ only in the keyWords extra, and all use request code 1000.
		switch (view.getId()) {
		case R.id.starLin:
			to = new Intent(this, PoiSearchList.class);
			to.putExtra("keyWords", "4s店");
			startActivityForResult(to, 1000);
			break;
		case R.id.oilLin:
			to = new Intent(this, PoiSearchList.class);
			to.putExtra("keyWords", "加油站");
			startActivityForResult(to, 1000);
			break;
		case R.id.stopcarLin:
			to = new Intent(this, PoiSearchList.class);
			to.putExtra("keyWords", "停车场");
			startActivityForResult(to, 1000);
			break;
		case R.id.healthLin:
			to = new Intent(this, PoiSearchList.class);
			to.putExtra("keyWords", "汽车养护");
			startActivityForResult(to, 1000);
			break;
		// Logged-out users get the login prompt instead. Logged-in users get one dialog whose
		// meaning depends on whether a 4S shop phone number is stored.
		case R.id.helpLin:

			if (!nh.isLogin()) {
				tipLogin();
			} else {
				final Dialog dialog = new Dialog(Near.this);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.messagedialog);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
				window.setAttributes(lp);
				dialog.show();
				final TextView messageTitle = (TextView) window
						.findViewById(R.id.message_title);
				final TextView messageContent = (TextView) window
						.findViewById(R.id.message_content);
				Button submit = (Button) window.findViewById(R.id.submit);
				Button exit = (Button) window.findViewById(R.id.exit);

				// An empty stored number puts the dialog in setup mode. The title text chosen here
				// is the only record of that mode.
				if (nh.getStarPhone().equals("")) {
					messageTitle.setText("温馨提示");
					messageContent.setText("您还没有设置4S店电话号码, 现在就去设置?");
				} else {
					messageTitle.setText("设置的4S店电话");
					messageContent.setText(nh.getStarPhone());
				}

				submit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {

						// The title set above selects the action: setup mode opens the brand list,
						// and otherwise the stored number is dialled. ACTION_CALL dials at once
						// and needs the CALL_PHONE permission. This activity then finishes.
						if (messageTitle.getText().toString().equals("温馨提示")) {
							Intent to = new Intent(Near.this,
									BrandListForFourS.class);
							startActivityForResult(to, 1000);
							dialog.dismiss();
						} else {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + nh.getStarPhone()));
							startActivity(intent);
							Near.this.finish();
							dialog.dismiss();
						}
					}

				});

				exit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
			}

			break;
		// Launches another app through its own launcher activity. If the package is absent,
		// getPackageInfo throws NameNotFoundException; if it has no launcher entry, next() on the
		// empty list throws NoSuchElementException. Either way the catch block offers the
		// download.
		case R.id.driverLin:
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						"cn.edaijia.android.client", 0);

				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pi.packageName);

				List<ResolveInfo> apps = getPackageManager()
						.queryIntentActivities(resolveIntent, 0);

				// next() throws on an empty list rather than returning null, so the null check
				// only covers a null element.
				ResolveInfo ri = apps.iterator().next();
				if (ri != null) {
					String packageNames = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;

					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					ComponentName cn = new ComponentName(packageNames,
							className);

					intent.setComponent(cn);
					startActivity(intent);
				}

			} catch (Exception e) {

				final Dialog dialog = new Dialog(Near.this);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.messagedialog);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
				window.setAttributes(lp);
				dialog.show();
				// The layout is set a second time after show(), and the view lookups below use
				// this newer content.
				window.setContentView(R.layout.messagedialog);
				final TextView messageTitle = (TextView) window
						.findViewById(R.id.message_title);
				final TextView messageContent = (TextView) window
						.findViewById(R.id.message_content);
				Button submit = (Button) window.findViewById(R.id.submit);
				Button exit = (Button) window.findViewById(R.id.exit);
				messageTitle.setText("提示");
				messageContent.setText("您尚未安装e代驾或版本过低, 现在就下载?");
				submit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// downFile calls pBar.show() straight away, so the dialog must exist
						// before that call.
						pBar = new ProgressDialog(Near.this);
						pBar.setTitle("正在下载");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						String url = "http://d.edaijia.cn/customer/edaijia_3.1.1.apk";
						downFile(url);

						dialog.dismiss();
					}

				});

				exit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				e.printStackTrace();
			}
			break;
		// Same launch-or-offer-download flow as the driver tile, for a different package.
		case R.id.illegalLin:

			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						"cn.mucang.xiaomi.android.wz", 0);

				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pi.packageName);

				List<ResolveInfo> apps = getPackageManager()
						.queryIntentActivities(resolveIntent, 0);

				ResolveInfo ri = apps.iterator().next();
				if (ri != null) {
					String packageNames = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;

					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					ComponentName cn = new ComponentName(packageNames,
							className);

					intent.setComponent(cn);
					startActivity(intent);
				}

			} catch (Exception e) {

				final Dialog dialog = new Dialog(Near.this);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.messagedialog);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
				window.setAttributes(lp);
				dialog.show();
				final TextView messageTitle = (TextView) window
						.findViewById(R.id.message_title);
				final TextView messageContent = (TextView) window
						.findViewById(R.id.message_content);
				Button submit = (Button) window.findViewById(R.id.submit);
				Button exit = (Button) window.findViewById(R.id.exit);
				messageTitle.setText("提示");
				messageContent.setText("您尚未安装全国违章查询或版本过低, 现在就下载?");
				submit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						pBar = new ProgressDialog(Near.this);
						pBar.setTitle("正在下载");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						String url = "http://gdown.baidu.com/data/wisegame/2abd653867c07ee2/quanguoweizhangchaxun_50205.apk";
						downFile(url);

						dialog.dismiss();
					}

				});

				exit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				e.printStackTrace();
			}
			break;
		case R.id.navigationLin:
			try {
				// The intent: URI is parsed into an Intent aimed at a map app's package. It
				// carries the latitude, longitude and address held in UsersUtil's static fields. A
				// URI that won't parse or a target that isn't installed throws, and the catch
				// offers the download.
				Intent intent = Intent
						.getIntent("intent://map/marker?location="
								+ UsersUtil.lat
								+ ","
								+ UsersUtil.lon
								+ "&title=我的位置&content="
								+ UsersUtil.localAddress
								+ "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				startActivity(intent);
			} catch (Exception e) {

				final Dialog dialog = new Dialog(Near.this);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.messagedialog);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
				window.setAttributes(lp);
				dialog.show();
				final TextView messageTitle = (TextView) window
						.findViewById(R.id.message_title);
				final TextView messageContent = (TextView) window
						.findViewById(R.id.message_content);
				Button submit = (Button) window.findViewById(R.id.submit);
				Button exit = (Button) window.findViewById(R.id.exit);
				messageTitle.setText("提示");
				messageContent.setText("您尚未安装百度地图或版本过低, 现在就下载?");
				submit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						pBar = new ProgressDialog(Near.this);
						pBar.setTitle("正在下载");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						String url = "http://gdown.baidu.com/data/wisegame/7ce065bc4a3c48a3/baiduditu_475.apk";
						downFile(url);

						dialog.dismiss();
					}

				});

				exit.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				e.printStackTrace();
			}
			break;
		// Needs no login. The number is shown in the dialog and dialled directly on confirm.
		case R.id.callLin:

			final Dialog dialog = new Dialog(Near.this);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.messagedialog);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
			window.setAttributes(lp);
			dialog.show();
			final TextView messageTitle = (TextView) window
					.findViewById(R.id.message_title);
			final TextView messageContent = (TextView) window
					.findViewById(R.id.message_content);
			Button submit = (Button) window.findViewById(R.id.submit);
			Button exit = (Button) window.findViewById(R.id.exit);
			messageTitle.setText("呼叫服务中心");
			messageContent.setText("4001234567");
			submit.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel: 4001234567"));
					startActivity(intent);
					dialog.dismiss();
				}

			});

			exit.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}

			});

			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the caller's thread only to set selfUpdate and show pBar. Everything else happens on
	 * a new thread. pBar must already be assigned.
	 */
	void downFile(final String path) {

		// With no version info the path is never compared and selfUpdate is false. Only the exact
		// update path makes it true, so third-party downloads skip the signature check in
		// update().
		selfUpdate = NetworkHandler.getInstance().versionInf != null
				&& path.equals(NetworkHandler.getInstance().versionInf.downloadPath);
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
					conn.setConnectTimeout(5 * 1000);

					// The total content length becomes the progress maximum. The cumulative byte
					// counts posted below fill the bar up to it.
					pBar.setMax(conn.getContentLength());
					is = conn.getInputStream();

					// Every download, whatever its source, is written to this same file name, so
					// each one replaces the previous file.
					File file = new File(Environment
							.getExternalStorageDirectory(), "HRXT.apk");

					fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);

					byte[] buffer = new byte[1024];
					int len;
					int total = 0;

					// read returns -1 at end of stream. After each chunk the running total is
					// posted, not the chunk size: reads of 1024, 1024 and 500 bytes post 1024,
					// 2048 and 2548.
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
					// Reached only after the loop ends normally. down() moves the install step
					// onto the main thread.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					new File(Environment.getExternalStorageDirectory(), "HRXT.apk").delete(); // 下载失败, 不留残缺的安装包
					// An empty message carries no "step" key, so handleMessage reads the default
					// -1 and shows the failure toast.
					handler.sendEmptyMessage(0);
				} finally {
					// On success the streams were already closed in the try block, and closing
					// them again here has no further effect. On failure this is where they get
					// closed.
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

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch pBar and Toast. A "step" of -1 signals failure; any other value
	 * is a byte count used as the progress.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int nStep = msg.getData().getInt("step", -1);
			if (nStep == -1) {
				pBar.dismiss();
				Toast.makeText(Near.this, "亲, 下载失败, 请稍后再试!",
						Toast.LENGTH_LONG).show();
			} else {
				pBar.setProgress(nStep);
			}
		}
	};

	/**
	 * Posted through handler so that cancelling the dialog and starting the installer run on the
	 * main thread.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * Reads the fixed file written by downFile. For a self-update, the file is checked against the
	 * installed app's signature and deleted if the check fails. Otherwise it is handed to the
	 * package installer by its APK MIME type, and this activity finishes.
	 */
	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(),
				"HRXT.apk");
		if (selfUpdate && !MyCar.isSignedAsInstalledApp(this, apkFile)) {
			apkFile.delete();
			Toast.makeText(Near.this, "更新文件校验失败, 请稍后再试!",
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent
				.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	public void checkVersion() {
		// The server query runs in doInBackground. The boolean is packed into a Long, 1 or 0, so
		// onPostExecute can show the dialog on the main thread.
		new AsyncTask<String, Integer, Long>() {

			@Override
			protected Long doInBackground(String... params) {
				boolean r = NetworkHandler.getInstance().GetUpdateFromServer(
						Near.this);
				return r ? 1L : 0L;
			}

			protected void onPostExecute(final Long result) {
				// The boxed Long is unboxed for this comparison, so 1L matches by value.
				if (result == 1L) {
					doNewVersionUpdate(); // 更新版本
				}
			}
		}.execute();
	}

	/**
	 * Reads versionInf without a null check. It is only called from checkVersion after the server
	 * query returned true. The text is the version id, a fixed heading, then the description.
	 */
	private void doNewVersionUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本 : "
				+ NetworkHandler.getInstance().versionInf.versionId + "\n\n");
		sb.append("更新内容:\n\n");
		sb.append(NetworkHandler.getInstance().versionInf.desc);

		final Dialog dialog = new Dialog(Near.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.versiondialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();
		final TextView messageTitle = (TextView) window
				.findViewById(R.id.message_title);
		final TextView messageContent = (TextView) window
				.findViewById(R.id.message_content);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button exit = (Button) window.findViewById(R.id.exit);
		messageTitle.setText("软件更新");
		messageContent.setText(sb.toString());
		submit.setText("更新");
		exit.setText("暂不更新");
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pBar = new ProgressDialog(Near.this);
				pBar.setTitle("正在下载");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Passing downloadPath itself makes downFile set selfUpdate, so update() verifies
				// the signature before installing.
				downFile(NetworkHandler.getInstance().versionInf.downloadPath);
				dialog.dismiss();
			}

		});

		exit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}

	/**
	 * A first Back press records the exit flag and shows the home screen instead of finishing this
	 * activity. Menu opens the options menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			saveExit();
			// 返回键回到桌面
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}

		// Back and Menu are always reported as handled, including repeated Back events that did
		// nothing above, so the default Back behaviour never runs. Only other keys reach super.
		return keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes the flag that onCreate checks on the next creation. commit() writes synchronously
	 * before returning.
	 */
	public void saveExit() {
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "true");
		edit.commit();
	}

	/**
	 * onCreate treats an empty string as unset, so this turns the update check off until the next
	 * Back exit.
	 */
	public void clearExit() {
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "");
		edit.commit();
	}

	/**
	 * Same launcher lookup as the driver and violation tiles. Here any failure, including a
	 * missing package or an empty launcher list, is only printed.
	 */
	private void openApp(String packageName) {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String packageNames = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageNames, className);

				intent.setComponent(cn);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirming opens Login and finishes this screen; cancelling only closes the dialog.
	 */
	public void tipLogin() {
		final Dialog dialog = new Dialog(Near.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();
		final TextView messageTitle = (TextView) window
				.findViewById(R.id.message_title);
		final TextView messageContent = (TextView) window
				.findViewById(R.id.message_content);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button exit = (Button) window.findViewById(R.id.exit);
		messageTitle.setText("登录提示");
		messageContent.setText("您还没有登录, 请登录后使用!");
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent to = new Intent();
				to.setClass(Near.this, Login.class);
				startActivity(to);
				Near.this.finish();
				dialog.dismiss();
			}

		});

		exit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}
}
