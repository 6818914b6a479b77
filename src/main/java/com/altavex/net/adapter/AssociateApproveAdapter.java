/*
 * Binds candidate approval requests into foldable, checkable rows whose state lives in each
 * AssociatedApprove bean, so a recycled row always redraws from its bean. The host screen is
 * reached by casting the context, so the check mark only works when the adapter sits inside a
 * BaseActivity. Both taps end with notifyDataSetChanged, which rebinds every visible row from the
 * beans.
 */
package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.AssociatedApprove;

import java.util.List;

/**
 * Rows of approval requests to relate to a new one: the kind and number, and (unfolded) the
 * content and time. Tapping the row folds or unfolds it; tapping the check mark tells the screen
 * (BaseActivity.selectApprove, with the state before the tap) and flips it.
 */
public class AssociateApproveAdapter extends BaseAdapter {

    private final List<AssociatedApprove> list;
    private final Context context;

    public AssociateApproveAdapter(List<AssociatedApprove> list, Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_associate_approve, parent, false);
        }
        final AssociatedApprove item = list.get(position);
        ((TextView) convertView.findViewById(R.id.associate_type)).setText(item.getAudit_type_name() + "  " + item.getAudit_no());
        ((TextView) convertView.findViewById(R.id.associate_content)).setText(item.getAudit_content() + "\n" + item.getCreated_time());
        // Visibility is set on every bind, not only when folding, because a recycled row may still
        // carry the other state from its last item.
        convertView.findViewById(R.id.associate_content).setVisibility(item.isIs_fold() ? View.GONE : View.VISIBLE);
        ImageView check = (ImageView) convertView.findViewById(R.id.associate_check);
        check.setImageResource(item.isIs_checked() ? R.drawable.choose_checked : R.drawable.newapproval_unchecked);
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BaseActivity) context).selectApprove(item.isIs_checked(), item.getAudit_id(), position);
                item.setIs_checked(!item.isIs_checked());
                notifyDataSetChanged();
            }
        });
        // The row's listener is replaced on each bind so it toggles the bean currently shown. The
        // check mark has its own listener, which takes that tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                item.setIs_fold(!item.isIs_fold());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
