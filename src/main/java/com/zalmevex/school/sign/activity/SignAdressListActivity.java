/*
 * Lists the rooms near the user's current position that the user can sign in to. Creating the
 * screen registers for EventBus location events and starts location. A fix event stops location
 * and sends one HTTP request built from the stored coordinates, and the reply reaches the handler,
 * which either fills the list or shows a retry dialog. Pull-down refresh and the dialog's retry
 * button both restart location, so every reload follows the same fix-then-request path. Tapping a
 * room opens MySignActivity with that room's bean.
 */
package com.zalmevex.school.sign.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.SingnAdressBean;
import com.zalmevex.school.sign.utils.UserUtils;
import com.zalmevex.school.sign.utils.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignAdressListActivity extends BaseActivity {
    private SwipyRefreshLayout swipyRefreshLayout;
    private ListView listView;
    /**
     * Backing data handed to the adapter; the handler's failure branches pass it back to
     * replaceAll to reset the rows.
     */
    private List<SingnAdressBean> listData = new ArrayList<>();
    private Context context;
    private QuickAdapter<SingnAdressBean> adapter;

    @Override
    protected void onDestroy() {
        // Unregistering here stops location events from reaching a destroyed screen, and stopping
        // location ends any fix still in progress.
        EventBus.getDefault().unregister(this);
        MixLocation.getInstance().stopMixLocation();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_sign_adress_list);
            // Registration comes before startMixLocation below, so this screen is already
            // subscribed when a fix or error event is posted.
            EventBus.getDefault().register(this);
            context = this;
            setTitle("请选择签到房间");
            initView();
            MixLocation.getInstance().startMixLocation();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClick() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads; initView sets the layout to the top direction.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    MixLocation.getInstance().startMixLocation();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position != 0) {
                    // The list position is shifted down by one to index the adapter, so position 3
                    // opens item 2. The bean is cast to Serializable so it can travel as an Intent
                    // extra.
                    startActivity(new Intent(context, MySignActivity.class).putExtra("bean", (Serializable) adapter.getItem(position - 1)));
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        CustomProgressDialog.createDialog(this, "加载中");
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        listView = (ListView) findViewById(R.id.listView);
        listView.setDivider(null);
        // The header reuses a class title layout with its start-sign button hidden and a banner
        // background, and it takes list position 0.
        View view = View.inflate(getContext(), R.layout.my_class_title_layout, null);
        view.findViewById(R.id.startSign).setVisibility(View.GONE);
        view.setBackgroundResource(R.drawable.sign_banner);
        listView.addHeaderView(view);
        adapter = new QuickAdapter<SingnAdressBean>(context, R.layout.sign_adress_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, SingnAdressBean item) {
                // Each row shows the room, then two key/value pairs from the bean, each joined as
                // "key: value".
                helper.setText(R.id.textView, item.getRoom());
                helper.setText(R.id.textView2, item.getPromoterkey() + ": " + item.getPromotervalue());
                helper.setText(R.id.textView3, item.getNamekey() + ": " + item.getNamevalue());

            }
        };
        listView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        // Stopping on the first fix makes one location result trigger exactly one room request.
        MixLocation.getInstance().stopMixLocation();
        getIbecanInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> arrayList) {
        // A location failure ends both the loading dialog and the refresh spinner, since no
        // request will follow.
        CustomProgressDialog.disMissDialog();
        swipyRefreshLayout.setRefreshing(false);
        MixLocation.getInstance().stopMixLocation();
        ToastUtil.showShort(context, "位置获取失败,请重试");
    }

    private void getIbecanInfo() {
        if (MapUtils.getLatlon() != null) {
            // The request asks for one page of up to 1000 rooms. Floor is the third
            // comma-separated part of MapUtils.getKey(), so a key "x,y,3" gives floor=3, and it is
            // 0 when no key is stored.
            String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_toSign?usercode=" + UserUtils.getUserCode(getContext())
                    + "&lonlat=" + MapUtils.latlon[0] + "," + MapUtils.latlon[1]
                    + "&page=1&pageSize=" + 1000
                    + "&floor=" + (MapUtils.getKey() == null ? "0" : MapUtils.getKey().split(",")[2])
                    + "&postion=" + MapUtils.locationWay;
            // The 1 passed here matches the handler's case 1, which parses the reply.
            XutilsGet.getInstance().getHttp(context, url, handler, 1);
        } else {
            // With no coordinates, no request is sent, so the refresh spinner and dialog are stopped here.
            swipyRefreshLayout.setRefreshing(false);
            CustomProgressDialog.disMissDialog();
            ToastUtil.showShortWarn(getContext(), "定位服务未启动");
        }
    }

    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    swipyRefreshLayout.setRefreshing(false);
                    // The body is parsed into a status wrapper; only status "00" counts as
                    // success, and its data replaces the rows.
                    BaseStateBean<SingnAdressBean> stateBean = JSON.parseObject(msg.obj.toString(), new TypeReference<BaseStateBean<SingnAdressBean>>() {
                    });
                    if (stateBean != null && stateBean.getStatus().equals("00")) {
                        adapter.replaceAll(stateBean.getData());
                    } else {
                        adapter.replaceAll(listData);
                        // The server's error text is shown when a wrapper was parsed; otherwise
                        // the default no-class message is shown.
                        tipDailog(stateBean != null ? stateBean.getErrMsg() : "当前位置附近无正在上课的教室");
                    }
                    break;
                // Codes -1 and -2 get the same handling: rows are reset from listData, the spinner
                // is stopped, and the no-class retry dialog is shown.
                case -1:
                    tipDailog("当前位置附近无正在上课的教室");
                    adapter.replaceAll(listData);
                    swipyRefreshLayout.setRefreshing(false);
                    break;
                case -2:
                    adapter.replaceAll(listData);
                    swipyRefreshLayout.setRefreshing(false);
                    tipDailog("当前位置附近无正在上课的教室");
                    break;
                default:
                    break;
            }
        }
    };

    public void tipDailog(String errMsg) {
        // Retry reopens the loading dialog and restarts location, which leads back through
        // getLocation to a fresh request.
        Utils.getInstance().dialog(context, errMsg, "重试", new Utils.CallBack() {

            @Override
            public void onRequestComplete() {
                CustomProgressDialog.createDialog(SignAdressListActivity.this, "加载中");
                MixLocation.getInstance().startMixLocation();
            }
        });
    }

}
