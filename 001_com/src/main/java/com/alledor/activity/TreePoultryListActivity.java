/*
 * Lists trees or poultry behind two tab buttons, with pull-to-refresh and load-more, and opens the
 * matching detail screen for a tapped row. The lists are kept in dataCache under "treeList" and
 * "poultryList", and items holds the one on screen. The static selectedTab decides which key,
 * which ApiClient call and which detail screen apply. onCreate resets the tab to trees and calls
 * loadCachedData, which builds the adapter that loadData reuses; the tab buttons ignore taps until
 * it exists. All network and cache work goes to a single-thread executor, so tasks run one at a
 * time in submission order, and each result is applied through handler.
 */
package com.alledor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import unnamed.TreePoultryListAdapter;

public class TreePoultryListActivity extends BaseActivity implements PullableLayout.RefreshListener {
    private TreePoultryListAdapter adapter;
    /**
     * The list on screen and the one row clicks index. Tab switches and refreshes replace it, and
     * load-more grows it in place.
     */
    private ArrayList<JSONObject> items;
    /**
     * Page size for load-more and the fallback count for refreshing an empty list. pageSizeText
     * holds the same number as the string ApiClient takes.
     */
    private final int listPageSize = 10;
    private String pageSizeText = ((Integer) this.listPageSize).toString();
    /**
     * Mode codes for loadData; only their distinctness matters, because loadData compares them
     * with ==.
     */
    private final int refreshMode = 0;
    private final int loadMoreMode = 4;
    private final int initialMode = 1;
    /**
     * One worker thread, so a refresh and a load-more queued after it never fetch at the same
     * time.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Written by load-more tasks on the worker; each task copies it to a local right after its
     * fetch.
     */
    private ArrayList<JSONObject> nextPage;
    private ListView listView;
    private PullableLayout pullLayout;
    /**
     * Static, so the adapter can read it. 2 is trees and 3 is poultry. Each new screen starts on
     * trees, the list loadCachedData shows.
     */
    public static int selectedTab = 2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.treepoultrylist);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("正在获取数据...");
        this.progressDialog.setCancelable(false);

        this.pullLayout = (PullableLayout) this.findViewById(R.id.pullableLayout);
        this.pullLayout.setHeader(new HeaderView(this));
        this.pullLayout.setFooter(new FooterView(this));

        this.pullLayout.setRefreshListener(this);
        this.listView = (ListView) this.findViewById(R.id.content_view);

        selectedTab = 2;
        this.loadCachedData();
        ((Button) this.findViewById(R.id.treeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Until the first list arrives there is no adapter.
                if (TreePoultryListActivity.this.adapter == null) {
                    return;
                }
                // The tab is set before loadData, which branches on selectedTab. The selected
                // tab's button gets the _pre background.
                TreePoultryListActivity.selectedTab = 2;
                ((Button) TreePoultryListActivity.this.findViewById(R.id.treeBtn))
                        .setBackgroundResource(R.drawable.conner_btn_left_pre);
                ((Button) TreePoultryListActivity.this.findViewById(R.id.poultryBtn))
                        .setBackgroundResource(R.drawable.conner_btn_right);

                // Shown here and cancelled inside loadData, either at once on a cache hit or when
                // a refresh result is applied.
                TreePoultryListActivity.this.progressDialog.show();
                TreePoultryListActivity.this.loadData(TreePoultryListActivity.this.initialMode);
            }
        });
        ((Button) this.findViewById(R.id.poultryBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (TreePoultryListActivity.this.adapter == null) {
                    return;
                }
                // Poultry is tab 3; the steps match the tree button with the backgrounds swapped.
                TreePoultryListActivity.selectedTab = 3;
                ((Button) TreePoultryListActivity.this.findViewById(R.id.treeBtn))
                        .setBackgroundResource(R.drawable.conner_btn_left);
                ((Button) TreePoultryListActivity.this.findViewById(R.id.poultryBtn))
                        .setBackgroundResource(R.drawable.conner_btn_right_pre);

                TreePoultryListActivity.this.progressDialog.show();
                TreePoultryListActivity.this.loadData(TreePoultryListActivity.this.initialMode);
            }
        });
    }

    /**
     * Fills items with the cached tree list or, if there is none, the first ten trees from the
     * network. It stores that list in the cache, then builds the adapter and sets it on listView
     * through handler. The row click listener is attached right away, before any data arrives.
     */
    private void loadCachedData() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed cache read is only logged, and items stays unfilled, so the network
                    // fetch below runs.
                    TreePoultryListActivity.this.items = TreePoultryListActivity.this.dataCache.getList("treeList");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if ((TreePoultryListActivity.this.items == null)
                            || (TreePoultryListActivity.this.items.size() == 0)) {
                        final ArrayList<JSONObject> list = ApiClient.getTreeList(TreePoultryListActivity.this, "0",
                                "10");
                        // If the fetch fails, items keeps what the cache gave (null or empty), and
                        // that is what gets stored and shown.
                        if (list != null) {
                            TreePoultryListActivity.this.items = list;
                        }
                        TreePoultryListActivity.this.dataCache.putList("treeList",
                                TreePoultryListActivity.this.items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TreePoultryListActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 加载listview
                            TreePoultryListActivity.this.adapter = new TreePoultryListAdapter(
                                    TreePoultryListActivity.this, TreePoultryListActivity.this.items);
                            TreePoultryListActivity.this.listView.setAdapter(TreePoultryListActivity.this.adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position indexes items, the list that loadData hands to the adapter. Tab 2 opens
                // TreeDetailActivity with the row under "treeInfo", the extra it parses; any other
                // tab opens PoultryDetailActivity with "poultryInfo".
                final JSONObject info = TreePoultryListActivity.this.items.get(position);
                Intent intent;
                if (TreePoultryListActivity.selectedTab == 2) {
                    intent = new Intent(TreePoultryListActivity.this, TreeDetailActivity.class);
                    intent.putExtra("treeInfo", info.toString());
                } else {
                    intent = new Intent(TreePoultryListActivity.this, PoultryDetailActivity.class);
                    intent.putExtra("poultryInfo", info.toString());
                }

                TreePoultryListActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Dispatches on mode: initialMode shows the current tab's cached list or falls back to a
     * refresh, refreshMode refetches from offset 0, and loadMoreMode appends the next page. The
     * adapter's fruitTreeLabel is set to the tab's label on each switch and refresh.
     */
    private void loadData(final int mode) {
        if (mode == this.initialMode) {
            if (selectedTab == 2) {
                this.adapter.fruitTreeLabel = "果树";
                this.items = this.dataCache.getList("treeList");
                // If nothing is cached for this tab, a refresh runs instead, and the dialog stays
                // up until its result is applied.
                if ((this.items == null) || (this.items.size() == 0)) {
                    this.loadData(this.refreshMode);
                } else {
                    this.progressDialog.cancel();
                    this.adapter.refresh(this.items);
                }
            } else if (selectedTab == 3) {
                // Same steps for poultry, under the "poultryList" key.
                this.adapter.fruitTreeLabel = "家禽";
                this.items = this.dataCache.getList("poultryList");
                if ((this.items == null) || (this.items.size() == 0)) {
                    this.loadData(this.refreshMode);
                } else {
                    this.progressDialog.cancel();
                    this.adapter.refresh(this.items);
                }
            }
        } else if (mode == this.refreshMode) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The list this refresh replaces. A tab switch meanwhile puts the other tab's
                    // list in items, which the result then leaves alone.
                    final ArrayList<JSONObject> shown = TreePoultryListActivity.this.items;
                    // Stays null if the fetch throws, and the posted step treats that like a
                    // failed fetch.
                    ArrayList<JSONObject> list = null;
                    try {
                        if (TreePoultryListActivity.selectedTab == 2) {
                            // The cache entry is dropped before the fetch and written again after
                            // it, even with null when the fetch fails. Example: with 30 rows
                            // shown, the request uses offset "0" and count "30".
                            TreePoultryListActivity.this.dataCache.remove("treeList");
                            // Refetches as many rows as are shown. An empty list uses "10".
                            list = ApiClient.getTreeList(TreePoultryListActivity.this, "0",
                                    shown.size() == 0 ? TreePoultryListActivity.this.pageSizeText
                                            : "" + shown.size());
                            TreePoultryListActivity.this.adapter.fruitTreeLabel = "果树";
                            TreePoultryListActivity.this.dataCache.putList("treeList",
                                    list);
                        } else {
                            // Poultry path: the same steps with getPoultryList and the
                            // "poultryList" key.
                            TreePoultryListActivity.this.dataCache.remove("poultryList");
                            list = ApiClient.getPoultryList(TreePoultryListActivity.this, "0",
                                    shown.size() == 0 ? TreePoultryListActivity.this.pageSizeText
                                            : "" + shown.size());
                            TreePoultryListActivity.this.adapter.fruitTreeLabel = "家禽";
                            TreePoultryListActivity.this.dataCache.putList("poultryList",
                                    list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final ArrayList<JSONObject> fetched = list;
                    // The result is applied 1000 ms after the fetch returns, so
                    // progressDialog.cancel and finishLoad run at least one second after it.
                    TreePoultryListActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TreePoultryListActivity.this.progressDialog.cancel();
                                // A failed fetch (null) keeps the rows shown.
                                if ((fetched != null) && (TreePoultryListActivity.this.items == shown)) {
                                    TreePoultryListActivity.this.items = fetched;
                                }
                                // The adapter is refreshed with items whether or not it changed,
                                // and finishLoad runs for failed and stale results too.
                                TreePoultryListActivity.this.adapter.refresh(TreePoultryListActivity.this.items);
                                TreePoultryListActivity.this.pullLayout.finishLoad(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            });

        } else if (mode == this.loadMoreMode) {
            if (selectedTab == 2) {
                this.executor.execute(new Runnable() {
                    public void run() {
                        // Captured before the fetch: its size is the offset, and it is the list
                        // the page is appended to. Example: with 20 rows shown, the request uses
                        // offset "20" and count "10".
                        final ArrayList<JSONObject> shown = TreePoultryListActivity.this.items;
                        try {
                            TreePoultryListActivity.this.nextPage = ApiClient.getTreeList(TreePoultryListActivity.this, ""
                                    + shown.size(),
                                    "" + TreePoultryListActivity.this.pageSizeText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Snapshot of the shared nextPage taken right after this task's fetch, so
                        // a later load-more that reassigns it cannot change what this runnable
                        // appends.
                        final ArrayList<JSONObject> page = TreePoultryListActivity.this.nextPage;
                        TreePoultryListActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Appends to the list the page was asked for, which is no
                                    // longer items after a tab switch.
                                    if ((page != null) && (page.size() != 0)) {
                                        shown.addAll(page);
                                        // The whole grown list replaces the cached one, so
                                        // switching back to this tab shows the extra rows.
                                        TreePoultryListActivity.this.dataCache.putList("treeList", shown);
                                    }
                                    // items is refreshed rather than shown, so after a tab switch
                                    // the adapter keeps showing the other tab.
                                    TreePoultryListActivity.this.adapter.refresh(TreePoultryListActivity.this.items);
                                    TreePoultryListActivity.this.pullLayout.finishLoad(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    };
                });
            } else if (selectedTab == 3) {
                // Poultry load-more: the tree steps with getPoultryList and the "poultryList" key.
                this.executor.execute(new Runnable() {
                    public void run() {
                        final ArrayList<JSONObject> shown = TreePoultryListActivity.this.items;
                        try {
                            TreePoultryListActivity.this.nextPage = ApiClient.getPoultryList(TreePoultryListActivity.this, ""
                                    + shown.size(),
                                    "" + TreePoultryListActivity.this.pageSizeText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final ArrayList<JSONObject> page = TreePoultryListActivity.this.nextPage;
                        TreePoultryListActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Appends to the list the page was asked for, which is no
                                    // longer items after a tab switch.
                                    if ((page != null) && (page.size() != 0)) {
                                        shown.addAll(page);
                                        TreePoultryListActivity.this.dataCache.putList("poultryList", shown);
                                    }
                                    TreePoultryListActivity.this.adapter.refresh(TreePoultryListActivity.this.items);
                                    TreePoultryListActivity.this.pullLayout.finishLoad(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    };
                });
            }
        }
    }

    /**
     * Both gestures act on whichever tab selectedTab names when they fire.
     */
    @Override
    public void onRefresh() {
        this.loadData(this.refreshMode);
    }

    @Override
    public void onLoadMore() {
        this.loadData(this.loadMoreMode);
    }
}
