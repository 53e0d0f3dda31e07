/*
 * Full-screen swipeable gallery. It reads an array of image URLs and a start index from intent
 * extras and builds one page per URL. After recreation it returns to the last page viewed, saved
 * under "STATE_POSITION". Each page shows a spinner while ImageLoader fetches its image and a
 * toast naming the failure type if loading fails; once the image has loaded, tapping it opens
 * ImageDetailsActivity for that URI.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alledor.userclient.R;


public class ImagePagerActivity extends com.yixia.camera.demo.ui.BaseActivity{
	ViewPager viewPager;
	 /**
	  * Shared by every page: memory caching, exact scaling to the view size, RGB_565 decoding and
	  * a 300 ms fade-in.
	  */
	 DisplayImageOptions displayOptions;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		Bundle bundle = getIntent().getExtras();
		// Callers must put both extras under these exact keys. The position defaults to 0 when its
		// extra is absent.
		String[] imageUrls = bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		int pagerPosition = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);

		// A saved position overrides the one from the intent, so recreation, for example on
		// rotation, keeps the page the user was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt("STATE_POSITION");
		}
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
		.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
		.build();

		ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page shown so onCreate can restore it under the same key.
		outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
	}

	class ImagePagerAdapter extends PagerAdapter {

		private String[] urls;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] urls) {
			this.urls = urls;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			// One page per URL, so the index range is 0 to urls.length - 1.
			return urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated with attachToRoot false because the layout is added to the pager explicitly
			// once the image load has been started.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The listener callbacks set the spinner's visibility and, on success, attach the tap
			// handler.
			ImageLoader.getInstance().displayImage(urls[position], imageView, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					}
					Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					
					// The click handler is attached only after a successful load, so a failed page
					// never opens the details screen. The "imagePath" extra carries the image URI
					// string.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ImagePagerActivity.this, ImageDetailsActivity.class);
							intent.putExtra("imagePath", imageUri);
							startActivity(intent);
						}
					});
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			// The inflated layout is both the page view and its key, which is why isViewFromObject
			// only tests whether the two are equal.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter saves no state of its own; the current page is saved in
			// onSaveInstanceState instead.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
