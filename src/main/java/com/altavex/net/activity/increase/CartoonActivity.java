/*
 * Shows a paged list of card spending records for the logged-in user, with the remaining balance
 * above it. The user id comes from the student profile when the stored user_type is 3 and from the
 * general profile otherwise, and every request sends it with the current page. Pull-to-refresh
 * resets page to 1 and its response replaces the list; load-more increments page and its response
 * appends. Each successful response decides whether load-more stays enabled, and a failed request
 * rolls page back so the next attempt asks for the same page.
 */
package com.altavex.net.activity.increase;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.adapter.increase.CartoonRecordAdapter;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.bean.increase.CartoonData;
import com.altavex.net.bean.increase.ExpenseRecord;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_cartoon)
public class CartoonActivity extends BaseActivity {
    @ViewInject(R.id.listview)
    private XListView listview;
    @ViewInject(R.id.real_amount)
    private TextView real_amount;
    /**
     * Set in init before the first request goes out; until then it is empty.
     */
    private String student_id = "";
    /**
     * The page number sent to the server, starting at 1; changed by the list listener and rolled
     * back on failure.
     */
    private int page = 1;
    List<ExpenseRecord> list = new ArrayList<>();
    CartoonRecordAdapter adapter;
    Dialog dialog;
    /**
     * Stays true until the first response of either kind. The progress dialog is shown only for
     * that load; later loads rely on the list's refresh and load-more indicators.
     */
    private boolean first_time = true;
    CartoonData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // SPUtils.get is given 0 as its default, so a missing user_type takes the general-profile
        // branch.
        if ((Integer) (SPUtils.get(this, "user_type", 0)) == 3) {
            UserInfoStu infoStu = AppLoader.getInstance().getmUserInfoStu();
            student_id = infoStu.getLogin_id();
        } else {
            UserInfo info = AppLoader.getInstance().getmUserInfo();
            student_id = info.getLogin_id();
        }

        dialog = DialogUtil.getprocessDialog(this, "请稍后...");

        adapter = new CartoonRecordAdapter(list, this);
        listview.setAdapter(adapter);
        // Load-more starts off and is turned on by a response that is not the last page.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getCartoonRecord();
            }

            @Override
            public void onLoadMore() {
                page++;
                getCartoonRecord();
            }
        });


        getCartoonRecord();
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View view) {
        finish();
    }

    private void getCartoonRecord() {
        if (first_time) {
            dialog.show();
        }

        String url = "http://mob.campus.example/yhEcardLogInterface?userid=" + student_id + "&page=" + page;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (first_time) {
                            dialog.dismiss();
                            first_time = false;
                        }
                        if (Parser.isSuccessfull(responseInfo)) {
                            real_amount.setVisibility(View.VISIBLE);
                            findViewById(R.id.real_title).setVisibility(View.VISIBLE);
                            data = new Gson().fromJson(responseInfo.result, CartoonData.class);
                            // A body that parses to null stops both indicators and leaves the
                            // list, balance text and load-more state as they were.
                            if (data == null) {
                                listview.stopRefresh();
                                listview.stopLoadMore();
                                return;
                            }
                            // Page 1 means the first load or a refresh, so old rows are cleared;
                            // higher pages append.
                            if (page == 1)
                                list.clear();
                            real_amount.setText("￥" + data.getOverage() + "元");
                            list.addAll(data.getYhEcardxfjlbs());
                            adapter.notifyDataSetChanged();
                            // For example, page 2 of totalPage 3 keeps load-more on, and a
                            // response whose page is 3 turns it off; the two values are compared
                            // with equals.
                            if (data.getPage().equals(data.getTotalPage())) {
                                listview.setPullLoadEnable(false);
                            } else {
                                listview.setPullLoadEnable(true);
                            }
                        } else {
                            real_amount.setVisibility(View.INVISIBLE);
                            findViewById(R.id.real_title).setVisibility(View.INVISIBLE);

                            ToastUtils.show(CartoonActivity.this, "没有数据");
                        }
                        // Both indicators are stopped whichever one started the request.
                        listview.stopRefresh();
                        listview.stopLoadMore();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (first_time) {
                            dialog.dismiss();
                            first_time = false;
                        }
                        // Undoes the increment from onLoadMore so the failed page is requested
                        // again; page 1 is never lowered.
                        if (page > 1)
                            page--;
                        listview.stopRefresh();
                        listview.stopLoadMore();
                        ToastUtils.show(CartoonActivity.this, msg);
                    }
                });
    }
}
