/*
 * Lists the instructions of the farm given as JSON in the "farmDetail" extra and lets the user
 * send a new one. Every network call runs on a new thread, and its result is posted through
 * handler to the main thread, which alone touches views and instructionList. The first load builds
 * the adapter; pull-to-refresh and the reload after a send reuse it, so both check that it exists.
 * A fetch that returns null keeps the previous list. Loading more only ends the spinner after a
 * delay and fetches nothing.
 */
package com.alledor.activity.v1;

import unnamed.ApiClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alledor.api.UIHelper;
import com.alledor.help.modules.InstructionAdapter;
import com.alledor.pulltoreflesh.PullToRefreshLayout;
import com.alledor.pulltoreflesh.PullableListView;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstructionActivity extends BaseActivity implements
		PullableListView.OnLoadListener, PullToRefreshLayout.OnRefreshListener {
	private PullableListView listView;
	private InstructionAdapter adapter;
	private JSONObject farm; 
	private List<JSONObject> instructionList = new ArrayList<JSONObject>();
	private EditText instruction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);
		UIHelper.getInstance().setSystemBar(this);

		String farmJson = this.getIntent().getStringExtra("farmDetail");
		// The progress dialog is configured once here and then shown and cancelled around each
		// request.
		this.pd.setMessage("请稍后...");
		try {
			farm = new JSONObject(farmJson);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		((TextView) findViewById(R.id.title)).setText("指令下达");
		((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.content_view);
		instruction = (EditText) findViewById(R.id.instruction);
		initListView();
		listView.setOnLoadListener(this);
	}
	
	private void initListView(){
		this.pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The same fixed arguments "0" and "20" are used by all three loaders, so every
				// load fetches the same range again.
				final List<JSONObject> list = ApiClient.loadInstructionList(InstructionActivity.this, farm.optString("farm_id"), "0", "20");
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (list != null) {
							instructionList = list;
						}
						// The adapter is only created here, after the first fetch, so it is still
						// null if a refresh or reload finishes before this runs.
						adapter = new InstructionAdapter(InstructionActivity.this, instructionList);
						listView.setAdapter(adapter);
					}
				});
			}
		}).start();
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so it does nothing and never falls
				// through to other handling.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index instructionList, which is the same list handed to the adapter,
				// so a tap maps to the row shown.
				JSONObject jo = instructionList.get(position);
				Intent intent = new Intent(InstructionActivity.this,InstructionDetailActivity.class);
				intent.putExtra("instr_detail", jo.toString());
				InstructionActivity.this.startActivity(intent);
			}
		});
	}
	@Override
	public void onLoad(final PullableListView pullableListView) {
		// No data is fetched; the load spinner just stops after 3000 ms.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullableListView.finishLoading();
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<JSONObject> list = ApiClient.loadInstructionList(InstructionActivity.this, farm.optString("farm_id"), "0", "20");
				// The update waits another 1000 ms after the fetch returns before the list and
				// refresh header change.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (list != null) {
							instructionList = list;
						}
						if (adapter != null) {
							adapter.setData(instructionList);
							adapter.notifyDataSetChanged();
						}
						// Always called with 0, so the header finishes the same way whether or not
						// the fetch returned data.
						pullToRefreshLayout.refreshFinish(0);
					}
				}, 1000);
			}
		}).start();
	}
	
	public void sendInstructionAction(View view){
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends both the farm's "id" and its "farm_id" with the typed text.
				final JSONObject jo = ApiClient.sendInstruction(InstructionActivity.this, farm.optString("id"),farm.optString("farm_id"),instruction.getText().toString());
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						// Only status "1" gives feedback; on null or any other status the progress
						// dialog just closes and the text stays in the field.
						if(jo != null && "1".equals(jo.optString("status"))){
							new AlertDialog.Builder(InstructionActivity.this).setTitle(null).setMessage(jo.optString("errorMsg")).setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									instruction.setText("");
									// The box is cleared and the list reloaded only after the user
									// confirms the dialog.
									reflesh();
								}
							}).show();
						}
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Reloads the list like onRefresh but with no progress dialog, no delay and no refresh header
	 * to finish.
	 */
	private void reflesh(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<JSONObject> list = ApiClient.loadInstructionList(InstructionActivity.this, farm.optString("farm_id"), "0", "20");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (list != null) {
							instructionList = list;
						}
						if (adapter != null) {
							adapter.setData(instructionList);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}
}
