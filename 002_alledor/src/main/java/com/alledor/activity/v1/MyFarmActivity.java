/*
 * Shows a three-tab screen in which farm, tree and poultry fragments take turns in one container,
 * and keeps the chosen tab in the static type field. onCreate builds the three fragments once,
 * wires the tab buttons, then setDefaultFM reopens whichever tab type names. Each button click
 * writes type, restyles the buttons through select and replaces the fragment. A user with no
 * stored info is sent to the login screen. onRestart then either closes this screen, if there is
 * still no user, or asks the visible fragment to reload its data.
 */
package com.alledor.activity.v1;

import com.alledor.activity.LoginActivity;
import com.alledor.activity.UILApplication;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alledor.api.UIHelper;
import com.alledor.fragment.MyFarm_FarmFragment;
import com.alledor.fragment.MyFarm_PoultryFragment;
import com.alledor.fragment.MyFarm_TreeFragment;
import com.alledor.userclient.R;

public class MyFarmActivity extends BaseActivity {
	

	private MyFarm_FarmFragment farmFragment;
	private MyFarm_TreeFragment treeFragment;
	private MyFarm_PoultryFragment poultryFragment;
	
	/**
	 * Because the field is static, the value outlives this activity instance, so reopening the
	 * screen in the same process returns to the last tab the user picked.
	 */
	public static int type = 1; // 1: 我的农场;2: 我的苗木; 3: 我的家禽;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfarm);
		UIHelper.getInstance().setSystemBar(this);
		((TextView)findViewById(R.id.title)).setText("我的农场");
		
		// The three instances are kept in fields because reflesh matches the visible fragment
		// against them by reference.
		farmFragment = new MyFarm_FarmFragment();
		treeFragment = new MyFarm_TreeFragment();
		poultryFragment = new MyFarm_PoultryFragment();
		
		initButtons();
		setDefaultFM();
		
		// A missing user record only opens the login screen and does not finish this one;
		// onRestart decides afterwards whether to close it.
		if(((UILApplication)getApplicationContext()).getUserInfo() == null){
			Intent in = new Intent(this,LoginActivity.class);
			startActivity(in);
		}
	}
	
	private void setDefaultFM() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// A type outside 1 to 3 matches no case, leaving the container empty and no button
		// highlighted; the shown code only ever stores 1, 2 or 3.
		switch(type){
		case 1:
			ft.replace(R.id.fragmentId, farmFragment);
			ft.commit();
			select(1);
			break;
		case 2:
			ft.replace(R.id.fragmentId, treeFragment);
			ft.commit();
			select(2);
			break;
		case 3:
			ft.replace(R.id.fragmentId, poultryFragment);
			ft.commit();
			select(3);
			break;
		}
	}
	
	private void showMyFarm(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragmentId, farmFragment);
		ft.commit();
	}
	
	private void showMyTree(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragmentId, treeFragment);
		ft.commit();
	}
	
	private void showMyPoultry(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragmentId, poultryFragment);
		ft.commit();
		
	}
	private void initButtons(){
		Button farmBtn = (Button)findViewById(R.id.farmBtn);
		farmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// type is written before switching so that setDefaultFM restores this tab the next
				// time the activity is created.
				type = 1;
				select(1);
				showMyFarm();
			}
		});
		
		Button treeBtn = (Button)findViewById(R.id.treeBtn);
		treeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				type = 2;
				select(2);
				showMyTree();
			}
		});
		
		Button poultryBtn = (Button)findViewById(R.id.poultryBtn);
		poultryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				type = 3;
				select(3);
				showMyPoultry();
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back with still no user, for example after leaving the login screen without
		// signing in, closes this screen; otherwise the current tab's data is reloaded.
		if(((UILApplication)getApplicationContext()).getUserInfo() == null){
			MyFarmActivity.this.finish();
		}else{
			reflesh();
		}
	}

	@Override
	public void backAction(View v) {
		this.finish();
	}
	
	
	/**
	 * Gives the chosen button its "_pre" background and the other two their normal ones; for
	 * example, select(2) sets the middle button to treepoultry_bg_pre while the end buttons keep
	 * their plain left and right shapes.
	 */
	private void select(int id){
		switch(id){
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
	/**
	 * Returns whatever fragment currently occupies the container, which can be null before the
	 * first committed transaction has been executed.
	 */
	public Fragment getVisibleFragment() {
	    return getFragmentManager().findFragmentById(R.id.fragmentId);
	}
	
    public void reflesh(){
    	Fragment fm = getVisibleFragment();
    
	    // The reference comparison works only because each tab's fragment is the single instance
	    // created in onCreate; a visible fragment that matches none of them is not refreshed.
	    if(fm == farmFragment){
	    	farmFragment.reflesh();
	    }else if(fm == treeFragment){
	    	treeFragment.reflesh();
	    }else if(fm == poultryFragment){
	    	poultryFragment.reflesh();
	    }
    }

}
