/*
 * Backs an expandable contact picker in which groups hold contacts, each shown with a name, a
 * round photo and a checkbox. Selection lives in checkedChildren, the caller's map keyed by
 * contact code, and every redraw derives both child and group checkboxes from it. Tapping a
 * contact reaches isChildChebox through onChildClick, while the group checkbox adds or removes all
 * of that group's contacts at once. Both paths end in notifyDataSetChanged, so all rows are
 * redrawn from the map.
 */
package com.zalmevex.school.sign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.ContactChildBean;
import com.zalmevex.school.sign.bean.ContactListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
    public Map<String, ContactListBean> checkedChildren = new HashMap<>();
    private List<ContactChildBean> groupBeans = new ArrayList<>();
    private Context context;

    public ContactsAdapter(Context context, List<ContactChildBean> groupBeans, Map<String, ContactListBean> checkedChildren) {
        this.groupBeans = groupBeans;
        // The caller's map replaces the field's default, so selections made here are visible to
        // the caller.
        this.checkedChildren = checkedChildren;
        this.context = context;
    }

    public void replaceAll(List<ContactChildBean> groupBeans) {
        // The checked map is kept, so contacts whose codes appear in the new list stay checked.
        this.groupBeans = groupBeans;
        notifyDataSetChanged();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole contact list rather than the one contact at childPosition.
        return groupBeans.get(groupPosition).getDetail();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildItem child = null;
        if (convertView == null) {
            child = new ChildItem();
            convertView = View.inflate(context, R.layout.child_item, null);
            child.childTv = (TextView) convertView
                    .findViewById(R.id.textView1_child_xinxi);
            child.childBox = (CheckBox) convertView.findViewById(R.id.check);
            child.imageView = (ImageView) convertView.findViewById(R.id.headImg);
            convertView.setTag(child);
        } else {
            child = (ChildItem) convertView.getTag();
        }
        child.childTv.setText(groupBeans.get(groupPosition).getDetail().get(childPosition).getName());

        // The photo URL is the base URL with the contact's photo path appended.
        XutilsImageLoader.getInstance().setRadiusIamageLoader(context,child.imageView, HttpUtils.getBaseUrl()+groupBeans.get(groupPosition).getDetail().get(childPosition).getPhoto());
        // A contact shows as checked only when its code has an entry in checkedChildren.
        if ((checkedChildren.get(groupBeans.get(groupPosition).getDetail().get(childPosition).getCode()) == null) || (groupBeans.get(groupPosition).getDetail().get(childPosition)) == null) {
            child.childBox.setChecked(false);
        } else {
            child.childBox.setChecked(true);
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing detail list counts as no children, which also makes isGroupChecked return
        // false.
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
    public View getGroupView(final int groupPosition, boolean isExpanded,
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
        // The old listener is removed before setChecked because a recycled view still holds the
        // listener of the group it showed before. Setting the state would fire that listener and
        // change the other group's selection.
        group.groupBox.setOnCheckedChangeListener(null);
        group.groupBox.setChecked(isGroupChecked(groupPosition));
        // checking the group box checks or unchecks all of its children
        group.groupBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no contacts there is nothing to add, so the rows are simply redrawn, and
                // the box returns to the unchecked state that isGroupChecked gives.
                if (groupBeans.get(groupPosition).getDetail() == null) {
                    notifyDataSetChanged();
                    return;
                }
                if (isChecked) {
                    for (int i = 0; i < groupBeans.get(groupPosition).getDetail().size(); i++) {
                        // Each contact is put under its own code; a contact that is already
                        // checked is just overwritten.
                        checkedChildren.put(groupBeans.get(groupPosition).getDetail().get(i).getCode(), groupBeans.get(groupPosition).getDetail().get(i));
                    }
                } else {
                    for (int i = 0; i < groupBeans.get(groupPosition).getDetail().size(); i++) {
                        checkedChildren.remove(groupBeans.get(groupPosition).getDetail().get(i).getCode());
                    }
                }
                // Redrawing lets this group's child rows pick up the new checked state.
                notifyDataSetChanged();
            }
        });

        if (isExpanded) {
            group.iconView.setImageResource(R.drawable.bottom_triangle);
        } else {
            group.iconView.setImageResource(R.drawable.right_triangle);
        }
        return convertView;
    }

    private boolean isGroupChecked(int groupPosition) {
        // For example, a group of three contacts with two checked gives false, with all three
        // checked gives true, and an empty group always gives false.
        int count = getChildrenCount(groupPosition);
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // The loop stops at the first contact whose code is missing from the map.
            if (checkedChildren.get(groupBeans.get(groupPosition).getDetail().get(i).getCode()) == null) {
                return false;
            }
        }
        return true;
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
        // A checked contact is removed and an unchecked one added, then all rows are redrawn so
        // the group box can change too.
        if ((checkedChildren.get(groupBeans.get(groupPosition).getDetail().get(childPosition).getCode()) != null) && (groupBeans.get(groupPosition).getDetail().get(childPosition) != null)) {
            checkedChildren.remove(groupBeans.get(groupPosition).getDetail().get(childPosition).getCode());
        } else {
            checkedChildren.put(groupBeans.get(groupPosition).getDetail().get(childPosition).getCode(), groupBeans.get(groupPosition).getDetail().get(childPosition));
        }

        notifyDataSetChanged();
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        isChildChebox(groupPosition, childPosition);
        // Returning true marks the click as handled by this adapter.
        return true;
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

    }
}
