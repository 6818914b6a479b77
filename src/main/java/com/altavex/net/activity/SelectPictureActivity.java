/*
 * Lets the user pick up to intent_max_num pictures from a grid of every device image. onCreate
 * reads all image paths from MediaStore once and shows them in the grid. A tap toggles a path in
 * selected, and the adapter redraws each check box from that list. The send button returns
 * selected as intent_selected_picture with RESULT_OK and refuses an empty choice.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to intent_max_num of the device's images (MediaStore, newest first) and returns their
 * paths as intent_selected_picture (ArrayList of String).
 */
@ContentView(R.layout.activity_select_picture)
public class SelectPictureActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.picture_grid)
    private GridView grid;

    private final List<String> pictures = new ArrayList<String>();
    /**
     * Declared as ArrayList because it is put straight into the result intent as a Serializable
     * extra; it holds paths, not grid positions.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private BaseAdapter adapter;
    private BitmapUtils bitmapUtils;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Without the extra the limit is 1 picture.
        max = getIntent().getIntExtra("intent_max_num", 1);
        title.setText("选择图片");
        bitmapUtils = Util.getBitmapUtils(this, R.drawable.talk_portrait);
        // Only the DATA column is requested, so index 0 in the loop below is the file path;
        // DATE_MODIFIED DESC puts the newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves pictures empty and the grid blank.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictures.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header row, so position indexes pictures directly.
                toggle(pictures.get(position));
            }
        });
        showCount();
    }

    private void toggle(String path) {
        // Removing is checked first, so the user can still deselect when the limit is reached.
        // With max 3 and 3 chosen, a fourth tap only shows the toast, but tapping a chosen one
        // frees a slot.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= max) {
            ToastUtils.show(this, "最多只能选择" + max + "张图片");
            return;
        } else {
            selected.add(path);
        }
        // Redraws the grid so getView resets each check box from selected.
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        send.setText("确定(" + selected.size() + "/" + max + ")");
    }

    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) {
        if (selected.isEmpty()) {
            ToastUtils.show(this, "请选择图片");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("intent_selected_picture", selected));
        finish();
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their old image and check state; both are set again below on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectPictureActivity.this).inflate(R.layout.item_picture, parent, false);
            }
            bitmapUtils.display((ImageView) convertView.findViewById(R.id.picture_image), pictures.get(position));
            ((CheckBox) convertView.findViewById(R.id.picture_check)).setChecked(selected.contains(pictures.get(position)));
            return convertView;
        }
    }
}
