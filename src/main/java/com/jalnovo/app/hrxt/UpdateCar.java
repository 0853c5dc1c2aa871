/*
 * Lets the user edit one car's details. onCreate binds the form and, if a network is available,
 * init loads the car for the OBD id passed in the launching intent on a background task, then
 * sends message 101 to handler_refresh, which copies the loaded CarInfo into the views. Model and
 * displacement are chosen in CarFactory and CarDisplayment through startActivityForResult, and
 * onActivityResult writes the chosen ids back into carInfoResult. The three dates come from a
 * wheel date picker dialog. On save, onClick checks the fields in a fixed order, copies the text
 * into the same carInfoResult, and saveCarInfo sends it on a background task and maps the server's
 * result code to a toast.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 
 * 说明：     车管理   更新我的车辆信息
 *
 */
public class UpdateCar extends Activity implements View.OnClickListener {
	private EditText simCode;
	private EditText carCard;
	private TextView carModel;
	private EditText vin;
	private EditText engineCode;
	private TextView disPlayMent;
	private TextView driverDate;
	private TextView inspectionDate;
	private TextView insuranceDate;
	private EditText intlMile;
	private EditText initMile;
	private EditText totalMile;
	private TextView obdId;
	private TextView save_submit;	//保存
	private TextView bk_btn;   //返回

	private NetworkHandler nh;   //连接网络，获取数据
	/**
	 * Shared by the three date cases; each date click replaces it, and that dialog's positive
	 * button reads whichever picker was created last.
	 */
	private WheelMain wheelMain;   //日期控件
	/**
	 * Starts as an empty CarInfo, so picker results have an object to write into when init is
	 * skipped for lack of network; init replaces it with the server's object, which is null when
	 * loading fails.
	 */
	private CarInfo carInfoResult = new CarInfo();   //车辆信息
	/**
	 * Read from the "obdId" intent extra and passed to findCarInfo to choose which car is loaded.
	 */
	private String obdIdIntent;   //传入的OBD设备Id
	
	/**
	 * Created during field initialisation, so it handles messages on the main thread; only what
	 * 101, sent by init, fills the form from carInfoResult. The model text is two lookups through
	 * nh, factory name and model name joined by one space.
	 */
	final Handler handler_refresh = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 101) {		
                obdId.setText(carInfoResult.getObdId());
                simCode.setText(carInfoResult.getSimCode());
                carCard.setText(carInfoResult.getCarCard());
                vin.setText(carInfoResult.getVin());
                engineCode.setText(carInfoResult.getEngineCode());
                intlMile.setText(carInfoResult.getIntlMile());
                initMile.setText(carInfoResult.getInitMile());
                totalMile.setText(carInfoResult.getTotalMile());
                carModel.setText(nh.findNameByFactoryId(carInfoResult.getFactoryId())+ " "+ nh.findNameByModelId(carInfoResult.getModelId()));
                disPlayMent.setText(carInfoResult.getDisPlayMentString());
                driverDate.setText(carInfoResult.getDriverDate());
                inspectionDate.setText(carInfoResult.getInspectionDate());
                insuranceDate.setText(carInfoResult.getInsuranceDate());
            }
            super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// nh gets this activity as context before anything uses it, and obdIdIntent is read before
		// init needs it.
		super.onCreate(savedInstanceState);
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
		setContentView(R.layout.update_car);
		obdIdIntent = getIntent().getStringExtra("obdId");
		obdId = (TextView) findViewById(R.id.obdId);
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

		// When offline the form stays empty and init is not called; nothing in this class retries
		// the load later.
		if (!NetworkHandler.isConnect(UpdateCar.this)) {
			Toast.makeText(this, "当前网络不可用,请检查网络设置!",  Toast.LENGTH_LONG).show();
		} else {
			/** 从服务器获取车辆信息 */
			init();
		}
	}
	/*
	 * 获取车型时，将得到的车见车型参数以及车型id传递进去，该方法用于列表选择后的返回值
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 * 
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8011 is the request code onClick uses for CarFactory. Only a non-empty carValue that
		// differs from the shown text is applied; factoryId and modelId then go into
		// carInfoResult, and those ids, not the shown text, are what the save sends.
		if(requestCode == 8011){
			String carValue=data.getStringExtra("carValue");
			String factoryId=data.getStringExtra("factoryId");
			String modelId =data.getStringExtra("modelId");
			if(carValue!=null&&!carValue.equals("")){
				if(!carModel.getText().toString().equals(carValue)){
					carModel.setText(carValue);
					carInfoResult.setFactoryId(factoryId);
					carInfoResult.setModelId(modelId);
				}
			}
		}
		// 7011 is the request code for CarDisplayment; disValue is shown while disId is stored
		// through setDisPlayMent, under the same non-empty and changed rule as the model.
		if(requestCode==7011){
			String disId = data.getStringExtra("disId");
			String disValue=data.getStringExtra("disValue");
			if(disValue!=null&&!disValue.equals("")){
				if(!disPlayMent.getText().toString().equals(disValue)){
					disPlayMent.setText(disValue);
					carInfoResult.setDisPlayMent(disId);
				}
			}
		}
	
	}
	/**
	 * 处理返回键和菜单键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat returns result code 1000 with an empty typeValue to the caller,
		// whereas a successful save returns "1".
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent to = new Intent();
			to.putExtra("typeValue", "");
			this.setResult(1000, to);
			to.setClass(UpdateCar.this, CarList.class);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Returning true for back and menu stops the default handling; every other key goes to
		// super.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_submit:    //保存车辆信息
			String simCodeString = simCode.getText().toString();
			String carCardString = carCard.getText().toString();
			String vinString = vin.getText().toString();
			String engineCodeString = engineCode.getText().toString();
			String carModelString = carModel.getText().toString();
			String disPlayMentString = disPlayMent.getText().toString();
			String driverDateString = driverDate.getText().toString();
			String inspectionDateString = inspectionDate.getText().toString();
			String insuranceDateString = insuranceDate.getText().toString();
			String intlMileString = intlMile.getText().toString();
			String initMileString = initMile.getText().toString();
			String totalMileString = totalMile.getText().toString();

			// Checks run in form order; the first failure shows its toast and breaks out of the
			// switch, so only one message appears and nothing is saved.
			if (simCodeString == null || simCodeString.equals("")) {
				Toast.makeText(this, "亲, 车载号码不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			
			// The format rule lives in Validator.checkCharForMobile; the plate uses
			// checkCharForCarCard the same way.
			if (!Validator.checkCharForMobile(simCodeString)) {
				Toast.makeText(this, "亲, 车载号码格式错误!",Toast.LENGTH_LONG).show();
				break;
			}
			
			if (carCardString == null || carCardString.equals("")) {
				Toast.makeText(this, "亲, 车牌不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			if (!Validator.checkCharForCarCard(carCardString)) {
				Toast.makeText(this, "亲, 车牌格式错误!",Toast.LENGTH_LONG).show();
				break;
			}
			// Model and displacement are only checked for shown text; their ids were already
			// placed in carInfoResult by the load or the pickers.
			if (carModelString == null || carModelString.equals("")) {
				Toast.makeText(this, "亲, 车型必须选择!",Toast.LENGTH_LONG).show();
				break;
			}
			if (vinString == null || vinString.equals("")) {
				Toast.makeText(this, "亲, 车架号不能为空!",Toast.LENGTH_LONG).show();
				break;
			}

			if (engineCodeString == null || engineCodeString.equals("")) {
				Toast.makeText(this, "亲, 发动机号不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			
			if (disPlayMentString == null || disPlayMentString.equals("")) {
				Toast.makeText(this, "亲, 排量必须选择!",Toast.LENGTH_LONG).show();
				break;
			}
			if (intlMileString == null || intlMileString.equals("")) {
				Toast.makeText(this, "亲, 保养里程间隔不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			if (initMileString == null || initMileString.equals("")) {
				Toast.makeText(this, "亲, 上次保养里程不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			if (totalMileString == null || totalMileString.equals("")) {
				Toast.makeText(this, "亲, 当前里程不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			// Dates are only checked for being non-empty; their text comes from the server or from
			// wheelMain.getTime.
			if (driverDateString == null || driverDateString.equals("")) {
				Toast.makeText(this, "亲, 驾驶证有效日期不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			if (inspectionDateString == null || inspectionDateString.equals("")) {
				Toast.makeText(this, "亲, 年检有效日期不能为空!",Toast.LENGTH_LONG).show();
				break;
			}
			if (insuranceDateString == null || insuranceDateString.equals("")) {
				Toast.makeText(this, "亲, 保险有效日期不能为空!",Toast.LENGTH_LONG).show();
				break;
			}

			// Only typed fields, dates and the user id are copied here; factory, model and
			// displacement ids are already in carInfoResult.
			carInfoResult.setSimCode(simCodeString);			
			carInfoResult.setCarCard(carCardString);
			carInfoResult.setVin(vinString);
			carInfoResult.setEngineCode(engineCodeString);
			carInfoResult.setIntlMile(intlMileString);
			carInfoResult.setInitMile(initMileString);
			carInfoResult.setTotalMile(totalMileString);
			carInfoResult.setUserId(getUid());
			carInfoResult.setInsuranceDate(insuranceDateString);
			carInfoResult.setInspectionDate(inspectionDateString);
			carInfoResult.setDriverDate(driverDateString);
			
			// The network is checked again just before sending; when offline the edits stay in
			// carInfoResult but nothing is sent.
			if (!NetworkHandler.isConnect(UpdateCar.this)) {
				Toast.makeText(this, "当前网络不可用,请检查网络设置!",
						Toast.LENGTH_LONG).show();
				break;
			} else {
				/*
				 * 保存车辆信息
				 */
				saveCarInfo(carInfoResult);
			}
			break;
		// Request code 8011 routes the reply to the model branch of onActivityResult.
		case R.id.carModel:    //获取车型
            Intent carIntent = new Intent();
            carIntent.setClass(this, CarFactory.class);
            carIntent.putExtra("type",1);
            startActivityForResult(carIntent, 8011);			
			break;
		case R.id.disPlayMent:    //排量
			Intent disIntent = new Intent();
            disIntent.setClass(this, CarDisplayment.class);
            disIntent.putExtra("type",1);
            startActivityForResult(disIntent, 7011);			
			break;
		// Same exit as the back key: result 1000 with an empty typeValue.
		case R.id.bk_btn:
			Intent to = new Intent();
			to.putExtra("typeValue", "");
			this.setResult(1000, to);
			to.setClass(UpdateCar.this, CarList.class);
			finish();
			break;
		// The picker always opens on today's date, not the field's current value; Calendar.MONTH
		// is zero-based, so March gives 2. Only the positive button changes the field, and the
		// date reaches carInfoResult only at save.
		case R.id.driverDate:   //引入日期控件
			LayoutInflater inflater = LayoutInflater.from(this);
			final View timepickerview = inflater.inflate(R.layout.datepicker,null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview, false);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			wheelMain.initDatePicker(year, month, day);
	
			new AlertDialog.Builder(this)
					.setTitle("设置日期")
					.setView(timepickerview)
					.setPositiveButton("设置",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									driverDate.setText(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).show();
			break;
		// Same dialog as the driver date, writing into the inspection field.
		case R.id.inspectionDate:
			LayoutInflater inflater2 = LayoutInflater.from(this);
			final View timepickerview2 = inflater2.inflate(R.layout.datepicker,null);
			ScreenInfo screenInfo2 = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview2, false);
			wheelMain.screenheight = screenInfo2.getHeight();
			Calendar calendar2 = Calendar.getInstance();
			int year2 = calendar2.get(Calendar.YEAR);
			int month2 = calendar2.get(Calendar.MONTH);
			int day2 = calendar2.get(Calendar.DATE);
			wheelMain.initDatePicker(year2, month2, day2);
	
			new AlertDialog.Builder(this)
					.setTitle("设置日期")
					.setView(timepickerview2)
					.setPositiveButton("设置",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									inspectionDate.setText(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).show();
			break;
		// Same dialog again, writing into the insurance field.
		case R.id.insuranceDate:
			LayoutInflater inflater3 = LayoutInflater.from(this);
			final View timepickerview3 = inflater3.inflate(R.layout.datepicker,null);
			ScreenInfo screenInfo3 = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview3, false);
			wheelMain.screenheight = screenInfo3.getHeight();
			Calendar calendar3 = Calendar.getInstance();
			int year3 = calendar3.get(Calendar.YEAR);
			int month3 = calendar3.get(Calendar.MONTH);
			int day3 = calendar3.get(Calendar.DATE);
			wheelMain.initDatePicker(year3, month3, day3);
	
			new AlertDialog.Builder(this)
					.setTitle("设置日期")
					.setView(timepickerview3)
					.setPositiveButton("设置",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									insuranceDate.setText(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).show();
			break;
		}
	}
	/**
	 * 获取用户ID
	 */
	public String getUid() {
		// Supplies the user id that save stores in carInfoResult.
		return nh.getUid();
	}
	/**
	 * 初始化获取车辆信息
	 */
	public void init(){
		// The progress dialog opened here is dismissed at the end of onPostExecute on both
		// branches.
		nh.popProgress(this,R.string.load_car_details);
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// Runs off the main thread and replaces carInfoResult; onPostExecute runs on the
				// main thread after this returns, so it sees the new value. The returned 1 is
				// never read.
				carInfoResult = nh.findCarInfo(UpdateCar.this,nh.getUid(),obdIdIntent);
				return 1L;
			}
			@Override
			protected void onPostExecute(Long result) {
				// On failure the save button is hidden and the two picker listeners are removed,
				// so neither save nor onActivityResult writes into the null object; the date
				// fields stay tappable.
				if(carInfoResult!=null){
					Message message = new Message();
					message.what = 101;
					// The form is filled in handler_refresh on a later pass of the main message
					// loop rather than directly here.
					handler_refresh.sendMessage(message);
				}else{
					Toast.makeText(UpdateCar.this, "亲, 获取车辆信息失败!",Toast.LENGTH_LONG).show();
					save_submit.setVisibility(View.GONE);
					carModel.setOnClickListener(null);
					disPlayMent.setOnClickListener(null);
				}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}
	/**
	 * 保存车辆信息
	 * @param car 要保存的车辆信息
	 */
	public void saveCarInfo(final CarInfo car){
		// car is the carInfoResult that onClick just filled.
		nh.popProgress(this,R.string.l_save_car);
		/*
		 * 更新车辆
		 */
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				/*
				 * resultNum =-1 车载号码已被使用;
				 * resultNum=-2 车牌已被使用;
				 * resultNum=0 编辑车辆信息成功
				 * resultNum=其它 编辑车辆信息失败
				 */
				Integer resultNum = nh.updateCarInfoFromServer(car);
				
				// Widened to Long to fit the task's result type; the comparisons in onPostExecute
				// unbox it, so they compare values, e.g. -2 matches the plate branch.
				return resultNum.longValue();
			}
			@Override
			protected void onPostExecute(Long result) {
				// Dismissed before branching so the dialog closes for every result code.
				nh.dismissCurrentDlg();
				
				if (result == -1) {
					Toast.makeText(UpdateCar.this, "亲, 您输入的车载号码已被使用!", Toast.LENGTH_LONG).show();
				}else if (result == -2) {
					Toast.makeText(UpdateCar.this, "亲, 您输入的车牌已被使用!", Toast.LENGTH_LONG).show();
				}else if (result == 0) {
					Toast.makeText(UpdateCar.this, "亲, 编辑车辆信息成功!", Toast.LENGTH_LONG).show();
					Intent to = new Intent();
					to.putExtra("typeValue", "1");
					UpdateCar.this.setResult(1000, to);
					to.setClass(UpdateCar.this, CarList.class);
					finish();
				}else{
					Toast.makeText(UpdateCar.this, "亲, 网络异常，请稍后再试!", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

}
