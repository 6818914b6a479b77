/*
 * Feeds an ExpandableListView with EnergyBeen records. Each record is a group whose floor code
 * becomes the header text, and each of its DetailedBeen entries becomes a child row showing a
 * name, a reading with its unit and a total price. Both row kinds use the view-holder pattern: a
 * newly inflated view stores its holder in its tag, and a recycled view gets the holder back from
 * that tag. The flag given at construction fixes which label and icon text every child row shows.
 * appedData swaps in a new list and asks the list view to redraw.
 */
package com.zalmevex.school.map.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.github.lorsavan.libs.IconView;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.EnergyBeen;

import java.util.List;

public class MyDetailedAdapter extends BaseExpandableListAdapter {
    /**
     * Groups and children are read from this list by index on every call, so the list and each
     * group's getBeens() list must be non-null.
     */
    private List<EnergyBeen> list;
    private Context context;

    /**
     * Set only in the constructor; true selects the R.string.dian icon text and its label, false
     * selects the R.string.water pair.
     */
    private boolean flag;

    /**
     * Replaces the list reference rather than appending, then notifyDataSetChanged makes the list
     * view query the counts again and rebind the visible rows.
     */
    public void appedData(List<EnergyBeen> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    /**
     * The flag is unboxed into a primitive field, so passing a null Boolean throws a
     * NullPointerException here.
     */
    public MyDetailedAdapter(Context context, List<EnergyBeen> list, Boolean flag) {
        this.list = list;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group expands to as many rows as its getBeens() list holds, e.g. a floor with 3
        // entries shows 3 children.
        return list.get(groupPosition).getBeens().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            // Inflated with no parent; the holder is cached in the view's tag so later binds skip
            // the findViewById lookups.
            convertView = View.inflate(context, R.layout.item_floor_energy_children, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.iconView = (IconView) convertView.findViewById(R.id.tu_biao);
            childViewHolder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            childViewHolder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            childViewHolder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
            childViewHolder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
            childViewHolder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Every text and visibility is rewritten on each bind because a recycled view still
        // carries the values of the row it showed before.
        childViewHolder.tv_1.setText(list.get(groupPosition).getBeens().get(childPosition).getName());
        // Value and unit are joined with no space, e.g. value 12 and unit kWh display as 12kWh.
        childViewHolder.tv_3.setText(list.get(groupPosition).getBeens().get(childPosition).getValue() + list.get(groupPosition).getBeens().get(childPosition).getUnit());
        // The total price is shown after a currency sign.
        childViewHolder.tv_4.setText("￥" + list.get(groupPosition).getBeens().get(childPosition).getTotalPrice());
        if (flag) {
            childViewHolder.tv_2.setText("用电量:");
            childViewHolder.iconView.setText(R.string.dian);
        } else {
            childViewHolder.tv_2.setText("用水量:");
            childViewHolder.iconView.setText(R.string.water);
        }

        // hide the divider under the last child of the group
        if (childPosition == list.get(groupPosition).getBeens().size() - 1) {
            childViewHolder.tv_line.setVisibility(View.GONE);
        } else {
            // Reset explicitly because a recycled view may come from a last child whose divider
            // was hidden.
            childViewHolder.tv_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Filled once when a child view is inflated and reused for every later bind of that same view.
     */
    public class ChildViewHolder {
        IconView iconView;
        TextView tv_2;
        TextView tv_line;
        TextView tv_1;
        TextView tv_3;
        TextView tv_4;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            // The group layout needs only the header text view, which is cached in the tag the
            // same way as for child rows.
            convertView = View.inflate(context, R.layout.item_floor_energy, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
       // A null floor makes the String switch throw a NullPointerException, which is caught and
       // printed; the row is then returned without its text being set.
       try{
               // map floor codes to floor labels
               switch (list.get(groupPosition).getFloor()) {
                   case "100010":
                       groupViewHolder.item_name.setText("1F");
                       break;
                   case "100011":
                       groupViewHolder.item_name.setText("2F");
                       break;
                   case "100012":
                       groupViewHolder.item_name.setText("3F");
                       break;
                   case "100013":
                       groupViewHolder.item_name.setText("4F");
                       break;
                   case "100014":
                       groupViewHolder.item_name.setText("5F");
                       break;
                   case "100015":
                       groupViewHolder.item_name.setText("6F");
                       break;
                   // Any non-null code outside the six cases clears the header, so a recycled view
                   // does not keep another floor's label.
                   default:
                       groupViewHolder.item_name.setText("");
                       break;
               }
           }catch (Exception e){
               e.printStackTrace();
           }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be clicked and report child-click events.
        return true;
    }

    public class GroupViewHolder {
        TextView item_name;

    }
}
