/*
 * Drives a two-step screen: it loads a paged list of change records for the template id passed in
 * the intent, lets the user pick one row by its launchid, fetches that record's detail to fill a
 * seven-field form, then posts the edited form. Weeks, weekdays and class periods are picked in
 * popup grids built on first use, and the choices live in three LinkedHashMaps that are joined
 * back into their fields' text. The room comes from a dialog and is kept in becanBean, and a seek
 * bar that snaps to a few positions supplies the extra value. TextWatchers on the fields share the
 * isClear and isSubmit flags, which decide whether the submit button posts. initView must run
 * before getData, because the list callbacks use the adapter, progress bar and refresh layout that
 * it looks up.
 */
package com.zalmevex.school.sign.replaceclass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.ChoseClassListBean;
import com.zalmevex.school.sign.bean.ContactListBean;
import com.zalmevex.school.sign.bean.CountListBean;
import com.zalmevex.school.sign.bean.SetSignInfoBean;
import com.zalmevex.school.sign.bean.iBecanListBean;
import com.zalmevex.school.sign.utils.RetrofitService;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.view.MorePopWindow;
import com.zalmevex.school.sign.view.SignAdressDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the click listener for the list's confirm button, the submit button and the step
 * labels, and onClick tells them apart by view id.
 */
public class ChageClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of the next page to request; it starts at 1, goes up by one after each successful
     * page and goes back to 1 on a pull from the top.
     */
    private int pageNum = 1;
    /**
     * Set once the server answers hasNext "0"; while it is true, a pull from the bottom only shows
     * a toast and sends no request.
     */
    private boolean isLast = false;
    private SwipyRefreshLayout refreshLayout;
    private RelativeLayout relativeLayout,relativeLayout2;
    private ListView listView;
    private List<CountListBean> countList = new ArrayList<>();
    private QuickAdapter<CountListBean> adapter;
    private Call<String> call;
    /**
     * Empty means no row is chosen yet; the row adapter compares each item's launchid with this
     * value to decide which check box is ticked.
     */
    private String launchid = "";
    private TextView setsinText, setterText, setfinText;
    /**
     * Order matters: setEditText fills these by index (1 weeks, 2 weekdays, 3 periods, 4 room
     * name, 5 class info, 6 student info), getWeek picks its format from the ids of 2 to 4, and
     * the completeness check skips index 6.
     */
    private int[] editId = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText41, R.id.editText42};
    private EditText[] editViews = new EditText[editId.length];
    private MorePopWindow popWindow;
    private CheckBox oneWeek, doubleWeek, allWeek;
    private QuickAdapter<iBecanListBean> gridAdapter;
    private GridView weekGrid, sundayGrid, courseGrid;
    /**
     * Holds twenty week items named "1" to "20", filled in initView; the week popup parses these
     * names as integers to tell odd from even.
     */
    private List<iBecanListBean> listData = new ArrayList<>();
    private List<iBecanListBean> sundayList = new ArrayList<>();
    private List<iBecanListBean> courseList = new ArrayList<>();
    private MorePopWindow sundayWindow, courseWindow;
    private QuickAdapter<iBecanListBean> sundayAdapter, courseAdapter;
    private List<ContactListBean> addContactList = new ArrayList<>();
    /**
     * The room picked in the dialog or copied from a loaded record; postData sends its code as
     * roomcode.
     */
    private ChoseClassListBean becanBean = new ChoseClassListBean();
    private Button signBtn, button;
    private String templateid;
    private ProgressBar progressBar;
    private LinearLayout scrollView;
    private SeekBar timeLine;

    /**
     * Keys and values are the same week number string; insertion order is kept, so getWeek writes
     * weeks in the order they were added, not in numeric order.
     */
    private Map<String, String> selectData = new LinkedHashMap<>();
    private Map<String, String> sundayMap = new LinkedHashMap<>();
    private Map<String, String> courseMap = new LinkedHashMap<>();

    /**
     * Seven weekday labels used as both grid names and sundayMap keys; getWeek puts "周" in front
     * of each when writing editViews[2].
     */
    private String[] sundayData = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Ten period labels; postData walks this array, so classes are sent in this fixed order
     * whatever order they were picked in.
     */
    private String[] courseData = {"第一节", "第二节", "第三节", "第四节", "第五节", "第六节", "第七节", "第八节", "第九节", "第十节"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown during setup is only printed, and the activity stays open with
        // whatever was set up before the failure.
        try {
            setContentLayout(R.layout.activity_change_class);
            setTitle("设置代课老师");
            initView();
            // Comes after initView because the response handlers in getData use the adapter,
            // progress bar and refresh layout that initView assigns.
            getData();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void setOnClick() {
        // A pull from the top restarts paging from page 1; a pull from the bottom asks for the
        // page held in pageNum unless the last page has already arrived.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                progressBar.setVisibility(View.GONE);
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (isLast) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(getContext(), "已无更多数据!");
                    } else {
                        getData();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen row's id and redraws the list, so convert ticks only the rows
                // whose launchid matches; the button background changes to show it can now be
                // used.
                launchid = adapter.getItem(position).getLaunchid();
                adapter.notifyDataSetChanged();
                button.setBackgroundResource(R.drawable.radius_btn_click);
            }
        });

        timeLine.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the released thumb: a progress of 0 to 2 goes to 0, 3 to 6 goes to 5, and
                // anything higher goes to 10. For example, releasing at 4 gives 5 and releasing at
                // 8 gives 10.
                if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 3) {
                    timeLine.setProgress(0);
                } else if (3 <= seekBar.getProgress() && seekBar.getProgress() < 5) {
                    timeLine.setProgress(5);
                } else if (5 <= seekBar.getProgress() && seekBar.getProgress() < 7) {
                    timeLine.setProgress(5);
                } else {
                    timeLine.setProgress(10);
                }
            }
        });

        editViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arms the shared flag so that the next non-empty text in any field runs the
                // completeness check in setOnInputFinish.
                isClear = true;
                setOnInputFinish(editViews[0], editViews);
            }
        });
        editViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editViews[1].setTextColor(getContext().getResources().getColor(R.color.login_btn_click));
                isClear = true;
                setOnInputFinish(editViews[1], editViews);
                // The popup is built and wired only on the first click; later clicks show the same
                // window, so earlier choices in selectData stay visible.
                if (popWindow == null) {
                    popWindow = new MorePopWindow(getContext(), v, R.layout.week_pop_layout);
                    popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            editViews[1].setTextColor(getContext().getResources().getColor(R.color.hei));
                        }
                    });
                    weekGrid = (GridView) popWindow.getConentView().findViewById(R.id.gridView);
                    oneWeek = (CheckBox) popWindow.getConentView().findViewById(R.id.oneWeek);
                    doubleWeek = (CheckBox) popWindow.getConentView().findViewById(R.id.doubleWeek);
                    allWeek = (CheckBox) popWindow.getConentView().findViewById(R.id.allWeek);
                    // Must run after the four lookups above, because it attaches listeners to
                    // those views and creates gridAdapter for weekGrid.
                    setPopClick();

                    popWindow.showPopupWindow(v);
                } else {
                    popWindow.showPopupWindow(v);
                }
            }
        });
        editViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClear = true;
                setOnInputFinish(editViews[2], editViews);

                // Highlights the field while its popup is open; the dismiss listener sets the
                // color back.
                editViews[2].setTextColor(getContext().getResources().getColor(R.color.login_btn_click));
                if (sundayWindow == null) {
                    sundayWindow = new MorePopWindow(getContext(), v, R.layout.xq_pop_layout);
                    sundayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            editViews[2].setTextColor(getContext().getResources().getColor(R.color.hei));
                        }
                    });
                    sundayGrid = (GridView) sundayWindow.getConentView().findViewById(R.id.gridView);
                    // Wires the weekday grid and creates sundayAdapter; the field text is
                    // rewritten from sundayMap whenever that adapter binds a row.
                    setXqPopClick();
                    sundayWindow.showPopupWindow(v);
                } else {
                    sundayWindow.showPopupWindow(v);
                }
            }
        });
        editViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClear = true;
                setOnInputFinish(editViews[3], editViews);

                editViews[3].setTextColor(getContext().getResources().getColor(R.color.login_btn_click));

                if (courseWindow == null) {
                    courseWindow = new MorePopWindow(getContext(), v, R.layout.course_pop_layout);
                    courseWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            editViews[3].setTextColor(getContext().getResources().getColor(R.color.hei));
                        }
                    });
                    courseGrid = (GridView) courseWindow.getConentView().findViewById(R.id.gridView);
                    // Wires the period grid and creates courseAdapter; as with weekdays, the field
                    // text is rewritten from courseMap during row binding.
                    setCoursePopClick();
                    courseWindow.showPopupWindow(v);
                } else {
                    courseWindow.showPopupWindow(v);
                }
            }
        });

        editViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClear = true;
                setOnInputFinish(editViews[4], editViews);

                // Opens a room picker each time; the callback shows the room name in the field and
                // keeps the whole result, whose code postData sends.
                SignAdressDialog signAdressDialog = new SignAdressDialog(getActivity(), R.style.CustomProgressDialog, false);
                signAdressDialog.createDialog(signAdressDialog);
                signAdressDialog.setOnClickComplete(new SignAdressDialog.CallBack() {
                    @Override
                    public void onClickComplete(ChoseClassListBean result) {
                        editViews[4].setText(result.getName());
                        becanBean = result;
                    }
                });
            }
        });
    }

    private void getData() {
        // Requests ten records per page for the template id taken from the intent, using the
        // current pageNum.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_changeList?templateid=" + templateid + "&page=" + pageNum + "&pageSize=10";
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(okhttp3.Call call, IOException error) {
                ToastUtil.showShort(getContext(), "未知错误");
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // On a network error the spinner stops and the list area is hidden.
                relativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(okhttp3.Call call, String result) {

                try {
                    progressBar.setVisibility(View.GONE);

                    BaseStateBean<CountListBean> signInfoState = JSON.parseObject(result, new TypeReference<BaseStateBean<CountListBean>>() {
                    });
                    // A status of "00" counts as success; any other status shows the server's
                    // errMsg.
                    if (signInfoState == null) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(getContext(), "暂无数据");
                    } else if (signInfoState.getStatus().equals("00")) {
                        refreshLayout.setRefreshing(false);
                        // A hasNext of "0" marks this page as the last one, which stops later
                        // pulls from the bottom.
                        if (signInfoState.getHasNext().equals("0")) {
                            isLast = true;
                        }
                        // Page 1, either the first load or a pull from the top, replaces the list;
                        // later pages are appended.
                        if (pageNum == 1) {
                            adapter.replaceAll(signInfoState.getData());
                        } else {
                            adapter.addAll(signInfoState.getData());
                        }
                        // Advances only on success, so a page that failed is requested again on
                        // the next pull.
                        pageNum += 1;
                    } else {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(getContext(), signInfoState.getErrMsg());
                    }
                } catch (Exception e) {
                    // Parse failures, and a missing status or hasNext, end up here; the refresh
                    // spinner still stops.
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }

            }
        });
    }

    private void initView() {
        setTitle("选择课程");
        if (getIntent() != null) {
            // templateid stays null if no intent is present and becomes the text "null" when
            // getData builds the url from it.
            templateid = getIntent().getStringExtra("templateid");
        }

        // Fills editViews in the same order as editId, so each index matches the field layout that
        // the other methods assume.
        for (int i = 0; i < editViews.length; i++) {
            editViews[i] = (EditText) findViewById(editId[i]);
        }

        // Builds week names "1" to "20"; with 20 entries, the week popup treats 10 selected odd
        // weeks as every odd week.
        for (int i = 0; i < 20; i++) {
            iBecanListBean bean = new iBecanListBean();
            bean.setName("" + (i + 1));
            listData.add(bean);
        }
        for (int i = 0; i < sundayData.length; i++) {
            iBecanListBean bean = new iBecanListBean();
            bean.setName(sundayData[i]);
            sundayList.add(bean);
        }
        for (int i = 0; i < courseData.length; i++) {
            iBecanListBean bean = new iBecanListBean();
            bean.setName(courseData[i]);
            courseList.add(bean);
        }
        signBtn = (Button) findViewById(R.id.signBtn);
        timeLine = (SeekBar) findViewById(R.id.timeLine);
        setsinText = (TextView) findViewById(R.id.setsinText);
        setterText = (TextView) findViewById(R.id.setterText);
        setfinText = (TextView) findViewById(R.id.setfinText);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.listView);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        button = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        scrollView = (LinearLayout) findViewById(R.id.linerLayout);
        // The form stays hidden and the spinner shows until a record's detail is loaded, when
        // stepWhere(1) brings the form up.
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);

        signBtn.setOnClickListener(this);
        setsinText.setOnClickListener(this);
        setterText.setOnClickListener(this);
        adapter = new QuickAdapter<CountListBean>(getContext(), R.layout.repalce_class_list_item, countList) {
            @Override
            protected void convert(BaseAdapterHelper helper, CountListBean item) {
                helper.setText(R.id.valueText1, item.getWeeks());
                helper.setText(R.id.valueText2, item.getWeek());
                helper.setText(R.id.valueText3, item.getClasses());
                // Ticks only the row whose launchid equals the selected one, so at most one id
                // shows as chosen.
                if (item.getLaunchid().equals(launchid)) {
                    helper.setChecked(R.id.check, true);
                } else {
                    helper.setChecked(R.id.check, false);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Attaches a watcher to the given field. Non-empty text while isClear is set first clears
     * isClear, then checks every field except index 6; one empty field stops the check, and if
     * none are empty the submit is enabled. Text cleared in any field other than index 6 disables
     * submit and re-arms isClear. Example: fields 0 to 5 filled and field 6 empty gives isSubmit
     * true.
     */
    private void setOnInputFinish(EditText editText, EditText[] editViews) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入框内容是否为空
                if (!s.toString().equals("")) {
                    //某输入框输入文字后可再次提交
                    if (isClear) {
                        // Cleared before the check, so further edits don't run the check again
                        // until a field click or a cleared field sets isClear once more.
                        isClear = false;
                        for (int i = 0; i < editViews.length; i++) {
                            // Index 6 is optional, so its content never blocks enabling the
                            // submit.
                            if (i != 6) {
                                if (!editViews[i].getText().toString().equals("")) {
                                    continue;
                                } else {
                                    return;
                                }
                            }
                        }
                        // Only reached when every field other than index 6 has text.
                        isSubmit = true;
                        signBtn.setBackgroundResource(R.drawable.radius_btn_click);
                    }

                } else {
                    //输入框设为空，手动请除字符为提交点击事件
                    if (editText.getId() != editViews[6].getId()) {
                        // Clearing the optional index 6 field leaves the submit state as it is.
                        isClear = true;
                        isSubmit = false;
                        signBtn.setBackgroundResource(R.color.grey5);
                    }
                }
            }
        });
    }


    /**
     * Shared by every watcher that setOnInputFinish adds and read by onClick for the submit
     * button.
     */
    private boolean isClear = false;
    private boolean isSubmit = false;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.button) {
            // The detail request needs a chosen row; with none chosen, only a toast is shown.
            if (launchid.equals("")) {
                ToastUtil.showShort(getContext(), "请选择一项调课课程");
            } else {
                getClassDelite();
            }
        } else if (i == R.id.signBtn) {
            // The submit button does nothing until the watchers have set isSubmit.
            if (isSubmit) {
                postData();
            }
        } else if (i == R.id.setsinText) {

        }
    }

    private void setEditText(SetSignInfoBean bean) {
        // Shows the form first, then fills the fields in editId order so that each value lands in
        // its matching field.
        stepWhere(1);
        editViews[0].setText(bean.getName());
        editViews[1].setText(bean.getWeeks());
        editViews[2].setText(bean.getWeek());
        editViews[3].setText(bean.getClasses());
        editViews[4].setText(bean.getRoomname());
        editViews[5].setText(bean.getClassinfos());
        editViews[6].setText(bean.getStudentinfos());
        becanBean.setCode(bean.getRoomcode());
        becanBean.setName(bean.getRoomname());
        // Extra is applied only when present and non-empty, and is read as an integer progress
        // value.
        if (bean.getExtra() != null && !bean.getExtra().equals("")) {
            timeLine.setProgress(Integer.parseInt(bean.getExtra()));
        }

        // Rebuilds the picker maps from the joined display text by splitting on "、". For example,
        // weeks "第1周、第3周" become keys "1" and "3", weekdays "周一" becomes "一", and period labels
        // are stored as they are.
        int a = bean.getWeeks().split("、").length;
        int b = bean.getWeek().split("、").length;
        int c = bean.getClasses().split("、").length;
        // A malformed piece stops only the map rebuild; the fields set above keep their values.
        try {
            for (int i = 0; i < a; i++) {
                selectData.put(subOneOrEnd(bean.getWeeks().split("、")[i]), subOneOrEnd(bean.getWeeks().split("、")[i]));
            }
            for (int i = 0; i < b; i++) {
                sundayMap.put(subEnd(bean.getWeek().split("、")[i]), subEnd(bean.getWeek().split("、")[i]));
            }
            for (int i = 0; i < c; i++) {
                courseMap.put(bean.getClasses().split("、")[i], bean.getClasses().split("、")[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the first and last character, turning "第12周" into "12"; strings shorter than two
     * characters throw, and setEditText catches that.
     */
    private String subOneOrEnd(String string) {
        return string.substring(1, string.length() - 1);
    }

    /**
     * Drops only the first character, turning "周三" into "三".
     */
    private String subEnd(String string) {
        return string.substring(1, string.length());
    }

    private void getClassDelite() {
        // The dialog is dismissed in both callbacks below, before any toast or form update.
        CustomProgressDialog.createDialog(getActivity(), "加载中");
        // Asks for the detail of the row chosen in the list; a status of "00" fills the form
        // through setEditText.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_changeDetail?launchid=" + launchid;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(okhttp3.Call call, IOException error) {
                ToastUtil.showShort(getContext(), "未知错误");
                CustomProgressDialog.disMissDialog();
            }

            @Override
            public void onSuccess(okhttp3.Call call, String result) {
                CustomProgressDialog.disMissDialog();
                SetSignInfoBean bean = JSON.parseObject(result, SetSignInfoBean.class);
                if (bean == null) {
                    ToastUtil.showShort(getContext(), "数据获取失败");
                } else if (bean.getStatus().equals("00")) {
                    setEditText(bean);
                } else {
                    ToastUtil.showShort(getContext(), bean.getErrMsg());
                }
            }
        });
    }

    private void postData() {
        // Builds a form map and posts it through the Retrofit service; weeks and week are sent as
        // the field text, while classes are rebuilt from courseMap.
        CustomProgressDialog.createDialog(getActivity(), "提交中");
        RetrofitService service = HttpUtils.getInstance().getRetrofit().create(RetrofitService.class);
        String s1 = HttpUtils.getBaseUrl() + "sign/v1.1/port_change";
        Map<String, String> map = new HashMap<>();
        map.put("launchid", launchid);
        map.put("roomcode", becanBean.getCode());
        map.put("weeks", editViews[1].getText().toString());
        map.put("week", editViews[2].getText().toString());
        String courseStr = "";
        // Keeps the trailing separator, unlike getWeek. For example, periods picked as third then
        // first are sent as "第一节、第三节、".
        for (int i = 0; i < courseData.length; i++) {
            if (courseMap.get(courseData[i]) != null) {
                courseStr += courseData[i] + "、";
            }
        }
        map.put("classes", courseStr);
        // Turns a progress of 0 into "1"; any other value is sent as its own number.
        map.put("extra", getProgerss(timeLine.getProgress()));

        call = service.commitClassSet(map);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                CustomProgressDialog.disMissDialog();
                BaseStateBean bean;
                try {
                    // A null body or a body that can't be parsed both count as a failed submit.
                    bean = JSON.parseObject(response.body() == null ? null : response.body().toString(), BaseStateBean.class);
                } catch (Exception ex) {
                    bean = null;
                }
                if (bean == null) {
                    ToastUtil.showShortError(getContext(), "提交失败");
                } else if ("00".equals(bean.getStatus())) {
                    ToastUtil.showShortTrue(getContext(), bean.getErrMsg());
                    // Hands result code 1 back to the launching screen, then closes this one.
                    setResult(1);
                    finish();
                } else {
                    ToastUtil.showShortError(getContext(), bean.getErrMsg());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtil.showShortError(getContext(), "未知错误");
                CustomProgressDialog.disMissDialog();
            }
        });
    }

    /**
     * Returns "1" for zero, and otherwise the seek bar's current progress as text, which equals
     * the argument at its single call site. For example, 0 gives "1" and 5 gives "5".
     */
    private String getProgerss(int progerss) {
        if (progerss == 0) {
            return "1";
        } else {
            return timeLine.getProgress() + "";
        }

    }


    /**
     * Step 1 hides the list section, shows the form and moves the highlight between the first two
     * step labels; step 2 highlights the third label. Other values change nothing, and only step 1
     * is used in the code shown.
     */
    private void stepWhere(int step) {
        switch (step) {
            case 1:
                relativeLayout2.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                setsinText.setBackgroundResource(R.drawable.replace_yuan);
                setterText.setBackgroundResource(R.drawable.replace_yuaned);
                break;
            case 2:
                setsinText.setBackgroundResource(R.drawable.replace_yuan);
                setterText.setBackgroundResource(R.drawable.replace_yuan);
                setfinText.setBackgroundResource(R.drawable.replace_yuaned);
                break;
        }
    }


    /**
     * Odd, even and all act as presets over selectData and the grid toggles single weeks; each
     * change rewrites editViews[1] through getWeek and redraws the grid.
     */
    private void setPopClick() {
        oneWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    selectData.clear();
                    doubleWeek.setChecked(false);
                    allWeek.setChecked(false);
                    for (int i = 0; i < listData.size(); i++) {
                        // Selects weeks 1, 3, … 19, which is ten entries for the twenty-week list.
                        if (Integer.parseInt(listData.get(i).getName()) % 2 != 0) {
                            selectData.put(listData.get(i).getName(), listData.get(i).getName());
                        }
                    }
                } else {
                    selectData.clear();
                }
                getWeek(editViews[1], selectData);
                gridAdapter.notifyDataSetChanged();

            }
        });

        doubleWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    selectData.clear();
                    oneWeek.setChecked(false);
                    allWeek.setChecked(false);
                    for (int i = 0; i < listData.size(); i++) {
                        if (Integer.parseInt(listData.get(i).getName()) % 2 == 0) {
                            selectData.put(listData.get(i).getName(), listData.get(i).getName());
                        }
                    }
                } else {
                    selectData.clear();
                }
                getWeek(editViews[1], selectData);
                gridAdapter.notifyDataSetChanged();
            }
        });
        allWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds every week without clearing first; weeks already present keep their earlier
                // place, so the text may not run in numeric order.
                if (((CheckBox) v).isChecked()) {
                    oneWeek.setChecked(false);
                    doubleWeek.setChecked(false);
                    for (int i = 0; i < listData.size(); i++) {
                        selectData.put(listData.get(i).getName(), listData.get(i).getName());
                    }
                } else {
                    selectData.clear();
                }
                getWeek(editViews[1], selectData);
                gridAdapter.notifyDataSetChanged();
            }
        });
        weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped week: it adds the week if absent and removes it if present.
                if (selectData.get(gridAdapter.getItem(position).getName()) == null) {
                    selectData.put(gridAdapter.getItem(position).getName(), gridAdapter.getItem(position).getName());
                } else {
                    selectData.remove(gridAdapter.getItem(position).getName());
                }
                gridAdapter.notifyDataSetChanged();

                getWeek(editViews[1], selectData);
                //设置数组开始为1时
                if (selectData.size() == listData.size() / 2 && (listData.size() % 2 == 0)) {
                    int evenCount = 0, oddCount = 0;
                    for (String v : selectData.values()) {
                        if (Integer.parseInt(v) % 2 == 0) {
                            evenCount++;
                        } else {
                            oddCount++;
                        }
                    }
                    if (oddCount == listData.size() / 2) {
                        oneWeek.setChecked(true);
                    } else {
                        oneWeek.setChecked(false);
                    }
                    if (evenCount == listData.size() / 2) {
                        doubleWeek.setChecked(true);
                    } else {
                        doubleWeek.setChecked(false);
                    }

                } else {
                    // In any other case the even box is cleared; for an even-sized list the odd
                    // box is cleared too, while an odd-sized list checks for all of its odd weeks
                    // instead.
                    doubleWeek.setChecked(false);
                    //设置数据开始为1时
                    if (listData.size() % 2 == 0) {
                        oneWeek.setChecked(false);
                    } else {
                        int oddCount = 0;
                        for (String v : selectData.values()) {
                            if (Integer.parseInt(v) % 2 != 0) {
                                oddCount++;
                            }
                        }
                        // An odd-sized list has one more odd week than half its size; for example,
                        // 21 weeks have 11 odd weeks.
                        if (oddCount == listData.size() / 2 + 1) {
                            oneWeek.setChecked(true);
                        } else {
                            oneWeek.setChecked(false);
                        }
                    }
                }
                // The all box follows the selection, ticked only when every week is chosen.
                if (selectData.size() == listData.size()) {
                    allWeek.setChecked(true);
                } else {
                    allWeek.setChecked(false);
                }
            }
        });
        gridAdapter = new QuickAdapter<iBecanListBean>(getContext(), R.layout.pop_week_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                helper.setText(R.id.weekNum, item.getName());
                // Chosen weeks get a green oval and hide the extra label; weeks not chosen show a
                // white background.
                if (selectData.get(item.getName()) == null) {
                    helper.setVisible(R.id.weekText, true);
                    helper.setBackgroundRes(R.id.item_bg, R.color.white);
                } else {
                    helper.setVisible(R.id.weekText, false);
                    helper.setBackgroundRes(R.id.item_bg, R.drawable.oval_green_bg);
                }
            }
        };
        weekGrid.setAdapter(gridAdapter);

    }

    /**
     * 实现 合成排列
     */

    private void getWeek(EditText editText, Map<String, String> map) {
        // Joins the map's values in insertion order, using a format set by the field id: editText2
        // gets "第N周", editText3 gets "周X" and editText4 gets the bare value, each followed by "、".
        // For example, selectData holding 3 then 1 gives "第3周、第1周".
        String weekString = "";
        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            int i = editText.getId();
            if (i == R.id.editText2) {
                weekString += "第" + it.next().getValue() + "周、";
            } else if (i == R.id.editText3) {
                weekString += "周" + it.next().getValue() + "、";
            } else if (i == R.id.editText4) {
                weekString += it.next().getValue() + "、";
            }
        }
        // Removes the final separator; an empty map writes empty text, which the field's watcher
        // handles as a cleared field.
        if (!weekString.equals("")) {
            editText.setText(weekString.substring(0, weekString.length() - 1));
        } else {
            editText.setText(weekString);
        }
    }

    /*
       星期选择
        */

    private void setXqPopClick() {
        sundayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped weekday and redraws; the field text is updated only through
                // the rebinding that convert does.
                if (sundayMap.get(sundayAdapter.getItem(position).getName()) == null) {
                    sundayMap.put(sundayAdapter.getItem(position).getName(), sundayAdapter.getItem(position).getName());
                } else {
                    sundayMap.remove(sundayAdapter.getItem(position).getName());
                }
                sundayAdapter.notifyDataSetChanged();
            }
        });
        sundayAdapter = new QuickAdapter<iBecanListBean>(getContext(), R.layout.pop_sunday_item, sundayList) {
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                helper.setText(R.id.weekNum, item.getName());
                if (sundayMap.get(item.getName()) == null) {
                    helper.setBackgroundRes(R.id.weekNum, R.drawable.oval_huise_bg2);
                } else {
                    helper.setBackgroundRes(R.id.weekNum, R.drawable.oval_green_bg2);
                }
                // Rewrites editViews[2] each time a row is bound, so the text follows sundayMap
                // after each notifyDataSetChanged, in the order the days were picked.
                getWeek(editViews[2], sundayMap);
            }
        };
        sundayGrid.setAdapter(sundayAdapter);
    }

    /*
       课程选择
        */
    private void setCoursePopClick() {
        courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped period and redraws; as with weekdays, the text is refreshed
                // from courseMap during rebinding.
                if (courseMap.get(courseAdapter.getItem(position).getName()) == null) {
                    courseMap.put(courseAdapter.getItem(position).getName(), courseAdapter.getItem(position).getName());
                } else {
                    courseMap.remove(courseAdapter.getItem(position).getName());
                }
                courseAdapter.notifyDataSetChanged();

            }
        });
        courseAdapter = new QuickAdapter<iBecanListBean>(getContext(), R.layout.pop_course_item, courseList) {
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                helper.setText(R.id.weekNum, item.getName());
                if (courseMap.get(item.getName()) == null) {
                    helper.setBackgroundRes(R.id.weekNum, R.drawable.radius_huise_bg);
                } else {
                    helper.setBackgroundRes(R.id.weekNum, R.drawable.radius_green_bg);
                }
                // Rewrites editViews[3] from courseMap in the order the periods were picked;
                // postData rebuilds classes from courseMap in courseData order rather than reading
                // this text.
                getWeek(editViews[3], courseMap);
            }
        };
        courseGrid.setAdapter(courseAdapter);
    }
}
