/*
 * Shows the cities of one province, whose id and name the caller supplies in the "cityid" and
 * "cityname" extras, and returns the chosen city as an activity result. onCreate loads the list
 * only when the network check passes; offline, no adapter is attached and the list stays empty.
 * Every exit (back button, back key or row tap) sets result code 907. Only a row tap adds the
 * "province", "city" and "userValue" extras, so a caller can tell a choice from a cancel by their
 * presence.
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

public class City extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private NetworkHandler nh;

	private TextView bk_btn;
	private ListView listView;
	private CityAdapter cityAdapter;

	/**
	 * provinceName and province start empty and are replaced from the intent in onCreate.
	 */
	private String provinceName="";
	private String province="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);

		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);

		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(this);
		if(!NetworkHandler.isConnect(City.this)){
	        	Toast.makeText(City.this,"当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
	        }else{
		listView = (ListView) findViewById(R.id.city_listView);
		cityAdapter = new CityAdapter(this);
		// The "cityid" extra holds the province id; it must be numeric, because Integer.parseInt
		// throws on null or non-digit text.
		province=getIntent().getStringExtra("cityid");
		provinceName=getIntent().getStringExtra("cityname");
		// The list is fetched directly inside onCreate, so the screen appears only after the call
		// returns.
		List<CityInfo> list = nh.listCityInfo(Integer.parseInt(province));
		cityAdapter.setData(list);
		listView.setAdapter(cityAdapter);
		cityAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
	        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bk_btn:
			// An intent with no extras under code 907 tells the caller that nothing was picked.
			Intent to = new Intent();
			setResult(907, to);
			to.setClass(City.this, UserList.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> viewGroup, View view, int position,long id) {
		// The city id and name are read back from the tapped row's views, which getView filled
		// from the list.
		TextView cityId = (TextView) view.findViewById(R.id.city_id);
		TextView cityName = (TextView) view.findViewById(R.id.city_name);
		Intent to = new Intent();
		to.putExtra("province",province);
		to.putExtra("city",cityId.getText().toString());
		// The display text joins province and city names with two spaces, e.g. "A" and "B" give "A
		// B".
		to.putExtra("userValue",provinceName + "  " + cityName.getText().toString());
		setResult(907, to);
		to.setClass(City.this, Province.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent to = new Intent();
			setResult(907, to);
			to.setClass(City.this, UserList.class);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Returns true for every key, so all keys are consumed here, not only Back and Menu.
		return true;
	}

	/**
	 * Adapter over the CityInfo list; the list stays null until setData is called.
	 */
	class CityAdapter extends BaseAdapter {
		private List<CityInfo> list;
		private CityInfo info;
		public Context context;
		private LayoutInflater mInflater;

		public CityAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<CityInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list shows no rows.
			if (list == null || list.size() <= 0) {
				return 0;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityItem cityItem = null;
			// A new row is inflated only when none is recycled; its views are cached in a CityItem
			// tag so findViewById runs once per row view.
			if (convertView == null) {
				cityItem = new CityItem();
				convertView = mInflater.inflate(R.layout.city_item, null);
				cityItem.cityId = (TextView) convertView.findViewById(R.id.city_id);
				cityItem.cityName = (TextView) convertView.findViewById(R.id.city_name);
				convertView.setTag(cityItem);
			} else {
				cityItem = (CityItem) convertView.getTag();
			}
			info = list.get(position);
			// The numeric id is rendered as text so onItemClick can read it back from the row.
			cityItem.cityId.setText(String.valueOf(info.getCityid()));
			cityItem.cityName.setText(info.getCityname());
			return convertView;
		}

		public final class CityItem {
			TextView cityId;
			TextView cityName;
		}
	}

}
