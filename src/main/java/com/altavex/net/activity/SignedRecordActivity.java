/*
 * Shows the signed user's sign-in records in a pull-to-refresh list, fetched from the server 20
 * rows per page. Two top tabs and, under the second tab, a two-segment control choose the record
 * type sent with each request. The tabs, the segments, refresh and load-more all share the page
 * and type fields. Each of them sets those fields and then calls getUserSignList. That method's
 * callback replaces or extends the shared list and chooses which of the list, empty text and
 * load-fail views is visible.
 */
package com.altavex.net.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.SignListAdapter;
import com.altavex.net.bean.Sign;
import com.altavex.net.bean.SignData;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.XListView;
import com.altavex.net.widget.segmentControl.UnderlineSegmentControlView;
import com.altavex.net.widget.segmentControl.onSegmentControlViewClickListener;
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

@ContentView(R.layout.fragment_mysignedrecord)
public class SignedRecordActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.listview)
	XListView listview;
	SignListAdapter adapter;
	@ViewInject(R.id.tv_empty)
	TextView mEmptyView;
	@ViewInject(R.id.bbs_control)
	private UnderlineSegmentControlView mControlView;
	@ViewInject(R.id.cursor_outlayout)
	private LinearLayout cursor_outlayout;
	@ViewInject(R.id.cursor_layout)
	private LinearLayout cursor_layout;

	private TranslateAnimation anima;

	/**
	 * Width of one cursor step, which is half the screen because the segment control has two
	 * segments. beforeOffset holds the cursor's current x so the next animation starts from where
	 * the last one left it.
	 */
	private int bmpW;
	private int beforeOffset = 0;

	@ViewInject(R.id.public_item_1)
	private TextView mItemTitle1;
	@ViewInject(R.id.public_item_2)
	private TextView mItemTitle2;

	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout;

	Dialog dialog, netDialog;
	/**
	 * The adapter built in init holds this same instance, so it is cleared and appended in place;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	List<Sign> list = new ArrayList<Sign>();
	/**
	 * page counts from 1. type is 1 for the first top tab, and 2 or 3 for the first or second
	 * segment of the second tab.
	 */
	private int page = 1;
	private int type = 1;
	/**
	 * Starts at the first segment's type, so opening the second tab first requests type 2.
	 */
	private int bbs_index = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		dialog = DialogUtil.getprocessDialog(this, "请稍后...");
		netDialog = DialogUtil.showNetworkErrorDialog(
				SignedRecordActivity.this, R.string.network_error_title);
		adapter = new SignListAdapter(list, SignedRecordActivity.this);
		listview.setAdapter(adapter);
		// Load-more stays off until a response reports a next page.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		mItemTitle1.setText("我的考勤");
		mItemTitle2.setText("外勤签到");
		mControlView.setSegmentText(0, "我的签到");
		mControlView.setSegmentText(1, "我收到的");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 得到屏幕宽度
		int screenWidth = dm.widthPixels;

		// With a 1080-pixel-wide screen, bmpW is 540, so segment 0 puts the cursor at x 0 and
		// segment 1 at x 540.
		bmpW = screenWidth / 2;

		mControlView
				.setOnSegmentControlViewClickListener(new onSegmentControlViewClickListener() {

					@Override
					public void onSegmentControlViewClick(View v, int position) {
						switch (position) {
						case 0:
							bbs_index = 2;
							break;
						case 1:
							bbs_index = 3;
							break;

						default:
							break;
						}
						// Switching segments always restarts at page 1 with the new type, so rows
						// of the other type are cleared when the reply arrives.
						type = bbs_index;
						page = 1;
						getUserSignList();
						anima = null;
						// 初始化动画
						anima = new TranslateAnimation(beforeOffset, bmpW
								* position, 0, 0);
						anima.setFillAfter(true);// true表示图片停在动画结束位置
						anima.setDuration(10);// 设置动画时间为10毫秒
						cursor_layout.startAnimation(anima);
						beforeOffset = bmpW * position;
					}
				});
		getUserSignList();
	}

	@OnClick(R.id.back)
	private void onBackClick(View v) {
		finish();

	}

	@OnClick(R.id.public_item_1)
	private void onItem1Click(View v) {
		setOnItem1();
		// The first tab always sends type 1 and ignores the segment choice.
		type = 1;
		page = 1;
		getUserSignList();
	}

	@OnClick(R.id.public_item_2)
	private void onItem2Click(View v) {
		setOnItem2();
		// The second tab reuses the last chosen segment type, so it restores whichever segment was
		// active before.
		type = bbs_index;
		page = 1;
		getUserSignList();
	}

	private void setOnItem1() {
		mItemTitle1.setTextColor(Color.parseColor(getResources().getString(
				R.color.title_bg)));
		mItemTitle2.setTextColor(Color.parseColor(getResources().getString(
				R.color.white)));
		mItemTitle1.setBackgroundResource(R.drawable.textview_white_round_bg_left);
		mItemTitle2.setBackgroundColor(0);
		mControlView.setVisibility(View.GONE);
		cursor_outlayout.setVisibility(View.GONE);
	}

	private void setOnItem2() {
		mItemTitle1.setTextColor(Color.parseColor(getResources().getString(
				R.color.white)));
		mItemTitle2.setTextColor(Color.parseColor(getResources().getString(
				R.color.title_bg)));
		mItemTitle1.setBackgroundColor(0);
		mItemTitle2.setBackgroundResource(R.drawable.textview_white_round_bg_right);
		mControlView.setVisibility(View.VISIBLE);
		cursor_outlayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取签到记录列表
	 */
	private void getUserSignList() {
		dialog.show();
		mEmptyView.setVisibility(View.GONE);
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		HttpUtils utils = new HttpUtils();
		// Asks for the current page of 20 records of the current type for the logged-in user.
		String url = UrlUtils.getUrl("getsignlist", info.getUser_id(), page, 20, type);
		utils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils().getBaseRequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						if (Parser.isSuccess(responseInfo)) {
							mLoadFailLayout.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							SignData data = Parser.toDataEntity(responseInfo,
									SignData.class);
							// Page 1 replaces the rows (after a tab switch or a refresh); later
							// pages append to them.
							if (page == 1)
								list.clear();
							list.addAll(data.getList());
							adapter.notifyDataSetChanged();
							if(list.size()>0){
								mEmptyView.setVisibility(View.GONE);
							}else{
								mEmptyView.setVisibility(View.VISIBLE);
								mEmptyView.setText("没有签到记录");
							}
							
							// has_next_page equal to 1 enables pull-to-load-more, and any other
							// value disables it.
							if (data.getHas_next_page() == 1)
								listview.setPullLoadEnable(true);
							else
								listview.setPullLoadEnable(false);
						} else {
							ToastUtils.show(SignedRecordActivity.this,
									Parser.getMsg(responseInfo.result));
						}
						// Both the success and the error reply end the refresh and load-more
						// spinners.
						stopLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(SignedRecordActivity.this, msg);
						stopLoad();
						// Undoes the increment made by onLoadMore, so the next load-more asks for
						// the same page again.
						if (page > 1)
							page--;
						// The full-screen fail layout is only for a first page with nothing shown.
						// If rows are already on screen, they stay, and the network-error dialog
						// is shown instead.
						if(list.size() == 0&&page==1)
							showLoadFailLayout();
					else{
						if (netDialog != null && !netDialog.isShowing())
							netDialog.show();
						}
					}
				});
	}

	private void showLoadFailLayout() {
		mLoadFailLayout.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter positions are one ahead of list indexes here: position 1 reads list[0]. Only
		// records of type 3 open the detail screen, with their sign_id.
		int i = position - 1;
		if (list.get(i).getType() == 3) {
			Intent intent = new Intent(SignedRecordActivity.this,
					SignedDetailActivity.class);
			intent.putExtra("sign_id", list.get(i).getSign_id());
			startActivity(intent);
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		getUserSignList();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request and lowered again in onFailure if it fails.
		page++;
		getUserSignList();

	}

	private void stopLoad() {
		listview.stopLoadMore();
		listview.stopRefresh();
	}

}
