/*
 * Shows the user's appointments one page of 20 at a time, with three dropdown filters (source,
 * type and status), pull-to-refresh, pull-up load-more and a popup menu for starting one of three
 * kinds of booking. onResume, filter picks, refresh, reload and the return from the booking screen
 * all set page to 1 and call getAppointmentListData. That method builds the request URL from page,
 * keywords and the three filter fields, then clears or appends mList, which the adapter shares.
 * Load-more moves page forward first and moves it back if that request fails. The filter tab
 * captions live in static AppLoader fields, so they outlive this activity until onDestroy resets
 * them.
 */
package com.altavex.net.appointment.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.activity.SearchActivityAppointment;
import com.altavex.net.appointment.adapter.AppointmentAdapter;
import com.altavex.net.appointment.bean.AppointmentItem;
import com.altavex.net.appointment.bean.AppointmentItemList;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.widget.XListView;
import com.altavex.net.widget.cascadingmenu.ExpandTabView;
import com.altavex.net.widget.cascadingmenu.StoreConsts;
import com.altavex.net.widget.cascadingmenu.ViewLeft;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.fragment_appointment_search)
public class AppointmentListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener, View.OnClickListener
{
    @ViewInject(R.id.ETV_expandtabview)
    private ExpandTabView mExpandTabView;
    private ViewLeft mOrderView1;
    private ViewLeft mOrderView2;
    private ViewLeft mOrderView3;
    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    @ViewInject(R.id.layout_load_fail)
    private ViewGroup mLoadFailLayout;

    @ViewInject(R.id.XL_appointmentlistView)
    private XListView listView;

    /**
     * The adapter gets this same list object, so rows are always changed in place and then
     * announced with notifyDataSetChanged; replacing the list would cut the adapter off from it.
     */
    private List<AppointmentItem> mList = new ArrayList<AppointmentItem>();

    private AppointmentAdapter adapter;

    // 当前页码
    private int page = 1;

    // 关键词
    private String keywords = "";

    @ViewInject(R.id.image_bg)
    private ImageView image_bg;
    @ViewInject(R.id.item1)
    private TextView item1;

    @ViewInject(R.id.item2)
    private RelativeLayout item2;
    @ViewInject(R.id.item3)
    private TextView item3;
    @ViewInject(R.id.item4)
    private TextView item4;
    @ViewInject(R.id.iv_operate)
    private ImageView mOperate;

    @ViewInject(R.id.txt_view)
    private View view;
    @ViewInject(R.id.rl_search_layout)
    private RelativeLayout search_layout;

    /**
     * Looked up with findViewById in initData rather than injected, so it is only set after
     * initData runs.
     */
    private TextView txt_appoint_type;

    private int image_height;
    /**
     * Decides whether a load shows the blocking progress dialog. It is true for the first load and
     * after filter picks, and false for pull-to-refresh and the return from the booking screen.
     * Whichever response arrives first clears it.
     */
    private boolean firsttime = true;

    private String mAuditId;
    private UserInfo info;
    private Dialog dialog;
    private Dialog netDialog;
    /**
     * Null until the add menu is first shown; onKeyDown checks for that before touching it.
     */
    private PopupWindow popupWindow;
    /**
     * Reassigned each time showAppointmentMenu builds the popup, so the close and back handlers
     * always animate the views of the newest popup.
     */
    TextView conference_room;
    TextView venue_booking;
    TextView audiovisual_equipment_booking;
    ImageView close;
    int appintmenttype;
    private ArrayList<View> mViewArray = new ArrayList<View>();
    /**
     * Tab captions in tab order: source, type, status.
     */
    private String[] textArray = {"", "", ""};

    /**
     * For each of these three, -1 means no filter; the value is put into the request URL as it is.
     */
    private int navigation = -1;
    private int typeFilter = -1;
    private int statusFilter = -1;
    private int source = -1;
    List<Integer> typelist = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection must come first because initData and showCate use the injected views.
        ViewUtils.inject(this);
        initData();
        showCate();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onCreate for the first load and again each time the screen comes back to the
        // front, so the list is reloaded from page 1 then.
        page = 1;
        getAppointmentListData(page);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Resets the shared selections and captions so the next instance of this screen starts
        // unfiltered; showCate reads these fields when it builds the tabs.
        AppLoader.appointment1 = 0;
        AppLoader.appointment2 = 0;
        AppLoader.appointment3 = 0;
        AppLoader.appointment_showText1 = "按来源";
        AppLoader.appointment_showText2 = "按类型";
        AppLoader.appointment_showText3 = "按状态";
    }

    @OnClick(R.id.image_personal_back)
    private void onBackClick(View v)
    {
        finish();
    }

    private void initData()
    {
        txt_appoint_type = (TextView) findViewById(R.id.txt_appoint_type);
        mAuditId = this.getIntent().getStringExtra("audit_id");
        info = AppLoader.getInstance().getmUserInfo();
        // Both dialogs are built once and reused for every request.
        dialog = DialogUtil.getprocessDialog(this, "数据请求中...");
        netDialog = DialogUtil.showNetworkErrorDialog(this, R.string.network_error_title);
        mOperate.setVisibility(View.VISIBLE);
        mOperate.setImageResource(R.drawable.task_add);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response reports a next page.
        listView.setPullLoadEnable(false);
        title.setText("预约");
        adapter = new AppointmentAdapter(this, mList);
        // Each filter takes its starting value from an intent extra, or -1 if the extra is absent,
        // so the first request may already be filtered.
        navigation = this.getIntent().getIntExtra("navigation", -1);
        typeFilter = this.getIntent().getIntExtra("status", -1);
        statusFilter = this.getIntent().getIntExtra("type", -1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    private void showCate()
    {
        // init filter data
        mExpandTabView.setVisibility(View.VISIBLE);
        // The long arrays list the values each menu passes to getValue. The listeners below turn
        // those values into query fields, so an array and its listener's branches must stay in
        // step.
        mOrderView1 = new ViewLeft(this, StoreConsts.mAppointFilter1, new long[]{0, 1, 2, 3, 4},
                AppLoader.appointment1, 3, true, 3);
        mOrderView2 = new ViewLeft(this, StoreConsts.mAppointFilter2, new long[]{0, 1, 2, 3},
                AppLoader.appointment2, 17, true, 3);
        mOrderView3 = new ViewLeft(this, StoreConsts.mAppointFilter3, new long[]{0, 1, 3, 4, 6, 7},
                AppLoader.appointment3, 5, true, 3);

        mViewArray.clear();
        mViewArray.add(mOrderView1);
        mViewArray.add(mOrderView2);
        mViewArray.add(mOrderView3);

        // Captions come from the static AppLoader fields, which the listeners below update and
        // onDestroy resets.
        textArray[0] = AppLoader.appointment_showText1;
        textArray[1] = AppLoader.appointment_showText2;
        textArray[2] = AppLoader.appointment_showText3;
        mExpandTabView.setValue(new ArrayList<String>(Arrays.asList(textArray)), mViewArray, true);

        mOrderView1.setOnSelectListener(new ViewLeft.OnSelectListener()
        {

            @Override
            public void getValue(long value, String showText)
            {
                mExpandTabView.onPressBack();
                page = 1;
                // Source values pass through unchanged, except that 0 means no filter; for
                // example, picking 3 sends navigation 3.
                if (value == 0)
                {
                    navigation = -1;
                } else
                {
                    navigation = (int) value;
                }

                // Picking "全部" puts back the tab's default label instead of showing that word as
                // the caption.
                if (showText.equals("全部"))
                {
                    AppLoader.appointment_showText1 = "按来源";
                } else
                {
                    AppLoader.appointment_showText1 = showText;
                }
                // Set so the progress dialog covers the filtered reload; the first response clears
                // it again.
                firsttime = true;
                getAppointmentListData(page);
                mExpandTabView.setTitle(AppLoader.appointment_showText1, 0);
            }
        });

        mOrderView2.setOnSelectListener(new ViewLeft.OnSelectListener()
        {

            @Override
            public void getValue(long value, String showText)
            {
                mExpandTabView.onPressBack();
                page = 1;
                // Maps the picked entry to the type query value, one below it: 1 becomes 0, 2
                // becomes 1, 3 becomes 2. Entry 0 gives -1, the same as an unset filter.
                if (value == 0)
                {
                    typeFilter = -1;
                } else
                        if (value == 1)
                        {
                            typeFilter = 0;
                        } else
                                if (value == 2)
                                {
                                    typeFilter = 1;
                                } else
                                        if (value == 3)
                                        {
                                            typeFilter = 2;
                                        }

                if (showText.equals("全部"))
                {
                    AppLoader.appointment_showText2 = "按类型";
                } else
                {
                    AppLoader.appointment_showText2 = showText;
                }

                firsttime = true;
                getAppointmentListData(page);
                mExpandTabView.setTitle(AppLoader.appointment_showText2, 1);
            }
        });

        mOrderView3.setOnSelectListener(new ViewLeft.OnSelectListener()
        {

            @Override
            public void getValue(long value, String showText)
            {
                mExpandTabView.onPressBack();
                page = 1;

                // Maps the picked entry to the status query value: 1 becomes 0, 3 becomes 20, 4
                // becomes 30, 6 becomes 60, 7 becomes 70. Entry 0 gives -1.
                if (value == 0)
                {
                    statusFilter = -1;
                } else
                        if (value == 1)
                        {
                            statusFilter = 0;
                        } else
                                if (value == 3)
                                {
                                    statusFilter = 20;
                                } else
                                        if (value == 4)
                                        {
                                            statusFilter = 30;
                                        } else
                                                if (value == 6)
                                                {
                                                    statusFilter = 60;
                                                } else
                                                        if (value == 7)
                                                        {
                                                            statusFilter = 70;
                                                        }

                if (showText.equals("全部"))
                {
                    AppLoader.appointment_showText3 = "按状态";
                } else
                {
                    AppLoader.appointment_showText3 = showText;
                }
                firsttime = true;
                getAppointmentListData(page);
                mExpandTabView.setTitle(AppLoader.appointment_showText3, 2);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // List positions are one greater than mList indexes, so position 0 matches no item and is
        // ignored; position 1 opens mList.get(0).
        if (position - 1 >= 0)
        {
            Intent intent = new Intent();
            intent.setClass(this, AppointmentDetailsActivity.class);
            // The detail screen gets the item id, a fixed TYPETYPE of 0, and the item's type id
            // under the key "creater_id".
            intent.putExtra("audit_id", mList.get(position - 1).getId());
            intent.putExtra("TYPETYPE", 0);
            intent.putExtra("creater_id", mList.get(position - 1).getType_id());
            startActivity(intent);
        }
    }

    @OnClick(R.id.iv_operate)
    private void onOperateClick(View view)
    {
        showAppointmentMenu();
    }


    private void getAppointmentListData(final int index)
    {
        // Pull-to-refresh and load-more have their own indicators in XListView, so the dialog is
        // only needed when firsttime is set.
        if (firsttime)
        {
            dialog.show();
        }
        // Resets the list to visible and hides the fail and empty views; the callbacks then choose
        // what to show.
        listView.setVisibility(View.VISIBLE);
        mLoadFailLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        HttpUtils httpUtils = new HttpUtils();

        ParamUtils paramUtils = new ParamUtils();

        // The URL reads the field page, not index. Callers set page before calling, so the two
        // match when the request is sent, and index keeps the requested page for the callback to
        // compare.
        String url = UrlUtils.getUrl("getAppointment", page, 20, info.getUser_id(), typeFilter,
                keywords, statusFilter, navigation);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>()
                {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        Log.e("tag_appoinlist", "" + responseInfo.result);
                        if (firsttime)
                        {
                            dialog.dismiss();
                            firsttime = false;
                        }
                        if (Parser.isSuccess(responseInfo))
                        {
                            // Only page 1 replaces the list; later pages are added to the end. For
                            // example, page 2 adds its rows after the 20 from page 1.
                            switch (index)
                            {
                                case 1:
                                    mList.clear();
                            }
                            AppointmentItemList itemlist = Parser.toDataEntity(responseInfo, AppointmentItemList.class);
                            mList.addAll(itemlist.getList());

                            // An empty list after the merge means nothing matches the current
                            // filters, so the empty text is shown.
                            if (mList.size() == 0)
                            {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mEmptyView.setText("暂无预约");
                            } else
                            {
                                listView.setVisibility(View.VISIBLE);
                                mEmptyView.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();
                            listView.stopRefresh();
                            // Load-more is turned on only when has_next_page is 1, which stops
                            // page from growing past the last page.
                            if (itemlist.getHas_next_page() == 1)
                            {
                                listView.setPullLoadEnable(true);
                            } else
                            {
                                listView.setPullLoadEnable(false);
                            }
                        } else
                        {
                            // A rejected load-more gives back its page number so the next pull
                            // asks for it again. For example, page 3 fails, so page goes back to
                            // 2. The page == index check leaves page alone if a later call, such
                            // as a refresh, has already changed it.
                            if (index > 1 && page == index)
                            {
                                page = index - 1;
                            }
                        }
                        // Runs on the accepted and the rejected path alike, so the pull indicators
                        // never stay spinning.
                        stopLoad();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        if (firsttime)
                        {
                            dialog.dismiss();
                            firsttime = false;
                        }
                        stopLoad();
                        // Same page rollback as for a rejected response.
                        if (index > 1 && page == index)
                        {
                            page = index - 1;
                        }
                        // The full-screen fail layout is used only when page 1 fails and nothing
                        // is shown. Otherwise the rows stay and the network dialog is shown once,
                        // not stacked.
                        if (index == 1 && mList.size() == 0)
                        {
                            showLoadFailLayout();
                        } else
                        {
                            if (netDialog != null && !netDialog.isShowing())
                            {
                                netDialog.show();
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.rl_search_layout)
    private void onSearchClick(View v)
    {
        // Started without a result code; the list reloads through onResume when this screen comes
        // back.
        startActivity(new Intent(AppointmentListActivity.this, SearchActivityAppointment.class));
    }

    private void stopLoad()
    {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh()
    {
        // Cleared so that only the pull header shows progress, not the dialog as well.
        firsttime = false;
        page = 1;
        getAppointmentListData(page);
    }

    @Override
    public void onLoadMore()
    {
        // The page moves forward before the request; the callbacks move it back if the load fails.
        page++;
        getAppointmentListData(page);
    }

    @OnClick(R.id.layout_reload)
    private void onReloadClick(View v)
    {
        // Starts again from page 1, which clears whatever partial list remains.
        page = 1;
        getAppointmentListData(page);
    }

    private void showLoadFailLayout()
    {
        mLoadFailLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached after the booking screen started with request code 100 returns, whatever its
        // result; the list is reloaded from page 1 so a new booking appears.
        firsttime = false;
        page = 1;
        getAppointmentListData(page);

    }

    @SuppressLint("InflateParams")
    private void showAppointmentMenu()
    {
        // The popup and its views are built again on every call, replacing the earlier popup and
        // its listeners.
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_appointment_menu, null);
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_appointment, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        conference_room = (TextView) view.findViewById(R.id.txt_conference_room_reservation);
        venue_booking = (TextView) view.findViewById(R.id.txt_venue_booking);
        audiovisual_equipment_booking = (TextView) view
                .findViewById(R.id.txt_audiovisual_equipment_booking);
        close = (ImageView) view.findViewById(R.id.close);
        conference_room.setOnClickListener(this);
        venue_booking.setOnClickListener(this);
        audiovisual_equipment_booking.setOnClickListener(this);

        // Each entry and the close button get their own enter animation.
        conference_room.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_1));
        venue_booking.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_2));
        audiovisual_equipment_booking.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_3));
        close.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_close_in));

        // Close does not dismiss straight away; setOutAnim plays the exit animations first and
        // dismisses later.
        close.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                setOutAnim(conference_room, venue_booking, audiovisual_equipment_booking, close);
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // The window background is restored 400 ms after the dismiss, not at the moment of
                // dismissal.
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        PopupWindowUtil.restoreBackground(AppointmentListActivity.this);
                    }
                }, 400);
            }
        });

        // Changes the window background before the popup shows; the dismiss listener undoes it
        // with restoreBackground.
        PopupWindowUtil.setBackground(this);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A PopupWindow only reacts to outside touches and the back key when it has a background
        // drawable, so an empty one is set here.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.HKDialogLoading_slow);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    private void setOutAnim(TextView tv1, TextView tv2, TextView tv3, ImageView close)
    {
        tv1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_1_out));
        tv2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_2_out));
        tv3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_3_out));
        close.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appointment_menu_close_out));

        // The 900 ms wait lets the exit animations play before the popup closes. It dismisses
        // whatever the popupWindow field holds when the timer fires.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                popupWindow.dismiss();
            }
        }, 900);
    }

    @Override
    public void onClick(View v)
    {
        // The three menu entries all open AppointmentLevelTwo1 and differ only in appointmentType:
        // conference room 0, venue 1, audiovisual equipment 2.
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.image_appointment_back:
                finish();
                break;
            case R.id.layout_reload:
                getAppointmentListData(page);
                break;
            case R.id.txt_conference_room_reservation:
                intent.setClass(this, AppointmentLevelTwo1.class);
                intent.putExtra("appointmentType", 0);
                break;
            case R.id.txt_venue_booking:
                intent.setClass(this, AppointmentLevelTwo1.class);
                intent.putExtra("appointmentType", 1);
                break;
            case R.id.txt_audiovisual_equipment_booking:
                intent.setClass(this, AppointmentLevelTwo1.class);
                intent.putExtra("appointmentType", 2);
                break;

        }
        // Request code 100 brings control back through onActivityResult, which reloads the list.
        startActivityForResult(intent, 100);
    }

    @OnClick(R.id.title_bar_color_add)
    private void onAppointmentNewClick(View v)
    {
        showAppointmentMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the menu is showing, back plays the exit animation and returns without calling
        // super.onKeyDown, so this press does not get the activity's default back handling.
        // Otherwise the key goes to super as usual.
        if (popupWindow != null)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // 拦截返回事件
                if (popupWindow.isShowing())
                {
                    setOutAnim(conference_room, venue_booking, audiovisual_equipment_booking, close);
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
