/*
 * Reads unit price, stock total, sold count and payType from the launching intent, then recomputes
 * the amount due on every edit of the quantity field. totalPrice is the state shared between the
 * text watcher and buyAction, so the total sent on to PayDemoActivity is whatever the watcher last
 * wrote. The payType read in onCreate picks both the input hint and the checks that buyAction
 * applies.
 */
package com.alledor.activity.v1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.api.UIHelper;
import com.alledor.userclient.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order form. It takes the unit price, stock total ("sum") and sold count ("sale") from the
 * intent, computes the price as the user types, and forwards the order to PayDemoActivity.
 */
public class BuyActivity extends Activity{

	private JSONObject greenhouseInfo;
	private ImageButton backBtn;

	/**
	 * A missing "price" extra gives 0, and then every computed total is 0.
	 */
	private float unitPrice;
	private int payType = -1;
	/**
	 * Written only by the text watcher and read by buyAction. It stays "0.0" until the user types.
	 */
	private String totalPrice = "0.0";
	private TextView sumTV;
	private EditText area;
	private TextView countshow;
	private String sum;
	private String sale;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		unitPrice = getIntent().getFloatExtra("price", 0);
		sum = getIntent().getStringExtra("sum");
		sale = getIntent().getStringExtra("sale");
		// This overwrites the field's -1 initializer. A missing extra gives 0.
		payType = getIntent().getIntExtra("payType", 0);
		countshow = (TextView)findViewById(R.id.countshow);
		// Shows "sold/total".
		countshow.setText(new StringBuilder(String.valueOf(sale)).append("/").append(sum).toString());
		UIHelper.getInstance().setSystemBar(this);
		try {
			// On a parse failure greenhouseInfo stays null. The raw "info" string is still
			// forwarded in buyAction.
			greenhouseInfo = new JSONObject(getIntent().getStringExtra("info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		sumTV = (TextView) findViewById(R.id.sum);
		area = (EditText) findViewById(R.id.area);
		area.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Clearing the field resets the total, so an empty entry forwards "0.0".
				if ("".equals(arg0.toString())) {
					sumTV.setText("支付金额：￥0.00");
					totalPrice = "0.0";
				} else {
					// For example, unitPrice 12.5 and input "4" show 支付金额：￥50.0 and store "50.0".
					// Float concatenation is used, so the label has no fixed two decimals.
					sumTV.setText("支付金额：￥" + unitPrice * Float.parseFloat(arg0.toString()));
					totalPrice = "" + unitPrice * Float.parseFloat(arg0.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		if (payType == PayDemoActivity.FARM_PAY) {
			area.setHint("请输入购买面积(㎡),最低2㎡");
		} else if (payType == PayDemoActivity.TREE_PAY) {
			area.setHint("请输入购买数量，最低1棵");
		} else if (payType == PayDemoActivity.POULTRY_PAY) {
			area.setHint("请输入购买数量，最低1只");
		}
	}

	/**
	 * Validation depends on payType. Farm orders need at least 2. Tree and poultry orders must fit
	 * the remaining stock. Other pay types pass
	 * without checks.
	 */
	public void buyAction(View v) {
		// Read once, and the same text is forwarded as the "count" extra without conversion.
		String amountText = area.getText().toString();
		if (payType == PayDemoActivity.FARM_PAY) {
			if ("".equals(amountText)) {
				Toast.makeText(this, "请输入购买面积", Toast.LENGTH_SHORT).show();
				return;
			}
			if (Integer.parseInt(amountText) < 2) {
				Toast.makeText(this, "2㎡起租", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (payType == PayDemoActivity.TREE_PAY) {
			if ("".equals(amountText) || Integer.parseInt(amountText) < 1) {
				Toast.makeText(this, "请输入购买数量，最低1棵", Toast.LENGTH_SHORT).show();
				return;
			}
			// sale and sum are the intent strings parsed on each check. With sale "8" and sum
			// "10", an input of 3 gives 11, which is over 10 and rejected, while an input of 2
			// passes.
			if(Integer.parseInt(amountText)+Integer.parseInt(sale)>Integer.parseInt(sum)){
				Toast.makeText(this, "购买数量超出剩余数量，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (payType == PayDemoActivity.POULTRY_PAY) {
			if ("".equals(amountText) || Integer.parseInt(amountText) < 1) {
				Toast.makeText(this, "请输入购买数量，最低1只", Toast.LENGTH_SHORT).show();
				return;
			}
			if(Integer.parseInt(amountText)+Integer.parseInt(sale)>Integer.parseInt(sum)){
				Toast.makeText(this, "购买数量超出剩余数量，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Intent i = new Intent(BuyActivity.this, PayDemoActivity.class);
		i.putExtra("info", getIntent().getStringExtra("info"));
		i.putExtra("count", amountText);
		// This value comes from the watcher's last calculation and is not recomputed from
		// amountText here.
		i.putExtra("totle", totalPrice);
		i.putExtra("payType", payType);
		i.putExtra("title", getIntent().getStringExtra("title"));
		i.putExtra("subtitle", getIntent().getStringExtra("subtitle"));
		startActivity(i);
		// Finishing here means going back from payment skips this form.
		finish();
	}
}
