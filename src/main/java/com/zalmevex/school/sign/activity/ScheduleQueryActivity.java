/*
 * Shows a weekly class timetable with a horizontal strip of 20 week numbers above it. On start it
 * requests the schedule without a week, and the server's reply names the week it returned. The
 * handler marks that week in the strip, fills the table with sorted course blocks and scrolls the
 * strip toward that week. Tapping a week requests that week's schedule. The request identifies a
 * teacher or a student depending on the stored user type.
 */
package com.zalmevex.school.sign.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.ScheduleBean;
import com.zalmevex.school.sign.bean.TimeTableModel;
import com.zalmevex.school.sign.bean.iBecanListBean;
import com.zalmevex.school.sign.utils.DensityUtil;
import com.zalmevex.school.sign.utils.Utils;
import com.zalmevex.school.sign.view.MarqueeTextView;
import com.zalmevex.school.sign.view.ScheduleTableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScheduleQueryActivity extends BaseActivity {

    private HorizontalScrollView horizontalScrollView;
    private GridView weekGrid;
    private ScheduleTableView scheduleTableView;
    private List<TimeTableModel> mList;
    private QuickAdapter<iBecanListBean> gridAdapter;
    private List<iBecanListBean> listData = new ArrayList<>();
    /**
     * Holds at most one entry, the selected week number as a string, because every insert is
     * preceded by `clear()`. The grid adapter colours a cell as selected when its name is a key
     * here.
     */
    private Map<String, String> selectData = new LinkedHashMap<>();
    private RelativeLayout tipLayout;
    private IconView clerView;
    private MarqueeTextView marqueeTextView;

    @Override
    public int getLayout() {
        return R.layout.activity_schedule_query;
    }

    @Override
    public void initView(View view) {
        setTitle("课表查询");
        horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView) ;
        weekGrid = (GridView)findViewById(R.id.gridView) ;
        mList = new ArrayList<>();
        scheduleTableView = (ScheduleTableView)findViewById(R.id.main_timetable_ly);
        tipLayout = (RelativeLayout)findViewById(R.id.tipLayout2);
        clerView = (IconView)findViewById(R.id.clear);
        marqueeTextView = (MarqueeTextView)findViewById(R.id.tv_wash_activity_enddate) ;
        // User type "2" is treated as a teacher here and in `addList`; the tip layout is shown
        // only to other users.
        if (Utils.getInstance().getUserInfo(getContext()).getUsertype().equals("2")){
            tipLayout.setVisibility(View.GONE);
        }else {
            tipLayout.setVisibility(View.VISIBLE);
        }
          //实例化数据源

            addList(-1);
            // Fills weeks "1" to "20" before `setGridView` reads the list size to set the strip
            // width and column count.
            for(int i=0;i<20;i++){
                iBecanListBean iBecanListBean = new iBecanListBean();
                iBecanListBean.setName(i+1+"");
                listData.add(iBecanListBean);
            }
        setGridView();
        clerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });
        // The response handler calls `gridAdapter.notifyDataSetChanged()`, so the adapter must be
        // created here before a reply is handled.
        setAdapter();
    }

    @Override
    public Presenter initData() {
        return null;
    }
    /**
     * Builds the query URL from the user's code; `week` is sent only when positive, so the initial
     * -1 call omits it and a grid tap always sends week 1 to 20.
     */
    private void addList(int week){
        String  url = HttpUtils.getBaseUrl()+"courseinfo_weekCurriculum?";
        if (Utils.getInstance().getUserInfo(getContext()).getUsertype().equals("2")){
            if (week>0){
                url = url+"week="+week+"&teachercode="+ Utils.getInstance().getUserInfo(getContext()).getUsercode();
            }else {
                url = url+"teachercode="+ Utils.getInstance().getUserInfo(getContext()).getUsercode();
            }

        }else {
            if (week>0){
                url = url+"week="+week+"&studentno="+ Utils.getInstance().getUserInfo(getContext()).getUsercode();
            }else {
                url = url+"studentno="+ Utils.getInstance().getUserInfo(getContext()).getUsercode();
            }

        }

        CustomProgressDialog.createDialog(this,"加载中");
        // The reply arrives in `handler` with what = 1 carrying the response body as a string; the
        // loading dialog opened just above is dismissed there.
        XutilsGet.getInstance().getHttp(getContext(),url,handler,1);
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ScheduleBean scheduleBean;
            switch (msg.what){
                // An empty reply only shows a "no data" toast; it does not rebuild the table.
                case -1:
                    ToastUtil.showShortWarn(getContext(),"暂无数据");
                    break;
                case 1:

                    try {
                        scheduleBean = JSON.parseObject((String) msg.obj,ScheduleBean.class);
                        if (scheduleBean.getStatus().equals("true")){
                            selectData.clear();
                            // The week is passed through `parseInt` so a reply such as "05"
                            // becomes "5" and matches the grid names "1" to "20"; this replaces
                            // any selection made by a tap.
                            selectData.put(""+Integer.parseInt(scheduleBean.getWeeks()),scheduleBean.getWeeks());
                            gridAdapter.notifyDataSetChanged();
                            mList.clear();
                            for (int i=0;i<scheduleBean.getCourseinfoView().size();i++){
                                ScheduleBean.CourseinfoView courseinfoView = scheduleBean.getCourseinfoView().get(i);
                                String startnum;
                                String endnum;
                                // `classes` holds the period range, such as "3,4" giving start 3
                                // and end 4, or a single "3" giving start 3 and end 3.
                                if (courseinfoView.getClasses().indexOf(",")!=-1){
                                  startnum  = courseinfoView.getClasses().split(",")[0];
                                  endnum  = courseinfoView.getClasses().split(",")[1];
                                }else {
                                    startnum  = courseinfoView.getClasses();
                                    endnum  = courseinfoView.getClasses();
                                }

                                Random random = new Random();
                                      if (!TextUtils.isEmpty(scheduleBean.getWeeks())&&!TextUtils.isEmpty(startnum)&&!TextUtils.isEmpty(endnum)) {
                                          // Only start, end, the week value and the classroom with
                                          // the course name on a second line come from the reply;
                                          // the other constructor arguments are fixed values.
                                          mList.add(new TimeTableModel(2, Integer.parseInt(startnum), Integer.parseInt(endnum), Integer.parseInt(courseinfoView.getWeek()), "123", "133",courseinfoView.getWeek(),"王老师",courseinfoView.getClassroom()+"\n"+courseinfoView.getCourseName(),"1"));
                                      }

                            }
                            // Sorting by week, then start period, then end period hands the table
                            // its blocks in order; the subtracting comparator is fine for these
                            // small integers.
                            Collections.sort(mList,comparator);
                            scheduleTableView.setTimeTable(mList);
                            // Scroll offset is (week − 4) × 80 dp; for week 10 on a density-2
                            // screen that is 6 × 160 = 960 px, and weeks below 4 give a negative
                            // offset.
                            int x =  (Integer.parseInt(scheduleBean.getWeeks())-4)*DensityUtil.dip2px(getContext(),80);
                            horizontalScrollView.scrollTo(x,0);
                        }else {
                            ToastUtil.showShortWarn(getContext(),"数据错误");
                        }
                        CustomProgressDialog.disMissDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                        CustomProgressDialog.disMissDialog();
                        ToastUtil.showShortWarn(getContext(),"数据错误");
                    }


                    break;
            }

            return false;
        }
    });

    private void setAdapter() {
        weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected week removes its highlight, and tapping another replaces
                // the highlight; either way the schedule is requested, and the reply then
                // reselects the week it returned.
                if (selectData.get(gridAdapter.getItem(position).getName())==null){
                    selectData.clear();
                    selectData.put(gridAdapter.getItem(position).getName(),gridAdapter.getItem(position).getName());
                }else {
                    selectData.remove(gridAdapter.getItem(position).getName());
                }
                gridAdapter.notifyDataSetChanged();
                // Grid position 0 is week 1, so the request always carries a positive week.
                addList(position+1);

            }
        });
        gridAdapter = new QuickAdapter<iBecanListBean>(getContext(), R.layout.schedule_week_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                Log.e("点击监听",item.getName());
                    helper.setText(R.id.weekNum, item.getName());
                    // A selected week has its label hidden and shows white text on a green oval;
                    // every other week shows black text on white.
                    if (selectData.get(item.getName())==null){
                        helper.setVisible(R.id.weekText,true);
                        helper.setTextColor(R.id.weekNum, Color.BLACK);
                        helper.setBackgroundRes(R.id.item_bg, R.color.white);
                    }else {
                        helper.setVisible(R.id.weekText,false);
                        helper.setTextColor(R.id.weekNum, Color.WHITE);
                        helper.setBackgroundRes(R.id.item_bg,R.drawable.oval_green_bg);
                    }
            }
        };
        weekGrid.setAdapter(gridAdapter);
    }
    Comparator<TimeTableModel> comparator = new  Comparator<TimeTableModel>()
    {
        public int compare(TimeTableModel s1, TimeTableModel s2)
        {
            if (s1.getWeek() != s2.getWeek()) {
                return s1.getWeek() - s2.getWeek();
            } else if (s1.getStartnum() != s2.getStartnum()) {
                return s1.getStartnum() - s2.getStartnum();
            } else {
                return s1.getEndnum() - s2.getEndnum();
            }

        }
    };

    private void setGridView(){
        int size = listData.size();
        int length =  70;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Each column takes 70 dp plus 4 dp of slack; for 20 weeks at density 2 the grid is 20 ×
        // 74 × 2 = 2960 px wide with 140 px columns.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        weekGrid.setLayoutParams(params);
        weekGrid.setColumnWidth(itemWidth);
        weekGrid.setHorizontalSpacing(1); // 间距
        weekGrid.setStretchMode(GridView.NO_STRETCH);
        // One column per week and `NO_STRETCH` keep all weeks in a single row inside the
        // horizontal scroll view.
        weekGrid.setNumColumns(size);
    }
}
