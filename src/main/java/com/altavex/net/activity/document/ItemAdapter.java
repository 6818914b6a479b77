/*
 * Feeds a list of option strings to a popup list, one built-in single-text row per option, and
 * colours the row at the chosen position differently from the rest. clickPosition moves the choice
 * and redraws. A tap on a row only hands its position to the optional listener and does not move
 * the choice, so the colour follows a tap only if the listener or caller then calls clickPosition.
 */
package com.altavex.net.activity.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;

import java.util.List;

/** The options of a filter popup; the chosen one is drawn in the title colour. */
public class ItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    private final Context context;
    private final List<String> items;
    /**
     * This is the position drawn in the title colour; a value outside 0..size-1 leaves every row
     * in the main text colour.
     */
    private int chosen;
    /**
     * This may stay null, in which case tapping a row does nothing.
     */
    private OnItemClickListener listener;

    public ItemAdapter(Context context, List<String> items, int chosen) {
        this.context = context;
        this.items = items;
        this.chosen = chosen;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clickPosition(int position) {
        chosen = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast holds because the root of simple_list_item_1
        // is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(items.get(position));
        // The colour is set on every bind, so a reused row that was the chosen one loses the title
        // colour when it shows another option.
        view.setTextColor(context.getResources().getColor(position == chosen ? R.color.title_bar : R.color.text_main));
        // A new listener is set on each bind so that a reused row reports the position it shows
        // now, not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnItemClick(position);
                }
            }
        });
        return view;
    }
}
