package com.alledor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.alledor.help.modules.ZoomImageView;
import com.alledor.userclient.R;

import unnamed.ApiClient;
import unnamed.DisplayImageOptions2;
import unnamed.ImageLoader2;

public class ImageDetailsActivity extends Activity {

    private ZoomImageView zoomImageView;
    protected ImageLoader2 imageLoader;
    DisplayImageOptions2 displayOptions;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_details);

        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);

        imageLoader = ImageLoader2.getInstance();
        displayOptions = new DisplayImageOptions2.DisplayImageOptionsBuilder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        String path = getIntent().getStringExtra("imagePath");
        imageLoader.displayImage(ApiClient.baseUrl + path, zoomImageView, displayOptions);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
