/*
 * Shows the signed-in user's "dynamics" list, fetched from the server in pages of ten and shown
 * through a QuickAdapter. onCreate sets up the views and sends the first request with a progress
 * dialog, tagged 2; that reply builds the adapter. Pulling from the top resets to page 1, and
 * pulling from the bottom moves to the next page. Both send requests tagged 3, whose replies
 * replace or append rows in the existing adapter. The refresh listener and the handler share page
 * and haxNext: page is rolled back when a load fails, and a hasnext of "0" stops further bottom
 * loads.
 */
package com.zalmevex.school.map.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.Mydynamic;
import com.zalmevex.school.map.bean.MydynamicChild;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.utils.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

public class MyDynamicsActivity extends BaseActivity {

    private Context context;
    private ListView listView;
    private String usercode;
    /**
     * Current 1-based page. It is raised before a bottom load and lowered again on failure, so it
     * stays at the last page that loaded.
     */
    private int page = 1;
    private int pageSize = 10;
    private SwipyRefreshLayout srf;
    /**
     * Hasnext flag copied from the last successful reply; only the exact value "0" blocks loading.
     * It starts empty, so a bottom pull before the first reply still sends a request.
     */
    private String haxNext = "";
    private List<MydynamicChild> listdata;

    QuickAdapter<MydynamicChild> quickAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_dynamics, R.color.white);
        context = this;
        initView();
        // This first load (what 2) is the one that creates quickAdapter, which the what 3 replies
        // rely on.
        dynamic();
    }

    private void initView() {
        listView = findViewById(R.id.list);
        srf = findViewById(R.id.swipyrefreshlayout);
        srf.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull restarts at page 1, so the reply goes to replaceAll instead of
                // addAll.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    dynamic22();
                } else {
                    // For example, page 2 with hasnext "1" asks for page 3; if that fails, the -1
                    // branch puts page back to 2.
                    if (!haxNext.equals("0")) {
                        page++;
                        dynamic22();

                    } else {
                        // No request is sent here, so the spinner must be stopped by hand or it
                        // keeps spinning.
                        srf.setRefreshing(false);
                        ToastUtil.showShort(context, "没有数据了");
                    }
                }
            }
        });
        setTitle("我的动态");
    }

    private void showView() {
        // The adapter is built over the first page's list. Later pages reach it only through
        // addAll or replaceAll in the handler.
        quickAdapter = new QuickAdapter<MydynamicChild>(context, R.layout.dynamic_item, listdata) {
            @Override
            protected void convert(BaseAdapterHelper helper, final MydynamicChild item) {
                helper.setText(R.id.tv_name, item.getUsername());
                helper.setText(R.id.reply_content, item.getReplycontent());
                helper.setText(R.id.tv_date, Utils.getInstance().changeDateTime(item.getReplytime()));
                View v = helper.getView();
                ImageView sdv = v.findViewById(R.id.user_img);
                XutilsImageLoader.getInstance().setRadiusIamageLoader(getActivity(), sdv, item.getHead());
                // Both buttons open the same details screen with the topic id as an int. topicid
                // must be decimal integer text, or parseInt throws.
                helper.setOnClickListener(R.id.btn_xiang, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyDynamicsActivity.this, MessageDetailsActivity.class);
                        intent.putExtra("id", Integer.parseInt(item.getTopicid()));
                        startActivity(intent);
                    }
                });
                helper.setOnClickListener(R.id.tv_hui_fu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyDynamicsActivity.this, MessageDetailsActivity.class);
                        intent.putExtra("id", Integer.parseInt(item.getTopicid()));
                        startActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(quickAdapter);
    }

    //获取我的动态
    private void dynamic() {
        CustomProgressDialog.createDialog(this, "加载中");
        usercode = UserUtils.getUserCode(context);
        // Query built from user code, page and page size, e.g. usercode=…&page=1&pageSize=10 for
        // the first load.
        String url = HttpUtils.getBaseUrl() + "service/localBook!mydynamic?usercode=" + usercode + "&page=" + page + "&pageSize=" + pageSize;
        // Tag 2 sends the reply to the first-load branch of the handler, which treats -1 as a
        // failed request.
        XutilsGet.getInstance().getHttp(context, url, handler, 2);
    }

    //获取我的动态
    private void dynamic22() {
        usercode = UserUtils.getUserCode(context);
        String url = HttpUtils.getBaseUrl() + "service/localBook!mydynamic?usercode=" + usercode + "&page=" + page + "&pageSize=" + pageSize;
        // Same request as dynamic() but with no progress dialog and tagged 3, so the reply updates
        // the existing adapter instead of building a new one.
        XutilsGet.getInstance().getHttp(context, url, handler, 3);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure: closes the dialog and spinner and rolls page back so the same page is
                // asked for again. For example, a failed page 3 leaves page 2, and the next bottom
                // pull retries 3. Page 1 is never lowered below 1.
                case -1:
                    CustomProgressDialog.disMissDialog();
                    srf.setRefreshing(false);
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.showShort(context, "数据加载失败");
                    break;
                case 2:
                    CustomProgressDialog.disMissDialog();
                    try {
                        // A status other than "true" leaves the list as it was with no message. A
                        // malformed body lands in the catch.
                        Mydynamic mydynamic = JSON.parseObject(msg.obj.toString(), Mydynamic.class);
                        if (mydynamic.getStatus().equals("true")) {
                            haxNext = mydynamic.getHasnext();
                            listdata = mydynamic.getData();
                            // showView builds a new adapter from this page each time the
                            // first-load branch succeeds.
                            showView();
                        }
                    } catch (Exception e) {
                        ToastUtil.showShort(context, "数据解析异常");
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    srf.setRefreshing(false);
                    try {
                        Mydynamic mydynamic = JSON.parseObject(msg.obj.toString(), Mydynamic.class);
                        if (mydynamic.getStatus().equals("true")) {
                            haxNext = mydynamic.getHasnext();
                            if (quickAdapter != null) {
                                // Page 1 comes only from a top refresh and replaces all rows; any
                                // later page is appended.
                                if (page != 1) {
                                    quickAdapter.addAll(mydynamic.getData());
                                } else {
                                    quickAdapter.replaceAll(mydynamic.getData());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure rolls page back just as the -1 branch does, so the
                        // failed page can be asked for again.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtil.showShort(context, "数据解析异常");
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
