/*
 * Binds lesson records to rows showing classroom, time and grade, with a navigation icon that
 * appears only when the record's navigation field equals "1". Rows reuse a recycled view through
 * the ViewHolder stored as its tag, so findViewById runs once per inflated row. Tapping the icon
 * builds a NavigationBean whose end point is the lesson's classroom and coordinates and whose
 * start comes from MapUtils.getLatlon(), then opens NavigationOptionsActivity with it.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lorsavan.utils.MapUtils;
import com.altavex.net.R;
import com.altavex.net.bean.increase.AttendLesson;
import com.zalmevex.school.map.activity.NavigationOptionsActivity;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.NavigationBean;

import java.util.ArrayList;
import java.util.List;

public class AttendLessonAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list by reference, so changes the
	 * caller makes show up after notifyDataSetChanged.
	 */
	List<AttendLesson> list = new ArrayList<>();
	Context context;

	public AttendLessonAdapter(List<AttendLesson> list, Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hh_attend_course_lesson, null);
			holder.building = (TextView) convertView.findViewById(R.id.building);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.grade = (TextView) convertView.findViewById(R.id.grade);
			holder.mDaohang = (ImageView) convertView
					.findViewById(R.id.course_daohang);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.building.setText(list.get(position).getClassroom());
		holder.time.setText(list.get(position).getTime());
		holder.grade.setText(list.get(position).getGrade());

		if ("1".equals(list.get(position).getNavigation())) {
			
			holder.mDaohang.setVisibility(View.VISIBLE);
		
			// A new listener is set on every bind, replacing the one left from whatever row this
			// view showed before, so the captured final position matches the lesson now on screen.
			holder.mDaohang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.setClass(context,NavigationOptionsActivity.class);
				NavigationBean navigationBean = new NavigationBean();
				
				LocationBean endBean = new LocationBean();
				endBean.setName(list.get(position).getClassroom());
				// The lesson's lat and lon strings must parse as doubles; Double.parseDouble
				// throws on null or non-numeric text, and nothing here catches it.
				endBean.setLat(Double.parseDouble(list.get(position).getLat()));
				endBean.setLon(Double.parseDouble(list.get(position).getLon()));
				navigationBean.setEndLocation(endBean);
				
				LocationBean startbean = new LocationBean();
				// Index 0 of MapUtils.getLatlon() goes into longitude and index 1 into latitude.
				startbean.setLon(MapUtils.getLatlon()[0]);
				startbean.setLat(MapUtils.getLatlon()[1]);
				startbean.setName("我的位置");
				navigationBean.setStartLocation(startbean);

				intent.putExtra("zoneid", "1000");
				intent.putExtra("NavigationBean", navigationBean);
				context.startActivity(intent);
				
				}
			});
		
		
		} else {
			
			// INVISIBLE rather than GONE keeps the icon's layout space, so the row's text keeps
			// the same position whether or not navigation is offered.
			holder.mDaohang.setVisibility(View.INVISIBLE);
		
		}

		return convertView;
	}

	class ViewHolder {
		TextView building, time, grade;
		ImageView mDaohang;
	}
}
