/*
 * The BaseActivity framework calls getLayout, initView and initData. initData creates the
 * presenter and asks it for the video of the "ID" extra; the presenter answers through startVideo
 * and setName. startVideo writes to video, so it depends on initView having run before that answer
 * arrives.
 */
package com.zalmevex.school.thematic.map.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.school.thematic.map.R;
import com.zalmevex.school.thematic.map.presenter.MonitorVideoPresenter;
import com.zalmevex.school.thematic.map.viewInterface.MonitorVideoInterface;

/**
 * 监控画面: the point of the "ID" extra, its camera's stream (ip, nvr) in a plain view where the
 * device's player would draw it.
 */
public class MonitorVideoActivity extends BaseActivity implements MonitorVideoInterface {
    private TextView video;
    private MonitorVideoPresenter presenter;

    @Override
    public int getLayout() {
        return R.layout.activity_monitor_video;
    }

    @Override
    public void initView(View mView) {
        // A placeholder title, replaced once the presenter calls setName.
        setTitle("监控画面");
        video = (TextView) findViewById(R.id.video);
    }

    @Override
    public Presenter initData() {
        presenter = new MonitorVideoPresenter(this);
        // If the "ID" extra is missing, getStringExtra returns null and null is passed on as the
        // id.
        presenter.requestVideo(getIntent().getStringExtra("ID"));
        return presenter;
    }

    @Override
    public void startVideo(JSONObject parms) {
        // fastjson's getString returns null for a missing key, and string concatenation then shows
        // the text "null" in that slot.
        video.setText(parms.getString("ip") + " / " + parms.getString("nvr"));
    }

    @Override
    public void setName(String name) {
        setTitle(name);
    }
}
