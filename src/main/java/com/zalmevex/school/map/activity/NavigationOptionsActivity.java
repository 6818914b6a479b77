/*
 * Lets the user pick a start and an end point and a walking or driving mode, then opens
 * ChooseLocationActivity with the NavigationBean held by NavigationPresenter. onCreate calls
 * initView, which registers with EventBus and wires the listeners, then initData, which builds the
 * presenter and loads the zone's history, then slides the panel and history list open. Points
 * arrive in three ways: EventBus LocationBean events, the MixLocation result event, and
 * onActivityResult codes 100 and 101. Each of these writes both a text field and the presenter's
 * bean, which must stay in step. Closing runs the reverse slide with isFinish set, and finish is
 * called when the slide ends.
 */
package com.zalmevex.school.map.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.StatusBarCompat;
import com.github.mvp.view.statusView.StatusController;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.NavigationBean;
import com.zalmevex.school.map.presenter.NavigationPresenter;
import com.zalmevex.school.map.utils.Utils;
import com.zalmevex.school.map.viewInterface.NavigationInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 导航界面
public class NavigationOptionsActivity extends Activity implements NavigationInterface, View.OnClickListener, AdapterView.OnItemClickListener {
    // 步行和开车图标
    private IconView walk_img, drive_img;
    // 交换起始点的图标
    private ImageView exchange_iv;

    // 我的位置
    private EditText editMyLocation;
    // 目的地
    private EditText editEndLocation;

    // 导航模式(步行或者开车)
    private TextView choose_tv;

    // conancel按钮
    private TextView back;

    // 结果显示
    private ListView resultListView;

    /**
     * Set by the back button and onBackPressed so the animators' end listeners finish the screen;
     * it is never reset, so any later slide would also finish it.
     */
    private boolean isFinish = false;

    private boolean TAG_firstLayoutTop;

    /**
     * Read from the "zoneid" extra; used for loading and adding history and passed on as "zoneid"
     * to InputPositionActivity and as "zoneId" to ChooseLocationActivity.
     */
    private String zoneid;

    private NavigationPresenter presenter;

    /**
     * Measured once in initView; its measured height sets the ranges of both slides.
     */
    private LinearLayout linearLayout;
    /**
     * Only read in initData, to preset the end point from the launching intent.
     */
    private NavigationBean navigationBean;

    /**
     * Created on the main thread, so message 1 runs on the main looper; the location callbacks
     * queue it so the stop runs after the current EventBus delivery has returned rather than
     * inside it.
     */
    Handler handler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MixLocation.getInstance().stopMixLocation();
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onPause() {
        // Leaving stops the positioning that initData started. This runs before the screen below
        // resumes and starts its own, which a stop in onDestroy would cut off.
        if (isFinishing()) {
            // A stop still queued would otherwise run later and could cut off positioning the next
            // screen has started.
            handler.removeMessages(1);
            MixLocation.getInstance().stopMixLocation();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog opened in initData is otherwise only closed by a location result or error, so
        // it is dismissed here in case neither arrived.
        CustomProgressDialog.disMissDialog();
        try {
            // Unregistering is wrapped because onCreate can fail before initView registers, and
            // the activity is then destroyed unregistered.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen finishes the activity instead of leaving it half
        // set up.
        try {
            setContentView(R.layout.activity_my_position);
            StatusBarCompat.compat(this, getResources().getColor(R.color.base_color));
            initView();
            initData();
            // For example, with a 1920 px screen and a panel measured at 400 px, the list grows
            // from 0 to 1520 while the panel grows from 0 to 400, so together they fill the
            // screen.
            startAnimator(0, Utils.getScreenHeight(this) - linearLayout.getMeasuredHeight(), 0, linearLayout.getMeasuredHeight());

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    //EventBus接收
    @Subscribe
    public void onEvent(LocationBean event) {
        if (event.isStart()) {
            editMyLocation.setText("起点已选择");
            presenter.getNavigationBean().setStartLocation(event);
        } else {
            editEndLocation.setText("终点已选择");
            presenter.getNavigationBean().setEndLocation(event);
        }
    }

    //EventBus接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        CustomProgressDialog.disMissDialog();
        handler.sendEmptyMessage(1);
        if (mixLocationResult != null) {
            editMyLocation.setText("我的位置");
            LocationBean myLocation = new LocationBean();
            myLocation.setLon(mixLocationResult.longitude);
            myLocation.setLat(mixLocationResult.latitude);
            myLocation.setName("我的位置");
            presenter.getNavigationBean().setStartLocation(myLocation);
        }
    }

    //EventBus接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> arrayList) {
        handler.sendEmptyMessage(1);
        CustomProgressDialog.disMissDialog();
        ToastUtil.showShort(getContext(), "定位失败,请手动选择起点");
    }

    // 动画
    public void startAnimator(int... values) {
        ValueAnimator anim = ValueAnimator.ofInt(values[0], values[1]);
        // 设置动画运行的时长
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                // Writes the height straight into the layout params; requestLayout is needed for
                // the new height to be applied.
                resultListView.getLayoutParams().height = currentValue;
                resultListView.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isFinish) {
                    finish();
                }
            }
        });
        // 启动动画
        anim.start();


        ValueAnimator anim2 = ValueAnimator.ofInt(values[2], values[3]);
        // 设置动画运行的时长
        anim2.setDuration(1000);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                linearLayout.getLayoutParams().height = currentValue;
                linearLayout.requestLayout();
            }
        });
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isFinish) {
                    finish();
                }
            }
        });
        // 启动动画
        anim2.start();
    }

    public void initView() {
        // Registering here happens before initData creates the presenter, which the event handlers
        // use.
        EventBus.getDefault().register(this);
        walk_img = (IconView) findViewById(R.id.walk_img);
        drive_img = (IconView) findViewById(R.id.drive_img);
        exchange_iv = (ImageView) findViewById(R.id.exchange_iv);
        choose_tv = (TextView) findViewById(R.id.choose_tv);
        editMyLocation = (EditText) findViewById(R.id.my_location);
        editEndLocation = (EditText) findViewById(R.id.end_location);
        back = (TextView) findViewById(R.id.black_tv);
        resultListView = (ListView) findViewById(R.id.result_list_view);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // Both specs are 0, which means UNSPECIFIED, so the panel reports its natural height
        // before the first layout pass; onCreate needs that height while nothing has been laid out
        // yet.
        linearLayout.measure(0, 0);
        walk_img.setOnClickListener(this);
        back.setOnClickListener(this);
        drive_img.setOnClickListener(this);
        editEndLocation.setOnClickListener(this);
        editMyLocation.setOnClickListener(this);
        choose_tv.setOnClickListener(this);
        exchange_iv.setOnClickListener(this);
        resultListView.setOnItemClickListener(this);
    }

    /**
     * Also sets walking as the starting mode: the walk icon is marked selected and made
     * unclickable, and the drive icon stays clickable.
     */
    public Presenter initData() {
        presenter = new NavigationPresenter(this);
        zoneid = getIntent().getStringExtra("zoneid");
        presenter.getHistory(zoneid);
        // Only when an end point is handed in does it start positioning to fill the start, with a
        // dialog until a result or error event arrives.
        if (getIntent().getSerializableExtra("NavigationBean") != null) {
            navigationBean = (NavigationBean) getIntent().getSerializableExtra("NavigationBean");
            CustomProgressDialog.createDialog(getActivity(), "定位中");
            MixLocation.getInstance().startMixLocation();
            editEndLocation.setText(navigationBean.getEndLocation().getName());
            presenter.getNavigationBean().setEndLocation(navigationBean.getEndLocation());
        }
        walk_img.setClickable(false);
        drive_img.setClickable(true);
        drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
        walk_img.setTextColor(getResources().getColor(R.color.white));
        choose_tv.setText("走路去");
        return presenter;
    }

    @Override
    public void onClick(View v) {
        // Every branch that changes a point updates both the field text and the presenter's bean.
        int id = v.getId();
        // Swaps the texts and the bean's points together; for example, the start "我的位置" and end
        // "A" become start "A" and end "我的位置".
        if (id == R.id.exchange_iv) {
            String tmp = editMyLocation.getText().toString();
            editMyLocation.setText(editEndLocation.getText());
            editEndLocation.setText(tmp);
            LocationBean locationBean = presenter.getNavigationBean().getEndLocation();
            presenter.getNavigationBean().setEndLocation(presenter.getNavigationBean().getStartLocation());
            presenter.getNavigationBean().setStartLocation(locationBean);
        } else if (id == R.id.drive_img) {
            // The chosen mode's icon turns white and unclickable, so tapping it again does nothing
            // until the other mode is picked.
            drive_img.setClickable(false);
            walk_img.setClickable(true);
            drive_img.setTextColor(getResources().getColor(R.color.white));
            walk_img.setTextColor(getResources().getColor(R.color.navigation_color));
            presenter.getNavigationBean().setCarNagrtive(true);
            choose_tv.setText("开车去");
        } else if (id == R.id.walk_img) {
            walk_img.setClickable(false);
            drive_img.setClickable(true);
            drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
            walk_img.setTextColor(getResources().getColor(R.color.white));
            presenter.getNavigationBean().setCarNagrtive(false);
            choose_tv.setText("走路去");
        } else if (id == R.id.my_location) {
            // 开始搜索我的位置
            startActivityForResult(new Intent(getContext(), InputPositionActivity.class).putExtra("isStart", true).putExtra("zoneid", zoneid), 0);
        } else if (id == R.id.end_location) {
            // 开始搜索终点
            startActivityForResult(new Intent(getContext(), InputPositionActivity.class).putExtra("isStart", false).putExtra("zoneid", zoneid), 1);
        } else if (id == R.id.choose_tv) {
            // 开始导航
            if (presenter.getNavigationBean().getEndLocation() != null && presenter.getNavigationBean().getStartLocation() != null) {
                presenter.addHistory(zoneid);
                Intent intent = new Intent(getContext(), ChooseLocationActivity.class);
                intent.putExtra("NavigationBean", presenter.getNavigationBean());
                intent.putExtra("zoneId", zoneid);
                intent.putExtra("isNaviga", true);
                startActivity(intent);
            } else {
                ToastUtil.showShort(getContext(), "请输入起始点和终点");
            }
        } else if (id == R.id.black_tv) {
            // Sets the flag first so the reverse slide, from full height back to 0, finishes the
            // screen when it ends.
            isFinish = true;
            startAnimator(Utils.getScreenHeight(this) - linearLayout.getMeasuredHeight(), 0, linearLayout.getMeasuredHeight(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationBean locationBean;
        // Branches on the result code, not the request code: 100 sets the start and 101 sets the
        // end. Any other code, such as a cancel, leaves both points unchanged. For 100 and 101,
        // data must carry a "LocationBean" extra.
        switch (resultCode) {
            case 100:
                locationBean = (LocationBean) data.getSerializableExtra("LocationBean");
                editMyLocation.setText(locationBean.getName());
                presenter.getNavigationBean().setStartLocation(locationBean);
                break;
            case 101:
                LocationBean locationBean2 = (LocationBean) data.getSerializableExtra("LocationBean");
                editEndLocation.setText(locationBean2.getName());
                presenter.getNavigationBean().setEndLocation(locationBean2);
                break;
        }
    }

    @Override
    public void setHistory(List<NavigationBean> navigationBeanList) {
        // A new adapter replaces the list on each call; each row shows the saved start and end
        // names.
        QuickAdapter<NavigationBean> adapter = new QuickAdapter<NavigationBean>(getContext(), R.layout.navigation_history_item, navigationBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, NavigationBean item) {
                helper.setText(R.id.start_location, item.getStartLocation().getName());
                helper.setText(R.id.end_location, item.getEndLocation().getName());
            }
        };
        resultListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored history bean is passed on unchanged, so its start, end and mode are reused,
        // and no history is added.
        if (parent.getId() == R.id.result_list_view) {
            QuickAdapter<NavigationBean> adapter = (QuickAdapter<NavigationBean>) resultListView.getAdapter();
            Intent intent = new Intent(getContext(), ChooseLocationActivity.class);
            intent.putExtra("NavigationBean", adapter.getItem(position));
            intent.putExtra("zoneId", zoneid);
            intent.putExtra("isNaviga", true);
            startActivity(intent);
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context, which is used for toasts, adapters and intents
        // throughout the screen.
        return this.getApplicationContext();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public StatusController getStatusController() {
        return null;
    }

    @Override
    public void onBackPressed() {
        isFinish = true;
        startAnimator(Utils.getScreenHeight(this) - linearLayout.getMeasuredHeight(), 0, linearLayout.getMeasuredHeight(), 0);
    }
}
