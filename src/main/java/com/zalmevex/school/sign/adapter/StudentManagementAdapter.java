/*
 * Backs an expandable list of a teacher's courses (Major), each holding its classes (SystemData).
 * Group rows show the course name. Tapping a class row starts RetrievalResultsActivity with the
 * course's templateid and the class's code and name as extras.
 */
package com.zalmevex.school.sign.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalmevex.school.sign.activity.RetrievalResultsActivity;
import com.zalmevex.school.sign.bean.Major;
import com.zalmevex.school.sign.bean.SystemData;

import java.util.List;

/**
 * The teacher's courses, each with its classes; a class opens its roster.
 */
public class StudentManagementAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    /**
     * The caller's list, read by position. No method here changes it, so the caller must call
     * notifyDataSetChanged after editing it.
     */
    private final List<Major> data;

    public StudentManagementAdapter(Activity activity, List<Major> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A course whose classdata is null shows no children instead of failing.
        return data.get(groupPosition).getClassdata() == null ? 0 : data.get(groupPosition).getClassdata().size();
    }

    @Override
    public Major getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public SystemData getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getClassdata().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : View.inflate(activity, android.R.layout.simple_expandable_list_item_1, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getCoursename());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Class rows use the platform's single-line list item, not the expandable group layout.
        View view = convertView != null ? convertView
                : View.inflate(activity, android.R.layout.simple_list_item_1, null);
        // Captured as final so the click listener sends the class this row shows at bind time.
        final SystemData classData = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(classData.getClassname());
        // Set again on every bind, so a recycled row opens the class it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course's templateid is looked up again by groupPosition at click time, while
                // the class data comes from bind time. The values travel under the keys
                // templateid, classcodes and classname.
                activity.startActivity(new Intent(activity, RetrievalResultsActivity.class)
                        .putExtra("templateid", getGroup(groupPosition).getTemplateid())
                        .putExtra("classcodes", classData.getClasscode())
                        .putExtra("classname", classData.getClassname()));
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
