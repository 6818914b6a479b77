/*
 * Draws the chosen executers or receivers as tiles from a PersonSelected list whose first entry
 * stands for the add tile, so real people start at position 1. Each tile is either a plain text
 * tile or an avatar tile. The delete mark hands the tile's position and the adapter's type to the
 * hosting BaseActivity, which makes any change to the list.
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
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.PersonSelected;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Tiles of the people and departments chosen as a form's executers or receivers. Tile 0 is the
 * "add" tile, a showall tile ("全部"/"收起") shows only its name, and the others show avatar and
 * name with a delete mark (when show_delete) that asks the screen to drop them.
 */
public class ChooseExecuterAdapter extends BaseAdapter {

    /**
     * SENDER is the only value. It is handed back unchanged with each delete.
     */
    public enum EXECUTER_TYPE {
        SENDER
    }

    private final List<PersonSelected> list;
    private final Context context;
    private final EXECUTER_TYPE type;
    private final BitmapUtils bitmapUtils;

    public ChooseExecuterAdapter(List<PersonSelected> list, Context context, EXECUTER_TYPE type) {
        this.list = list;
        this.context = context;
        this.type = type;
        bitmapUtils = Util.getBitmapUtils(context, R.drawable.talk_portrait);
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
        PersonSelected person = list.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
        View delete = convertView.findViewById(R.id.person_delete);
        // Plain means tile 0 or a showall entry. Neither loads an avatar nor offers delete, so the
        // add and fold tiles cannot be removed.
        boolean plain = position == 0 || person.isShowall();
        avatar.setVisibility(plain ? View.GONE : View.VISIBLE);
        if (!plain) {
            bitmapUtils.display(avatar, person.getAvatar());
        }
        ((TextView) convertView.findViewById(R.id.person_name)).setText(position == 0 ? "+ 添加" : person.getName());
        delete.setVisibility(!plain && person.isShow_delete() ? View.VISIBLE : View.GONE);
        // The listener is set even when the mark is hidden. The position is captured per bind, so
        // a recycled tile reports its current index.
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BaseActivity) context).deleteExecuter(position, type);
            }
        });
        return convertView;
    }
}
