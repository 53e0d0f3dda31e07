/*
 * Binds a mixed list of farm items to rows that show an icon, a type label, name, farm name and
 * address, recycling views through a ViewHolder. Tapping the icon opens either the tree or the
 * poultry detail screen, chosen from TreePoultryListActivity.selectedTab at the moment of the tap,
 * and passes the item as JSON text. refresh replaces the list and redraws.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.activity.PoultryDetailActivity;
import com.alledor.activity.TreeDetailActivity;
import com.alledor.activity.TreePoultryListActivity;
import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TreePoultryListAdapter extends BaseAdapter {
	Context context;
	List<JSONObject> items;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	/**
	 * Shown as the type on every row, whatever the item is. It is public, so a caller can change
	 * it before rows are bound.
	 */
	public String fruitTreeLabel = "果树";

	public void setItems(List<JSONObject> newItems) {
		this.items = newItems;
	}

	public TreePoultryListAdapter(Context c, List<JSONObject> items) {
		this.context = c;
		this.items = items;

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_stub) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(10))// 设置成圆角图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		// A null list from setItems or refresh fails here.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they do not follow an item when the list changes.
		return i;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		
		final ViewHolder holder;

		// A new row inflates treepoultry_list_item and caches its views in a holder. A recycled
		// row only rebinds text, image and listener.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.treepoultry_list_item, null);

			ImageView image = (ImageView) view.findViewById(R.id.img);
			TextView type = (TextView) view.findViewById(R.id.type);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView farmName = (TextView) view.findViewById(R.id.farm_name);
			TextView address = (TextView) view.findViewById(R.id.addr);
			// The icon comes from icon_url, not pic1, appended to ApiClient.baseUrl.
			imageLoader.displayImage(
					ApiClient.baseUrl + items.get(index).optString("icon_url"),
					image, displayOptions);

			type.setText(fruitTreeLabel);
			name.setText(items.get(index).optString("name"));
			farmName.setText(items.get(index).optString("farm_name"));
			address.setText("地址："+items.get(index).optString("address"));
			
			holder = new ViewHolder();
			holder.image = image;
			holder.type = type;
			holder.name = name;
			holder.farmName = farmName;
			holder.address = address;
			view.setTag(holder);
			
			// Only the image is clickable; tapping elsewhere on the row does not open the detail
			// screen.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject jsonObject = items
							.get(index);
					Intent intent ;
					// The tab is read at tap time. Value 2 opens the tree detail with the extra
					// "treeInfo"; any other value opens the poultry detail with "poultryInfo".
					if(TreePoultryListActivity.selectedTab == 2){
						intent = new Intent(context,TreeDetailActivity.class);
						intent.putExtra("treeInfo", jsonObject.toString());
					}else{
						intent = new Intent(context,PoultryDetailActivity.class);
						intent.putExtra("poultryInfo", jsonObject.toString());
					}

					context.startActivity(intent);
				}
			});

		} else {
			holder = (ViewHolder) view.getTag();
			imageLoader.displayImage(
					ApiClient.baseUrl + items.get(index).optString("icon_url"),
					holder.image, displayOptions);

			holder.type.setText(fruitTreeLabel);
			holder.name.setText(items.get(index).optString("name"));
			holder.farmName.setText(items.get(index).optString("farm_name"));
			holder.address.setText("地址："+items.get(index).optString("address"));

			// A new listener is bound on every reuse so that its captured index matches the item
			// now shown.
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject jsonObject = items
							.get(index);
					Intent intent ;
					if(TreePoultryListActivity.selectedTab == 2){
						intent = new Intent(context,TreeDetailActivity.class);
						intent.putExtra("treeInfo", jsonObject.toString());
					}else{
						intent = new Intent(context,PoultryDetailActivity.class);
						intent.putExtra("poultryInfo", jsonObject.toString());
					}

					context.startActivity(intent);
				}
			});
		}
		

		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView type;
		TextView name;
		TextView farmName;
		TextView address;
	}

	/**
	 * Accepts only an ArrayList, although setItems takes any List.
	 */
	public void refresh(ArrayList<JSONObject> newItems) {
		this.setItems(newItems);
		super.notifyDataSetChanged();
	}
}
