/*
 * Shows each ClassroomFreetime as one text line made of its week and section joined by a space,
 * using the platform's simple_list_item_1 row.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.bean.increase.ClassroomFreetime;

import java.util.List;

/**
 * A classroom's free periods: weekday and lessons, one a row.
 */
public class ClassroomFreetimeAdapter extends BaseAdapter {

	List<ClassroomFreetime> list;
	Context context;

	public ClassroomFreetimeAdapter(List<ClassroomFreetime> list, Context context) {
		this.list = list;
		this.context = context;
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
			// The root of simple_list_item_1 is a TextView itself, so the view is cast directly
			// below instead of searched by id.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getWeek() + " " + list.get(position).getSection());
		return convertView;
	}
}
