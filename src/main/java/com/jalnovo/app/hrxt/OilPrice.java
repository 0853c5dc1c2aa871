/*
 * Lets the user set a fuel price for a chosen province and keeps it in private shared preferences.
 * When the network is up, init restores the saved price and area and fetches current reference
 * prices for that area through the shared NetworkHandler. Tapping the area opens OilProvince for a
 * result. onActivityResult then shows the chosen area, fetches its four comma-separated prices
 * into the labels and prefills the price field with the first. Saving writes the keys oilprice and
 * oilarea, which init reads back.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.util.CityUtil;
import com.jalnovo.app.hrxt.util.NetworkHandler;

public class OilPrice extends Activity {
	private NetworkHandler nh = null;
	private TextView bk_btn,save_submit,area,priceString1,priceString2,priceString3,priceString4;
	private EditText price;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oilprice);
		nh = NetworkHandler.getInstance(); // 单例访问接口
		nh.SetActivityContext(OilPrice.this);// 设置当前网络连接Activity
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		save_submit = (TextView) findViewById(R.id.save_submit);
		area = (TextView) findViewById(R.id.area);
		priceString1 = (TextView) findViewById(R.id.priceString1);
		priceString2 = (TextView) findViewById(R.id.priceString2);
		priceString3 = (TextView) findViewById(R.id.priceString3);
		priceString4 = (TextView) findViewById(R.id.priceString4);
		price = (EditText) findViewById(R.id.price);
		bk_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {                   
				 finish();
			}
		});
		
		area.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {                   
				 Intent to6 = new Intent();
				 to6.setClass(OilPrice.this, OilProvince.class);
	             // 906 is the request code onActivityResult matches, and OilProvince also passes
	             // it as its result code.
	             startActivityForResult(to6, 906);
			}
		});
		
		save_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {                   
				 // Saves only when both fields are non-empty. The price is checked first, so with
				 // both empty only the price message shows.
				 if(price.getText().toString() != null && !price.getText().toString().equals("")){
					 if(area.getText().toString() != null && !area.getText().toString().equals("")){
						 SharedPreferences pre=getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
						 SharedPreferences.Editor edit=pre.edit();
						 edit.putString("oilprice", price.getText().toString());
						 edit.putString("oilarea", area.getText().toString());
						 // commit writes synchronously before the success toast appears.
						 edit.commit();
						 Toast.makeText(OilPrice.this, "亲, 油价设置保存成功!", Toast.LENGTH_LONG).show();
					 }else{
						 Toast.makeText(OilPrice.this, "亲, 地区必须选择", Toast.LENGTH_LONG).show();
					 }
				 }else{
					 Toast.makeText(OilPrice.this, "亲, 油价不能为空", Toast.LENGTH_LONG).show();
				 }
			}
		});
		
		// Offline, init is skipped, so not even the saved price and area are restored.
		if(!NetworkHandler.isConnect(OilPrice.this)){
    		Toast.makeText(OilPrice.this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
    	}else{
    		this.init();
    	}
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == 906) {
 		   String province = data.getStringExtra("province");
 		   String userValue = data.getStringExtra("userValue");
 		   // An empty userValue, as sent when the list is left with back, leaves the screen and
 		   // price unchanged. So does picking the area already shown.
 		   if(userValue!=null && !userValue.equals("") && !area.getText().toString().equals(userValue)){
 			  area.setText(userValue);
 			  // The province id arrives as a string. It is parsed to an int, mapped to a province
 			  // name and then to the code name the price lookup takes. The reply is split on
 			  // commas into four prices: for example "7.5,7.9,8.4,7.2" fills the labels in that
 			  // order and puts 7.5 into the editable price.
 			  String oilString=nh.oilPriceByAddress(CityUtil.getProvinceCodeNameByAddress(CityUtil.getProvinceName(Integer.parseInt(province))));
 			  if(oilString!=null){
 				  String[] os = oilString.split(",");
 				  priceString1.setText(os[0]);
 				  priceString2.setText(os[1]);
 				  priceString3.setText(os[2]);
 				  priceString4.setText(os[3]);
 				  price.setText(os[0]);
 			  }
 		   }
 	   }
    }

    public void init(){
    	SharedPreferences pre=getSharedPreferences("com.jalnovo.app.hrxt",MODE_PRIVATE);
    	String oilpriceStr=pre.getString("oilprice", "");
    	String oilareaStr=pre.getString("oilarea", "");
    	if(oilpriceStr!=null && !oilpriceStr.equals("")){
    		price.setText(oilpriceStr);
    	}
    	if(oilareaStr!=null && !oilareaStr.equals("")){
    		area.setText(oilareaStr);
    		String oilString=nh.oilPriceByAddress(CityUtil.getProvinceCodeNameByAddress(oilareaStr));
    		if(oilString!=null){
  				  String[] os = oilString.split(",");
  				  priceString1.setText(os[0]);
  				  priceString2.setText(os[1]);
  				  priceString3.setText(os[2]);
  				  priceString4.setText(os[3]);
  			  }
    	}
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}else if (keyCode == KeyEvent.KEYCODE_MENU ) {
			this.openOptionsMenu();
		}
		// Back and menu are always consumed, even a repeated back that does not finish. Other keys
		// go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true; 
	}
}
