/*
 * Lets the user pick a car maker, then opens CarModel for that maker and passes the chosen model
 * back to its own caller under result code 8011. The maker list is fetched by
 * nh.listFactoryInfo(1) directly in onCreate, not in a background task, and shown through
 * FacAdapter. A tap starts CarModel with request code 8012. When that screen returns a non-empty
 * userValue, onActivityResult forwards the maker id, model id and value and closes this screen;
 * otherwise the maker list stays open. The back button and back key return facId -1 with an empty
 * name.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.FactoryInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.List;

public class CarFactory extends Activity implements AdapterView.OnItemClickListener {

	private ListView facListView;
	private NetworkHandler nh;
	private FacAdapter facAdapter;
	private TextView button_back;

	private int type = 0;

	private Handler handler;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		nh = NetworkHandler.getInstance();
		// The same call is repeated in onResume, so the shared handler gets this screen again
		// whenever it returns to the front.
		nh.SetActivityContext(this);
		setContentView(R.layout.factory_list);

		type = getIntent().getIntExtra("type", 0);
		button_back = (TextView) findViewById(R.id.bk_btn);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent to = new Intent();
				// A cancel uses the same code 8011 as a completed pick; the caller can tell them
				// apart by facId being -1 and by the missing carValue extra.
				to.putExtra("facId", -1);
				to.putExtra("facName", "");
				setResult(8011, to);
				finish();
			}
		});
		// With no connection the adapter is never built, so the list stays empty and rows have no
		// click listener.
		if (!NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		} else {
			facListView = (ListView) findViewById(R.id.fac_listView);
			facAdapter = new FacAdapter(this);
			// Runs on the main thread, so the screen is shown only after this call returns.
			facAdapter.setData(nh.listFactoryInfo(1));
			facListView.setAdapter(facAdapter);
			facListView.setOnItemClickListener(this);
		}

	}

	/**
	 * 选择汽车厂商
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView factoryId = (TextView) view.findViewById(R.id.car_factory_id);
		TextView factoryName = (TextView) view.findViewById(R.id.car_factory_name);
		Intent to = new Intent();
		// The id and name are read from the tapped row's TextViews, so the id is the text written
		// by String.valueOf in getView.
		to.setClass(CarFactory.this, CarModel.class);
		to.putExtra("facId", factoryId.getText().toString());
		to.putExtra("facName", factoryName.getText().toString());
		// 8012 is the request code onActivityResult matches to handle the model screen's reply.
		this.startActivityForResult(to, 8012);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8012) {
			// Reads three String extras from the model screen's reply.
			String factoryId = data.getStringExtra("factoryId");
			String modelId = data.getStringExtra("modelId");
			String userValue = data.getStringExtra("userValue");

			// If userValue is null or empty, nothing is returned and this screen stays open so
			// another maker can be picked.
			if (userValue != null && !userValue.equals("")) {
				Intent to = new Intent();

				to.putExtra("factoryId", factoryId);
				to.putExtra("modelId", modelId);
				// userValue is passed on under the name carValue.
				to.putExtra("carValue", userValue);
				setResult(8011, to);
				to.setClass(CarFactory.this, AddCar.class);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press sends the cancel result; repeated back events go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent to = new Intent();
			to.putExtra("facId", -1);
			to.putExtra("facName", "");
			setResult(8011, to);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		nh.SetActivityContext(this);
	}

	/**
	 * <dl>
	 * <dd>描述:汽车厂商适配器</dd>
	 * </dl>
	 */
	class FacAdapter extends BaseAdapter {

		public Context context;
		private List<FactoryInfo> list;
		private LayoutInflater mInflater;

		public void setData(List<FactoryInfo> list) {
			this.list = list;
		}

		public FacAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Gives 0 while no data has been set or the list is empty.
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

			FactoryInfo obj;
			final BrandContainer brandContainer;
			// A new row is inflated only when no recycled view is given; the holder in the tag
			// lets reused rows skip findViewById.
			if (convertView == null) {
				brandContainer = new BrandContainer();
				convertView = mInflater.inflate(R.layout.factory_list_item, null);

				brandContainer.factoryId = (TextView) convertView.findViewById(R.id.car_factory_id);
				brandContainer.factoryName = (TextView) convertView.findViewById(R.id.car_factory_name);
				convertView.setTag(brandContainer);
			} else {
				brandContainer = (BrandContainer) convertView.getTag();
			}
			obj = list.get(position);

			// The numeric maker id is stored as text; onItemClick reads it back and sends it to
			// CarModel as facId.
			brandContainer.factoryId.setText(String.valueOf(obj.getFactoryId()));
			brandContainer.factoryName.setText(obj.getFactoryName());

			return convertView;
		}

		public final class BrandContainer {
			TextView factoryId;
			TextView factoryName;
		}

	}
}
