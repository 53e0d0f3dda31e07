/*
 * Binds a list of instruction JSON objects to rows showing user, instruction text, plot label,
 * time and a done/not-done badge. getView inflates a row once, keeps its five TextViews in a Hoder
 * tag, and on reuse rebinds the same fields from the item at the new position. setData only swaps
 * the list reference, so the caller must call notifyDataSetChanged; addItem appends to the current
 * list and notifies itself.
 */
package com.alledor.help.modules;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.util.List;

import org.json.JSONObject;

public class InstructionAdapter extends BaseAdapter {
	Context context;
	List<JSONObject> items;

	public InstructionAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;
	}
	public void setData(List<JSONObject> items) {
		this.items = items;
	}

	/**
	 * Mutates the list passed in by the caller, so that list must support add.
	 */
	public void addItem(JSONObject jo) {
		items.add(jo);
		notifyDataSetChanged();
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
		// The id is just the position, so ids don't follow an item when the list changes.
		return position;
	}

	class Hoder {
		TextView tv_username;
		TextView tv_isdone;
		TextView tv_instructioin;
		TextView tv_plot;
		TextView tv_time;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params from XML aren't applied
			// against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.instruction_list_item_layout, null);
			TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			TextView tv_isdone = (TextView) convertView.findViewById(R.id.tv_isdone);
			TextView tv_instructioin = (TextView) convertView.findViewById(R.id.tv_instructioin);
			TextView tv_plot =(TextView) convertView.findViewById(R.id.tv_plot);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_username.setText(items.get(position).optString("username"));
			tv_instructioin.setText(items.get(position).optString("instruction"));
			// Example: farm_area_name "A区" and plot_serial_num "3" give "A区 3号"; missing keys
			// become empty strings through optString.
			tv_plot.setText(items.get(position).optString("farm_area_name")+" "+items.get(position).optString("plot_serial_num")+"号");
			tv_time.setText(items.get(position).optString("datetime"));
			// Only the exact string "0" counts as not done; any other value, including a missing
			// key, shows the green done badge.
			if("0".equals( items.get(position).optString("is_done"))){
				tv_isdone.setText("未完成");
				tv_isdone.setBackgroundColor(Color.RED);
			}else{
				tv_isdone.setText("已完成");
				tv_isdone.setBackgroundColor(Color.GREEN);
			}
			Hoder hoder = new Hoder();
			hoder.tv_username = tv_username;
			hoder.tv_isdone = tv_isdone;
			hoder.tv_instructioin = tv_instructioin;
			hoder.tv_plot = tv_plot;
			hoder.tv_time = tv_time;
			convertView.setTag(hoder);
		} else {
			// A recycled row carries the Hoder set in the branch above, and every field is
			// rewritten so nothing from its old item remains.
			Hoder hoder = (Hoder) convertView.getTag();
			hoder.tv_username.setText(items.get(position).optString("username"));
			hoder.tv_instructioin.setText(items.get(position).optString("instruction"));
			hoder.tv_plot.setText(items.get(position).optString("farm_area_name")+" "+items.get(position).optString("plot_serial_num")+"号");
			hoder.tv_time.setText(items.get(position).optString("datetime"));
			if("0".equals( items.get(position).optString("is_done"))){
				hoder.tv_isdone.setText("未完成");
				hoder.tv_isdone.setBackgroundColor(Color.RED);
			}else{
				hoder.tv_isdone.setText("已完成");
				hoder.tv_isdone.setBackgroundColor(Color.GREEN);
			}
		}
		return convertView;
	}
}
