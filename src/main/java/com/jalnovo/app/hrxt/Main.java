/*
 * Hosts the three tab screens inside one activity group. Each tap on a tab view marks only that
 * tab as selected and replaces the body container's content with the decor view of the matching
 * child activity, which the local activity manager starts. On creation the first tab is shown. If
 * the launching intent carries a title extra, a message dialog is then shown over it. The static
 * instance field gives other code a handle to the live group.
 */
package com.jalnovo.app.hrxt;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.app.hrxt.util.Constants;

//主界面：我的车辆、汽车医生、周边服务三个标签
public class Main extends ActivityGroup implements OnClickListener {
	/**
	 * Static handle to the most recently created Main; it is null before creation and after that
	 * same object is destroyed.
	 */
	public static Main instance = null;
	private LinearLayout bodyView;
	private View myCarsRelative, carsDoctorRelative, carsSecRelative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		bodyView = (LinearLayout) findViewById(R.id.bodyView);
		myCarsRelative = findViewById(R.id.myCarsRelative);
		carsDoctorRelative = findViewById(R.id.carsDoctorRelative);
		carsSecRelative = findViewById(R.id.carsSecRelative);
		myCarsRelative.setOnClickListener(this);
		carsDoctorRelative.setOnClickListener(this);
		carsSecRelative.setOnClickListener(this);
		// The first tab is the default screen on every creation, whatever the intent carries.
		showTab(myCarsRelative, MyCar.class);
		Bundle bl = getIntent().getExtras();
		// Only the title decides whether the dialog appears; a missing content extra is shown as
		// empty text.
		if (bl != null && bl.getString("title") != null) {
			showMessage(bl.getString("title"), bl.getString("content"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == myCarsRelative) {
			showTab(v, MyCar.class);
		} else if (v == carsDoctorRelative) {
			showTab(v, CarDoctor.class);
		} else {
			showTab(v, Near.class);
		}
	}

	// 在bodyView中显示标签对应的界面
	private void showTab(View tab, Class<?> c) {
		// Exactly one of the three tab views ends up selected, so the bar matches the tab passed
		// in.
		myCarsRelative.setSelected(tab == myCarsRelative);
		carsDoctorRelative.setSelected(tab == carsDoctorRelative);
		carsSecRelative.setSelected(tab == carsSecRelative);
		// The old content must be removed first, or screens would pile up in the linear layout.
		bodyView.removeAllViews();
		Intent intent = new Intent(this, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The child is keyed by the class's simple name, so each screen class has a single slot in
		// the local activity manager.
		View view = getLocalActivityManager().startActivity(c.getSimpleName(), intent).getDecorView();
		bodyView.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	// 显示推送消息
	private void showMessage(String title, String content) {
		final Dialog dialog = new Dialog(this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The dialog is 50 narrower than the screen width from Constants, e.g. 720 gives 670.
		lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();
		((TextView) window.findViewById(R.id.message_title)).setText(title);
		((TextView) window.findViewById(R.id.message_content)).setText(content);
		Button submit = (Button) window.findViewById(R.id.submit);
		// Only the submit button is offered; the shared dialog layout's exit button is hidden.
		window.findViewById(R.id.exit).setVisibility(View.GONE);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the static only while it still refers to this object, so a newer Main that
		// replaced it stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
