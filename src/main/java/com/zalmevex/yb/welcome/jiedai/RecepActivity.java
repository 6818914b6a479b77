/*
 * Shows a reception list grouped by category and leads the user to a chosen point. A first
 * location fix, or its failure, builds the adapter and fetches the list, so distances use that fix
 * or stay at 0,0. Tapping a row's navigation view requests a fresh fix with isClick set and the
 * Person kept in p. The next EventBus location result then opens route planning or navigation
 * instead of reloading. sLonlat is shared by reference with the adapter, so each fix changes the
 * coordinates it binds with.
 */
package com.zalmevex.yb.welcome.jiedai;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.lorsavan.utils.Util;
import com.github.mvp.bean.ServerBean;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.yb.welcome.Amap.WalkRouteCalculateActivity;
import com.zalmevex.yb.welcome.R;
import com.zalmevex.yb.welcome.Utils;
import com.zalmevex.yb.welcome.jiedai.adapter.ExpandableItemAdapter;
import com.zalmevex.yb.welcome.jiedai.bean.Level1Item;
import com.zalmevex.yb.welcome.jiedai.bean.Person;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecepActivity extends BaseActivity {
    private ExpandableItemAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Rows for the adapter; getData appends each fetched group here and then passes this same list
     * to setNewData.
     */
    private List<MultiItemEntity> list = new ArrayList<>();
    /**
     * Current position as {longitude, latitude}, overwritten in place by getLocation so the
     * adapter's reference to this array stays valid.
     */
    public double[] sLonlat = new double[]{0.0, 0.0};
    /**
     * Set when a tap starts locating, so the next location or error event is handled as a
     * navigation request and not as the initial load; cleared when that event arrives.
     */
    private boolean isClick = false;
    private Person p;

    @Override
    public int getLayout() {
        return R.layout.activity_recep;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so location events fired while the screen
        // is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View mView) {
        try {
            setTitle("迎新接待");
            CustomProgressDialog.createDialog(getActivity(), "加载中");
            mRecyclerView = (RecyclerView) findViewById(R.id.rv);
            // The fix started here, or its failure, is what triggers initAdapter and getData in
            // the event handlers below.
            MixLocation.getInstance().startMixLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdapter() {
        adapter = new ExpandableItemAdapter(list, sLonlat);
        adapter.setOnClickImg(new ExpandableItemAdapter.OnClickImg() {
            @Override
            public void onClick(Person person) {
                CustomProgressDialog.createDialog(getActivity(), "定位中");
                MixLocation.getInstance().startMixLocation();
                isClick = true;
                p = person;
            }
        });
        // With one span, both branches of the lookup give 1: a TYPE_LEVEL_1 row gets 1 and a
        // header gets getSpanCount(), also 1, so every row fills the width.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        //设置合并模式
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == ExpandableItemAdapter.TYPE_LEVEL_1 ? 1 : manager.getSpanCount();
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(manager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        // Locating is stopped on each result and restarted by the next tap.
        MixLocation.getInstance().stopMixLocation();
        sLonlat[0] = mixLocationResult.longitude;
        sLonlat[1] = mixLocationResult.latitude;
        if (isClick) {
            CustomProgressDialog.disMissDialog();
            isClick = false;
            // Without door coordinates the walking route runs from sLonLat straight to the item's
            // point. With them, the route also passes dLonLat, unless Util.isInArea (given
            // latitude, then longitude) accepts the position, in which case Utils.startNaviga
            // navigates directly.
            if (TextUtils.isEmpty(p.getDoorlonlat())) {
                startActivity(new Intent(getContext(), WalkRouteCalculateActivity.class)
                        .putExtra("eLonLat", MapUtils.strToDoubule(p.getLonlat()))
                        .putExtra("sLonLat", sLonlat));
            } else {
                if (Util.isInArea(sLonlat[1], sLonlat[0])) {
                    Utils.startNaviga(getActivity(), sLonlat, MapUtils.strToDoubule(p.getLonlat()));
                } else {
                    startActivity(new Intent(getContext(), WalkRouteCalculateActivity.class)
                            .putExtra("eLonLat", MapUtils.strToDoubule(p.getLonlat()))
                            .putExtra("dLonLat", MapUtils.strToDoubule(p.getDoorlonlat()))
                            .putExtra("sLonLat", sLonlat));
                }
            }
        } else {
            initAdapter();
            getData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> arrayList) {
        MixLocation.getInstance().stopMixLocation();
        // A failure after a tap only shows a toast; a failure of the first fix still loads the
        // list, with distances measured from 0,0.
        if (isClick) {
            isClick = false;
            CustomProgressDialog.disMissDialog();
            ToastUtil.showShort(getContext(), "定位失败");
        } else {
            initAdapter();
            getData();
        }
    }

    public void getData() {
        HttpUtils.getInstance().get(getString(R.string.XY_URL) + "app/appInfolist_info?categoryid=4&campus=" + getIntent().getStringExtra("campusId"),
                new HttpCallBack() {
                    @Override
                    public void onSuccess(Call call, String body) {
                        try {
                            CustomProgressDialog.disMissDialog();
                            ServerBean<Level1Item> bean = JSON.parseObject(body,
                                    new TypeReference<ServerBean<Level1Item>>() {
                                    });

                            // Status is compared as the string "true"; any other value, or a null
                            // parse result, shows the empty-data toast.
                            if (bean != null && bean.getStatus().equals("true")) {
                                for (Level1Item item : bean.getData()) {
                                    // Copying info into the sub-items is what lets expandAll show
                                    // each group's Person rows under its header.
                                    item.setSubItems(item.getInfo());
                                    list.add(item);
                                }
                                adapter.setNewData(list);
                                adapter.expandAll();

                            } else {
                                ToastUtil.showShort(getContext(), "暂无数据");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // A failed request only dismisses the dialog, leaving the list empty.
                        CustomProgressDialog.disMissDialog();
                    }
                });
    }

    @Override
    public Presenter initData() {
        return null;
    }
}
