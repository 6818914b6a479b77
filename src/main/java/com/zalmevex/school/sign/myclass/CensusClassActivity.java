/*
 * Shows a paged list of per-session attendance counts for the course template whose id arrives in
 * the "templateid" intent extra. onCreate sets up the views and adapter, requests page 1, then
 * wires the refresh and item-click listeners. The refresh listener and the HTTP callback share
 * pageNum and isLast: a top pull resets to page 1 and its response replaces the rows, while a
 * bottom pull asks for pageNum and its response is appended. Tapping a row opens
 * AttendanceStatisticsActivity for that row's launchid with isMeet false.
 */
package com.zalmevex.school.sign.myclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.CountListBean;
import com.zalmevex.school.sign.rule.AttendanceStatisticsActivity;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CensusClassActivity extends BaseActivity {

    private Context context;

    private boolean isFirstIn = true;

    private ListView listView;

    private QuickAdapter<CountListBean> adapter;


    private SwipyRefreshLayout refreshLayout;

    private List<CountListBean> listData = new ArrayList<>();


    //用于分页,页数和是否加载最后一页的
    private int pageNum = 1;
    /**
     * Set only when a successful response reports hasNext "0", and cleared only by a top pull, so
     * while it is true a bottom pull just stops the spinner and shows the no-more-data toast
     * without sending a request.
     */
    private boolean isLast = false;
    private String templateid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getData, because getData reads templateid and its callback uses
        // refreshLayout and adapter; any exception during setup is printed and the screen stays as
        // far as it got.
        try {
            setContentLayout(R.layout.activity_fresh_lisview2, R.color.hui_cd);
            context = this;
            initView();
            getData();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClick() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                //加载最新
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //首页
                    pageNum = 1;
                    // Clearing isLast lets bottom pulls fetch again once the list has been
                    // reloaded from page 1.
                    isLast = false;
                    getData();

                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {

                    if (isLast) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "已无更多数据!");
                    } else {
                        getData();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list has no header views, so the click position i is also the adapter index
                // passed to getItem.
                startActivity(new Intent(context, AttendanceStatisticsActivity.class).putExtra("launchid", adapter.getItem(i).getLaunchid()).putExtra("isMeet", false));

            }
        });

    }

    private void getData() {
        //获取网络数据。。。

        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_courseList?templateid=" + templateid + "&page=" + pageNum + "&pageSize=10";

        // Requests ten rows of page pageNum; if the extra was absent, templateid is null and
        // string concatenation puts the text null into the query. Every branch of both callbacks
        // stops the spinner, so a pull never leaves it running.
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(context, "未知错误");
                refreshLayout.setRefreshing(false);
                CustomProgressDialog.disMissDialog();
            }

            @Override
            public void onSuccess(Call call, String result) {
                try {
                    CustomProgressDialog.disMissDialog();
                    BaseStateBean<CountListBean> signInfoState = JSON.parseObject(result,
                            new TypeReference<BaseStateBean<CountListBean>>() {
                            });

                    if (signInfoState == null) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "暂无数据");
                    } else if (signInfoState.getStatus().equals("00")) {
                        refreshLayout.setRefreshing(false);
                        //已是最后一页
                        if (signInfoState.getHasNext().equals("0")) {
                            // Only hasNext "0" marks the last page; any other value leaves isLast
                            // unchanged.
                            isLast = true;
                        }
                        // pageNum advances only after a 00 response, so a failed page is requested
                        // again with the same number. Example: page 1 returns with hasNext "1",
                        // its rows replace the list and pageNum becomes 2; the next bottom pull
                        // fetches page=2 and appends it.
                        if (pageNum == 1) {
                            adapter.replaceAll(signInfoState.getData());
                        } else {
                            adapter.addAll(signInfoState.getData());
                        }
                        pageNum++;

                    } else {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, signInfoState.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            }
        });

    }


    private void initView() {
        setTitle("统计查看");
        // templateid is read once here, before getData first builds its URL from it.
        if (getIntent() != null) {
            //从“我的课程”传来
            templateid = getIntent().getStringExtra("templateid");
        }

        CustomProgressDialog.createDialog(this, "加载中");
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.listView);

        // Binds each row's six text views from the bean's weeks, week, classes, expected, actual
        // and notto values; listData is the list the adapter starts with, then changed through
        // replaceAll and addAll.
        adapter = new QuickAdapter<CountListBean>(context, R.layout.class_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, CountListBean item) {
                helper.setText(R.id.valueText1, item.getWeeks());
                helper.setText(R.id.valueText2, item.getWeek());
                helper.setText(R.id.valueText3, item.getClasses());
                helper.setText(R.id.valueText4, item.getExpected());
                helper.setText(R.id.valueText5, item.getActual());
                helper.setText(R.id.valueText6, item.getNotto());
            }
        };
        listView.setAdapter(adapter);
    }
}
