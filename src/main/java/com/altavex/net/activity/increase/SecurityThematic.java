/*
 * Lists the child menu entries of a WorkspaceItem passed in the launching intent and opens
 * MonitorActivity for the tapped entry. The title and item come from intent extras in onCreate.
 * The activity is its own item click listener and reads the tapped entry from the same list the
 * adapter shows.
 */
package com.altavex.net.activity.increase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.adapter.increase.SecurityAdapter;
import com.altavex.net.bean.increase.ChildItem;
import com.altavex.net.bean.increase.WorkspaceItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalmevex.school.thematic.map.activity.MonitorActivity;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_security)
public class SecurityThematic extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.tv_public_title)
    private TextView title;

    List<ChildItem> list = new ArrayList<>();

    SecurityAdapter adapter;
    WorkspaceItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText(getIntent().getStringExtra("SecurityThematic_title"));
        // The caller must supply this extra; without it item is null and the next line throws a
        // NullPointerException.
        item = (WorkspaceItem) getIntent().getSerializableExtra("SecurityThematic_data");
        // Replaces the empty initial list, so this field and the adapter refer to the item's child
        // menu itself.
        list = item.getChildMenu();
        adapter = new SecurityAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @OnClick(R.id.bt_public_pre)
    private void onBackclick(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped entry's mid as ID and its name as TITLE, with isShowInfo always true.
        startActivity(new Intent(this, MonitorActivity.class)
                .putExtra("ID", list.get(position).getMid())
                .putExtra("TITLE", list.get(position).getName())
                .putExtra("isShowInfo", true));
    }
}
