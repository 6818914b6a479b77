/*
 * Expandable list adapter over a list of MonitorMarkBean groups, where each group's getChild()
 * list supplies its rows. Group rows show the group name and an arrow that reflects whether the
 * group is expanded. Child rows show the mark name. Every lookup indexes straight into the list it
 * was given, so a change to that list shows up at the next redraw.
 */
package com.zalmevex.school.thematic.map.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.github.lorsavan.libs.IconView;
import com.zalmevex.school.thematic.map.R;
import com.zalmevex.school.thematic.map.bean.MonitorMarkBean;
import com.zalmevex.school.thematic.map.bean.MonitorMarkChildBean;

import java.util.List;

public class MonitorMarkAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<MonitorMarkBean> markBeanList;

    public MonitorMarkAdapter(Context context, List<MonitorMarkBean> markBeanList) {
        this.context = context;
        this.markBeanList = markBeanList;
    }

    @Override
    public int getGroupCount() {
        return markBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's getChild() must return a non-null list, or counting its children fails.
        return markBeanList.get(groupPosition).getChild().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return markBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return markBeanList.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions: whatever a group contains, the one at position 0 has id
        // 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their own group, so the first child of every group has id
        // 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused. A new row is inflated on every call, so no state carries over
        // from a recycled view.
        View mView = View.inflate(context, R.layout.monitor_video_parent_item, null);
        MonitorMarkBean markBean = (MonitorMarkBean) getGroup(groupPosition);
        TextView roomName = (TextView) mView.findViewById(R.id.room_name);
        IconView iconView = (IconView) mView.findViewById(R.id.iconView);
        // A null or empty name skips setText and leaves the layout's default text in the row.
        if (!TextUtils.isEmpty(markBean.getName())) {
            roomName.setText(markBean.getName());
        }
        // Collapsed groups show the right-pointing arrow and expanded groups the downward one, and
        // the arrow is recomputed each time the row is redrawn.
        if (isExpanded == false) {
            iconView.setText(R.string.icon_large_arrow_right);
        } else {
            iconView.setText(R.string.icon_large_arrow_bottom);
        }
        return mView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View mView = View.inflate(context, R.layout.monitor_video_child_item, null);
        MonitorMarkChildBean childBean = (MonitorMarkChildBean) getChild(groupPosition, childPosition);
        TextView markName = (TextView) mView.findViewById(R.id.mark_name);
        if (!TextUtils.isEmpty(childBean.getName())) {
            markName.setText(childBean.getName());
        }
        return mView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves selectable, so child clicks reach the activity's
        // onChildClick.
        return true;
    }
}
