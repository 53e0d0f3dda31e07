/*
 * Backs a ListView of tree records, each a JSONObject, showing name, price, age in years, an
 * address passed through ApiClient.formatAddress, a datetime and a paid/expired badge. A
 * mytree_list_item row is inflated only when no recycled view is given, and its TextViews are
 * cached in a TreeViewHolder tag for later binds. updateData replaces the list and asks the
 * ListView to redraw.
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
 * 我的树木列表数据适配器
 */
public class TreeAdapter extends BaseAdapter {

	Context context;
	/**
	 * Backing list that every adapter method indexes into; swap it through updateData so rows
	 * refresh.
	 */
	ArrayList<JSONObject> trees;

	public TreeAdapter(Context context, ArrayList<JSONObject> trees) {
		this.context = context;
		this.trees = trees;
	}

	/**
	 * Reference swap only; no redraw is requested here.
	 */
	public void setTrees(ArrayList<JSONObject> trees) {
		this.trees = trees;
	}

	@Override
	public int getCount() {
		return trees.size();
	}

	@Override
	public Object getItem(int i) {
		return trees.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// No recycled view: inflate once, resolve the children, bind them, and keep them in a
		// holder tag.
		if (view == null) {
			// 只有在第一次使用此布局的时候会调用此构造方法，后面都会调用下面的方法
			view = LayoutInflater.from(context).inflate(
					R.layout.mytree_list_item, null);
			TextView treeNameView = (TextView) view
					.findViewById(R.id.tree_name);
			TextView priceView = (TextView) view.findViewById(R.id.price);
			TextView ageView = (TextView) view.findViewById(R.id.age);
			TextView addressView = (TextView) view.findViewById(R.id.address);
			TextView datetime = (TextView) view.findViewById(R.id.datetime);
			TextView statusTV = (TextView) view.findViewById(R.id.statusTV);

			// 判读是不是过期

			if (ApiClient.isExpired(trees.get(position).optString("datetime"))) {
				statusTV.setText("已过期");
				statusTV.setBackgroundColor(Color.GRAY);
			} else {
				statusTV.setText("已支付");
				statusTV.setBackgroundColor(Color.RED);
			}

			treeNameView.setText(trees.get(position).optString("tree_name"));
			priceView.setText("价格：" + trees.get(position).optString("price")
					+ "元");
			ageView.setText("树龄：" + trees.get(position).optString("age")
					+ " 年");
			// The address is shown through ApiClient.formatAddress, not as stored in the record.
			addressView.setText("地址："
					+ ApiClient.formatAddress(trees.get(position).optString(
							"address")));
			datetime.setText(trees.get(position).optString("datetime"));

			TreeViewHolder viewHolder = new TreeViewHolder();
			viewHolder.treeName = treeNameView;
			viewHolder.price = priceView;
			viewHolder.age = ageView;
			viewHolder.address = addressView;
			viewHolder.dateTime = datetime;
			viewHolder.statusView = statusTV;

			// 将viewHolder存储在View中（即将控件的引用添加到一个view中）
			view.setTag(viewHolder);

		} else {
			// 已经创建过了就直接从View中获取控件的引用
			TreeViewHolder viewHolder = (TreeViewHolder) view.getTag();
			// Recycled row: all fields, badge included, are rebound, or the row would show the
			// tree from its previous position.
			viewHolder.treeName.setText(trees.get(position).optString(
					"tree_name"));
			viewHolder.price.setText("价格："
					+ trees.get(position).optString("price") + "元");
			viewHolder.age.setText("树龄："
					+ trees.get(position).optString("age") + " 年");
			viewHolder.address.setText("地址："
					+ ApiClient.formatAddress(trees.get(position).optString(
							"address")));

			viewHolder.dateTime.setText(trees.get(position).optString(
					"datetime"));

			if (ApiClient.isExpired(trees.get(position).optString("datetime"))) {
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
	 * New list plus notifyDataSetChanged, so the ListView calls getCount and getView again.
	 */
	public void updateData(ArrayList<JSONObject> trees) {
		setTrees(trees);
		super.notifyDataSetChanged();
	}

	/**
	 * Child views of one tree row, stored as that row's tag.
	 */
	class TreeViewHolder {
		TextView treeName;
		TextView price;
		TextView age;
		TextView address;
		TextView dateTime;
		TextView statusView;
	}
}
