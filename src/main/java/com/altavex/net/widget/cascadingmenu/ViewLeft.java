package com.altavex.net.widget.cascadingmenu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The option list of one ExpandTabView tab: a pick reports the option's value and text. */
public class ViewLeft extends ListView {

    public interface OnSelectListener {
        void getValue(long value, String showText);
    }

    private OnSelectListener listener;

    /** selected: the index shown as picked; the last three arguments (layout hints) are not used. */
    public ViewLeft(Context context, final String[] items, final long[] values, int selected,
                    int unused1, boolean unused2, int unused3) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        setItemChecked(selected, true);
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.getValue(values[position], items[position]);
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
