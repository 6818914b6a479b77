// Stands in for FlycoDialog's ActionSheetDialog (com.flyco.dialog): a dialog that lists the items;
// a tap reports the item to the listener, which closes the sheet itself.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {
    private final ListView list;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        setContentView(list);
    }

    public ActionSheetDialog isTitleShow(boolean show) {
        return this;
    }

    /** A line above the items (not one of them). */
    public ActionSheetDialog title(String title) {
        TextView header = new TextView(getContext());
        header.setText(title);
        list.addHeaderView(header, null, false);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        return this;
    }

    public void setOnOperItemClickL(final OnOperItemClickL listener) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onOperItemClick(parent, view, position - list.getHeaderViewsCount(), id);
            }
        });
    }
}
