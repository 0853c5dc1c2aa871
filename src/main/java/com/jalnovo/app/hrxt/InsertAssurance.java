/*
 * Collects a new electronic insurance policy from a form and submits it to the server in the
 * background. onCreate fills the plate spinner from the user's bound cars, the insurer spinner
 * from StringUtil, and a grid of coverage checkboxes whose states live in mChecked. The spinner
 * listeners and the date dialogs write directly into the shared sInsuranceInfo, and onClick later
 * reads it back for validation. On save, onClick checks each field in turn, joins the checked
 * coverage names and refuses plates already listed in the obdId extra. setAssurance then posts the
 * record and returns result code 1000 with typeValue "1" on success, while the back paths return
 * typeValue "".
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.model.InsuranceInfo;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.StringUtil;
import com.jalnovo.app.hrxt.util.Validator;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 新增电子保单
 */
public class InsertAssurance extends Activity implements View.OnClickListener{

	private TextView sDate;
	private TextView eDate;
	private TextView save_submit;
	private TextView bk_btn;
	private EditText orderId;
	private EditText person;
	private EditText remark;
	private Spinner assuranceSpinner;
	private Spinner carCardSpinner;
	private TextView  inTel;
	private ArrayAdapter<String> carAdapter;
	private ArrayAdapter<String> assuranceAdapter;
	private InsuranceInfo sInsuranceInfo;
	private WheelMain wheelMain;
	/**
	 * Mirrors carList shifted by one: cars[0] is the prompt, so spinner position p maps to
	 * carList.get(p-1).
	 */
	private String[] cars ;
	private GridView agridview;
	private AssAdapter assAdapter;
	/**
	 * One flag per coverage type, indexed like StringUtil.getInsurances(); AssAdapter's
	 * constructor creates it, so the adapter must exist before a save reads it.
	 */
	List<Boolean> mChecked;
	private List<CarInfo> carList;
	private NetworkHandler nh;
	/**
	 * Comma-separated device ids passed in by the caller; saving a plate whose id appears in this
	 * list is refused.
	 */
	private String obdId;
	
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.insert_assurance);
		nh = NetworkHandler.getInstance();
		// Points the shared NetworkHandler singleton at this screen; onResume repeats this so it
		// points here again after coming back.
		nh.SetActivityContext(this);
		Intent it = getIntent();
		obdId = it.getStringExtra("obdId");
		sInsuranceInfo = new InsuranceInfo();
		inTel = (TextView) findViewById(R.id.inTel);
		sDate = (TextView) findViewById(R.id.sDate);
		eDate = (TextView) findViewById(R.id.eDate);
		save_submit = (TextView) findViewById(R.id.save_submit);
		bk_btn = (TextView) findViewById(R.id.bk_btn);
		assuranceSpinner = (Spinner)findViewById(R.id.assuranceSpinner);
		carCardSpinner = (Spinner)findViewById(R.id.carCardSpinner);
		orderId = (EditText)findViewById(R.id.orderId);
		person = (EditText)findViewById(R.id.person);
		remark = (EditText)findViewById(R.id.remark);
		sDate.setOnClickListener(this);
		eDate.setOnClickListener(this);
		save_submit.setOnClickListener(this);
		bk_btn.setOnClickListener(this);
		// The list is returned directly, so onCreate waits for this call before building the
		// spinner.
		carList = nh.querySimpleBindFromServer(nh.getUid());
		// Example: two bound cars give an array of length 3, the prompt followed by both plates.
		cars = new String[carList.size()+1];
		cars[0] = "请选择车牌";
		for(int i = 0;i<carList.size();i++){
			cars[i+1] = carList.get(i).getCarCard();
		} 
		carAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, cars);
		carAdapter.setDropDownViewResource(android.R.layout.
				simple_spinner_dropdown_item);
		carCardSpinner.setAdapter(carAdapter);
		carCardSpinner.setOnItemSelectedListener(new CarSpinnerSelectedListener());
		
		//保险公司列表
		assuranceAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, StringUtil.listInNames());
		assuranceAdapter.setDropDownViewResource(android.R.layout.
				simple_spinner_dropdown_item);
		assuranceSpinner.setAdapter(assuranceAdapter);
		assuranceSpinner.setOnItemSelectedListener(new AssuranceSpinnerSelectedListener());
        // 显示内容
        agridview = (GridView) findViewById(R.id.agridview);
        agridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        assAdapter = new AssAdapter(this,getItemsList(StringUtil.getInsurances()));
        agridview.setAdapter(assAdapter);
        
        //判断当前网络
        if(!NetworkHandler.isConnect(this)){
			Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
	}
	
	
	   /**
     * 监听按钮
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back event (repeat count 0) leaves the screen; every key returns true, so
    	// all other keys are consumed too.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		Intent it = new Intent();
    		// An empty typeValue tells the caller nothing was added, unlike "1" after a successful
    		// save.
    		it.putExtra("typeValue", "");
    		setResult(1000,it);
    		it.setClass(InsertAssurance.this, Assurance.class);
    		finish();
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		openOptionsMenu();
    	}
    	return true;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		nh.SetActivityContext(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bk_btn:
    		Intent it = new Intent();
    		it.putExtra("typeValue", "");
    		setResult(1000,it);
    		it.setClass(InsertAssurance.this, Assurance.class);
    		finish();
    		break;
		case R.id.save_submit:
			// Checks run top to bottom and stop at the first failure with its own toast; text
			// fields are copied into sInsuranceInfo as each one passes.
			if(orderId.getText().length()==0){
				Toast.makeText(InsertAssurance.this, "亲，保险单号必须填写!", Toast.LENGTH_LONG).show();
				return;
			}else if(!Validator.checkCharForCN(orderId.getText().toString(), 0, 50)){
				Toast.makeText(InsertAssurance.this, "亲，保险单号只能是数字或字母!", Toast.LENGTH_LONG).show();
				return;
			}else{
				sInsuranceInfo.setOrderId(orderId.getText().toString());
			}
			if(person.getText().length()==0){
				Toast.makeText(InsertAssurance.this, "亲，被保险人必须填写!", Toast.LENGTH_LONG).show();
				return;
			}else{
				sInsuranceInfo.setPerson(person.getText().toString());
			}
			if(remark.getText().length()!=0){
				sInsuranceInfo.setRemark(remark.getText().toString());
			}
			// Plate, insurer and dates are not read from views here; only the spinner listeners
			// and date dialogs set them, so an untouched choice fails these checks.
			if(sInsuranceInfo.getObdId()==null||sInsuranceInfo.getObdId().equals("")){
				Toast.makeText(InsertAssurance.this, "亲，必须选择车牌号!", Toast.LENGTH_LONG).show();
				return;
			}
			// An insurer id of 0 is treated as no insurer chosen.
			if(sInsuranceInfo.getIsId()==0){
				Toast.makeText(InsertAssurance.this, "亲，必须选择保险公司!", Toast.LENGTH_LONG).show();
				return;
			}
			if(sInsuranceInfo.getsDate()==null||sInsuranceInfo.getsDate().equals("")){
				Toast.makeText(InsertAssurance.this, "亲，必须选择开始时间!", Toast.LENGTH_LONG).show();
				return;
			}
			if(sInsuranceInfo.geteDate()==null||sInsuranceInfo.geteDate().equals("")){
				Toast.makeText(InsertAssurance.this, "亲，必须选择结束时间!", Toast.LENGTH_LONG).show();
				return;
			}
			// Joins the checked coverage names in grid order: flags [true, false, true] give name
			// 0 and name 2 separated by one comma.
			StringBuffer ass = new StringBuffer();
			for(int i=0;i<mChecked.size();i++){
				if(!mChecked.get(i)){
					continue;
				}else{
					 if(ass.toString().length()>0){
						 ass.append(","+StringUtil.getInsurances()[i]);
					 }else{
						 ass.append(StringUtil.getInsurances()[i]);
					 }
					
				}
			}
			if(ass.toString().length()==0){
				Toast.makeText(InsertAssurance.this, "亲，必须选择保险险种!", Toast.LENGTH_LONG).show();
				return;
			}
			sInsuranceInfo.setInsurances(ass.toString());
			// Integer.parseInt throws if the uid is not a decimal number.
			sInsuranceInfo.setUserId(Integer.parseInt(nh.getUid()));
			// The chosen device id is compared with each entry of the extra, e.g. extra "12,34"
			// with selection "34" is rejected.
			if(obdId!=null&&!obdId.equals("")){
				String[] dids = obdId.split(",");
				for(int i=0;i<dids.length;i++){
					if(sInsuranceInfo.getObdId().equals(dids[i])){
						Toast.makeText(InsertAssurance.this, "亲，您选择的车牌已添加电子保单!", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			// Blocks a second submit while the task runs; only the failure branch enables it
			// again, because success finishes the activity.
			save_submit.setClickable(false);
			setAssurance();
			break;
		case R.id.sDate:
			LayoutInflater inflater = LayoutInflater.from(InsertAssurance.this);
			final View timepickerview = inflater.inflate(R.layout.datepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(InsertAssurance.this);
			// wheelMain is a field replaced each time a picker opens; the positive button reads it
			// when pressed.
			wheelMain = new WheelMain(timepickerview,false);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (January is 0) and is passed to initDatePicker as is.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			wheelMain.initDatePicker(year, month, day);
			new AlertDialog.Builder(InsertAssurance.this)
					.setTitle("设置日期")
					.setView(timepickerview)
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sDate.setText(wheelMain.getTime());
							// The picker's string is stored as is; no order between start and end
							// dates is checked.
							sInsuranceInfo.setsDate(wheelMain.getTime());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
			break;
		case R.id.eDate:
			LayoutInflater inflater1 = LayoutInflater.from(InsertAssurance.this);
			final View timepickerview1 = inflater1.inflate(R.layout.datepicker, null);
			ScreenInfo screenInfo1 = new ScreenInfo(InsertAssurance.this);
			wheelMain = new WheelMain(timepickerview1,false);
			wheelMain.screenheight = screenInfo1.getHeight();
			Calendar calendar1 = Calendar.getInstance();
			int year1 = calendar1.get(Calendar.YEAR);
			int month1 = calendar1.get(Calendar.MONTH);
			int day1 = calendar1.get(Calendar.DATE);
			wheelMain.initDatePicker(year1, month1, day1);
			new AlertDialog.Builder(InsertAssurance.this)
					.setTitle("设置日期")
					.setView(timepickerview1)
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							eDate.setText(wheelMain.getTime());
							sInsuranceInfo.seteDate(wheelMain.getTime());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
			break;
		}
		
	}
	
	   /**
     * 异步新增电子保单
     */
    public void setAssurance(){
		// The progress dialog opens before the task starts and is dismissed in onPostExecute for
		// both outcomes.
		nh.popProgress(this, R.string.l_set_assurance);
		AsyncTask<String, Integer, Long> task = new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// Runs off the UI thread; the int status is widened to Long, where 0 means success
				// and any other value failure.
				int state = nh.insertInsurance(sInsuranceInfo);
				return (long) state;
			}
			@Override
			protected void onPostExecute(Long result) {
				if(result == 0){
					Toast.makeText(InsertAssurance.this, "亲，新增电子保单成功！", Toast.LENGTH_LONG).show();
		    		Intent it = new Intent();
		    		it.putExtra("typeValue", "1");
		    		setResult(1000,it);
		    		it.setClass(InsertAssurance.this, Assurance.class);
		    		finish();
				}else{
					save_submit.setClickable(true);
					Toast.makeText(InsertAssurance.this, "亲，新增电子保单失败！", Toast.LENGTH_LONG).show();
				}
				nh.dismissCurrentDlg();
			}
		};
		task.execute();
    }
	
	
	class CarSpinnerSelectedListener implements AdapterView.OnItemSelectedListener { 
		
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, final int position,
				long arg3) {
			// Position 0 is the prompt and returns early, so picking the prompt after a plate
			// keeps the earlier obdId.
			if(position==0){
				return;
			}
			sInsuranceInfo.setObdId(carList.get(position-1).getObdId());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	class AssuranceSpinnerSelectedListener implements AdapterView.OnItemSelectedListener { 
		
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, final int position,
				long arg3) {
			// Position p reads index p-1 of the tel and id arrays, so the names list must hold one
			// leading entry ahead of entries aligned with those arrays.
			if(position==0){
				return;
			}
			inTel.setText(StringUtil.listInTels()[position-1]);
			sInsuranceInfo.setIsId(StringUtil.getIsIds()[position-1]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	
	/**
	 * Copies the array in order, so adapter positions match the getInsurances() indexes used when
	 * saving.
	 */
	public List<String> getItemsList(String[] insurances) {
        List<String> array = new ArrayList<String>();
        for(int i=0;i<insurances.length;i++){
        	array.add(insurances[i]);
        }
        return array;
    }
	
	
	
	public class AssAdapter extends BaseAdapter{

        // 填充数据
        private List<String> mInsurances;
        
        Context context;
        
        private LayoutInflater mInflater;
        
        public AssAdapter(Context context, List<String> mInsurances) {
            super();
            this.mInsurances = mInsurances;
            this.context = context;
            // Replaces the activity's mChecked with all false, one per item; building another
            // adapter would drop earlier ticks.
            mChecked = new ArrayList<Boolean>();
            for(int i=0;i<mInsurances.size();i++){
            	mChecked.add(false);
            }
            // 初始化布局填充器
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * 获取适配器中数据集合的数量 
         */
        public int getCount() {
            // Equivalent to size(), since a list size is never negative.
            return mInsurances.size() > 0 ? mInsurances.size() : 0;
        }

        /**
         * 获取数据集中与指定索引对应的数据项
         */
        public Object getItem(int position) {
            // Returns the position itself, not the coverage name.
            return position;
        }

        /**
         * 获取指定行对应的ID
         */
        public long getItemId(int id) {
            return id;
        }

        /**
         * Caches one inflated cell per position and ignores convertView, so each cell keeps its
         * own checkbox state while the grid scrolls.
         */
        HashMap<Integer, View> map = new HashMap<Integer, View>();

        public View getView(final int position, View convertView, ViewGroup parent) {
            GridContainer holder;
            if (map.get(position) == null) {
                convertView = mInflater.inflate(R.layout.ass_grid, null);
                holder = new GridContainer();
                holder.is_checkbox = (CheckBox) convertView.findViewById(R.id.is_checkbox);
                holder.is_name = (TextView) convertView.findViewById(R.id.is_name);
                map.put(position, convertView);
                convertView.setTag(holder);
            } else {
                convertView = map.get(position);
                holder = (GridContainer) convertView.getTag();
            }
            holder.is_name.setText(mInsurances.get(position));
            // Set again on every call; a tap copies the box's new state into mChecked at this
            // position.
            holder.is_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	CheckBox cb = (CheckBox)v;
                	mChecked.set(position, cb.isChecked());
                }
            });
            return convertView;
        }
        
        public final class GridContainer {
        	CheckBox is_checkbox;
    
        	TextView is_name;
        }
    }
}
