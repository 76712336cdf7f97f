/*
 * Adapts SelectedListItem history entries to rows showing a title, a time and a checkbox, and
 * wires two click actions on each row. Tapping the row body asks the hosting BatteryTestActivity
 * to show HistoryReportDetailFragment, passing the item's id under the key "id" without adding it
 * to the back stack. Tapping the checkbox flips the item's checked flag and redraws the list. The
 * selection lives in the item objects themselves, so callers read the choices back from the list
 * they passed to setList.
 */
package com.renvenix.batterytest.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.fragment.HistoryReportDetailFragment;
import com.renvenix.batterytest.utils.SelectedListItem;

import java.util.List;

/*
功能描述: 是否选择历史测试数据的适配器
*/
public class SelectListHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SelectedListItem> list;
	/**
	 * Typed as BatteryTestActivity rather than Context because the row click calls its
	 * replaceFragment.
	 */
	private BatteryTestActivity context;
	
	public SelectListHistoryAdapter(BatteryTestActivity context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setList(List<SelectedListItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null || list.isEmpty()) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	ViewHolder viewHolder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_grid_select_history, null);
			viewHolder.listitem = (RelativeLayout) convertView.findViewById(R.id.listitem);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_list_title);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.cb_list_select);
			viewHolder.tv_list_time = (TextView) convertView.findViewById(R.id.tv_list_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are set anew on every bind, replacing any left on a recycled row. The captured
		// position and item therefore belong to the current binding.
		viewHolder.listitem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("id", list.get(position).getId());
				context.replaceFragment(HistoryReportDetailFragment.class.getName(), bundle, false);
			}
		});
		
		final SelectedListItem item = list.get(position);
		viewHolder.title.setText(item.getTitle());
		viewHolder.tv_list_time.setText(item.getTime());
		viewHolder.check.setChecked(item.isChecked());
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item flag is what counts: notifyDataSetChanged rebinds the rows so that
				// checkbox and background follow it.
				if(item.isChecked()){
					item.setChecked(false);
					viewHolder.check.setChecked(false);
				}else{
					item.setChecked(true);
					viewHolder.check.setChecked(true);
				}
				notifyDataSetChanged();
			}
		});
		
		if(item.isChecked()){
			viewHolder.listitem.setBackgroundResource(R.drawable.list_item_bg_pressed);
		}else{
			viewHolder.listitem.setBackgroundResource(R.drawable.list_item_bg);
		}
		return convertView;
	}


	class ViewHolder {
		RelativeLayout listitem;
		TextView title;
		CheckBox check;
		TextView tv_list_time;
	}
}
