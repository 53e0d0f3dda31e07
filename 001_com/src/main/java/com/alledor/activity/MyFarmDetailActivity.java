/*
 * Shows one farm record, passed as a JSON string in the "farmDetail" extra, as labelled text
 * fields. Its buttons lead to related screens. The instructions screen receives the whole record
 * back as a string, and the plot-pictures screen receives the record's "id". The real-time screen
 * receives the parsed object and this activity through its static fields. The call button asks for
 * confirmation and then dials the record's "tel_num".
 */
package com.alledor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alledor.userclient.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;

public class MyFarmDetailActivity extends BaseActivity {

	/**
	 * Parsed once in onCreate and read by every action method afterwards.
	 */
	private JSONObject farmInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfarmdetail);
		
		UILApplication.getInstance().addActivity(this);
		((TextView)findViewById(R.id.title)).setText("农场详情");
		
		// If parsing fails, the stack trace is printed and farmInfo stays null, so the text views
		// keep whatever the layout gave them.
		String detail = getIntent().getStringExtra("farmDetail");
		try {
			farmInfo = new JSONObject(detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// optString returns an empty string for a missing key, so an absent field still shows its
		// label, just with no value after it.
		if( farmInfo != null ){
			((TextView)findViewById(R.id.farm_type)).setText( farmInfo.optString("farm_type") );
			((TextView)findViewById(R.id.farm_name)).setText( farmInfo.optString("farm_name") );
			((TextView)findViewById(R.id.farm_content_type)).setText( farmInfo.optString("farm_content_type") );
			((TextView)findViewById(R.id.price)).setText("单价：" + farmInfo.optString("prise") + "元/㎡");
			((TextView)findViewById(R.id.buy_area)).setText("租种面积：" + farmInfo.optString("buy_area") + "㎡");
			((TextView)findViewById(R.id.total_price)).setText("总价：" + farmInfo.optString("total_price") + "元");
			((TextView)findViewById(R.id.farm_area_name)).setText("大棚编号：" + farmInfo.optString("farm_area_name"));
			((TextView)findViewById(R.id.plot_serial_num)).setText("地块编号：" + farmInfo.optString("plot_serial_num"));
			((TextView)findViewById(R.id.datetime)).setText("购买日期：" + farmInfo.optString("datetime"));
			((TextView)findViewById(R.id.business_time)).setText("营业时间：" + farmInfo.optString("business_time"));
			((TextView)findViewById(R.id.tel_num)).setText("农场电话：" + farmInfo.optString("tel_num"));
			((TextView)findViewById(R.id.area)).setText("农场面积：" + farmInfo.optString("area"));
			((TextView)findViewById(R.id.address)).setText("农场地址：" + farmInfo.optString("address"));
		}
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void instructionAction(View v){
		Intent intent = new Intent(this, InstructionActivity.class);
		// The record is re-serialized under the same extra name this activity received, so
		// InstructionActivity reads it the same way.
		intent.putExtra("farmDetail", farmInfo.toString());
		startActivity(intent);
	}
	
	public void myPlotPicsAction(View v){
		Intent intent = new Intent(this, MyFarmPlotPicsActivity.class);
		// The record's "id" is passed under the key "rufId", which MyFarmPlotPicsActivity reads as
		// the plot id for its photo requests.
		intent.putExtra("rufId", farmInfo.optString("id"));
		startActivity(intent);
	}
	
	public void farmPicsAction(View v){
		Intent intent = new Intent(this, FarmDetail_RealTimeActivity.class);
		// Data goes through static fields instead of intent extras; they are set before
		// startActivity so they are already in place when the new screen starts.
		FarmDetail_RealTimeActivity.farmInfo = farmInfo;
		FarmDetail_RealTimeActivity.farmActivity = this;
		startActivity(intent);
	}
	
	public void callAction(View view){
		showCallDialog( farmInfo.optString("tel_num") );
	}
	
	void showCallDialog( final String phone ){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The number is shown in the message so the user confirms exactly what will be dialled.
		builder.setMessage("拨打电话" + phone);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void showVideoAction(View view) {

		ToastUtil.show(this, "农场直播建设中...");
	}
}
