/*
 * Shows a paged, pull-to-refresh list of per-meeting attendance counts for one template, whose id
 * arrives as the "templateid" intent extra. onCreate builds the views and adapter, loads page 1,
 * then wires the listeners. Pulling down reloads from page 1, and pulling up fetches the next page
 * until the server reports there are no more. Tapping a row opens AttendanceStatisticsActivity for
 * that row's launchid. pageNum, isLast and the adapter's rows are the paging state shared by the
 * refresh listener and the response callback.
 */
package com.zalmevex.school.sign.mymeet;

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

/**
 * 统计列表
 */
public class CensusMeetsActivity extends BaseActivity {

    private ListView listView;
    private QuickAdapter<CountListBean> adapter;
    private SwipyRefreshLayout refreshLayout;
    private Context context;

    /**
     * Backing list handed to the adapter; the callback changes it only through adapter.replaceAll
     * and adapter.addAll.
     */
    private List<CountListBean> listData = new ArrayList<>();
    /**
     * Next page to request; it only advances after a "00" response, so a failed request is retried
     * with the same page number.
     */
    private int pageNum = 1;
    /**
     * Set when the server's hasNext is "0"; it blocks further bottom pulls until a top pull clears
     * it.
     */
    private boolean isLast = false;
    private String templateid;
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_fresh_lisview2, R.color.hui_cd);
            context = this;
            // initView must run before getData because it reads templateid and creates the
            // progress dialog and adapter that the response callback uses.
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
                // A top pull restarts paging, so the page-1 response replaces every row instead of
                // appending.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // At the last page a bottom pull sends no request; it only stops the spinner
                    // and shows a "no more data" toast.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到详情页面
                startActivity(new Intent(context, AttendanceStatisticsActivity.class).putExtra("launchid", adapter.getItem(position).getLaunchid()).putExtra("isMeet", true));
            }
        });
    }

    private void getData() {

        // Pages hold 5 rows; e.g. after pages 1 and 2 have loaded pageNum is 3, so a bottom pull
        // asks for page=3. If the templateid extra was absent, string concatenation puts the text
        // null into the query.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_meetingList?" + "templateid=" + templateid + "&page=" + pageNum + "&pageSize=5";
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Network failure stops the spinner and closes the loading dialog opened in
                // initView, leaving paging state untouched.
                ToastUtil.showShort(context, "未知错误");
                refreshLayout.setRefreshing(false);
                CustomProgressDialog.disMissDialog();
            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    CustomProgressDialog.disMissDialog();
                    // Status "00" means success; any other status shows the server's errMsg.
                    BaseStateBean<CountListBean> signInfoState = JSON.parseObject(body, new TypeReference<BaseStateBean<CountListBean>>() {
                    });
                    if (signInfoState == null) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "暂无数据");
                    } else if (signInfoState.getStatus().equals("00")) {
                        refreshLayout.setRefreshing(false);
                        if (signInfoState.getHasNext().equals("0")) {
                            isLast = true;
                        }
                        // Page 1 replaces all rows, discarding earlier pages; later pages are
                        // appended.
                        if (pageNum == 1) {
                            adapter.replaceAll(signInfoState.getData());
                        } else {
                            adapter.addAll(signInfoState.getData());
                        }
                        pageNum += 1;
                    } else {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, signInfoState.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(context, "未知错误");
                }
            }
        });

    }


    private void initView() {
        setTitle("统计列表");
        if (getIntent() != null) {
            templateid = getIntent().getStringExtra("templateid");
        }
        CustomProgressDialog.createDialog(this, "加载中");
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new QuickAdapter<CountListBean>(context, R.layout.census_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, CountListBean item) {
            helper.setText(R.id.valueText1,item.getTheme());
                helper.setText(R.id.valueText2,item.getMeetingTime());
                helper.setText(R.id.valueText3,item.getAddress());
                helper.setText(R.id.valueText4,item.getExpected());
                helper.setText(R.id.valueText5,item.getActual());
                helper.setText(R.id.valueText6,item.getNotto());
            }
        };
        listView.setAdapter(adapter);
    }

}
