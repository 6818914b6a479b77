/*
 * Shows paged electricity or water statistics for one polygon over a date range the user picks,
 * inside a ScrollLayout panel. The two date fields are filled through one shared DatePickerDialog
 * listener, and tag tells it which field to write. The whole button checks the dates and requests
 * page 1 through EnergyInfo. Each successful response goes to showData, which builds or extends
 * the QuickAdapter, and then stores the unit and the total page count. Reaching the list bottom
 * calls scrollBottomState, which asks for the next page while page is below count, and loading
 * blocks overlapping requests; the panel's scroll progress drives the toolbar's visibility and
 * background alpha.
 */
package com.zalmevex.school.map.energyconsumption;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

public class PowerStatisticsActivity extends BaseActivity implements View.OnClickListener, ContentListView.MyPullUpListViewCallBack {

    private TextView start_tv, end_tv, tv_name, tv_day;
    private Button again, whole;
    private String room_name;
    private QuickAdapter<TotalChildrenBeen> quickAdapter;
    private ContentListView listView;
    private RelativeLayout rl_toolbar;
    /**
     * True while the start date is being picked and false for the end date; it is set just before
     * each dialog opens and read in DateSet.
     */
    private boolean tag = false;
    private ScrollLayout mScrollLayout;
    private List<TestBean21> data = new ArrayList<>();
    private Calendar calendar;
    private Context context;
    /**
     * page is the last page successfully shown, count is the total page count from the server, and
     * pageSize is the number of rows asked for per page in scroll loads.
     */
    private int page = 1, count = 0, pageSize = 10;
    /**
     * Set when a scroll-triggered load starts and cleared in both callbacks, so only one next-page
     * request is in flight at a time.
     */
    private boolean loading = false;
    /**
     * endToastShown limits the all-shown toast to once per batch of data; firstScrollProgress
     * makes the first scroll callback leave the toolbar opaque.
     */
    private boolean endToastShown = false, firstScrollProgress = false;
    /**
     * metertype comes from the intent and must be non-null, since initView and the row binder call
     * equals on it; company holds the unit from the last response and is appended to each row
     * value.
     */
    private String metertype, polygonid, company;
    private ContentListView my_list;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_power_statics, R.color.white);
        context = this;
        firstScrollProgress = true;
        initView();
    }

    private void initView() {
        metertype = getIntent().getStringExtra("metertype");
        polygonid = getIntent().getStringExtra("polygonid");
        room_name = getIntent().getStringExtra("room_name");

        // 50107 is treated as the electricity meter type; any other value is titled as water
        // statistics.
        if (metertype.equals("50107")) {
            setTitle("用电统计");
        } else {
            setTitle("用水统计");
        }
        // Seeds each DatePickerDialog; DateSet writes the picked date back into it, so the next
        // dialog opens on the last chosen day.
        calendar = Calendar.getInstance(Locale.CHINA);
        rl_toolbar = (RelativeLayout) findViewById(R.id.rl_toolbar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        listView = (ContentListView) findViewById(R.id.my_list);
        mScrollLayout = (ScrollLayout) findViewById(R.id.scroll_down_layout);
        again = (Button) findViewById(R.id.again);
        whole = (Button) findViewById(R.id.whole);
        start_tv = (TextView) findViewById(R.id.start_tv);
        end_tv = (TextView) findViewById(R.id.end_tv);
        tv_day = (TextView) findViewById(R.id.tv_day);

        tv_name.setText(room_name);

        again.setOnClickListener(this);
        whole.setOnClickListener(this);
        start_tv.setOnClickListener(this);
        end_tv.setOnClickListener(this);

        // The panel starts hidden, and only showData makes it visible, once a page with rows
        // arrives.
        mScrollLayout.setVisibility(View.GONE);
        mScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // 设置滚动条的各个位置
        mScrollLayout.setMinOffset(DensityUtil.dip2px(this, 40));
        // Offsets are pixels converted from dp, and the max offset is the screen height minus
        // 215dp, so it follows the device size.
        mScrollLayout.setMaxOffset(Utils.getScreenHeight(this) - DensityUtil.dip2px(this, 215));
        mScrollLayout.setExitOffset(DensityUtil.dip2px(this, 50));
        mScrollLayout.setEnable(true);
        mScrollLayout.setIsSupportExit(true);
        mScrollLayout.setAllowHorizontalScroll(true);
        mScrollLayout.setToExit();
        // Bottom-of-list events from the ContentListView arrive in scrollBottomState.
        listView.setMyPullUpListViewCallBack(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.again) {
            Reset();
        } else if (id == R.id.whole) {
            // The empty-date toast fires only when both fields are empty; with just one empty, the
            // text goes on to Utils.CompareDate.
            if (TextUtils.isEmpty(start_tv.getText().toString().trim()) && TextUtils.isEmpty(end_tv.getText().toString().trim())) {
                ToastUtil.showShort(context, "请选择查询日期");
            } else if (!Utils.getInstance().CompareDate(start_tv.getText().toString().trim(), end_tv.getText().toString().trim())) {
                ToastUtil.showShort(context, "结束时间应大于开始时间");
            } else {
                // A new query always restarts at page 1; the success callback sets page again from
                // the requested value.
                page = 1;
                EnergyInfo(polygonid, end_tv.getText().toString().trim(), page, start_tv.getText().toString().trim(), 10);
            }
        } else if (id == R.id.end_tv) {
            tag = false;
            // Both date fields share the DateSet listener, so tag is set first to route the
            // result.
            new DatePickerDialog(context, DateSet, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
        } else if (id == R.id.start_tv) {
            tag = true;
            new DatePickerDialog(context, DateSet, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
        }
    }

    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float currentProgress) {
            if (currentProgress >= 0) {
                // Progress is scaled to 0–255, and the toolbar hides from 190 up, which is about
                // progress 0.745. For example, progress 0.8 gives 204 and hides it.
                float precent = 255 * currentProgress;
                //设置导航条隐藏和显示
                if (precent < 190) {
                    rl_toolbar.setVisibility(View.VISIBLE);
                } else {
                    rl_toolbar.setVisibility(View.GONE);
                }
                // The clamp keeps the value inside the drawable alpha range before alpha is set to
                // 255 minus it; for example, progress 0.4 gives 102 and alpha 153.
                if (precent > 255) {
                    precent = 255;
                } else if (precent < 0) {
                    precent = 0;
                }
                //首次回调时导航条保持不透明
                if (firstScrollProgress) {
                    // The first callback after onCreate leaves the toolbar fully opaque, whatever
                    // the progress.
                    firstScrollProgress = false;
                    rl_toolbar.getBackground().setAlpha(255);
                } else {
                    rl_toolbar.getBackground().setAlpha(255 - (int) precent);
                }
            }
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // Whenever the panel settles in the exit state it is sent back to open, so it does not
            // stay exited.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                mScrollLayout.setToOpen();
            }
        }

        @Override
        public void onChildScroll(int top) {

        }
    };

    /**
     * Resets endToastShown so the end-of-data toast can appear again after new rows. With no
     * adapter yet, any page builds one. With an adapter, page 1 replaces it with a fresh one over
     * the new list, and later pages append through addAll. An empty first page hides the panel and
     * shows a no-data toast, while an empty later page appends nothing.
     */
    private void showData(List<TotalChildrenBeen> data) {
        endToastShown = false;
        if (quickAdapter != null) {
            if (page == 1) {
                if (data.size() == 0) {
                    ToastUtil.showShort(context, "没有数据");
                    mScrollLayout.setVisibility(View.GONE);
                } else {
                    mScrollLayout.setVisibility(View.VISIBLE);
                    quickAdapter = new QuickAdapter<TotalChildrenBeen>(context, R.layout.item_power_statistics, data) {
                        @Override
                        protected void convert(BaseAdapterHelper helper, TotalChildrenBeen item) {
                            // Shows one of two icons by meter type: tv_im for 50107 and tv_im2 for
                            // anything else.
                            if (metertype.equals("50107")) {
                                helper.setVisible(R.id.tv_im, true);
                                helper.setVisible(R.id.tv_im2, false);
                            } else {
                                helper.setVisible(R.id.tv_im, false);
                                helper.setVisible(R.id.tv_im2, true);
                            }
                            helper.setText(R.id.tv_day, item.getDatetime());
                            helper.setText(R.id.tv_du, item.getValue() + company);
                            helper.setText(R.id.tv_money, "￥" + item.getTotalPrice());
                        }
                    };
                    listView.setAdapter(quickAdapter);
                }
            } else {
                quickAdapter.addAll(data);
            }
        } else {
            if (data.size() == 0) {
                ToastUtil.showShort(context, "没有数据");
                mScrollLayout.setVisibility(View.GONE);
            } else {
                mScrollLayout.setVisibility(View.VISIBLE);
                // Same row binding as the page-1 branch above, used when no adapter exists yet.
                quickAdapter = new QuickAdapter<TotalChildrenBeen>(context, R.layout.item_power_statistics, data) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, TotalChildrenBeen item) {
                        if (metertype.equals("50107")) {
                            helper.setVisible(R.id.tv_im, true);
                            helper.setVisible(R.id.tv_im2, false);
                        } else {
                            helper.setVisible(R.id.tv_im, false);
                            helper.setVisible(R.id.tv_im2, true);
                        }
                        helper.setText(R.id.tv_day, item.getDatetime());
                        helper.setText(R.id.tv_du, item.getValue() + company);
                        helper.setText(R.id.tv_money, "￥" + item.getTotalPrice());
                    }
                };
                listView.setAdapter(quickAdapter);
            }
        }
    }

    /**
     * Clears both dates and hides the panel; page, count and the adapter keep their values until
     * the next query.
     */
    private void Reset() {
        end_tv.setText("");
        start_tv.setText("");
        mScrollLayout.setVisibility(View.GONE);
    }

    DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DATE, dayOfMonth);
            String n = year + "";
            String y;
            String d;
            // monthOfYear is zero-based, so it is shifted by one and padded: index 2 becomes "03"
            // and index 9 becomes "10". Days below 10 get a leading zero, so 5 becomes "05", which
            // gives a yyyy-MM-dd string.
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

        }
    };

    /**
     * Requests one page of statistics. It first writes the range into tv_day and opens a progress
     * dialog that both callbacks close. The secret is RequestBean.toDesString over flishTime, id,
     * page, pageSize and startTime concatenated in that order, plus the user code, while the same
     * values also go as plain form fields.
     */
    public void EnergyInfo(String id, String flishTime, int page, String startTime, int pageSize) {
        tv_day.setText(startTime + "--" + flishTime);
        CustomProgressDialog.createDialog(this, "获取数据中");
        RequestBean requestBean = new RequestBean("YOUR_KEY");
        requestBean.setContent(flishTime + id + page + pageSize + startTime, UserUtils.getUserCode(getContext()));
        String url = URLUtil.rootURL + "zhuantitu/app/energy_meterStatistics";
        RequestBody body = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("flishTime", flishTime)
                .add("page", page + "")
                .add("startTime", startTime)
                .add("id", id)
                .add("pageSize", pageSize + "")
                .build();
        // The page parameter shadows the field. Capturing it lets the field advance only on
        // success, so after an error the next bottom scroll asks for the same page again.
        final int requestedPage = page;
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Clearing loading here lets a later bottom scroll retry the request.
                loading = false;
                ToastUtil.showShort(getContext(), "网络错误");
                CustomProgressDialog.disMissDialog();
            }

            @Override
            public void onSuccess(Call call, String body) {
                loading = false;
                CustomProgressDialog.disMissDialog();
                try {
                    TotalBeen totalEnergyBeen = JSON.parseObject(body, TotalBeen.class);
                    // Status must be the string "true"; otherwise a no-data toast shows and page,
                    // count and the list stay unchanged.
                    if (totalEnergyBeen.getStatus().equals("true")) {
                        PowerStatisticsActivity.this.page = requestedPage;
                        showData(totalEnergyBeen.getData());
                        company = totalEnergyBeen.getUnit();
                        // count comes from the server's totalPage string. If it does not parse,
                        // the NumberFormatException is caught after showData and the company
                        // assignment have already run, and count keeps its previous value.
                        count = Integer.parseInt(totalEnergyBeen.getTotalPage());
                    } else {
                        ToastUtil.showShort(getContext(), "没有数据");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void scrollBottomState() {
        if (loading) {
            return;
        }
        // With page 2 and count 3 this requests page 3. Once page reaches count, the toast shows
        // only once until showData clears endToastShown. Before the first success count is 0, so
        // scrolling only toasts.
        if (page < count) {
            loading = true;
            EnergyInfo(polygonid, end_tv.getText().toString().trim(), page + 1, start_tv.getText().toString().trim(), pageSize);
        } else {
            if (!endToastShown) {
                endToastShown = true;
                ToastUtil.showShort(context, "数据已全部呈现");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        rl_toolbar.getBackground().setAlpha(225);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        endToastShown = false;
    }
}
