/*
 * First-run guide: each tap on the image shows the next of four drawables, while a row of dot
 * images marks the current page. A tap on the last page stores first_time as false in shared
 * preferences and opens Main.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

//首次运行的引导页，点击翻页，最后一页后进入主界面
public class IndexSlide extends Activity {
	private static final int[] STEPS = { R.drawable.step1, R.drawable.step2, R.drawable.step3, R.drawable.step4 };
	private ImageView indexpage;
	private LinearLayout dots;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_slide);
		indexpage = (ImageView) findViewById(R.id.indexpage);
		dots = (LinearLayout) findViewById(R.id.dots);
		// Adds one dot per page before showPage runs, because showPage casts each child of dots by
		// index and needs all of them present.
		for (int i = 0; i < STEPS.length; i++) {
			dots.addView(new ImageView(this));
		}
		showPage();
		indexpage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With four pages, taps on pages 0 to 2 move forward, and a tap on page 3 leaves
				// the guide.
				if (current < STEPS.length - 1) {
					current++;
					showPage();
				} else {
					gotoMain();
				}
			}
		});
	}

	private void showPage() {
		indexpage.setImageResource(STEPS[current]);
		for (int i = 0; i < STEPS.length; i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == current ? R.drawable.pager_index_img_sel
					: R.drawable.pager_index_img);
		}
	}

	private void gotoMain() {
		SharedPreferences.Editor edit = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE).edit();
		edit.putBoolean("first_time", false);
		// commit writes the flag synchronously before Main starts; finish removes the guide, so
		// Back does not return to it.
		edit.commit();
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
