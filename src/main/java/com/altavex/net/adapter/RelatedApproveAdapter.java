/*
 * Feeds each RelatedApprove into TextRowAdapter's two-line row, with the audit type name on the
 * title line and the audit content on the sub line. TextRowAdapter inflates the row and reuses
 * recycled views.
 */
package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.RelatedApprove;

import java.util.List;

/** The approvals related to a request: kind, then content. */
public class RelatedApproveAdapter extends TextRowAdapter<RelatedApprove> {

    public RelatedApproveAdapter(List<RelatedApprove> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(RelatedApprove item) {
        return item.getAudit_type_name();
    }

    @Override
    protected String sub(RelatedApprove item) {
        return item.getAudit_content();
    }
}
