/*
 * Searches people of one meeting or course by name and lists the results with a sign-in status
 * icon. The search button or a pull-down requests page 1 and replaces the rows, and a pull-up
 * appends the next page until the server reports hasNext "0". Typing shows or hides the search
 * button and the clear icon. Each request takes a number from requestCount, and a response is
 * dropped unless its number is still the newest. This keeps an older reply from overwriting a
 * newer search or changing pageNum under it. isMeet and launchid come from the intent and choose
 * the endpoint and query.
 */
package com.zalmevex.school.sign.myclass.count;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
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

public class CuontSerchActivity extends BaseActivity {
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private Button serchBtn;
    private QuickAdapter<CensusListBean> adapter;
    private EditText editText;
    private ImageView deleteImg;
    /**
     * Given to the QuickAdapter at construction; rows change through the adapter's replaceAll and
     * addAll.
     */
    private List<CensusListBean> listData = new ArrayList<>();
    private boolean isMeet;
    private String launchid;
    /**
     * Next page to request. It advances only after a successful, current response, and a value of
     * 1 means the response replaces the list.
     */
    private int pageNum = 1;
    /**
     * Set when the server answers hasNext "0"; bottom pulls then only stop the spinner, until a
     * new search or a top pull clears it.
     */
    private boolean isLast = false;
    /**
     * False while a request is in flight.
     */
    private boolean isFinish = true;
    /**
     * Counts sent requests, so only the response to the newest one is applied.
     */
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // initView must run before setOnClick because the listeners attach to the views it
            // finds.
            setContentLayout(R.layout.activity_cuont_serch);
            initView();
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
                    // Unlike the search button, a pull-down does not check that the keyword is
                    // non-empty; it searches with whatever text is in the box.
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (isLast) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(getContext(), "已无更多数据!");
                    } else {
                        // pageNum already points past the last loaded page, so this fetches the
                        // next one for the same keyword.
                        getData();
                    }
                }
            }
        });
        serchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageNum and isLast are reset even while a request is still running. That pending
                // response is then ignored, since a newer request has been sent.
                if (!editText.getText().toString().equals("")) {
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else {
                    // An empty keyword sends no request and leaves the current results in place.
                    ToastUtil.showShort(getContext(), "请输入搜索关键字");
                }
            }
        });
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which hides the search button and
                // this clear icon.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exact empty check, so text made only of spaces still shows the button.
                if (s.toString().equals("")) {
                    serchBtn.setVisibility(View.GONE);
                    deleteImg.setVisibility(View.GONE);
                } else {
                    serchBtn.setVisibility(View.VISIBLE);
                    deleteImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getData() {
        String url;
        if (isMeet) {
            // pageSize is 10 here. The keyword is escaped with Uri.encode, so "li ming" becomes
            // "li%20ming", while launchid is appended as is.
            url = HttpUtils.getBaseUrl() + "sign/v1.1/port_meetingSearch?launchid=" + launchid + "&page=" + pageNum + "&pageSize=10&name=" + Uri.encode(editText.getText().toString());
        } else {
            url = HttpUtils.getBaseUrl() + "sign/v1.1/port_courseSearch?launchid=" + launchid + "&page=" + pageNum + "&pageSize=10&name=" + Uri.encode(editText.getText().toString());
        }
        isFinish = false;
        // Example: a search sends request 1, and a second search before it answers sends request
        // 2. When reply 1 arrives, requestNo 1 differs from requestCount 2, so it returns without
        // touching the list or pageNum.
        final int requestNo = ++requestCount;
        HttpUtils.getInstance().get(url, new HttpCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                // A stale failure is ignored as well; stopping the spinner and showing the toast
                // are left to the newest request.
                if (requestNo != requestCount) {
                    return;
                }
                isFinish = true;
                refreshLayout.setRefreshing(false);
                ToastUtil.showShort(getContext(), "未知错误");

            }

            @Override
            public void onSuccess(Call call, String body) {
                if (requestNo != requestCount) {
                    return;
                }
                try {
                    isFinish = true;
                    // The TypeReference subclass carries the generic argument so the items are
                    // parsed as CensusListBean.
                    BaseStateBean<CensusListBean> signInfoState = JSON.parseObject(body, new TypeReference<BaseStateBean<CensusListBean>>() {
                    });
                    if (signInfoState == null) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(getContext(), "暂无数据");
                    } else {
                        // "00" is success; any other status shows the server's errMsg and leaves
                        // the rows untouched.
                        if (signInfoState.getStatus().equals("00")) {
                            refreshLayout.setRefreshing(false);
                            if (signInfoState.getHasNext().equals("0")) {
                                isLast = true;
                            }
                            // For example, a new search (pageNum 1) replaces the rows and sets
                            // pageNum to 2, and the next bottom pull appends page 2.
                            if (pageNum == 1) {
                                adapter.replaceAll(signInfoState.getData());
                            } else {
                                adapter.addAll(signInfoState.getData());
                            }
                            pageNum++;
                        } else {
                            refreshLayout.setRefreshing(false);
                            ToastUtil.showShort(getContext(), signInfoState.getErrMsg());
                        }
                    }
                } catch (Exception e) {
                    // Parsing errors or a null status or hasNext land here; the spinner is stopped
                    // and the page number is not advanced.
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
        setTitle("签到搜索");
        // isMeet defaults to false when the extra is missing, which selects the course search
        // endpoint.
        if (getIntent() != null) {
            isMeet = getIntent().getBooleanExtra("isMeet", false);
            launchid = getIntent().getStringExtra("launchid");
        }
        editText = (EditText) findViewById(R.id.search_editText);
        deleteImg = (ImageView) findViewById(R.id.deleteImg);
        serchBtn = (Button) findViewById(R.id.serchBtn);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.listView);
        listView.setDividerHeight(DensityUtils.dp2px(getContext(), 1));
        if (isMeet) {
            // Only meetings get this hint; course searches keep the hint from the layout.
            editText.setHint("搜索本次会议的签到人员");
        }
        adapter = new QuickAdapter<CensusListBean>(getContext(), R.layout.count_list_item, listData) {

            @Override
            protected void convert(BaseAdapterHelper helper, CensusListBean item) {
                helper.setText(R.id.textView, item.getName());
                helper.setVisible(R.id.tipImg, true);
                // signStatus "1" shows the zq icon; any other value shows the cd icon.
                if (item.getSignStatus().equals("1")) {
                    helper.setBackgroundRes(R.id.tipImg, R.drawable.zq);
                } else {
                    helper.setBackgroundRes(R.id.tipImg, R.drawable.cd);
                }
                // Same split as the count pages: meetings show the department and hide two fields,
                // and courses show the three counts.
                if (isMeet) {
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
}
