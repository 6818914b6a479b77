/*
 * Lists StudentBean rows in the shared item_contact layout, hiding its letter and check views
 * because this list uses neither. Avatars go through one BitmapUtils made in the constructor by
 * Util.getBitmapUtils with the talk_portrait drawable. Each getView call points the avatar view at
 * the student's head_img and rewrites the name and info lines.
 */
package com.altavex.net.adapter.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.increase.StudentBean;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/** Rows of students: avatar, name, and student number with class. */
public class StuContactAdapter extends BaseAdapter {

    private final List<StudentBean> list;
    private final Context context;
    private final BitmapUtils bitmapUtils;

    public StuContactAdapter(List<StudentBean> list, Context context) {
        this.list = list;
        this.context = context;
        // Created once per adapter and shared by all rows, so the configuration is not rebuilt for
        // each getView.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            // Hidden only when a row is first inflated. Recycled rows stay hidden because nothing
            // in this adapter shows these views again.
            convertView.findViewById(R.id.contact_letter).setVisibility(View.GONE);
            convertView.findViewById(R.id.contact_check).setVisibility(View.GONE);
        }
        // display is called on every call with this student's head_img, so a recycled avatar view
        // is pointed at the new student. The info line joins the student number and the class
        // number with two spaces.
        StudentBean student = list.get(position);
        bitmapUtils.display((ImageView) convertView.findViewById(R.id.contact_avatar), student.getHead_img());
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(student.getStudent_name());
        ((TextView) convertView.findViewById(R.id.contact_info)).setText(student.getStudent_no() + "  " + student.getClass_no());
        return convertView;
    }
}
