/*
 * Lists the instructions sent for a farm and lets the user send a new one. Farm data arrive as a
 * JSON string in the "farmDetail" extra: its "farm_id" selects the list, and "id" plus "farm_id"
 * go with each sent instruction. All items live in pullableLayout.dataList. The first load fills
 * it from offset 0, pulling up (onLoadMore) appends the next page from the current size, and
 * pulling down (onRefresh) reloads from 0 as many items as are already shown. Network calls run on
 * worker threads, and results return to the UI thread through the handler field.
 */
package com.alledor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.InstructionListAdapter;
import unnamed.ToastUtil;

public class InstructionActivity extends BaseActivity implements PullableLayout.RefreshListener{

	private ListView listView;
	private InstructionListAdapter adapter;
	/**
	 * A single-thread pool, so sends run one at a time in the order they were clicked.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private EditText instructionInput;
	private JSONObject farmJson;
	private PullableLayout pullableLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);
		UILApplication.getInstance().addActivity(this);
		TextView title = (TextView)findViewById(R.id.title);
		
		String detail = getIntent().getStringExtra("farmDetail");
		progressDialog.setMessage("请稍后...");
		try {
			farmJson = new JSONObject(detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		title.setText("指令下达");
		pullableLayout = (PullableLayout) findViewById(R.id.pullableLayout);
		pullableLayout.setHeader(new HeaderView(this));
		pullableLayout.setFooter(new FooterView(this));
		pullableLayout.setRefreshListener(this);
		listView = (ListView)findViewById(R.id.content_view);
		instructionInput = (EditText) findViewById(R.id.instruction);
		loadInstructions();
	}
	
	private void loadInstructions(){
		progressDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The first page is requested from offset "0" with pageSize items. A null or empty
				// result adds nothing, so the list starts empty.
				pullableLayout.loadedItems =  ApiClient.loadInstructionList(InstructionActivity.this, farmJson.optString("farm_id"), "0" , PullableLayout.pageSize);
				if(pullableLayout.loadedItems == null || pullableLayout.loadedItems.size() == 0){
					
				}else{
					pullableLayout.dataList.addAll(pullableLayout.loadedItems);
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.cancel();
						// The adapter is created only here, and both paging paths call
						// adapter.refreshItems on it.
						adapter = new InstructionListAdapter(InstructionActivity.this, pullableLayout.dataList);
						listView.setAdapter(adapter);
					}
				});
			}
		}).start();
		// Long presses are consumed without doing anything, so they do not also fire the click
		// listener.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes dataList directly because the adapter shows that same list.
				JSONObject json = pullableLayout.dataList.get(position);
				Intent intent = new Intent(InstructionActivity.this, InstructionDetailActivity.class);
				intent.putExtra("instr_detail", json.toString());
				startActivity(intent);
			}
		});
	}
	
	public void sendInstructionAction(View view){
		// Declared final so the worker runnable can capture the text as it was when the button was
		// clicked.
		final String instruction = instructionInput.getText().toString();
		if("".equals(instruction)){
			ToastUtil.show(this, "请输入指令！");
		}
		else{
			progressDialog.show();
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					// Only a non-null reply with status "1" shows the dialog. Confirming clears
					// the input and reloads the list.
					final JSONObject reply = ApiClient.sendInstruction(InstructionActivity.this, farmJson.optString("id"), farmJson.optString("farm_id"), instruction);
					if(reply != null){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.cancel();
								if("1".equals(reply.optString("status"))){
									AlertDialog dialog = new android.app.AlertDialog.Builder(InstructionActivity.this) 
						            .setTitle(null)
						            .setMessage(reply.optString("errorMsg"))
						            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
							            @Override
							            public void onClick(DialogInterface dialog, int which) {
							            	instructionInput.setText("");
							            	loadInstructionsPage(1);
							            }
						        }).show(); 
								}
							}
						});
					}else{
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.cancel();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * type 0 appends the next page and type 1 reloads from the start; any other value does
	 * nothing.
	 */
	private void loadInstructionsPage(final int type) {
		switch (type) {
		case 0 :
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The offset is the current item count. For example, with 20 items shown the
					// request starts at "20".
					pullableLayout.loadedItems =  ApiClient.loadInstructionList(InstructionActivity.this, farmJson.optString("farm_id"), 
							pullableLayout.dataList.size() + "", PullableLayout.pageSize);
					final ArrayList<JSONObject> page = pullableLayout.loadedItems;
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A null or empty page leaves dataList unchanged, but the adapter is
							// still refreshed and finishLoad is still called.
							if(page == null || page.size() == 0){
								
							}else{
								pullableLayout.dataList.addAll(page);
							}
							adapter.refreshItems(pullableLayout.dataList);
							pullableLayout.finishLoad(null);
						}
					});
				}
			}).start();
			break;
		case 1 :
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Asks for as many items as are shown, so a refresh keeps the list length.
					// With 35 loaded it asks for 35 from "0"; with none it asks for pageSize.
					final ArrayList<JSONObject> list = ApiClient.loadInstructionList(InstructionActivity.this, farmJson.optString("farm_id"), "0",
							pullableLayout.dataList.size() == 0 ? PullableLayout.pageSize: pullableLayout.dataList.size()+"");
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(list != null){
								// A null reply keeps the old list; otherwise dataList is replaced
								// by the newly returned list object.
								pullableLayout.dataList = list;
							}
							adapter.refreshItems(pullableLayout.dataList);
							pullableLayout.finishLoad(null);
						}
					});
				}
			}).start();
			break;
		}
		
	}
	/**
	 * Pull-down maps to a full reload (type 1) and pull-up to appending the next page (type 0).
	 */
	@Override
	public void onRefresh() {
		loadInstructionsPage(1);
	}
	@Override
	public void onLoadMore() {
		loadInstructionsPage(0);
	}
}
