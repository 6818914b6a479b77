/*
 * Shows the sign-in detail of a meeting or course, identified by the launchid extra. It lists
 * detail parameters, attendance counts and the people who did not arrive, each of whom can be
 * called or retro-signed. onCreate runs initView (intent extras, views, absentee adapter), then
 * initData (detail adapter), then getDate, whose reply on handler with what 1 fills both lists and
 * the count labels. The retro-sign dialog fills signType and code and sends a request answered
 * with what 2; on success the page reloads through getDate. isRetroSigning lets the -1 failure
 * branch tell a retro-sign failure from a load failure.
 */
package com.zalmevex.school.sign.rule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.CensusDetailState;
import com.zalmevex.school.sign.bean.CensusListBean;
import com.zalmevex.school.sign.bean.MySignListBean;
import com.zalmevex.school.sign.myclass.count.CountMainActivity;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.utils.Utils;
import com.zalmevex.school.sign.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议签到详情,课程详情
 */
public class AttendanceStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backs myListView with the parameter rows of the detail reply.
     */
    private QuickAdapter<MySignListBean> adapter;
    private TextView wei_dao_people, dao_people, chi_dao_people, shouldText, shi_dao_people;
    private ScrollView scrollView;
    private RelativeLayout relative_layout1, relative_layout2, relative_layout3, relative_layout4, relative_layout5;
    private MyListView myListView;//listview视图
    private LinearLayout yiqian_layout, orde_people_ly, wei_dao_people_ly;
    /**
     * Read from the intent. It picks the meeting or course detail endpoint, whether orde_people_ly
     * is shown, and whether a retro-sign uses teacherno or studenno.
     */
    private boolean isMeet = false;//是否是会议签到
    private String launchid;//发布id
    private Context context;
    private ListView mListView;
    private List<CensusListBean> censusList = new ArrayList<>();
    private QuickAdapter<CensusListBean> mAdapter;
    /**
     * Built on first use in showDliog and reused afterwards, so its radio state and listeners
     * persist between openings.
     */
    private Dialog retroSignDialog;

    private String[] titles = {"上课教师:", "课程名称:", "课程周数:", "课程星期:", "课程时节:", "课程地址:", "学　　生:", "学　　号:"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView reads launchid and isMeet before getDate builds its URL, and
        // sets myListView before initData attaches the adapter. Any exception here is only
        // printed.
        try {
            setContentLayout(R.layout.activity_attendance_statistics);
            this.context = this;
            initView();
            initData();
            getDate("加载中,请稍后...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the meeting or course detail for launchid. Clearing isRetroSigning makes a failure read as a
     * load error, not a retro-sign error.
     */
    private void getDate(String tip) {
        isRetroSigning = false;
        CustomProgressDialog.createDialog(this, tip);
        // With isMeet false and launchid "A1" this becomes the base URL plus
        // sign/v1.1/port_courseDetail?launchid=A1.
        String url;
        if (isMeet) {
            url = HttpUtils.getBaseUrl() + "sign/v1.1/port_meetingDetail?launchid=" + launchid;
        } else {
            url = HttpUtils.getBaseUrl() + "sign/v1.1/port_courseDetail?launchid=" + launchid;
        }
        XutilsGet.getInstance().getHttp(context, url, handler, 1);
    }

    /**
     * Rows of the detail reply; handler swaps them in with adapter.replaceAll.
     */
    List<MySignListBean> listData = new ArrayList<>();

    private void initData() {
        adapter = new QuickAdapter<MySignListBean>(this, R.layout.mysign_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, MySignListBean item) {
                // Each row shows the parameter name with a colon, then its value.
                helper.setText(R.id.title, item.getParamname() + ":");
                helper.setText(R.id.content, item.getParamvalue());
            }
        };
        myListView.setAdapter(adapter);
    }

    private void initView() {
        setTitle("签到详情");
        // If the extra is absent this is null, and string concatenation then puts the text "null"
        // into the request URLs.
        launchid = getIntent().getStringExtra("launchid");
        isMeet = getIntent().getBooleanExtra("isMeet", false);
        mListView = (ListView) findViewById(R.id.bu_qian_list);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        myListView = (MyListView) findViewById(R.id.listView);
        shouldText = (TextView) findViewById(R.id.tv_should_be);
        shi_dao_people = (TextView) findViewById(R.id.shi_dao_people);
        dao_people = (TextView) findViewById(R.id.dao_people);
        wei_dao_people = (TextView) findViewById(R.id.wei_dao_people);
        chi_dao_people = (TextView) findViewById(R.id.chi_dao_people);
        relative_layout1 = (RelativeLayout) findViewById(R.id.relative_layout1);
        relative_layout1.setOnClickListener(this);
        relative_layout2 = (RelativeLayout) findViewById(R.id.relative_layout2);
        relative_layout3 = (RelativeLayout) findViewById(R.id.relative_layout3);
        relative_layout4 = (RelativeLayout) findViewById(R.id.relative_layout4);
        relative_layout5 = (RelativeLayout) findViewById(R.id.relative_layout5);
        relative_layout2.setOnClickListener(this);
        relative_layout3.setOnClickListener(this);
        relative_layout4.setOnClickListener(this);
        relative_layout5.setOnClickListener(this);
        orde_people_ly = (LinearLayout) findViewById(R.id.orde_people_ly);
        wei_dao_people_ly = (LinearLayout) findViewById(R.id.wei_dao_people_ly);
        yiqian_layout = (LinearLayout) findViewById(R.id.yiqian_layout);
        if (isMeet) {
            orde_people_ly.setVisibility(View.VISIBLE);
        } else {
            orde_people_ly.setVisibility(View.GONE);
        }
        mAdapter = new QuickAdapter<CensusListBean>(this, R.layout.item_bu_qian, censusList) {
            @Override
            public void convert(BaseAdapterHelper helper, final CensusListBean item) {
                helper.setText(R.id.tv_name, item.getName());
                // Status "2" shows the qingjia image on the row.
                if (item.getStatus().equals("2")) {
                    helper.setVisible(R.id.qingjia_img, true);
                } else {
                    helper.setVisible(R.id.qingjia_img, false);
                }

                // The call button is hidden when the mobile number is null or empty, so callPhone
                // is only reachable with a non-empty number.
                if (item.getMobile() == null || item.getMobile().equals("")) {
                    helper.setVisible(R.id.callBtn, false);
                } else {
                    helper.setVisible(R.id.callBtn, true);
                }

                // Listeners are set on every bind because rows are recycled; each click uses the
                // item bound to that row at that time.
                helper.setOnClickListener(R.id.callBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getInstance().callPhone(context, item.getMobile());
                    }
                });

                ImageView imageView = (ImageView) helper.getView(R.id.userImg);
                XutilsImageLoader.getInstance().setIamageLoader(context, imageView, HttpUtils.getBaseUrl() + item.getPhoto());
                helper.setText(R.id.bumen, item.getIntro());
                // Copies this person's number into the shared field code before opening the
                // dialog, so the most recently tapped row is the one retro-signed.
                helper.getView(R.id.btn_qian_dao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMeet) {
                            code = item.getTeacherno();
                        } else {
                            code = item.getStudenno();
                        }
                        showDliog();
                    }
                });
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Stays null until a radio button is picked. Because the dialog is reused, a later retro-sign
     * keeps the previous choice unless it is changed.
     */
    private String signType = null;
    private String code = null;
    private boolean isRetroSigning = false;

    /**
     * The first call builds, wires and shows the dialog; later calls only show it again.
     */
    private void showDliog() {
        if (retroSignDialog == null) {
            retroSignDialog = new Dialog(this, R.style.CustomProgressDialog);
            retroSignDialog.setContentView(R.layout.qiao_dao_dialog);
            Button btn = (Button) retroSignDialog.findViewById(R.id.btn2);
            RadioGroup rg = (RadioGroup) retroSignDialog.findViewById(R.id.myRadioGroup);
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // myRadioButton1 maps to status "2", myRadioButton2 to "3", and any other
                    // checked id to "1".
                    if (checkedId == R.id.myRadioButton1) {
                        signType = "2";
                    } else if (checkedId == R.id.myRadioButton2) {
                        signType = "3";
                    } else {
                        signType = "1";
                    }
                }
            });
            retroSignDialog.setCancelable(true);
            retroSignDialog.show();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signType == null) {
                        ToastUtil.showShort(context, "请选择一项补签方式");
                    } else {
                        retroSignDialog.dismiss();
                        isRetroSigning = true;
                        CustomProgressDialog.createDialog(AttendanceStatisticsActivity.this, "加载中");
                        // With launchid "A1", code "S01" and signType "2" this requests
                        // port_retroactive?launchid=A1&usercode=S01&status=2&mode=4.
                        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_retroactive?launchid=" + launchid + "&usercode=" + code + "&status=" + signType + "&mode=" + "4";
                        Log.i("info", url);
                        // Answered on handler with what 2, separate from detail loads, which use
                        // 1.
                        XutilsGet.getInstance().getHttp(context, url, handler, 2);
                    }
                }
            });
        } else {
            retroSignDialog.show();
        }
    }

    /**
     * Bound to the main thread's Looper because it is created during activity construction.
     * msg.obj carries the response text for both what 1 and what 2.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // Set to true only just before a retro-sign request and cleared by getDate, so
                    // it reflects the last request sent.
                    if (isRetroSigning) {
                        ToastUtil.showShort(context, "补签失败");
                    } else {
                        ToastUtil.showShort(context, "暂未获取到数据,请稍后重试!");
                    }
                    break;
                case 1:
                    try {
                        CensusDetailState censusDetailState = JSON.parseObject(msg.obj.toString(), CensusDetailState.class);
                        if (censusDetailState == null) {
                            ToastUtil.showShort(context, "未知错误");
                            return;
                        }
                        // Only status "00" updates the screen; any other status leaves the
                        // previous content unchanged.
                        if (censusDetailState.getStatus().equals("00")) {
                            // Becomes visible only after the first successful load.
                            scrollView.setVisibility(View.VISIBLE);
                            //填充listview
                            adapter.replaceAll(censusDetailState.getDetail());
                            //填充补签listview
                            mAdapter.replaceAll(censusDetailState.getNottodata());
                            // Each count is shown with the 人 suffix, e.g. an expected count of 30
                            // becomes "30人".
                            shouldText.setText(censusDetailState.getExpected() + "人");
                            dao_people.setText(censusDetailState.getOntime() + "人");
                            chi_dao_people.setText(censusDetailState.getLate() + "人");
                            wei_dao_people.setText(censusDetailState.getNotto() + "人");
                            shi_dao_people.setText(censusDetailState.getActual() + "人");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                        // A missing status makes get return null, and the resulting exception is
                        // caught and reported as a failed retro-sign.
                        if (jsonObject.get("status").equals("00")) {
                            // Reloads so the retro-signed person moves out of the absentee list.
                            // getDate also clears isRetroSigning, so a failed reload reads as a
                            // load error.
                            getDate("页面刷新中,请稍后...");
                            ToastUtil.showShort(context, "补签成功");
                        } else {
                            ToastUtil.showShort(context, "补签失败");
                        }
                    } catch (Exception e) {
                        ToastUtil.showShort(context, "补签失败");
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // relative_layout3 to 5 also route here but match neither branch, so clicking them starts
        // nothing.
        int id = v.getId();
        if (id == R.id.relative_layout1) {//准签
            // Opens the count screen with the same isMeet and launchid, plus countType naming
            // which category to show.
            startActivity(new Intent(context, CountMainActivity.class).
                    putExtra("isMeet", isMeet).putExtra("launchid", launchid).putExtra("countType", "准签"));
        } else if (id == R.id.relative_layout2) {//迟到
            startActivity(new Intent(context, CountMainActivity.class).
                    putExtra("isMeet", isMeet).putExtra("launchid", launchid).putExtra("countType", "迟到"));
        }
    }
}
