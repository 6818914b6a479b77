/*
 * Shows one month's salary breakdown for the logged-in teacher. init picks the previous calendar
 * month, labels the selector with it and requests that month. Tapping the selector opens a month
 * picker, and its choice relabels the selector and requests again. Each response is parsed with
 * Gson into Salary, whose amounts fill the income and deduction rows. A false status, a parse
 * error and a network failure all go to selectError, which puts placeholders in every amount row.
 */
package com.altavex.net.activity.increase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.wheelview.DatePickerPopWindow;
import com.altavex.net.widget.wheelview.OnTimeChange;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 教师工资
 *
 */
@ContentView(R.layout.activity_teacher_salary)
public class TeacherSalaryActivity extends BaseActivity {

    /**
     * Set in init and reused by the picker callback, so a picked month is requested for the same
     * login id.
     */
    private String teacherno;

    //    年月选择
    @ViewInject(R.id.spinner)
    private TextView spinner;

//    工资类别
    @ViewInject(R.id.base_category)
    private TextView base_category;
    @ViewInject(R.id.base1)
    private TextView base1;
    @ViewInject(R.id.base2)
    private TextView base2;
    @ViewInject(R.id.base3)
    private TextView base3;
    @ViewInject(R.id.base4)
    private TextView base4;
    @ViewInject(R.id.base5)
    private TextView base5;
    @ViewInject(R.id.base6)
    private TextView base6;
    @ViewInject(R.id.base7)
    private TextView base7;
    @ViewInject(R.id.base8)
    private TextView base8;

//    扣税类别
    @ViewInject(R.id.reduce_category)
    private TextView reduce_category;
    @ViewInject(R.id.reduce1)
    private TextView reduce1;
    @ViewInject(R.id.reduce2)
    private TextView reduce2;
    @ViewInject(R.id.reduce3)
    private TextView reduce3;
    @ViewInject(R.id.reduce4)
    private TextView reduce4;

//    总收入
    @ViewInject(R.id.all_amount)
    private TextView all_amount;

//    实发金额
    @ViewInject(R.id.real_amount)
    private TextView real_amount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so this value equals the number of the previous month: in
        // March it is 2, which requests February.
        int month = c.get(Calendar.MONTH);

        // January yields 0, which becomes December of the previous year.
        if (month == 0) {
            year = year - 1;
            month = 12;
        }
        // Months below 10 are zero-padded: month 3 labels the selector YEAR-03 and requests
        // YEAR03, while months 10 to 12 are used unpadded.
        if ((month - 10) < 0) {
            String strmoth = String.valueOf("0" + month);
            String date = year + "-" + strmoth;
            spinner.setText(date);
            // The teacher profile is used whatever the stored user type.
            UserInfo mUserInfo = AppLoader.getInstance().getmUserInfo();
            teacherno = mUserInfo.getLogin_id();
            getTeacherSarlary(teacherno,String.valueOf(year) + strmoth);
        } else {
            String date = year + "-" + month;
            spinner.setText(date);
            UserInfo mUserInfo = AppLoader.getInstance().getmUserInfo();
            teacherno = mUserInfo.getLogin_id();
            getTeacherSarlary(teacherno,String.valueOf(year) + String.valueOf(month));
        }
    }

    @OnClick(R.id.layout_back)
    private void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.spinner)
    private void onSpinnerClick(View v) {
        showTimeChoose();
    }

    /**
     * 请求网络数据，获取教师工资数据
     * @param id 教师编号
     * @param month 指定月的数据
     */
    private void getTeacherSarlary(String id, String month) {
        HttpUtils httpUtils = new HttpUtils();
        // The URL carries teachercode and wageTime. The "0" prefix is added only when the whole
        // parsed value is below 10.
        String url = "http://mob.school.example/mobile/teacherWageInterface!getTeacherWage?teachercode=" + id + "&wageTime=" + ((Integer.parseInt(month) - 10) < 0 ? "0" + month : month);
        // The request is sent as a POST, with the query string in the URL plus the base request
        // parameters.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Gson gson = new Gson();
                    Salary salary = gson.fromJson(responseInfo.result, Salary.class);
                    // A response with status false is treated the same as a failure.
                    if (salary.status) {
                        // Each missing or empty amount shows "0.0", so a found record with gaps
                        // shows zeros rather than the placeholders.
                        real_amount.setText("￥" + (TextUtils.isEmpty(salary.hjsf) ? "0.0" : salary.hjsf));
                        all_amount.setText("应发工资：" + (TextUtils.isEmpty(salary.hjyf) ? "0.0" : salary.hjyf));
                        base1.setText("￥" + (TextUtils.isEmpty(salary.jcgz) ? "0.0" : salary.jcgz));
                        base2.setText("￥" + (TextUtils.isEmpty(salary.zwgz) ? "0.0" : salary.zwgz));
                        base3.setText("￥" + (TextUtils.isEmpty(salary.jbgz) ? "0.0" : salary.jbgz));
                        base4.setText("￥" + (TextUtils.isEmpty(salary.tfqt) ? "0.0" : salary.tfqt));
                        base5.setText("￥" + (TextUtils.isEmpty(salary.tgjt) ? "0.0" : salary.tgjt));
                        base6.setText("￥" + (TextUtils.isEmpty(salary.jxjs) ? "0.0" : salary.jxjs));
                        base7.setText("￥" + (TextUtils.isEmpty(salary.zynj) ? "0.0" : salary.zynj));
                        base8.setText("￥" + (TextUtils.isEmpty(salary.yzz) ? "0.0" : salary.yzz));
                        // Deductions are shown with a minus sign added, so a value of 120 displays
                        // as ￥-120.
                        reduce1.setText("￥-" + (TextUtils.isEmpty(salary.gjjkc) ? "0.0" : salary.gjjkc));
                        reduce2.setText("￥-" + (TextUtils.isEmpty(salary.yiliaobaoxian) ? "0.0" : salary.yiliaobaoxian));
                        reduce3.setText("￥-" + (TextUtils.isEmpty(salary.ylbx) ? "0.0" : salary.ylbx));
                        reduce4.setText("￥-" + (TextUtils.isEmpty(salary.kfx) ? "0.0" : salary.kfx));
                    } else {
                        selectError();
                    }
                } catch (Exception e) {
                    selectError();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                selectError();
            }
        });
    }

    /**
     * 出现错误后，显示的默认值
     */
    private void selectError() {
        // Only the amount rows are reset; the category labels keep their text.
        real_amount.setText("本月工资查询没数据");
        all_amount.setText("应发工资：-.-");
        base1.setText("-.-");
        base2.setText("-.-");
        base3.setText("-.-");
        base4.setText("-.-");
        base5.setText("-.-");
        base6.setText("-.-");
        base7.setText("-.-");
        base8.setText("-.-");
        reduce1.setText("-.-");
        reduce2.setText("-.-");
        reduce3.setText("-.-");
        reduce4.setText("-.-");
    }




    /**
     * 实例化 DatePickerPopWindow，用来选择时间
     */
    private void showTimeChoose() {
        Date date = new Date();// 取时间
        // The current time, formatted as yyyyMMddHHmmss, seeds the picker, which is set to choose
        // months.
        DateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmss");
        final DatePickerPopWindow popWindow = new DatePickerPopWindow(this, df1.format(date), DatePickerPopWindow.TimeType.MONTH);

//      设置背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window to 0.7 while the picker is open; the dismiss listener restores it to 1.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // A fresh copy of the screen layout is inflated only to serve as the anchor view for
        // showAtLocation.
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_teacher_salary, null);
        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
       /*
        * setOnDismissListener() 监听PopupWindow
        * 当PopupWind关闭时，屏幕变回从前的亮度
        */
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
       /*
        * 设置DatePickerPopWindow的callback
        */

        popWindow.setOnTimeChangeListener(new OnTimeChange() {

            @Override
            public void OnTimeChange(String birth) {
                // The label shows the picked text as is, while the request strips its dashes, so a
                // value like YEAR-05 becomes YEAR05, the same form init sends.
                spinner.setText(birth);
                popWindow.dismiss();
                ToastUtils.show(getApplicationContext(), birth);
                getTeacherSarlary(teacherno, birth.replace("-",""));
            }
        });
    }

    /**
     * Gson target for the salary response. Field names must match the response keys; status
     * decides between filling the rows and showing placeholders.
     */
    public class Salary {
        public boolean status;
        public String zwgz;
        public String hjsf;
        public String hjyf;
        public String jcgz;
        public String jbgz;
        public String kfx;
        public String tfqt;
        public String tgjt;
        public String jxjs;
        public String gjjkc;
        public String ylbx;
        public String yiliaobaoxian;
        public String zynj;
        public String yzz;
    }

}
