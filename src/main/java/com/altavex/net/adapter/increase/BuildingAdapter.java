/*
 * Lists buildings as collapsible sections, each with a name header, an arrow icon and a
 * non-scrolling grid of its classrooms. The is_fold flag on each BuildingData picks the arrow
 * drawable and whether the grid is shown, so a change to that flag takes effect on the next bind.
 * Each bind hands the building's child classrooms to a fresh ClassroomAdapter for the nested grid.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.increase.BuildingData;
import com.altavex.net.widget.NoScroolGridView;

import java.util.ArrayList;
import java.util.List;

public class BuildingAdapter extends BaseAdapter {

	List<BuildingData> list = new ArrayList<>();
	Context context;

	public BuildingAdapter(List<BuildingData> list, Context context) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hh_free_building, null);
			holder.building = (TextView) convertView
					.findViewById(R.id.building);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.noScroolGridView = (NoScroolGridView) convertView
					.findViewById(R.id.noScroolGridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.building.setText(list.get(position).getBuildname());
		// A folded building uses GONE so the grid takes no space at all; an unfolded one shows the
		// up arrow and the grid.
		if (list.get(position).isIs_fold()) {
			holder.imageView.setImageResource(R.drawable.arrow_down);
			holder.noScroolGridView.setVisibility(View.GONE);
		} else {
			holder.imageView.setImageResource(R.drawable.arrow_up);
			holder.noScroolGridView.setVisibility(View.VISIBLE);
		}

		// A new ClassroomAdapter is built on every bind, even for folded rows, and its constructor
		// casts context to Activity, so this adapter must be given an Activity as its context.
		ClassroomAdapter adapter = new ClassroomAdapter(list.get(position)
				.getChildData(), context);
		holder.noScroolGridView.setAdapter(adapter);
		return convertView;
	}

	class ViewHolder {
		TextView building;
		ImageView imageView;
		NoScroolGridView noScroolGridView;
	}
}
