/*
 * Lists the user's private-message conversations, fetched from the server in pages of ten; tapping
 * a row opens a chat with that user. onResume and a top pull both reset to page 1 and load with a
 * progress dialog (what 2), which builds a new adapter, so the list is rebuilt each time the
 * screen comes back into view. A bottom pull moves to the next page and loads with what 3, which
 * appends to the adapter. The data field mirrors the adapter's rows so a tapped position can be
 * mapped to a user. A hasnext of "0" stops further loads.
 */
package com.zalmevex.school.map.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.mvp.view.StatusBarCompat;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.PrivateLetter;
import com.zalmevex.school.map.bean.PrivateLetterContext;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.view.bouncecircle.BounceCircle;
import com.zalmevex.school.map.view.bouncecircle.ListViewAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MyPrivateletterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView list;
    private BounceCircle bounceCircle;
    private TextView tv_title;
    private TextView btn_left;

    PrivateLetter privateLetter;
    private String userid;

    private Context context;
    private ListViewAdapter adapter;
    SwipyRefreshLayout sfl;
    /**
     * Rows now shown, in the same order as the adapter, so onItemClick can index it by position.
     * It is swapped for a new list on every successful load.
     */
    private List<PrivateLetterContext> data = new ArrayList<>();
    private int page = 1;
    private int pageSize = 10;
    /**
     * Hasnext flag from the last successful reply; only "0" blocks bottom loads. The empty start
     * value lets one through.
     */
    private String haxNext = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_my_privateletter);
        StatusBarCompat.compat(this, getResources().getColor(R.color.base_color));

        // The user code is read once here and reused in every request URL.
        userid = UserUtils.getUserCode(context);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts again from page 1, dropping any pages appended before.
        page = 1;
        wangluo(0);
    }

    private void initView() {
        //列表
        list = findViewById(R.id.list);
        //标题栏左边
        tv_title = findViewById(R.id.tv_title);
        btn_left = findViewById(R.id.btn_left);
        //下拉刷新上拉加载
        sfl = findViewById(R.id.swipyrefreshlayout);
        sfl.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    // Mode 0 shows the dialog and tags the reply 2, which builds a fresh adapter.
                    wangluo(0);
                } else {
                    if (haxNext.equals("0")) {
                        sfl.setRefreshing(false);
                        ToastUtil.showShort(context, "没有数据了");
                    } else {
                        // For example, page 1 becomes 2 and is requested with tag 3, to be
                        // appended.
                        page++;
                        wangluo(2);
                    }
                }
            }
        });
        tv_title.setText("我的私信");
        bounceCircle = findViewById(R.id.circle);
        list.setOnItemClickListener(this);
        btn_left.setOnClickListener(this);
    }

    private void showListView(List<PrivateLetterContext> data) {
        // A new adapter is made on every call, given the rows and the bounceCircle view.
        adapter = new ListViewAdapter(this, data, bounceCircle);
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, ChatInterfaceActivity.class);
        // Position indexes into data, which stays in the adapter's order because each load updates
        // both together.
        intent.putExtra("other", data.get(position).getUserid());
        intent.putExtra("otherName", data.get(position).getUsername());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_left) {
            finish();

        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message, including what 3 replies for requests
            // that never opened one.
            CustomProgressDialog.disMissDialog();
            switch (msg.what) {
                case -1:
                    if (sfl != null) {
                        sfl.setRefreshing(false);
                    }
                    ToastUtil.showShort(context, "数据请求失败");
                    break;
                case 2:
                    try {
                        if (sfl != null) {
                            sfl.setRefreshing(false);
                        }
                        privateLetter = JSON.parseObject(msg.obj.toString(), PrivateLetter.class);
                        if (privateLetter.getStatus().equals("true")) {
                            // On success the page replaces both data and the adapter. A status
                            // other than "true" shows a toast and keeps the old list.
                            data = privateLetter.getData();
                            haxNext = privateLetter.getHasnext();
                            showListView(data);
                        } else {
                            ToastUtil.showShort(context, "数据异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        if (sfl != null) {
                            sfl.setRefreshing(false);
                        }
                        privateLetter = JSON.parseObject(msg.obj.toString(), PrivateLetter.class);
                        if (privateLetter.getStatus().equals("true")) {
                            List<PrivateLetterContext> more = privateLetter.getData();
                            haxNext = privateLetter.getHasnext();
                            // adapter is still null if the first page never arrived; this page
                            // then becomes the whole list.
                            if (adapter == null) {
                                data = more;
                                showListView(data);
                            } else {
                                // data is rebuilt as old rows plus new ones, e.g. 10 + 10 = 20,
                                // matching the rows adapter.addAll appends, so tap positions stay
                                // aligned.
                                List<PrivateLetterContext> all = new ArrayList<>(data);
                                all.addAll(more);
                                data = all;
                                adapter.addAll(more);
                            }
                        } else {
                            ToastUtil.showShort(context, "数据异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void wangluo(int i) {
        //获取我的私信列表
        String url = HttpUtils.getBaseUrl() + "service/message!dynamic?usercode=" + userid + "&page=" + page + "&pageSize=" + pageSize;
        // Mode 0 shows a dialog and tags the reply 2 (replace). Any other value skips the dialog
        // and tags it 3 (append).
        if (i == 0) {
            CustomProgressDialog.createDialog(this, "加载中");
            XutilsGet.getInstance().getHttp(context, url, handler, 2);
        } else {
            XutilsGet.getInstance().getHttp(context, url, handler, 3);
        }

    }

}
