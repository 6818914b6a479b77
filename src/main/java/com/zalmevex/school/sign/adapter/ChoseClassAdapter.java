/*
 * Backs an expandable class picker in which groups hold child classes, and each child is toggled
 * by tapping its row. Checked children are kept in checkedChildren, keyed by child code; this map
 * is shared with the caller that passed it in. marjorMap counts how many children are checked
 * under each group code. A row tap toggles the child through isChildChebox, updates both maps,
 * redraws, and then tells the registered OnCildClickListener which group was touched. Each redraw
 * sets the child's checkbox from checkedChildren, so the maps, not the views, hold the selection.
 */
package com.zalmevex.school.sign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.ChoseClassListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseClassAdapter extends BaseExpandableListAdapter {
    public Map<String, ChoseClassListBean> checkedChildren;
    public Map<String, Integer> marjorMap;
    private List<ChoseClassListBean> groupBeans = new ArrayList<>();
    private Context context;


    public ChoseClassAdapter(Context context, List<ChoseClassListBean> groupBeans, Map<String, ChoseClassListBean> checkedChildren) {
        // The empty map built here is replaced by the caller's map a few lines down, so toggles
        // made here are seen through the caller's reference.
        this.checkedChildren = new HashMap<>();
        marjorMap = new HashMap<>();
        this.groupBeans = groupBeans;
        this.context = context;
        this.checkedChildren = checkedChildren;
    }

    public void replaceAll(List<ChoseClassListBean> groupBeans) {
        // checkedChildren is not cleared, so a child whose code appears in the new list shows as
        // checked again.
        this.groupBeans = groupBeans;
        notifyDataSetChanged();
    }

    public void reMoveBean(String code) {
        checkedChildren.remove(code);
        notifyDataSetChanged();
    }

    public void clearMap() {
        checkedChildren.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole child list, not the single child at childPosition.
        return groupBeans.get(groupPosition).getDetail();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All ids are 0 and hasStableIds is false, so the list does not rely on them.
        return 0;
    }

    public OnCildClickListener onCildClickListener;

    public void setOnCildClickListener(OnCildClickListener onCildClickListener) {
        this.onCildClickListener = onCildClickListener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildItem child = null;
        if (convertView == null) {
            child = new ChildItem();
            convertView = View.inflate(context, R.layout.choseclass_child_item, null);
            child.childTv = (TextView) convertView
                    .findViewById(R.id.textView1_child_xinxi);
            child.childBox = (CheckBox) convertView.findViewById(R.id.check);
            child.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
            convertView.setTag(child);
        } else {
            child = (ChildItem) convertView.getTag();
        }

        // The listener is set on every bind, so a recycled row always acts on its current group
        // and child.
        child.relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isChildChebox(groupPosition, childPosition);
                    // The listener receives the group position as a string and always false for
                    // isCheck. This path needs setOnCildClickListener to have been called, and any
                    // exception is printed rather than thrown.
                    onCildClickListener.onClick(groupPosition + "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        child.childTv.setText(groupBeans.get(groupPosition).getDetail().get(childPosition).getName());
        // The box is checked only when checkedChildren has an entry for this child's code.
        if ((checkedChildren.get(groupBeans.get(groupPosition).getDetail().get(childPosition).getCode()) == null) || (groupBeans.get(groupPosition).getDetail().get(childPosition) == null)) {
            child.childBox.setChecked(false);
        } else {
            child.childBox.setChecked(true);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no detail list reports zero children.
        return groupBeans.get(groupPosition).getDetail() == null ? 0 : groupBeans.get(groupPosition).getDetail().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupBeans.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupBeans.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupItem group = null;
        if (convertView == null) {
            group = new GroupItem();
            convertView = View.inflate(context, R.layout.parent_item, null);
            group.groupTv = (TextView) convertView
                    .findViewById(R.id.textView1_parent_xinxi);
            group.iconView = (ImageView) convertView.findViewById(R.id.imageView);
            group.groupBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(group);
        } else {
            group = (GroupItem) convertView.getTag();
        }

        group.groupTv.setText(groupBeans.get(groupPosition).getName());
        // The arrow points down for an expanded group and right for a collapsed one.
        if (isExpanded) {
            group.iconView.setImageResource(R.drawable.bottom_triangle);
        } else {
            group.iconView.setImageResource(R.drawable.right_triangle);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void isChildChebox(int groupPosition, int childPosition) {
        ChoseClassListBean choseBean = groupBeans.get(groupPosition).getDetail().get(childPosition);
        // The child is stamped with its group's code before it may be stored, so each bean in
        // checkedChildren carries the code of the group it came from.
        choseBean.setGroupPosition(groupBeans.get(groupPosition).getCode());

        if (checkedChildren.get(choseBean.getCode()) != null) {
            checkedChildren.remove(choseBean.getCode());
            // Unchecking also lowers this group's count in marjorMap. For example, checking two
            // children of group "A" gives {A=2}, and unchecking one of them gives {A=1}.
            reMoveMarjorMap(groupBeans.get(groupPosition).getCode());
        } else {
            checkedChildren.put(choseBean.getCode(), choseBean);
            // count of checked children per group code
            if (marjorMap.get(groupBeans.get(groupPosition).getCode()) == null) {
                marjorMap.put(groupBeans.get(groupPosition).getCode(), 1);
            } else {
                int intValue = marjorMap.get(groupBeans.get(groupPosition).getCode());
                marjorMap.put(groupBeans.get(groupPosition).getCode(), ++intValue);
            }
        }

        // Redrawing here makes the checkbox states follow the maps.
        notifyDataSetChanged();
    }

    /**
     * A code without an entry here is left as it is. Example: a count of 2
     * drops to 1 and is kept, while 1 drops to 0 and the entry is removed. So marjorMap only holds
     * groups with at least one checked child.
     */
    public void reMoveMarjorMap(String code) {
        Integer count = marjorMap.get(code);
        if (count == null) {
            return;
        }
        int intValue = count;
        if (--intValue == 0) {
            marjorMap.remove(code);
        } else {
            marjorMap.put(code, intValue);
        }
    }

    public class GroupItem {
        private TextView groupTv;
        private ImageView iconView;
        public CheckBox groupBox;
    }

    public class ChildItem {
        private TextView childTv;
        public CheckBox childBox;
        public ImageView imageView;
        public RelativeLayout relativeLayout1;

    }


    public interface OnCildClickListener {
        /**
         * When called from getChildView, cods carries the group position as text.
         */
        void onClick(String cods, boolean isCheck);
    }
}
