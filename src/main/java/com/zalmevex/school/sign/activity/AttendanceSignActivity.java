/*
 * Attendance sign screen that starts location updates and fetches the user's attendance record
 * once a location result or location error arrives. It lets the user check in or check out with
 * one footer button. onCreate registers with EventBus and builds the list before MixLocation is
 * started. Handler case 1 parses the check response into mySignState, whose signstatus picks both
 * the button label and the action a click sends. A sign action builds its URL from mySignState and
 * userInfoBean, appends the returned rows to the list and updates signstatus locally.
 */
package com.zalmevex.school.sign.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.MapUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.MySignListBean;
import com.zalmevex.school.sign.bean.UserInfoBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 考勤签到
 */
public class AttendanceSignActivity extends BaseActivity {

    private ListView listView;
    /**
     * Backed by listData; handler case 1 replaces its rows and a successful sign action appends
     * more.
     */
    private QuickAdapter<MySignListBean> adapter;
    private String[] titles = {"上课教师:", "课程名称:", "课程周数:", "课程星期:", "课程时节:", "课程地址:",
            "学　　生:", "学　　号:"};
    private Context context;
    private Button signBtn;
    /**
     * Loaded in getData and reused by yesSign for the usercode parameter, so yesSign depends on
     * getData having run first.
     */
    private UserInfoBean userInfoBean;
    /**
     * Last parsed check response, null until handler case 1 runs; the click listener reads
     * signstatus and yesSign reads signid from it.
     */
    private BaseStateBean<MySignListBean> mySignState;

    @Override
    protected void onDestroy() {
        // Unregistering and stopping location before super.onDestroy keeps further location events
        // from reaching this activity and starting another request.
        EventBus.getDefault().unregister(this);
        MixLocation.getInstance().stopMixLocation();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is printed and swallowed, so the later setup steps, such as starting
        // location, are skipped.
        try {
            setContentLayout(R.layout.activity_my_sign);
            EventBus.getDefault().register(this);
            context = this;
            initView();
            MixLocation.getInstance().startMixLocation();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        userInfoBean = Utils.getInstance().getUserInfo(context);
        // Builds base + "sign/v1.1/port_attendanceCheck?usercode=U&lonlat=A,B", where A and B are
        // elements 0 and 1 of MapUtils.getLatlon(), in that order.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_attendanceCheck?usercode=" + userInfoBean.getUsercode() + "&lonlat=" + MapUtils.getLatlon()[0] + "," + MapUtils.getLatlon()[1];
        // The final argument 1 matches the handler case that parses the response body from
        // msg.obj.
        XutilsGet.getInstance().getHttp(context, url, handler, 1);
    }

    private void setOnClick() {
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "0" sends a check-in keyed by launchid and "1" a check-out keyed by
                // recordid; any other status, such as "2", does nothing.
                if (mySignState.getSignstatus().equals("0")) {//签到
                    yesSign("port_attendanceIn?launchid=");
                } else if (mySignState.getSignstatus().equals("1")) {//签离
                    yesSign("port_attendanceOut?recordid=");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        // Both location outcomes post message 3 to stop location and then request the attendance
        // record, so the check runs even after a location error.
        handler.sendEmptyMessage(3);
        getData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> errorInfos) {
        // Only the error path dismisses the progress dialog that initView opened.
        CustomProgressDialog.disMissDialog();
        handler.sendEmptyMessage(3);
        getData();
    }


    /**
     * Created during activity construction on the main thread, so messages are handled on the main
     * looper, where the views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mySignState = JSON.parseObject(msg.obj.toString(), new TypeReference<BaseStateBean<MySignListBean>>() {
                    });
                    // Status "00" marks success: the returned rows replace the list, and
                    // signstatus sets the button, with "0" showing check-in, "1" check-out, and
                    // "2" greying the button out and making it unclickable.
                    if (mySignState != null && mySignState.getStatus().equals("00")) {
                        adapter.replaceAll(mySignState.getData());
                        listView.setVisibility(View.VISIBLE);
                        switch (mySignState.getSignstatus()) {
                            case "0"://签到
                                signBtn.setText("签到");
                                break;
                            case "1"://签离
                                signBtn.setText("签离");
                                break;
                            case "2"://已签离
                                signBtn.setBackgroundResource(R.color.huised5d5);
                                signBtn.setClickable(false);
                                signBtn.setText("已签离");
                                break;
                        }
                    } else {
                        // On an error status or an unparsable body, the list is hidden and the
                        // server message, or a generic error, is shown.
                        ToastUtil.showShortError(getContext(), mySignState != null ? mySignState.getErrMsg() : "未知错误");
                        listView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    MixLocation.getInstance().stopMixLocation();
                    break;
            }
        }
    };

    private void yesSign(final String action) {
        CustomProgressDialog.createDialog(this, "加载中");
        // The action ends with its query key, so the sign id becomes that key's value; for a
        // check-in the URL reads ...port_attendanceIn?launchid=ID&usercode=U&mac=SERIAL&mode=2.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/" + action + mySignState.getSignid() + "&usercode=" + userInfoBean.getUsercode() + "&mac=" + Build.SERIAL + "&mode=2";
        Log.i("info","url=="+url);
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShortError(context, "未知错误");
            }

            @Override
            public void onSuccess(Call call, String body) {
                CustomProgressDialog.disMissDialog();
                BaseStateBean<MySignListBean> baseBean = JSON.parseObject(body, new TypeReference<BaseStateBean<MySignListBean>>() {
                });
                if (baseBean != null && baseBean.getStatus().equals("00")) {
                    ToastUtil.showShortTrue(getContext(), baseBean.getErrMsg());
                    // These literals must equal the ones passed from setOnClick, or neither branch
                    // runs and only the success toast appears.
                    if (action.equals("port_attendanceIn?launchid=")) {//签到
                        adapter.addAll(baseBean.getData());
                        // Check-in sets the local status to "1" and greys out and disables the
                        // button, labelled as checked in.
                        mySignState.setSignstatus("1");
                        signBtn.setBackgroundResource(R.color.huised5d5);
                        signBtn.setClickable(false);
                        signBtn.setText("已签到");
                    } else if (action.equals("port_attendanceOut?recordid=")) {//签离
                        adapter.addAll(baseBean.getData());
                        // Check-out sets the local status to "2", the same state that handler case
                        // 1 shows for a finished record.
                        mySignState.setSignstatus("2");
                        signBtn.setBackgroundResource(R.color.huised5d5);
                        signBtn.setClickable(false);
                        signBtn.setText("已签离");
                    }
                } else {
                    ToastUtil.showShortError(getContext(), baseBean != null ? baseBean.getErrMsg() : "未知错误");
                }
            }
        });
    }


    List<MySignListBean> listData = new ArrayList<>();

    private void initView() {
        setTitle("考勤签到");
        CustomProgressDialog.createDialog(this, "加载中");
        listView = (ListView) findViewById(R.id.listView);
        LayoutInflater infla = LayoutInflater.from(this);
        View footView = infla.inflate(R.layout.button_layout, null);
        signBtn = (Button) footView.findViewById(R.id.signBtn);
        // The footer is added before setAdapter, which older ListView versions require for a
        // footer to appear.
        listView.addFooterView(footView);
        adapter = new QuickAdapter<MySignListBean>(context, R.layout.mysign_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, MySignListBean item) {
                helper.setTextColor(R.id.title, context.getResources().getColor(R.color.hei_se));
                helper.setTextColor(R.id.content, context.getResources().getColor(R.color.hei_se));
                // Each row shows paramname followed by a colon, so a name "X" becomes "X:", with
                // paramvalue beside it, both in the same colour.
                helper.setText(R.id.title, item.getParamname() + ":");
                helper.setText(R.id.content, item.getParamvalue());
            }

        };
        listView.setAdapter(adapter);

    }

}
