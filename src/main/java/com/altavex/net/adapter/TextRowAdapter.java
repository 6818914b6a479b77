/*
 * Base class for the two-line lists. It holds the list and counts it. In getView it inflates
 * report_item only when no recycled view is given, then fills the title and sub text views through
 * the two abstract methods that each subclass implements.
 */
package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;

import java.util.List;

/**
 * A list of items drawn as two lines of text (the report, meeting, sign and task lists, an
 * approval's related requests and additions, the appointment search).
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

    private final List<T> list;
    private final Context context;

    public TextRowAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Called once per getView for the row's item; the returned string goes into the upper text
     * view.
     */
    protected abstract String title(T item);

    /**
     * Called once per getView for the row's item; the returned string goes into the lower text
     * view.
     */
    protected abstract String sub(T item);

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both text views are set on every call, recycled or new, so no text from an earlier
            // position is left behind.
            convertView = LayoutInflater.from(context).inflate(R.layout.report_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.report_item_title)).setText(title(getItem(position)));
        ((TextView) convertView.findViewById(R.id.report_item_sub)).setText(sub(getItem(position)));
        return convertView;
    }
}
