/*
 * Legend screen. It passes the "ID" extra from its Intent to a MonitorLegendPresenter, and the
 * entries come back only through setTypeList. Each MonitorMenuBean is then shown in a ListView as
 * a remotely loaded icon beside its name.
 */
package com.zalmevex.school.thematic.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.lorsavan.utils.XutilsImageLoader;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.thematic.map.R;
import com.zalmevex.school.thematic.map.bean.MonitorMenuBean;
import com.zalmevex.school.thematic.map.presenter.MonitorLegendPresenter;
import com.zalmevex.school.thematic.map.viewInterface.MonitorLegendInterface;

import java.util.List;

public class MonitorLegendActivity extends BaseActivity implements MonitorLegendInterface {
    private ListView listView;
    private MonitorLegendPresenter presenter;

    @Override
    public int getLayout() {
        return R.layout.activity_monitor_legend;
    }

    @Override
    public void initView(View mView) {
        setTitle("图例查看");
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public Presenter initData() {
        presenter = new MonitorLegendPresenter(this);
        Intent intent = getIntent();
        // requestInfo runs before the presenter is returned, and the list reaches this view only
        // through the setTypeList callback.
        presenter.requestInfo(intent.getStringExtra("ID"));
        return presenter;
    }

    @Override
    public void setTypeList(List<MonitorMenuBean> monitorMenuBeenList) {
        // A fresh QuickAdapter is built on every call, so each delivered list replaces the
        // previous one instead of appending to it.
        QuickAdapter<MonitorMenuBean> adapter = new QuickAdapter<MonitorMenuBean>(getContext(), R.layout.activity_monitor_legend_item, monitorMenuBeenList) {
            @Override
            protected void convert(BaseAdapterHelper helper, MonitorMenuBean item) {
                // The icon URL is URLUtil.rootURL, then the segment zhuantitu/, then the bean's
                // icon value. For example, an icon of a.png loads rootURL + "zhuantitu/a.png" into
                // the row's ImageView.
                XutilsImageLoader.getInstance().setIamageLoader(getActivity(), (ImageView) helper.getView(R.id.imageView), URLUtil.rootURL+"zhuantitu/"+item.getIcon());
                helper.setText(R.id.name, item.getName());
            }
        };
        listView.setAdapter(adapter);
    }

}
