/*
 * Binds currently borrowed book records to rows showing the book names, borrow date, return date
 * and the number of days between the two dates. Rows reuse recycled views through a ViewHolder
 * tag. The day count comes from parsing both date strings with one yyyy-MM-dd formatter and
 * passing the results to Util.getGapCount.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.increase.NowBorrowBook;
import com.altavex.net.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BorrowBooksAdapter extends BaseAdapter {

	List<NowBorrowBook> list = new ArrayList<>();
	Context context;
	/**
	 * One formatter per adapter instance, used only from getView; the borrow and return strings
	 * must begin in yyyy-MM-dd form or parse throws a ParseException.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public BorrowBooksAdapter(Context context, List<NowBorrowBook> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hh_borrowbooks, null);
			holder.books_name = (TextView) convertView
					.findViewById(R.id.book_name);
			holder.borrow_time = (TextView) convertView
					.findViewById(R.id.borrow_time);
			holder.return_time = (TextView) convertView
					.findViewById(R.id.return_time);
			holder.borrow_days = (TextView) convertView
					.findViewById(R.id.borrow_days);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The book names' text form is rewritten into title marks: "[A,B]" becomes "《A》《B》", and
		// any comma inside a single name is also turned into 》《.
		holder.books_name.setText(list.get(position
				).getBookNames().toString().replace("[", "《")
				.replace("]", "》").replace(",", "》《"));
		holder.borrow_time.setText(list.get(position).getLibraryTime());
		holder.return_time.setText(list.get(position).getAlsoBookTime());
		// If either date fails to parse, the error is caught and printed, the row is still
		// returned, and the day text is cleared.
		try {
			// The borrow date is the first argument and the return date the second; the gap is
			// shown with 天 (days) appended.
			holder.borrow_days.setText(Util
					.getGapCount(sdf.parse(list.get(position).getLibraryTime()),
							sdf.parse(list.get(position).getAlsoBookTime()))
					+ "天");
		} catch (Exception e) {
			e.printStackTrace();
			holder.borrow_days.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView books_name, borrow_time, return_time, borrow_days;
	}
}
