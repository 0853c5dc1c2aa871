/*
 * Forwards a notification's title and content extras to a new Main activity, finishing any running
 * Main first, then closes itself so only the new Main stays open.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class NotificationTip extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_tip);
        if(Main.instance!=null){
			Main.instance.finish();
		}
        // The launching intent must carry extras, because getExtras returns null otherwise.
        Bundle bl = getIntent().getExtras();
        Intent to = new Intent();
        to.setClass(NotificationTip.this, Main.class);
		to.putExtra("title", bl.getString("title"));
		to.putExtra("content", bl.getString("content"));
		startActivity(to);
		finish();
    }

	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true; 
	}
}
