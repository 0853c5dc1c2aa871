/*
 * Home screen activity that shows one car's dashboard for the logged-in user and links to that
 * car's detail screens. On creation it checks login, starts the push service if it is not running,
 * runs an update check after a back-press exit, shows the unread badge and loads the car list on a
 * background task. The loaded list goes through data_handler message 102, which picks the car
 * whose OBD id was last saved, or the first car, and fills the screen through setCarScreen. That
 * car's OBD id, plate and factory id are kept in fields and passed as extras by onClick to the
 * screen it opens. The update path runs checkVersion, doNewVersionUpdate, then downFile on a
 * worker thread with progress sent to handler, and finally update, which installs the APK only if
 * its signatures match the installed package.
 */
package com.jalnovo.app.hrxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.DateUtil;
import com.jalnovo.app.hrxt.util.DensityUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class MyCar extends Activity implements OnClickListener
{
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this activity.
	 */
	public static MyCar instance;																// 本人对象
	private LinearLayout positionLin, trackLin, totaldrivertimeLin, totalavgoilLin, totalmileLin,
			totaloilpriceLin, carIconLin, factoryLin, remindArrowLin, carArrowLin, positionArrowLin;
	private LinearLayout bottomLin;
	private TextView messages, settings;
	/**
	 * Filled by the background task in init and stays null until it finishes or when the query
	 * fails. The same reference is read by data_handler, by the car-selection dialog and by its
	 * item clicks.
	 */
	private List<CarInfo> list;
	private ImageView car_icon, cars_check, carselect_icon;
	private TextView carCard_string, carFactory_string, insuranceDate_string, driverDate_string,
			vin_string, simCode_string, time_string, isSecutiry_string;
	private TextView address_string, oilprice_string, monthmile_string, avgoil_string,
			drivertime_string;
	private Button insuranceexpire_icon, driverexpire_icon, noReadMessageCount;
	private NetworkHandler nh = null;
	private CarListAdapter carAdapter;
	private ProgressDialog pBar;
	/**
	 * The three current* strings are copied from the car last passed to setCarScreen. They stay
	 * empty until a car is shown, so a detail screen opened before loading ends gets empty extras.
	 */
	private String currentObdString = "";
	private String currentCarCardString = "";
	private String currentFactoryIdString = "";

	// 访问网络开启线程handler
	final Handler data_handler = new Handler()
	{
		// Message 102 is sent only from init's onPostExecute after it has checked that list is
		// non-empty, so list.get(0) is always valid here.
		public void handleMessage(Message msg)
		{
			// 指令
			if (msg.what == 102)
			{
				// With a single car, that car is shown and the selector icon keeps its layout
				// visibility.
				if (list.size() == 1)
				{
					setCarScreen(list.get(0));
				}
				else
				{
					// With more than one car, the selector icon is shown so carselect_icon can
					// open the selection dialog.
					carselect_icon.setVisibility(View.VISIBLE);
					// 读取默认选择车辆句柄
					if (!nh.getObdId("selectObdId").equals(""))
					{
						// Stays -1 when no loaded car has the saved OBD id. For example, with
						// three cars and the saved id matching the third, index 2 is shown and the
						// loop stops.
						int selectedIndex = -1;
						for (int i = 0; i < list.size(); i++)
						{
							CarInfo car = list.get(i);
							if (car.getObdId().equals(nh.getObdId("selectObdId")))
							{
								setCarScreen(list.get(i));
								selectedIndex = i;
								break;
							}
						}
						if (selectedIndex == -1)
						{
							// 找不到默认选择车辆
							setCarScreen(list.get(0));
						}
					}
					else
					{
						setCarScreen(list.get(0));
					}
				}
			}
			super.handleMessage(msg);
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle saveBundle)
	{
		super.onCreate(saveBundle);
		// nh must receive this activity as context before isLogin, getUid and the preference
		// readers below are called.
		nh = new NetworkHandler();
		nh.SetActivityContext(this);
		// 设置界面
		setContentView(R.layout.mycar);
		instance = this;
		messages = (TextView) findViewById(R.id.messages);
		settings = (TextView) findViewById(R.id.settings);
		carCard_string = (TextView) findViewById(R.id.carCard_string);
		carFactory_string = (TextView) findViewById(R.id.carFactory_string);
		insuranceDate_string = (TextView) findViewById(R.id.insuranceDate_string);
		driverDate_string = (TextView) findViewById(R.id.driverDate_string);
		vin_string = (TextView) findViewById(R.id.vin_string);
		simCode_string = (TextView) findViewById(R.id.simCode_string);
		time_string = (TextView) findViewById(R.id.time_string);
		isSecutiry_string = (TextView) findViewById(R.id.isSecutiry_string);
		address_string = (TextView) findViewById(R.id.address_string);
		oilprice_string = (TextView) findViewById(R.id.oilprice_string);
		monthmile_string = (TextView) findViewById(R.id.monthmile_string);
		avgoil_string = (TextView) findViewById(R.id.avgoil_string);
		drivertime_string = (TextView) findViewById(R.id.drivertime_string);
		car_icon = (ImageView) findViewById(R.id.car_icon);
		cars_check = (ImageView) findViewById(R.id.cars_check);
		carselect_icon = (ImageView) findViewById(R.id.carselect_icon);
		insuranceexpire_icon = (Button) findViewById(R.id.insuranceexpire_icon);
		driverexpire_icon = (Button) findViewById(R.id.driverexpire_icon);
		noReadMessageCount = (Button) findViewById(R.id.noReadMessageCount);
		carIconLin = (LinearLayout) findViewById(R.id.carIconLin);
		factoryLin = (LinearLayout) findViewById(R.id.factoryLin);
		remindArrowLin = (LinearLayout) findViewById(R.id.remindArrowLin);
		carArrowLin = (LinearLayout) findViewById(R.id.carArrowLin);
		positionArrowLin = (LinearLayout) findViewById(R.id.positionArrowLin);
		bottomLin = (LinearLayout) findViewById(R.id.bottomLin);
		// The bottom bar's existing layout params are changed in place, before the first layout
		// pass, to the height from DensityUtil.
		ViewGroup.LayoutParams lp = bottomLin.getLayoutParams();
		lp.height = DensityUtil.getBottomHeight(MyCar.this, getWindowManager());
		positionLin = (LinearLayout) findViewById(R.id.positionLin);
		trackLin = (LinearLayout) findViewById(R.id.trackLin);
		totaldrivertimeLin = (LinearLayout) findViewById(R.id.totaldrivertimeLin);
		totalavgoilLin = (LinearLayout) findViewById(R.id.totalavgoilLin);
		totalmileLin = (LinearLayout) findViewById(R.id.totalmileLin);
		totaloilpriceLin = (LinearLayout) findViewById(R.id.totaloilpriceLin);

		// 监听事件绑定
		messages.setOnClickListener(this);
		settings.setOnClickListener(this);
		positionLin.setOnClickListener(this);
		trackLin.setOnClickListener(this);
		carAdapter = new CarListAdapter(this);

		carCard_string.setOnClickListener(this);
		carIconLin.setOnClickListener(this);
		factoryLin.setOnClickListener(this);
		carselect_icon.setOnClickListener(this);
		cars_check.setOnClickListener(this);
		remindArrowLin.setOnClickListener(this);
		positionArrowLin.setOnClickListener(this);
		carArrowLin.setOnClickListener(this);

		totaldrivertimeLin.setOnClickListener(this);
		totalavgoilLin.setOnClickListener(this);
		totalmileLin.setOnClickListener(this);
		totaloilpriceLin.setOnClickListener(this);

		// 判断是登录
		if (!nh.isLogin())
		{
			// When not logged in, only the login dialog is shown: the push service, the version
			// check and the car loading are all skipped, and the screen keeps its layout defaults.
			tipLogin();
		}
		else
		{
			// 判断推送服务是否开启
			boolean isRun = nh.isServiceRunning(MyCar.this,
					PushServer.class.getName());
			if (!isRun)
			{
				Intent serviceIntent = new Intent(MyCar.this, PushServer.class);
				startService(serviceIntent);
			}
			// 判断退出键判断，获得是退出
			String isExit = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE)
					.getString("isExit", "");
			// saveExit writes isExit when the back key sends the user home. The version check
			// therefore runs on the next creation after such an exit, and clearExit empties the
			// flag so it runs once per exit.
			if (isExit != null && !isExit.equals(""))
			{
				// 检测版本号
				checkVersion();
				clearExit();
			}

			// The badge appears only for a positive unread count. Otherwise it keeps its layout
			// visibility.
			if (nh.getCount(nh.getUid(), 0) > 0)
			{
				noReadMessageCount.setVisibility(View.VISIBLE);
				noReadMessageCount.setText(String.valueOf(nh.getCount(nh.getUid(), 0)));
			}
			// 检测网络
			if (!NetworkHandler.isConnect(MyCar.this))
			{
				// Without a connection init is skipped, so list stays null. The selection dialog
				// then shows no rows because the adapter counts a null list as empty.
				Toast.makeText(MyCar.this, "当前网络不可用,请检查网络设置!",
						Toast.LENGTH_LONG).show();
			}
			else
			{
				init();
			}
		}
	}

	// 车辆信息
	public void setCarScreen(CarInfo ci)
	{
		// 写入默认选择当前车辆
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		// The chosen car's OBD id is persisted so the next load in data_handler selects the same
		// car. commit writes it synchronously.
		edit.putString("selectObdId", ci.getObdId());
		edit.commit();
		currentObdString = ci.getObdId();
		currentCarCardString = ci.getCarCard();
		currentFactoryIdString = ci.getFactoryId();
		// 找到厂商图标
		try
		{
			// The factory id picks a drawable by name. For example, a factory id of 12 looks up
			// R.drawable.hr_12. When no field has that name, the exception is caught and the icon
			// of the previously shown car stays.
			Field field = R.drawable.class.getField("hr_" + ci.getFactoryId());
			// For a static field getInt ignores its argument, so passing the name has no effect on
			// the result.
			int r_id = field.getInt(field.getName());
			car_icon.setBackgroundResource(r_id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		carCard_string.setText(ci.getCarCard());
		carFactory_string.setText("车型: " + nh.findNameByFactoryId(ci.getFactoryId()) + "-"
				+ nh.findNameByModelId(ci.getModelId()) + "-" + ci.getDisPlayMentString() + "L");
		// 获得最后油汇价格
		if (!nh.getOilPrice("oilprice").equals(""))
		{
			// Cost is the stored oil price times the car's total oil. For example, "7.5" and "40"
			// give 300.0 before StringUtil formats it. A non-numeric string throws
			// NumberFormatException, which is not caught here.
			Float oilCost = Float.parseFloat(nh.getOilPrice("oilprice")) *
					Float.parseFloat(ci.getTotalOil());
			oilprice_string.setText("￥:" + StringUtil.getFloatToFloat(oilCost));
		}
		else
		{
			oilprice_string.setText("￥:" + 0);
		}
		monthmile_string.setText(ci.getTripMile() + "KM"); // 当月行程
		avgoil_string.setText(StringUtil
				.getFloatToFloat(Float.parseFloat(ci.getAvgOil())) + "L/100KM"); // 平均油耗
		// Trip time is compared against 60 as minutes. For example, 90 becomes 1.5 and is shown
		// with the hours label, while 45 is shown unchanged with the minutes label.
		if (Float.parseFloat(ci.getTripTime()) > 60)
		{
			drivertime_string
					.setText(StringUtil.getFloatToFloat(Float.parseFloat(ci.getTripTime()) / 60)
							+ "小时"); // 行驶时间
		}
		else
		{

			drivertime_string.setText(ci.getTripTime() + "分钟"); // 行驶时间
		}

		// 车辆保险时间
		insuranceexpire_icon.setVisibility(View.GONE);
		driverexpire_icon.setVisibility(View.GONE);
		if (ci.getInsuranceDate() != null && !ci.getInsuranceDate().equals(""))
		{
			insuranceDate_string.setText(ci.getInsuranceDate()); // 保险时间
			// 取得时间
			int days = DateUtil.comparisonDays(ci.getInsuranceDate());
			// Only a comparisonDays result from 0 to 7 inclusive shows the insurance warning.
			// Negative or larger results leave it hidden.
			if (days >= 0 && days <= 7)
			{
				insuranceexpire_icon.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			insuranceDate_string.setText("");
		}

		if (ci.getDriverDate() != null && !ci.getDriverDate().equals(""))
		{
			driverDate_string.setText(ci.getDriverDate()); // 年检时间
			int driverDays = DateUtil.comparisonDays(ci.getDriverDate());
			// Uses the same 0 to 7 inclusive window as the insurance date, but for the inspection
			// date's icon.
			if (driverDays >= 0 && driverDays <= 7)
			{
				driverexpire_icon.setVisibility(View.VISIBLE);

			}
		}
		else
		{
			driverDate_string.setText("");
		}

		vin_string.setText(ci.getVin()); // VIN码
		simCode_string.setText(ci.getSimCode()); // SIM卡
		if (ci.getTime() != null && !ci.getTime().equals(""))
		{
			time_string.setText(ci.getTime()); // 运行时间
		}
		else
		{
			time_string.setText("");
		}
		// Any value other than "0" is shown as armed.
		if (ci.getIsSecutiry().equals("0"))
		{
			isSecutiry_string.setText("未设防"); // 是否设防
		}
		else
		{
			isSecutiry_string.setText("已设防"); // 是否设防
		}
		// The address itself is never displayed. A non-empty address only shows a prompt saying
		// the security password is needed to view it.
		if (!ci.getAddress().equals(""))
		{
			address_string.setText("需要安防密码查看"); // 地址
		}
		else
		{
			address_string.setText("无车辆位置"); // 地址
		}

	}

	// 初始化加载
	public void init()
	{
		// The progress dialog opened here is dismissed in onPostExecute on every path, whether the
		// load succeeded or failed.
		nh.popProgress(MyCar.this, R.string.l_carcenter_list);
		// 异步加载数据
		new AsyncTask<String, Integer, Long>()
		{
			@Override
			protected Long doInBackground(String... params)
			{
				// 获得车辆信息
				list = nh.queryCarList("huaruixuntong_" + nh.getUid());
				return 1l;
			}

			protected void onPostExecute(Long result)
			{
				if (result == 1l)
				{
					if (list == null)
					{
						Toast.makeText(MyCar.this, "亲，当前网络不稳定, 请稍后再试!",
								Toast.LENGTH_LONG).show();
					}
					else
					{
						if (list.size() > 0)
						{
							// Selection and screen filling are passed on to data_handler, which
							// runs them on the main thread.
							Message message = new Message();
							message.what = 102;
							data_handler.sendMessage(message);
						}
						else
						{
							Toast.makeText(MyCar.this, "亲，您暂时还没有添加车辆喔!", Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(MyCar.this, "亲，当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG)
							.show();
				}
				nh.dismissCurrentDlg();
			};
		}.execute();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press of a key-down sequence records the exit flag and opens the
		// home screen. The activity is sent to the background rather than finished.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			saveExit();
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			openOptionsMenu();
		}
		// Returning true for back and menu consumes them, so the default back handling that would
		// finish the activity never runs, even for repeated presses.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	public void saveExit()
	{
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "true");
		edit.commit();
	}

	public void clearExit()
	{
		// Empties the flag that saveExit set, so the next onCreate skips the version check.
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "");
		edit.commit();
	}

	// 提示
	public void tipLogin()
	{
		// 弹出提示
		final Dialog dialog = new Dialog(MyCar.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The dialog is sized to the screen width minus 50 pixels, and the same sizing is used by
		// the car-selection and update dialogs.
		lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();
		// 控件加载
		TextView messageTitle = (TextView) window
				.findViewById(R.id.message_title);
		TextView messageContent = (TextView) window
				.findViewById(R.id.message_content);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button exit = (Button) window.findViewById(R.id.exit);
		messageTitle.setText("登录提示");
		messageContent.setText("您还没有登录, 请登录后使用!");
		submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳转登录对话框
				Intent loginIntent = new Intent();
				loginIntent.setClass(MyCar.this, Login.class);
				startActivity(loginIntent);
				// Opening Login also finishes this activity, so returning from login creates a
				// fresh instance that repeats the login check.
				MyCar.this.finish();
				dialog.dismiss();
			}
		});
		exit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancelling only closes the dialog and leaves this screen without car data.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		// Most branches forward the current* fields of the shown car. onActivityResult ignores the
		// request code, so every returning screen goes through the same reload check.
		switch (view.getId())
		{
		case R.id.carIconLin:
			// 车辆详情
			Intent carIconIntent = new Intent(MyCar.this, CarDetail.class);
			carIconIntent.putExtra("obdId", currentObdString);
			startActivityForResult(carIconIntent, 1111);
			break;
		case R.id.carCard_string:
			// 车辆详情
			Intent carCardIntent = new Intent(MyCar.this, CarDetail.class);
			carCardIntent.putExtra("obdId", currentObdString);
			startActivityForResult(carCardIntent, 1110);
			break;
		case R.id.carselect_icon:
			// car list
			// 弹出对话框
			final Dialog carsDialog = new Dialog(MyCar.this);
			Window carsWindow = carsDialog.getWindow();
			carsWindow.setContentView(R.layout.carsdialog);
			carsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = carsWindow.getAttributes();
			carsWindow.setGravity(Gravity.CENTER);
			lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
			carsWindow.setAttributes(lp);
			carsDialog.show();
			ListView carListView = (ListView) carsWindow.findViewById(R.id.car_listView);
			Button exitCars = (Button) carsWindow.findViewById(R.id.exit);

			// The adapter reads the activity's current list, so a row position is also the index
			// passed to setCarScreen on click.
			carAdapter.setData(list);
			carListView.setAdapter(carAdapter);
			carListView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
				{
					setCarScreen(list.get(position));
					carsDialog.dismiss();
				}
			});
			exitCars.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					carsDialog.dismiss();
				}
			});
			break;
		case R.id.factoryLin:
			// 车辆详情
			Intent factoryIntent = new Intent(MyCar.this, CarDetail.class);
			factoryIntent.putExtra("obdId", currentObdString);
			startActivityForResult(factoryIntent, 1112);
			break;
		case R.id.cars_check:
			// 车辆故障检测
			Intent troubleIntent = new Intent();
			troubleIntent.setClass(MyCar.this, TroubleOnline.class);
			troubleIntent.putExtra("obdId", currentObdString);
			startActivityForResult(troubleIntent, 1108);
			break;
		case R.id.trackLin:
			// 车辆当前行程
			Intent tripIntent = new Intent();
			tripIntent.setClass(MyCar.this, CarTrip.class);
			tripIntent.putExtra("carnumber", currentCarCardString);
			tripIntent.putExtra("obdId", currentObdString);
			tripIntent.putExtra("factoryId", currentFactoryIdString);
			startActivityForResult(tripIntent, 1104);
			break;
		case R.id.messages:
			// 判断是否登录
			if (!nh.isLogin())
			{
				tipLogin();
				return;
			}
			// 跳转消息界面
			noReadMessageCount.setVisibility(View.GONE);
			Intent messageIntent = new Intent();
			messageIntent.setClass(MyCar.this, AlarmMessage.class);
			startActivityForResult(messageIntent, 1101);
			break;
		case R.id.settings:
			// 判断是否登录
			if (!nh.isLogin())
			{
				tipLogin();
				return;
			}
			// 跳转个人中心
			Intent settingsIntent = new Intent();
			settingsIntent.setClass(MyCar.this, MineCenter.class);
			startActivityForResult(settingsIntent, 1102);
			break;
		case R.id.totaloilpriceLin:
			// 总油耗金额
			Intent oilPriceIntent = new Intent();
			oilPriceIntent.setClass(MyCar.this, CarMileageReport.class);
			oilPriceIntent.putExtra("obdId", currentObdString);
			startActivityForResult(oilPriceIntent, 1112);
			break;
		case R.id.totalmileLin:
			// 总里程
			Intent mileIntent = new Intent();
			mileIntent.setClass(MyCar.this, CarMileageReport.class);
			mileIntent.putExtra("obdId", currentObdString);
			startActivityForResult(mileIntent, 1111);
			break;
		case R.id.totalavgoilLin:
			// 平均油耗
			Intent avgOilIntent = new Intent();
			avgOilIntent.setClass(MyCar.this, CarMileageReport.class);
			avgOilIntent.putExtra("obdId", currentObdString);
			startActivityForResult(avgOilIntent, 1110);
			break;
		case R.id.totaldrivertimeLin:
			// 行驶时间
			Intent driverTimeIntent = new Intent();
			driverTimeIntent.setClass(MyCar.this, CarMileageReport.class);
			driverTimeIntent.putExtra("obdId", currentObdString);
			startActivityForResult(driverTimeIntent, 1109);
			break;
		case R.id.remindArrowLin:
			// 事项提醒
			Intent remindIntent = new Intent();
			remindIntent.setClass(MyCar.this, RemindMessage.class);
			remindIntent.putExtra("carnumber", currentCarCardString);
			remindIntent.putExtra("obdId", currentObdString);
			remindIntent.putExtra("factoryId", currentFactoryIdString);
			startActivityForResult(remindIntent, 1105);
			break;
		case R.id.carArrowLin:
			// 车辆详情
			Intent carArrowIntent = new Intent(MyCar.this, CarDetail.class);
			carArrowIntent.putExtra("obdId", currentObdString);
			startActivityForResult(carArrowIntent, 1106);
			break;
		case R.id.positionArrowLin:
			// 车辆位置
			Intent positionArrowIntent = new Intent();
			positionArrowIntent.setClass(MyCar.this, MyLocationMap.class);
			positionArrowIntent.putExtra("carnumber", currentCarCardString);
			positionArrowIntent.putExtra("obdId", currentObdString);
			positionArrowIntent.putExtra("factoryId", currentFactoryIdString);
			startActivityForResult(positionArrowIntent, 1107);
			break;
		case R.id.positionLin:
			// 车辆当前位置
			Intent positionIntent = new Intent();
			positionIntent.setClass(MyCar.this, MyLocationMap.class);
			positionIntent.putExtra("carnumber", currentCarCardString);
			positionIntent.putExtra("obdId", currentObdString);
			positionIntent.putExtra("factoryId", currentFactoryIdString);
			startActivityForResult(positionIntent, 1103);
			break;
		}
	}

	/**
	 * 检测版本号
	 */
	public void checkVersion()
	{
		new AsyncTask<String, Integer, Long>()
		{
			@Override
			protected Long doInBackground(String... params)
			{
				// The check uses the NetworkHandler singleton rather than nh. When it returns
				// true, the singleton's versionInf is what doNewVersionUpdate and the download
				// read afterwards.
				boolean r = NetworkHandler.getInstance().GetUpdateFromServer(MyCar.this);
				return (r == true) ? 1l : 0l;
			}

			protected void onPostExecute(Long result)
			{
				if (result == 1)
				{
					doNewVersionUpdate();
				}
			};
		}.execute();
	}

	public final class BrandContainer
	{
		TextView carCard, tips, obdId, count, createTime;
		Button onlinelist, alarmlist, apislist;
	}

	// 更新提示
	private void doNewVersionUpdate()
	{
		// Builds the dialog text from the singleton's versionInf: the version id, a heading line
		// and the description.
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本 : " + NetworkHandler.getInstance().versionInf.versionId + "\n\n");
		sb.append("更新内容:\n\n");
		sb.append(NetworkHandler.getInstance().versionInf.desc);
		// 弹出对话框
		final Dialog dialog = new Dialog(MyCar.this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.versiondialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();
		// 控件加载
		TextView messageTitle = (TextView) window.findViewById(R.id.message_title);
		TextView messageContent = (TextView) window.findViewById(R.id.message_content);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button exit = (Button) window.findViewById(R.id.exit);
		messageTitle.setText("软件更新");
		messageContent.setText(sb.toString());
		submit.setText("更新");
		exit.setText("暂不更新");

		submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 下载更新
				pBar = new ProgressDialog(MyCar.this);
				pBar.setTitle("正在下载");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downFile(NetworkHandler.getInstance().versionInf.downloadPath);
				dialog.dismiss();
			}
		});
		exit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	void downFile(final String path)
	{
		// The progress dialog is shown on the calling thread before the worker thread starts
		// streaming the file.
		pBar.show();
		new Thread()
		{
			public void run()
			{
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try
				{
					URL url = new URL(path);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					// The maximum is the response's content length, which HttpURLConnection
					// reports as -1 when the server sends none.
					pBar.setMax(conn.getContentLength());
					is = conn.getInputStream();
					// The download always goes to the same HRXT.apk file in external storage and
					// overwrites any earlier copy.
					File file = new File(Environment.getExternalStorageDirectory(), "HRXT.apk");
					fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len);
						total += len;
						// 获取当前下载量
						Message msg = handler.obtainMessage();
						msg.getData().putInt("step", total);
						handler.sendMessage(msg);
					}
					fos.flush();
					fos.close();
					bis.close();
					is.close();
					// down is reached only after the whole stream was written and closed. Install
					// and verification then continue on the main thread.
					down();
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// A failed download removes the partial file and sends an empty message. Its
					// missing "step" value reads as -1, so handler closes the dialog and shows the
					// failure toast.
					new File(Environment.getExternalStorageDirectory(), "HRXT.apk").delete(); // 下载失败, 不留残缺的安装包
					handler.sendEmptyMessage(0);
				}
				finally
				{
					try
					{
						if (fos != null) fos.close();
						if (is != null) is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}

	void down()
	{
		// Posting to handler moves closing the dialog and starting the install onto the main
		// thread that owns them.
		handler.post(new Runnable()
		{
			public void run()
			{
				pBar.cancel();
				update();
			}
		});
	}

	void update()
	{
		File apkFile = new File(Environment.getExternalStorageDirectory(), "HRXT.apk");
		// The downloaded file is deleted and nothing is installed unless isSignedAsInstalledApp
		// accepts it.
		if (!isSignedAsInstalledApp(this, apkFile))
		{
			apkFile.delete();
			Toast.makeText(MyCar.this, "更新文件校验失败, 请稍后再试!", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
		// After handing the APK to the installer, this activity finishes itself.
		finish();
	};

	static boolean isSignedAsInstalledApp(Context context, File apkFile)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// All four conditions must hold: the archive could be parsed, it carries at least one
			// signature, its package name equals this app's, and its signature array equals the
			// installed one element by element in the same order.
			return archive != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A lookup failure for the installed package counts as a failed check.
			return false;
		}
	}

	/**
	 * 动态更新数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Progress messages carry "step". The empty failure message from downFile has no data,
			// so the default of -1 marks it as failure.
			int nStep = msg.getData().getInt("step", -1);
			Log.d("", "step->" + nStep);
			if (nStep == -1)
			{
				pBar.dismiss();
				Toast.makeText(MyCar.this, "亲, 下载失败, 请稍后再试!", Toast.LENGTH_LONG).show();
			}
			else
				pBar.setProgress(nStep);
		}
	};

	class CarListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Holds its own reference to the list, which setData sets. It is null until the selection
		 * dialog first opens.
		 */
		private List<CarInfo> list;
		private CarInfo obj;
		public Context context;

		public CarListAdapter(Context context)
		{
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<CarInfo> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			// A null or empty list gives zero rows, so getView is never called in that case.
			if (list != null && list.size() > 0)
				return list.size();
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CarItemContainer brandContainer = null;
			// Rows are inflated only when no recycled view is offered. A recycled row reuses the
			// holder stored in its tag and skips findViewById.
			if (convertView == null)
			{
				brandContainer = new CarItemContainer();
				convertView = mInflater.inflate(R.layout.car_dialog_item, null);
				brandContainer.carIcon = (ImageView) convertView
						.findViewById(R.id.carIcon);
				brandContainer.carCard = (TextView) convertView.findViewById(R.id.carCard);
				brandContainer.obdId = (TextView) convertView.findViewById(R.id.obdId);
				convertView.setTag(brandContainer);
			}
			else
			{
				brandContainer = (CarItemContainer) convertView.getTag();
			}
			obj = list.get(position);
			try
			{
				// The icon uses the same hr_ plus factory id lookup as setCarScreen. When it
				// fails, a recycled row keeps the icon of the car it showed before.
				Field field = R.drawable.class.getField("hr_" + obj.getFactoryId());
				int r_id = field.getInt(field.getName());
				brandContainer.carIcon.setBackgroundResource(r_id);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			brandContainer.carCard.setText(obj.getCarCard());
			brandContainer.obdId.setText(obj.getObdId());
			return convertView;
		}

		public final class CarItemContainer
		{
			TextView carCard, obdId;
			ImageView carIcon;
		}
	}

	/**
	 * 从子界面返回时调用
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 车辆信息有更新时重新加载
		String status = nh.getCarUpdateStatus("carupdatestatus");
		// Any flag value other than null, empty or "false" triggers a reload. The flag is written
		// back as "false" first so each change causes only one reload.
		if (status != null && !status.equals("") && !status.equals("false"))
		{
			SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = pre.edit();
			edit.putString("carupdatestatus", "false");
			edit.commit();
			init();
		}
	}

}
