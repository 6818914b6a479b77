/*
 * Binds contacts into item_contact rows, turning the int flags given to the constructor into three
 * booleans once. The letter header comes from comparing each row's initial with the previous
 * row's, so the grouping is right only when the list is already ordered by pinyin. Avatar taps go
 * to the hosting ContactBaseActivity when detail is on. The check box only mirrors each contact's
 * mSelect flag.
 */
package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.ContactBaseActivity;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Rows of people: avatar, name and position, and a check box showing mSelect unless from is 1
 * (the address book opened to look people up). index 1 puts the pinyin initial above the first
 * row of each letter; detail 1 makes the avatar open the person's card through the screen's
 * enterPersonDetail.
 */
public class ContactAdapter extends BaseAdapter {

    protected final List<ContactUserInfo> list;
    protected final Context context;
    /**
     * Any value other than exactly 1 turns index and detail off, while pick is on for every from
     * value except 1.
     */
    private final boolean index, pick, detail;
    private final BitmapUtils bitmapUtils;

    public ContactAdapter(List<ContactUserInfo> list, Context context, int index, int from, int detail) {
        this.list = list;
        this.context = context;
        this.index = index == 1;
        this.pick = from != 1;
        this.detail = detail == 1;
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

    /**
     * Returns the first character of the stored pinyin, or # when it is null or empty. For
     * example, zhang gives z; the comparison is case-sensitive, so Zhang would start its own
     * group.
     */
    private static String initial(ContactUserInfo info) {
        String pinyin = info.getPingyin();
        return pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        ContactUserInfo info = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.contact_letter);
        // For example, initials a, a, b show the header on rows 0 and 2 only. Position 0 always
        // counts as first, so position - 1 is never read there.
        boolean first = position == 0 || !initial(info).equals(initial(list.get(position - 1)));
        letter.setVisibility(index && first ? View.VISIBLE : View.GONE);
        letter.setText(initial(info));
        ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
        bitmapUtils.display(avatar, info.getAvatar());
        avatar.setOnClickListener(!detail ? null : new View.OnClickListener() {
            public void onClick(View v) {
                ((ContactBaseActivity) context).enterPersonDetail(position);
            }
        });
        // setOnClickListener makes the avatar clickable even when given null, so clickability is
        // reset afterwards to follow detail.
        avatar.setClickable(detail);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.contact_info)).setText(info.getPosition());
        CheckBox check = (CheckBox) convertView.findViewById(R.id.contact_check);
        check.setVisibility(pick ? View.VISIBLE : View.GONE);
        // setChecked only copies mSelect, and the box has no listener here, so tapping it does not
        // write back to the contact.
        check.setChecked(info.mSelect);
        return convertView;
    }
}
