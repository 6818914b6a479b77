/*
 * Shows the people on a form as tiles and lets each one be removed. The grid's list is changed
 * here directly. The listener is told afterwards, with the old position and the person's id, so
 * the form can drop the same person from its own list. Without a listener, only the grid changes.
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
import com.altavex.net.bean.PersonSelected;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Tiles of the people chosen on a form (avatar and name). A tile's cancel mark takes the person
 * off the grid and tells the listener, which takes them off the form's own list.
 */
public class LeaveApplicationAdapter extends BaseAdapter {

    public interface OnCancelClickListener {
        void onCancel(int position, String userId);
    }

    private final List<PersonSelected> list;
    private final Context context;
    private final BitmapUtils bitmapUtils;
    /**
     * This may stay null; a cancel then still removes the tile.
     */
    private OnCancelClickListener listener;

    public LeaveApplicationAdapter(List<PersonSelected> list, Context context) {
        this.list = list;
        this.context = context;
        bitmapUtils = Util.getBitmapUtils(context, R.drawable.talk_portrait);
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person_tile, parent, false);
        }
        final PersonSelected person = list.get(position);
        // Every tile, position 0 included, loads an avatar and can be removed.
        bitmapUtils.display((ImageView) convertView.findViewById(R.id.person_avatar), person.getAvatar());
        ((TextView) convertView.findViewById(R.id.person_name)).setText(person.getName());
        // The order is remove, redraw, then notify. The position and person were captured at bind
        // time, so the listener still gets the removed entry's index and id after the list has
        // shifted; for example, removing position 1 of three moves the third person to index 1
        // before the listener runs.
        convertView.findViewById(R.id.person_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                list.remove(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCancel(position, person.getId());
                }
            }
        });
        return convertView;
    }
}
