/*
 * Lists the user's tasks 20 to a page, with pull-to-refresh and load-more. onRefresh resets page
 * to 1 and onLoadMore advances it, and both call getTasks. getTasks fills the shared list and
 * resets the load-more footer and the empty view. The response data is read as a generic fastjson
 * object: its list array becomes Task rows and has_next_page controls paging. Tapping a row opens
 * TaskDetailAcitivity with is_speak false.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.TextRowAdapter;
import com.altavex.net.bean.Task;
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

/** The tasks the user gave or was given, 20 a page; a row opens the task. */
@ContentView(R.layout.report_list_screen)
public class TaskActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_public_title)
    private TextView mTitle;

    @ViewInject(R.id.listview)
    private XListView mListView;

    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    private final List<Task> list = new ArrayList<Task>();
    private TextRowAdapter<Task> mAdapter;
    /**
     * 1-based page for the next request; the network-failure callback rolls a load-more increment
     * back.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mTitle.setText("任务督办");
        // Each row shows the title above "giver → executor" and the deadline.
        mAdapter = new TextRowAdapter<Task>(list, this) {
            protected String title(Task item) {
                return item.getTitle();
            }

            protected String sub(Task item) {
                return item.getU_name() + " → " + item.getExecuter_name() + "  截止 " + item.getEnd_time();
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // The first page loads at once; later pages come from the list view's listener.
        getTasks();
    }

    private void getTasks() {
        // Only the page, the page size of 20 and the user id vary between requests.
        String url = UrlUtils.getUrl("gettasklist", page, 20, AppLoader.getInstance().getmUserInfo().getUser_id());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        if (!Parser.isSuccess(responseInfo)) {
                            ToastUtils.show(TaskActivity.this, Parser.getMsg(responseInfo.result));
                            return;
                        }
                        JSONObject data = Parser.toDataEntity(responseInfo, JSONObject.class);
                        // Page 1, from start or refresh, replaces the rows and any later page
                        // appends them.
                        if (page == 1) {
                            list.clear();
                        }
                        // Converts the list array of the data object into Task beans before adding
                        // them.
                        list.addAll(data.getJSONArray("list").toJavaList(Task.class));
                        // The footer can load more only while has_next_page is 1; a missing key
                        // reads as 0 and ends paging.
                        mListView.setPullLoadEnable(data.getIntValue("has_next_page") == 1);
                        mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // Rolls back the load-more increment so the next scroll retries the same
                        // page; page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.show(TaskActivity.this, msg);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's positions run one ahead of the data, so position 1 is list index 0.
        Task task = list.get(position - 1);
        Intent intent = new Intent(this, TaskDetailAcitivity.class);
        intent.putExtra("task_id", task.getTask_id());
        intent.putExtra("task_title", task.getTitle());
        intent.putExtra("is_speak", false);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        page = 1;
        getTasks();
    }

    @Override
    public void onLoadMore() {
        page++;
        getTasks();
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
