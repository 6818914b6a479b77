/*
 * Shows a paged, pull-to-refresh list of meetings from the getmeetinglist endpoint for the current
 * user with type 2. A meeting's detail screen opens only after a cangetdetail check allows it.
 * Lifecycle order matters: onCreateView injects the views, onViewCreated builds the dialogs and
 * adapter, and every onResume, refresh or reload resets page to 1 and fetches again. The shared
 * list backs the adapter: page-1 results replace it, later pages append to it, and page advances
 * only on a successful response. Item taps turn list-view positions into list indices by
 * subtracting one.
 */
package com.altavex.net.frament;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.MeetingDetailActivity;
import com.altavex.net.adapter.MeetingAdapter;
import com.altavex.net.bean.CanPermit;
import com.altavex.net.bean.Meet;
import com.altavex.net.bean.MeetList;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MeetingInviteMe extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listview)
    private XListView listview;

    /**
     * Backing data for the adapter, which is given this same instance; it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<Meet> list = new ArrayList<Meet>();
    private MeetingAdapter adapter;
    /**
     * Created in initData, so no request may start before onViewCreated; it is shown on the first
     * load and during every permission check.
     */
    private Dialog dialog;// 请稍后对话框

    @ViewInject(R.id.layout_load_fail)
    private ViewGroup mLoadFailLayout;
    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    /**
     * Used for failures that happen when data is already shown or a later page was requested; an
     * empty first page shows the inline failure layout instead.
     */
    private Dialog netDialog;

    /**
     * Worked trace: onResume sets 1, a successful reply clears the list and moves it to 2, and a
     * load-more then asks for page 2 and moves it to 3. A failure leaves it unchanged, so a retry
     * requests the same page.
     */
    private int page = 1;// 默认从第一页开始加载
    /**
     * Cleared only on the first successful response, so after a failed first load the progress
     * dialog shows again on the next attempt.
     */
    private boolean firsttime = true;

    private int type = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_invite_me, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        // Refetches from page 1 on every resume, so returning from the detail screen reloads the
        // first page and drops any later pages that were loaded.
        getMeetingData();
    }


    private void initData() {
        netDialog = DialogUtil.showNetworkErrorDialog(getActivity(), R.string.network_error_title);
        // 请稍后对话框
        dialog = DialogUtil.getprocessDialog(getActivity(), "请稍后...");

        adapter = new MeetingAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        // Load-more starts off and is switched on only when a response reports has_next_page equal
        // to 1.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(this);
    }


    private void getMeetingData() {
        if (firsttime) {
            dialog.show();
        }
        // Resets to the list state before each request, so an earlier failure layout or empty
        // message does not stay up while loading.
        listview.setVisibility(View.VISIBLE);
        mLoadFailLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        HttpUtils httpUtils = new HttpUtils();
        UserInfo info = AppLoader.getInstance().getmUserInfo();
        // Asks for batches of 20 meetings for the logged-in user with this fragment's type.
        String url = UrlUtils.getUrl("getmeetinglist", page, 20, info.getUser_id(), type, "");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils().getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (firsttime) {
                    dialog.dismiss();
                    firsttime = false;
                }
                // Stops both the refresh and the load-more spinners, whichever of them started the
                // request.
                stopLoad();
                if (Parser.isSuccess(responseInfo)) {
                    MeetList meetList = Parser.toDataEntity(responseInfo, MeetList.class);
                    if (meetList.getHas_next_page() == 1) {// 表示还有更多的数据可以加载
                        listview.setPullLoadEnable(true);
                    } else {
                        listview.setPullLoadEnable(false);
                    }
                    if (page == 1) {// 如果是第一页，则清空本地原始数据，加载新的数据（或刷新）
                        list.clear();
                    }
                    page++;
                    list.addAll(meetList.getList());
                    // Checked after appending, so the empty message appears only when the whole
                    // list has no meetings, not just this page.
                    if (list.size() == 0) {// 提示信息
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText("暂时没有会议");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(getActivity(), Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (firsttime){
                    dialog.dismiss();
                }
                stopLoad();
                ToastUtils.show(getActivity(), msg);
                // Example: a failed first load with nothing shown swaps the list for the tappable
                // failure layout. A failed load-more (page 2 or higher) keeps the list and shows
                // netDialog if it is not already up.
                if (list.size() == 0 && page == 1) {
                    showLoadFailLayout();
                } else {
                    if (netDialog != null && !netDialog.isShowing()) {
                        netDialog.show();
                    }
                }

            }
        });
    }

    private void stopLoad() {
        listview.stopLoadMore();
        listview.stopRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getMeetingData();
    }

    @Override
    public void onLoadMore() {
        getMeetingData();
    }

    /**
     * Tapping the failure layout restarts from page 1, which also clears the list once the reply
     * succeeds.
     */
    @OnClick(R.id.layout_load_fail)
    private void onReloadClick(View v) {
        page = 1;
        getMeetingData();
    }

    private void showLoadFailLayout() {
        mLoadFailLayout.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is not a meeting, and position n maps to list index n-1; for example,
        // position 3 checks the meeting at index 2.
        if (position - 1 >= 0) {
            getPermission(position, 3);
        }
    }


    /**
     * 查看是否有获取详情的权限
     */
    private void getPermission(final int position, int source_type) {
        // Posts the user's id and name, source type 3 from the tap and the meeting id. The
        // position is a list-view position, so the meeting is read at position - 1. The progress
        // dialog is dismissed on both success and failure.
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        String url = UrlUtils.getUrl("cangetdetail");
        UserInfo info = AppLoader.getInstance().getmUserInfo();
        ParamUtils paramUtils = new ParamUtils();
        paramUtils.addBizParam("user_id", info.getUser_id());
        paramUtils.addBizParam("user_name", info.getTrue_name());
        paramUtils.addBizParam("source_type", source_type);
        paramUtils.addBizParam("source_id", list.get(position - 1).getId());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                if (Parser.isSuccess(responseInfo)) {
                    CanPermit canPermit = Parser.toDataEntity(responseInfo, CanPermit.class);
                    // The detail screen opens only when the reply both succeeds and grants access;
                    // a refusal shows the server message as a toast, the same as an error reply.
                    if (canPermit.isCan()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MeetingDetailActivity.class);
                        intent.putExtra("id", list.get(position - 1).getId());
                        startActivity(intent);
                    } else {
                        ToastUtils.show(getActivity(), Parser.getMsg(responseInfo.result));
                    }
                } else {
                    ToastUtils.show(getActivity(), Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(getActivity(), msg);
            }
        });
    }


}
