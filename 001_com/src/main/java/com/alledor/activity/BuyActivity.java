/*
 * Lets the user enter an amount of land, trees or poultry to buy, shows the remaining stock and
 * the running price, and forwards a valid order to PayDemoActivity. onCreate reads the price,
 * total, sold amount, payType and item JSON from the launching Intent. A TextWatcher recomputes
 * totalPrice on each edit, and buyAction checks the input against the pay type's rules before
 * using that price.
 */
package com.alledor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.userclient.R;

import org.json.JSONException;
import org.json.JSONObject;


public class BuyActivity extends Activity {
	private ImageButton backButton;
	private EditText areaInput;
	private TextView sumView; 
	private String totalAmount;
	private String soldAmount;
	private TextView countView;
	/**
	 * Price per unit, read as a float extra; 0 when absent.
	 */
	private float unitPrice;
	private JSONObject info;
	private int  payType=-1;
	/**
	 * Kept as text because it is both shown and passed on; the TextWatcher updates it and
	 * buyAction checks it.
	 */
	private String totalPrice="0.0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		unitPrice=getIntent().getFloatExtra("price", 0);
		totalAmount=getIntent().getStringExtra("sum");
		soldAmount=getIntent().getStringExtra("sale");
		payType=getIntent().getIntExtra("payType",0);
		countView=(TextView)findViewById(R.id.countshow);
		if(payType==PayDemoActivity.FARM_PAY){
			// Land amounts can be fractional, so they are parsed as floats; trees and poultry use
			// whole counts, so total "50" with sold "12" shows 38.
			countView.setText("剩余："+(Float.parseFloat(totalAmount)-Float.parseFloat(soldAmount)) + "㎡");
		}else if(payType==PayDemoActivity.TREE_PAY){
			countView.setText("剩余："+(Integer.parseInt(totalAmount)-Integer.parseInt(soldAmount)) + "棵");
		}else if(payType==PayDemoActivity.POULTRY_PAY){
			countView.setText("剩余："+(Integer.parseInt(totalAmount)-Integer.parseInt(soldAmount))  +"只");
		}
		UILApplication.getInstance().addActivity(this);
		try {
			info=new JSONObject(getIntent().getStringExtra("info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backButton=(ImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		sumView=(TextView)findViewById(R.id.sum);
		areaInput=(EditText)findViewById(R.id.area);
		areaInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// An empty box or a lone "." would make Float.parseFloat throw, so both count as a
				// zero price.
				if("".equals(s.toString()) || ".".equals(s.toString())){
					sumView.setText("支付金额：￥0.00");
					totalPrice="0.0";
				}else{
					// A unit price of 2.5 with input "4" gives "10.0".
					totalPrice=""+unitPrice * Float.parseFloat(s.toString());
					sumView.setText("支付金额：￥" + totalPrice);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
								
			}
			
			@Override
			public void afterTextChanged(Editable s) { 
				
			}
		});
		if(payType==PayDemoActivity.FARM_PAY){
			areaInput.setHint("请输入购买面积，最低1㎡");
		}else if(payType==PayDemoActivity.TREE_PAY){
			areaInput.setHint("请输入购买数量，最低1棵");
		}else if(payType==PayDemoActivity.POULTRY_PAY){
			areaInput.setHint("请输入购买数量，最低1只");
		}
	}
	
	/**
	 * Type a takes an area of at least 1 ㎡, types b and c a whole count of at least 1. Every type rejects input plus sold that exceeds the
	 * total.
	 */
	public void buyAction(View v){
		String area=areaInput.getText().toString();
		if(payType==PayDemoActivity.FARM_PAY){
			// Same empty-or-"." guard as the watcher, applied before the value is parsed.
			if("".equals(area) || ".".equals(area)){
				Toast.makeText(this, "请输入购买面积", Toast.LENGTH_SHORT).show();
				return;
			}else if(Float.parseFloat(area)<1){
				Toast.makeText(this, "1㎡起租", Toast.LENGTH_SHORT).show();
				return;
			}else if(Float.parseFloat(area)+Float.parseFloat(soldAmount)>Float.parseFloat(totalAmount)){
				Toast.makeText(this, "购买面积超出剩余面积，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		}else if(payType==PayDemoActivity.TREE_PAY){
			// Accepts whole numbers of at least 1, with leading zeros allowed: "007" passes, while
			// "0", "1.5" and "" fail.
			if(!area.matches("0*[1-9]\\d*")){
				Toast.makeText(this, "请输入购买数量，最低1棵", Toast.LENGTH_SHORT).show();
				return;
			}else if(Float.parseFloat(area)+Float.parseFloat(soldAmount)>Float.parseFloat(totalAmount)){
				Toast.makeText(this, "购买数量超出剩余数量，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		}else if(payType==PayDemoActivity.POULTRY_PAY){
			if(!area.matches("0*[1-9]\\d*")){
				Toast.makeText(this, "请输入购买数量，最低1只", Toast.LENGTH_SHORT).show();
				return;
			}else if(Float.parseFloat(area)+Float.parseFloat(soldAmount)>Float.parseFloat(totalAmount)){
				Toast.makeText(this, "购买数量超出剩余数量，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Also blocks orders whose price works out to zero, as when the unit price extra was
		// missing.
		if(Float.parseFloat(totalPrice)<=0){
			Toast.makeText(this, "支付金额异常！", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent= new Intent(this,PayDemoActivity.class);
			intent.putExtra("info", getIntent().getStringExtra("info"));
			// The raw input text is passed on as the count, along with the price computed here.
			intent.putExtra("count", area);
			intent.putExtra("totle", totalPrice);
			intent.putExtra("payType", payType);
			intent.putExtra("title", getIntent().getStringExtra("title"));
			intent.putExtra("subtitle", getIntent().getStringExtra("subtitle"));
			
			startActivity(intent);
			// Finishes this screen so that going back from payment does not return to this form.
			finish();
		}
	}
}
