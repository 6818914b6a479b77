/*
 * Shows water and electricity totals for one building for today, yesterday, this month and this
 * year. initData reads the building id and name from the arguments, fills the header and calls
 * EnergyInfo. EnergyInfo sends a GET with an encoded secret and routes the reply to setInfo, the
 * reload overlay or the no-data panel. The infoLoaded flag is set only by that reply handling, and
 * it decides whether the header button opens the detailed statistics screen. relaLoading,
 * relaReload and no_data are overlays switched by the small helper methods, and a tap on the
 * reload overlay runs the request again.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.RequestBean;
import com.zalmevex.school.map.bean.TotalEnergyBeen;
import com.zalmevex.school.map.energyconsumption.HydropowerStatisticsActivty;
import com.zalmevex.school.map.utils.UserUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

public class MapEnergyConsumption extends BaseFragment implements View.OnClickListener {
    /**
     * Becomes true only after a reply whose status is true, and every error path sets it back to
     * false, so it always reflects the latest request.
     */
    private boolean infoLoaded = false;


    @Override
    public int getLayout() {
        return R.layout.fragment_total_energy;
    }

    private Button distance;

    private TextView roomName;

    private Button sendButton;

    private TextView tv;
    private LinearLayout ll;


    private TextView roomFacilities;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private double[] map;
    private String name;
    private RelativeLayout no_data;

    private RelativeLayout relaLoading;
    private RelativeLayout relaReload;
    private TextView administrator;
    private long polygonid;

    @Override
    public void initView(View mView) {
        distance = (Button) mView.findViewById(R.id.distance);
        ll = (LinearLayout) mView.findViewById(R.id.ll);
        roomName = (TextView) mView.findViewById(R.id.room_name);
        tv1 = (TextView) mView.findViewById(R.id.tv1);
        tv2 = (TextView) mView.findViewById(R.id.tv2);
        tv3 = (TextView) mView.findViewById(R.id.tv3);
        tv4 = (TextView) mView.findViewById(R.id.tv4);
        tv5 = (TextView) mView.findViewById(R.id.tv5);
        tv6 = (TextView) mView.findViewById(R.id.tv6);
        tv7 = (TextView) mView.findViewById(R.id.tv7);
        tv8 = (TextView) mView.findViewById(R.id.tv8);

        roomFacilities = (TextView) mView.findViewById(R.id.room_facilities);
        administrator = (TextView) mView.findViewById(R.id.administrator);
        sendButton = (Button) mView.findViewById(R.id.send_button);
        no_data = (RelativeLayout) mView.findViewById(R.id.no_data);


        relaLoading = (RelativeLayout) mView.findViewById(R.id.rela_loading);
        relaReload = (RelativeLayout) mView.findViewById(R.id.rela_reload);
        tv = (TextView) mView.findViewById(R.id.tv);


        sendButton.setOnClickListener(this);
        relaReload.setOnClickListener(this);
        distance.setOnClickListener(this);

        // swallow touches so they don't reach views underneath
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public Presenter initData() {

        Bundle bundle = getArguments();
        polygonid = bundle.getLong("polygonid", 0);
        map = bundle.getDoubleArray("map");
        // When no name is passed, a fixed building label is used. The name shows in the header and
        // is also handed to the statistics screen.
        name = bundle.getString("name", "1号教学楼");
        roomName.setText(name);
        distance.setText("能耗总量统计");

        // The request starts while the fragment sets up, so the loading overlay is expected to be
        // visible from the layout until a reply arrives.
        EnergyInfo(polygonid);
        return presenter;
    }


    public void setInfo(TotalEnergyBeen roomDetailBean) {
        // The reply can arrive after the fragment has left its activity; in that case nothing is
        // touched, not even the loading overlay.
        if (getActivity() == null) return;
        // A null bean leaves the texts as they were, but the loading overlay below is still
        // hidden.
        if (roomDetailBean != null) {
            String electricUnit = roomDetailBean.getElectricunit();
            String waterUnit = roomDetailBean.getWaterunit();
            administrator.setText("本月统计:");
            // Only the first element of each period's list is read. An empty list makes get(0)
            // throw; the catch in onSuccess then shows the reload view and resets infoLoaded. Example: value
            // 3 with unit U gives "用电 3 U" in the second colour.
            tv1.setText(Html.fromHtml("<font color=#424242>用电</font> <font color=#fc8661>" + roomDetailBean.getToday().get(0).getElectricValue() + "</font><font color=#424242>" + roomDetailBean.getElectricunit() + "</font>"));
            tv2.setText(Html.fromHtml("<font color=#424242>用水</font> <font color=#71b9ff>" + roomDetailBean.getToday().get(0).getWaterValue() + "</font> <font color=#424242>" + roomDetailBean.getWaterunit() + "</font>"));

            // The rows come in pairs, electricity then water: tv3/tv4 are yesterday, tv5/tv6 the
            // month and tv7/tv8 the year. Each value uses the same two colours as today's row.
            tv3.setText(Html.fromHtml("<font color=#424242>用电</font> <font color=#fc8661>" + roomDetailBean.getYesterday().get(0).getElectricValue() + "</font> <font color=#424242>" + roomDetailBean.getElectricunit() + "</font>"));
            tv4.setText(Html.fromHtml("<font color=#424242>用水</font> <font color=#71b9ff>" + roomDetailBean.getYesterday().get(0).getWaterValue() + "</font> <font color=#424242>" + waterUnit + "</font>"));

            tv5.setText(Html.fromHtml("<font color=#424242>用电</font> <font color=#fc8661>" + roomDetailBean.getMonth().get(0).getElectricValue() + "</font> <font color=#424242>" + electricUnit + "</font>"));
            tv6.setText(Html.fromHtml("<font color=#424242>用水</font> <font color=#71b9ff>" + roomDetailBean.getMonth().get(0).getWaterValue() + "</font> <font color=#424242>" + waterUnit + "</font>"));

            tv7.setText(Html.fromHtml("<font color=#424242>用电</font> <font color=#fc8661>" + roomDetailBean.getYear().get(0).getElectricValue() + "</font> <font color=#424242>" + electricUnit + "</font>"));
            tv8.setText(Html.fromHtml("<font color=#424242>用水</font> <font color=#71b9ff>" + roomDetailBean.getYear().get(0).getWaterValue() + "</font> <font color=#424242>" + waterUnit + "</font>"));
        }
        // Only the loading overlay is hidden here; the reload overlay and the no-data panel keep
        // their state.
        relaLoading.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        relaLoading.setVisibility(View.VISIBLE);
        relaReload.setVisibility(View.GONE);
    }

    public void showReloadView() {
        relaLoading.setVisibility(View.GONE);
        relaReload.setVisibility(View.VISIBLE);
    }


    /**
     * Leaves loading visible and reload hidden, the same end state as showLoadingView.
     */
    public void hideReloadView() {
        relaLoading.setVisibility(View.VISIBLE);
        relaReload.setVisibility(View.GONE);
    }

    /**
     * Hides both overlays and brings up the no-data panel.
     */
    private void show() {
        relaLoading.setVisibility(View.GONE);
        relaReload.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The loading overlay is shown before the request, so the reply handlers can replace it
        // again.
        if(viewId == R.id.rela_reload){
            showLoadingView();
            EnergyInfo(polygonid);
        }else if(viewId == R.id.distance){
            // infoLoaded is false until the first successful response, so an early tap only shows the
            // toast.
            if (infoLoaded) {
//                跳转到能耗统计
                Intent intent2 = new Intent(getContext(), HydropowerStatisticsActivty.class);
                // The id goes out as a string through concatenation, e.g. 42 becomes "42".
                intent2.putExtra("buildid", polygonid + "");
                intent2.putExtra("name", name);
                startActivity(intent2);
            }else {
                ToastUtil.showShort(getContext(),"当前建筑暂无能耗设备");
            }

        }
    }

    public void EnergyInfo(long polygonid) {
        // The secret is built from the building id as text and the current user's code, and it is
        // read back through toDesString.
        RequestBean requestBean = new RequestBean("your_key");
        requestBean.setContent(polygonid + "", UserUtils.getUserCode(getContext()));
        // Both values travel as query parameters; e.g. id 42 gives
        // "...energy_bulidTotalStatistics?buildid=42&secret=" followed by the encoded string.
        String url = URLUtil.rootURL + "zhuantitu/app/energy_bulidTotalStatistics?buildid=" + polygonid + "&secret=" + requestBean.toDesString();
        new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("buildid", polygonid + "")
                .build();
        // The request runs as a GET, so the URL above carries everything the server receives.
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A network failure shows the reload overlay and a toast, and it clears the flag
                // so the statistics button only toasts.
                showReloadView();
                ToastUtil.showShort(getContext(), "网络错误");
                infoLoaded = false;
            }


            @Override
            public void onSuccess(Call call, String body) {
                try {
                    TotalEnergyBeen totalEnergyBeen = JSON.parseObject(body, TotalEnergyBeen.class);
                    // A true status renders the totals and only then enables the statistics
                    // button.
                    if (totalEnergyBeen.isStatus()) {
                        setInfo(totalEnergyBeen);
                        infoLoaded = true;
                    } else {
                        // The error text is read from the raw JSON. If errorContent is absent,
                        // the text is left empty.
                        JSONObject ss = JSON.parseObject(body);
                        tv.setText(ss.getString("errorContent"));
                        showReloadView();
                        infoLoaded = false;
                        // Runs after showReloadView, so the final state is the no-data panel with
                        // both overlays hidden and the server's text in tv.
                        show();
                    }
                } catch (Exception e) {
                    // This catches parse failures, a missing status and an empty period list
                    // inside setInfo, and all of them end on the reload overlay.
                    e.printStackTrace();
                    showReloadView();
                    infoLoaded = false;
                }
            }
        });
    }


}
