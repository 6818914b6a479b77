/*
 * Shows the user's work reports as a paged list, fetched by GET 20 at a time and filtered by two
 * cascading menus. The first menu's value goes into `type` and the second's into `navigation`.
 * Their selections and tab titles live in static `AppLoader` fields, which `init` reads and
 * `onDestroy` resets. `getReportData` is the single loader: `onResume`, the filter listeners,
 * pull-to-refresh and load-more first set `page` and `firsttime`, then call it. Its callback
 * either replaces or extends the shared `list` behind `ReportAdapter`. The add button opens a
 * bottom popup whose four entries start `NewReportActivity` with `report_type` 1 to 4.
 */
package com.altavex.net.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ReportAdapter;
import com.altavex.net.bean.ReportBean;
import com.altavex.net.bean.ReportList;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.frament.BaseFragment;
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

@ContentView(R.layout.activity_report_list)
public class ReportListActivity extends BaseActivity implements
		View.OnClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	@ViewInject(R.id.tv_public_title)
	private TextView title;

	@ViewInject(R.id.iv_operate)
	private ImageView mOperate;

	@ViewInject(R.id.lv_all)
	private XListView mListView;// 所有汇报

	@ViewInject(R.id.tv_empty)
	private TextView mEmptyView;// 空数据

	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout; // 失败信息

	private Dialog netDialog; // 网络错误

	@ViewInject(R.id.line_left)
	private View line_left;
	@ViewInject(R.id.line_right)
	private View line_right;

	/**
	 * Backing list handed to `ReportAdapter` by reference; it is changed in place and the adapter
	 * is then told with notifyDataSetChanged.
	 */
	private List<ReportBean> list = new ArrayList<ReportBean>();// 所有汇报
	private ReportAdapter mAdapter;

	private Dialog dialog;

	/**
	 * Page number starting at 1. onLoadMore raises it before requesting, refresh, filters and
	 * onResume reset it to 1, and a failed request above page 1 lowers it again.
	 */
	private int page = 1;
	/**
	 * Starts from the "report_type" extra (0 if absent) and is replaced by the value chosen in the
	 * first filter menu.
	 */
	private int type = 0;
	/**
	 * Value chosen in the second filter menu; sent alongside type in every request.
	 */
	private int navigation = 0;

	/**
	 * When true, getReportData shows the modal progress dialog. stopLoad clears it only after
	 * dismissing a dialog that was showing.
	 */
	private boolean firsttime = true;

	@ViewInject(R.id.expandtabview)
	private ExpandTabView mExpandTabView;// 筛选
	private ViewLeft mOrderView1;// 筛选条件
	private ViewLeft mOrderView2;

	private ArrayList<View> mViewArray = new ArrayList<View>();

	/**
	 * Titles for the two filter tabs, filled from the static AppLoader texts before being handed
	 * to the tab view.
	 */
	private String[] textArray = { "", "" };

	PopupWindow popupWindow;

	ArrayList<BaseFragment> listFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, starting again from page 1 with the current
		// filters; this is also the first load after onCreate.
		page = 1;
		getReportData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared filter state so the next instance of this screen starts unfiltered,
		// because init builds both menus from these statics.
		AppLoader.report1 = 0;
		AppLoader.report2 = 0;
		AppLoader.report_showText1 = "按来源";
		AppLoader.report_showText2 = "按类型";
	}

	private void init() {
		title.setText("汇报");
		mOperate.setVisibility(View.VISIBLE);
		mOperate.setImageResource(R.drawable.task_add);
		// Becomes the initial type filter sent with the first request.
		type = getIntent().getIntExtra("report_type", 0);

		dialog = DialogUtil.getprocessDialog(this, "请稍后...");
		netDialog = DialogUtil.showNetworkErrorDialog(this,
				R.string.network_error_title);

		mAdapter = new ReportAdapter(this, list);
		mListView.setAdapter(mAdapter);
		// Load-more stays off until a response reports another page.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		mExpandTabView.setVisibility(View.VISIBLE);
		// 创建 ViewLeft
		mOrderView1 = new ViewLeft(this, StoreConsts.mReportFilter1,
				new long[] { 0, 1, 2, 3 }, AppLoader.report1, 3, true, 2);
		mOrderView2 = new ViewLeft(this, StoreConsts.mReportFilter2,
				new long[] { 0, 1, 2, 3, 4 }, AppLoader.report2, 5, true, 2);

		mViewArray.clear();
		mViewArray.add(mOrderView1); // 按来源
		mViewArray.add(mOrderView2); // 按类型

		// 显示默认选中的文字
		textArray[0] = AppLoader.report_showText1;
		textArray[1] = AppLoader.report_showText2;

		mExpandTabView.setValue(new ArrayList<String>(Arrays.asList(textArray)),
				mViewArray, true);

		mOrderView1.setOnSelectListener(new ViewLeft.OnSelectListener() {
			// Closes the dropdown, restarts paging at 1, stores the chosen id as type and sets
			// firsttime so the reload shows the progress dialog. Picking the all entry shows the
			// default tab title rather than that entry's text.
			public void getValue(long value, String showText) {
				mExpandTabView.onPressBack();
				page = 1;
				type = (int) value;
				if (showText.equals("全部")) {
					AppLoader.report_showText1 = "按来源";

				} else {
					AppLoader.report_showText1 = showText;

				}
				mExpandTabView.setTitle(AppLoader.report_showText1, 0);

				firsttime = true;
				getReportData();
			}
		});
		mOrderView2.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(long value, String showText) {
				// Same steps as the first menu, but the chosen id goes into navigation and the
				// title into tab 1.
				mExpandTabView.onPressBack();
				page = 1;
				navigation = (int) value;
				if (showText.equals("全部")) {
					AppLoader.report_showText2 = "按类型";

				} else {
					AppLoader.report_showText2 = showText;
				}
				mExpandTabView.setTitle(AppLoader.report_showText2, 1);
				firsttime = true;
				getReportData();
			}
		});

	}

	/**
	 * Makes the list visible and hides the failure and empty views before each request. The URL
	 * carries page, page size 20, user id, type, navigation and an empty keyword.
	 */
	private void getReportData() {
		if (firsttime) {
			dialog.show();
		}
		mListView.setVisibility(View.VISIBLE);
		mLoadFailLayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);

		HttpUtils httpUtils = new HttpUtils();
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		String url = UrlUtils.getUrl("getworkreportlist", page, 20,
				info.getUser_id(), type, navigation, "");

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new ParamUtils().getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Runs before parsing, so the dialog and the pull headers close whatever
						// the response holds.
						stopLoad();
						if (Parser.isSuccess(responseInfo)) {
							ReportList reportList = Parser.toDataEntity(
									responseInfo, ReportList.class);
							if (reportList.getHas_next_page() == 1) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							// Page 1 replaces the contents and later pages append. For example,
							// pages 1 and 2 with 20 items each leave 40 rows.
							if (page == 1) {
								list.clear();
							}
							list.addAll(reportList.getList());
							// Depends on the accumulated list, so an empty later page never shows
							// the empty text.
							if (list.size() == 0) {
								mEmptyView.setVisibility(View.VISIBLE);
								mEmptyView.setText("暂无汇报");
							}
							mAdapter.notifyDataSetChanged();

						}
					}

					@Override
					public void onFailure(HttpException err, String msg) {
						stopLoad();
						// With nothing loaded on page 1, the failure layout replaces the list.
						// Otherwise the rows already loaded stay on screen and the network dialog
						// is shown.
						if (list.size() == 0 && page == 1) {
							showLoadFailLayout();
						} else {
							if (netDialog != null && !netDialog.isShowing()) {
								netDialog.show();
							}
						}
						// Undoes onLoadMore's increment, so the next load-more asks for the same
						// page again. For example, a failed page 3 sets page back to 2, and the
						// retry requests 3.
						if (page > 1) {
							page--;
						}
					}
				});

	}

	private void stopLoad() {
		if (firsttime) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				firsttime = false;
			}
		}

		mListView.stopLoadMore();
		mListView.stopRefresh();
	}

	private void showLoadFailLayout() {
		mLoadFailLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List view positions run one ahead of list indexes, so position 1 opens list.get(0).
		int positiontag = position - 1;
		Intent intent = new Intent();
		intent.setClass(this, ReportDetialActivity.class);
		intent.putExtra("report_id", list.get(positiontag).getReport_id());
		intent.putExtra("u_id", list.get(positiontag).getU_id());
		intent.putExtra("is_speak", false);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh has its own header, so the modal dialog is suppressed.
		firsttime = false;
		page = 1;
		getReportData();
	}

	@Override
	public void onLoadMore() {
		// Page is raised before the request; onFailure rolls it back if the load fails.
		page++;
		getReportData();
	}

	@OnClick(R.id.tv_public_title2)
	private void onSearchClick(View view) {

		Intent intent2 = new Intent();
		intent2.setClass(this, SearchActivityReport.class);
		// The search screen always gets type 0, regardless of the current filter.
		intent2.putExtra("report_type", 0);
		startActivity(intent2);

	}

	@OnClick(R.id.btn_back)
	private void onBackClick(View view) {
		finish();
	}

	@OnClick(R.id.layout_operate)
	private void onAddreportClick(View view) {
		showApproveMenu();
	}

	@SuppressLint("InflateParams")
	private void showApproveMenu() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.popuwindow_report_menu, null);
		View parent = getWindow().getDecorView();

		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView new_day = (TextView) view.findViewById(R.id.new_day);
		TextView new_week = (TextView) view.findViewById(R.id.new_week);
		TextView new_month = (TextView) view.findViewById(R.id.new_month);
		TextView new_work = (TextView) view.findViewById(R.id.new_work);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		new_day.setOnClickListener(this);
		new_week.setOnClickListener(this);
		new_month.setOnClickListener(this);
		new_work.setOnClickListener(this);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(this);
		// Paired with restoreBackground in onDismiss, which runs on every way of dismissing: close
		// icon, outside touch, back key or an entry.
		PopupWindowUtil.setBackground(this);

		popupWindow.setFocusable(true);// 获取焦点
		popupWindow.setOutsideTouchable(true);// 设置可以触摸弹出框以外的区域
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景，使点击外部可关闭

		popupWindow.setAnimationStyle(R.style.HKDialogLoading);

		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void onDismiss() {
		PopupWindowUtil.restoreBackground(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, NewReportActivity.class);
		// Maps the tapped entry to report_type 1 (day), 2 (week), 3 (month) or 4 (work).
		switch (v.getId()) {

		case R.id.new_day:
			intent.putExtra("report_type", 1);
			break;
		case R.id.new_week:
			intent.putExtra("report_type", 2);
			break;
		case R.id.new_month:
			intent.putExtra("report_type", 3);
			break;
		case R.id.new_work:
			intent.putExtra("report_type", 4);
			break;

		default:
			break;
		}

		startActivity(intent);

		popupWindow.dismiss();
		popupWindow.dismiss();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// popupWindow stays null until the menu is first opened. While it is showing, Back only
		// dismisses it and the activity stays open.
		if (popupWindow != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& popupWindow.isShowing()) {
				popupWindow.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
