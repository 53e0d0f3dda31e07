/*
 * Hosts three child screens for one farm inside a swipeable pager with a matching tab strip.
 * onCreate parses the farm JSON from the "farm" extra and shows its name. It then copies that JSON
 * into static fields of the three child activities before initViews starts them, because each
 * child reads those fields while it is being created. initPages runs the children through the
 * local activity manager and gives their decor views to FarmPagerAdapter. Each page swipe calls
 * selectTab, so the tab colours and the button label follow the visible page.
 */
package com.alledor.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;

public class FarmDetailPageViewerActivity extends ActivityGroup {

    private ViewPager viewPager;
    private ArrayList<View> pageViews;

    private ArrayList<View> tabViews;
    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    private Button tabButton;

    /**
     * Indexed by page position, so this order must match the order in which initPages adds the
     * pages.
     */
    String[] tabTitles = new String[]{"农场区块","实时农场","农场简介" };

    private JSONObject farmInfo;

    final int defaultPage=0;
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init(this);
        setContentView(R.layout.farm_detail_gallary);

        UILApplication.getInstance().addActivity(this);
        try {
            // The extra must hold a JSON object string, as FarmListActivity builds with
            // farm.toString(); a parse error is only printed.
            farmInfo = new JSONObject(getIntent().getStringExtra("farm"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText(this.farmInfo.optString("farm_name"));
        // These assignments must run before initViews, because initPages starts the child
        // activities and they read these statics while they are created.
        FarmDetail_GreenHouseActivity.farmData = farmInfo;
        FarmDetail_RealTimeActivity.farmInfo = farmInfo;
        // FarmDetail_RealTimeActivity compares this reference's class with MyFarmDetailActivity,
        // so when it is hosted here its title bar actions stay hidden.
        FarmDetail_RealTimeActivity.farmActivity = this;
        try {
            FarmDetail_FarmInfoActivity.farmId = farmInfo.getString("farm_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
        initData();
    }

    public void backAction(View view){
        finish();
    }

    void initViews(){

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabViews = new ArrayList<>();
        tabOne = (TextView) findViewById(R.id.one);
        tabTwo = (TextView) findViewById(R.id.two);
        tabThree = (TextView) findViewById(R.id.three);
        tabViews.add(tabOne);
        tabViews.add(tabTwo);
        tabViews.add(tabThree);
        tabButton = (Button) findViewById(R.id.item_button);
        initPages();
        // Sets the highlight for the starting page directly instead of through the pager listener.
        selectTab(defaultPage);
    }

    void initData(){

    }

    /**
     * Whitens tab i, greys every other tab and puts tabTitles[i] on the button; for example, i=1
     * whitens the second tab and shows the second title.
     */
    public void selectTab(int i){
        for(int j=0;j<tabViews.size();j++){
            if(i==j){
                tabViews.get(j).setBackgroundColor(Color.WHITE);
                tabButton.setText(tabTitles[j]);
            }
            else {
                tabViews.get(j).setBackgroundColor(Color.GRAY);
            }
        }
    }

    void initPages(){
        pageViews = new ArrayList<>();
        Intent intent1 = new Intent(this,FarmDetail_GreenHouseActivity.class);
        // Each child starts under its own id, and its window's decor view becomes the page
        // content, so the child keeps running inside this group.
        Window window1 = getLocalActivityManager().startActivity("greenhouse", intent1);
        View view1 = window1.getDecorView();

        Intent intent2 = new Intent(this,FarmDetail_RealTimeActivity.class);
        Window window2 = getLocalActivityManager().startActivity("realtime", intent2);
        View view2 = window2.getDecorView();

        Intent intent3 = new Intent(this,FarmDetail_FarmInfoActivity.class);
        Window window3 = getLocalActivityManager().startActivity("farminfo", intent3);
        View view3 = window3.getDecorView();

        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        viewPager.setAdapter(new FarmPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Serves the three page views built in initPages; nothing is inflated here, and pages are only
     * attached and detached.
     */
    class FarmPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key object.
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View view, int i, Object o) {
            ViewPager viewPager = (ViewPager) view;
            // Detaching leaves the view in pageViews, so it can be added again when the user
            // swipes back to it.
            viewPager.removeView(pageViews.get(i));
        }

        @Override
        public Object instantiateItem(View view, int i) {
            ViewPager viewPager = (ViewPager) view;
            viewPager.addView(pageViews.get(i));
            return pageViews.get(i);
        }

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
