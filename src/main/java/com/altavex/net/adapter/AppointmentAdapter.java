package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.bean.Appointment;

import java.util.List;

/** The rows of the appointment search: place and start time, then the content. */
public class AppointmentAdapter extends BaseAdapter {

    private final List<Appointment> list;
    private final Context context;

    public AppointmentAdapter(List<Appointment> list, Context context) {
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
        Appointment item = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getPlace() + "  " + item.getBegin_time());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getContent());
        return convertView;
    }
}
