/*
 * Adapts SelectedListItem entries to rows of item_grid_select_generate, showing the check state as
 * an image rather than a checkbox. The Context is kept so getView can load the checked or
 * unchecked drawable. setList replaces the list and triggers a redraw, and a null or empty list
 * gives zero rows.
 */
package com.renvenix.batterytest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.utils.SelectedListItem;

import java.util.List;

/*
功能描述: 选择是否生成报告的适配器
*/
public class SelectListGenerateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SelectedListItem> list;
	/**
	 * Needed at bind time for getDrawable, unlike SelectListAdapter, which keeps only an inflater.
	 */
	private Context context;
	
	public SelectListGenerateAdapter(Context context) {
		this.context = context;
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
		return position;
	}
	
	ViewHolder viewHolder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout params of the XML root are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.item_grid_select_generate, null);
			viewHolder.listitem = (RelativeLayout) convertView.findViewById(R.id.listitem);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_list_title);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.cb_list_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final SelectedListItem item = list.get(position);
		viewHolder.title.setText(item.getTitle());
		// Both branches set the image and the background, since a recycled row keeps whatever its
		// previous item left. For example, a row reused from a checked item would otherwise still
		// show the checked drawable for an unchecked one.
		if(item.isChecked()){
			viewHolder.check.setImageDrawable(context.getDrawable(R.drawable.checked));
			viewHolder.listitem.setBackgroundResource(R.drawable.list_item_bg_pressed);
		}else{
			viewHolder.listitem.setBackgroundResource(R.drawable.list_item_bg);
			viewHolder.check.setImageDrawable(context.getDrawable(R.drawable.uncheck));
		}
		return convertView;
	}


	class ViewHolder {
		RelativeLayout listitem;
		TextView title;
		ImageView check;
	}
}
