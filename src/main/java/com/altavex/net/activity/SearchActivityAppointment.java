/*
 * Searches the user's appointments by keyword, requesting 20 per page by GET with a fixed status
 * and source and the "type" extra from the intent. A tap on the confirm button or a
 * pull-to-refresh copies the text box into `searchStr` and loads page 1. Load-more and the reload
 * icon reuse that stored keyword. Results accumulate in the shared `list` behind
 * `AppointmentAdapter`, and tapping a row opens its details.
 */
package com.altavex.net.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.AppointmentAdapter;
import com.altavex.net.appointment.activity.AppointmentDetailsActivity;
import com.altavex.net.bean.Appointment;
import com.altavex.net.bean.AppointmentData;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.KeyBoardUtils;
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

@ContentView(R.layout.activity_searchnew)
public class SearchActivityAppointment extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.searchlistView)
	private XListView listview;

	@ViewInject(R.id.edt_search)
	private EditText mEditText;

	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout; // 失败信息

	@ViewInject(R.id.tv_empty)
	private TextView mEmptyView;

	AppointmentAdapter adapter;

	Context context = this;
	List<Appointment> list = new ArrayList<Appointment>();

	private Dialog dialog; // 对话框
	private Dialog netDialog; // 网络错误

	/**
	 * True only for confirm-button searches, so only those show the modal dialog; stopLoad resets
	 * it after every response.
	 */
	private boolean isClick = false;

	private int page = 1;
	private int status = -1;// 不按状态筛选
	private int source = -1;

	String type = "";

	/**
	 * Copied from the text box only on confirm or refresh, so load-more and reload keep the last
	 * searched keyword even after the box is edited.
	 */
	String searchStr = "";//搜索关键字

	UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		dialog = DialogUtil.getprocessDialog(this, "正在搜索...");
		netDialog = DialogUtil.showNetworkErrorDialog(this,
				R.string.network_error_title);
		info = AppLoader.getInstance().getmUserInfo();
		// Passed into the request URL unchanged; getStringExtra gives null if the caller set no
		// "type" extra.
		type = getIntent().getStringExtra("type");
		KeyBoardUtils.openKeybord(mEditText, this);
		adapter = new AppointmentAdapter(list, context);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);

	}

	@OnClick(R.id.back)
	private void setBackClick(View v) {
		KeyBoardUtils.closeKeybord(mEditText, context);
		finish();

	}

	@OnClick(R.id.tv_confirm)
	private void setSearchClick(View v) {
		// Empty input only shows a toast; no request is sent and page is untouched.
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			ToastUtils.show(context, "请输入内容");
		} else {
			page = 1;
			isClick = true;
			searchStr = mEditText.getText().toString();
			getAppointData(page);
		}
	}

	/**
	 * index is the page being requested. It is captured so onFailure can tell whether page still
	 * refers to this request.
	 */
	private void getAppointData(final int index) {
		if (isClick) {
			dialog.show();
		}
		listview.setVisibility(View.VISIBLE);
		mLoadFailLayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		final String url = UrlUtils.getUrl("getappointments", index, 20,
				info.getUser_id(), type, searchStr, status, source);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// Page 1 replaces earlier results and later pages append to them.
						if (page == 1) {
							list.clear();
						}
						if (Parser.isSuccess(responseInfo)) {
							AppointmentData appointmentData = Parser
									.toDataEntity(responseInfo,
											AppointmentData.class);
							list.addAll(appointmentData.getList());
							if (list.size() == 0) {
								mEmptyView.setVisibility(View.VISIBLE);
								mEmptyView.setText("没有搜索到相关预约");
							} else {
								listview.setVisibility(View.VISIBLE);
								mEmptyView.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();

							// A has_next_page of 0 turns load-more off; any other value turns it
							// on.
							if (appointmentData.getHas_next_page() == 0) {
								listview.setPullLoadEnable(false);
							} else {
								listview.setPullLoadEnable(true);
							}
						} else {
							// The server answered but reported failure, so its message is shown
							// instead of changing the list.
							ToastUtils.show(SearchActivityAppointment.this,
									Parser.getMsg(responseInfo.result));
						}
						stopLoad();
					}

					@Override
					public void onFailure(HttpException err, String msg) {
						ToastUtils.show(SearchActivityAppointment.this, msg);
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						stopLoad();
						// Rolls back only if page still equals the failed index. For example, a
						// failed load-more of page 3 sets page to 2, but if a refresh has already
						// reset page to 1 it is left alone.
						if (index > 1 && page == index) {
							page = index - 1;
						}
						// A failed first page with no rows shows the failure layout; otherwise the
						// current rows stay and the network dialog appears.
						if (index == 1 && list.size() == 0) {
							showLoadFailLayout();
						} else {
							if (netDialog != null && !netDialog.isShowing()) {
								netDialog.show();
							}
						}
					}
				});

	}

	private void stopLoad() {
		listview.stopLoadMore();
		listview.stopRefresh();
		// Reset here so later refreshes and load-mores run without the modal dialog.
		isClick = false;
	}

	private void showLoadFailLayout() {
		mLoadFailLayout.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// With an empty box the refresh header is simply closed and no request is made.
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			stopLoad();
		} else {			
			page =1;
			searchStr = mEditText.getText().toString();
			getAppointData(page);
		}
	}

	@Override
	public void onLoadMore() {
		page ++;
		getAppointData(page);

	}

	@OnClick(R.id.iv_news_nonet)
	private void onReloadClick(View v) {
		// Reloads page 1 with the stored keyword, not the current text box.
		page = 1;
		getAppointData(page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this,AppointmentDetailsActivity.class);
		// Row positions run one ahead of list indexes, so position 1 opens list.get(0).
		intent.putExtra("appoint_id", list.get(position-1).getId());
		intent.putExtra("TYPETYPE", 1);
		startActivity(intent);
	}

}
