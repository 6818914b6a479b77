/*
 * Shows the details of one monitor point. It reads the "ID" extra from the launching Intent and
 * passes it to a MonitorInfoPresenter. The results come back through two callbacks:
 * setMonitorTitle fills the title text, and setInfo puts a key-value map into a grid through
 * MonitorInfoAdapter.
 */
package com.zalmevex.school.thematic.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.school.thematic.map.R;
import com.zalmevex.school.thematic.map.adapter.MonitorInfoAdapter;
import com.zalmevex.school.thematic.map.presenter.MonitorInfoPresenter;
import com.zalmevex.school.thematic.map.viewInterface.MonitorInfoInterface;

import java.util.Map;

public class MonitorInfoActivity extends BaseActivity implements MonitorInfoInterface {
    private GridView gridView;
    private MonitorInfoPresenter presenter;
    private TextView monitor_title;

    @Override
    public int getLayout() {
        return R.layout.activity_monitor_info;
    }

    @Override
    public void initView(View mView) {
        setTitle("查看");
        gridView = (GridView) findViewById(R.id.gridView);
        monitor_title = (TextView) findViewById(R.id.monitor_title);
    }

    @Override
    public Presenter initData() {
        Intent intent = getIntent();
        presenter = new MonitorInfoPresenter(this);
        // If the extra is missing, getStringExtra yields null and that null is passed to
        // requestInfo unchanged.
        presenter.requestInfo(intent.getStringExtra("ID"));
        return presenter;
    }

    @Override
    public void setInfo(Map<String, String> map) {
        // Every call builds a new adapter, so a repeated callback replaces the grid with the
        // newest map instead of merging into it.
        gridView.setAdapter(new MonitorInfoAdapter(getContext(), map));
    }

    @Override
    public void setMonitorTitle(String name) {
        // Both callbacks use widgets bound in initView, so they must not run before initView has
        // run.
        monitor_title.setText(name);
    }
}
