/*
 * Collects a new vehicle's details in a form, validates them field by field, and submits them to
 * the server on a background thread. Car model and displacement are chosen in separate screens
 * started for result (request codes 8011 and 7011), and the ids they return go straight into the
 * shared CarInfo before submit fills in the typed fields. The three date fields each open a wheel
 * date picker in a dialog, and all three share the wheelMain field. Leaving by the back key, the
 * back button or a successful save always sets result code 1000 with a typeValue extra, which is
 * "1" only after a successful save.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.Validator;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;

public class AddCar extends Activity implements View.OnClickListener{
	private EditText simCodePwd;
	private EditText obdId;
	private EditText simCode;
	private EditText carCard;
	private EditText vin;
	private EditText engineCode;
	/**
	 * Three mileage inputs; each must be non-empty but is sent as raw text with no numeric check.
	 */
	private EditText intlMile;
	private EditText initMile;
	private EditText totalMile;
	
	private TextView carModel;
	private TextView disPlayMent;
	private TextView driverDate;
	private TextView inspectionDate;
	private TextView insuranceDate;
	
	/**
	 * Recreated on every date-field click; the dialog's positive callback reads this field, so it
	 * refers to the picker of the most recently opened dialog.
	 */
	private WheelMain wheelMain;
	private TextView bk_btn;
	private TextView save_submit;
	
	/**
	 * Singleton helper that makes the server calls, shows and dismisses the progress dialog and
	 * supplies the user id.
	 */
	private NetworkHandler nh;
	/**
	 * Shared between onActivityResult and submit: factory, model and displacement ids arrive here
	 * from the picker screens, while the typed fields are set only once validation passes.
	 */
	private CarInfo info = new CarInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the shared handler at this activity before any network call is made from here.
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
        setContentView(R.layout.add_car);
        
        obdId = (EditText) findViewById(R.id.obdId);
        simCodePwd = (EditText) findViewById(R.id.simCodePwd);
        simCode = (EditText) findViewById(R.id.simCode);
        carCard = (EditText) findViewById(R.id.carCard);
        vin = (EditText) findViewById(R.id.vin);
        engineCode = (EditText) findViewById(R.id.engineCode);
        intlMile = (EditText) findViewById(R.id.intlMile);
        initMile = (EditText) findViewById(R.id.initMile);
        totalMile = (EditText) findViewById(R.id.totalMile);
        
        carModel = (TextView) findViewById(R.id.carModel);
        disPlayMent = (TextView) findViewById(R.id.disPlayMent);
        driverDate = (TextView) findViewById(R.id.driverDate);
        inspectionDate = (TextView) findViewById(R.id.inspectionDate);
        insuranceDate = (TextView) findViewById(R.id.insuranceDate);
        
        carModel.setOnClickListener(this);
        disPlayMent.setOnClickListener(this);
        driverDate.setOnClickListener(this);
        inspectionDate.setOnClickListener(this);
        insuranceDate.setOnClickListener(this);
        
        bk_btn = (TextView) findViewById(R.id.bk_btn);
        bk_btn.setOnClickListener(this);
        save_submit = (TextView) findViewById(R.id.save_submit);
        save_submit.setOnClickListener(this);
        
        // Only warns at startup; the form stays usable, and connectivity is checked again just
        // before submitting.
        if(!NetworkHandler.isConnect(this)) {
        	Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results: 8011 comes back from the CarFactory screen and 7011 from the
		// CarDisplayment screen, as started in onClick.
		if(requestCode == 8011) {
			String carValue = data.getStringExtra("carValue");
			String factoryId = data.getStringExtra("factoryId");
			String modelId = data.getStringExtra("modelId");
			// Label and ids are replaced only when a non-empty value differs from the one shown,
			// so choosing the same model label again leaves the stored ids as they were.
			if(carValue != null && !carValue.equals("") 
					&& !carModel.getText().toString().equals(carValue)) {
				carModel.setText(carValue);
				info.setFactoryId(factoryId);
				info.setModelId(modelId);
			}
		}
		if(requestCode == 7011) {
			String disId = data.getStringExtra("disId");
			String disValue = data.getStringExtra("disValue");
			if(disValue != null && !disValue.equals("") 
					&& !disPlayMent.getText().toString().equals(disValue)) {
				disPlayMent.setText(disValue);
				// Only the id goes into CarInfo; the label is kept for display and for the
				// non-empty check on submit.
				info.setDisPlayMent(disId);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) { 
		// The first press of back (repeat count 0) finishes with code 1000 and an empty typeValue,
		// the same result as the on-screen back button.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			Intent to = new Intent();
			to.putExtra("typeValue", "");
			setResult(1000, to);
			to.setClass(AddCar.this, CarList.class);
			finish();
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			openOptionsMenu();
		}
		// Back and menu are reported as handled even on repeats, so held back presses do not reach
		// the default handler; other keys fall through.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reads every field, then checks them in a fixed order, toasting the first failure and
		// breaking out of the switch, so nothing is saved until all checks pass.
		case R.id.save_submit:
			String obdIdString = obdId.getText().toString();
			String simCodePwdString = simCodePwd.getText().toString();
			String simCodeString = simCode.getText().toString();
			String carCardString = carCard.getText().toString();
			String  vinString = vin.getText().toString();
			String  engineCodeString = engineCode.getText().toString();
			String  carModelString = carModel.getText().toString();
			String disPlayMentString = disPlayMent.getText().toString();
			String driverDateString = driverDate.getText().toString();
			String inspectionDateString = inspectionDate.getText().toString();
			String insuranceDateString = insuranceDate.getText().toString();
			String intlMileString =  intlMile.getText().toString();
			String initMileString = initMile.getText().toString();
			String totalMileString = totalMile.getText().toString();
			if(obdIdString == null || obdIdString.equals("")) {
				Toast.makeText(this, "亲, 序列码不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(simCodePwdString != null && !simCodePwdString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 序列码密码不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(simCodeString != null && !simCodeString.equals("")) {
				// The phone number and the plate are the only fields checked for format, via
				// Validator; the others need only be non-empty.
				if(!Validator.checkCharForMobile(simCodeString)) {
					Toast.makeText(this, "亲, 车载号码格式错误!", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(this, "亲, 车载号码不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(carCardString != null && !carCardString.equals("")) {
				if(!Validator.checkCharForCarCard(carCardString)) {
					Toast.makeText(this, "亲, 车牌格式错误!", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(this, "亲, 车牌不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			// Checks the shown label rather than the ids in info, which are set only by a picker
			// result.
			if(carModelString != null && !carModelString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 车型必须选择!", Toast.LENGTH_LONG).show();
				break;
			}
			if(vinString != null && !vinString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 车架号不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(engineCodeString != null && !engineCodeString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 发动机号不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(disPlayMentString != null && !disPlayMentString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 排量必须选择!", Toast.LENGTH_LONG).show();
				break;
			}
			if(intlMileString != null && !intlMileString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 保养里程间隔不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(initMileString != null && !initMileString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 上次保养里程不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(totalMileString != null && !totalMileString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 当前里程不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(driverDateString != null && !driverDateString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 驾驶证有效日期不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(inspectionDateString != null && !inspectionDateString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 年检有效日期不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			if(insuranceDateString != null && !insuranceDateString.equals("")) {
				
			} else {
				Toast.makeText(this, "亲, 保险有效日期不能为空!", Toast.LENGTH_LONG).show();
				break;
			}
			
			info.setObdId(obdIdString);
			info.setSimCode(simCodeString);
			info.setSeqCodePwd(simCodePwdString);
			info.setCarCard(carCardString);
			info.setVin(vinString);
			info.setEngineCode(engineCodeString);
			info.setIntlMile(intlMileString);
			info.setInitMile(initMileString);
			info.setTotalMile(totalMileString);
			// The user id comes from the network handler, not from the form.
			info.setUserId(getUid());
			info.setInsuranceDate(insuranceDateString);
			info.setInspectionDate(inspectionDateString);
			info.setDriverDate(driverDateString);
			
			// Second connectivity check: with no network it stops here with the same toast as
			// onCreate, and info stays filled for the next attempt.
			if(!NetworkHandler.isConnect(this)) {
	        	Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
	        	break;
			}
			saveCarInfo(info);
			break;
		// Same result as the back key: code 1000 with an empty typeValue, then finish.
		case R.id.bk_btn:
			Intent to = new Intent();
			to.putExtra("typeValue", "");
			setResult(1000, to);
			to.setClass(AddCar.this, CarList.class);
			finish();
			break;
		// Opens the model picker with extra type 1; its answer arrives in onActivityResult under
		// 8011.
		case R.id.carModel:
			Intent to1 = new Intent();
			to1.setClass(this, CarFactory.class);
			to1.putExtra("type", 1);
			startActivityForResult(to1, 8011);  
			break;
		// Opens the displacement picker with extra type 1; its answer arrives under 7011.
		case R.id.disPlayMent:
			Intent to2 = new Intent();
			to2.setClass(this, CarDisplayment.class);
			to2.putExtra("type", 1);
			startActivityForResult(to2, 7011);  
			break;
		// Builds a wheel picker inside an inflated datepicker layout, sized from the screen height
		// and preset to today; the month comes from Calendar.MONTH, which counts from 0.
		case R.id.driverDate:
			LayoutInflater inflater1 = LayoutInflater.from(this);
			final View timepickerview1 = inflater1.inflate(R.layout.datepicker, null);
			ScreenInfo screenInfo1 = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview1,false);
			wheelMain.screenheight = screenInfo1.getHeight();
			Calendar calendar1 = Calendar.getInstance();
			int year1 = calendar1.get(Calendar.YEAR);
			int month1 = calendar1.get(Calendar.MONTH);
			int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDatePicker(year1, month1, day1);
			
			new AlertDialog.Builder(this).setTitle("设置日期").setView(timepickerview1).setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Reads wheelMain when the button is pressed; because the field is
							// shared, this relies on no other date dialog having been opened in
							// between.
							driverDate.setText(wheelMain.getTime());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							
						}
					}).show();
			break;
		// Same picker as for the driver date, but the chosen value fills the inspection date.
		case R.id.inspectionDate:
			LayoutInflater inflater4 = LayoutInflater.from(this);
			final View timepickerview4 = inflater4.inflate(R.layout.datepicker, null);
			ScreenInfo screenInfo4 = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview4,false);
			wheelMain.screenheight = screenInfo4.getHeight();
			Calendar calendar4 = Calendar.getInstance();
			int year4 = calendar4.get(Calendar.YEAR);
			int month4 = calendar4.get(Calendar.MONTH);
			int day4 = calendar4.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDatePicker(year4, month4, day4);
			
			new AlertDialog.Builder(this).setTitle("设置日期").setView(timepickerview4).setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							inspectionDate.setText(wheelMain.getTime());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							
						}
					}).show();
			break;
		// Same picker again; the chosen value fills the insurance date.
		case R.id.insuranceDate:
			LayoutInflater inflater2 = LayoutInflater.from(this);
			final View timepickerview2 = inflater2.inflate(R.layout.datepicker, null);
			ScreenInfo screenInfo2 = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview2,false);
			wheelMain.screenheight = screenInfo2.getHeight();
			Calendar calendar2 = Calendar.getInstance();
			int year2 = calendar2.get(Calendar.YEAR);
			int month2 = calendar2.get(Calendar.MONTH);
			int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDatePicker(year2, month2, day2);
			
			new AlertDialog.Builder(this).setTitle("设置日期").setView(timepickerview2).setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							insuranceDate.setText(wheelMain.getTime());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							
						}
					}).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Delegates to the network handler; called while CarInfo is filled on submit.
	 */
	public String getUid() {
		return nh.getUid();
	}
	
	/**
	 * Shows a progress dialog, then runs the upload off the main thread; the dialog is dismissed
	 * in onPostExecute before the server code is mapped to a toast.
	 */
	public void saveCarInfo(final CarInfo info) {
		nh.popProgress(this, R.string.l_save_car);
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// Runs on a worker thread; the int result is widened to long to match the task's
				// result type.
				int resultCount = nh.addCarInfoFromServer(info);
				return (long)(resultCount);
			}
			
			@Override
			protected void onPostExecute(Long result) {
				nh.dismissCurrentDlg();
				// Codes -1 to -4 mean unknown serial code, serial code in use, plate in use and
				// phone number in use; 0 means saved; any other value, such as 1 or -5, shows a
				// generic network error.
				if (result == -1) {
					Toast.makeText(AddCar.this, "亲, 您输入的设备序列码不存在!", Toast.LENGTH_LONG).show();
				} else if (result == -2) {
					Toast.makeText(AddCar.this, "亲, 您输入的设备序列码已被使用!", Toast.LENGTH_LONG).show();
				} else if (result == -3) {
					Toast.makeText(AddCar.this, "亲, 您输入的车牌已被使用!", Toast.LENGTH_LONG).show();
				} else if (result == -4) {
					Toast.makeText(AddCar.this, "亲, 您输入的车载号码已被使用!", Toast.LENGTH_LONG).show();
				} else if (result == 0) {
					// On success the result carries typeValue "1" with code 1000, unlike the empty
					// value sent when leaving without saving.
					Toast.makeText(AddCar.this, "亲, 新增车辆信息保存成功!", Toast.LENGTH_LONG).show();
					Intent to = new Intent();
					to.putExtra("typeValue", "1");
					setResult(1000, to);
					to.setClass(AddCar.this, CarList.class);
					finish();
				} else {
					Toast.makeText(AddCar.this, "亲, 网络异常，请稍后再试!", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	
}
