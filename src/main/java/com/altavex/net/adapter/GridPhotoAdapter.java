/*
 * Shows a list of file paths as grid tiles, where the literal entry add marks the add tile and
 * every other entry is a file path. Pictures load through a shared image loader, and other files
 * show their name. The delete mark appears only when deletion was asked for and the hosting
 * activity overrides showDeleteDialog, which is checked once by reflection in the constructor.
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
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * Tiles of the files attached to a form: a picture shows itself, another file its name, and the
 * entry "add" is the tile that adds more. With deletable, on a screen that handles removal (its own
 * BaseActivity.showDeleteDialog) a file tile carries a delete mark that asks the screen to remove it.
 */
public class GridPhotoAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;
    private final boolean deletable;
    private final BitmapUtils bitmapUtils;

    public GridPhotoAdapter(Context context, List<String> list, boolean deletable) {
        this.context = context;
        this.list = list;
        // Because this is decided once, a screen without its own showDeleteDialog never shows a
        // delete mark, even when deletable is true.
        this.deletable = deletable && handlesDelete(context);
        bitmapUtils = Util.getBitmapUtils(context);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, parent, false);
        }
        String path = list.get(position);
        boolean add = "add".equals(path);
        ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
        TextView name = (TextView) convertView.findViewById(R.id.photo_name);
        // Clearing the image first stops a recycled tile from keeping the previous picture when a
        // non-picture or add entry is bound.
        image.setImageDrawable(null);
        if (!add && Util.isImage(path)) {
            bitmapUtils.display(image, path);
        }
        // For example, a non-picture path such as /files/plan.pdf shows plan.pdf, a picture shows
        // no text, and add shows +.
        name.setText(add ? "+" : Util.isImage(path) ? "" : new File(path).getName());
        View delete = convertView.findViewById(R.id.photo_delete);
        delete.setVisibility(!add && deletable ? View.VISIBLE : View.GONE);
        // The listener is set even when the mark is hidden. It captures the bind-time position.
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BaseActivity) context).showDeleteDialog(position);
            }
        });
        return convertView;
    }

    /**
     * getMethod finds public methods, including inherited ones, so the declaring class stays
     * BaseActivity unless the screen or a class in between overrides it publicly. If no public
     * method of that name is found, the exception path returns false.
     */
    private static boolean handlesDelete(Context context) {
        try {
            return context.getClass().getMethod("showDeleteDialog", int.class).getDeclaringClass() != BaseActivity.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
