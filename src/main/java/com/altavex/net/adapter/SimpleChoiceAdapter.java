/*
 * Adapts a list of strings to a list view, with one item_simple_choice row per string. getView
 * builds a row and its Holder only when no recycled view is offered, and then stores the Holder as
 * the view's tag. On every call it rewrites only the text, so whatever the check mark shows on a
 * reused row is left to the caller that reads the Holder from the tag.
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

import java.util.List;

/**
 * Rows of a one-of-several choice. With WITH_CHECKBOX each row has a check mark that the caller
 * turns on (the row's Holder is its tag).
 */
public class SimpleChoiceAdapter extends BaseAdapter {

    public enum DISPLAY_TYPE {
        WITH_CHECKBOX
    }

    public static class Holder {
        public TextView text;
        public ImageView checkbox;
    }

    private final List<String> list;
    private final Context context;
    private final DISPLAY_TYPE type;

    public SimpleChoiceAdapter(List<String> list, Context context, DISPLAY_TYPE type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Unlike TextRowAdapter, this count reads the list without a null check, so the list must
        // be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_choice, parent, false);
            Holder holder = new Holder();
            holder.text = (TextView) convertView.findViewById(R.id.simple_choice_text);
            // The check-mark view is looked up only for WITH_CHECKBOX. With any other type,
            // including null, holder.checkbox stays null, so a caller has to test it before use.
            holder.checkbox = type == DISPLAY_TYPE.WITH_CHECKBOX
                    ? (ImageView) convertView.findViewById(R.id.simple_choice_check) : null;
            // getView reads the Holder back from this tag on later calls instead of repeating the
            // findViewById lookups.
            convertView.setTag(holder);
        }
        ((Holder) convertView.getTag()).text.setText(list.get(position));
        return convertView;
    }
}
