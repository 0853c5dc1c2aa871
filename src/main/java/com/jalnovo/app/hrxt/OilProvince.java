/*
 * Shows a province list for OilPrice to pick from and returns the choice as a result. When the
 * network is up, onCreate loads the list through the shared NetworkHandler into CityAdapter, which
 * renders each entry's id and name into a row. A row tap reads those two texts back from the row
 * views and returns them as the extras province and userValue. The back button and the back key
 * return an empty userValue instead, and every path sets result code 906 before finishing.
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

public class OilProvince extends Activity implements android.view.View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView bk_btn;
	private ListView listView; 
    private NetworkHandler nh;
    private CityAdapter cityAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_city);
        nh = NetworkHandler.getInstance(); // 单例访问接口
		nh.SetActivityContext(OilProvince.this);// 设置当前网络连接Activity
		bk_btn = (TextView)findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(this);
		if(!NetworkHandler.isConnect(OilProvince.this)){
    		Toast.makeText(OilProvince.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
    	}else{
    		listView = (ListView)findViewById(R.id.city_listView);
    		cityAdapter = new CityAdapter(this);
    		// Offline, no adapter or item listener is set, so nothing can be picked and only back
    		// works.
    		List<CityInfo> list = nh.listCityInfo(0);
    		cityAdapter.setData(list);
    		listView.setAdapter(cityAdapter);
    		cityAdapter.notifyDataSetChanged();
    		listView.setOnItemClickListener(OilProvince.this);
    	}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the tapped row's views rather than from the adapter, so the id is the text
		// getView wrote.
		TextView cityId =(TextView) view.findViewById(R.id.city_id);
		TextView cityName =(TextView) view.findViewById(R.id.city_name);
		Intent to = new Intent();
	    to.putExtra("province",cityId.getText().toString());
	    to.putExtra("userValue",cityName.getText().toString());
	    // The caller matches on its request code, so this result code does not decide where the
	    // result goes.
	    setResult(906, to);
		to.setClass(OilProvince.this, OilPrice.class);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bk_btn:
		        Intent to = new Intent();
			    // An empty userValue tells OilPrice to keep its current area.
			    to.putExtra("province",0);
			    to.putExtra("userValue","");
			    setResult(906, to);
				to.setClass(OilProvince.this, OilPrice.class);
				finish();
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent to = new Intent();
		    to.putExtra("province",0);
		    to.putExtra("userValue","");
		    setResult(906, to);
			to.setClass(OilProvince.this, OilPrice.class);
			finish();
		}else if (keyCode == KeyEvent.KEYCODE_MENU ) {
			this.openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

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
		
		@Override
		public int getCount() {
			// Null or empty data gives 0 rows, so the adapter can be attached before data is set.
			return (list != null && list.size() > 0) ? list.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			CityItem cityItem; 
			// Rows are recycled. A new row is inflated once and its two TextViews are cached in a
			// CityItem tag, and reused rows take that cached holder.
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
			// The numeric id is written as text because onItemClick reads it back and OilPrice
			// parses it with Integer.parseInt.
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
