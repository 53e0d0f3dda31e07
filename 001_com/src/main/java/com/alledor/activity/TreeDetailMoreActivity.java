/*
 * Shows one tree offer, passed in as the "data" JSON extra, with its text fields, up to six photos
 * in a grid, and buttons for the agreement page, photo picking, video recording and buying.
 * onCreate parses the extra into treeDetail, fills the views and builds photos from the non-empty
 * pic1…pic6 paths. ImageAdapter and the grid's click handler both index that same list, so grid
 * position n is photos.get(n). buyAction repeats the sold-out test before anything else, then
 * sends a user without stored info to login and anyone else to BuyActivity with the tree's fields.
 * Images load through the ImageLoader singleton, which must already be initialised;
 * TreeDetailActivity does this before opening this screen.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alledor.userclient.R;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class TreeDetailMoreActivity extends BaseActivity {
    /**
     * Parsed in onCreate and read again by buyAction. Every field is read with optString, so a
     * missing key reads as "".
     */
    JSONObject treeDetail;
    ImageAdapter imageAdapter;
    private GridView gridView;
    protected ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private int currentPage = 1;
    /**
     * Backing list for the grid, the preview screen and ImageAdapter; it is filled only in
     * onCreate.
     */
    ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();

    /**
     * Opens the shared web view with a fixed title and a page path under ApiClient.baseUrl.
     */
    public void agreementAction(final View view) {
        final Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", "租赁与购买说明");
        intent.putExtra("addr", ApiClient.baseUrl + "/Home/Index/agreement_buy");
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tree_detail_more);
        UILApplication.getInstance().addActivity(this);
        final TextView title = (TextView) this.findViewById(R.id.title);
        title.setText("果树详情");
        final String data = this.getIntent().getStringExtra("data");
        try {
            this.treeDetail = new JSONObject(data);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        // Sold out means the "sale" and "sum" strings are equal.
        if (this.treeDetail.optString("sale").equals(this.treeDetail.optString("sum"))) {
            ((Button) this.findViewById(R.id.buybtn)).setText("售罄");
        }
        ((TextView) this.findViewById(R.id.name)).setText(this.treeDetail.optString("name"));

        ((TextView) this.findViewById(R.id.age)).setText("树龄：" + this.treeDetail.optString("age") + "年");
        ((TextView) this.findViewById(R.id.lease)).setText("租期：" + this.treeDetail.optString("lease") + "年");
        ((TextView) this.findViewById(R.id.sale)).setText("售出：" + this.treeDetail.optString("sale") + "棵");
        ((TextView) this.findViewById(R.id.sum)).setText("总数：" + this.treeDetail.optString("sum") + "棵");
        ((TextView) this.findViewById(R.id.price)).setText("价格：" + this.treeDetail.optString("price") + "元/棵");
        ((TextView) this.findViewById(R.id.address)).setText("地址：" + this.getIntent().getStringExtra("address"));
        // Shared singleton; displayImage on it works only once init has run.
        this.imageLoader = ImageLoader.getInstance();
        // Grid options: ic_stub while loading and on failure, ic_empty for an empty URI, caching
        // in memory and on disk, and RGB_565 decoding at 2 bytes per pixel instead of 4.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.imageAdapter = new ImageAdapter();
        this.gridView = (GridView) this.findViewById(R.id.gridview);
        // Each picN that is present and non-empty becomes one photo, prefixed with baseUrl, in the
        // order pic1…pic6. Example: if only pic2 and pic5 are set, photos has 2 entries and grid
        // position 1 shows pic5.
        if (!"".equals(this.treeDetail.optString("pic1"))) {
            photos.add(new PhotoModel(ApiClient.baseUrl + this.treeDetail.optString("pic1")));
        }
        if (!"".equals(this.treeDetail.optString("pic2"))) {
            photos.add(new PhotoModel(ApiClient.baseUrl + this.treeDetail.optString("pic2")));
        }
        if (!"".equals(this.treeDetail.optString("pic3"))) {
            photos.add(new PhotoModel(ApiClient.baseUrl + this.treeDetail.optString("pic3")));
        }
        if (!"".equals(this.treeDetail.optString("pic4"))) {
            photos.add(new PhotoModel(ApiClient.baseUrl + this.treeDetail.optString("pic4")));
        }
        if (!"".equals(this.treeDetail.optString("pic5"))) {
            photos.add(new PhotoModel(ApiClient.baseUrl + this.treeDetail.optString("pic5")));
        }
        if (!"".equals(this.treeDetail.optString("pic6"))) {
            photos.add(new PhotoModel(ApiClient.baseUrl + this.treeDetail.optString("pic6")));
        }

        this.gridView.setAdapter(this.imageAdapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                // The preview receives the whole photos list under "photos" and the tapped index
                // under "position".
                final Intent intent = new Intent(TreeDetailMoreActivity.this, PhotoPreviewActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("photos", TreeDetailMoreActivity.this.photos);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                TreeDetailMoreActivity.this.startActivity(intent);
            }
        });
    }

    // 选择图片
    public void picAction(final View view) {
        // Starts the photo picker with request code 0, the code its result comes back with.
        CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);

    }

    /**
     * Grid adapter over photos: one cell per entry, an item id equal to the position, and each
     * cell's image URL taken from getOriginalPath.
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return TreeDetailMoreActivity.this.photos.size();
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ImageView imageView;
            // Inflates a cell only when no recycled view is offered. In both cases the image is
            // requested again for the current position, so a recycled cell is pointed at this
            // position's photo.
            if (convertView == null) {
                convertView = TreeDetailMoreActivity.this.getLayoutInflater().inflate(
                        R.layout.item_grid_image_notime, parent, false);
                imageView = (ImageView) convertView.findViewById(R.id.image);
            } else {
                imageView = (ImageView) convertView.findViewById(R.id.image);
            }
            TreeDetailMoreActivity.this.imageLoader.displayImage(TreeDetailMoreActivity.this.photos.get(position).getOriginalPath(),
                    imageView, TreeDetailMoreActivity.this.displayOptions);
            return convertView;
        }
    }

    public void recodeVideo(final View view) {
        // The static mode is set before the recorder starts, so anything reading
        // ApiClient.mediaType during that launch sees VIDEO_MODE.
        ApiClient.mediaType = ApiClient.VIDEO_MODE;
        this.startActivity(new Intent(this, MediaRecorderActivity.class));
    }

    // 购买
    public void buyAction(final View view) {
        // Same text comparison as in onCreate: a sold-out tree only shows a toast.
        if (this.treeDetail.optString("sale").equals(this.treeDetail.optString("sum"))) {
            ToastUtil.show(this, "已经售罄啦~");
        } else {
            // The cast requires the application object to be a UILApplication. A null
            // getUserInfo() leads to LoginActivity instead of the purchase.
            final UILApplication application = (UILApplication) this.getApplicationContext();
            if (application.getUserInfo() == null) {
                this.startActivity(new Intent(this, LoginActivity.class));
            } else {
                final Intent intent = new Intent(this, BuyActivity.class);
                intent.putExtra("payType", PayDemoActivity.TREE_PAY);
                // 传送树信息
                intent.putExtra("info", this.treeDetail.toString());
                intent.putExtra("title", this.treeDetail.optString("name"));
                intent.putExtra("subtitle", this.treeDetail.optString("name") + "租赁");
                // price must be a numeric string such as "120.5". Float.parseFloat throws on
                // anything else, including the "" that optString returns for a missing key.
                intent.putExtra("price", Float.parseFloat(this.treeDetail.optString("price")));
                intent.putExtra("sum", this.treeDetail.optString("sum"));
                intent.putExtra("sale", this.treeDetail.optString("sale"));
                this.startActivity(intent);
            }
        }
    }
}
