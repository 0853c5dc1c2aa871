/*
 * Gives static access to one private SharedPreferences file, opened through the application
 * instance when the class loads; callers share its single Editor.
 */
package com.jalnovo.app.hrxt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnovo.app.hrxt.HrxtApplication;

public class SPutil {
	
	
	static Context context = HrxtApplication.getInstance();
	static SharedPreferences  pre = context.getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE);
	static SharedPreferences.Editor editor = pre.edit();
	
	public static Boolean isLogin(){
		Boolean flag = pre.getBoolean("isLogin", false);
		return flag;
	}
	
	public  static Integer getMemberid(){
		// Returns 0 when no member id is stored.
		return pre.getInt("memberid", 0);
	}

	public static SharedPreferences getPre() {
		return pre;
	}

	public static SharedPreferences.Editor getEditor() {
		return editor;
	}
	

}
