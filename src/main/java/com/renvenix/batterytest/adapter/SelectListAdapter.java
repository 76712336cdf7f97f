/*
 * Adapts a list of SelectedListItem entries to rows of item_grid_select, each showing a title and
 * a checkbox. setList swaps the backing list and asks the view to redraw, and getCount treats a
 * null or empty list as zero rows. getView reuses recycled rows through a ViewHolder stored as the
 * row's tag, then sets text, check state and background from the item.
 */
package com.renvenix.batterytest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.utils.SelectedListItem;

import java.util.List;

/*
功能描述: 导入结果数据的或者测试历史数据的适配器
*/
public class SelectListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SelectedListItem> list;
	
	public SelectListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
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
		// The position doubles as the id, so an item's id changes whenever setList supplies a list
		// in a different order.
		return position;
	}
	
	/**
	 * Holds the holder of the row most recently bound; each getView call overwrites it.
	 */
	ViewHolder viewHolder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_grid_select, null);
			viewHolder.listitem = (LinearLayout) convertView.findViewById(R.id.listitem);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_list_title);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.cb_list_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final SelectedListItem item = list.get(position);
		viewHolder.title.setText(item.getTitle());
		viewHolder.check.setChecked(item.isChecked());
		
		// Checked rows get the pressed background so selection shows on the whole row. Unchecked
		// rows must reset it, because a recycled row may still carry the previous item's
		// background.
		if(item.isChecked()){
			viewHolder.listitem.setBackgroundResource(R.drawable.list_item_bg_pressed);
		}else{
			viewHolder.listitem.setBackgroundResource(R.drawable.list_item_bg);
		}
		return convertView;
	}


	class ViewHolder {
		LinearLayout listitem;
		TextView title;
		CheckBox check;
	}
}
