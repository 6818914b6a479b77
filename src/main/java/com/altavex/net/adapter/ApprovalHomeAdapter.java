package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.ApproveItem;

import java.util.List;

/** The approval home's rows, drawn as the approval list draws them. */
public class ApprovalHomeAdapter extends ApprovalAdapter {

    public ApprovalHomeAdapter(List<ApproveItem> list, Context context) {
        super(context, list);
    }
}
