/*
 * Queries electricity or water consumption for one building over a date range and lists the
 * results in a bottom sheet. The user picks the start and end dates with DateSet and checks floors
 * in a grid built by load(). Pressing the electricity or water button runs onClick, which
 * validates the input and builds the floor id string with ReturnFloor. It then resets paging and
 * calls EnergyInfo, which posts the form and passes each successful page to initData.
 * scrollBottomState asks for later pages until page reaches count, and the query settings it
 * reuses (flag, pt, page, count, company, loadedRows) are shared fields. mOnScrollChangedListener
 * shows or hides and fades the toolbar as the sheet moves.
 */
package com.zalmevex.school.map.energyconsumption;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.library.touchslide.DensityUtil;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.RequestBean;
import com.zalmevex.school.map.bean.TestBean21;
import com.zalmevex.school.map.bean.TotalBeen;
import com.zalmevex.school.map.bean.TotalChildrenBeen;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.view.scrolllayout.ScrollLayout;
import com.zalmevex.school.map.view.scrolllayout.content.ContentListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 楼宇统计
 */
public class HydropowerStatisticsActivty extends BaseActivity implements View.OnClickListener, ContentListView.MyPullUpListViewCallBack {
    private List<TestBean21> data;
    private GridView gridView;
    /**
     * Seven grid entries built by load(): "1F" to "6F" at indices 0 to 5, and the select-all entry
     * at index 6.
     */
    private List<FloorBeen> listData;
    private QuickAdapter<FloorBeen> quickAdapter2;
    private Button whole;
    /**
     * Space-separated labels of the checked floors, for example "1F 3F ", refilled by ReturnFloor
     * and shown in display_tv while the sheet is low.
     */
    private StringBuffer floorLabels;
    private String buildid;
    private Context context;
    private TextView start_tv, end_tv;//开始时间结束时间
    private Button dian_btn, water_btn;
    /**
     * tag is true while the date picker is filling the start date. flag is true for electricity
     * (meter type 50107) and false for water (50205), and it also picks the row icon.
     */
    private boolean tag, flag;
    private ContentListView my_list;
    private ScrollLayout mScrollLayout;
    /**
     * Rows from every page loaded for the current query; onClick clears it before starting a new
     * query.
     */
    private List<TotalChildrenBeen> loadedRows;
    private QuickAdapter<TotalChildrenBeen> quickAdapter;
    private TextView tv_name, tv_day, display_tv;
    /**
     * page is the last page successfully loaded. count is the total page count from the server,
     * and it stays 0 until the first success.
     */
    private int page;
    /**
     * The checked floor ids without the trailing comma, for example "100010,100012"; page requests
     * reuse it.
     */
    private String pt;
    private int count;
    private RelativeLayout rltoolbar;
    /**
     * Unit string from the last successful response, appended to each row's value.
     */
    private String company;
    /**
     * endToastShown limits the end-of-data toast to one per loaded page. firstScrollProgress makes the first
     * scroll-progress callback force full toolbar opacity.
     */
    private boolean endToastShown, firstScrollProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_hydropower_statistics);
        context = this;
        // Set before initView so that the first scroll-progress callback sets full opacity instead
        // of a computed one.
        firstScrollProgress = true;
        initView();
    }


    /**
     * Holds the last picked date so both pickers open on it; it starts at the current date.
     */
    private Calendar calendar;

    /**
     * Resets the paging and selection state, binds the views and configures the sheet, then builds
     * the floor grid. No request is sent until a query button is pressed.
     */
    private void initView() {
        setTitle("能耗统计");
        data = new ArrayList<>();
        listData = new ArrayList<>();
        loadedRows = new ArrayList<>();
        endToastShown = false;
        tag = false;
        flag = true;
        page = 1;
        count = 0;
        floorLabels = new StringBuffer();
        // The building id from the launching intent, sent with every request and passed on to the
        // detail screen.
        buildid = getIntent().getStringExtra("buildid");
        calendar = Calendar.getInstance(Locale.CHINA);
        whole = findViewById(R.id.whole);
        rltoolbar = findViewById(R.id.ll_hide);
        display_tv = findViewById(R.id.display_tv);
        gridView = findViewById(R.id.my_gridview);
        dian_btn = findViewById(R.id.dian_btn);
        tv_day = findViewById(R.id.tv_day);
        dian_btn.setOnClickListener(this);
        my_list = findViewById(R.id.my_list);
        mScrollLayout = this.findViewById(R.id.scroll_down_layout);
        tv_name = findViewById(R.id.tv_name);
        start_tv = findViewById(R.id.start_tv);
        end_tv = findViewById(R.id.end_tv);
        water_btn = findViewById(R.id.water_btn);
        water_btn.setOnClickListener(this);
        // The sheet stays hidden until initData receives a non-empty first page.
        mScrollLayout.setVisibility(View.GONE);
        mScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        mScrollLayout.setMinOffset(DensityUtil.dip2px(this, 40));
        // The open offset depends on screen size: on a 1920 px screen at density 3, 1920 - 930
        // gives 990 px.
        mScrollLayout.setMaxOffset(Utils.getScreenHeight(this) - DensityUtil.dip2px(this, 310));
        mScrollLayout.setExitOffset(DensityUtil.dip2px(this, 50));
        mScrollLayout.setEnable(true);
        mScrollLayout.setIsSupportExit(true);
        mScrollLayout.setAllowHorizontalScroll(false);
        start_tv.setOnClickListener(this);
        end_tv.setOnClickListener(this);
        whole.setOnClickListener(this);
        tv_name.setText(getIntent().getStringExtra("name"));
        // The sheet starts in the exit state, but onScrollFinished sends it back to open whenever
        // it reaches exit.
        mScrollLayout.setToExit();
        my_list.setMyPullUpListViewCallBack(this);
        load();
    }


    /**
     * Page 1 builds a new adapter over loadedRows, or hides the sheet if it is empty. Later pages
     * append to the existing adapter. loadedRows gets the rows in both cases, and item clicks index
     * into it.
     */
    private void initData(List<TotalChildrenBeen> data) {
        my_list.setTopShadowView(mScrollLayout);
        // A new page arrived, so the end-of-data toast may show again on the next bottom scroll.
        endToastShown = false;
        loadedRows.addAll(data);
        // onSuccess updates page before calling initData, so page != 1 means this is a follow-up
        // page. For example, page 1 loaded and a bottom scroll requests page 2, so page becomes 2
        // and the rows are appended.
        if (quickAdapter != null && page != 1) {
            quickAdapter.addAll(data);
        } else {
            // An empty first page hides the sheet; the adapter set earlier stays on my_list.
            if (data.size() == 0) {
                mScrollLayout.setVisibility(View.GONE);
                ToastUtil.showShort(context, "没有数据");
            } else {
                mScrollLayout.setVisibility(View.VISIBLE);
                quickAdapter = new QuickAdapter<TotalChildrenBeen>(context, R.layout.item_floor_energy_choose, loadedRows) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, TotalChildrenBeen item) {
                        // flag is read when each row binds, so all visible rows show the icon of
                        // the current meter type.
                        if (flag) {
                            helper.setVisible(R.id.tv_im, true);
                            helper.setVisible(R.id.tv_im2, false);
                        } else {
                            helper.setVisible(R.id.tv_im, false);
                            helper.setVisible(R.id.tv_im2, true);
                        }
                        helper.setText(R.id.tv_day, item.getDatetime());
                        // The value is followed by the unit string held in company when the row
                        // binds.
                        helper.setText(R.id.tv_du, item.getValue() + company);
                        helper.setText(R.id.tv_money, "￥" + item.getTotalPrice());
                    }
                };
                my_list.setAdapter(quickAdapter);
                my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, LegendDataActivity.class);
                        intent.putExtra("buildid", buildid);
                        // position is used directly as an index into the shown adapter's rows.
                        TotalChildrenBeen row = quickAdapter.getItem(position);
                        intent.putExtra("datetime", row.getDatetime());
                        // A fixed floorid is sent; the checked floors are passed separately in pt.
                        intent.putExtra("floorid", "100010");
                        intent.putExtra("name", tv_name.getText().toString().trim());
                        intent.putExtra("price", row.getTotalPrice());
                        intent.putExtra("value", row.getValue() + company);
                        intent.putExtra("pt", pt);
                        // Tells the detail screen whether the rows are electricity (true) or water
                        // (false).
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                    }
                });
            }


        }

    }

    /**
     * Builds the seven floor entries and the grid adapter whose checkboxes write into listData.
     * Checking select-all marks every entry, itself included, while unchecking it leaves the
     * others as they are. Any box change ends with reduction(), so neither query button looks
     * selected after the selection changes.
     */
    private void load() {
        for (int i = 0; i < 6; i++) {
            listData.add(new FloorBeen(i + 1 + "F", false));
        }
        listData.add(new FloorBeen("全选", false));
        quickAdapter2 = new QuickAdapter<FloorBeen>(context, R.layout.floor_selection_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, FloorBeen item) {
                LinearLayout ll = (LinearLayout) helper.getView();
                CheckBox box = (CheckBox) ll.findViewById(R.id.cbx);
                helper.setText(R.id.tv_floor, item.getFloor());
                helper.setChecked(R.id.cbx, item.isChose());
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Select-all is recognised by its label text, so that label must stay the
                        // same as the one in ReturnFloor.
                        if (item.getFloor().equals("全选")) {
                            if (isChecked) {
                                chooseAll();
                            }
                        } else {
                            if (isChecked) {
                                // The adapter position equals the listData index, because the
                                // adapter was built over listData in the same order.
                                listData.get(helper.getPosition()).setChose(true);
                            } else {
                                listData.get(helper.getPosition()).setChose(false);
                            }
                        }
                        reduction();
                    }
                });
            }
        };
        gridView.setAdapter(quickAdapter2);
    }

    /**
     * Sends one page request and hands the rows to initData. The dates are shown in tv_day as
     * "start--end". The toolbar is set to alpha 225, and a progress dialog stays up until the
     * callback closes it.
     */
    public void EnergyInfo(String buildid, String flishTime, String floorids, String metertype, int page, String startTime) {
        tv_day.setText(startTime + "--" + flishTime);
        rltoolbar.getBackground().setAlpha(225);
        CustomProgressDialog.createDialog(this, "获取数据中");
        RequestBean requestBean = new RequestBean("your_key");
        // The secret is built from every form value joined in the order buildid, end date, floors,
        // meter type, page, start date, together with the user code.
        requestBean.setContent(buildid + flishTime + floorids + metertype + page + startTime, UserUtils.getUserCode(getContext()));
        String url = URLUtil.rootURL + "zhuantitu/app/energy_bulidStatistics";
        RequestBody body = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("buildid", buildid)
                .add("flishTime", flishTime)
                .add("floorids", floorids)
                .add("metertype", metertype)
                .add("page", page + "")
                .add("startTime", startTime)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(getContext(), "网络错误");
                CustomProgressDialog.disMissDialog();
            }

            @Override
            public void onSuccess(Call call, String body) {
                CustomProgressDialog.disMissDialog();

                try {
                    TotalBeen totalEnergyBeen = JSON.parseObject(body, TotalBeen.class);
                    // The status is compared as the string "true"; any other value hides the
                    // sheet.
                    if (totalEnergyBeen.getStatus().equals("true")) {
                        // page moves forward only on success and before initData, which relies on
                        // it to tell a first page from a later one.
                        HydropowerStatisticsActivty.this.page = page;
                        initData(totalEnergyBeen.getData());
                        company = totalEnergyBeen.getUnit();
                        // If totalPage is not a number, the parse throws and is caught here; count
                        // keeps its earlier value, while the rows and page are already updated.
                        count = Integer.parseInt(totalEnergyBeen.getTotalPage());
                    } else {
                        // Only the sheet is hidden; loadedRows was already cleared by onClick for
                        // a new query.
                        mScrollLayout.setVisibility(View.GONE);
                        ToastUtil.showShort(getContext(), "没有数据");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.dian_btn) {
            // The other button is set to the unselected look at once. The pressed one gets the
            // selected look only after all checks pass.
            water_btn.setBackgroundResource(R.drawable.powe_btn_selector);
            // The date prompt appears only when both fields are empty; with one filled, the pair
            // goes straight to CompareDate.
            if (TextUtils.isEmpty(start_tv.getText().toString().trim()) && TextUtils.isEmpty(end_tv.getText().toString().trim())) {
                ToastUtil.showShort(getContext(), "请选择查询日期");
            } else {
                if (!Utils.getInstance().CompareDate(start_tv.getText().toString().trim(), end_tv.getText().toString().trim())) {
                    ToastUtil.showShort(context, "结束时间应大于开始时间");
                } else {
                    // Also refills floorLabels for the toolbar text.
                    String floor = ReturnFloor();
                    if (TextUtils.isEmpty(floor)) {
                        ToastUtil.showShort(getContext(), "请选择楼层");
                    } else {

                        try {
                            // Removes the trailing comma. With 1F and 3F checked, "100010,100012,"
                            // becomes "100010,100012". The string is not empty here, so the
                            // substring is in range.
                            pt = floor.substring(0, floor.length() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reset meter type and page, and clear loadedRows, before the request, so that
                        // initData rebuilds the list from page 1.
                        flag = true;
                        page = 1;
                        dian_btn.setBackgroundResource(R.drawable.power_btn_selector);
                        loadedRows.clear();
                        // The end date comes first, matching EnergyInfo's flishTime parameter, and
                        // the start date comes last.
                        EnergyInfo(buildid, end_tv.getText().toString().trim(), pt, "50107", page, start_tv.getText().toString().trim());

                    }
                }
            }
        } else if (i == R.id.water_btn) {
            dian_btn.setBackgroundResource(R.drawable.powe_btn_selector);
            if (TextUtils.isEmpty(start_tv.getText().toString().trim()) && TextUtils.isEmpty(end_tv.getText().toString().trim())) {
                ToastUtil.showShort(context, "请选择查询日期");
            } else {
                if (!Utils.getInstance().CompareDate(start_tv.getText().toString().trim(), end_tv.getText().toString().trim())) {
                    ToastUtil.showShort(context, "结束时间应大于开始时间");
                } else {
                    String floor = ReturnFloor();
                    if (TextUtils.isEmpty(floor)) {
                        ToastUtil.showShort(context, "请选择楼层");
                    } else {

                        try {
                            pt = floor.substring(0, floor.length() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        page = 1;
                        // Water query: flag false selects meter type 50205 for this request and
                        // for later pages.
                        flag = false;
                        water_btn.setBackgroundResource(R.drawable.power_btn_selector);
                        loadedRows.clear();
                        EnergyInfo(buildid, end_tv.getText().toString().trim(), pt, "50205", page, start_tv.getText().toString().trim());

                    }
                }

            }
        } else if (i == R.id.whole) {
            // Clears every checkbox, select-all included.
            ResetChoose();
        } else if (i == R.id.start_tv) {
            // Both pickers share DateSet; tag decides which field receives the picked date.
            tag = true;
            new DatePickerDialog(context, DateSet, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH)).show();
        } else if (i == R.id.end_tv) {
            tag = false;
            new DatePickerDialog(context, DateSet, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH)).show();
        }

    }

    /**
     * Marks every entry, select-all included, then redraws the grid.
     */
    private void chooseAll() {
        for (int i = 0; i < listData.size(); i++) {
            listData.get(i).setChose(true);
        }
        quickAdapter2.notifyDataSetChanged();
    }

    private void ResetChoose() {
        for (int i = 0; i < listData.size(); i++) {
            listData.get(i).setChose(false);
        }
        quickAdapter2.notifyDataSetChanged();
    }

    /**
     * Returns the checked floors' ids, each followed by a comma, or "" if none. Also refills floorLabels.
     * The select-all entry is never included.
     */
    private String ReturnFloor() {
        floorLabels.setLength(0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < listData.size(); i++) {
            if (!listData.get(i).getFloor().equals("全选")) {
                if (listData.get(i).isChose()) {
                    sb.append("10001" + i + ",");
                    floorLabels.append(listData.get(i).getFloor() + " ");
                }
            }

        }
        return sb.toString();
    }


    /**
     * 时间选择器
     */
    DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String n = year + "";
            String y = "";
            String d = "";
            if (monthOfYear < 9) {
                y = "0" + (monthOfYear + 1);
            } else {
                y = (monthOfYear + 1) + "";
            }
            if (dayOfMonth < 10) {
                d = "0" + dayOfMonth;
            } else {
                d = dayOfMonth + "";
            }
            if (tag) {
                start_tv.setText(n + "-" + y + "-" + d);
            } else {
                end_tv.setText(n + "-" + y + "-" + d);
            }
            reduction();

        }
    };

    /**
     * Gives both query buttons the unselected background.
     */
    private void reduction() {
        dian_btn.setBackgroundResource(R.drawable.powe_btn_selector);
        water_btn.setBackgroundResource(R.drawable.powe_btn_selector);
    }

    /**
     * page is advanced only when the next page arrives, so a failed request leaves it as it was.
     * The dates are read from the fields as they stand now.
     */
    @Override
    public void scrollBottomState() {
        // count is 0 before any success, so no page is requested then. With page 2 and count 3,
        // page 3 is requested using the meter type chosen by flag and the saved pt.
        if (page < count) {
            if (flag) {
                EnergyInfo(buildid, end_tv.getText().toString().trim(), pt, "50107", page + 1, start_tv.getText().toString().trim());
            } else {
                EnergyInfo(buildid, end_tv.getText().toString().trim(), pt, "50205", page + 1, start_tv.getText().toString().trim());
            }
        } else {
            // The toast shows once until initData delivers another page.
            if (!endToastShown) {
                endToastShown = true;
                ToastUtil.showShort(context, "数据已全部呈现");
            }
        }
    }

    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onScrollProgressChanged(float currentProgress) {


            if (currentProgress >= 0) {
                float precent = 255 * currentProgress;
                if (precent < 190) {
                    display_tv.setText(floorLabels.toString());
                    rltoolbar.setVisibility(View.VISIBLE);
                } else {
                    display_tv.setText("");
                    rltoolbar.setVisibility(View.GONE);
                }

                if (precent > 255) {
                    precent = 255;
                } else if (precent < 0) {
                    precent = 0;
                }
                if (!firstScrollProgress) {
                    rltoolbar.getBackground().setAlpha(255 - (int) precent);
                } else {
                    firstScrollProgress = false;
                    rltoolbar.getBackground().setAlpha(255);
                }
            }

        }

        @Override
        public void onChildScroll(int top) {


        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // Reaching exit reopens the sheet, so it cannot be dismissed by dragging.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                mScrollLayout.setToOpen();
            }


        }
    };
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        // Same toolbar alpha that EnergyInfo sets before each request.
        rltoolbar.getBackground().setAlpha(225);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        endToastShown = false;
    }
}
