/*
 * Fills a ListView with one row per farm record, each a JSONObject, showing its type, name,
 * greenhouse number, rented area, plot number, total price, datetime and a paid/expired badge.
 * getView inflates myfarm_list_item only when no recycled view is given and keeps its TextViews in
 * a FarmViewHolder stored as the view tag, so recycled rows only rebind text. The list is swapped
 * through updateData, which also asks the ListView to redraw.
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
 * 我的农场列表数据适配器
 */
public class FarmAdapter extends BaseAdapter {

	Context context;
	/**
	 * Backing list that getCount, getItem and getView all index into, so positions are only valid
	 * against the list last passed in.
	 */
	ArrayList<JSONObject> farms;

	public FarmAdapter(Context context, ArrayList<JSONObject> farms) {
		this.context = context;
		this.farms = farms;
	}

	/**
	 * Swaps the reference only; the ListView is not told, so callers wanting a redraw use
	 * updateData.
	 */
	public void setFarms(ArrayList<JSONObject> farms) {
		this.farms = farms;
	}

	@Override
	public int getCount() {
		return farms.size();
	}

	@Override
	public Object getItem(int i) {
		return farms.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// A null view means no recycled row is available: inflate, look up every TextView once,
		// bind, and keep the lookups in a holder.
		if (view == null) {
			// 只有在第一次使用此布局的时候会调用此构造方法，后面都会调用下面的方法
			view = LayoutInflater.from(context).inflate(
					R.layout.myfarm_list_item, null);
			TextView farmType = (TextView) view
					.findViewById(R.id.farm_type);
			TextView farmName = (TextView) view.findViewById(R.id.farm_name);
			TextView greenhouseNoTV = (TextView) view.findViewById(R.id.plot);
			TextView area = (TextView) view.findViewById(R.id.area);
			TextView total = (TextView) view.findViewById(R.id.total);
			TextView serialNumTV = (TextView) view
					.findViewById(R.id.serialnum);
			TextView datetime = (TextView) view.findViewById(R.id.datetime);
			TextView statusTV = (TextView) view.findViewById(R.id.statusTV);

			// 判读是不是过期
			if (ApiClient.isExpired(farms.get(position)
					.optString("datetime"))) {
				statusTV.setText("已过期");
				statusTV.setBackgroundColor(Color.GRAY);
			} else {
				statusTV.setText("已支付");
				statusTV.setBackgroundColor(Color.RED);
			}

			farmType.setText(farms.get(position).optString("farm_type"));
			farmName.setText(farms.get(position).optString("farm_name"));
			greenhouseNoTV.setText("大棚编号：" + farms.get(position).optString("farm_area_name"));
			area.setText("租种面积："
					+ farms.get(position).optString("buy_area") + "㎡");
			serialNumTV.setText("地块编号："
					+ farms.get(position).optString("plot_serial_num"));
			total.setText("总价："
					+ farms.get(position).optString("total_price") + "元");
			datetime.setText(farms.get(position).optString("datetime"));

			FarmViewHolder viewHolder = new FarmViewHolder();
			viewHolder.farmType = farmType;
			viewHolder.farmName = farmName;
			viewHolder.greenhouseNo = greenhouseNoTV;
			viewHolder.totalPrice = total;
			viewHolder.area = area;
			viewHolder.plotSerialNum = serialNumTV;
			viewHolder.dateTime = datetime;
			viewHolder.statusView = statusTV;

			// 将viewHolder存储在View中（即将控件的引用添加到一个view中）
			view.setTag(viewHolder);

		} else {
			// 已经创建过了就直接从View中获取控件的引用
			FarmViewHolder viewHolder = (FarmViewHolder) view.getTag();
			// Recycled row: every field, badge text and colour included, is rewritten here,
			// otherwise the row would keep values from the position it last showed.
			viewHolder.farmType.setText(farms.get(position).optString(
					"farm_type"));
			viewHolder.farmName.setText(farms.get(position).optString(
					"farm_name"));
			viewHolder.greenhouseNo.setText("大棚编号："
					+ farms.get(position).optString("farm_area_name"));
			viewHolder.plotSerialNum.setText("地块编号："
					+ farms.get(position).optString("plot_serial_num"));
			viewHolder.area.setText("租种面积："
					+ farms.get(position).optString("buy_area") + "㎡");
			viewHolder.dateTime.setText(farms.get(position).optString(
					"datetime"));
			viewHolder.totalPrice.setText("总价："
					+ farms.get(position).optString("total_price") + "元");
			if (ApiClient.isExpired(farms.get(position)
					.optString("datetime"))) {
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
	 * Replaces the data, then notifyDataSetChanged makes the ListView call getCount and getView
	 * again against the new list.
	 */
	public void updateData(ArrayList<JSONObject> farms) {
		setFarms(farms);
		super.notifyDataSetChanged();
	}

	/**
	 * Cached TextView references for one inflated row, so recycled rows skip findViewById.
	 */
	class FarmViewHolder {
		TextView farmType;
		TextView farmName;
		TextView greenhouseNo;
		TextView area;
		TextView totalPrice;
		TextView dateTime;
		TextView statusView;
		TextView plotSerialNum;
	}
}
