/*
 * Lists the cities returned by NetworkHandler.listCityInfo(0) and returns the user's choice to its
 * caller with result code 906. Tapping a row opens City with that row's id and name under request
 * 907. When City replies with a non-empty userValue, its province, city and userValue are passed
 * on and this screen closes. The back button and first back key press instead return 906 with
 * province and city 0 and an empty userValue.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CityInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.List;

public class Province extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;

	private CityAdapter cityAdapter;

	private TextView bk_btn;

	private NetworkHandler nh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_city);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);

		bk_btn = (TextView) this.findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(this);

		// Without a network, the list is never filled or made clickable.
		if (!NetworkHandler.isConnect(this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		} else {
			listView = (ListView) this.findViewById(R.id.city_listView);
			cityAdapter = new CityAdapter(this);
			// The cities are loaded synchronously on the UI thread, before the adapter is
			// attached.
			List<CityInfo> list = nh.listCityInfo(0);
			cityAdapter.setData(list);
			listView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * Binds CityInfo items to rows. The id and name views are cached in a CityItem tag so recycled
	 * rows skip the lookups; a null or empty list gives 0 rows.
	 */
	class CityAdapter extends BaseAdapter {
		public Context context;
		private LayoutInflater mInflater;
		private List<CityInfo> list;
		private CityInfo info;

		public CityAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<CityInfo> list) {
			this.list = list;
		}

		public int getCount() {
			return (list != null) && (list.size() > 0) ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CityItem cityItem;
			if (convertView == null) {
				cityItem = new CityItem();
				convertView = mInflater.inflate(R.layout.city_item, null);
				cityItem.cityId = (TextView) convertView
						.findViewById(R.id.city_id);
				cityItem.cityName = (TextView) convertView
						.findViewById(R.id.city_name);
				convertView.setTag(cityItem);
			} else {
				cityItem = (CityItem) convertView.getTag();
			}
			info = list.get(position);
			// The numeric id is shown as text so onItemClick can read it back from the row.
			cityItem.cityId.setText(String.valueOf(info.getCityid()));
			cityItem.cityName.setText(info.getCityname());
			return convertView;
		}
		public final class CityItem {
			TextView cityId;
			TextView cityName;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bk_btn:
			Intent to = new Intent();
			// Here province and city are put as int 0, while onActivityResult passes them on as
			// strings.
			to.putExtra("province", 0);
			to.putExtra("city", 0);
			to.putExtra("userValue", "");
			setResult(906, to);
			to.setClass(this, UserList.class);
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id and name come from the row's TextViews, so City receives both as strings.
		TextView cityId = (TextView) view.findViewById(R.id.city_id);
		TextView cityName = (TextView) view.findViewById(R.id.city_name);

		Intent to = new Intent();
		to.setClass(this, City.class);
		to.putExtra("cityid", cityId.getText().toString());
		to.putExtra("cityname", cityName.getText().toString());
		startActivityForResult(to, 907);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 907) {
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			String userValue = data.getStringExtra("userValue");
			// A null or empty userValue means nothing was picked, so this screen stays open for
			// another choice.
			if (userValue != null && !userValue.equals("")) {
				Intent to = new Intent();
				to.putExtra("province", province);
				to.putExtra("city", city);
				to.putExtra("userValue", userValue);
				setResult(906, to);
				to.setClass(this, UserList.class);
				this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the same reply as the back button, only on the first event of a press. Returning
		// true for back and menu stops their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent to = new Intent();
			to.putExtra("province", 0);
			to.putExtra("city", 0);
			to.putExtra("userValue", "");
			setResult(906, to);
			to.setClass(this, UserList.class);
			this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
