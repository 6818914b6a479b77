/*
 * Shows one paged list of people loaded from the server, where the endpoint path comes from the
 * fragment's arguments and launchid and isMeet come from the host CountMainActivity. newInstance
 * stores the path. onCreateView runs initView to read it, find the views and build the adapter.
 * onActivityCreated then requests page 1 and attaches the refresh listener. Pulling down restarts
 * at page 1 and replaces the rows, and pulling up fetches the next page and appends it until the
 * server reports no more pages. pageNum and isLast are shared between the refresh listener and the
 * HTTP callback, which advances and marks them.
 */
package com.zalmevex.school.sign.myclass.count;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.CensusListBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CountLateFragment extends Fragment {
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter<CensusListBean> adapter;
    private ProgressBar progressBar;
    /**
     * Handed to the QuickAdapter when it is built; rows are then changed through the adapter's
     * replaceAll and addAll calls.
     */
    private List<CensusListBean> listData = new ArrayList<>();
    /**
     * Number of the next page to request. It starts at 1 and moves on only after a successful
     * response, so pageNum == 1 in the callback means "replace the list".
     */
    private int pageNum = 1;
    /**
     * Set once the server answers hasNext "0". While it is set, bottom pulls send no request, and
     * a top pull clears it.
     */
    private boolean isLast = false;
    /**
     * Endpoint path ending in '?', for example "sign/v1.1/port_courseLateList?", to which getData
     * appends the query string.
     */
    private String mArgument;
    public static final String ARGUMENT = "argument";
    /**
     * Host activity, read for launchid in getData and isMeet in the adapter; the cast in initView
     * requires the fragment to live in CountMainActivity.
     */
    private CountMainActivity parrentActivity;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_fresh_lisview2, container, false);
        // Must be set before initView, which uses it for the dp conversion, the adapter and the
        // image loader.
        context = getActivity().getApplicationContext();
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The first request goes out with pageNum 1 while the progress bar shown by initView
            // is still visible; any exception here or in setOnClick is printed and swallowed.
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
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Restarting at page 1 makes the callback replace the rows instead of
                    // appending to them.
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (isLast) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "已无更多数据!");
                    } else {
                        // pageNum already points past the last loaded page, so this fetches the
                        // following one.
                        getData();
                    }
                }
            }
        });
    }

    private void getData() {
        // For example, with launchid "42" and pageNum 2 this gives base +
        // "sign/v1.1/port_courseLateList?launchid=42&page=2&pageSize=9"; launchid is appended
        // without encoding.
        String url = HttpUtils.getBaseUrl() + mArgument + "launchid=" + parrentActivity.launchid + "&page=" + pageNum + "&pageSize=9";
        HttpUtils.getInstance().get(url, new HttpCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                // pageNum is left unchanged on failure, so the next pull asks for the same page
                // again.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                ToastUtil.showShort(context, "未知错误");

            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // The anonymous TypeReference subclass keeps the generic argument so fastjson
                    // builds CensusListBean items inside the state bean.
                    BaseStateBean<CensusListBean> signInfoState = JSON.parseObject(body, new TypeReference<BaseStateBean<CensusListBean>>() {
                    });
                    if (signInfoState == null) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "暂无数据");
                    } else {
                        // "00" is the success status; any other status shows the server's errMsg
                        // and keeps the current rows.
                        if (signInfoState.getStatus().equals("00")) {
                            refreshLayout.setRefreshing(false);
                            if (signInfoState.getHasNext().equals("0")) {
                                isLast = true;
                            }
                            // For example, page 1 replaces the rows and sets pageNum to 2; a
                            // bottom pull then appends page 2 and sets it to 3.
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
                    }
                } catch (Exception e) {
                    // A null status or hasNext throws inside the try; the spinner is stopped.
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Reads the endpoint argument and host before building the adapter, since convert reads
     * parrentActivity on every bind.
     */
    private void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgument = bundle.getString(ARGUMENT);
        }
        parrentActivity = (CountMainActivity) getActivity();
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.refresh_view);
        listView = (ListView) view.findViewById(R.id.listView);
        // One dp converted to pixels for the current screen density.
        listView.setDividerHeight(DensityUtils.dp2px(context, 1));
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        adapter = new QuickAdapter<CensusListBean>(context, R.layout.count_list_item, listData) {

            @Override
            protected void convert(BaseAdapterHelper helper, CensusListBean item) {
                helper.setText(R.id.textView, item.getName());
                // Meetings show the department and hide the two count fields; courses show the
                // on-time, late and not-signed counts.
                if (parrentActivity.isMeet) {
                    helper.setText(R.id.textView2, "部门:" + item.getDept());
                    helper.setVisible(R.id.textView3, false);
                    helper.setVisible(R.id.textView4, false);
                } else {
                    helper.setText(R.id.textView2, "准签:" + item.getOntime());
                    helper.setText(R.id.textView3, "迟到:" + item.getLate());
                    helper.setText(R.id.textView4, "未签:" + item.getNotto());
                }
                ImageView imageView = helper.getView(R.id.imageView);
                // The photo field is a path relative to the server base URL.
                XutilsImageLoader.getInstance().setIamageLoader(context, imageView, HttpUtils.getBaseUrl() + item.getPhoto());
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Keeps the path in the argument bundle, which Android restores when it re-creates the
     * fragment, instead of in a constructor field.
     */
    public static CountLateFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        CountLateFragment contentFragment = new CountLateFragment();
        contentFragment.setArguments(bundle);
        return contentFragment;
    }
}
