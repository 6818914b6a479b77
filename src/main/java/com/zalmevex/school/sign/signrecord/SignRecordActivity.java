/*
 * Shows the user's sign-in history as a paged list, with a top pull to reload and a bottom pull to
 * load more. getData requests page pageNum with 10 rows. On success it replaces the list for page
 * 1, or appends to it, and then advances pageNum. isLast, set from the server's hasNext flag,
 * stops further bottom loads. The adapter's convert picks labels and an icon from each record's
 * type and retroactive flag.
 */
package com.zalmevex.school.sign.signrecord;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.SignRecordBean;
import com.zalmevex.school.sign.utils.UserUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SignRecordActivity extends BaseActivity {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private Context context;
    private boolean isFirstIn = true;
    private List<SignRecordBean> listData = new ArrayList<>();
    private QuickAdapter<SignRecordBean> adapter;
    /**
     * Next page to request, starting at 1; it advances only after a successful load, so a failed
     * or error response makes the next bottom pull ask for the same page.
     */
    private int pageNum = 1;
    /**
     * Reset by a top pull, set when the server reports no next page.
     */
    private boolean isLast = false;  //是否是最后一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // initView must run before getData so the adapter and refresh layout exist when the
            // response arrives.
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
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // A top pull restarts at page 1 and clears isLast so paging can resume.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    // No request is made, so the spinner must be stopped here.
                    if (isLast) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "已无更多数据!");
                    } else {
                        getData();
                    }
                }
            }
        });
    }

    private void getData() {
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_loadSignList" +
                "?usercode=" + UserUtils.getUserCode(getContext()) + "&page=" + pageNum + "&pageSize=10";
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    // Dismissed on every response, including error and failure paths, since
                    // initView shows it before the first request.
                    CustomProgressDialog.disMissDialog();
                    BaseStateBean<SignRecordBean> state = JSON.parseObject(result, new TypeReference<BaseStateBean<SignRecordBean>>() {
                    });
                    // A body that parses to null stops the refresh spinner and shows a toast.
                    if (state == null) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "暂无数据");
                    } else if (state.getStatus().equals("00")) {
                        refreshLayout.setRefreshing(false);
                        // hasNext "0" marks the last page; isLast then blocks bottom loads until a
                        // top pull.
                        if (state.getHasNext().equals("0")) //无更多数据
                            isLast = true;
                        // Example: after pages 1 and 2, pageNum is 3; a top pull resets it to 1,
                        // and the next success replaces every row instead of appending.
                        if (pageNum == 1) {
                            adapter.replaceAll(state.getData());
                        } else {
                            adapter.addAll(state.getData());
                        }
                        pageNum++;
                    } else {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, state.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(context, "未知错误");
                refreshLayout.setRefreshing(false);
                CustomProgressDialog.disMissDialog();
            }
        });
    }

    private void initView() {
        setTitle("签到记录");
        CustomProgressDialog.createDialog(this, "加载中");
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new QuickAdapter<SignRecordBean>(context, R.layout.signrecord_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, SignRecordBean item) {
                // A type other than these three leaves the name label and icon unchanged.
                switch (item.getType()) {
                    case "课程签到":
                        helper.setText(R.id.titleText2, "课程名称:");
                        helper.setBackgroundRes(R.id.singType, R.drawable.record_img3);
                        break;
                    case "会议签到":
                        helper.setText(R.id.titleText2, "会议名称:");
                        helper.setBackgroundRes(R.id.singType, R.drawable.record_img2);
                        break;
                    case "考勤签到":
                        helper.setBackgroundRes(R.id.singType, R.drawable.record_img1);
                        helper.setText(R.id.titleText2, "考勤名称:");
                        break;
                }
                // A value of "1" changes only the time label, marking a make-up sign-in.
                if (item.getIsretroactive().equals("1")) {     //是否是补签
                    helper.setText(R.id.titleText1, "补签时间:");
                } else {
                    helper.setText(R.id.titleText1, "签到时间:");
                }
                helper.setText(R.id.valueText1, item.getSigntime());
                helper.setText(R.id.valueText2, item.getName());
                helper.setText(R.id.valueText3, item.getAddress());
                helper.setText(R.id.valueText4, item.getSignstatus());
            }
        };
        listView.setAdapter(adapter);
    }


}
