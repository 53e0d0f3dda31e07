/*
 * Binds instruction records, each a JSONObject, to rows showing user name, instruction text, area
 * and plot, time and a done state. getView inflates a row only when the ListView offers no
 * recycled view, keeps its five TextViews in a ViewHolder set as the view's tag, and on reuse
 * refills them through that holder instead of searching the layout again. refreshItems swaps the
 * backing list and asks the ListView to redraw.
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
 * 指令列表的适配器
 */
public class InstructionListAdapter extends BaseAdapter {
	/**
	 * Held by reference and read live by getCount and getView, so changes to it only appear on
	 * screen after notifyDataSetChanged.
	 */
	ArrayList<JSONObject> items;
	Context context;

	public InstructionListAdapter(Context context, ArrayList<JSONObject> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(ArrayList<JSONObject> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when rows are inserted or removed above.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.instruction_list_item_layout, null);
			TextView usernameView = (TextView) view.findViewById(R.id.tv_username);
			TextView isDoneView = (TextView)  view.findViewById(R.id.tv_isdone);
			TextView instructionView = (TextView) view.findViewById(R.id.tv_instructioin);
			TextView plotView = (TextView) view.findViewById(R.id.tv_plot);
			TextView timeView = (TextView) view.findViewById(R.id.tv_time);
			
			usernameView.setText(items.get(position).optString("username"));
			instructionView.setText(items.get(position).optString("instruction"));
			// For example area name "East" and serial "3" give "East 3" followed by a fixed
			// suffix.
			plotView.setText(items.get(position).optString("farm_area_name") + " " + items.get(position).optString("plot_serial_num") + "\u53f7");
			timeView.setText(items.get(position).optString("datetime"));
			
			// Only the exact string "0" selects the red state; any other value, including a
			// missing key, gives the green one.
			if ("0".equals(items.get(position).optString("is_done"))) {
				isDoneView.setText("\u672a\u5b8c\u6210");
				isDoneView.setBackgroundColor(Color.RED);
			} else {
				isDoneView.setText("\u5df2\u5b8c\u6210");
				isDoneView.setBackgroundColor(Color.GREEN);
			}
			
			ViewHolder holder = new ViewHolder();
			holder.usernameView = usernameView;
			holder.isDoneView = isDoneView;
			holder.instructionView = instructionView;
			holder.plotView = plotView;
			holder.timeView = timeView;
			view.setTag(holder);
		} else {
			// Rows recycled here were built by the branch above, so the tag holds their ViewHolder
			// and only texts and colours need resetting.
			ViewHolder holder = (ViewHolder) view.getTag();
			
			holder.usernameView.setText(items.get(position).optString("username"));
			holder.instructionView.setText(items.get(position).optString("instruction"));
			holder.plotView.setText(items.get(position).optString("farm_area_name") + " " + items.get(position).optString("plot_serial_num") + "\u53f7");
			holder.timeView.setText(items.get(position).optString("datetime"));
			
			if ("0".equals(items.get(position).optString("is_done"))) {
				holder.isDoneView.setText("\u672a\u5b8c\u6210");
				holder.isDoneView.setBackgroundColor(Color.RED);
			} else {
				holder.isDoneView.setText("\u5df2\u5b8c\u6210");
				holder.isDoneView.setBackgroundColor(Color.GREEN);
			}
		}
		return view;
	}
	
	public void refreshItems(ArrayList<JSONObject> items) {
		setItems(items);
		super.notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView usernameView;
		TextView isDoneView;
		TextView instructionView;
		TextView plotView;
		TextView timeView;
	}

}
