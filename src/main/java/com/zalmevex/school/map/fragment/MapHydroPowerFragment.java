/*
 * Shows the details of one meter device, which is identified by the polygon id in the arguments.
 * initData reads the id and GetData posts it, together with an encoded secret, to the meter-detail
 * endpoint. When the reply's status is "true", setInfo fills label/value rows and stores the meter
 * type. It also picks the statistics button's text from that type. Any other status shows the
 * no-data panel, and a tap on the reload overlay sends the request again.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.ErSheBieBeen;
import com.zalmevex.school.map.bean.RequestBean;
import com.zalmevex.school.map.energyconsumption.PowerStatisticsActivity;
import com.zalmevex.school.map.utils.UserUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MapHydroPowerFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int getLayout() {
        return R.layout.framgent_water_power;
    }

    private TextView room_name;
    private Button distance;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;
    private TextView tv10;
    private TextView tv11;
    private TextView tv12;
    private long polygonid;
    private IconView tu_biao;
    private RelativeLayout no_data;

    private RelativeLayout relaLoading;
    private RelativeLayout relaReload;

    @Override
    public void initView(View mView) {
        room_name = (TextView) mView.findViewById(R.id.room_name);
        distance = (Button) mView.findViewById(R.id.distance);

        tv1 = (TextView) mView.findViewById(R.id.tv1);
        tv2 = (TextView) mView.findViewById(R.id.tv2);
        tv3 = (TextView) mView.findViewById(R.id.tv3);
        tv4 = (TextView) mView.findViewById(R.id.tv4);
        tv5 = (TextView) mView.findViewById(R.id.tv5);
        tv6 = (TextView) mView.findViewById(R.id.tv6);
        tv7 = (TextView) mView.findViewById(R.id.tv7);
        tv8 = (TextView) mView.findViewById(R.id.tv8);
        tv9 = (TextView) mView.findViewById(R.id.tv9);
        tv10 = (TextView) mView.findViewById(R.id.tv10);
        tv11 = (TextView) mView.findViewById(R.id.tv11);
        tv12 = (TextView) mView.findViewById(R.id.tv12);

        tu_biao = (IconView) mView.findViewById(R.id.tu_biao);

        no_data = (RelativeLayout) mView.findViewById(R.id.no_data);

        relaLoading = (RelativeLayout) mView.findViewById(R.id.rela_loading);
        relaReload = (RelativeLayout) mView.findViewById(R.id.rela_reload);
        distance.setOnClickListener(this);
        relaReload.setOnClickListener(this);
    }

    //    表的类型
    private String metertype;

    /**
     * Odd-numbered views get fixed labels and even-numbered views get the matching values, except
     * that tv7/tv8 depend on the meter type.
     */
    public void setInfo(final ErSheBieBeen erSheBieBeen) {
        // A reply that arrives after the fragment has left its activity changes nothing, and the
        // loading overlay stays up.
        if (getActivity() == null) return;
        room_name.setText(erSheBieBeen.getName());
        tv1.setText("从属建筑:");
        tv2.setText(erSheBieBeen.getBuildName());
        tv3.setText("监测时间:");
        tv4.setText(erSheBieBeen.getMonitorTime());
        tv5.setText("当前状态:");
        tv6.setText(erSheBieBeen.getMeterstatus());
        tv9.setText("设备地址:");
        tv10.setText(erSheBieBeen.getAddress());
        tv11.setText("设备类型:");
        tv12.setText(erSheBieBeen.getMetertypeName());
        metertype = erSheBieBeen.getMetertype();
        // Three type codes set the button text and the tv7 label, and each one clears tv8. Any
        // other code leaves the button and tv7 as they were.
        if (erSheBieBeen.getMetertype().equals("50107")) {//电
            distance.setText("用电统计");
            tv7.setText("有功电度:");
            tv8.setText("");
        } else if (erSheBieBeen.getMetertype().equals("50205")) {//水
            distance.setText("用水统计");
            tv7.setText("流        量:");
            tv8.setText("");
        } else if (erSheBieBeen.getMetertype().equals("50101")) {
            distance.setText("流量统计");
            tv7.setText("流        量:");
            tv8.setText("");
        }

        // Only the loading overlay is hidden; no_data and relaReload keep their state.
        relaLoading.setVisibility(View.GONE);
    }

    @Override
    public Presenter initData() {
        polygonid = getArguments().getLong("polygonid", 0);
        GetData(polygonid);
        // No presenter is used here; this fragment makes its own request and renders the reply
        // itself.
        return null;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.distance){
            // While the button text is blank, the tap does nothing.
            if (!TextUtils.isEmpty(distance.getText().toString().trim())) {
                // Type "50101" only gets a toast. Any other type opens the statistics screen with
                // the type, the id as text and the displayed device name.
                if (!metertype.equals("50101")) {
                    Intent intent = new Intent(getContext(), PowerStatisticsActivity.class);
                    intent.putExtra("metertype", metertype);
//                    智慧设备的id
                    intent.putExtra("polygonid", polygonid + "");
                    intent.putExtra("room_name", room_name.getText().toString().trim());
                    startActivity(intent);
                } else {
                    ToastUtil.showShort(getContext(), "当前还不支持流量查询");
                }


            }
        } else if (viewId == R.id.rela_reload) {
            // The loading overlay comes back before the new request, and setInfo or show then
            // replaces it.
            showLoadingView();
            GetData(polygonid);
        }

    }
    public void showLoadingView() {
        relaLoading.setVisibility(View.VISIBLE);
        relaReload.setVisibility(View.GONE);
    }

    public void showReloadView() {
        relaLoading.setVisibility(View.GONE);
        relaReload.setVisibility(View.VISIBLE);
    }


    public void hideReloadView() {
        relaLoading.setVisibility(View.VISIBLE);
        relaReload.setVisibility(View.GONE);
    }

    private void show() {
        relaLoading.setVisibility(View.GONE);
        relaReload.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
    }

    private void GetData(long polygonid) {
        RequestBean requestBean = new RequestBean("your_key");
        requestBean.setContent(polygonid + "", UserUtils.getUserCode(getContext()));
        // The id and secret go in a form body, e.g. polygonid 7 is sent as id=7.
        String url = URLUtil.rootURL + "zhuantitu/app/energy_meterDetail";
        RequestBody body = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("id", polygonid + "")
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(getContext(), "失败了");
                // Only switches the overlays. A tap on relaReload requests the details again.
                showReloadView();
            }


            @Override
            public void onSuccess(Call call, String body) {
                // The status is compared as the text "true", so any other value, including
                // "false", falls through to the no-data panel.
                ErSheBieBeen erSheBieBeen = JSON.parseObject(body, ErSheBieBeen.class);
                if (erSheBieBeen.getStatus().equals("true"))
                    setInfo(erSheBieBeen);
                else {
                    // Hides both overlays and shows no_data, so a failed lookup ends on the
                    // no-data panel instead of the reload overlay.
                    show();
                }
            }
        });
    }


    private boolean endToastShown =false;


}
