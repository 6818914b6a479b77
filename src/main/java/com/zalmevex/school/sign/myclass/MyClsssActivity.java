/*
 * Lists the signed-in user's courses ten at a time and lets each row be deleted, switched open or
 * closed, changed, replaced, or opened into its statistics screen. Page loads go through
 * XutilsGet, which delivers the reply to handler as message 1 or -1, while row actions call
 * HttpUtils with their own callbacks. The refresh listener and the handler share pageNum and
 * isLast for paging. Row actions save the tapped adapter position in a field that their success
 * callback then updates, and a screen returning result code 1 reloads the list from page 1.
 */
package com.zalmevex.school.sign.myclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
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
import com.zalmevex.school.sign.replaceclass.ChageClassActivity;
import com.zalmevex.school.sign.replaceclass.ReplaceClassActivity;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.utils.Utils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyClsssActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    //列表控件
    private ListView mListview;


    //适配器、跳转值
    private QuickAdapter<MyClassBean> adapter;
    /**
     * Adapter positions saved when a row action starts and read by its success callback; each
     * holds only the most recent tap, so a callback acts on whichever row was set last.
     */
    private int deletePositon, openToclose;

    //控件、变量
    private SwipyRefreshLayout swipyRefreshLayout;
    private TextView backTop;
    private TextView startSign;

    //用于分页,页数和是否加载最后一页的
    private int pageNum = 1;
    /**
     * pageNum is the next page to request and only grows after a 00 reply; isLast turns true on
     * hasNext "0" and is cleared by a top pull or by a reload from onActivityResult.
     */
    private boolean isLast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentLayout(R.layout.activity_fresh_lisview2, R.color.white);
            // The application context is used for toasts, adapter inflation and Intents, while
            // dialogs are given getActivity().
            context = getActivity().getApplicationContext();
            // initView adds the list header before initData sets the adapter, which older ListView
            // versions require; getData's reply arrives later through the handler, so setOnClick
            // can still run after it.
            initView();
            initData();
            getData();
            setOnClick();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用于更新我的课程
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Any launched screen (request codes 2, 3 and 4) that returns result code 1 triggers a
        // full reload; the request code is not checked, and other result codes leave the list as
        // it is.
        super.onActivityResult(requestCode, resultCode, i);
        if (resultCode == 1) {
            CustomProgressDialog.createDialog(getActivity(), "数据更新中");
            pageNum = 1;
            isLast = false;
            getData();
        }
    }

    private void setOnClick() {
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 of the ListView is the header row added in initView, so this scrolls
                // to the very top.
                mListview.smoothScrollToPosition(0);

            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                //加载最新
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //首页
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

        //获取网络数据。。。
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_myCourses?usercode=" + Utils.getInstance().getUserInfo(context).getUsercode() + "&page=" + pageNum + "&pageSize=10";
        // Request id 1 comes back as msg.what, which handleMessage switches on; the URL asks for
        // ten courses of page pageNum for the stored user's usercode.
        XutilsGet.getInstance().getHttp(context, url, handler, 1);
    }


    /**
     * Created without a Looper argument while the activity is constructed, so messages are handled
     * on the main thread and may touch the list and spinner directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        CustomProgressDialog.disMissDialog();
                        // msg.obj holds the raw reply text; a parse failure or a null status falls
                        // to the catch, which stops the spinner and shows a failure toast.
                        BaseStateBean<MyClassBean> signInfoState = JSON.parseObject(msg.obj.toString(),
                                new TypeReference<BaseStateBean<MyClassBean>>() {
                                });

                        if (signInfoState == null) {
                            swipyRefreshLayout.setRefreshing(false);
                            ToastUtil.showShort(context, "暂无数据");
                        } else if (signInfoState.getStatus().equals("00")) {
                            swipyRefreshLayout.setRefreshing(false);
                            //已是最后一页
                            if (signInfoState.getHasNext().equals("0")) {
                                isLast = true;
                            }
                            // Page 1 (first load, top pull or reload) replaces all rows and later
                            // pages append; pageNum then advances, for example from 1 to 2 after
                            // the first load.
                            if (pageNum == 1) {
                                adapter.replaceAll(signInfoState.getData());
                            } else {
                                adapter.addAll(signInfoState.getData());
                            }
                            pageNum++;

                        } else {
                            swipyRefreshLayout.setRefreshing(false);
                            ToastUtil.showShort(context, signInfoState.getErrMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        swipyRefreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "请求失败,请稍后重试!");
                    }
                    break;
                case -1:

                    // A what of -1 is handled as an empty result: the dialog and spinner are
                    // stopped and the no-data toast shows, with the rows left untouched.
                    CustomProgressDialog.disMissDialog();
                    swipyRefreshLayout.setRefreshing(false);
                    ToastUtil.showShort(context, "暂无数据");
                    break;
                default:
                    break;

            }
        }
    };

    private void initView() {
        setTitle("我的课程");


        CustomProgressDialog.createDialog(getActivity(), "加载中");
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        swipyRefreshLayout.setBackgroundResource(R.color.hui_cd);


        backTop = (TextView) findViewById(R.id.backTop);
        backTop.setVisibility(View.VISIBLE);

        mListview = (ListView) findViewById(R.id.listView);
        // A ten dp gap between rows, converted to pixels for the device density.
        mListview.setDividerHeight(DensityUtils.dp2px(getContext(), 10.0F));

        View header = View.inflate(getContext(), R.layout.my_class_title_layout, null);

        //添加到listview里面
        mListview.addHeaderView(header);

        // startSign lives inside the header, so it is looked up on the header view; its clicks go
        // to this activity's onClick.
        startSign = (TextView) header.findViewById(R.id.startSign);
        startSign.setOnClickListener(this);

    }


    private void initData() {

        List<MyClassBean> signInfoList = new ArrayList<>();

        // convert runs on every bind, including recycled rows, so each listener below is set again
        // each time and uses the item and helper of the row now shown.
        adapter = new QuickAdapter<MyClassBean>(context, R.layout.class_sign_history_item, signInfoList) {
            @Override
            protected void convert(BaseAdapterHelper helper, MyClassBean item) {
                final TextView weekText = helper.getView(R.id.textView63);
                helper.setText(R.id.textView61, item.getCoursename());
                helper.setText(R.id.textView63, item.getWeeks());
                helper.setText(R.id.textView65, item.getWeek());
                helper.setText(R.id.textView67, item.getAddress());

                helper.setOnClickListener(R.id.textView63, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the weeks text toggles it between two and ten lines; any value
                        // other than two collapses it back to two.
                        if (weekText.getMaxLines() == 2) {
                            weekText.setMaxLines(10);
                        } else {
                            weekText.setMaxLines(2);
                        }
                    }
                });

                //置换课程标识为1否
                if (item.getSubstitute().equals("1")) {//监控老师签到 受人之托
                    // Only a substitute value of "0" shows the replace and change buttons; "1",
                    // "2" and any other value hide both.
                    helper.setVisible(R.id.button4, false);
                    helper.setVisible(R.id.button5, false);
                } else if (item.getSubstitute().equals("0")) {//自己课程
                    helper.setVisible(R.id.button4, true);
                    helper.setVisible(R.id.button5, true);
                } else {//2是一卡通扫手环不能置换不能代签
                    helper.setVisible(R.id.button4, false);
                    helper.setVisible(R.id.button5, false);
                }

                //多媒体标识弄A符号，多媒体为1是
                if (item.getFlash().equals("1")) {
                    // flash "1" shows the dian mark; otherwise it becomes INVISIBLE, which keeps
                    // its space so the row layout does not shift.
                    helper.setVisible(R.id.dian, true);
                } else {
                    helper.getView(R.id.dian).setVisibility(View.INVISIBLE);
                }


                //0为关闭。1为已开启
                if (item.getOpen().equals("1")) {
                    // When open is "1" the icon depends on whether substitute is "2" and the
                    // button reads close; otherwise the closed icons are used and the button reads
                    // open.
                    if (item.getSubstitute().equals("2"))
                        helper.setImageResource(R.id.imageView30, R.drawable.dk_open);
                    else
                        helper.setImageResource(R.id.imageView30, R.drawable.qiandaolist_opened);
                    helper.setText(R.id.button6, "关闭");
                } else {
                    if (item.getSubstitute().equals("2"))
                        helper.setImageResource(R.id.imageView30, R.drawable.dk_close);
                    else
                        helper.setImageResource(R.id.imageView30, R.drawable.qiandaolist_closeded);
                    helper.setText(R.id.button6, "开启");
                }

                //删除
                helper.setOnClickListener(R.id.deleteBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion asks for confirmation first, then sends the row's templateid to
                        // port_delete; the list changes only on a 00 status.
                        Utils.getInstance().dialog(getActivity(), "是否确定删除?", "确定", new Utils.CallBack() {
                            @Override
                            public void onRequestComplete() {

                                // The position is read when the user confirms, from the helper
                                // bound to this row at that moment.
                                deletePositon = helper.getPosition();


                                //删除的回调
                                CustomProgressDialog.createDialog(getActivity(), "加载中");
                                String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_delete?templateid=" + item.getTemplateid();

                                HttpUtils.getInstance().get(url, new HttpCallBack() {
                                    @Override
                                    public void onError(Call call, IOException e) {
                                        CustomProgressDialog.disMissDialog();
                                        ToastUtil.showShort(context, "请求失败,请稍后重试!");
                                    }

                                    @Override
                                    public void onSuccess(Call call, String result) {
                                        try {
                                            CustomProgressDialog.disMissDialog();
                                            if (JSON.parseObject(result).get("status").equals("00")) {
                                                ((SwipeMenuLayout) helper.getView()).quickClose();
                                                // The swipe menu is closed first, which needs the
                                                // item layout's root view to be a SwipeMenuLayout,
                                                // then the row at the saved position is removed from
                                                // the adapter.
                                                adapter.remove(deletePositon);
                                            } else {
                                                ToastUtil.showShort(context, "请求失败,请稍后重试!");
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

                //开启关闭
                helper.setOnClickListener(R.id.button6, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // openToclose is set at tap time, before the dialog, and closeSingn's
                        // success callback flips the row at that index.
                        openToclose = helper.getPosition();
                        if (item.getOpen().equals("1")) {
                            closeSingn(item, "是否确定关闭?");
                        } else {
                            closeSingn(item, "是否确定开启?");
                        }
                    }
                });

                //换课
                helper.setOnClickListener(R.id.button5, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 3; a result code of 1 from this screen reloads the list.
                        startActivityForResult(new Intent(context, ChageClassActivity.class).putExtra("templateid", item.getTemplateid()),3);
                    }
                });

                //置换
                helper.setOnClickListener(R.id.button4, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 4, handled the same way as the change screen.
                        startActivityForResult(new Intent(context, ReplaceClassActivity.class).putExtra("templateid", item.getTemplateid()),4);
                    }
                });

                //跳转统计查看
                helper.setOnClickListener(R.id.button1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the statistics list for this course; it is started without a
                        // request code, so returning from it does not reload the list.
                        startActivity(new Intent(context, CensusClassActivity.class).putExtra("templateid", item.getTemplateid()));
                    }
                });
            }
        };

        mListview.setAdapter(adapter);
    }

    //课程开关
    private void closeSingn(final MyClassBean item, String string) {
        // After confirmation, sends the templateid to port_switchDeal; the request carries no
        // target state, and on a 00 reply the local open flag is inverted rather than reloading
        // the page.
        Utils.getInstance().dialog(getActivity(), string, "确定", new Utils.CallBack() {
            @Override
            public void onRequestComplete() {

                CustomProgressDialog.createDialog(getActivity(), "加载中");
                String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_switchDeal?templateid=" + item.getTemplateid();
                HttpUtils.getInstance().get(url, new HttpCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        CustomProgressDialog.disMissDialog();
                        ToastUtil.showShort(context, "请求失败,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Call call, String result) {
                        try {
                            CustomProgressDialog.disMissDialog();
                            if (JSON.parseObject(result).get("status").equals("00")) {
                                MyClassBean signInfo = adapter.getItem(openToclose);
                                // Flip rule: "1" becomes "0" and anything else becomes "1"; for
                                // example a closed row shows open, and after success it reads
                                // close with the opened icon once notifyDataSetChanged rebinds it.
                                if (signInfo.getOpen().equals("1")) {
                                    signInfo.setOpen("0");
                                } else {
                                    signInfo.setOpen("1");
                                }
                                adapter.set(openToclose, signInfo);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showShort(context, "请求失败,请稍后重试!");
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
        // Only the header's start-sign view is registered with this listener; request code 2 lets
        // a result code of 1 reload the list.
        if (i == R.id.startSign) {
            //跳转发起签到页面
            startActivityForResult(new Intent(context, SignSetingActivity.class).putExtra("isMeet", false),2);
        }
    }
}
