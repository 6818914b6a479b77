package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.bean.RelatedApprove;

import java.util.List;

/** The approvals related to a request: kind, then content. */
public class RelatedApproveAdapter extends BaseAdapter {

    private final List<RelatedApprove> list;
    private final Context context;

    public RelatedApproveAdapter(List<RelatedApprove> list, Context context) {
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
        RelatedApprove item = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getAudit_type_name());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getAudit_content());
        return convertView;
    }
}
