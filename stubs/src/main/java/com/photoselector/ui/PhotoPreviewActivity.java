// Stand-in for the photoselector library's preview: pages through the Bundle's "photos"
// (ArrayList<PhotoModel>, local paths or URLs) starting at "position".
package com.photoselector.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

import java.util.List;

/**
 * Each page is a new ImageView added to the pager and removed again in destroyItem; the counter
 * above shows the page number over the total, so position 0 of 3 gives 1/3, and it follows every
 * page change.
 */
public class PhotoPreviewActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		final List<PhotoModel> photos = (List<PhotoModel>) bundle.getSerializable("photos");
		int position = bundle.getInt("position");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		final TextView counter = new TextView(this);
		counter.setTextColor(Color.BLACK);
		counter.setTextSize(18);
		counter.setPadding(20, 20, 20, 20);
		counter.setText((position + 1) + "/" + photos.size());
		root.addView(counter);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int index) {
				ImageView image = new ImageView(PhotoPreviewActivity.this);
				container.addView(image);
				String path = photos.get(index).getOriginalPath();
				// a local path is handed to the image loader as a file: URI
				ImageLoader.getInstance().displayImage(
						path.startsWith("/") ? "file://" + path : path, image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int index, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				counter.setText((index + 1) + "/" + photos.size());
			}
		});
		pager.setCurrentItem(position);
		root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
	}
}
