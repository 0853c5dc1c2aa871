/*
 * Lists the car models of one factory and sends the chosen model back to the calling screen with
 * result code 8012. When the network is up, onCreate reads the factory id and name from the
 * intent, fetches the models through NetworkHandler directly within onCreate, and binds them to
 * the list. Tapping a row returns the factory id, the model id and a display string built from the
 * row's text views. The back button returns the same result code with no extras.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.ModelInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import java.util.List;

public class CarModel extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private TextView bk_btn;
	private NetworkHandler nh;
	private ModelAdapter modelAdapter;
	private ListView listView;
	private String factoryName = "",factoryId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_model);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.model_listView);
		boolean isNetWorkAvaible = NetworkHandler.isConnect(this);
		if(!isNetWorkAvaible)
		{
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
		else
		{
			factoryId = this.getIntent().getStringExtra("facId");
			factoryName = this.getIntent().getStringExtra("facName");
			// facId must be a decimal integer string, because parseInt throws on anything else.
			List<ModelInfo> list = nh.listModelInfo(Integer.parseInt(factoryId));
			modelAdapter = new ModelAdapter(this);
			modelAdapter.setData(list);
			listView.setAdapter(modelAdapter);
			listView.setOnItemClickListener(this);
		}
	}
	class ModelAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		public Context context;
		private List<ModelInfo> list;
		private ModelInfo info;

		public void setData(List<ModelInfo> list)
		{
			this.list = list;
		}

		public ModelAdapter(Context context)
		{
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public final class CityItem
		{
			TextView modelId;
			TextView modelName;
		}

		public int getCount()
		{
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			CityItem cityItem = null;
			// Reuses recycled rows and keeps the text views in a holder stored as the tag.
			if (convertView == null)
			{
				cityItem = new CityItem();
				convertView = mInflater.inflate(R.layout.car_model_item, null);
				cityItem.modelId = (TextView) convertView.findViewById(R.id.car_model_id);
				cityItem.modelName = (TextView) convertView.findViewById(R.id.car_model_name);
				convertView.setTag(cityItem);
			}
			else
			{
				cityItem = (CityItem) convertView.getTag();
			}
			info = list.get(position);
			cityItem.modelId.setText(String.valueOf(info.getModelId()));
			cityItem.modelName.setText(info.getModelName());
			return convertView;
		}
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.bk_btn:
			{
				// The result has no extras, so the caller gets code 8012 without a selection.
				Intent to = new Intent();
				setResult(8012, to);
				to.setClass(this, CarFactory.class);
				finish();
			}
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The values come from the tapped row's views, not from the adapter's list; the id text is
		// the model id as String.valueOf wrote it.
		TextView modelId = (TextView) view.findViewById(R.id.car_model_id);
		TextView modelName = (TextView) view.findViewById(R.id.car_model_name);
		Intent to = new Intent();
		to.putExtra("factoryId", String.valueOf(factoryId));
		to.putExtra("modelId", modelId.getText().toString());
		// The display value joins the factory name and the model name with two spaces.
		to.putExtra("userValue", factoryName + "  " + modelName.getText().toString());
		setResult(8012, to);
		to.setClass(this, CarFactory.class);
		finish();
	}
}
