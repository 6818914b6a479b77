/*
 * Lists the current user's meetings in pages of 10 with pull-to-refresh, and lets the user create,
 * edit, open or close, delete, and view statistics for each meeting. Page loads go through
 * XutilsGet, which is given the handler. The handler's what == 1 branch parses the body and fills
 * the adapter with the same pageNum/isLast scheme as the statistics list. The row actions call
 * HttpUtils directly and update the adapter in place. The create and edit screens are started for
 * a result, and onActivityResult reloads from page 1 when they return result code 0x01.
 */
package com.zalmevex.school.sign.mymeet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.DensityUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.activity.SignSetingActivity;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.MyClassBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.utils.Utils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The class is an OnClickListener only for the header's start button; row buttons get their own
 * listeners in convert.
 */
public class MyMeetActivity extends BaseActivity implements View.OnClickListener {


    private ListView mListview;
    private QuickAdapter<MyClassBean> adapter;
    private SwipyRefreshLayout swipyRefreshLayout;

    private Context context;
    private int pageNum = 1;
    private boolean isLast = false;
    private TextView backTop,startSign;
    /**
     * Adapter positions saved when a row is confirmed for deletion or its open/close button is
     * tapped; the network callback reads them later, so another tap before the response arrives
     * changes which row is affected.
     */
    private int deletePositon;
    private int openToclose;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what -1 means no data: the handler closes the dialog, stops the spinner and shows a
            // toast. what 1 carries the response body in msg.obj.
            switch (msg.what) {
                case -1:
                    CustomProgressDialog.disMissDialog();
                    swipyRefreshLayout.setRefreshing(false);
                    ToastUtil.showShort(context, "暂无数据");
                    break;
                case 1:
                    try {
                        CustomProgressDialog.disMissDialog();
                        BaseStateBean<MyClassBean> signInfoState = JSON.parseObject(msg.obj.toString(), new TypeReference<BaseStateBean<MyClassBean>>() {
                        });
                        if (signInfoState == null) {
                            swipyRefreshLayout.setRefreshing(false);
                            ToastUtil.showShort(context, "暂无数据");
                        } else if (signInfoState.getStatus().equals("00")) {
                            swipyRefreshLayout.setRefreshing(false);
                            // A hasNext of "0" marks the last page, so later bottom pulls send no
                            // request.
                            if (signInfoState.getHasNext().equals("0")) {
                                isLast = true;
                            }
                            // Page 1 replaces all rows; for example, after two pages have loaded
                            // pageNum is 3 and the next page is appended.
                            if (pageNum == 1) {
                                adapter.replaceAll(signInfoState.getData());
                            } else {
                                adapter.addAll(signInfoState.getData());
                            }
                            pageNum += 1;
                        } else {
                            swipyRefreshLayout.setRefreshing(false);
                            ToastUtil.showShort(context, signInfoState.getErrMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        swipyRefreshLayout.setRefreshing(false);
                        // Parse errors or missing fields end here with a generic retry toast, and
                        // paging state is unchanged.
                        ToastUtil.showShort(context, "请求失败,请稍后重试!");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_fresh_lisview2, R.color.white);
            // context is the application context, used for toasts, intents and the adapter;
            // dialogs are given getActivity() instead.
            context = getActivity().getApplicationContext();
            initView();
            // initView must run first because initData sets the adapter on mListview, and getData
            // comes after because the handler writes into that adapter.
            initData();
            getData();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so a return with 0x01 from either the edit screen
        // (request 0x01) or the create screen (request 0x02) reloads the list from page 1.
        if (resultCode == 0x01) {
            CustomProgressDialog.createDialog(getActivity(),"数据更新中");
            pageNum = 1;
            isLast = false;
            getData();
        }
    }

    private void setOnClick() {
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header view added in initView.
                mListview.smoothScrollToPosition(0);
            }
        });

        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (isLast) {
                        swipyRefreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "已无更多数据!");
                    } else {
                        getData();
                    }
                }

            }
        });

    }

    private void getData() {
        // Pages hold 10 rows, and usercode comes from the stored user info.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_myMeetings?" + "usercode=" + Utils.getInstance().getUserInfo(context).getUsercode() + "&page=" + pageNum+ "&pageSize=10";
        // The handler and 0x01 are passed to XutilsGet, and the handler acts on what values 1 and
        // -1.
        XutilsGet.getInstance().getHttp(context, url, handler, 0x01);
    }


    private void initView() {
        setTitle("我的会议");
        CustomProgressDialog.createDialog(getActivity(),"加载中");
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        swipyRefreshLayout.setBackgroundResource(R.color.hui_cd);
        backTop = (TextView) findViewById(R.id.backTop);
        backTop.setVisibility(View.VISIBLE);
        mListview = (ListView) findViewById(R.id.listView);
        mListview.setDividerHeight(DensityUtils.dp2px(getContext(), 10));
        View view = View.inflate(getContext(), R.layout.my_class_title_layout, null);
        // The header is added before setAdapter, as ListView requires on older Android versions.
        mListview.addHeaderView(view);
        startSign = (TextView) view.findViewById(R.id.startSign);
        startSign.setOnClickListener(this);
    }


    private void initData() {
        List<MyClassBean> signInfoList = new ArrayList<>();
        adapter = new QuickAdapter<MyClassBean>(context, R.layout.meet_sign_history_item, signInfoList) {
            @Override
            protected void convert(BaseAdapterHelper helper, MyClassBean item) {
                // A loop of "1" marks a recurring meeting, labelled and shown with its week
                // fields; any other value is a one-time meeting with those layouts hidden.
                if (item.getLoop().equals("1")){
                    helper.setText(R.id.typeValue, "例会");
                    helper.setVisible(R.id.weekLayout,true);
                    helper.setVisible(R.id.xqLayout,true);
                }else{
                    helper.setText(R.id.typeValue, "单次会议");
                    helper.setVisible(R.id.weekLayout,false);
                    helper.setVisible(R.id.xqLayout,false);
                }
                helper.setText(R.id.timeValue, item.getMeetingTime());
                helper.setText(R.id.textView61,item.getTheme());
                helper.setText(R.id.textView63,item.getWeeks());
                helper.setText(R.id.textView65,item.getWeek());
                helper.setText(R.id.textView67,item.getAddress());
                // A flash of "1" shows the dot. Otherwise the dot is made INVISIBLE, which keeps
                // its space in the row.
                if (item.getFlash().equals("1")){
                    helper.setVisible(R.id.dian,true);
                }else{
                    helper.getView(R.id.dian).setVisibility(View.INVISIBLE);
                }
                // An open of "1" shows the opened icon and a button reading "close"; otherwise the
                // closed icon and "open".
                if (item.getOpen().equals("1")){
                    helper.setImageResource(R.id.imageView30,R.drawable.qiandaolist_opened);
                    helper.setText(R.id.button6,"关闭");
                }else{
                    helper.setImageResource(R.id.imageView30,R.drawable.qiandaolist_closeded);
                    helper.setText(R.id.button6,"开启");
                }
                helper.setOnClickListener(R.id.deleteBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utils.getInstance().dialog(getActivity(), "是否确定删除?", "确定", new Utils.CallBack() {
                            @Override
                            public void onRequestComplete() {
                                // The position is captured only after the user confirms, and the
                                // success callback removes that row.
                                deletePositon = helper.getPosition();
                                CustomProgressDialog.createDialog(getActivity(),"加载中");
                                String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_delete?" + "templateid=" + item.getTemplateid();
                                HttpUtils.getInstance().get(url, new HttpCallBack() {
                                    @Override
                                    public void onError(Call call, IOException e) {
                                        CustomProgressDialog.disMissDialog();
                                        ToastUtil.showShort(context,"请求失败,请稍后重试!");
                                    }

                                    @Override
                                    public void onSuccess(Call call, String body) {
                                        try {
                                            CustomProgressDialog.disMissDialog();
                                            if (JSON.parseObject(body).get("status").equals("00")){
                                                ((SwipeMenuLayout)helper.getView()).quickClose();
                                                adapter.remove(deletePositon);
                                            }else{
                                                ToastUtil.showShort(context,"请求失败,请稍后重试!");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            }
                        });

                    }
                });
                helper.setOnClickListener(R.id.button6, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The position is saved at tap time, before the confirmation dialog in
                       // closeSingn.
                       openToclose = helper.getPosition();
                       closeSingn(item);
                    }
                });

                helper.setOnClickListener(R.id.updata, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getInstance().dialog(getActivity(), "是否确定修改?", "确定", new Utils.CallBack() {
                            @Override
                            public void onRequestComplete() {
                                // The edit screen gets the meeting-type label matching loop, plus
                                // the templateid, and request code 0x01 so onActivityResult can
                                // reload.
                                if (item.getLoop().equals("1")){
                                    startActivityForResult(new Intent(context,SignSetingActivity.class).putExtra("isMeet",true).putExtra("meetType","例会").putExtra("templateid",item.getTemplateid()),0x01);
                                }else{
                                    startActivityForResult(new Intent(context,SignSetingActivity.class).putExtra("isMeet",true).putExtra("meetType","单次会议").putExtra("templateid",item.getTemplateid()),0x01);
                                }
                            }
                        });



                    }
                });

                helper.setOnClickListener(R.id.button1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the statistics list for this meeting's template.
                        startActivity(new Intent(context,CensusMeetsActivity.class).putExtra("templateid",item.getTemplateid()));
                    }
                });
            }
        };
        mListview.setAdapter(adapter);
    }

    /**
     * Toggles a meeting either way after confirmation: it calls port_switchDeal with the item's
     * templateid, and on status "00" flips the open flag of the row at openToclose between "1" and
     * "0". Other statuses show a retry toast.
     */
    private void closeSingn(final MyClassBean item) {
        Utils.getInstance().dialog(getActivity(), "是否确定关闭?", "确定", new Utils.CallBack() {
            @Override
            public void onRequestComplete() {
                CustomProgressDialog.createDialog(getActivity(),"加载中");
                String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_switchDeal?" + "templateid=" + item.getTemplateid();
                HttpUtils.getInstance().get(url, new HttpCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        CustomProgressDialog.disMissDialog();
                        ToastUtil.showShort(context,"请求失败,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Call call, String body) {
                        try {
                            CustomProgressDialog.disMissDialog();
                            if (JSON.parseObject(body).get("status").equals("00")){
                                // The row is read at openToclose when the response arrives; the
                                // item argument only supplied the templateid.
                                MyClassBean signInfo = adapter.getItem(openToclose);
                                if (signInfo.getOpen().equals("1")){
                                    signInfo.setOpen("0");
                                }else{
                                    signInfo.setOpen("1");
                                }
                                adapter.set(openToclose,signInfo);
                                // The adapter is notified after the flip so convert redraws the
                                // icon and button text.
                                adapter.notifyDataSetChanged();
                            }else{
                                ToastUtil.showShort(context,"请求失败,请稍后重试!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.startSign) {
            // Creating a meeting passes only isMeet, with no templateid, and uses request code
            // 0x02.
            startActivityForResult(new Intent(context,SignSetingActivity.class).putExtra("isMeet",true),0x02);
        }
    }


}
