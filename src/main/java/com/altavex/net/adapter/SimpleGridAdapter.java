/*
 * Fills a grid with WorkSpace tiles from item_workspace_grid, inflating only when no recycled view
 * is offered. Both the icon and the label are set again on every call, so a reused tile never
 * keeps the previous position's picture or text.
 */
package com.altavex.net.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.WorkSpace;

import java.util.List;

/** Workbench tiles: icon and title; a tile with no title is the editor's tile, shown as "+". */
public class SimpleGridAdapter extends BaseAdapter {

    private final List<WorkSpace> list;
    private final Context context;

    public SimpleGridAdapter(List<WorkSpace> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_workspace_grid, parent, false);
        }
        WorkSpace space = list.get(position);
        // TextUtils.isEmpty is true for both null and "", so either kind of missing title marks
        // the editor tile. That tile gets the add drawable and the add label instead of the item's
        // own resource and title.
        boolean editor = TextUtils.isEmpty(space.getTitile());
        ((ImageView) convertView.findViewById(R.id.workspace_icon)).setImageResource(editor ? R.drawable.workbench_add : space.getRes());
        ((TextView) convertView.findViewById(R.id.workspace_title)).setText(editor ? "+ 添加" : space.getTitile());
        return convertView;
    }
}
