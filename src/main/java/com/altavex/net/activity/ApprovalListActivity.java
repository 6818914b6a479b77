/*
 * Shows the signed-in user's approval list, loaded 20 items per page from the getApproves
 * endpoint, with three dropdown filters, pull-to-refresh and load-more, a popup menu for starting
 * new requests, and routing to detail screens. onCreate injects the views, initData builds the
 * adapter and reads the starting filter values from the intent, and showCate builds the filter
 * menus. Resume, refresh, reload, filter changes and returning from a started screen all call
 * getApprovalListData for page 1, and load-more asks for the stored next page. The chosen filter
 * positions and tab titles are kept in static AppLoader fields, which onDestroy resets. The
 * firsttime flag decides whether a fetch shows the blocking progress dialog.
 */
package com.altavex.net.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ApprovalAdapter;
import com.altavex.net.bean.ApproveItem;
import com.altavex.net.bean.ApproveItemList;
import com.altavex.net.bean.CanPermit;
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

/**
 * 审批列表
 */
@ContentView(R.layout.fragment_approve)
public class ApprovalListActivity extends BaseActivity implements
View.OnClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * 下拉刷新控件
	 */
	@ViewInject(R.id.approvelistView)
	private XListView listView;

	/**
	 * 审批适配器
	 */
	private ApprovalAdapter adapter;

	/**
	 * 审批数据列表
	 */
	private List<ApproveItem> mList = new ArrayList<ApproveItem>();

	/**
	 * Shown with the text "暂无审批" only when a successful load leaves mList empty, and hidden again
	 * at the start of every fetch.
	 */
	@ViewInject(R.id.tv_empty)
	private TextView mEmptyView;

	/**
	 * Made visible by showLoadFailLayout when page 1 fails while mList is empty; its btn_reload
	 * button fetches page 1 again.
	 */
	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout;

	@ViewInject(R.id.search_layout)
	private RelativeLayout search_layout;

	/**
	 * Next page to request. It is reset to 1 before each full reload and set to pagenum + 1 after
	 * each successful response, so after page 1 succeeds it is 2 and onLoadMore asks for page 2.
	 */
	private int page = 1;

	/**
	 * 搜索关键字
	 */
	private String searchStr = "";

	@ViewInject(R.id.tv_public_title)
	private TextView title;

	/**
	 * While true, getApprovalListData shows the progress dialog and its success handler dismisses
	 * it and clears the flag. Filter changes set it back to true, while pull refresh and
	 * onActivityResult clear it so those reloads run without the dialog.
	 */
	private boolean firsttime = true;

	String auditTypeId;

	@ViewInject(R.id.expandtabview)
	private ExpandTabView mExpandTabView;
	@ViewInject(R.id.iv_operate)
	private ImageView mOperate;
	private ViewLeft mOrderView1; //按来源
	private ViewLeft mOrderView2; //按类型
	private ViewLeft mOrderView3; //按状态
	/**
	 * Holds the three filter menus in tab order, so indexes 0 to 2 match textArray and the
	 * setTitle indexes used in the listeners.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private String[] textArray = {"", "", ""};

	//按来源筛选值
	private int navigation = 0;

	//按类型筛选值
	private int status = 0;

	//按状态筛选值
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData and showCate, which dereference the injected views and would
		// otherwise hit null fields.
		ViewUtils.inject(this);
		initData();
		showCate();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground reloads from page 1, which replaces the list on success.
		page = 1;
		getApprovalListData(page);
	}

	@OnClick(R.id.iv_public_back)
	private void onbackClick(View view) {
		finish();
	}

	//新发起审批点击事件
	@OnClick(R.id.operate_layout)
	private void onNewApprovalClick(View view) {
		showApproveMenu();
	}

	/**
	 * 定义弹出popuwindow
	 */
	PopupWindow popupWindow;
	TextView xiaoji, chuji, absent, businesstrip;
	ImageView close;

	@SuppressLint("InflateParams")
	private void showApproveMenu() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_approve_menu, null);
		View parentView = LayoutInflater.from(this).inflate(R.layout.activity_approval, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		xiaoji = (TextView) contentView.findViewById(R.id.tv_xiaoji);
		chuji = (TextView) contentView.findViewById(R.id.tv_chuji);
		absent = (TextView) contentView.findViewById(R.id.absent);
		businesstrip = (TextView) contentView.findViewById(R.id.businesstrip);
		close = (ImageView) contentView.findViewById(R.id.close);
		xiaoji.setOnClickListener(this);
		chuji.setOnClickListener(this);
		absent.setOnClickListener(this);
		businesstrip.setOnClickListener(this);

		// Each menu entry gets its own entrance animation, and setOutAnim plays the matching _out
		// resources on the same views.
		absent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_1));
		businesstrip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_2));
		xiaoji.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_3));
		chuji.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_4));
		close.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_close_in));

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button only plays the exit animations; the popup is dismissed by
				// setOutAnim's delayed task.
				setOutAnim(absent, businesstrip, xiaoji, chuji, close);
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The dim applied by PopupWindowUtil.setBackground before showing is undone 400 ms
				// after any dismissal, whether it comes from the close button, a menu choice or an
				// outside touch.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PopupWindowUtil.restoreBackground(ApprovalListActivity.this);
					}
				}, 400);
			}
		});

		PopupWindowUtil.setBackground(ApprovalListActivity.this);
		popupWindow.setFocusable(true);  // 触摸弹出
		popupWindow.setOutsideTouchable(true);  // 点击外面的控件也可以使得PopUpWindow dismiss
		// A background drawable is set next to the outside-touchable flag because on older
		// platform versions a PopupWindow without a background does not dismiss on outside
		// touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading_slow);
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Starts the exit animations and then dismisses the popupWindow field after 500 ms, so it acts
	 * on the popup most recently created by showApproveMenu.
	 */
	private void setOutAnim(TextView absent2, TextView businesstrip2, TextView xiaoji2, TextView chuji2, ImageView close2) {
		absent2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_1_out));
		businesstrip2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_2_out));
		xiaoji2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_3_out));
		chuji2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_4_out));
		close2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.approve_menu_close_out));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 500);
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onClick(View v) {
		// The exit animation and the delayed dismissal start for every click, including the
		// tv_xiaoji case where permission is denied and the method returns without starting
		// anything.
		this.setOutAnim(absent, businesstrip, xiaoji, chuji, close);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.absent:
			intent.setClass(this, NewAbsentActivity.class);
			break;
		case R.id.businesstrip:
			intent.setClass(this, NewBusinessTripccActivity.class);
			break;
		case R.id.tv_xiaoji:
			//如果是校领导，跳转到校级请假页面; 否则提示
			String org_name = (String) SPUtils.get(this, "org_name", "");
			// Only a stored org_name equal to "校领导室" may open the school-level leave form. Any
			// other value, or the "" default, shows a toast and starts nothing.
			if (org_name != null && "校领导室".equals(org_name)) {
				intent.setClass(this, NewLeaderLeaveActivity.class);
				intent.putExtra(Const.type, Const.xleave);
			} else {
				ToastUtil.showShort(this, "对不起，您没有权限发起校级领导请假审批");
				return;
			}

			break;
		case R.id.tv_chuji:
			//跳转到处级请假页面
			intent.setClass(this, NewLeaderLeaveActivity.class);
			intent.putExtra(Const.type, Const.cleave);
			break;
		default:
			break;
		}
		// The result of the new-request screen triggers onActivityResult, which reloads page 1
		// whatever the request code or result.
		startActivityForResult(intent, 100);

	}

	private Dialog dialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The filter positions and titles live in static AppLoader fields that outlast this
		// activity. Resetting them here lets the next instance open with every menu at index 0 and
		// the default tab titles.
		AppLoader.approval1 = 0;
		AppLoader.approval2 = 0;
		AppLoader.approval3 = 0;
		AppLoader.approval_showText1 = "按来源";
		AppLoader.approval_showText2 = "按类型";
		AppLoader.approval_showText3 = "按状态";
	}

	private void initData() {
		mOperate.setVisibility(View.VISIBLE);
		mOperate.setImageResource(R.drawable.task_add);
		dialog = DialogUtil.getprocessDialog(this, "数据请求中...");
		netDialog = DialogUtil.showNetworkErrorDialog(this, R.string.network_error_title);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports has_next_page greater than 0.
		listView.setPullLoadEnable(false);
		title.setText("审批");
		adapter = new ApprovalAdapter(this, mList);
		// The starting filter values come from the launching intent, default to 0, and are sent
		// with the first request.
		navigation = getIntent().getIntExtra("navigation", 0);
		status = getIntent().getIntExtra("status", 0);
		type = getIntent().getIntExtra("type", 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);

	}

	/**
	 * 初始化导航下拉菜单
	 */
	private void showCate() {
		mExpandTabView.setVisibility(View.VISIBLE);
		//建立下拉菜单
		mOrderView1 = new ViewLeft(this, StoreConsts.mAppraveFilter1, new long[]{ 0, 1, 2, 3, 4}, AppLoader.approval1,
									3, true, 3);
		// The codes in the type menu include 26, the audit_type_id that onItemClick sends to the
		// notice detail screen.
		mOrderView2 = new ViewLeft(this, StoreConsts.mAppraveFilter2, new long[]{ 0, 2, 4, 24, 25, 26 }, AppLoader.approval2,
				17, true, 3);
		mOrderView3 = new ViewLeft(this, StoreConsts.mAppraveFilter3, new long[]{ 0, 1, 2, 3, 4}, AppLoader.approval3,
									5, true, 3);

		mViewArray.clear();
		mViewArray.add(mOrderView1);
		mViewArray.add(mOrderView2);
		mViewArray.add(mOrderView3);

		//设置各筛选条件的标题
		textArray[0] = AppLoader.approval_showText1;
		textArray[1] = AppLoader.approval_showText2;
		textArray[2] = AppLoader.approval_showText3;
		mExpandTabView.setValue(new ArrayList<String>(Arrays.asList(textArray)), mViewArray, true);

		//设置监听
		mOrderView1.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(long value, String showText) {
				// Each filter listener closes the open dropdown, stores the chosen value and
				// restarts at page 1 with the dialog. Choosing "全部" restores the default tab title
				// instead of showing "全部".
				mExpandTabView.onPressBack();
				page = 1;
				navigation = (int)value;
				if (showText.equals("全部")) {
					AppLoader.approval_showText1 = "按来源";
				}else {
					AppLoader.approval_showText1 = showText;
				}
				firsttime = true;
				getApprovalListData(page);
				mExpandTabView.setTitle(AppLoader.approval_showText1, 0);

			}
		});
		mOrderView2.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(long value, String showText) {
				mExpandTabView.onPressBack();
				page = 1;
				// The value chosen in the type menu is stored in status, which is passed as the
				// last filter argument of the getApproves URL.
				status = (int) value;
				if (showText.equals("全部")) {
					AppLoader.approval_showText2 = "按类型";
				}else {
					AppLoader.approval_showText2 = showText;
				}
				firsttime = true;
				getApprovalListData(page);
				mExpandTabView.setTitle(AppLoader.approval_showText2, 1);
			}
		});
		mOrderView3.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(long value, String showText) {
				mExpandTabView.onPressBack();
				page = 1;
				type = (int) value;
				if (showText.equals("全部")) {
					AppLoader.approval_showText3 = "按状态";
				}else {
					AppLoader.approval_showText3 = showText;
				}
				firsttime = true;
				getApprovalListData(page);
				mExpandTabView.setTitle(AppLoader.approval_showText3, 2);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions are shifted by one from mList, and position 0 is ignored, so tapping
		// position 3 opens mList.get(2).
		if (!(position -1 < 0)) {
			// Items with audit_type_id "26" open the notice detail screen with only audit_id. All
			// others open ApprovalDetailActivity with both type and audit_id.
			if ("26".equals(mList.get(position - 1).getAudit_type_id())) {
				Intent intent = new Intent();
				intent.setClass(this, ApprovalNoticeDetailActivity.class);
				intent.putExtra("audit_id", mList.get(position-1).getAudit_id());
				startActivity(intent);
			}
			else {
				Intent intent = new Intent();
				intent.setClass(this, ApprovalDetailActivity.class);
				intent.putExtra("type",mList.get(position-1).getAudit_type_id());
				intent.putExtra("audit_id", mList.get(position-1).getAudit_id() );
				startActivity(intent);
			}
		}
	}

	/**
	 * 判断权限
	 *
	 * @param position
	 * @param source_type
	 */

	private void getPermission(final int position, int source_type) {
		// Posts the user and the item's audit id to cangetdetail, using the same one-off position
		// as onItemClick. The detail screen opens only when the response succeeds and
		// CanPermit.isCan() is true; otherwise the server message is shown as a toast.
		dialog.show();
		HttpUtils httpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("cangetdetail");
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		ParamUtils paramUtils = new ParamUtils();
		paramUtils.addBizParam("user_id", info.getUser_id());
		paramUtils.addBizParam("user_name", info.getTrue_name());
		paramUtils.addBizParam("source_type", source_type);
		paramUtils.addBizParam("source_id", mList.get(position - 1).getAudit_id());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Log.d("data", responseInfo.result);
				dialog.dismiss();
				if (Parser.isSuccess(responseInfo)) {
					CanPermit canPermit = Parser.toDataEntity(responseInfo, CanPermit.class);

					if (canPermit.isCan()) {

						Intent intent = new Intent();
						intent.setClass(ApprovalListActivity.this, ApprovalDetailActivity.class);
						intent.putExtra("audit_id", mList.get(position - 1).getAudit_id());
						intent.putExtra("type", mList.get(position - 1).getAudit_type_id());
						startActivity(intent);
					} else {
						ToastUtils.show(ApprovalListActivity.this, Parser.getMsg(responseInfo.result));
					}

				} else {

					ToastUtils.show(ApprovalListActivity.this, Parser.getMsg(responseInfo.result));
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {

				dialog.dismiss();
				ToastUtils.show(ApprovalListActivity.this, s);

			}
		});
	}

	//网络出错对话框
	private Dialog netDialog;

	/**
	 * 获取审批
	 *
	 * @param pagenum 获取第几页数据，用于分页
	 */
	private void getApprovalListData(final int pagenum) {
		//提示加载数据
		if (firsttime) {
			dialog.show();
		}

		// Resetting the visibilities before each request clears any empty or failure state left by
		// the previous load.
		listView.setVisibility(View.VISIBLE);
		mLoadFailLayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);

		HttpUtils httpUtils = new HttpUtils();
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		// Sends a fixed page size of 20, the search text, and the filters in the order navigation,
		// type, status.
		String url = UrlUtils.getUrl("getApproves", info.getUser_id(), pagenum, 20, searchStr, navigation, type, status);
		ParamUtils paramUtils = new ParamUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,paramUtils.getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (firsttime) {
					dialog.dismiss();
					firsttime = false;
				}
				if (Parser.isSuccess(responseInfo)) {
					// Page 1 replaces the list and later pages append. The clear happens only
					// after a successful response, so a failed refresh keeps the old items on
					// screen.
					if (pagenum == 1) {
						mList.clear();
					}
					ApproveItemList itemlist = Parser.toDataEntity(responseInfo, ApproveItemList.class);
					mList.addAll(itemlist.getList());
					if (mList.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mEmptyView.setText("暂无审批");
					} else {

						listView.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);

					}
					adapter.notifyDataSetChanged();

					// The page only advances on success, so a failed load-more asks for the same
					// page again next time.
					page = pagenum + 1;

					if (0 < itemlist.getHas_next_page()) {

						listView.setPullLoadEnable(true);

					} else {

						listView.setPullLoadEnable(false);
					}

				}

				// Runs even when Parser.isSuccess is false, so the refresh and load-more
				// indicators always collapse while the list stays unchanged.
				stopLoad();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the dialog is dismissed but firsttime stays true, so the next fetch
				// shows the dialog again.
				if (firsttime) {
					dialog.dismiss();
				}
				stopLoad();
				// The full failure layout appears only when page 1 fails with nothing loaded.
				// Otherwise the current items stay and the network error dialog is shown, unless
				// it is already showing.
				if (1 == pagenum && mList.size() == 0) {
					showLoadFailLayout();
				} else {
					if (netDialog != null && !netDialog.isShowing()) {
						netDialog.show();
					}

				}

			}
		});
	}

	@OnClick(R.id.search_layout)
	private void onSearchClick(View view) {
		startActivity(new Intent(this, SearchActivityApproval.class));
	}

	/***
	 * 收起刷新和加载控件
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {

		// Pull refresh clears firsttime so that the list's own refresh header is the only progress
		// indicator.
		firsttime = false;
		page = 1;
		getApprovalListData(page);
	}

	@Override
	public void onLoadMore() {

		// Requests the page stored after the last successful load; it is enabled only while the
		// server reports another page.
		getApprovalListData(page);
	}

	@OnClick(R.id.btn_reload)
	private void onReloadClick(View v) {
		page = 1;
		getApprovalListData(page);
	}

	/**
	 * 显示加载失败的布局
	 */
	private void showLoadFailLayout() {
		mLoadFailLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Reloads page 1 without the dialog after any started activity returns, whatever the
		// request code or result.
		firsttime = false;
		page = 1;

		getApprovalListData(page);
	}
}
