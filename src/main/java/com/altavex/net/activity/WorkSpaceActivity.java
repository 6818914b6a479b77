/*
 * Lets the user choose which workbench tiles show. It reads the JSON array stored under
 * workspace_manager in SP, lists each entry's title, and ticks those whose type is 1. Each tap
 * writes the tapped row's new check state back as type 1 or 0 and saves the whole array at once.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台管理: every tile the workbench may show, ticked when it shows. A tap flips the entry's type
 * (1 shown, 0 hidden) in the SP list "workspace_manager" that WorkSpaceFragment reads on resume.
 */
public class WorkSpaceActivity extends BaseActivity {

    /**
     * Row i of the list and entry i of this array stay in step, because both come from the same
     * loop over the array.
     */
    private JSONArray managers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workspace);
        ((TextView) findViewById(R.id.tv_public_title)).setText("工作台管理");
        findViewById(R.id.tv_public_send).setVisibility(View.GONE);
        findViewById(R.id.iv_public_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.workspace_list);
        List<String> titles = new ArrayList<>();
        try {
            // With nothing saved the default "[]" gives an empty list, and no row can be tapped.
            managers = new JSONArray((String) SPUtils.get(this, "workspace_manager", "[]"));
            for (int i = 0; i < managers.length(); i++) {
                titles.add(managers.getJSONObject(i).getString("title"));
            }
            // The multiple-choice layout makes the list keep a checked state for each row, which
            // the click handler reads.
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
            for (int i = 0; i < managers.length(); i++) {
                // Any type other than 1 leaves the row unticked.
                listView.setItemChecked(i, managers.getJSONObject(i).getInt("type") == 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // By the time onItemClick runs, the list has already flipped the row's check
                    // state, so isItemChecked gives the new value.
                    managers.getJSONObject(position).put("type", ((ListView) parent).isItemChecked(position) ? 1 : 0);
                    // The whole array is saved again after every tap, so each change is stored at
                    // once.
                    SPUtils.put(WorkSpaceActivity.this, "workspace_manager", managers.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
