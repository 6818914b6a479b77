/*
 * Shows each ExpenseRecord as one row with its date, place and amount text. The row layout is
 * inflated only when no recycled view is given, and all three fields are rewritten on every call.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.increase.ExpenseRecord;

import java.util.List;

/**
 * Campus-card records: date, place and amount of each payment.
 */
public class CartoonRecordAdapter extends BaseAdapter {

	List<ExpenseRecord> list;
	Context context;

	public CartoonRecordAdapter(List<ExpenseRecord> list, Context context) {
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
			// Inflated with a null parent, so the root's layout_* attributes get no parent to
			// apply to.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hh_cartoon_record, null);
		}
		// The amount is shown as a yuan sign prefixed to getXfje's value, with no number
		// formatting. The date and place come from getXfrq and getXflx unchanged.
		ExpenseRecord record = list.get(position);
		((TextView) convertView.findViewById(R.id.record_date)).setText(record.getXfrq());
		((TextView) convertView.findViewById(R.id.record_place)).setText(record.getXflx());
		((TextView) convertView.findViewById(R.id.record_amount)).setText("￥" + record.getXfje());
		return convertView;
	}
}
