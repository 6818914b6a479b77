/*
 * Shows each Score as a row with the course name and the value of getZhcj, inflating
 * item_hh_student_score only when no recycled view is given.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.increase.Score;

import java.util.List;

/**
 * A semester's scores: course name and overall mark.
 */
public class StudentScoreAdapter extends BaseAdapter {

	List<Score> list;
	Context context;

	public StudentScoreAdapter(List<Score> list, Context context) {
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
			// Inflated with a null parent, so the root's layout_* attributes get no parent to
			// apply to.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hh_student_score, null);
		}
		((TextView) convertView.findViewById(R.id.course_name)).setText(list.get(position).getCourseName());
		((TextView) convertView.findViewById(R.id.score)).setText(list.get(position).getZhcj());
		return convertView;
	}
}
