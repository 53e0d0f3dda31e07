/*
 * Opens a single image full screen in a zoomable view, loading it through the ImageLoader
 * singleton with memory and disk caching. The image comes from the "imagePath" intent extra.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.alledor.help.modules.ZoomImageView;
import com.alledor.userclient.R;

import unnamed.ApiClient;

public class ImageDetailsActivity extends Activity {

    private ZoomImageView zoomImageView;
    protected ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_details);

        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);

        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory of
        // large decoded images at the cost of transparency.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        String path = getIntent().getStringExtra("imagePath");
        // The intent must carry "imagePath". Full "http..." URLs are used unchanged, while
        // relative paths get baseUrl in front, so "/img/a.jpg" becomes baseUrl + "/img/a.jpg".
        imageLoader.displayImage(path.startsWith("http") ? path : ApiClient.baseUrl + path, zoomImageView, displayOptions);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
