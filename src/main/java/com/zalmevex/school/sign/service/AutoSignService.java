/*
 * Schedules attendance reminders and automatic sign-in for the current user's courses while the
 * service runs. onCreate fetches the schedule, and setSignTimer puts two tasks per course on one
 * shared Timer: a reminder 20 minutes before class, and a notification plus a location request
 * when sign-in opens. The location result arrives through EventBus in getLocation, which calls
 * startScan to compare the position with the course's sign points. A match posts the sign-in;
 * otherwise the Handler retries location every 2 minutes until class time.
 */
package com.zalmevex.school.sign.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.NotificationUtils;
import com.github.mvp.bean.ServerListBean;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.activity.MySignActivity;
import com.zalmevex.school.sign.activity.ScheduleQueryActivity;
import com.zalmevex.school.sign.activity.SignAdressListActivity;
import com.zalmevex.school.sign.bean.AutoSignBean;
import com.zalmevex.school.sign.bean.BeaconLocationBean;
import com.zalmevex.school.sign.bean.LatLon;
import com.zalmevex.school.sign.bean.SingnAdressBean;
import com.zalmevex.school.sign.utils.UserUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoSignService extends Service {

    /**
     * Parses the server's course and sign-in times to the minute.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Timer timer;
    /**
     * True only while a location request started by this service is running; the EventBus handlers
     * act on results only then, and onDestroy uses it to decide whether location must be stopped.
     */
    private volatile boolean isSign = false;  //是否提示定位
    /**
     * Set by the sign-start task; while it is still null, the handler's class-time check is
     * skipped.
     */
    private volatile Calendar courseTimes;   //上课时间超过了就不请求位置了
    /**
     * This field and ids hold the course whose sign-in opened most recently; each sign-start task
     * overwrites them, so with overlapping courses the later one is scanned.
     */
    private volatile String classNames;
    private volatile String ids;
    /**
     * Message 0 starts location and re-posts itself every 2 minutes until class starts. Message 1 cancels the pending
     * 0, ending the retries. Any other what, such as 2, is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:   //定位
                    // Dropping any other queued 0 keeps a single retry chain, since startScan can
                    // also queue one.
                    handler.removeMessages(0);
                    if (courseTimes != null && Calendar.getInstance().after(courseTimes)) {
                        break;
                    }
                    MixLocation.getInstance().startMixLocation();
                    isSign = true;
                    // The retry is queued whether or not a location result arrives.
                    handler.sendEmptyMessageDelayed(0, 1000 * 60 * 2);
                    break;
                case 1:   //停止定位
                    handler.removeMessages(0);
                    break;

            }

        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The Timer is cancelled first so no further queued task starts location after cleanup.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            handler.removeCallbacksAndMessages(null);
            if (isSign) {
                MixLocation.getInstance().stopMixLocation();
                isSign = false;
            }
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Priority 2 runs this before lower-priority subscribers, and cancelEventDelivery, which
     * EventBus allows only in POSTING mode, hides the result from them when the request was this
     * service's; results arriving while isSign is false pass through.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void getLocation(MixLocation.MixLocationResult event) {
        if (isSign) {
            MixLocation.getInstance().stopMixLocation();
            EventBus.getDefault().cancelEventDelivery(event);
            isSign = false;
            // Both are set together by the sign-start task, so null means no sign-in window has
            // opened yet.
            if (ids != null && classNames != null)
                startScan(ids,classNames);
        }
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void errorLocation(ArrayList<Integer> errorList) {
        if (isSign) {
            MixLocation.getInstance().stopMixLocation();
            isSign = false;
            EventBus.getDefault().cancelEventDelivery(errorList);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Registration and the Timer must exist before requestSignList, whose callback
            // schedules tasks and can lead to location results.
            EventBus.getDefault().register(this);
            timer = new Timer();
            requestSignList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * courseTime is class start and startCalendar is when sign-in opens. Timer.schedule runs a
     * task with a past date at once, so each task checks the current time itself.
     */
    private void setSignTimer(final Calendar courseTime, final Calendar startCalendar, final String className,final String id) {
        final Timer timer = this.timer;
        if (timer == null) {
            return;
        }
        Calendar c1 = Calendar.getInstance();
        final Calendar c2 = Calendar.getInstance();
        // 1200000 ms is 20 minutes: a course at 08:00 gets its reminder at 07:40.
        long waitTime = courseTime.getTimeInMillis() - 1200000;
        c1.setTimeInMillis(waitTime);
        c2.setTimeInMillis(startCalendar.getTimeInMillis());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reminds only if sign-in has not opened yet. Course 08:00 with sign start 07:50:
                // at 07:40, 20 min > 10 min, so it notifies; with sign start 07:30, 20 < 30, so it
                // does not.
                if (courseTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() > (courseTime.getTimeInMillis() - startCalendar.getTimeInMillis())) {
                    Intent intent = new Intent(getApplicationContext(), ScheduleQueryActivity.class);
                    handler.sendEmptyMessage(2);
                    // Integer division truncates, so 19.5 minutes remaining shows as 19.
                    String message = (courseTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / (60 * 1000) + "分钟" + className + "开始上课，请尽快到教室签到！点击查看课程信息>>";
                    NotificationUtils.showNotification(getApplicationContext(), "示例大学", message, intent, R.drawable.app_logo,
                            BitmapFactory.decodeResource(getResources(), R.drawable.app_logo));
                }

            }
        }, c1.getTime());// 上课前20分钟提示
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Written on the Timer thread; volatile makes them visible to the Handler and
                // EventBus callbacks.
                classNames = className;
                ids = id;
                courseTimes = courseTime;
                // Skips courses already begun, which happens when the Timer runs a past start date
                // at once; the fields above are still updated.
                if (Calendar.getInstance().getTimeInMillis() < courseTime.getTimeInMillis()) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), SignAdressListActivity.class);
                        NotificationUtils.showNotification(getApplicationContext(), "示例大学", className + "已经开始签到！点击签到>>", intent, R.drawable.app_logo,
                                BitmapFactory.decodeResource(AutoSignService.this.getResources(), R.drawable.app_logo));
                        // No message 0 is queued here, so the 2-minute retries begin only once
                        // startScan finds the user out of range.
                        MixLocation.getInstance().startMixLocation();
                        isSign = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, c2.getTime());//starttime
    }

    private void requestSignList() {
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_getSchedules" +
                "?usercode=" + UserUtils.getUserCode(getApplicationContext());
        com.github.lorsavan.http.HttpUtils.getInstance().get(url, new HttpCallBack() {
            public void onSuccess(Call call, String result) {
                ServerListBean<AutoSignBean> state = JSON.parseObject(result, new TypeReference<ServerListBean<AutoSignBean>>() {
                });
                if (state.getStatus().equals("00")) {
                    for (AutoSignBean bean : state.getData()) {
                        Calendar c1 = Calendar.getInstance();
                        try {
                            // If either string fails to parse, that Calendar keeps the current
                            // time and the course is still scheduled.
                            c1.setTime(sdf.parse(bean.getCourseTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar c2 = Calendar.getInstance();
                        try {
                            c2.setTime(sdf.parse(bean.getSignTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setSignTimer(c1, c2, bean.getCourse(), bean.getLaunchid());
                    }
                }
            }

            public void onError(Call call, IOException e) {
            }
        });
    }

    //获取签到点的列表
    private void startScan(final  String id,final String className) {
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_getBeacons" + "?launchid=" + id;
        com.github.lorsavan.http.HttpUtils.getInstance().get(url, new HttpCallBack() {
            public void onSuccess(Call call, String result) {
                BeaconLocationBean beaconLocationBean = JSON.parseObject(result, BeaconLocationBean.class);
                if (beaconLocationBean.getStatus().equals("00")) {
                    boolean isSign = false;
                    for (LatLon data : beaconLocationBean.getData()) {
                        // Distance in metres from each sign point to the position from
                        // MapUtils.getLatlon(); the first point inside the shared radius ends the
                        // loop.
                        double distance = MapUtils.GetDistanceInMetres(data.getLat(), data.getLon(), MapUtils.getLatlon()[0], MapUtils.getLatlon()[1]);
                        if (distance < beaconLocationBean.getRadius()) {
                            isSign = true;
                            break;
                        }

                    }
                    if (isSign) {
                        sign(id,className);
                    } else {
                        Calendar c = Calendar.getInstance();
                        c.setTime(Calendar.getInstance().getTime());
                        // Out of range: after class time, message 1 ends retries; before it,
                        // location is tried again in 2 minutes.
                        if (c.after(courseTimes)) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessageDelayed(0, 1000 * 60 * 2);
                        }
                    }
                }
            }

            public void onError(Call call, IOException e) {
            }
        });
    }

    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }


    private void sign(final String launchid, final String className) {
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_signin";
        RequestBody body = new FormBody.Builder()
                .add("launchid", launchid)
                .add("usercode", UserUtils.getUserCode(getApplicationContext()))
                .add("mac", getLocalMacAddress())
                .add("mode", "6").build();//6为 自动签到
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            public void onSuccess(Call call, String result) {
                // Message 1 is sent on success and on failure alike, so no location retry follows
                // a sign-in attempt; only status "00" produces a notification.
                handler.sendEmptyMessage(1);
                JSONObject obj = JSON.parseObject(result);
                Intent intent = new Intent(getApplicationContext(), MySignActivity.class);
                SingnAdressBean bean = new SingnAdressBean();
                bean.setLaunchid(launchid);
                intent.putExtra("bean", bean);
                if (obj.getString("status").equals("00")) {
                    NotificationUtils.showNotification(getApplicationContext(), "示例大学", className + "已成功签到！点击查看>>", intent, R.drawable.app_logo,
                            BitmapFactory.decodeResource(getResources(), R.drawable.app_logo));
                }
            }

            public void onError(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }
        });
    }
}
