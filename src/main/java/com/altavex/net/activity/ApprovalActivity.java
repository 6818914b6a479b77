/*
 * Shows the approval home screen: a pull-to-refresh list of approval items fetched 20 per page, a
 * header of shortcut buttons that open ApprovalListActivity, and a bottom popup menu for starting
 * new requests. Every list response, success or failure at the protocol level, triggers a second
 * request that toggles an unread marker. A shared is_spread state ties a gesture detector and a
 * scroll listener to paired animator sets. These shrink the header image and move the shortcut
 * views onto placeholder positions, then reverse. The animators are built once, on the first
 * window focus, because they read on-screen positions and sizes.
 */
package com.altavex.net.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ApprovalHomeAdapter;
import com.altavex.net.bean.ApproveItem;
import com.altavex.net.bean.ApproveItemList;
import com.altavex.net.bean.CanPermit;
import com.altavex.net.bean.HomePageStatus;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.XListView;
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
import java.util.List;

@ContentView(R.layout.activity_approval)
public class ApprovalActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener
{
    @ViewInject(R.id.image_bg)
    private ImageView image_bg;

    @ViewInject(R.id.approve_new)
    private TextView approve_new;

    @ViewInject(R.id.approve_dealwith_layout)
    private RelativeLayout approve_dealwith;

    @ViewInject(R.id.approve_sendout)
    private TextView approve_sendout;

    @ViewInject(R.id.approve_focused)
    private TextView approve_focused;

    private Dialog netDialog;

    @ViewInject(R.id.view)
    private View view;

    /**
     * Menu entries and the close icon are looked up again from the popup layout each time
     * showApproveMenu runs, and onClick, setOutAnim and onKeyDown act on whichever set was looked
     * up last.
     */
    TextView absent, businesstrip, xiaoji, chuji;

    ApprovalHomeAdapter adapter;

    String auditTypeId;

    /**
     * The adapter is built around this same list instance, so adding or clearing items here and
     * then calling notifyDataSetChanged is what updates the screen.
     */
    List<ApproveItem> list = new ArrayList<ApproveItem>();

    /**
     * One-based number of the page last asked for: onRefresh and onResume reset it to 1,
     * onLoadMore adds 1, and a failed load-more rolls it back.
     */
    private int page = 1;
    private int navigation = 0;
    private int status = 0;
    private int type = 0;
    private String searchStr = "";

    @ViewInject(R.id.listview)
    private XListView listview;

    private Dialog dialog;

    /**
     * Stays true until the first list response arrives, success or failure, so only that first
     * request shows and dismisses the progress dialog.
     */
    private boolean firsttime = true;

    private UserInfo info;

    /**
     * Sent as the source_type parameter of the read-status request.
     */
    private int source_type = 2;

    private PopupWindow popupWindow;

    ImageView close;

    @ViewInject(R.id.bg_layout)
    private RelativeLayout bg_layout;

    @ViewInject(R.id.read_status)
    private ImageView read_status;

    @ViewInject(R.id.layout_load_fail)
    private ViewGroup mLoadFailLayout;

    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    @ViewInject(R.id.scroll_layout)
    private RelativeLayout scroll_layout;

    @ViewInject(R.id.item1)
    private TextView item1;

    @ViewInject(R.id.item2)
    private RelativeLayout item2;

    @ViewInject(R.id.item3)
    private TextView item3;

    @ViewInject(R.id.item4)
    private TextView item4;

    private boolean isAnim_init = false;
    /**
     * Header state: DOWN means expanded, SCROLLING means anim_up or anim_down is running, UP means
     * collapsed; only the animator listeners change it, and the gesture and scroll handlers read
     * it to decide which way to animate.
     */
    private int is_spread = DOWN;
    private static int UP = 1;
    private static int DOWN = 2;
    private static int SCROLLING = 3;

    /**
     * initAnimation fills these sets; scrollUp starts the ones numbered 1 to 4 together and
     * scrollDown starts the ones numbered 10 to 40.
     */
    AnimatorSet animSet1 = new AnimatorSet();
    AnimatorSet animSet2 = new AnimatorSet();
    AnimatorSet animSet3 = new AnimatorSet();
    AnimatorSet animSet4 = new AnimatorSet();

    AnimatorSet animSet10 = new AnimatorSet();
    AnimatorSet animSet20 = new AnimatorSet();
    AnimatorSet animSet30 = new AnimatorSet();
    AnimatorSet animSet40 = new AnimatorSet();

    /**
     * Every animator runs for 300 ms, and the shortcut views shrink to three quarters of their
     * size when the header collapses.
     */
    private int DURATION = 300;
    private float scaleFactor = 0.75f;
    GestureDetector mGestureDetector;
    /**
     * Bottom edge of image_bg captured in initAnimation; it sets how far the image slides and the
     * starting height of the spacer view.
     */
    private int image_height;
    ObjectAnimator anim_up, anim_down;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection has to come before init, because init uses the injected listview and its
        // sibling views.
        ViewUtils.inject(this);
        init();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the foreground, the first start included, reloads from page 1, which is
        // why onCreate itself does not load data.
        page = 1;
        getApprovalListData(page);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init()
    {
        info = AppLoader.getInstance().getmUserInfo();
        dialog = DialogUtil.getprocessDialog(this, "数据请求中...");
        // Built once here and shown later only by list-load failures that still have rows to
        // display or that hit a later page.
        netDialog = DialogUtil.showNetworkErrorDialog(this, R.string.network_error_title);
        mGestureDetector = new GestureDetector(this, new ListviewGesture());
        // 设置不启用上拉加载
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        // This header row shifts adapter positions, which is why onItemClick subtracts 2 before
        // indexing the list.
        listview.addHeaderView(initHeaderView(), null, true);
        adapter = new ApprovalHomeAdapter(list, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        // Every touch goes through the gesture detector; ListviewGesture returns false, so the
        // list still handles the touch and scrolls normally.
        listview.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // When the top row becomes visible again with the header collapsed, it is
                // expanded; the isAnim_init check keeps this from using animators that have not
                // been built yet.
                if (firstVisibleItem == 0)
                {
                    if (is_spread == UP && isAnim_init)
                    {
                        scrollDown();
                    }
                }
            }
        });

    }

    @SuppressLint("InflateParams")
    private View initHeaderView()
    {
        return LayoutInflater.from(this).inflate(R.layout.approve_home_listview_headerview, null);
    }

    @OnClick(R.id.title_back)
    private void onBackClick(View view)
    {
        ApprovalActivity.this.finish();
    }

    @OnClick(R.id.approve_new)
    private void onApproveNewClick(View view)
    {
        showApproveMenu();
    }

    @OnClick(R.id.approve_dealwith_layout)
    private void onApproveDealwhitClick(View view)
    {
        // Each shortcut stores its filter code and label in the static AppLoader fields and passes
        // the same code as the navigation extra, with status and type 0.
        AppLoader.approval1 = 1;
        AppLoader.approval_showText1 = "待我审批";
        Intent intent = new Intent();
        intent.setClass(this, ApprovalListActivity.class);
        intent.putExtra("navigation", 1);
        intent.putExtra("status", 0);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @OnClick(R.id.approve_sendout)
    private void onApproveSendoutClick(View view)
    {
        AppLoader.approval1 = 2;
        AppLoader.approval_showText1 = "我发出的";
        Intent intent = new Intent();
        intent.setClass(this, ApprovalListActivity.class);
        intent.putExtra("navigation", 2);
        intent.putExtra("status", 0);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @OnClick(R.id.approve_focused)
    private void onApproveFocusClick(View view)
    {
        AppLoader.approval1 = 4;
        AppLoader.approval_showText1 = "我关注的";
        Intent intent = new Intent();
        intent.setClass(this, ApprovalListActivity.class);
        intent.putExtra("navigation", 4);
        intent.putExtra("status", 0);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void getApprovalListData(final int index)
    {

        // Later refreshes rely on the list's own refresh indicator instead of the progress dialog.
        if (firsttime)
        {
            dialog.show();
        }

        // Visibility is reset before each request so that a retry from the failure layout or empty
        // text brings the list back.
        listview.setVisibility(View.VISIBLE);
        mLoadFailLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        HttpUtils httpUtils = new HttpUtils();
        // The page size is fixed at 20, so for example index 3 asks for items 41 to 60.
        String url = UrlUtils.getUrl("getdefaltApproves", info.getUser_id(),
                index, 20);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils().getBaseRequestParams(),
            new RequestCallBack<String>()
            {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    if (firsttime)
                    {
                        dialog.dismiss();
                        firsttime = false;
                    }
                    if (Parser.isSuccess(responseInfo))
                    {
                        // Page 1 replaces the contents and later pages append; a refresh after
                        // three loaded pages of 20 leaves only the 20 new rows.
                        if (index == 1)
                        {
                            list.clear();
                        }

                        ApproveItemList itemlist = Parser.toDataEntity(
                            responseInfo, ApproveItemList.class);
                        list.addAll(itemlist.getList());
                        
                        for(int i=0;i<itemlist.getList().size();i++){
                            auditTypeId = itemlist.getList().get(i).getAudit_type_id();
                        }
                        

                        // The empty text appears only when nothing has been loaded at all, not
                        // when a later page comes back empty.
                        if (list.size() == 0)
                        {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mEmptyView.setText("暂无审批");
                        }
                        else
                        {
                            listview.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                        listview.stopRefresh();
                        
                        // A has_next_page of 1 turns on pull-up loading and any other value turns
                        // it off, so onLoadMore fires only while the server reports more pages.
                        if (itemlist.getHas_next_page() == 1)
                        {
                            listview.setPullLoadEnable(true);
                        }
                        else
                        {
                            listview.setPullLoadEnable(false);
                        }
                    }
                    // The unread marker is refreshed after every successful HTTP callback, even
                    // when the parser reports a failed result.
                    getReadStatus();
                }

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    // A failure also ends the first-time state, so the progress dialog is never
                    // shown again after it.
                    if (firsttime)
                    {
                        dialog.dismiss();
                        firsttime = false;
                    }

                    listview.stopRefresh();
                    listview.stopLoadMore();
                    // Only load-more requests roll back. Example: loading page 2 fails, page drops
                    // from 2 to 1, and the next onLoadMore asks for 2 again. The page == index
                    // check leaves page alone when a newer request has already changed it.
                    if (index > 1)
                    {
                        // The same page is requested again on the next load-more.
                        if (page == index)
                        {
                            page = index - 1;
                        }
                        listview.setPullLoadEnable(true);
                    }

                    // The full-screen failure layout is used only when page 1 fails with nothing
                    // loaded; otherwise the old rows stay and the network dialog appears, unless
                    // it is already showing.
                    if (index == 1 && list.size() == 0)
                    {
                        showLoadFailLayout();
                    }
                    else
                    {
                        if (netDialog != null && !netDialog.isShowing())
                        {
                            netDialog.show();
                        }
                    }

                }
            });

    }

    @Override
    public void onRefresh()
    {
        // 刷新
        page = 1;
        getApprovalListData(page);
    }

    @Override
    public void onLoadMore()
    {
        // 加载更多
        page += 1;
        getApprovalListData(page);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // initAnimation reads getX, getY and getBottom, which hold real values only after layout,
        // so it waits for window focus; the flag stops later focus changes, such as closing the
        // popup, from rebuilding it.
        if (!isAnim_init)
        {
            initAnimation();
            isAnim_init = true;
        }

    }

    private void getReadStatus()
    {
        HttpUtils httpUtils = new HttpUtils();
        // Posts the user's id, name and source_type and uses the reply only to show or hide
        // read_status.
        String url = UrlUtils.getUrl("gethomepagereadstatus");

        ParamUtils paramUtils = new ParamUtils();
        paramUtils.addBizParam("user_id", info.getUser_id());
        paramUtils.addBizParam("user_name", info.getTrue_name());
        paramUtils.addBizParam("source_type", source_type);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(),
            new RequestCallBack<String>()
            {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    if (Parser.isSuccess(responseInfo))
                    {
                        HomePageStatus status = Parser.toDataEntity(
                            responseInfo, HomePageStatus.class);

                        // A true has_tobe_operated shows the unread marker, and false hides it.
                        if (status.getHas_tobe_operated())
                        {
                            read_status.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            read_status.setVisibility(View.GONE);
                        }

                    }
                    else
                    {
                        // On a protocol-level failure the server's message is shown as a toast.
                        ToastUtils.show(ApprovalActivity.this,
                            Parser.getMsg(responseInfo.result));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    ToastUtils.show(ApprovalActivity.this, R.string.request_failed);
                }
            });

    }

    /**
     * The failure layout takes the place of both the list and the empty text; btn_reload retries
     * from it.
     */
    private void showLoadFailLayout()
    {
        mLoadFailLayout.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_reload)
    private void onReloadClick(View view)
    {
        // Retries the current page; after a page-1 failure that is page 1.
        getApprovalListData(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Adapter position 2 maps to list index 0. Positions 0 and 1 are header rows and open the
        // full list screen with navigation 0.
        if (position - 2 >= 0)
        {
            // Audit type id "26" opens the notice detail screen with only audit_id. Every other
            // type opens ApprovalDetailActivity and also passes the type id.
            if ("26".equals(list.get(position-2).getAudit_type_id())) {
                Intent intent = new Intent();
                intent.setClass(ApprovalActivity.this,
                    ApprovalNoticeDetailActivity.class);
                intent.putExtra("audit_id", list.get(position - 2).getAudit_id());
                startActivity(intent);
            }else{
                Intent intent = new Intent();
                intent.setClass(ApprovalActivity.this,
                    ApprovalDetailActivity.class);
                intent.putExtra("type", list.get(position-2).getAudit_type_id());
                intent.putExtra("audit_id", list.get(position - 2).getAudit_id());
                startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(this, ApprovalListActivity.class);
            intent.putExtra("navigation", 0);
            intent.putExtra("status", 0);
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    /**
     * Asks cangetdetail whether the user may open the item at list index position, then opens the
     * detail screen only when isCan is true, otherwise toasts the server message; position here is
     * a list index, not an adapter position.
     */
    private void getPermission(final int position, int source_type)
    {

        dialog.show();

        HttpUtils httpUtils = new HttpUtils();
        String url = UrlUtils.getUrl("cangetdetail");

        UserInfo info = AppLoader.getInstance().getmUserInfo();
        ParamUtils paramUtils = new ParamUtils();
        paramUtils.addBizParam("user_id", info.getUser_id());
        paramUtils.addBizParam("user_name", info.getTrue_name());
        paramUtils.addBizParam("source_type", source_type);
        paramUtils.addBizParam("source_id", list.get(position).getAudit_id());

        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(),
            new RequestCallBack<String>()
            {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    dialog.dismiss();
                    if (Parser.isSuccess(responseInfo))
                    {
                        CanPermit canPermit = Parser.toDataEntity(responseInfo,
                            CanPermit.class);

                        if (canPermit.isCan())
                        {
                            Intent intent = new Intent();
                            intent.setClass(ApprovalActivity.this,
                                ApprovalDetailActivity.class);
                            intent.putExtra("audit_id",
                                list.get(position).getAudit_id());
                            startActivity(intent);
                        }
                        else
                        {
                            ToastUtils.show(ApprovalActivity.this,
                                Parser.getMsg(responseInfo.result));
                        }
                    }
                    else
                    {
                        ToastUtils.show(ApprovalActivity.this,
                            Parser.getMsg(responseInfo.result));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    dialog.dismiss();
                    ToastUtils.show(ApprovalActivity.this, msg);
                }
            });
    }

    @SuppressLint("InflateParams")
    private void showApproveMenu()
    {

        View menuView = LayoutInflater.from(this)
                .inflate(R.layout.popuwindow_approve_menu, null);
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_approval, null);

        // A new popup is built on every call, full width and as tall as its content.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        xiaoji = (TextView) menuView.findViewById(R.id.tv_xiaoji);
        chuji = (TextView) menuView.findViewById(R.id.tv_chuji);
        absent = (TextView) menuView.findViewById(R.id.absent);
        businesstrip = (TextView) menuView.findViewById(R.id.businesstrip);
        close = (ImageView) menuView.findViewById(R.id.close);

        // The four entries route to this activity's onClick; the close icon only plays the exit
        // animation.
        xiaoji.setOnClickListener(this);
        chuji.setOnClickListener(this);
        absent.setOnClickListener(this);
        businesstrip.setOnClickListener(this);

        // Each entry and the close icon get their own entry animation, started as the menu opens.
        absent.startAnimation(AnimationUtils.loadAnimation(this,
            R.anim.approve_menu_1));
        businesstrip.startAnimation(AnimationUtils.loadAnimation(this,
            R.anim.approve_menu_2));
        xiaoji.startAnimation(AnimationUtils.loadAnimation(this,
            R.anim.approve_menu_3));
        chuji.startAnimation(AnimationUtils.loadAnimation(this,
            R.anim.approve_menu_4));
        close.startAnimation(AnimationUtils.loadAnimation(this,
            R.anim.approve_menu_close_in));

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setOutAnim(absent, businesstrip, xiaoji, chuji,
                        close);
            }
        });

        // Restores the dimmed background 400 ms after any dismissal, whether from setOutAnim or
        // from a tap outside.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PopupWindowUtil.restoreBackground(ApprovalActivity.this);
                    }
                }, 400);
            }
        });

        // The background is dimmed before showing. Focusable lets the popup receive key events,
        // and a background drawable plus outside-touchable lets taps outside close it.
        PopupWindowUtil.setBackground(this);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.HKDialogLoading_slow);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void setOutAnim(TextView absent2,
            TextView businesstrip2, TextView xiaoji2,
            TextView chuji2, ImageView close)
    {

        // The exit animations all start at once, and the window is dismissed 500 ms later so they
        // can play out first.
        absent2.startAnimation(AnimationUtils.loadAnimation(ApprovalActivity.this,
            R.anim.approve_menu_1_out));
        businesstrip2.startAnimation(AnimationUtils.loadAnimation(ApprovalActivity.this,
            R.anim.approve_menu_2_out));
        xiaoji2.startAnimation(AnimationUtils.loadAnimation(ApprovalActivity.this,
            R.anim.approve_menu_3_out));
        chuji2.startAnimation(AnimationUtils.loadAnimation(ApprovalActivity.this,
            R.anim.approve_menu_4_out));
        close.startAnimation(AnimationUtils.loadAnimation(ApprovalActivity.this,
            R.anim.approve_menu_close_out));

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                popupWindow.dismiss();
            }
        }, 500);
    }

    @Override
    public void onClick(View view)
    {
        // The menu closes on every entry click, even when the tv_xiaoji check refuses the request
        // below.
        setOutAnim(absent, businesstrip, xiaoji, chuji,
                close);

        Intent intent = new Intent();
        switch (view.getId())
        {
            case R.id.absent:
                intent.setClass(this, NewAbsentActivity.class);
                break;
            case R.id.businesstrip:
                intent.setClass(this, NewBusinessTripccActivity.class);
                break;
            case R.id.tv_xiaoji:
                // 判断当前用户是否为校领导
                String orgName = (String) SPUtils.get(this, "org_name", "");
                if (orgName != null&&"校领导室".equals(orgName)) {
                    intent.setClass(this, NewLeaderLeaveActivity.class);
                    intent.putExtra(Const.type, Const.xleave);
                } else {
                    ToastUtil.showShort(this, "对不起，您没有权限发起校级领导请假审批");
                    return;
                }
                break;
            case R.id.tv_chuji:
                intent.setClass(this, NewLeaderLeaveActivity.class);
                intent.putExtra(Const.type, Const.cleave);
                break;

        }
        // Every menu choice is started for a result with request code 100.
        startActivityForResult(intent, 100);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initAnimation()
    {
        // Each forward set plays x, y, scaleX and scaleY together, from the shortcut's current
        // spot to its placeholder's spot. The reverse sets swap the two ends. The coordinates are
        // read once here, so later layout changes are not reflected.
        animSet1.play(
            ObjectAnimator.ofFloat(approve_new, "x",
                approve_new.getX(), item1.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_new, "y",
                        approve_new.getY(), item1.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_new, "scaleX", 1f, scaleFactor))
                .with(
                    new ObjectAnimator().ofFloat(approve_new, "scaleY", 1f, scaleFactor));

        animSet2.play(
            ObjectAnimator.ofFloat(approve_sendout, "x",
                approve_sendout.getX(), item2.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_sendout, "y",
                        approve_sendout.getY(), item2.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_sendout, "scaleX", 1f, scaleFactor))
                .with(
                    new ObjectAnimator().ofFloat(approve_sendout, "scaleY", 1f, scaleFactor));

        animSet3.play(
            ObjectAnimator.ofFloat(approve_dealwith, "x",
                approve_dealwith.getX(), item3.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_dealwith, "y",
                        approve_dealwith.getY(), item3.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_dealwith, "scaleX", 1f, scaleFactor))
                .with(
                    new ObjectAnimator().ofFloat(approve_dealwith, "scaleY", 1f, scaleFactor));

        animSet3.play(
            ObjectAnimator.ofFloat(approve_focused, "x",
                approve_focused.getX(), item4.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_focused, "y",
                        approve_focused.getY(), item4.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_focused, "scaleX", 1f, scaleFactor))
                .with(
                    new ObjectAnimator().ofFloat(approve_focused, "scaleY", 1f, scaleFactor));

        animSet10.play(
            ObjectAnimator.ofFloat(approve_new, "x",
                item1.getX(), approve_new.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_new, "y",
                        item1.getY(), approve_new.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_new, "scaleX",
                        scaleFactor, 1f))
                .with(
                    new ObjectAnimator().ofFloat(approve_new, "scaleY",
                        scaleFactor, 1f));

        animSet20.play(
            ObjectAnimator.ofFloat(approve_sendout, "x",
                item2.getX(), approve_sendout.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_sendout, "y",
                        item2.getY(), approve_sendout.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_sendout, "scaleX",
                        scaleFactor, 1f))
                .with(
                    new ObjectAnimator().ofFloat(approve_sendout, "scaleY",
                        scaleFactor, 1f));

        animSet30.play(
            ObjectAnimator.ofFloat(approve_dealwith, "x",
                item3.getX(), approve_dealwith.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_dealwith, "y",
                        item3.getY(), approve_dealwith.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_dealwith, "scaleX",
                        scaleFactor, 1f))
                .with(
                    new ObjectAnimator().ofFloat(approve_dealwith, "scaleY",
                        scaleFactor, 1f));

        animSet40.play(
            ObjectAnimator.ofFloat(approve_focused, "x",
                item4.getX(), approve_focused.getX()))
                .with(
                    new ObjectAnimator().ofFloat(approve_focused, "y",
                        item4.getY(), approve_focused.getY()))
                .with(
                    new ObjectAnimator().ofFloat(approve_focused, "scaleX",
                        scaleFactor, 1f))
                .with(
                    new ObjectAnimator().ofFloat(approve_focused, "scaleY",
                        scaleFactor, 1f));

        animSet1.setDuration(DURATION);
        animSet2.setDuration(DURATION);
        animSet3.setDuration(DURATION);
        animSet4.setDuration(DURATION);

        animSet10.setDuration(DURATION);
        animSet20.setDuration(DURATION);
        animSet30.setDuration(DURATION);
        animSet40.setDuration(DURATION);

        // Uses the laid-out bottom edge, which is why this runs after window focus and not in
        // onCreate.
        image_height = image_bg.getBottom();

        // anim_up slides the image up by image_height times Const.ANIM_PERCENTAGE, truncated to an
        // int, and anim_down slides it back to 0.
        anim_up = ObjectAnimator.ofFloat(image_bg, "translationY", 0f,
            -(int) (image_height*Const.ANIM_PERCENTAGE))
        .setDuration(DURATION);

        anim_down = ObjectAnimator.ofFloat(image_bg, "translationY",
            -(int) (image_height*Const.ANIM_PERCENTAGE), 0f)
        .setDuration(DURATION);

        anim_up.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams params = view.getLayoutParams();

                // The translation is zero or negative, so the spacer view shrinks in step with the
                // image. Example: an image_height of 400 and a current value of -120 give a height
                // of 280.
                params.height = (int) (image_height + (Float) animation.getAnimatedValue());

                view.setLayoutParams(params);
            }
        });

        anim_down.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams params = view.getLayoutParams();

                params.height = (int) (image_height + (Float) animation.getAnimatedValue());

                view.setLayoutParams(params);
            }
        });

        // Marks the header SCROLLING while it moves and UP once collapsed, so a second swipe
        // during the animation does not start it again.
        anim_up.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                is_spread = SCROLLING;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                is_spread = UP;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }
        });

        // Same pattern for expanding: SCROLLING while it runs, then DOWN, which lets the next
        // upward swipe collapse it again.
        anim_down.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                is_spread = SCROLLING;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                is_spread = DOWN;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }
        });
    }

    /**
     * Starts the forward shortcut sets and the image slide together; only the gesture handler
     * calls it, and only in state DOWN.
     */
    private void scrollUp()
    {
        animSet1.start();
        animSet2.start();
        animSet3.start();
        animSet4.start();
        
        anim_up.start();
    }

    private void scrollDown()
    {
        animSet10.start();
        animSet20.start();
        animSet30.start();
        animSet40.start();
        
        anim_down.start();
    }

    /**
     * Only onScroll acts; each method that returns a value returns false, so the list keeps its
     * normal touch handling.
     */
    class ListviewGesture implements GestureDetector.OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY)
        {
            // e1 is the press and e2 the current point. Pressing at y=500 and dragging to y=480
            // gives 20 > 10, so the header collapses if it is DOWN; in UP or SCROLLING state
            // nothing happens.
            if (e1.getY() - e2.getY() > 10)
            {
                if (is_spread == DOWN)
                {
                    scrollUp();
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY)
        {
            return false;
        }
    }
    
    /**
     * Back pressed while the menu is showing plays the exit animation and skips the activity's
     * default handling; every other key, or back with no menu showing, goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        if(popupWindow != null){
            
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if(popupWindow.isShowing()){
                    setOutAnim(absent, businesstrip, xiaoji, chuji,
                            close);
                    result = false;
                }else{
                    result = super.onKeyDown(keyCode, event);
                }
             } else {
                result = super.onKeyDown(keyCode, event);
             }
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
