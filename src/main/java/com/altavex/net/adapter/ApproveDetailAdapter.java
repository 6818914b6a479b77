/*
 * Fills one item_approve_person row per approver of a request, loading each approver's picture
 * through a loader built once with the portrait drawable. Status 40 is treated here as a hand-off
 * that names the next approver. Every other code goes through ApprovalAdapter.statusText, so this
 * list and the approval list share their status words.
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
import com.altavex.net.bean.AuditPerson;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * The approvers of a request: picture, name, what they did (pending, agreed, refused, passed on to
 * someone), their words and when. The requester's id, the request's id and the mode are not used
 * by the rows.
 */
public class ApproveDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<AuditPerson> list;
    private final BitmapUtils bitmapUtils;

    public ApproveDetailAdapter(Context context, List<AuditPerson> list, String u_id, String audit_id, int mode) {
        this.context = context;
        this.list = list;
        bitmapUtils = Util.getBitmapUtils(context, R.drawable.talk_portrait);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approve_person, parent, false);
        }
        // Rows are refilled entirely from the AuditPerson on every bind, so a recycled row keeps
        // nothing from its previous approver.
        AuditPerson person = list.get(position);
        bitmapUtils.display((ImageView) convertView.findViewById(R.id.person_head), person.getExecuter_head_img());
        ((TextView) convertView.findViewById(R.id.person_name)).setText(person.getExecuter_name());
        // For example, status 40 gives 转审批给 followed by the next approver's name, and status 10
        // gives 已同意. A code outside 10, 20, 30 and 40 reads as pending.
        String status = person.getStatus() == 40 ? "转审批给" + person.getNext_executer_name()
                : ApprovalAdapter.statusText(person.getStatus());
        ((TextView) convertView.findViewById(R.id.person_status)).setText(status);
        ((TextView) convertView.findViewById(R.id.person_content)).setText(person.getAudit_content());
        ((TextView) convertView.findViewById(R.id.person_time)).setText(person.getAudit_time());
        return convertView;
    }
}
