/*
 * Binds request attachments into item_attachment cells, using Util.isImage on each URL to decide
 * whether the picture or the name is visible. Pictures load through one loader built with the
 * defaultpic drawable.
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
import com.altavex.net.bean.Attachment;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/** The attachments of a request as grid cells: a picture shows itself, any other file its name. */
public class ImageAdapter extends BaseAdapter {

    private final List<Attachment> list;
    private final Context context;
    private final BitmapUtils bitmapUtils;

    public ImageAdapter(List<Attachment> list, Context context) {
        this.list = list;
        this.context = context;
        bitmapUtils = Util.getBitmapUtils(context, R.drawable.defaultpic);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false);
        }
        Attachment attachment = list.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.attach_image);
        TextView name = (TextView) convertView.findViewById(R.id.attach_name);
        // Both views are switched on every bind, because a recycled cell may have shown a picture
        // and now show a file, or the other way round.
        boolean picture = Util.isImage(attachment.getAttach_url());
        image.setVisibility(picture ? View.VISIBLE : View.GONE);
        name.setVisibility(picture ? View.GONE : View.VISIBLE);
        if (picture) {
            bitmapUtils.display(image, attachment.getAttach_url());
        }
        // The name is written on every bind, even when it is hidden, so no cell keeps an earlier
        // attachment's name.
        name.setText(attachment.getAttach_name());
        return convertView;
    }
}
