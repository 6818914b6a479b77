/*
 * Runs a keyword search over one source's reports and lists the results 20 to a page. The search
 * button starts the first page, and scrolling to the end asks for the next one. Both go through
 * search(), which builds the query from the user id, the intent's report_type and the current
 * keywords. Its callback either replaces the list (page 1) or appends to it, and then resets the
 * load-more footer and the empty view.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ReportAdapter;
import com.altavex.net.bean.ReportBean;
import com.altavex.net.bean.ReportList;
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

/** Searches the reports of one source (report_type) by a keyword; a row opens the report. */
@ContentView(R.layout.report_list_screen)
public class SearchActivityReport extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_public_title)
    private TextView mTitle;

    @ViewInject(R.id.report_search_bar)
    private View mSearchBar;

    @ViewInject(R.id.report_search_key)
    private EditText mKey;

    @ViewInject(R.id.listview)
    private XListView mListView;

    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    /**
     * Backs the adapter in place: search results are cleared and added into this same instance, so
     * the adapter never needs a new list.
     */
    private final List<ReportBean> list = new ArrayList<ReportBean>();
    private ReportAdapter mAdapter;
    /**
     * The 1-based page the next or current request asks for; it is moved before each request and
     * rolled back when that request fails.
     */
    private int page = 1;
    /**
     * Null until the first search with text; it is reused unchanged by every later load-more so
     * extra pages match the first.
     */
    private String keywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mTitle.setText("搜索汇报");
        mSearchBar.setVisibility(View.VISIBLE);
        mAdapter = new ReportAdapter(this, list);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh stays off, so onRefresh is never needed; a new search is started only
        // from the search button.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @OnClick(R.id.report_search_go)
    private void onSearchClick(View v) {
        keywords = mKey.getText().toString().trim();
        if (keywords.isEmpty()) {
            ToastUtils.show(this, "请输入关键字");
            return;
        }
        // A new keyword always restarts at page 1, so the success callback clears the old results
        // instead of appending to them.
        page = 1;
        search();
    }

    private void search() {
        // Asks for 20 rows of the given page; a missing report_type extra is sent as 0.
        String url = UrlUtils.getUrl("getworkreportlist", page, 20, AppLoader.getInstance().getmUserInfo().getUser_id(),
                getIntent().getIntExtra("report_type", 0), 0, keywords);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        if (!Parser.isSuccess(responseInfo)) {
                            // Undoes the onLoadMore increment so the next load-more asks for the
                            // same page again: if page 3 fails, page returns to 2 and the next
                            // scroll requests 3.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.show(SearchActivityReport.this, Parser.getMsg(responseInfo.result));
                            return;
                        }
                        ReportList data = Parser.toDataEntity(responseInfo, ReportList.class);
                        // Page 1 replaces the list and any later page appends to it.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(data.getList());
                        // The footer can load more only while the server reports has_next_page as
                        // 1; any other value ends paging.
                        mListView.setPullLoadEnable(data.getHas_next_page() == 1);
                        mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (page > 1) {
                            page--;
                        }
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        ToastUtils.show(SearchActivityReport.this, msg);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ReportDetialActivity.class);
        // The list view's positions run one ahead of the data, so position 1 is list index 0.
        intent.putExtra("report_id", list.get(position - 1).getReport_id());
        intent.putExtra("u_id", list.get(position - 1).getU_id());
        intent.putExtra("is_speak", false);
        startActivity(intent);
    }

    /**
     * Left empty because pull-to-refresh is disabled in onCreate.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Advances first and lets the callbacks roll back on failure.
        page++;
        search();
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
