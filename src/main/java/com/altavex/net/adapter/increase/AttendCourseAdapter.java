/*
 * Shows each AttendCourseData as a row with the course name and teacher. Inside the row, a
 * NoScroolListView is given an AttendLessonAdapter over that course's lessons, so each course row
 * carries its own nested lesson list.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.increase.AttendCourseData;
import com.altavex.net.util.NoScroolListView;

import java.util.List;

/**
 * Courses open for sitting in, each with the list of its lessons (room, time, class, route).
 */
public class AttendCourseAdapter extends BaseAdapter {

	List<AttendCourseData> list;
	Context context;

	public AttendCourseAdapter(List<AttendCourseData> list, Context context) {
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
			// Inflating with a null parent means the root's layout_* attributes get no parent to
			// apply to.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hh_attend_course, null);
		}
		// A fresh AttendLessonAdapter is set on every call, recycled rows included, so the nested
		// list always shows this position's lessons rather than the lessons of the course the view
		// showed before.
		AttendCourseData course = list.get(position);
		((TextView) convertView.findViewById(R.id.course_name)).setText(course.getCoursename());
		((TextView) convertView.findViewById(R.id.teacher)).setText(course.getTeacher());
		((NoScroolListView) convertView.findViewById(R.id.lessons)).setAdapter(new AttendLessonAdapter(course.getLessons(), context));
		return convertView;
	}
}
