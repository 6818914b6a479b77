/*
 * Lists semesters as collapsible sections, each with a heading built from the semester's qdxn and
 * qdxq values, an arrow icon and a non-scrolling list of that semester's scores. The is_fold flag
 * picks the arrow and hides or shows the nested list. Each bind creates a StudentScoreAdapter for
 * the semester's score_list.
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
import com.altavex.net.bean.increase.Semester;
import com.altavex.net.util.NoScroolListView;

import java.util.ArrayList;
import java.util.List;

public class StudentSemesterAdapter extends BaseAdapter {

	List<Semester> list = new ArrayList<>();
	Context context;

	public StudentSemesterAdapter(List<Semester> list, Context context) {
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
					R.layout.item_hh_student_semester, null);
			holder.term = (TextView) convertView.findViewById(R.id.term);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.noScroolListView = (NoScroolListView) convertView
					.findViewById(R.id.noScroolListiew);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// qdxn and qdxq must be integer strings; Integer.parseInt throws NumberFormatException
		// otherwise, and that happens inside getView.
		int year = Integer.parseInt(list.get(position).getQdxn());
		int term = Integer.parseInt(list.get(position).getQdxq());
		// With qdxn N and qdxq T the heading reads N年-(N+1)年第T学期, the second year being computed
		// as N plus one.
		holder.term.setText(year + "年-" + (year + 1) + "年第" + term + "学期");

		// A folded semester uses GONE so the score list takes no space.
		if (list.get(position).isIs_fold()) {
			holder.imageView.setImageResource(R.drawable.arrow_down);
			holder.noScroolListView.setVisibility(View.GONE);
		} else {
			holder.imageView.setImageResource(R.drawable.arrow_up);
			holder.noScroolListView.setVisibility(View.VISIBLE);
		}

		// A null score list clears the nested list's adapter.
		if (list.get(position).getScore_list() != null) {
			StudentScoreAdapter adapter = new StudentScoreAdapter(
					list.get(position).getScore_list(), context);
			holder.noScroolListView.setAdapter(adapter);
		} else {
			// Setting null also drops any adapter left on a recycled view by an earlier semester,
			// so that semester's scores do not reappear under this heading.
			holder.noScroolListView.setAdapter(null);
		}

		return convertView;
	}

	class ViewHolder {
		TextView term;
		ImageView imageView;
		NoScroolListView noScroolListView;
	}
}
