/*
 * Keyword search over the user's approvals, with paging. searchStr holds the last submitted term.
 * onSearchClick, onRefresh and onLoadMore set page and call load(). The onSuccess callback
 * replaces or extends the shared list that ApprovalAdapter displays. A refresh before any search
 * only stops the spinner.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ApprovalAdapter;
import com.altavex.net.bean.ApproveItem;
import com.altavex.net.bean.ApproveItemList;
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
 * Searches the user's approvals by number, kind, content or requester, 20 a page; a row opens its
 * detail as the approval list does.
 */
@ContentView(R.layout.activity_searchnew)
public class SearchActivityApproval extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.searchlistView)
    private XListView listview;
    @ViewInject(R.id.edt_search)
    private EditText mEditText;
    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    private final List<ApproveItem> list = new ArrayList<ApproveItem>();
    private ApprovalAdapter adapter;
    /**
     * The term last submitted; empty until the first search, which is why onRefresh checks it.
     */
    private String searchStr = "";
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        adapter = new ApprovalAdapter(this, list);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
    }

    @OnClick(R.id.tv_confirm)
    private void onSearchClick(View v) {
        // Blank input is rejected, leaving the previous term and results in place.
        if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            ToastUtils.show(this, "请输入内容");
            return;
        }
        searchStr = mEditText.getText().toString().trim();
        // A new term always starts from the first page.
        page = 1;
        load();
    }

    private void load() {
        String url = UrlUtils.getUrl("getApproves", AppLoader.getInstance().getmUserInfo().getUser_id(), page, 20,
                searchStr, 0, 0, 0);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listview.stopRefresh();
                listview.stopLoadMore();
                if (Parser.isSuccess(responseInfo)) {
                    ApproveItemList items = Parser.toDataEntity(responseInfo, ApproveItemList.class);
                    // Page 1 replaces the rows; later pages are appended.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(items.getList());
                    adapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    mEmptyView.setText("没有搜索到相关审批");
                    // Load-more is enabled only while has_next_page is 1.
                    listview.setPullLoadEnable(items.getHas_next_page() == 1);
                } else {
                    // Rolls back the increment from onLoadMore so the same page is asked for
                    // again; page 1 stays at 1.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.show(SearchActivityApproval.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listview.stopRefresh();
                listview.stopLoadMore();
                if (page > 1) {
                    page--;
                }
                ToastUtils.show(SearchActivityApproval.this, R.string.request_failed);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Before any search there is nothing to reload, so only the spinner is stopped.
        if (searchStr.isEmpty()) {
            listview.stopRefresh();
        } else {
            load();
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        load();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is shifted down by one, so list position 1 maps to list.get(0).
        ApproveItem item = list.get(position - 1);
        // Type "26" opens ApprovalNoticeDetailActivity; every other type opens
        // ApprovalDetailActivity. Both receive the type and the audit id.
        Intent intent = new Intent(this, "26".equals(item.getAudit_type_id())
                ? ApprovalNoticeDetailActivity.class : ApprovalDetailActivity.class);
        intent.putExtra("type", item.getAudit_type_id());
        intent.putExtra("audit_id", item.getAudit_id());
        startActivity(intent);
    }

    @OnClick(R.id.back)
    private void onBackClick(View v) {
        finish();
    }
}
