/*
 * Shows the activities tied to one map polygon as a list that can be pulled from the top or the
 * bottom. initData creates MapActivitiesPresenter, passes it polygonid and hasNext from the
 * arguments, and fills a QuickAdapter with the "activity" list. Pulling from the top asks the
 * presenter for a fresh list and pulling from the bottom for more. The presenter answers through
 * initDynamicList, which replaces the rows, or addDynamicList, which appends them; both stop the
 * refresh indicator. initView must run before initData, which sets the adapter on mListview.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.WebActivity;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;
import com.zalmevex.school.map.presenter.MapActivitiesPresenter;
import com.zalmevex.school.map.viewInterface.ActivitiesInterface;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图活动Fragment
 */

public class MapActivitiesFragment extends BaseFragment implements ActivitiesInterface, SwipyRefreshLayout.OnRefreshListener{
    private ListView mListview;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Created in initData; the item-click listener reads it only when a row is tapped.
     */
    private QuickAdapter<DynamicActivitiesListBean> adapter;
    private MapActivitiesPresenter presenter;
    private long polygonid;

    @Override
    public int getLayout() {
        return R.layout.fragment_map_dynamic_activities;
    }

    @Override
    public void initView(View mView) {
        this.swipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.swipyrefreshlayout);
        this.mListview = (ListView) mView.findViewById(R.id.listView);
        swipyRefreshLayout.setOnRefreshListener(this);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's URL is opened in WebActivity under the title "详情".
                startActivity(new Intent(getContext(),WebActivity.class)
                .putExtra("linkUrl",adapter.getItem(position).getUrl()).putExtra("title","详情"));
            }
        });
    }

    @Override
    public Presenter initData() {
        this.presenter = new MapActivitiesPresenter(this);
        Bundle bundle = getArguments();
        // Both polygonid and hasNext default to 0 when missing from the arguments.
        polygonid = bundle.getLong("polygonid", 0);
        presenter.setPolygonid(polygonid);
        presenter.setHasNext(bundle.getInt("hasNext", 0));
        ArrayList<DynamicActivitiesListBean> listBeen = bundle.getParcelableArrayList("activity");
        adapter = new QuickAdapter<DynamicActivitiesListBean>(getContext(),R.layout.map_activities_item,listBeen) {
            @Override
            protected void convert(BaseAdapterHelper helper, DynamicActivitiesListBean item) {
                helper.setText(R.id.title,item.getTitle());
                helper.setText(R.id.message,item.getContent());
                helper.setText(R.id.location,item.getAddress());
                helper.setText(R.id.community,item.getCommunity());
                helper.setText(R.id.datetime,item.getPosttime());
            }
        };
        mListview.setAdapter(adapter);
        return presenter;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Directions other than TOP and BOTTOM are ignored, so no request is made.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            presenter.requestInitDynamicList();

        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            presenter.requestAddDynamicList();

        }
    }
    /**初始化地图活动详情, 替换全部信息*/
    @Override
    public void initDynamicList(List<DynamicActivitiesListBean> dynamicListBeanList) {
        adapter.replaceAll(dynamicListBeanList);
        stopRefresh();
    }
    /**加载更多地图列表, 添加信息*/
    @Override
    public void addDynamicList(List<DynamicActivitiesListBean> dynamicListBeanList) {
        adapter.addAll(dynamicListBeanList);
        stopRefresh();
    }
    /**停止刷新*/
    @Override
    public void stopRefresh() {
        swipyRefreshLayout.setRefreshing(false);
    }


}
