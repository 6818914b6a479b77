package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.bean.Supplement;

import java.util.List;

/** The texts the requester added to a request, with their times. */
public class SupplementAdapter extends BaseAdapter {

    private final List<Supplement> list;
    private final Context context;

    public SupplementAdapter(List<Supplement> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Supplement item = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getContent());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getCreated_time());
        return convertView;
    }
}
