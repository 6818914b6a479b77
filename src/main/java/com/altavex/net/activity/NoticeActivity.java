/*
 * Shows a paged list of notices with pull-to-refresh and load-more. page and keywords form the
 * request, which load() sends. The onSuccess callback either replaces the shared list (page 1) or
 * appends to it. The adapter reads from that same list. A failed request rolls page back so the
 * next load-more asks for the same page again.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.NoticeAdapter;
import com.altavex.net.bean.Notice;
import com.altavex.net.bean.NoticeList;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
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

/**
 * The notices the user published or received (keywords "" for all), 20 a page; a row opens the
 * notice. SearchActivityMsg is the same list with a keyword.
 */
@ContentView(R.layout.report_list_screen)
public class NoticeActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_public_title)
    TextView mTitle;

    @ViewInject(R.id.listview)
    XListView mListView;

    @ViewInject(R.id.tv_empty)
    TextView mEmptyView;

    /**
     * Handed to the adapter in onCreate and changed in place, so every change must be followed by
     * notifyDataSetChanged.
     */
    final List<Notice> list = new ArrayList<Notice>();
    private NoticeAdapter mAdapter;
    /**
     * 1-based page number; onRefresh resets it and onLoadMore advances it before calling load().
     */
    int page = 1;
    /**
     * Sent as the search term; left empty here so every notice matches.
     */
    String keywords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mTitle.setText("通知公告");
        mAdapter = new NoticeAdapter(this, list);
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    /** Reloads on every return, so a notice just read loses its unread mark. */
    @Override
    protected void onResume() {
        super.onResume();
        // onCreate loads nothing, so this call also does the first load.
        onRefresh();
    }

    void load() {
        String url = UrlUtils.getUrl("getnoticelist", page, 20, AppLoader.getInstance().getmUserInfo().getUser_id(), keywords);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        if (!Parser.isSuccess(responseInfo)) {
                            ToastUtils.show(NoticeActivity.this, Parser.getMsg(responseInfo.result));
                            // Undoes the increment from onLoadMore; page 1 is never lowered,
                            // because a failed refresh already asked for page 1.
                            if (page > 1) page--;
                            return;
                        }
                        NoticeList data = Parser.toDataEntity(responseInfo, NoticeList.class);
                        // Page 1 replaces the rows; a later page is appended to the rows already
                        // loaded.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(data.getList());
                        // Load-more is offered only while the server reports has_next_page == 1.
                        mListView.setPullLoadEnable(data.getHas_next_page() == 1);
                        mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        ToastUtils.show(NoticeActivity.this, msg);
                        if (page > 1) page--;
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used instead of list.get(position), so the lookup goes through the
        // list view's own position-to-item mapping.
        Notice notice = (Notice) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, NoticeDetailActivity.class);
        intent.putExtra("notice_id", notice.getNotice_id());
        intent.putExtra("notice_time", notice.getCreated_time());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, which also clears the rows in onSuccess.
        page = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before loading; onSuccess appends the new rows, and a failure moves
        // the page back.
        page++;
        load();
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
