/*
 * Shows the campus-dynamic posts for one map polygon in a pull-to-refresh list. initData reads the
 * polygon id, a hasNext flag and a starting parcelable list from the fragment arguments. It passes
 * the id and flag to MapDynamicPresenter and binds the list through a QuickAdapter. A pull from
 * the top asks the presenter to reload and a pull from the bottom asks for more; the
 * DynamicInterface callbacks then replace or append the rows and stop the spinner. The send button
 * opens the posting screen and the list reloads when it returns, while EventBus messages show or
 * hide that button.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.MessageDetailsActivity;
import com.zalmevex.school.map.activity.PutInteractionActivity;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;
import com.zalmevex.school.map.presenter.MapDynamicPresenter;
import com.zalmevex.school.map.viewInterface.DynamicInterface;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapDynamicFragment extends BaseFragment implements DynamicInterface,
        SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ListView mListview;
    private QuickAdapter<DynamicActivitiesListBean> adapter;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Set in initData and read again in onClick, so the posting screen is opened for the same
     * polygon as the list.
     */
    private long polygonid;
    private FloatingActionButton btnSend;
    private MapDynamicPresenter presenter;

    @Override
    public int getLayout() {
        return R.layout.fragment_map_dynamic_activities;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so getMenuStatus receives events for as long as
        // the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View mView) {
//        校园动态的加载更多的控件
        swipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.swipyrefreshlayout);
        mListview = (ListView) mView.findViewById(R.id.listView);
        swipyRefreshLayout.setOnRefreshListener(this);

        btnSend = (FloatingActionButton) mView.findViewById(R.id.send_button);
        btnSend.setOnClickListener(this);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into the adapter, and the bean's own id is
                // what the details screen gets under the "id" extra.
                startActivity(new Intent(getContext(), MessageDetailsActivity.class)
                        .putExtra("id", adapter.getItem(position).getId()));
            }
        });
    }

    @Override
    public Presenter initData() {
        presenter = new MapDynamicPresenter(this);

        Bundle bundle = getArguments();
        // A missing argument gives 0, which is then also sent to the presenter and the posting
        // screen.
        polygonid = bundle.getLong("polygonid", 0);
        presenter.setPolygonid(polygonid);
//        校园动态
        presenter.setHasNext(bundle.getInt("hasNext", 0));
        // These rows seed the adapter, so the list shows content before any refresh has run.
        ArrayList<DynamicActivitiesListBean> listBeen = bundle.getParcelableArrayList("dynamic");
        adapter = new QuickAdapter<DynamicActivitiesListBean>(getContext(), R.layout.map_dynamic_item, listBeen) {
            @Override
            protected void convert(BaseAdapterHelper helper, DynamicActivitiesListBean item) {
                helper.setText(R.id.name, item.getUsername());//发表者姓名
                // The click count is wrapped in a label, e.g. 12 clicks shows "浏览:12次".
                helper.setText(R.id.see_numbers, "浏览:" + item.getClicks() + "次");//浏览次数
                helper.setText(R.id.datetime, item.getPosttime());//发表话题的时间
                helper.setText(R.id.message, item.getContent());//动态的内容
            }
        };

        mListview.setAdapter(adapter);
        return presenter;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP means a pull-down and rebuilds the list, BOTTOM means a pull-up and loads the next
        // batch; any other direction does nothing and leaves the spinner as it is.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            presenter.requestInitDynamicList();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            presenter.requestAddDynamicList();
        }
    }

    @Override
    public void initDynamicList(List<DynamicActivitiesListBean> dynamicListBeanList) {

        // replaceAll drops every current row, so a top refresh never keeps stale posts.
        adapter.replaceAll(dynamicListBeanList);
        stopRefresh();
    }

    @Override
    public void addDynamicList(List<DynamicActivitiesListBean> dynamicListBeanList) {
        adapter.addAll(dynamicListBeanList);
        stopRefresh();
    }

    @Override
    public void stopRefresh() {
        // Both list callbacks end here, so the spinner stops after either a reload or an append.
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showReloadView() {

    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void hideLoadingView() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.send_button) {//发表校园动态
            Intent intent = new Intent(getContext(), PutInteractionActivity.class);
            intent.putExtra("polygonid", polygonid);
            // The request code 1090 is matched again in onActivityResult.
            startActivityForResult(intent, 1090);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the list reloads even when the posting screen was
        // left without posting.
        if (requestCode == 1090) {
            presenter.requestInitDynamicList();
        }
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which the visibility changes need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMenuStatus(Message message) {
        // Only messages whose data has "message" set to "menuStatus" are handled, and a missing
        // key reads as "" and is ignored. A what of 1 shows the button, 2 or 3 hides it, and any
        // other value leaves it unchanged.
        if (message.getData().getString("message", "").equals("menuStatus")) {
            if (message.what == 1) {
                btnSend.setVisibility(View.VISIBLE);
            } else if (message.what == 2) {
                btnSend.setVisibility(View.GONE);
            } else if (message.what == 3) {
                btnSend.setVisibility(View.GONE);
            }
        }
    }
}
