/*
 * Edits an existing insurance policy record: onCreate copies the policy passed in the launching
 * Intent into sInsuranceInfo, fills the form through init, and wires the company spinner, the
 * insurance-type grid and two date pickers so that each choice is written straight back into
 * sInsuranceInfo. Pressing save runs a chain of checks in onClick, after which setAssurance sends
 * the record through nh on a background task and finishes with result code 1000. mChecked is
 * shared: AssAdapter creates and updates it, and the save handler turns it into a comma-separated
 * insurance list. nh is pointed at this activity in onCreate and again in each onResume.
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

public class UpdateAssurance extends Activity implements View.OnClickListener {
	private NetworkHandler nh;
	/**
	 * Working copy of the policy; form edits are written into it field by field and the whole
	 * object is sent on save.
	 */
	private InsuranceInfo sInsuranceInfo;
	private TextView carCard;//车牌号
	private TextView eDate;//结束时间
	private TextView sDate;//开始时间
	private EditText person;//被保险人
	private TextView inTel;//保险电话
	private EditText orderId;//保险单号
	private TextView save_submit;//保存并提交
	private TextView bk_btn;//返回
	private Spinner assuranceSpinner;
	private ArrayAdapter<String> assuranceAdapter;
	private EditText remark;//备注
	private GridView agridview;//保险种类列表
	private AssAdapter assAdapter;
	private WheelMain wheelMain;//时间控件
	/**
	 * One flag per grid item, in the same order as StringUtil.getInsurances(); filled by the
	 * AssAdapter constructor.
	 */
	List<Boolean> mChecked;//选中状态
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  this.setContentView(R.layout.update_assurance);
		  //实例化网络连接对象
		  nh = NetworkHandler.getInstance();
		  nh.SetActivityContext(this);
		  
		  sInsuranceInfo = new InsuranceInfo();
		  //获取上个类传过来的值
		  sInsuranceInfo.setId(getIntent().getIntExtra("id", 0));
		  sInsuranceInfo.setCarCard(getIntent().getStringExtra("carCard"));//车牌号
		  sInsuranceInfo.setObdId(getIntent().getStringExtra("obdId"));//设备序列号
		  sInsuranceInfo.setOrderId(getIntent().getStringExtra("orderId"));//保险单号
		  sInsuranceInfo.setIsId(getIntent().getIntExtra("isId",0));
		  sInsuranceInfo.setPerson(getIntent().getStringExtra("person"));
		  sInsuranceInfo.setsDate(getIntent().getStringExtra("sDate"));//开始时间
		  sInsuranceInfo.seteDate(getIntent().getStringExtra("eDate"));//结束时间
		  sInsuranceInfo.setInsurances(getIntent().getStringExtra("insurances"));//保险项
		  sInsuranceInfo.setRemark(getIntent().getStringExtra("remark"));//备注
		  
		  //findview
		  carCard  = (TextView) findViewById(R.id.carCard);
		  inTel = (TextView) findViewById(R.id.inTel);
		  sDate = (TextView) findViewById(R.id.sDate);
		  eDate = (TextView) findViewById(R.id.eDate);
		  save_submit = (TextView) findViewById(R.id.save_submit);
		  bk_btn = (TextView) findViewById(R.id.bk_btn);
		  assuranceSpinner = (Spinner) findViewById(R.id.assuranceSpinner);
		  orderId = (EditText) findViewById(R.id.orderId);
		  person = (EditText) findViewById(R.id.person);
		  remark = (EditText) findViewById(R.id.remark);
		  
		  //添加监听
		  sDate.setOnClickListener(this);
		  eDate.setOnClickListener(this);
		  save_submit.setOnClickListener(this);
		  bk_btn.setOnClickListener(this);
		  
		  //实例化保险公司
		  assuranceAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, StringUtil.listInNames());
		  assuranceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  assuranceSpinner.setAdapter(assuranceAdapter);
		  assuranceSpinner.setOnItemSelectedListener(new AssuranceSpinnerSelectedListener()); 
		  //实例化保险种类列表
		  agridview = (GridView) findViewById(R.id.agridview);
		  agridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		  // The adapter must be built here, before any save click, because its constructor is what
		  // creates mChecked.
		  assAdapter  = new AssAdapter(this,getItemsList(StringUtil.getInsurances()));
		  agridview.setAdapter(assAdapter);
		  
		  // Without a connection only a toast is shown and init is skipped, so the form fields
		  // stay empty even though the grid already shows the stored selections.
		  if(!NetworkHandler.isConnect(this)){
			    Toast.makeText(this, "当前网络不可用,请检查网络设置!", Toast.LENGTH_LONG).show();
		 }else
	     {
	    	 init();
	     }
	}
	/**
	 * 初始化界面
	 */
	public void init(){
		carCard.setText(sInsuranceInfo.getCarCard());
		orderId.setText(sInsuranceInfo.getOrderId());
		person.setText(sInsuranceInfo.getPerson());
		remark.setText(sInsuranceInfo.getRemark());
		// Spinner position 0 is not a company, so the company index from getInId is shifted by
		// one; the listener below undoes this with position-1.
		assuranceSpinner.setSelection(StringUtil.getInId(sInsuranceInfo.getIsId())+1);
		inTel.setText(StringUtil.getInTel(sInsuranceInfo.getIsId()));
		sDate.setText(sInsuranceInfo.getsDate());
		eDate.setText(sInsuranceInfo.geteDate());
	}
	
	//back实现
	public boolean onKeyDown(int keyCode, KeyEvent event){
		//如果是返回键,关闭当前页面
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent();
			intent.putExtra("typeValue", "");
			 // 设置结果，并进行传送  
			 this.setResult(1000, intent);
			 intent.setClass(UpdateAssurance.this , Assurance.class); 
		     this.finish();
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
		     this.openOptionsMenu();
			}
		// Back and menu are reported as handled so the system does not act on them a second time;
		// other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
     public void onResume() {
		    super.onResume();
		    // Re-points nh at this activity on every return to the foreground, so its dialogs and
		    // context refer to this screen again.
		    nh.SetActivityContext(this);
	  }
	/**
	 * 功  能：实现 OnClickListener中的onClick(View v)方法
	 * 参  数：View v----响应点击事件的视图组件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bk_btn:
				Intent intent = new Intent();
				intent.putExtra("typeValue", "");
				 // 设置结果，并进行传送  
				 this.setResult(1000, intent);
				 intent.setClass(UpdateAssurance.this , Assurance.class); 
			     this.finish();
				 break;
			case R.id.save_submit:
				  // Checks run top to bottom and stop at the first failure; fields that passed
				  // earlier checks have already been copied into sInsuranceInfo.
				  if(orderId.getText().length()==0){
						Toast.makeText(UpdateAssurance.this, "亲，保险单号必须填写!", Toast.LENGTH_LONG).show();
						break;
					}else if(!Validator.checkCharForCN(orderId.getText().toString(), 0, 50)){
						Toast.makeText(UpdateAssurance.this, "亲，保险单号只能是数字或字母!", Toast.LENGTH_LONG).show();
						break;
					}
					else{
							sInsuranceInfo.setOrderId(orderId.getText().toString());
						}
				  
				  if(person.getText().length()==0){
					  Toast.makeText(UpdateAssurance.this,"亲，被保险人必须填写!", Toast.LENGTH_LONG).show();
						break;
				  }else{
					  sInsuranceInfo.setPerson(person.getText().toString());
				  }
				  if(remark.getText().length()!=0){
						sInsuranceInfo.setRemark(remark.getText().toString());
					}else{
						sInsuranceInfo.setRemark("");
					}
			     // A record without an obdId is treated as having no car chosen, and none of the
			     // later checks run.
			     if(sInsuranceInfo.getObdId() != null && !sInsuranceInfo.getObdId().equals("")){
			    	 if(sInsuranceInfo.getIsId()==0){
			    		 Toast.makeText(UpdateAssurance.this,"亲，必须选择保险公司!", Toast.LENGTH_LONG).show();
							break;
			    		 
			    	 }else if(sInsuranceInfo.getsDate() != null && !sInsuranceInfo.getsDate().equals("")){
			    		 
						if(sInsuranceInfo.geteDate() != null && !sInsuranceInfo.geteDate().equals("")){
							StringBuffer ass = new StringBuffer();
							// Joins the names of checked items in grid order with commas and no
							// trailing separator; for example, checks at 0 and 2 give
							// "name0,name2".
							for(int i=0; i<mChecked.size(); i++){ 
								if(mChecked.get(i).booleanValue() == true){
									if(ass.toString().length() > 0){
								    	ass.append(","+StringUtil.getInsurances()[i]);
								    }else{
								    	ass.append(StringUtil.getInsurances()[i]);
								    	}  
								    } 
							} 
							if(ass.toString().length() == 0){
								 Toast.makeText(UpdateAssurance.this,"亲，必须选择保险险种!", Toast.LENGTH_LONG).show();
								break;
							}else{
								sInsuranceInfo.setInsurances(ass.toString());
								// Integer.parseInt throws NumberFormatException if the id returned
								// by nh.getUid() is not numeric.
								sInsuranceInfo.setUserId(Integer.parseInt(nh.getUid()));
						     	  if(!NetworkHandler.isConnect(this)){
							 	    	Toast.makeText(this, "当前网络不可用,请检查网络设置!",Toast.LENGTH_LONG).show();
							 	    	break;
								 	 }else{
								 		// The button is disabled before the request starts so that
								 		// repeated taps cannot send a second update; setAssurance
								 		// enables it again only on failure.
								 		save_submit.setClickable(false);	
								 		setAssurance();   
								 	 }
							}
							
						}else{
							Toast.makeText(UpdateAssurance.this,"亲，必须选择结束时间!", Toast.LENGTH_LONG).show();
							break;
						}
			    		
			    	}else{
			    		Toast.makeText(UpdateAssurance.this,"亲，必须选择开始时间!", Toast.LENGTH_LONG).show();
						break;
			    	}
			     }else{
			    	  Toast.makeText(UpdateAssurance.this,"亲，必须选择车牌号!", Toast.LENGTH_LONG).show();
					   break;
			     }
			     
			     
				break;
			case R.id.sDate:
				LayoutInflater inflaterSdate = LayoutInflater.from(this);
				View timepickerviewSdate = inflaterSdate.inflate(R.layout.datepicker, null);
				
			    ScreenInfo screenInfoSdate = new ScreenInfo(this);
			    // A new WheelMain replaces the field each time, and the dialog's button reads the
			    // field, so it always takes the time from the picker that is currently shown.
			    wheelMain = new WheelMain(timepickerviewSdate, false);
			    wheelMain.screenheight = screenInfoSdate.getHeight();
			    Calendar calendar = Calendar.getInstance();
			    int year = calendar.get(Calendar.YEAR);
			    // Calendar.MONTH is zero-based, so January is passed as 0; the picker opens on
			    // today's date.
			    int month = calendar.get(Calendar.MONTH);
			    int day = calendar.get(Calendar.DATE);
			    wheelMain.initDatePicker(year,month,day);
			    new AlertDialog.Builder(this).setTitle("设置日期").setView(timepickerviewSdate).setPositiveButton("设置" , new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same picked string goes to the label and to the record; nothing
						// compares it with eDate.
						sDate.setText(wheelMain.getTime());
						sInsuranceInfo.setsDate(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
				break;
			case R.id.eDate:
				LayoutInflater inflaterEdate = LayoutInflater.from(this);
				View timepickerviewEdate = inflaterEdate.inflate(R.layout.datepicker, null);
			    ScreenInfo screenInfoEdate = new ScreenInfo(this);
			    wheelMain = new WheelMain(timepickerviewEdate, false);
			    wheelMain.screenheight = screenInfoEdate.getHeight();
			    Calendar calendarEdate = Calendar.getInstance();
			    int yearEdate = calendarEdate.get(Calendar.YEAR);
			    int monthEdate = calendarEdate.get(Calendar.MONTH);
			    int dayEdate = calendarEdate.get(Calendar.DATE);
			    wheelMain.initDatePicker(yearEdate,monthEdate,dayEdate);
			    new AlertDialog.Builder(this).setTitle("设置日期").setView(timepickerviewEdate).setPositiveButton("设置" , new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button stores the value; cancelling leaves both the
						// label and the record unchanged.
						eDate.setText(wheelMain.getTime());
						sInsuranceInfo.seteDate(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
				break;
		}
	}
	/**
	 * 更新保单
	 */
	public void setAssurance(){
		// The progress dialog stays up until onPostExecute dismisses it, on both success and
		// failure.
		nh.popProgress(this, R.string.l_set_assurance);
		new AsyncTask<String, Integer, Long>() {
     	   @Override
     	    protected Long doInBackground(String... params) {
     		   // Runs off the UI thread; a returned state of 0 is the only value treated as
     		   // success.
     		   int state = nh.updateInsurance(sInsuranceInfo);
     		   return (long)state;
     	   }
     	
     	   @Override
     	    protected void onPostExecute(Long result) {
     		   // onPostExecute runs on the UI thread, so toasts, the button and finish() can be
     		   // used directly here.
     		   if (result == 0) {
     			   Toast.makeText(UpdateAssurance.this, "亲，编辑电子保单成功！", Toast.LENGTH_LONG).show();
     			   Intent intent = new Intent();
   				   intent.putExtra("typeValue", "1");
   				   // 设置结果，并进行传送  
   				   setResult(1000, intent);
   				   intent.setClass(UpdateAssurance.this , Assurance.class); 
   			        finish();
     		   } else {
     			   save_submit.setClickable(true);
     			   Toast.makeText(UpdateAssurance.this, "亲，编辑电子保单失败！", Toast.LENGTH_LONG).show();
     		   }
     		   nh.dismissCurrentDlg();
     	   }
        }.execute();
	}
	/**
	 * 获取保险类型列表
	 */
	public List<String> getItemsList(String[] insurances) {
		    // Copies the names in array order; that order must match StringUtil.getInsurances(),
		    // because the save handler indexes it by the same positions as mChecked.
		    List<String> array = new ArrayList<String>();
		    for (int i = 0; i < insurances.length; i++) {
		    	array.add(insurances[i]);
		    }
		    return array;
	}
    
    public class AssAdapter  extends BaseAdapter {  
    	
    	private LayoutInflater  mInflater;  
        private List<String> mInsurances;  
        HashMap<Integer, View> map = new HashMap<Integer, View>();
        Context context;

       
        /**
         * Builds mChecked parallel to mInsurances: an item starts checked if its name equals any
         * entry of the stored comma-separated list; for example, stored "X,Y" with items [X,Z,Y]
         * gives [true,false,true].
         */
        public AssAdapter(Context context, List<String> mInsurances) {  
            this.mInsurances = mInsurances;
            this.context = context;
            mChecked = new ArrayList<Boolean>();
            // Calls split on the stored insurances string, so that string must be present in the
            // Intent extras before this adapter is constructed.
            String[] cins = sInsuranceInfo.getInsurances().split(",");
            int found = 0;
            //根据已有保险项初始化选中状态
            for(int i=0;i<mInsurances.size();i++){
            	for(int j=0; j<cins.length;j++){
            		if(mInsurances.get(i).equals(cins[j])){
            			found = 1;
            			break;
            		}
            	}
            	
            	if(found == 1){
            		mChecked.add(true);
            	}else{
            		mChecked.add(false);
            	}
            	// Resetting the flag before the next item keeps one match from marking every later
            	// item as checked.
            	found = 0;
            }
            
            mInflater = LayoutInflater.from(context);  
             
        }  
  
      
        public int getCount() {  
            return mInsurances.size() >0?mInsurances.size():0;  
        }  

        public Object getItem(int position) {  
            return position;  
        }  

        public long getItemId(int position) {  
            return position;  
        }  
        public View getView(final int position, View convertView, ViewGroup parent) {  
        	 View view;
             GridContainer gridCon;
             // Keeps one inflated view per position in map and ignores convertView, so each
             // position keeps its own CheckBox and its checked state survives scrolling.
             if( map.get(position) == null ) {//为了减少映射
                 view = mInflater.inflate(R.layout.ass_grid, null);
                 gridCon=new GridContainer();
                 gridCon.is_checkbox = (CheckBox)view.findViewById(R.id.is_checkbox);
                 gridCon.is_name = (TextView)view.findViewById(R.id.is_name);
                 map.put(position, view );//add map;
                 view.setTag(gridCon);
             } else {
                 view = map.get( position );
                 gridCon=(GridContainer) view.getTag();
             }
        
            gridCon.is_name.setText(mInsurances.get(position));
            // Only sets the box to checked; unchecking happens through the user's own clicks,
            // which the listener below records.
            if(mChecked.get(position)==true){
            	gridCon.is_checkbox.setChecked(true);
            }
            gridCon.is_checkbox.setOnClickListener(new View.OnClickListener() {
            	
    			@Override
    			public void onClick(View v) {
    				CheckBox cb = (CheckBox)v;
    				// Copies the box's new state into mChecked at this position, which is all that
    				// the save handler reads.
    				mChecked.set(position, cb.isChecked());
    				
    			}
    		});
            return view;  
        }  
       
   
            /**
             * Holds a view's two child widgets, stored as the view's tag so that a cached view
             * does not need findViewById again.
             */
            public final class GridContainer{
            CheckBox is_checkbox;
            TextView is_name;
                
            }
    }  
    
    /** 保险公司spinner事件处理***/
	class AssuranceSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {	
			// Position 0 leaves the phone label and isId unchanged; position p selects entry p-1,
			// so position 3 uses index 2 of both listInTels and getIsIds.
			if(position!=0){
				inTel.setText(StringUtil.listInTels()[position-1]);
				sInsuranceInfo.setIsId(StringUtil.getIsIds()[position-1]);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
  
}
