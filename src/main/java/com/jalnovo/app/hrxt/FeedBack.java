/*
 * Collects feedback text of 1 to 150 characters and submits it with the user id through
 * nh.SendFeed2Server in a background task. A result of 0 leads to after(), which shows a success
 * toast and closes the screen one second later. Any other result shows a failure toast and leaves
 * the text in place for another try. onResume binds nh to this activity again, because the
 * singleton holds one context for every screen.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.Timer;
import java.util.TimerTask;

public class FeedBack extends Activity {
	private EditText edContent;
	private Button bk_submit;
	private NetworkHandler nh;

	private TextView button_back;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		edContent = (EditText)findViewById(R.id.content);
		bk_submit = (Button)findViewById(R.id.feed_submit);
		bk_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edContent.getText().toString();
				// Length counts UTF-16 chars: 0 or more than 150 is rejected, so 150 passes and
				// 151 does not.
				if (content.length() == 0 || content.length() > 150) {
					Toast.makeText(FeedBack.this, "内容为空或超出最大长度。", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The network is checked again on every submit, not only once on open.
					if(!NetworkHandler.isConnect(FeedBack.this)){
						 Toast.makeText(FeedBack.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
					 }else{
						 sendFeedback(content);
					 }
				}
			}
		});

		button_back = (TextView) findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBack.this.finish();
			}
		});
		if(!NetworkHandler.isConnect(FeedBack.this)){
       	  Toast.makeText(FeedBack.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
       	}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on each resume keeps nh's dialogs attached to this screen after another screen
		// has taken over the singleton.
		nh.SetActivityContext(this);
	}

	/**
	 * The text goes through execute() and is read back as content[0], where the task's parameter
	 * hides the outer content.
	 */
	public void sendFeedback(final String content) {
		nh.popProgress(FeedBack.this, R.string.feedback_submit_data);
		AsyncTask<String, Integer, Long> ast = new AsyncTask<String, Integer, Long>(){

			@Override
			protected Long doInBackground(String... content) {
				long state = nh.SendFeed2Server(content[0],nh.getUid());
				return state;
			}

			@Override
			protected void onPostExecute(Long result) {
				// Only 0 counts as success; any other code is shown as a failed submission.
				if (result == 0) {//0 成功
					after();
				}
				else{
					Toast.makeText(FeedBack.this, "亲，意见反馈失败!", Toast.LENGTH_SHORT).show();
				}
				nh.dismissCurrentDlg();
			}

		};
		ast.execute(content);

	}
	public void after() {
		Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
		// The TimerTask runs on the Timer's own thread; cancel() after its single run ends that
		// thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			// 定时结束
			public void run() {
				FeedBack.this.finish();
				timer.cancel();
			}
		};
		// 1 * 1000 ms gives the one-second delay after the success toast.
		timer.schedule(task, 1 * 1000);
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes only on the first press event; Back and Menu are always reported as
			// handled.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
			}else if(keyCode==KeyEvent.KEYCODE_MENU){
				openOptionsMenu();
			}
			return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
		}

}
