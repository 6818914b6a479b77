/*
 * Shows the student contact list for the logged-in student's organisation, plus a keyword search
 * that uses the same endpoint. Both lists are StuContactAdapter instances backed by
 * mContactUserInfos and mSearchList. The HTTP callbacks fill these lists and then call
 * notifyDataSetChanged. The full list reloads in onResume. The operate icon opens the search
 * panel, the search button runs a query, and the back arrow closes the panel by swapping
 * visibility between the search views and the normal list. Tapping a row in either list starts
 * StudentDetailActivity with the matching StudentBean.
 */
package com.altavex.net.activity.increase;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ContactBaseActivity;
import com.altavex.net.adapter.increase.StuContactAdapter;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.bean.increase.StudentBean;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.KeyBoardUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.QuickindexBar;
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

/**
 * 学院学生通讯录界面
 * 
 */
@ContentView(R.layout.activity_contact_thirdlevel)
public class StuContactsActivity extends ContactBaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, QuickindexBar.OnSlideTouchListener {
	@ViewInject(R.id.iv_public_back)
	private ImageView back;
	@ViewInject(R.id.tv_public_title)
	private TextView title;
	@ViewInject(R.id.tv_public_send)
	private TextView confirm;
	@ViewInject(R.id.tv_search_cancel)
	private TextView mStartSearch;
	@ViewInject(R.id.org_name)
	private TextView mOrgName;
	@ViewInject(R.id.layout_search)
	private RelativeLayout mSearchLayout;
	@ViewInject(R.id.searchlist)
	private XListView mSearchlistView;
	@ViewInject(R.id.listview)
	private XListView listview;
	@ViewInject(R.id.Horizontal_layout)
	private LinearLayout horizontal_layout;
	@ViewInject(R.id.mHorizontalScrollView)
	private HorizontalScrollView mHorizontalScrollView;
	@ViewInject(R.id.middle)
	private LinearLayout middle_layout;
	@ViewInject(R.id.slideBar)
	private QuickindexBar mslideBar;
	@ViewInject(R.id.search_layout)
	private RelativeLayout search_layout;
	@ViewInject(R.id.ev_search)
	private EditText mEdtsearch;
	/**
	 * Logged-in student, set in init() before onResume first reads it; its org id scopes both
	 * requests and its org name fills mOrgName.
	 */
	UserInfoStu info;
	/**
	 * Single progress dialog shared by the contact and search requests; it is shown when a request
	 * starts and dismissed in both callbacks.
	 */
	Dialog dialog;
	StuContactAdapter adapter;
	@ViewInject(R.id.iv_operate)
	private ImageView mOperate;
	StuContactAdapter mSearchAdapter;
	/**
	 * Backing list of mSearchAdapter; searchAction and onBackClick clear it, and getSearchUserInfo
	 * appends to it.
	 */
	List<StudentBean> mSearchList = new ArrayList<StudentBean>();

	/**
	 * Backing list of adapter; getContactList replaces its contents wholesale, but only when a
	 * non-empty result arrives.
	 */
	List<StudentBean> mContactUserInfos = new ArrayList<StudentBean>();
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from StudentDetailActivity, and always
		// passes an empty keyword, unlike the search path.
		getContactList(info.getOrg_id(), "");
	}
	private void init() {
		info = AppLoader.getInstance().getmUserInfoStu();
		dialog = DialogUtil.getprocessDialog(this, "正在加载...");
		title.setText("通讯录");
		mslideBar.setOnSlideTouchListener(this);
		listview.setOnItemClickListener(this);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(this);
		adapter = new StuContactAdapter(mContactUserInfos, StuContactsActivity.this);
		listview.setAdapter(adapter);

		// The index bar and the horizontal layout are hidden, so this screen shows one flat list
		// under the organisation name.
		mslideBar.setVisibility(View.GONE);
		mOrgName.setVisibility(View.VISIBLE);
		mOrgName.setText(info.getOrg_name());
		mStartSearch.setText("搜索");
		mSearchAdapter = new StuContactAdapter(mSearchList, StuContactsActivity.this);
		mSearchlistView.setAdapter(mSearchAdapter);
		mSearchlistView.setPullLoadEnable(false);
		mSearchlistView.setPullRefreshEnable(false);
		mSearchlistView.setOnItemClickListener(new MySearchListener());
		mSearchlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Load-more on the search list reruns the current text; the results are appended
				// because getSearchUserInfo never clears mSearchList.
				String newSearchText = mEdtsearch.getText().toString().trim();
				if (TextUtils.isEmpty(newSearchText)) {
					ToastUtils.show(StuContactsActivity.this, "搜索内容不能为空");
				} else {
					getSearchUserInfo(info.getOrg_id(), newSearchText);
				}

			}
		});
		horizontal_layout.setVisibility(View.GONE);
	}

	@OnClick(R.id.iv_operate)
	private void onOperateClick(View v) {
		// Enters search mode by hiding the normal search bar and middle list and showing the
		// search panel and its result list; onBackClick reverses each of these steps.
		search_layout.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchlistView.setVisibility(View.VISIBLE);
		middle_layout.setVisibility(View.GONE);

		// Focus is forced after the keyboard opens so that typing lands in the search field.
		KeyBoardUtils.openKeybord(mEdtsearch, this);
		mEdtsearch.setFocusable(true);
		mEdtsearch.setFocusableInTouchMode(true);
		mEdtsearch.requestFocus();

	}

	@OnClick(R.id.tv_search_cancel)
	private void onCancelClick(View v) {
		searchAction();
	}

	/**
	 * Clears old results first so that the append in getSearchUserInfo leaves only the new ones.
	 * Whitespace-only text such as "  " trims to empty and only produces a toast.
	 */
	private void searchAction() {
		mSearchList.clear();
		mSearchAdapter.notifyDataSetChanged();
		String newSearchText = mEdtsearch.getText().toString().trim();


		if (TextUtils.isEmpty(newSearchText)) {
			ToastUtils.show(this, "搜索内容不能为空");
		} else {
			KeyBoardUtils.closeKeybord(mEdtsearch, StuContactsActivity.this);
			getSearchUserInfo(info.getOrg_id(), newSearchText);
		}
	}

	@Override
	public void restoreData(String uid) {
	}

	@Override
	public void onBack(String message) {
	}

	@OnClick(R.id.iv_public_back)
	private void onBackClick(View v) {
		// While the search panel is visible, back leaves search mode by resetting the field,
		// results and keyboard, instead of closing the screen.
		if (mSearchLayout.isShown()) {
			search_layout.setVisibility(View.VISIBLE);
			middle_layout.setVisibility(View.VISIBLE);
			mEdtsearch.setText("");
			sure.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
			mSearchlistView.setVisibility(View.GONE);
			mSearchList.clear();
			mSearchAdapter.notifyDataSetChanged();
			KeyBoardUtils.closeKeybord(mEdtsearch, StuContactsActivity.this);
		} else {
			finish();
		}
	}

	public class OnFolderLevelClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * 获取地址列表
	 * 
	 * @param orgid 学院id
	 */
	private void getContactList(String orgid, String keywords) {
		// UrlUtils builds the URL from the org id and keywords. On success a non-empty list
		// replaces the contacts; an empty or null result leaves the current list showing.
		dialog.show();
		String url = UrlUtils.getUrl("getstucontacts", orgid, keywords);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils().getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopLoad();
				if (Parser.isSuccess(responseInfo)) {
					List<StudentBean> userData = Parser.toListEntity(responseInfo, StudentBean.class);
					if (userData != null && userData.size() != 0) {
						mContactUserInfos.clear();
						mContactUserInfos.addAll(userData);
						adapter.notifyDataSetChanged();
					}


				} else {
					// Server-reported failure: the toast text is the message parsed from the
					// response body.
					ToastUtils.show(StuContactsActivity.this, Parser.getMsg(responseInfo.result));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopLoad();
				ToastUtils.show(StuContactsActivity.this, msg);
			}
		});
	}

	/**
	 * Ends the main list's load-more indicator and dismisses the dialog; both contact-list
	 * callbacks call it.
	 */
	private void stopLoad() {
		listview.stopLoadMore();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, StudentDetailActivity.class);
		// List positions run one ahead of data indices, so position 1 maps to mContactUserInfos
		// index 0.
		intent.putExtra(Const.STU_INFO, mContactUserInfos.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void enterPersonDetail(int position) {

	}

	@Override
	public void updateUserInfo(ContactUserInfo contactUserInfo) {

	}

	@Override
	public void choosePerson(int position) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a hardware back press, setBackData() finishes the activity, and the default key
		// handling below still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setBackData();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Load-more on the main list refetches the whole list rather than a next page.
		getContactList(info.getOrg_id(), "");
	}

	class MySearchListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(StuContactsActivity.this, StudentDetailActivity.class);
			// Same one-position offset as the main list: position 1 maps to mSearchList index 0.
			intent.putExtra(Const.STU_INFO, mSearchList.get(position - 1));
			startActivity(intent);
		}

	}
	
	/**
	 * Uses the same endpoint as getContactList but with typed keywords. It dismisses the dialog
	 * directly rather than through stopLoad, so the main list's load-more state is untouched.
	 */
	private void getSearchUserInfo(String org, String keywords){
		dialog.show();
		HttpUtils httpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("getstucontacts",org,keywords);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils().getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				if (Parser.isSuccess(responseInfo)) {
					List<StudentBean> searchdata =  Parser.toListEntity(responseInfo, StudentBean.class);
						// Appends rather than replaces, so callers that want fresh results must
						// clear mSearchList first; the empty-result toast checks the combined size
						// after the append.
						mSearchList.addAll(searchdata);
						if (mSearchList.size() == 0) {
							ToastUtils.show(StuContactsActivity.this, "没有搜索到相关联系人");
						}
						mSearchAdapter.notifyDataSetChanged();

				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.show(StuContactsActivity.this, msg);
			}
		});
	}
	@ViewInject(R.id.sure)
	private TextView sure;

	@OnClick(R.id.tv_public_send)
	private void onConfirmClick(View v){
		setBackData();
	}

	@OnClick(R.id.sure)
	private void onSureClick(View view){
		setBackData();
	}
	/**
	 * The title-bar send button, the sure button and the hardware back key all land here; it only
	 * closes the screen and sets no result.
	 */
	private void setBackData(){
		finish();

	}
}
