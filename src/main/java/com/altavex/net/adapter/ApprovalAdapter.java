/*
 * Binds each approval item into an item_approval row. The requester's picture loads through one
 * shared image loader, the creation time is formatted by Util.getTimeLine, and the status code
 * becomes a word and a colour. statusText is static and is also used for the approver rows of a
 * request, so changing its mapping changes both lists.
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
import com.altavex.net.bean.ApproveItem;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/** Rows of approvals: the requester's picture and name, the kind, the content, the time and the status. */
public class ApprovalAdapter extends BaseAdapter {

    private final Context context;
    private final List<ApproveItem> list;
    /**
     * Built once per adapter from Util.getBitmapUtils with the portrait drawable, and reused for
     * every row's picture.
     */
    private final BitmapUtils bitmapUtils;

    public ApprovalAdapter(Context context, List<ApproveItem> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = Util.getBitmapUtils(context, R.drawable.talk_portrait);
    }

    /** The status word and its colour: 0 pending, 10 agreed, 20 refused, 30 cancelled. */
    public static String statusText(int status) {
        // Any code other than 10, 20 or 30 falls through to the pending word, so 0 and unknown
        // codes read the same; for example, 40 would also show as pending here.
        switch (status) {
            case 10:
                return "已同意";
            case 20:
                return "不同意";
            case 30:
                return "已取消";
            default:
                return "待审批";
        }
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
        // Only the row is recycled; its child views are looked up again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approval, parent, false);
        }
        ApproveItem item = list.get(position);
        bitmapUtils.display((ImageView) convertView.findViewById(R.id.approval_head), item.getU_head_img());
        ((TextView) convertView.findViewById(R.id.approval_name)).setText(item.getU_name());
        ((TextView) convertView.findViewById(R.id.approval_type)).setText(item.getAudit_type_name());
        ((TextView) convertView.findViewById(R.id.approval_content)).setText(item.getAudit_content());
        ((TextView) convertView.findViewById(R.id.approval_time)).setText(Util.getTimeLine(item.getCreated_time()));
        TextView status = (TextView) convertView.findViewById(R.id.approval_status);
        status.setText(statusText(item.getStatus()));
        // The colour is chosen separately from the word. 0 takes title_bg, 10 takes green, and
        // every other code, including 20, 30 and unknown ones, takes red.
        status.setTextColor(context.getResources().getColor(item.getStatus() == 0 ? R.color.title_bg
                : item.getStatus() == 10 ? R.color.text_green : R.color.red));
        return convertView;
    }
}
