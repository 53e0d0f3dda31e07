/*
 * Hosts three list fragments (farm, tree, poultry) in one container and switches between them with
 * three tab buttons. The static selectedTab remembers the chosen tab across instances, so a new
 * instance opens on the last tab shown. onCreate builds the fragments, binds the tab listeners,
 * shows the selected fragment, then opens the login screen if no user info is stored. When the
 * activity comes back to the foreground, it closes if the user is still logged out; otherwise it
 * reloads whichever fragment is visible.
 */
package com.alledor.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alledor.userclient.R;

import unnamed.MyFarmListFragment;
import unnamed.MyPoultryListFragment;
import unnamed.MyTreeListFragment;

@SuppressLint("NewApi")
public class MyFarmActivity extends BaseActivity {

	/**
	 * Each fragment is created once per activity instance and reused by every replace, which lets
	 * refreshCurrentFragment find the visible one by reference equality.
	 */
	private MyFarmListFragment farmFragment;
	private MyTreeListFragment treeFragment;
	private MyPoultryListFragment poultryFragment;
	
	/**
	 * Static, so the value outlives this activity; only 1, 2 and 3 are handled, and any other
	 * value makes showSelectedFragment show nothing and leave the tab styles unchanged.
	 */
	public static int selectedTab = 1;	// 1-我的农场   2-我的果树   3-我的家禽
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfarm);
		
		UILApplication.getInstance().addActivity(this);
		((TextView)findViewById(R.id.title)).setText("我的农场");
		
		// The fragments must exist before bindTabListeners and showSelectedFragment, because both
		// pass these fields to replace.
		farmFragment = new MyFarmListFragment();
		treeFragment = new MyTreeListFragment();
		poultryFragment = new MyPoultryListFragment();
		
		bindTabListeners();
		
		showSelectedFragment();
		
		// The tab content is already committed before login opens, and this activity stays
		// underneath; onRestart decides what happens once login returns.
		if( ((UILApplication)getApplicationContext()).getUserInfo() == null){		// 未登录
			startActivity( new Intent(this, LoginActivity.class));
		}
	}
	
	@SuppressLint("NewApi")
	private void showSelectedFragment(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		// Example: if a previous visit left selectedTab at 2, the tree fragment fills the
		// container and the tree button gets the pressed background.
		switch (selectedTab) {
		case 1:
			ft.replace(R.id.fragmentId, farmFragment);
			ft.commit();
			updateTabStyles(1);
			break;
		case 2:
			ft.replace(R.id.fragmentId, treeFragment);
			ft.commit();
			updateTabStyles(2);
			break;
		case 3:
			ft.replace(R.id.fragmentId, poultryFragment);
			ft.commit();
			updateTabStyles(3);
		}
	}
	
	@SuppressLint("NewApi")
	private void showFarmFragment(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentId, farmFragment);
		ft.commit();
	}
	
	@SuppressLint("NewApi")
	private void showTreeFragment(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentId, treeFragment);
		ft.commit();
	}
	
	@SuppressLint("NewApi")
	private void showPoultryFragment(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentId, poultryFragment);
		ft.commit();
	}
	
	private void bindTabListeners(){
		((Button)findViewById(R.id.farmBtn)).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener updates the shared static first, so the next instance of this
				// activity reopens on this tab.
				selectedTab = 1;
				updateTabStyles(1);
				showFarmFragment();
			}
		});
		
		((Button)findViewById(R.id.treeBtn)).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTab = 2;
				updateTabStyles(2);
				showTreeFragment();
			}
		});
		
		((Button)findViewById(R.id.poultryBtn)).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTab = 3;
				updateTabStyles(3);
				showPoultryFragment();
			}
		});
	}
	
	protected void onRestart() {
		super.onRestart();
		
		// Runs when returning from another screen such as login: still no user info means the
		// visit is abandoned.
		if( ((UILApplication)getApplicationContext()).getUserInfo() == null){		// 未登录
			finish();														// 关闭当前界面
		} else {
			refreshCurrentFragment();					// 刷新当前显示的列表
		}
	};
	
	public void backAction(View v){
		finish();
	}
	
	private void updateTabStyles(int tab){
		switch (tab) {
		// Every case sets all three buttons, so the previous tab's pressed background is always
		// cleared.
		case 1:
			((Button)findViewById(R.id.farmBtn)).setBackgroundResource(R.drawable.conner_btn_left_pre);
			((Button)findViewById(R.id.treeBtn)).setBackgroundResource(R.color.treepoultry_bg_default);
			((Button)findViewById(R.id.poultryBtn)).setBackgroundResource(R.drawable.conner_btn_right);
			break;
		case 2:
			((Button)findViewById(R.id.farmBtn)).setBackgroundResource(R.drawable.conner_btn_left);
			((Button)findViewById(R.id.treeBtn)).setBackgroundResource(R.color.treepoultry_bg_pre);
			((Button)findViewById(R.id.poultryBtn)).setBackgroundResource(R.drawable.conner_btn_right);
			break;
		case 3:
			((Button)findViewById(R.id.farmBtn)).setBackgroundResource(R.drawable.conner_btn_left);
			((Button)findViewById(R.id.treeBtn)).setBackgroundResource(R.color.treepoultry_bg_default);
			((Button)findViewById(R.id.poultryBtn)).setBackgroundResource(R.drawable.conner_btn_right_pre);
			break;
		}
	}
	
	@SuppressLint("NewApi")
	public Fragment getCurrentFragment(){
		// Returns whatever fragment currently occupies the container, or null if no transaction
		// has put one there yet.
		return getFragmentManager().findFragmentById(R.id.fragmentId);
	}
	
	public void refreshCurrentFragment(){
		Fragment fragment = getCurrentFragment();
		
		// Reference comparison against the held instances selects the one to reload; if the
		// container holds none of them, nothing is reloaded.
		if( fragment == farmFragment){
			farmFragment.loadData(1);
		} else if( fragment == treeFragment ){
			treeFragment.loadData(1);
		} else if( fragment == poultryFragment){
			poultryFragment.loadData(1);
		}
	}
	
}
