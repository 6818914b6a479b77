/*
 * Copies the map's entries into a list once, at construction, so each position maps to one fixed
 * field. The rows follow the map's iteration order, and later changes to the map are not seen by
 * the adapter.
 */
package com.zalmevex.school.thematic.map.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevex.school.thematic.map.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点位详情表格: one cell per field, its name over its value.
 */
public class MonitorInfoAdapter extends BaseAdapter {
    private Context context;
    private List<Map.Entry<String, String>> fields;

    public MonitorInfoAdapter(Context context, Map<String, String> map) {
        this.context = context;
        // Row order is the map's iteration order: arbitrary for a HashMap, insertion order for a
        // LinkedHashMap.
        this.fields = new ArrayList<>(map.entrySet());
    }

    @Override
    public int getCount() {
        return fields.size();
    }

    @Override
    public Object getItem(int position) {
        return fields.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, because the row list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered; both texts are set on every call, so a
        // reused row never keeps old values.
        View mView = convertView != null ? convertView : View.inflate(context, R.layout.monitor_info_item, null);
        ((TextView) mView.findViewById(R.id.field_name)).setText(fields.get(position).getKey());
        ((TextView) mView.findViewById(R.id.field_value)).setText(fields.get(position).getValue());
        return mView;
    }
}
