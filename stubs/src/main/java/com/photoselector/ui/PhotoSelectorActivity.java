// Stand-in for the photoselector library's picker: lists the device's pictures (MediaStore), lets the
// user tick several and returns them as extras "photos" (ArrayList<PhotoModel> of local paths).
package com.photoselector.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * Reads the DATA path of each external MediaStore image, newest first, into paths before building
 * the screen; tapping a cell toggles its path in selected, relabels the done button with the new
 * count and redraws the grid. Done wraps selected, in tap order, as PhotoModel objects and returns
 * RESULT_OK, so with nothing ticked an empty list comes back.
 */
public class PhotoSelectorActivity extends Activity {

	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private Button doneButton;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
			c.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(0xFFEEEEEE);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextColor(Color.BLACK);
		title.setTextSize(18);
		title.setPadding(20, 20, 20, 20);
		bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
		doneButton = new Button(this);
		doneButton.setText("完成(0)");
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				for (String path : selected) {
					photos.add(new PhotoModel(path));
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("photos", photos);
				setResult(RESULT_OK, new Intent().putExtras(bundle));
				finish();
			}
		});
		bar.addView(doneButton);
		root.addView(bar);

		TextView empty = new TextView(this);
		empty.setText("没有图片");
		empty.setTextColor(Color.DKGRAY);
		empty.setPadding(20, 20, 20, 20);
		root.addView(empty);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setHorizontalSpacing(4);
		grid.setVerticalSpacing(4);
		grid.setEmptyView(empty);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(PhotoSelectorActivity.this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setLayoutParams(new AbsListView.LayoutParams(-1, 240));
				}
				boolean on = selected.contains(paths.get(position));
				// a ticked picture gets a green frame
				image.setPadding(on ? 10 : 0, on ? 10 : 0, on ? 10 : 0, on ? 10 : 0);
				image.setBackgroundColor(on ? 0xFF4CAF50 : Color.TRANSPARENT);
				ImageLoader.getInstance().displayImage("file://" + paths.get(position), image);
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!selected.remove(path)) {
					selected.add(path);
				}
				doneButton.setText("完成(" + selected.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
	}
}
