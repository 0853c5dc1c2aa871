/*
 * Shows the signed-in user's cars from the server, with edit and delete buttons on each row and an
 * add button. init fetches the list in the background with a key built from a fixed prefix plus
 * nh.getUid(). onPostExecute then picks one of three outcomes: a null list shows a network tip, a
 * non-empty list posts message 102 so data_handler attaches the adapter, and an empty list clears
 * any old rows and shows a no-cars tip. Add and edit start AddCar or UpdateCar with request code
 * 1000. When the child returns a non-empty typeValue, onActivityResult reloads the list and stores
 * carupdatestatus = "true"; a successful delete does the same.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.List;

public class CarList extends Activity {
	/**
	 * Set by the background task and read on the main thread in onPostExecute and data_handler;
	 * after setData the adapter holds the same list object.
	 */
	private List<CarInfo> list;
	private ListView mListView;
	private CarListAdapter mAdapter;

	private TextView bk_btn, bk_insert, q_tip;

	private NetworkHandler nh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_list);

		nh = NetworkHandler.getInstance();
		// The shared handler gets this screen here; the progress dialogs opened later go through
		// the same object.
		nh.SetActivityContext(this);

		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		q_tip = (TextView) findViewById(R.id.q_tip);
		bk_insert = (TextView) findViewById(R.id.bk_insert);
		mListView = (ListView) findViewById(R.id.car_listView);
		// With no connection the adapter is never created, nothing is loaded and the add button
		// has no listener.
		if (!NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		} else {
			mAdapter = new CarListAdapter(this);
			init();
			bk_insert.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent to3 = new Intent();
					to3.setClass(CarList.this, AddCar.class);
					startActivityForResult(to3, 1000);
				}
			});
		}
	}

	public void init() {
		nh.popProgress(this, R.string.l_carcenter_list);
		new AsyncTask<String, Integer, Long>() {

			@Override
			protected Long doInBackground(String... params) {
				list = nh.queryCarList("huaruixuntong_" + nh.getUid());
				// Always returns 1, so failure is detected by onPostExecute checking the list for
				// null rather than by the result.
				return 1l;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result == 1l) {
					// A null list is shown as a network problem, and any rows already shown stay
					// in place.
					if (list == null) {
						q_tip.setVisibility(View.VISIBLE);
						q_tip.setText("亲，网络不稳定,请稍后再试!");
					} else {
						if (list.size() > 0) {
							Message message = new Message();
							message.what = 102;
							data_handler.sendMessage(message);
							q_tip.setVisibility(View.GONE);
						} else {
							// The adapter still holds the previous list, so if the last car was
							// just deleted, getCount is 1 here: that old list is cleared and the
							// adapter set again to empty the ListView. If setData never ran,
							// getCount is 0 and this is skipped.
							if (mAdapter.getCount() > 0) {
								mAdapter.list.clear();
								mListView.setAdapter(mAdapter);
							}
							q_tip.setVisibility(View.VISIBLE);
							q_tip.setText("亲，您暂时还没有添加车辆喔!");
						}
					}
				}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}

	/**
	 * Created during field initialisation on the main thread, so the adapter is attached on that
	 * thread on a later pass of its loop.
	 */
	final Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				mAdapter.setData(list);
				mListView.setAdapter(mAdapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 返回键关闭页面，菜单键打开选项菜单，所有按键事件均被消费
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.openOptionsMenu();
		}
		return true;
	}

	/**
	 * 车辆列表适配器
	 */
	class CarListAdapter extends BaseAdapter {

		private List<CarInfo> list;
		public Context context;
		private LayoutInflater mInflater;

		public CarListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<CarInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Gives 0 while no data is set or the list is empty; init relies on this to decide
			// whether old rows need clearing.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CarInfo obj;
			final OnlineItemContainer brandContainer;
			// Rows are recycled: the holder in the tag keeps every view found on first inflation,
			// so reuse only rebinds values.
			if (convertView == null) {
				brandContainer = new OnlineItemContainer();
				convertView = mInflater.inflate(R.layout.car_list_item, null);

				brandContainer.carCard = (TextView) convertView.findViewById(R.id.carCard);
				brandContainer.obdId = (TextView) convertView.findViewById(R.id.obdId);
				brandContainer.simCode = (TextView) convertView.findViewById(R.id.simCode);
				brandContainer.carmodel = (TextView) convertView.findViewById(R.id.carmodel);

				brandContainer.vin = (TextView) convertView.findViewById(R.id.vin);
				brandContainer.engineCode = (TextView) convertView.findViewById(R.id.engineCode);
				brandContainer.disPlayMent = (TextView) convertView.findViewById(R.id.disPlayMent);

				brandContainer.intlMile = (TextView) convertView.findViewById(R.id.intlMile);
				brandContainer.initMile = (TextView) convertView.findViewById(R.id.initMile);
				brandContainer.totalMile = (TextView) convertView.findViewById(R.id.totalMile);
				brandContainer.driverDate = (TextView) convertView.findViewById(R.id.driverDate);
				brandContainer.insuranceDate = (TextView) convertView.findViewById(R.id.insuranceDate);
				brandContainer.inspectionDate = (TextView) convertView.findViewById(R.id.inspectionDate);
				brandContainer.fangdao = (TextView) convertView.findViewById(R.id.fangdao);

				brandContainer.createTime = (TextView) convertView.findViewById(R.id.createTime);

				brandContainer.carUpdate = (Button) convertView.findViewById(R.id.carUpdate);
				brandContainer.carDelete = (Button) convertView.findViewById(R.id.carDelete);

				convertView.setTag(brandContainer);
			} else {
				brandContainer = (OnlineItemContainer) convertView.getTag();
			}
			obj = list.get(position);
			brandContainer.carCard.setText(obj.getCarCard());
			brandContainer.obdId.setText(obj.getObdId());
			brandContainer.simCode.setText(obj.getSimCode());
			// The model cell joins the maker name and the model name, each looked up by its id,
			// with a space between them.
			brandContainer.carmodel.setText(nh.findNameByFactoryId(obj.getFactoryId()) + " "
					+ nh.findNameByModelId(obj.getModelId()));
			brandContainer.vin.setText(obj.getVin());
			brandContainer.engineCode.setText(obj.getEngineCode());
			brandContainer.disPlayMent.setText(obj.getDisPlayMentString());
			brandContainer.intlMile.setText(obj.getIntlMile());
			brandContainer.initMile.setText(obj.getInitMile());
			brandContainer.totalMile.setText(obj.getTotalMile());
			brandContainer.driverDate.setText(obj.getDriverDate());
			brandContainer.insuranceDate.setText(obj.getInsuranceDate());
			brandContainer.inspectionDate.setText(obj.getInspectionDate());
			// This replaces the text set a few lines above, so the row shows the total mileage
			// followed by the kilometre unit.
			brandContainer.totalMile.setText(obj.getTotalMile() + "公里");

			// "0" shows the disarmed text; any other value shows the armed text.
			if (obj.getIsSecutiry().equals("0")) {
				brandContainer.fangdao.setText("已撤防");
			} else {
				brandContainer.fangdao.setText("已设防");
			}

			brandContainer.createTime.setText(obj.getCreateTime());

			// Listeners are set again on every bind because rows are recycled; the final position
			// ties each click to the row currently shown.
			brandContainer.carUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CarInfo carInfo = list.get(position);
					Intent to2 = new Intent(CarList.this, UpdateCar.class);
					to2.putExtra("obdId", carInfo.getObdId());
					startActivityForResult(to2, 1000);
				}

			});
			brandContainer.carDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Deletion waits for confirmation in a custom dialog that uses the
					// messagedialog layout.
					final Dialog dialog = new Dialog(CarList.this);
					Window window = dialog.getWindow();
					window.setContentView(R.layout.messagedialog);
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					WindowManager.LayoutParams lp = window.getAttributes();
					window.setGravity(Gravity.CENTER);
					// Width is the screen width less 50; for a 1080-wide screen the dialog is 1030
					// wide.
					lp.width = Constants.getScreenWidth(getWindowManager()) - 50;
					window.setAttributes(lp);
					dialog.show();

					TextView messageTitle = (TextView) window.findViewById(R.id.message_title);
					TextView messageContent = (TextView) window.findViewById(R.id.message_content);

					Button submit = (Button) window.findViewById(R.id.submit);
					Button exit = (Button) window.findViewById(R.id.exit);

					messageTitle.setText("温馨提示");
					messageContent.setText("您确认删除此条车辆信息?");

					submit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The car is taken from the list when the button is clicked, using the
							// position captured at bind time.
							CarInfo carInfo = list.get(position);
							deleteCar(carInfo);
							dialog.dismiss();
						}
					});

					exit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});

			return convertView;
		}

		public final class OnlineItemContainer {
			TextView carCard;
			TextView obdId;
			TextView simCode;
			TextView carmodel;

			TextView vin;
			TextView engineCode;
			TextView disPlayMent;

			TextView intlMile;
			TextView initMile;
			TextView totalMile;
			TextView driverDate;
			TextView insuranceDate;
			TextView inspectionDate;
			TextView mileage;
			TextView fangdao;

			TextView createTime;

			Button carUpdate;
			Button carDelete;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// A non-empty typeValue in the reply means the child screen changed something; without
			// it the list and the preference stay as they are.
			String typeValue = data.getStringExtra("typeValue");
			if (typeValue != null && !typeValue.equals("")) {
				init();
				// commit writes the preference at once, before this method returns.
				SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pre.edit();
				edit.putString("carupdatestatus", "true");
				edit.commit();
			}
		}
	}

	/**
	 * 删除车辆信息
	 */

	public void deleteCar(final CarInfo info) {
		nh.popProgress(this, R.string.l_delete_car);
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// The server's int answer is widened to long to fit the task's result type.
				int count = nh.deleteCarInfoFromServer(info);
				return (long) count;
			}

			@Override
			protected void onPostExecute(Long result) {
				// The progress dialog is closed first so that the toasts below are not hidden
				// behind it.
				nh.dismissCurrentDlg();
				// 0 means deleted, 1 means the server refused, and any other value, such as -1,
				// gives the network message.
				if (result == 0l) {
					Toast.makeText(CarList.this, "亲, 车辆信息删除成功!", Toast.LENGTH_LONG).show();
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("carupdatestatus", "true");
					edit.commit();

					// Reloading after a delete goes through init, so deleting the last car reaches
					// the empty branch that clears the old rows.
					init();
				} else if (result == 1l) {
					Toast.makeText(CarList.this, "亲, 车辆信息删除失败!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CarList.this, "亲, 当前网络不稳定, 请稍后再试!", Toast.LENGTH_LONG)
							.show();
				}
			}
		}.execute();
	}

}
