/*
 * Background service that each start switches on UsersUtil's server connection timer, a
 * notification timer and a watchdog timer. The notification timer empties HandleUtil's shared
 * message list every 3 seconds, holding its lock while it turns each message into a system
 * notification unless a preference flag mutes it. The watchdog checks every 45 seconds for a
 * process named after the package and launches the package's start activity if none is found.
 * onDestroy cancels both timers, and binding is not supported.
 */
package com.jalnovo.app.hrxt;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.jalnovo.app.hrxt.util.HandleUtil;
import com.jalnovo.app.hrxt.util.MessageBean;
import com.jalnovo.app.hrxt.util.UsersUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushServer extends Service {
	private Timer mTimer;
	private Timer mNotifiTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) mTimer.cancel();
		if (mNotifiTimer != null) mNotifiTimer.cancel();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// These JVM properties make later socket code prefer IPv4. They are set before the
		// connection timer starts, so that timer's connections use them.
		System.setProperty("java.net.preferIPv4Stack", "true");  
		System.setProperty("java.net.preferIPv6Addresses", "false");  
		UsersUtil.startTimerConnectSvr();
		startNotifiTimer();
		startWatchdogTimer();
	}


	public void startWatchdogTimer() {
		// Cancelling the previous Timer keeps repeated onStart calls from stacking duplicate
		// watchdogs; startNotifiTimer does the same.
		if (mTimer != null) mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isProcessRunning(PushServer.this, "com.jalnovo.app.hrxt")) {
					restartPackage("com.jalnovo.app.hrxt");
				}
			}
		}, 3000, 45000);
	}
	
	
	public void startNotifiTimer() {
		if (mNotifiTimer != null) mNotifiTimer.cancel();
		mNotifiTimer = new Timer();
		mNotifiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LinkedList<MessageBean> list = HandleUtil.getMessageList();// 拿到待通知的消息
				synchronized (list) {// 推送线程同时在加消息
					if (list.size() > 0) {
						// remove(i--) followed by i++ keeps i at 0, so each turn notifies and
						// removes the head. With three messages the loop runs three times and
						// leaves the list empty.
						for (int i = 0; i < list.size(); i++) {
							Notification(list.get(i));
							list.remove(i--);// 依次通知，最新的一条最后显示
						}
					}
				}
			}
		}, 3000, 3000);
	}

	/**
	 * 通知显示
	 */
	public void Notification(MessageBean message) {
		try {
			SharedPreferences pre = this.getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE);
			int alarm = pre.getInt("alarm", 0);
			int trouble = pre.getInt("trouble", 0);
			// A message is skipped when "alarm" is non-zero and its title contains the first
			// keyword, or when "trouble" is non-zero and the title contains the second. With both
			// flags at 0 every message is shown.
			if ((alarm == 0||message.getTitle().indexOf("报警")==-1)&&(trouble == 0||message.getTitle().indexOf("故障")==-1)) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Intent mIntent = new Intent(this, NotificationTip.class);

			Bundle bd = new Bundle();
			bd.putString("title", message.getTitle());
			bd.putString("content", message.getContent());
			mIntent.putExtras(bd);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with this message's title and content.
			PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification mNotification = new Notification(R.drawable.launcher_icon, message.getTitle(), System.currentTimeMillis());

			mNotification.setLatestEventInfo(this, message.getTitle(), message.getContent(), mPendingIntent);
			mNotification.sound=Uri.parse("android.resource://com.jalnovo.app.hrxt/" + R.raw.remind);
			mNotification.defaults|=Notification.DEFAULT_VIBRATE;
			mNotification.flags|=Notification.FLAG_AUTO_CANCEL;
			
			// The fixed id 0 makes each notification replace the previous one, so only the last
			// message of a batch stays visible.
			mNotificationManager.notify(0, mNotification);
			}
		} catch (Exception e) {
			// Any failure, such as a null title, is only printed; the caller still removes the
			// message afterwards.
			e.printStackTrace();
		}
	}

	 /**
     * 用来判断进程是否运行.
     * @param context
     * @param PackageName 判断的进程名字
     * @return true 在运行 false 不在运行
     */
    public  boolean isProcessRunning(Context context,String PackageName) {
            // Process names must match exactly. A SecurityException from the query is printed and
            // reported as not running.
            boolean isRunning = false;
            try {
                    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> run=mActivityManager.getRunningAppProcesses();
                    for(Iterator<ActivityManager.RunningAppProcessInfo> iterator=run.iterator();iterator.hasNext();){
                    	ActivityManager.RunningAppProcessInfo pro=iterator.next();
                    	if(pro.processName.equals(PackageName)){
                    		isRunning=true;
                    		break;
                    	}
                    }
            } catch (SecurityException e) {
                    e.printStackTrace();                        
            }
            return isRunning;
    }
    
    
    /**
     * Starts the package's launch Intent with CLEAR_TOP added.
     */
    public void restartPackage(String packageName){
			Intent i = getBaseContext().getPackageManager()   
			.getLaunchIntentForPackage(packageName);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
    }
}
