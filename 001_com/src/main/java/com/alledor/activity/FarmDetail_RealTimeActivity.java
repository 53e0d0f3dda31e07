/*
 * Shows a grid of one farm's photos and videos, loaded from the server in pages of 20 through
 * pull-to-refresh. It depends on the static farmInfo and farmActivity being set by the hosting
 * activity before it is created. LoadMediaTask fetches on a background thread and posts the list
 * change to mainHandler; onPostExecute then ends the pull animation and refreshes
 * MediaGridAdapter. mediaItems and photos are filled together, with one entry each per server
 * item, so a grid position indexes both lists alike.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alledor.pulltoreflesh.FooterView;
import com.alledor.pulltoreflesh.HeaderView;
import com.alledor.pulltoreflesh.PullableLayout;
import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class FarmDetail_RealTimeActivity extends BaseActivity implements PullableLayout.RefreshListener {

    /**
     * Assigned by the hosting activity before this one starts, and supplies the farm_id for every
     * fetch.
     */
    public static JSONObject farmInfo;
    /**
     * Its class decides whether the title bar actions are shown, and it is the context for the
     * upload dialog.
     */
    public static Activity farmActivity;
    /**
     * Raw server items in grid order; its size is also the offset for the next page and the count
     * for a refresh.
     */
    List<JSONObject> mediaItems = new ArrayList<>();

    private PullableLayout pullLayout;
    private GridView gridView;
    private ProgressDialog uploadDialog;

    /**
     * Holds one PhotoModel per item, built from the full URL and kept parallel to mediaItems; the
     * whole list is handed to the preview screen.
     */
    ArrayList<PhotoModel> photos = new ArrayList<>();


    protected ImageLoader imageLoader ;

    DisplayImageOptions displayOptions;

    int pageCount;

    Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init(this);
        setContentView(R.layout.farm_realtime);
        TextView titlebar = (TextView) findViewById(R.id.title);
        titlebar.setText("农场实景");
        // Only when the host is MyFarmDetailActivity is the title bar made visible and this
        // activity registered with the application's activity list.
        if(farmActivity.getClass()==MyFarmDetailActivity.class){
            LinearLayout btneditbox = (LinearLayout) findViewById(R.id.titlebar);
            btneditbox.setVisibility(View.VISIBLE);
            UILApplication.getInstance().addActivity(this);
        }
        else{
            LinearLayout btneditbox = (LinearLayout) findViewById(R.id.titlebar);
            btneditbox.setVisibility(View.GONE);
        }
        // The dialog is built on the host activity, not on this child.
        uploadDialog = new ProgressDialog(farmActivity);
        uploadDialog.setMessage("正在上传...");
        uploadDialog.setCancelable(false);

        initPullLayout();

        imageLoader = ImageLoader.getInstance();
        // Shows the stub image while loading or for an empty URI and the empty image on failure;
        // RGB_565 uses two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        adapter = new MediaGridAdapter();
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        // The first load takes the load-more path, which with mediaItems empty asks for 20 items
        // from offset 0.
        new LoadMediaTask().execute("TYPE_GETMORE");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Videos are recognised by "mp4" in the full URL held in photos; images open the
                // preview with the whole photos list and the tapped position.
                if(photos.get(position).getOriginalPath().contains("mp4")){
                    playMedia(position);
                }
                else{
                    Intent intent = new Intent(FarmDetail_RealTimeActivity.this, PhotoPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", photos);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        pageCount = ApiClient.getPageCount(this);
    }

    public void initPullLayout(){
        pullLayout = (PullableLayout) findViewById(R.id.pullableLayout);
        pullLayout.setHeader(new HeaderView(this));
        pullLayout.setFooter(new FooterView(this));
        pullLayout.setRefreshListener(this);
    }

    public void picAction(View view){

        CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
    }

    public void recodeVideo(View view){
        // Sets the shared ApiClient.mediaType to VIDEO_MODE before opening the recorder.
        ApiClient.mediaType = ApiClient.VIDEO_MODE;
        Intent intent = new Intent(this,MediaRecorderActivity.class);
        startActivity(intent);
    }

    private void playMedia(int position){
        // The server URL picks the viewer: a URL containing ".mp4" opens in a web view at baseUrl
        // plus url, and anything else opens the image detail screen.
        String url = this.mediaItems.get(position).optString("url");
        if(url.contains(".mp4")){
            Intent intent = new Intent(this,WebviewActivity.class);
            intent.putExtra("addr", ApiClient.baseUrl+url);
            intent.putExtra("title","农场动态");
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(this, ImageDetailsActivity.class);
            intent.putExtra("imagePath", ApiClient.baseUrl+url);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A refresh reloads from offset 0 rather than appending.
        new LoadMediaTask().execute("TYPE_REFERSH");
    }

    @Override
    public void onLoadMore() {
        new LoadMediaTask().execute("TYPE_GETMORE");
    }

    MediaGridAdapter adapter;

    public void showVideoAction(View view){
        ToastUtil.show(this,"农场直播建设中...");
    }

    public class MediaGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; item data is read from mediaItems by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image;
            // Inflates only when there is no recycled view; in both cases the image view is looked
            // up again.
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                image = (ImageView) convertView.findViewById(R.id.image);
            }
            else{
                image = (ImageView) convertView.findViewById(R.id.image);
            }
            TextView dateTxt = (TextView) convertView.findViewById(R.id.time);
            dateTxt.setText(mediaItems.get(position).optString("date"));
            // Video items get a fixed icon, while images load the thumbnail field from baseUrl
            // with the shared display options.
            if(mediaItems.get(position).optString("url").contains(".mp4")){
                image.setImageResource(R.drawable.videoicon);
            }
            else{
                imageLoader.displayImage(ApiClient.baseUrl+mediaItems.get(position).optString("thumbnail"),image,displayOptions);
            }
            return convertView;
        }
    }

    /**
     * Yields no bytes and returns null; its real output is the list change it posts to the main
     * thread.
     */
    public class LoadMediaTask extends AsyncTask<String,Integer,byte[]> {
        @Override
        protected byte[] doInBackground(String... params) {
            return loadMedia(params);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            handleResult(bytes);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected byte[] loadMedia(String... params) {
            // params[0] selects the mode and is compared by reference with the same literals this
            // class passes to execute; Java interns string literals, so these calls match.
            if("TYPE_REFERSH"==params[0]){
                String farmId = farmInfo.optString("farm_id");
                // Refetches from offset 0 as many items as are already shown, or 20 when none are;
                // for example, after 45 items it asks for 45 starting at 0, so the grid keeps its
                // length.
                List<JSONObject> dataList = ApiClient.fetchMedia(FarmDetail_RealTimeActivity.this, farmId, "0", mediaItems.size()==0?"20"+"":mediaItems.size()+"");
                // The lists change only on the main thread, and this post is queued before
                // onPostExecute, so the adapter is notified after the lists are updated.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result from a failed fetch leaves both lists as they were.
                        if (dataList != null) {
                            mediaItems.clear();
                            photos.clear();
                            for(JSONObject obj:dataList) {
                                mediaItems.add(obj);
                                photos.add(new PhotoModel(ApiClient.baseUrl+obj.optString("url")));
                            }
                        }
                    }
                });
            }
            else if("TYPE_GETMORE"==params[0]){
                String farmId = farmInfo.optString("farm_id");
                // Load-more asks for 20 items starting at the current count; for example, with 40
                // loaded it sends offset "40" and count "20", and the results are appended.
                List<JSONObject> dataList = ApiClient.fetchMedia(FarmDetail_RealTimeActivity.this, farmId, mediaItems.size()+"", "20");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList != null) {
                            for(JSONObject obj:dataList) {
                                mediaItems.add(obj);
                                photos.add(new PhotoModel(ApiClient.baseUrl+obj.optString("url")));
                            }
                        }
                    }
                });
            }
            return null;
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected void handleResult(byte[] result) {
            super.onPostExecute(result);
            // Ends whichever pull animation started this task, then redraws the grid from the
            // lists the posted runnable has already updated.
            pullLayout.finishLoad(null);
            adapter.notifyDataSetChanged();
        }
    }
}
