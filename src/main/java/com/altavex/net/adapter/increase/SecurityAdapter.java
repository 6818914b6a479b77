/*
 * Shows each ChildItem's name as one row of item_security, inflating only when no recycled view is
 * given and resetting the name on every call.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.increase.ChildItem;

import java.util.List;

/**
 * The sub-menus of a thematic map, one row each.
 */
public class SecurityAdapter extends BaseAdapter {

	Context context;
	List<ChildItem> list;

	public SecurityAdapter(Context context, List<ChildItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout_* attributes get no parent to
			// apply to.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_security, null);
		}
		((TextView) convertView.findViewById(R.id.security_name)).setText(list.get(position).getName());
		return convertView;
	}
}
