/*
 * Shows the people near a map polygon in a pull-to-refresh list, with paging handled by
 * NearPeoplePresenter. initData reads the polygon id from the intent, builds the adapter, asks the
 * presenter for the first page and opens a progress dialog. The presenter answers through the
 * NearPeopleInterface callbacks: initCourseList replaces the list and closes the dialog,
 * addCourseList appends a further page, and noData reports that no further page exists. Pulling
 * down from the top reloads the first page, and pulling up from the bottom asks for the next one.
 */
package com.zalmevex.school.map.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.NearPeopleBean;
import com.zalmevex.school.map.presenter.NearPeoplePresenter;
import com.zalmevex.school.map.viewInterface.NearPeopleInterface;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class NearPeopleListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, NearPeopleInterface {

    private NearPeoplePresenter presenter;
    private SwipyRefreshLayout swipyRefreshLayout;
    private ListView listView;
    /**
     * Starts with an empty list of capacity 5 and is filled only through replaceAll and addAll in
     * the presenter callbacks.
     */
    private QuickAdapter<NearPeopleBean> adapter;

    @Override
    public int getLayout() {
        return R.layout.activity_near_people_list;
    }

    @Override
    public void initView(View mView) {
        // Listens for pulls at both edges; onRefresh tells them apart by direction.
        setTitle("附近的人");
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        listView = (ListView) findViewById(R.id.listView);
        swipyRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new NearPeoplePresenter(this);
        // Needs listView from initView, because the adapter is attached to it a few lines below.
        adapter = new QuickAdapter<NearPeopleBean>(getContext(), R.layout.near_people_item, new ArrayList<NearPeopleBean>(5)) {
            @Override
            protected void convert(BaseAdapterHelper helper, final NearPeopleBean item) {
                helper.setText(R.id.name, item.getUsername());
                // Gender codes 1 and 2 set an icon and a colour, and code 3 clears the text. Any
                // other value leaves the sex view as it is.
                if (item.getGender() == 1) {
                    helper.setText(R.id.sex, getResources().getString(R.string.icon_man));
                    helper.setTextColor(R.id.sex, Color.parseColor("#55abe3"));
                } else if (item.getGender() == 2) {
                    helper.setText(R.id.sex, getResources().getString(R.string.icon_woman));
                    helper.setTextColor(R.id.sex, Color.parseColor("#f79494"));
                } else if (item.getGender() == 3) {
                    helper.setText(R.id.sex, "");
                }
                // The click target is the row's rl view, so a tap anywhere on the row opens the
                // chat for that item.
                helper.setOnClickListener(R.id.rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Class chatInterfaceActivityClass = null;
                            // The chat activity is found by name at runtime. If no such class
                            // exists, the catch block logs the error and shows a warning toast
                            // instead of navigating.
                            chatInterfaceActivityClass = Class.forName("com.zalmevex.yb.hhxy.view.mainchild.userCenter.chat.ChatInterfaceActivity");
                            if (chatInterfaceActivityClass != null) {
                                Intent intent = new Intent(NearPeopleListActivity.this, chatInterfaceActivityClass);
                                // The chat screen reads the other user's id and display name from
                                // these two extras.
                                intent.putExtra("other", item.getUserid());
                                intent.putExtra("otherName", item.getUsername());
                                startActivity(intent);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            ToastUtil.showShortWarn(NearPeopleListActivity.this.getContext(), "聊天模块未找到");
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Defaults to 0 when the caller passes no polygonid extra.
        long polygonid = getIntent().getLongExtra("polygonid", 0);
        presenter.setPolygonId(polygonid);
        presenter.requestInitData();
        // This dialog is closed only in initCourseList, so it stays open until a first page
        // arrives.
        CustomProgressDialog.createDialog(getActivity(), "加载中");
        return presenter;

    }

    @Override
    public void initCourseList(List<NearPeopleBean> courseBeanList) {
        // Replaces the rows rather than appending, so a pull from the top shows only fresh data.
        // This callback also ends the loading state begun in initData.
        adapter.replaceAll(courseBeanList);
        swipyRefreshLayout.setRefreshing(false);
        CustomProgressDialog.disMissDialog();
    }

    @Override
    public void addCourseList(List<NearPeopleBean> courseBeanList) {
        // Appends after the existing rows and leaves the progress dialog alone, because paging
        // never opened it.
        adapter.addAll(courseBeanList);
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void noData() {
        ToastUtil.showShort(getContext(), "无下一页");
        // Each callback stops the refresh spinner, so the spinner ends whichever way a request
        // finishes.
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            presenter.requestInitData();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            presenter.requestAddData();
        }
    }
}
