/*
 * Shows one vehicle's record, looked up by the id passed in the launching intent, first as
 * read-only text and then as editable fields, and sends the edited record back for saving.
 * onCreate binds the views and checks the network and login; if both pass, init fetches the record
 * on a background task. Its result posts message 101 to handler_refresh, which copies the record
 * into the labels and the edit fields. The action button's own text decides whether a tap switches
 * to edit mode or validates and calls saveCarInfo. carInfoResult is the shared state: the load
 * replaces it, the picker results in onActivityResult change it, and the save step fills it before
 * sending.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.util.Constants;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.Validator;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;

/**
 * The activity is its own click listener for every clickable view, and onClick tells them apart by
 * view id.
 */
public class CarDetail extends Activity implements OnClickListener{
	
	private TextView bk_btn;
	private TextView save_submit;
	/**
	 * The id comes from the "obdId" intent extra and is the lookup key in init; an empty string
	 * means the user has no vehicle yet.
	 */
	private String obdIdIntent;
	private TextView obdId;
	
	/**
	 * Read-only labels, shown until edit mode. Each one has a matching EditText below that carries
	 * the same value.
	 */
	private TextView simCodeText;
	private TextView carCardText;
	private TextView vinText;
	private TextView engineCodeText;
	private TextView intlMileText;
	
	private TextView initMileText;
	private TextView totalMileText;
	private EditText simCode;
	private EditText carCard;
	private EditText vin;
	private EditText engineCode;
	private EditText intlMile;
	private EditText initMile;
	private EditText totalMile;
	/**
	 * These five views are shown in both modes and are never typed into. In edit mode they get
	 * click listeners that open a picker activity or a date dialog.
	 */
	private TextView carModel;
	private TextView disPlayMent;
	private TextView driverDate;
	private TextView inspectionDate;
	private TextView insuranceDate;
	
	private NetworkHandler nh;
	/**
	 * Starts as an empty CarInfo so the picker setters have an object to write into. init replaces
	 * it with the fetched object, which may be null.
	 */
	private CarInfo carInfoResult = new CarInfo();
	/**
	 * Each date dialog replaces this field. The dialog's positive button reads it when tapped, so
	 * it reads whichever picker was opened last.
	 */
	private WheelMain wheelMain;
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Only what 101,
	 * sent by init after a successful fetch, fills the screen. Both the labels and the edit fields
	 * are filled so that switching to edit mode already shows the current values.
	 */
	final Handler handler_refresh = new Handler(){//消息处理
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 101){
				obdId.setText(carInfoResult.getObdId());
				
				simCodeText.setText(carInfoResult.getSimCode());
				carCardText.setText(carInfoResult.getCarCard());
				vinText.setText(carInfoResult.getVin());
				engineCodeText.setText(carInfoResult.getEngineCode());
				intlMileText.setText(carInfoResult.getIntlMile());
				
				initMileText.setText(carInfoResult.getInitMile());
				totalMileText.setText(carInfoResult.getTotalMile());
				
				simCode.setText(carInfoResult.getSimCode());
				carCard.setText(carInfoResult.getCarCard());
				vin.setText(carInfoResult.getVin());
				engineCode.setText(carInfoResult.getEngineCode());
				intlMile.setText(carInfoResult.getIntlMile());
				
				initMile.setText(carInfoResult.getInitMile());
				totalMile.setText(carInfoResult.getTotalMile());
				
				// The model label joins the names found for the factory id and the model id with
				// one space. onActivityResult later replaces the whole label with the picker's
				// text.
				carModel.setText(nh.findNameByFactoryId(carInfoResult.getFactoryId())+" "+nh.findNameByModelId(carInfoResult.getModelId()));
				// The label shows the text form of the displacement. onActivityResult stores only
				// the id through setDisPlayMent and writes the text to the label itself.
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
        super.onCreate(savedInstanceState); 
        
		// The shared NetworkHandler gets this activity as its context before any of its dialog or
		// lookup calls below.
		nh = NetworkHandler.getInstance();
		nh.SetActivityContext(this);
        setContentView(R.layout.car_detail);
        obdIdIntent = getIntent().getStringExtra("obdId");
        obdId = (TextView)findViewById(R.id.obdId);
        simCode = (EditText)findViewById(R.id.simCode);
		carCard = (EditText)findViewById(R.id.carCard);
		vin = (EditText)findViewById(R.id.vin);
		engineCode  = (EditText)findViewById(R.id.engineCode);
		intlMile  = (EditText)findViewById(R.id.intlMile);
		initMile  = (EditText)findViewById(R.id.initMile);
		totalMile  = (EditText)findViewById(R.id.totalMile);
		
		simCodeText = (TextView)findViewById(R.id.simCodeText);
		carCardText = (TextView)findViewById(R.id.carCardText);
		vinText = (TextView)findViewById(R.id.vinText);
		engineCodeText  = (TextView)findViewById(R.id.engineCodeText);
		intlMileText  = (TextView)findViewById(R.id.intlMileText);
		initMileText  = (TextView)findViewById(R.id.initMileText);
		totalMileText  = (TextView)findViewById(R.id.totalMileText);
		carModel  = (TextView)findViewById(R.id.carModel);
		disPlayMent  = (TextView)findViewById(R.id.disPlayMent);
		driverDate  = (TextView)findViewById(R.id.driverDate);
		inspectionDate  = (TextView)findViewById(R.id.inspectionDate);
		insuranceDate  = (TextView)findViewById(R.id.insuranceDate);
        bk_btn = (TextView)findViewById(R.id.bk_btn);
		bk_btn.setOnClickListener(this);
		save_submit = (TextView)findViewById(R.id.save_submit);
		save_submit.setOnClickListener(this);
		// With an empty id the save button is hidden and nothing is loaded. Each early return
		// after a failed network or login check leaves the fields blank and does not call init.
		if(!obdIdIntent.equals("")){
			if(!NetworkHandler.isConnect(this)){
				Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
				return;
			}
			if(!nh.isLogin()){
				tipLogin();
				return;
			}
			init();
		}else{
			save_submit.setVisibility(View.GONE);
			Toast.makeText(this, "亲,您当前还没有添加车辆喔!", Toast.LENGTH_LONG).show();
		}
    }
   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 8011 and 7011 match the request codes used in onClick for the model picker and the
    	// displacement picker.
    	if(requestCode == 8011){
    		String carValue = data.getStringExtra("carValue");
    		String factoryId = data.getStringExtra("factoryId");
    		String modelId = data.getStringExtra("modelId");
    		// The label and the ids change only when the picker returns a non-empty value that
    		// differs from the current label. For example, if "A B" comes back while the label
    		// already reads "A B", factoryId and modelId are left as they were.
    		if(carValue!=null&&!carValue.equals("")&&!carModel.getText().toString().equals(carValue)){
    			carModel.setText(carValue);
    			carInfoResult.setFactoryId(factoryId);
    			carInfoResult.setModelId(modelId);
    		}
    	}
    	if(requestCode == 7011){
    		String disId = data.getStringExtra("disId");
    		String disValue = data.getStringExtra("disValue");
    		if(disValue!=null&&!disValue.equals("")&&!disPlayMent.getText().toString().equals(disValue)){
    			disPlayMent.setText(disValue);
    			carInfoResult.setDisPlayMent(disId);
    		}
    	}
    }
  
    /**
     * Back with a repeat count of 0 sets result 1000 with an empty "typeValue" extra and finishes.
     * Back and menu always return true, so a held back key's repeat events are consumed without
     * finishing a second time.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent();
			i.putExtra("typeValue", "");
			setResult(1000, i);
			i.setClass(this, CarList.class);
			CarDetail.this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onClick(View v) {
        // The back button, the action button and the five picker views all come here. Any other id
        // falls through to default.
        switch(v.getId()) {
        case R.id.bk_btn:
			Intent i = new Intent();
			i.putExtra("typeValue", "");
			setResult(1000, i);
			i.setClass(this, CarList.class);
			CarDetail.this.finish();
			break;
        // The button's text is the mode flag: "编辑" (edit) switches to edit mode and relabels the
        // button "保存" (save); any other text runs the save path.
        case R.id.save_submit:{
        	// 切换到编辑模式，或校验后保存
        	if(save_submit.getText().toString().equals("编辑")){
        		// Registering these listeners here is what makes the five pickers respond only
        		// after edit mode is entered, since onCreate gives them none.
        		carModel.setOnClickListener(this);
        		disPlayMent.setOnClickListener(this);
        		driverDate.setOnClickListener(this);
        		inspectionDate.setOnClickListener(this);
        		insuranceDate.setOnClickListener(this);
				simCodeText.setVisibility(View.GONE);
				carCardText.setVisibility(View.GONE);
				vinText.setVisibility(View.GONE);
				engineCodeText.setVisibility(View.GONE);
				intlMileText.setVisibility(View.GONE);
				initMileText.setVisibility(View.GONE);
				totalMileText.setVisibility(View.GONE);
				simCode.setVisibility(View.VISIBLE);
				carCard.setVisibility(View.VISIBLE);
				vin.setVisibility(View.VISIBLE);
				engineCode.setVisibility(View.VISIBLE);
				intlMile.setVisibility(View.VISIBLE);
				initMile.setVisibility(View.VISIBLE);
				totalMile.setVisibility(View.VISIBLE);
				save_submit.setText("保存");
	        }else{
	        	// Reads every field before validating. Checks run in a fixed order, and the first
	        	// one that fails shows its toast and returns, so nothing is copied or sent.
	        	String simCodeString  = simCode.getText().toString();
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
	        	
	        	if(simCodeString==null||simCodeString.equals("")){
	        		Toast.makeText(this, "亲, 车载号码不能为空!", Toast.LENGTH_LONG).show();
	        		return;
	        	}
	        	// The number and the plate must be non-empty and must also pass the Validator
	        	// format checks. The other fields are checked only for being empty.
	        	if(!Validator.checkCharForMobile(simCodeString)){
	        		Toast.makeText(this, "亲, 车载号码格式错误!", Toast.LENGTH_LONG).show();
	        		return;
	        	}
	        	if(carCardString==null||carCardString.equals("")){
	        		Toast.makeText(this, "亲, 车牌不能为空!", Toast.LENGTH_LONG).show();
	        		return;
	        	}
	        	if(!Validator.checkCharForCarCard(carCardString)){
	        		Toast.makeText(this, "亲, 车牌格式错误!", Toast.LENGTH_LONG).show();
	        		return;
	        	}
				// The model and displacement labels can only be non-empty if the load filled them
				// or the user picked a value.
				if(carModelString==null||carModelString.equals("")){
					Toast.makeText(this, "亲, 车型必须选择!", Toast.LENGTH_LONG).show();
					return;
				}
				if(vinString==null||vinString.equals("")){
					Toast.makeText(this, "亲, 车架号不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(engineCodeString==null||engineCodeString.equals("")){
					Toast.makeText(this, "亲, 发动机号不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(disPlayMentString==null||disPlayMentString.equals("")){
					Toast.makeText(this, "亲, 排量必须选择!", Toast.LENGTH_LONG).show();
					return;
				}
				if(intlMileString==null||intlMileString.equals("")){
					Toast.makeText(this, "亲, 保养里程间隔不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(initMileString==null||initMileString.equals("")){
					Toast.makeText(this, "亲, 上次保养里程不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(totalMileString==null||totalMileString.equals("")){
					Toast.makeText(this, "亲, 当前里程不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(driverDateString==null||driverDateString.equals("")){
					Toast.makeText(this, "亲, 驾驶证有效日期不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(inspectionDateString==null||inspectionDateString.equals("")){
					Toast.makeText(this, "亲, 年检有效日期不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(insuranceDateString==null||insuranceDateString.equals("")){
					Toast.makeText(this, "亲, 保险有效日期不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				// Only the typed fields, the user id and the three dates are copied here. The
				// factory, model and displacement ids are already in carInfoResult from the load
				// or from onActivityResult.
				carInfoResult.setSimCode(simCodeString);
				carInfoResult.setCarCard(carCardString);
				carInfoResult.setVin(vinString);
				carInfoResult.setEngineCode(engineCodeString);
				carInfoResult.setIntlMile(intlMileString);
				carInfoResult.setInitMile(initMileString);
				carInfoResult.setTotalMile(totalMileString);
				carInfoResult.setUserId(nh.getUid());
				carInfoResult.setInsuranceDate(insuranceDateString);
				carInfoResult.setInspectionDate(inspectionDateString);
				carInfoResult.setDriverDate(driverDateString);
				// The network and login checks run again at save time. If either fails,
				// carInfoResult keeps the copied edits but nothing is sent.
				if(!NetworkHandler.isConnect(this)){
					Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
					return;
				}
				if(!nh.isLogin()){
					tipLogin();
					return;
				}
				saveCarInfo(carInfoResult);
	        }
        	break;
        }
        // Both pickers get the extra "type" = 1. Their results come back through onActivityResult
        // under the request code passed here.
        case R.id.carModel:{
			Intent i1 = new Intent();
			i1.setClass(this, CarFactory.class);
			i1.putExtra("type", 1);
			startActivityForResult(i1, 8011);
			break;
        }
        case R.id.disPlayMent:{
			Intent i2 = new Intent();
			i2.setClass(this, CarDisplayment.class);
			i2.putExtra("type", 1);
			startActivityForResult(i2, 7011);
			break;
        }
        // Builds a wheel date picker preset to today. Calendar.MONTH is zero-based (March is 2)
        // and is passed to initDatePicker unchanged. Only the "设置" (set) button writes the chosen
        // date into the label; "取消" (cancel) closes the dialog with no change.
        case R.id.driverDate:{
        	LayoutInflater inflater = LayoutInflater.from(this);
        	final View timepickerview = inflater.inflate(R.layout.datepicker, null);
        	ScreenInfo screenInfo = new ScreenInfo(CarDetail.this);
        	wheelMain = new WheelMain(timepickerview,false);
        	wheelMain.screenheight = screenInfo.getHeight();
        	Calendar calendar = Calendar.getInstance();
        	int year = calendar.get(Calendar.YEAR);
        	int month = calendar.get(Calendar.MONTH);
        	int day = calendar.get(Calendar.DAY_OF_MONTH);
        	wheelMain.initDatePicker(year, month, day);
        	new AlertDialog.Builder(this)
        			.setTitle("设置日期")
        			.setView(timepickerview)
        			.setPositiveButton("设置", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					driverDate.setText(wheelMain.getTime());
        					
        				}
        			})
        			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					
        				}
        			}).show();
			break;
        }
        // Same dialog as the driver-date case, but the chosen date goes into the insurance label.
        case R.id.insuranceDate:{
        	LayoutInflater inflater = LayoutInflater.from(this);
        	final View timepickerview = inflater.inflate(R.layout.datepicker, null);
        	ScreenInfo screenInfo = new ScreenInfo(CarDetail.this);
        	wheelMain = new WheelMain(timepickerview,false);
        	wheelMain.screenheight = screenInfo.getHeight();
        	Calendar calendar = Calendar.getInstance();
        	int year = calendar.get(Calendar.YEAR);
        	int month = calendar.get(Calendar.MONTH);
        	int day = calendar.get(Calendar.DAY_OF_MONTH);
        	wheelMain.initDatePicker(year, month, day);
        	new AlertDialog.Builder(this)
        			.setTitle("设置日期")
        			.setView(timepickerview)
        			.setPositiveButton("设置", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					insuranceDate.setText(wheelMain.getTime());
        					
        				}
        			})
        			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					
        				}
        			}).show();
			break;
        }
        // Same dialog again; the result goes into the inspection label.
        case R.id.inspectionDate:{
        	LayoutInflater inflater = LayoutInflater.from(this);
        	final View timepickerview = inflater.inflate(R.layout.datepicker, null);
        	ScreenInfo screenInfo = new ScreenInfo(CarDetail.this);
        	wheelMain = new WheelMain(timepickerview,false);
        	wheelMain.screenheight = screenInfo.getHeight();
        	Calendar calendar = Calendar.getInstance();
        	int year = calendar.get(Calendar.YEAR);
        	int month = calendar.get(Calendar.MONTH);
        	int day = calendar.get(Calendar.DAY_OF_MONTH);
        	wheelMain.initDatePicker(year, month, day);
        	new AlertDialog.Builder(this)
        			.setTitle("设置日期")
        			.setView(timepickerview)
        			.setPositiveButton("设置", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					inspectionDate.setText(wheelMain.getTime());
        					
        				}
        			})
        			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					
        				}
        			}).show();
			break;
        }
        default:break;
        }
    }
    
	/**
	 * Shows a progress dialog and fetches the record off the main thread. doInBackground always
	 * returns 1, so success is judged only by whether carInfoResult is non-null in onPostExecute,
	 * which runs on the main thread.
	 */
	public void init(){
		nh.popProgress(this, R.string.load_car_details);
		new AsyncTask<String, Integer, Long>(){
			
			@Override
			protected Long doInBackground(String... strings) {
				carInfoResult = nh.findCarInfo(CarDetail.this, nh.getUid(), obdIdIntent);
				return 1L;
			}
		
			@Override
			protected void onPostExecute(Long l) {
				if(carInfoResult!=null){
					Message m = new Message();
					m.what = 101;
					handler_refresh.sendMessage(m);
				}else{
					// On failure the save button is hidden, so the empty screen cannot be switched
					// to edit mode. The progress dialog is closed on both paths.
					Toast.makeText(CarDetail.this, "亲, 获取车辆信息失败!", Toast.LENGTH_LONG).show();
					save_submit.setVisibility(View.GONE);
				}
				nh.dismissCurrentDlg();
			}
		}.execute();
	}
	/**
	 * Sends the record on a background thread. The server status is converted to an int, then
	 * widened to long for onPostExecute. -1 means the onboard number is taken, -2 means the plate
	 * is taken, 0 means success, and any other value, such as 3, gets the generic network-error
	 * toast.
	 */
	public void saveCarInfo(final CarInfo info) {
		nh.popProgress(this, R.string.l_save_car);
		new AsyncTask<String, Integer, Long>() {

			@Override
			protected Long doInBackground(String... strings) {
				long resultCount = nh.updateCarInfoFromServer(info).intValue();
				return resultCount;
			}

			@Override
			protected void onPostExecute(Long status) {
				// The progress dialog is closed before any branch runs, so it goes away for every
				// status.
				nh.dismissCurrentDlg();
				if(status== -1){
					Toast.makeText(CarDetail.this, "亲, 您输入的车载号码已被使用!", Toast.LENGTH_LONG).show();
				}else if(status== -2){
					Toast.makeText(CarDetail.this, "亲, 您输入的车牌已被使用!", Toast.LENGTH_LONG).show();
				}else if(status== 0){
					Toast.makeText(CarDetail.this, "亲, 编辑车辆信息成功!", Toast.LENGTH_LONG).show();
					//通知车辆信息已更新
					SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE);
					// On success "carupdatestatus" is written as "true" to the app's private
					// preferences. commit is synchronous, so the flag is stored before finish
					// closes the screen.
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("carupdatestatus", "true");
					edit.commit();
					finish();
				}else{
					Toast.makeText(CarDetail.this, "亲, 网络异常，请稍后再试!", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	/**
	 * Builds a centered login prompt on a transparent background. Its width is 50 less than the
	 * value Constants.getScreenWidth returns; for example, 1080 gives 1030. The child views are
	 * looked up through the dialog's window after show.
	 */
	public void tipLogin() {
		final Dialog dialog = new Dialog(this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = Constants.getScreenWidth(this.getWindowManager()) - 50;
		window.setAttributes(lp);
		dialog.show();
		
		TextView messageTitle = (TextView) window.findViewById(R.id.message_title);
		TextView messageContent = (TextView) window.findViewById(R.id.message_content);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button exit = (Button) window.findViewById(R.id.exit);
		
		messageTitle.setText("登录提示");
		messageContent.setText("您还没有登录, 请登录后使用!");
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the login screen and closes this one, so after logging in the user comes
				// back through a new launch rather than to this instance.
				Intent i = new Intent();
				i.setClass(CarDetail.this, Login.class);
				startActivity(i);
				CarDetail.this.finish();
				dialog.dismiss();
			}
		});
		exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only closes the prompt, which leaves this screen without a loaded record.
				dialog.dismiss();
			}
		});
	
	}
}
