/*
 * Shows the search-history entries one per row, reusing the platform's single-text row layout and
 * showing only each entry's text, not its number.
 */
package com.altavex.net.activity.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The course search history: one keyword a row.
 */
public class CourseSearchAdapter extends BaseAdapter {

	List<SearchHistoryAttend> list;
	Context context;

	public CourseSearchAdapter(Context context, List<SearchHistoryAttend> list) {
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
		// A row is inflated only when there is none to recycle. A recycled row comes from the same
		// layout, so it is a TextView and the cast below holds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getText());
		return convertView;
	}
}
