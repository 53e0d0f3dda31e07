/*
 * Lists farms from the server with pull-to-refresh and load-more, and keeps the loaded items in
 * pullLayout.dataList. Every fetch runs on a single-thread executor, so requests run one at a time
 * in the order they are submitted. Each result is applied on the main thread through the inherited
 * handler. Tapping a row opens FarmDetailPageViewerActivity with that farm's JSON as the "farm"
 * extra, and any result coming back from a started activity triggers a refresh.
 */
package com.alledor.activity;

import com.alledor.pulltoreflesh.FarmListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ApiClient;

public class FarmListActivity extends BaseActivity implements PullableLayout.RefreshListener{

    private PullableLayout pullLayout;
    private ListView listView;
    private FarmListAdapter adapter;

    /**
     * Mode selectors for requestFarms: load-more appends a page and refresh replaces the list.
     */
    private final int modeLoadMore = 0;
    private final int modeRefresh = 1;

    /**
     * Held as a string because fetchFarms takes its offset and count as strings.
     */
    private String farmPageSize = "10";

    private Handler handler4 = new Handler();
    /**
     * A single worker thread means a refresh and a load-more never overlap or finish out of order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmlist);
        pullLayout = (PullableLayout) findViewById(R.id.pullableLayout);
        pullLayout.setHeader(new HeaderView(this));
        pullLayout.setFooter(new FooterView(this));
        pullLayout.setRefreshListener(this);
        listView = (ListView) findViewById(R.id.content_view);
        loadFarms();
    }

    /**
     * Fetches the first page (offset 0, count 10) and creates the adapter on the main thread; the
     * adapter is created only here, and the update paths below use it.
     */
    private void loadFarms(){
        final Runnable firstPageTask = new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<JSONObject> farms = ApiClient.fetchFarms(FarmListActivity.this,"0", farmPageSize);
                    // On a null result dataList keeps its previous value, and the adapter is still
                    // built over it.
                    if(farms!=null){
                        pullLayout.dataList = farms;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new FarmListAdapter(FarmListActivity.this,pullLayout.dataList);
                            listView.setAdapter(adapter);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executor.execute(firstPageTask);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataList directly, which matches the rows as long as the
                // adapter was last given dataList.
                JSONObject farm = pullLayout.dataList.get(position);
                Intent intent = new Intent(FarmListActivity.this,FarmDetailPageViewerActivity.class);
                intent.putExtra("farm",farm.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for every request and result code, so changes made on the opened screen appear
        // when the user returns.
        requestFarms(modeRefresh);
    }

    private void requestFarms(int mode){
        switch(mode){
            case modeLoadMore:
                final Runnable loadMoreTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The offset is the number already loaded; for example, with 20 farms
                            // it asks for "20","10". The page is stored in pullLayout.loadedItems
                            // and then captured for the main thread.
                            pullLayout.loadedItems = ApiClient.fetchFarms(FarmListActivity.this, pullLayout.dataList.size()+"", farmPageSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final ArrayList<JSONObject> page = pullLayout.loadedItems;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only a non-empty page is appended; for a null or empty page
                                    // the adapter is still updated and the footer released.
                                    if(page!=null&&page.size()!=0){
                                        pullLayout.dataList.addAll(page);
                                    }
                                    adapter.updateData(pullLayout.dataList);
                                    pullLayout.finishLoad(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };
                executor.execute(loadMoreTask);
                break;
            case modeRefresh:
                final Runnable refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<JSONObject> farms = null;
                        try {
                            // Reloads from 0 as many farms as are shown, or 10 when none are; for
                            // example, 30 shown means 30 from offset 0, so the list keeps its
                            // depth.
                            farms = ApiClient.fetchFarms(FarmListActivity.this,"0", pullLayout.dataList.size()==0?farmPageSize:pullLayout.dataList.size()+"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final ArrayList<JSONObject> list = farms;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null result keeps the current list, so a failed refresh
                                    // does not empty the screen.
                                    if(list!=null){
                                        pullLayout.dataList = list;
                                    }
                                    adapter.updateData(pullLayout.dataList);
                                    pullLayout.finishLoad(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };
                executor.execute(refreshTask);
                break;
        }
    }

    @Override
    public void onRefresh() {
        requestFarms(modeRefresh);
    }

    @Override
    public void onLoadMore() {
        requestFarms(modeLoadMore);
    }
}
