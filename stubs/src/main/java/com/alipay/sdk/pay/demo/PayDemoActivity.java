// Stand-in for the Alipay pay demo (billing): shows the order it was handed and answers unpaid;
// there is no payment service here.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PayDemoActivity extends Activity {

	// payType: farm / greenhouse (㎡), tree (棵), poultry (只). FARM_PAY must be 0: one caller sends no payType.
	public static final int FARM_PAY = 0;
	public static final int TREE_PAY = 1;
	public static final int POULTRY_PAY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Intent intent = getIntent();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(30, 30, 30, 30);
		TextView order = new TextView(this);
		order.setTextColor(Color.BLACK);
		order.setTextSize(16);
		order.setText("商品：" + intent.getStringExtra("title")
				+ "\n说明：" + intent.getStringExtra("subtitle")
				+ "\n数量：" + intent.getStringExtra("count")
				+ "\n金额：￥" + intent.getStringExtra("totle")
				+ "\n类型：" + intent.getIntExtra("payType", FARM_PAY)
				+ "\n订单：" + intent.getStringExtra("info"));
		root.addView(order);
		final TextView status = new TextView(this);
		status.setTextColor(Color.BLACK);
		status.setTextSize(16);
		Button pay = new Button(this);
		pay.setText("支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status.setText("支付不可用，订单未支付");
				Toast.makeText(PayDemoActivity.this, "支付不可用，订单未支付", Toast.LENGTH_SHORT).show();
			}
		});
		root.addView(pay);
		root.addView(status);
		setContentView(root);
	}
}
