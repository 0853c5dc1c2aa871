/*
 * Shows the current user's alarm messages in a list and lets the user select and delete some or
 * all of them. onCreate wires the toolbar labels, reads a record count and calls
 * queryAlarmMessages, which loads messages on a background task and hands them to the adapter
 * through handler_refresh. The click handlers and the adapter share mChecked (one flag per row),
 * cmCount (checked rows), clearStatus (checkbox column shown) and allcheck. Deleting runs
 * deleteAlarmMessages on a background task, which then reloads the list through
 * queryAlarmMessages.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.MessageBean;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmMessage extends Activity implements AdapterView.OnItemClickListener
{

	private TextView bk_btn, clear_messages, cancel_messages, clear_submit, tips;

	private LinearLayout clearLinear, loadLayout;

	private ListView message_listView;

	private NetworkHandler nh;

	/**
	 * Filled by the background query and read on the UI thread once the task has finished.
	 */
	private List<MessageBean> list = null;

	private MessageListAdapter mAdapter;

	/**
	 * Record count passed to the query in queryAlarmMessages as its last argument.
	 */
	private int allRecorders = 0;

	/**
	 * True while the selection column is visible; getView reads it to show or hide each row's
	 * checkbox.
	 */
	private boolean clearStatus = false;

	/**
	 * Number of checked rows, shown in the delete button label; the delete button does nothing
	 * while it is zero.
	 */
	private int cmCount = 0;

	/**
	 * True after select-all, so the next tap on the same label unchecks every row instead.
	 */
	private boolean allcheck = false;

	/**
	 * One flag per row, index-aligned with the adapter list; replaced on every setData, so it
	 * stays null until the first load.
	 */
	List<Boolean> mChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);

		setContentView(R.layout.alarm_message);

		tips = (TextView) findViewById(R.id.tips);

		bk_btn = (TextView) findViewById(R.id.bk_btn);

		clear_messages = (TextView) findViewById(R.id.clear_messages);

		cancel_messages = (TextView) findViewById(R.id.cancel_messages);

		clear_submit = (TextView) findViewById(R.id.clear_submit);

		clearLinear = (LinearLayout) findViewById(R.id.clearLinear);

		bk_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		clear_messages.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The label text acts as the mode: its first text enters selection mode, after
				// which the same button toggles between select-all and clear-all depending on
				// allcheck.
				if (clear_messages.getText().equals("删除"))
				{
					clearLinear.setVisibility(View.VISIBLE);
					clear_messages.setText("全选");
					clearStatus = true;
					// Refreshes the rows so getView shows the checkbox column on rows that are
					// already built.
					mAdapter.notifyDataSetChanged();
				}
				else if (allcheck)
				{
					for (int i = 0; i < mChecked.size(); i++)
					{
						mChecked.set(i, false);
					}

					allcheck = false;
					clear_messages.setText("全选");
					clear_submit.setText("删  除(0)");
					cmCount = 0;
					mAdapter.notifyDataSetChanged();
				}
				else if (mChecked != null && mChecked.size() > 0)
				{
					for (int i = 0; i < mChecked.size(); i++)
					{
						mChecked.set(i, true);
					}

					allcheck = true;
					clear_messages.setText("取消");
					clear_submit.setText("删  除(" + mChecked.size() + ")");
					cmCount = mChecked.size();
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		cancel_messages.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clearLinear.setVisibility(View.GONE);
				clear_messages.setVisibility(View.VISIBLE);
				clearStatus = false;

				// mChecked is still null if cancel is tapped before the first load has finished.
				if (mChecked != null)
				{
					for (int i = 0; i < mChecked.size(); i++)
					{
						mChecked.set(i, false);
					}
				}

				mAdapter.notifyDataSetChanged();
				clear_submit.setText("删  除(" + 0 + ")");

				clear_messages.setText("删除");
				allcheck = false;
				cmCount = 0;
			}
		});

		clear_submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Ignored while nothing is checked, so an empty delete is never sent.
				if (cmCount != 0)
				{
					clearLinear.setVisibility(View.GONE);
					clearStatus = false;

					List<MessageBean> allList = mAdapter.list;

					List<MessageBean> deleteList = new ArrayList<MessageBean>();

					// Collects checked rows by index, which relies on mChecked and the adapter
					// list having the same order and length.
					for (int i = 0; i < mChecked.size(); i++)
					{
						if (mChecked.get(i))
						{
							deleteList.add(allList.get(i));
						}
					}
					deleteAlarmMessages(deleteList);
					clear_submit.setText("删  除(" + 0 + ")");
					clear_messages.setText("删除");
					allcheck = false;
					cmCount = 0;
					// Clears the flags at once; the adapter keeps the old list until the reload in
					// deleteAlarmMessages replaces it through setData.
					mAdapter.setMChecked();
				}
			}
		});

		message_listView = (ListView) findViewById(R.id.message_listView);

		mAdapter = new MessageListAdapter(AlarmMessage.this);

		message_listView.setOnItemClickListener(this);
		message_listView.setAdapter(mAdapter);

		// Read before the query, which uses it as its record limit.
		allRecorders = nh.getCount(nh.getUid(), -1);

		nh.updateAllAlarmMessageStatus(nh.getUid());

		queryAlarmMessages();
	}

	/**
	 * Shows a progress dialog, fetches the messages in the background, then on the UI thread
	 * either passes a non-empty list to handler_refresh or shows the empty tip; the dialog is
	 * dismissed in every branch of onPostExecute.
	 */
	public void queryAlarmMessages()
	{
		nh.popProgress(this, R.string.message_search_data);
		new AsyncTask<String, Integer, Long>()
		{
			@Override
			protected Long doInBackground(String... resu)
			{
				// Runs off the UI thread; the result is only stored in the shared field and used
				// later in onPostExecute.
				list = nh.findAlarmMessage(getUid(), 0, allRecorders);
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result)
			{
				if (list != null)
				{
					if (list.size() > 0)
					{
						clear_messages.setVisibility(View.VISIBLE);
						tips.setVisibility(View.GONE);
						// A non-empty result goes through handler_refresh with code 101, the only
						// code that handler acts on.
						Message message = new Message();
						message.what = 101;
						handler_refresh.sendMessage(message);
					}
					else
					{
						clear_messages.setVisibility(View.GONE);
						// An empty list still replaces the adapter data, so rows removed by a
						// delete disappear and mChecked becomes empty.
						mAdapter.setData(list);// 全部删除后清空列表
						mAdapter.notifyDataSetChanged();
						tips.setText("暂无任何提醒信息记录!");
						tips.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// A null result shows the same tip but leaves the adapter data untouched.
					tips.setText("暂无任何提醒信息记录!");
					tips.setVisibility(View.VISIBLE);
				}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}

	final Handler handler_refresh = new Handler()
	{ // handle Message

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case 101:
				// setData also rebuilds mChecked as all false, so any reload drops the current
				// selection.
				mAdapter.setData(list);
				// Setting the adapter again makes the ListView request all its rows anew.
				message_listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Feeds MessageBean rows to the ListView and keeps each row's checkbox in step with the
	 * activity's mChecked list and cmCount.
	 */
	class MessageListAdapter extends BaseAdapter
	{

		private MessageBean obj;

		public Context context;

		private List<MessageBean> list;

		private LayoutInflater mInflater;

		/**
		 * Inflated row views keyed by position; convertView is never used, so each position keeps
		 * its own view and checkbox listener for the adapter's lifetime.
		 */
		HashMap<Integer, View> map = new HashMap<Integer, View>();

		public MessageListAdapter(Context context)
		{
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<MessageBean> nlist)
		{ // list assignment, all items unchecked.
			list = nlist;

			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < nlist.size(); i++)
			{
				mChecked.add(false);
			}
		}

		/**
		 * Used after a delete; the list size at that moment decides how many flags are created.
		 */
		public void setMChecked()
		{ // reset all items to unchecked.
			mChecked.clear();
			for (int i = 0; i < list.size(); i++)
			{
				mChecked.add(false);
			}
		}

		@Override
		public int getCount()
		{ // return size
			// Null or empty data both give zero rows, so the adapter can be attached before the
			// first load.
			if (list != null && list.size() > 0)
			{ return list.size(); }
			return 0;
		}

		@Override
		public Object getItem(int position)
		{ // return item
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{ // return Item id.
			return position;
		}

		/**
		 * Appends into the current list object, so setData must have run first or list is null.
		 */
		public void addItems(List<MessageBean> nlist)
		{
			for (int i = 0; i < nlist.size(); i++)
			{
				list.add(nlist.get(i));
			}
		}

		public final class OnlineItemContainer
		{ // Views of one list row.
			TextView messageid, title, createtime, content;
			LinearLayout checkboxLin;
			Button callthisman;
			CheckBox checkBox;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{ // rows are cached per position in map

			View view = null;
			final OnlineItemContainer brandContainer;

			// The first request for a position inflates and binds a new row; later requests reuse
			// the cached view.
			if (null == map.get(position))
			{
				view = mInflater.inflate(R.layout.message_list_item, null);
				brandContainer = new OnlineItemContainer(); // bind row views
				brandContainer.messageid = (TextView) view.findViewById(R.id.messageid);
				brandContainer.title = (TextView) view.findViewById(R.id.title);
				brandContainer.createtime = (TextView) view.findViewById(R.id.createtime);
				brandContainer.content = (TextView) view.findViewById(R.id.content);

				brandContainer.checkboxLin = (LinearLayout) view.findViewById(R.id.checkboxLin);
				brandContainer.checkBox = (CheckBox) view.findViewById(R.id.checkBox);

				if (clearStatus)
				{
					brandContainer.checkboxLin.setVisibility(View.VISIBLE);
				}
				else
				{
					brandContainer.checkboxLin.setVisibility(View.GONE);
					brandContainer.checkBox.setChecked(false);
				}

				map.put(position, view);

				// The listener captures this row's position and updates mChecked and cmCount, so
				// the delete label follows the count, e.g. checking a third row moves it from 2 to
				// 3.
				brandContainer.checkBox.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CheckBox cb = (CheckBox) v;

						mChecked.set(position, cb.isChecked());

						if (cb.isChecked())
						{
							cmCount++;
							clear_submit.setText("删  除(" + cmCount + ")");
							mChecked.set(position, true);
						}
						else
						{
							cmCount--;
							clear_submit.setText("删  除(" + cmCount + ")");
							mChecked.set(position, false);
						}
					}
				});

				view.setTag(brandContainer);
			}
			else
			{
				view = map.get(position);
				brandContainer = (OnlineItemContainer) view.getTag();

				// A cached row only needs its checkbox visibility refreshed from clearStatus.
				if (clearStatus)
				{
					brandContainer.checkboxLin.setVisibility(View.VISIBLE);
				}
				else
				{
					brandContainer.checkboxLin.setVisibility(View.GONE);
					brandContainer.checkBox.setChecked(false);
				}
			}

			// Text is rebound on every call, so a cached view shows whichever message now sits at
			// its position.
			obj = list.get(position);
			brandContainer.messageid.setText(String.valueOf(obj.getMessageId()));
			brandContainer.title.setText(obj.getTitle());
			brandContainer.createtime.setText(obj.getCreateDate());
			brandContainer.content.setText(obj.getContent());

			// In selection mode the box mirrors mChecked, which is how select-all and clear-all
			// appear after notifyDataSetChanged.
			if (clearStatus)
			{
				brandContainer.checkBox.setChecked(mChecked.get(position));
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{

	}

	/**
	 * Asks for confirmation with the phone number as the message; confirming starts a call intent
	 * for tel: plus the number and closes this activity, while cancelling only dismisses the
	 * dialog.
	 */
	public void after(final String phone)
	{

		new AlertDialog.Builder(this).setTitle("直接拨打").setMessage(phone)
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int i)
					{
						dialog.cancel();
					}

				}).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{ // dial
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
						startActivity(intent);
						finish();
					}
				}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{ // KeyDown Function.
		// Back closes the activity only on the first press, not on key repeat; menu opens the
		// options menu. Every key returns true, so none reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{

			finish();

		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{

			openOptionsMenu();
		}
		return true;
	}

	public String getUid()
	{
		return nh.getUid();
	}

	/**
	 * Deletes the given messages in the background, then dismisses the dialog, reloads the list
	 * through queryAlarmMessages and shows a success toast.
	 */
	public void deleteAlarmMessages(final List dlist)
	{
		nh.popProgress(this, R.string.message_delete_data);
		new AsyncTask<String, Integer, Long>()
		{
			@Override
			protected Long doInBackground(String... resu)
			{
				nh.deleteAlarmMessage(dlist);
				return 1L;
			}

			@Override
			protected void onPostExecute(Long result)
			{
				nh.dismissCurrentDlg();
				queryAlarmMessages();
				Toast.makeText(AlarmMessage.this, "删除消息记录成功!", Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
}
