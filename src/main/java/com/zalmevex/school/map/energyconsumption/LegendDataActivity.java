/*
 * Shows per-floor energy detail for one building and date, taken from intent extras. initView
 * reads the extras and fills the summary header. chuli then splits the comma-separated floor list
 * in pt and sends one energy_bulidStatisticsDetail request per floor through EnergyInfo. Each
 * response that carries rows adds an EnergyBeen group to listdate, and the shared totle counter
 * decides when handler message 200 rebuilds the ExpandableListView adapter and expands all groups.
 * The boolean flag picks electricity or water throughout: the header icon and label, the meter
 * type sent, and the flag passed to MyDetailedAdapter.
 */
package com.zalmevex.school.map.energyconsumption;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.adapter.MyDetailedAdapter;
import com.zalmevex.school.map.bean.DetailedBeen;
import com.zalmevex.school.map.bean.EnergyBeen;
import com.zalmevex.school.map.bean.RequestBean;
import com.zalmevex.school.map.utils.UserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class LegendDataActivity extends BaseActivity {

    private TextView tv_money, tv_water, tv_time, tv_lou, date_tv, dian_liang;
    private ExpandableListView expandableList;
    private String buildid, datetime, floorid, name, price, value, pt;
    private String[] strs;
    /**
     * Groups shown in the list, one per floor whose response had rows, added in the order
     * responses arrive rather than the order of strs.
     */
    private List<EnergyBeen> listdate = new ArrayList<>();
    /**
     * Holds the rows of the most recent successful response; each response replaces it, and that
     * list object is handed into the floor's EnergyBeen.
     */
    private List<DetailedBeen> beens = new ArrayList<>();
    /**
     * Counts finished requests, successes and errors alike, starting from 1; it is compared with
     * strs.length to decide when to rebuild the list.
     */
    private int totle = 1;
    private MyDetailedAdapter adapter;
    private Context context;
    /**
     * True selects electricity (meter type 50107, y_dian icon), false selects water (50205, y_shiu
     * icon); it is also passed to MyDetailedAdapter.
     */
    private boolean flag;

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity, and the rebuild runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // A fresh adapter is built over the whole listdate on each message, so groups
                    // added since the last message appear too.
                    adapter = new MyDetailedAdapter(context, listdate, flag);
                    expandableList.setAdapter(adapter);
                    if (adapter != null)
                        for (int i = 0; i < listdate.size(); i++) {
                            expandableList.expandGroup(i);
                        }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_legend_data, R.color.grey1);
        context = this;
        initView();
    }

    private void initView() {
        setTitle("明细数据");
        expandableList = (ExpandableListView) findViewById(R.id.expandablelistview);
        buildid = getIntent().getStringExtra("buildid");
        datetime = getIntent().getStringExtra("datetime");
        floorid = getIntent().getStringExtra("floorid");
        name = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        value = getIntent().getStringExtra("value");
        pt = getIntent().getStringExtra("pt");
        flag = getIntent().getBooleanExtra("flag", false);

        dian_liang = (TextView) findViewById(R.id.dian_liang);
        date_tv = (TextView) findViewById(R.id.date_tv);
        tv_lou = (TextView) findViewById(R.id.tv_lou);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_water = (TextView) findViewById(R.id.tv_water);
        tv_money = (TextView) findViewById(R.id.tv_money);

        tv_time.setText(datetime);
        tv_lou.setText(name);
        tv_water.setText(value);
        tv_money.setText("￥" + price);

        jianting();
        chuli();
    }

    private void jianting() {
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int
                    groupPosition, long id) {
                // Returning true consumes the group click, so tapping a header never collapses a
                // group the handler expanded.
                return true;
            }
        });
    }

    private void chuli() {
        //拆分成数组
        try {
            // Splits on commas: "1,2,3" gives three floor ids and so three requests; String.split
            // drops trailing empty pieces.
            strs = pt.split("[,]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (flag) {
            //用电
            Drawable drawable = getResources().getDrawable(R.mipmap.y_dian);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dian_liang.setCompoundDrawables(drawable, null, null, null);
            dian_liang.setText("用电量:");
            for (int i = 0; i < strs.length; i++) {
                EnergyInfo(buildid, datetime, strs[i], "50107");
            }
        } else {
            //用水
            Drawable drawable = getResources().getDrawable(R.mipmap.y_shiu);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dian_liang.setCompoundDrawables(drawable, null, null, null);
            dian_liang.setText("用水量:");
            for (int i = 0; i < strs.length; i++) {
                EnergyInfo(buildid, datetime, strs[i], "50205");
            }
        }
    }

    /**
     * Sends the detail request for a single floor. The secret field comes from
     * RequestBean.toDesString over buildid, datetime, floorid and metertype concatenated in that
     * order, plus the user code, and the same four values also go as plain form fields. floorid is
     * final because the callback uses it to label the group.
     */
    public void EnergyInfo(String buildid, String datetime, final String floorid, String metertype) {
        RequestBean requestBean = new RequestBean("YOUR_KEY");
        requestBean.setContent(buildid + datetime + floorid + metertype, UserUtils.getUserCode(getContext()));
        String url = URLUtil.rootURL + "zhuantitu/app/energy_bulidStatisticsDetail";
        RequestBody body = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("buildid", buildid)
                .add("datetime", datetime)
                .add("floorid", floorid)
                .add("metertype", metertype)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Errors advance the counter too, so a failed floor still counts toward the
                // rebuild; that floor just gets no group.
                totle++;
                ToastUtil.showShort(getContext(), "网络错误");
                if (totle >= strs.length) {
                    handler.sendEmptyMessage(200);
                }
            }

            @Override
            public void onSuccess(Call call, String body) {
                totle++;
                ServerListBean<DetailedBeen> serverListBean = JSON.parseObject(body, new TypeReference<ServerListBean<DetailedBeen>>() {
                });
                // Only a status equal to the string "true" is accepted, and a floor whose data
                // list is empty adds no group.
                if (serverListBean.getStatus().equals("true")) {
                    beens = serverListBean.getData();
                    if (beens.size() > 0) {
                        listdate.add(new EnergyBeen(floorid, beens));
                    }
                }
                // This check runs after every response, so once totle reaches strs.length, each
                // later response rebuilds the list again with the groups gathered so far.
                if (totle >= strs.length) {
                    handler.sendEmptyMessage(200);
                }
            }
        });
    }

}
