/*
 * Backs a ListView of poultry records, each a JSONObject, showing name, price, age in months, an
 * address passed through ApiClient.formatAddress, a datetime and a paid/expired badge. Each
 * inflated mypoultry_list_item row keeps its TextViews in a PoultryViewHolder tag so recycled rows
 * only rebind text. updateData swaps the list and triggers a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的家禽列表数据适配器
 */
public class PoultryAdapter extends BaseAdapter {

	Context context;
	/**
	 * Backing list indexed by getCount, getItem and getView; replace it through updateData so the
	 * ListView is told.
	 */
	ArrayList<JSONObject> poultries;

	public PoultryAdapter(Context context, ArrayList<JSONObject> poultries) {
		this.context = context;
		this.poultries = poultries;
	}

	/**
	 * Changes the reference only; without notifyDataSetChanged the rows on screen are not
	 * refreshed.
	 */
	public void setPoultries(ArrayList<JSONObject> poultries) {
		this.poultries = poultries;
	}

	@Override
	public int getCount() {
		return poultries.size();
	}

	@Override
	public Object getItem(int i) {
		return poultries.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// No recycled view: inflate once, find the children, bind them, then keep the references
		// in a holder tag.
		if (view == null) {
			// 只有在第一次使用此布局的时候会调用此构造方法，后面都会调用下面的方法
			view = LayoutInflater.from(context).inflate(
					R.layout.mypoultry_list_item, null);
			TextView poultryNameView = (TextView) view
					.findViewById(R.id.poultry_name);
			TextView priceView = (TextView) view.findViewById(R.id.price);
			TextView ageView = (TextView) view.findViewById(R.id.month);
			TextView addressView = (TextView) view.findViewById(R.id.address);
			TextView datetime = (TextView) view.findViewById(R.id.datetime);
			TextView statusTV = (TextView) view.findViewById(R.id.statusTV);

			poultryNameView.setText(poultries.get(position)
					.optString("poultry_name"));
			priceView.setText("价格："
					+ poultries.get(position).optString("price") + "元");
			ageView.setText("月龄："
					+ poultries.get(position).optString("month") + " 个月");
			// The raw address string is shown only after ApiClient.formatAddress, with its result
			// placed after the "地址：" label.
			addressView.setText("地址："
					+ ApiClient.formatAddress(poultries.get(position)
							.optString("address")));
			datetime.setText(poultries.get(position).optString("datetime"));

			// 判读是不是过期
			if (ApiClient.isExpired(poultries.get(position).optString(
					"datetime"))) {
				statusTV.setText("已过期");
				statusTV.setBackgroundColor(Color.GRAY);
			} else {
				statusTV.setText("已支付");
				statusTV.setBackgroundColor(Color.RED);
			}

			PoultryViewHolder viewHolder = new PoultryViewHolder();
			viewHolder.poultryName = poultryNameView;
			viewHolder.price = priceView;
			viewHolder.month = ageView;
			viewHolder.address = addressView;
			viewHolder.dateTime = datetime;
			viewHolder.statusView = statusTV;

			// 将viewHolder存储在View中（即将控件的引用添加到一个view中）
			view.setTag(viewHolder);

		} else {
			// 已经创建过了就直接从View中获取控件的引用
			PoultryViewHolder viewHolder = (PoultryViewHolder) view.getTag();
			// Recycled row: every field and the badge colour are rewritten, or the row would keep
			// data from its previous position.
			viewHolder.poultryName.setText(poultries.get(position).optString(
					"poultry_name"));
			viewHolder.month.setText("月龄："
					+ poultries.get(position).optString("month") + " 个月");
			viewHolder.price.setText("价格："
					+ poultries.get(position).optString("price") + "元");
			viewHolder.address.setText("地址："
					+ ApiClient.formatAddress(poultries.get(position)
							.optString("address")));

			viewHolder.dateTime.setText(poultries.get(position).optString(
					"datetime"));
			if (ApiClient.isExpired(poultries.get(position).optString(
					"datetime"))) {
				viewHolder.statusView.setText("已过期");
				viewHolder.statusView.setBackgroundColor(Color.GRAY);
			} else {
				viewHolder.statusView.setText("已支付");
				viewHolder.statusView.setBackgroundColor(Color.RED);
			}

		}
		return view;
	}

	/**
	 * Replaces the list, then notifyDataSetChanged makes the ListView call getCount and getView
	 * again.
	 */
	public void updateData(ArrayList<JSONObject> poultries) {
		setPoultries(poultries);
		super.notifyDataSetChanged();
	}

	/**
	 * Child views of one poultry row; one instance per inflated row, stored as its tag.
	 */
	class PoultryViewHolder {
		TextView poultryName;
		TextView price;
		TextView month;
		TextView address;
		TextView dateTime;
		TextView statusView;
	}
}
