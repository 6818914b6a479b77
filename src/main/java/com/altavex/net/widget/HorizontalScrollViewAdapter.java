/*
 * Hands out one newly created TextView cell for each string in a list. No view is recycled, so
 * every getView call builds a fresh cell.
 */
package com.altavex.net.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavex.net.R;

import java.util.List;

/**
 * The texts of a {@link McHorizontalScrollView}, one cell each; a selected cell is highlighted.
 */
public class HorizontalScrollViewAdapter {

    private final Context context;
    /**
     * The list is kept by reference, and positions index straight into it.
     */
    private final List<String> texts;

    public HorizontalScrollViewAdapter(Context context, List<String> texts) {
        this.context = context;
        this.texts = texts;
    }

    public int getCount() {
        return texts.size();
    }

    public View getView(int position, ViewGroup parent) {
        TextView cell = new TextView(context);
        // All the padding comes from one dimension: six times weekItemMarLeft on the sides and
        // half that on top and bottom. For example, 4px gives 24px sides and 12px top and bottom.
        int pad = context.getResources().getDimensionPixelSize(R.dimen.weekItemMarLeft) * 6;
        cell.setPadding(pad, pad / 2, pad, pad / 2);
        cell.setGravity(Gravity.CENTER);
        cell.setText(texts.get(position));
        cell.setTextColor(context.getResources().getColor(R.color.courseTextColor));
        cell.setBackgroundResource(R.drawable.campus_week_cell);
        return cell;
    }
}
