/*
 * Shows the user's favourite contacts in a sorted list, fetched page by page over HTTP, and lets
 * the user either open a contact's details or toggle it into the host activity's shared selection
 * list mChoose. onViewCreated reads the launching intent, wires the list and sends the first
 * request. Each successful response marks already-chosen entries, computes pinyin, sorts and
 * refreshes the adapter. The host must be a ContactsActivity, and a ContactBaseActivity for
 * choosing, because both casts are made without checks. Public methods such as updateUserInfo,
 * updateChooseState, restoreData and choosePerson let the host keep this list in step with changes
 * made elsewhere.
 */
package com.altavex.net.frament;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ContactBaseActivity;
import com.altavex.net.activity.ContactDetailActivity;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.activity.ManageFavouriteContacts;
import com.altavex.net.adapter.ContactAdapter;
import com.altavex.net.bean.ContactUserData;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PinyinUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.QuickindexBar;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class CommonContacts extends BaseFragment implements
		QuickindexBar.OnSlideTouchListener {

	@ViewInject(R.id.listview)
	private XListView listview;
	@ViewInject(R.id.content_layout)
	private RelativeLayout content_layout;
	@ViewInject(R.id.slideBar)
	private QuickindexBar msliderBar;
	@ViewInject(R.id.indicatorView)
	private TextView mIndicatorView;
	@ViewInject(R.id.tv_empty)
	private TextView mEmptyView;
	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout;
	String orgId;

	/**
	 * Next page to request; 1 means the next response replaces the list rather than appending to
	 * it. It advances after each response that reports more pages and is reset to 1 by refresh and
	 * reload.
	 */
	private int page = 1;
	private ContactsActivity mActivity;
	/**
	 * Backing list shared with the adapter; it is changed in place and never reassigned, so
	 * adapter.notifyDataSetChanged must follow each change.
	 */
	private List<ContactUserInfo> mContactUserInfos = new ArrayList<ContactUserInfo>();
	private ContactUserData userData;
	private ContactAdapter adapter = null;
	private Handler mHandler = new Handler();
	Dialog dialog;
	/**
	 * Intent extra contacts_from: 1 makes a tap open the contact's details, and any other value
	 * makes a tap toggle selection.
	 */
	private int mfrom;
	/**
	 * Intent extra executer_type; with 2, every selection change shows the host's confirm dialog
	 * with the whole mChoose list.
	 */
	private int type;
	UserInfo info;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here, after onViewCreated has already sent the first request; it is read only from
		// click handlers and response callbacks, which run later.
		mActivity = (ContactsActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_contacts, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		getFavouriteList();
	}

	private void initData() {
		info = AppLoader.getInstance().getmUserInfo();
		dialog = DialogUtil.getprocessDialog(getActivity(), "请稍后...");
		mfrom = getActivity().getIntent().getIntExtra("contacts_from", 0);
		type = getActivity().getIntent().getIntExtra("executer_type", 0);
		orgId = getActivity().getIntent().getStringExtra("org_id");
		msliderBar.setOnSlideTouchListener(this);
		adapter = new ContactAdapter(mContactUserInfos, getActivity(), 1, mfrom, 1);
		listview.setAdapter(adapter);
		// Both pull gestures start disabled; refresh is enabled after a successful load, and
		// load-more only while the server reports further pages.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getFavouriteList();
			}

			@Override
			public void onLoadMore() {
				getFavouriteList();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position counts one row ahead of the data, so position 1 maps to
				// mContactUserInfos index 0.
				position -= 1;
				if (mfrom == 1) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ContactDetailActivity.class);
					intent.putExtra("account", (Serializable) mContactUserInfos
							.get(position));
					startActivity(intent);
				} else {
					// When the host's showChooseToast returns true the tap is ignored and nothing
					// is toggled.
					if (!((ContactBaseActivity) getActivity()).showChooseToast(
							type, mContactUserInfos.get(position))) {
						if (mContactUserInfos.get(position).mSelect) {
							mContactUserInfos.get(position).mSelect = false;
							adapter.notifyDataSetChanged();
							// Deselecting removes the first mChoose entry with the same id,
							// matching by id rather than by object identity.
							for (int i = 0; i < mActivity.mChoose.size(); i++) {
								if (mContactUserInfos.get(position).getId()
										.equals(mActivity.mChoose.get(i).getId())) {
									mActivity.mChoose.remove(i);
									break;
								}
							}
						} else {
							mContactUserInfos.get(position).mSelect = true;
							adapter.notifyDataSetChanged();
							mActivity.mChoose.add(mContactUserInfos
									.get(position));
						}
						if (type == 2) {
							((ContactBaseActivity) CommonContacts.this.getActivity())
									.showSuredialog(mActivity.mChoose);
						}
					}
				}
			}

		});

	}

	/***
	 * 获取常用联系人列表
	 **/
	private void getFavouriteList() {
		// The spinner is shown only if it is not already showing, so repeated calls do not stack
		// it.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		mEmptyView.setVisibility(View.GONE);
		mLoadFailLayout.setVisibility(View.GONE);
		// Requests 20 contacts for the current user at the current page.
		String url = UrlUtils.getUrl("getfavourite", info.getUser_id(), page,
				20);
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils()
				.getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (Parser.isSuccess(responseInfo)) {
					userData = Parser.toDataEntity(responseInfo,
							ContactUserData.class);
					// Page 1 replaces the list and later pages append; loading page 1 with 20
					// entries and then page 2 with 5 leaves 25.
					if (page == 1) {
						mContactUserInfos.clear();
					}
					mContactUserInfos
							.addAll(selectmChoosedPerson(userData.getList()));
					// 设置没有内容
					if (mContactUserInfos.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mEmptyView.setText("没有常用联系人");
					}

					// 根据data 转换成拼音生成bean
					for (int i = 0; i < mContactUserInfos.size(); i++) {
						String name = mContactUserInfos.get(i).getName();
						mContactUserInfos.get(i).setPingyin(
								PinyinUtil.getPinyin(name));
					}
					Collections.sort(mContactUserInfos);
					adapter.notifyDataSetChanged();
					// A has_next_page above 0 enables load-more and advances page, so the next
					// onLoadMore fetches the following page; otherwise load-more is turned off.
					if (userData.getHas_next_page() > 0) {
						listview.setPullLoadEnable(true);
						page++;
					} else {
						listview.setPullLoadEnable(false);
					}
					listview.stopRefresh();
					listview.stopLoadMore();
					listview.setPullRefreshEnable(true);
					// page can only still be 1 here when the server reported no further pages,
					// since the branch above has already incremented it otherwise.
					if (page == 1) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				} else {
					listview.stopRefresh();
					listview.stopLoadMore();
					ToastUtils
							.show(getActivity(), Parser.getMsg(responseInfo.result));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.show(getActivity(), msg);
				// The failure layout stays visible until the next request hides it at the start of
				// getFavouriteList.
				mLoadFailLayout.setVisibility(View.VISIBLE);
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		});
	}

	/**
	 * Sets mSelect on each fetched entry whose id already appears in the host's mChoose, so
	 * selections survive reloads; the list passed in is changed in place and returned.
	 */
	private List<ContactUserInfo> selectmChoosedPerson(
			List<ContactUserInfo> temp) {
		if (mActivity.mChoose.size() != 0) {
			for (int i = 0; i < mActivity.mChoose.size(); i++) {
				for (int j = 0; j < temp.size(); j++) {
					if (mActivity.mChoose.get(i).getId().equals(temp.get(j).getId())) {
						temp.get(j).mSelect = true;
					}
				}
			}
		}

		return temp;
	}

	public void updateUserInfo(ContactUserInfo contactUserInfo) {
		// An is_collect of 1 means the contact became a favourite and is appended; any other value
		// removes entries with that id.
		if (contactUserInfo.getIs_collect() == 1) {
			mContactUserInfos.add(contactUserInfo);
			// 根据data 转换成拼音生成bean
			String name = contactUserInfo.getName();
			contactUserInfo.setPingyin(PinyinUtil.getPinyin(name));
		} else {
			for (int i = 0; i < mContactUserInfos.size(); i++) {
				if (contactUserInfo.getId()
						.equals(mContactUserInfos.get(i).getId())) {
					mContactUserInfos.remove(i);
				}
			}
		}
		// Re-sorting places an appended entry in order; here the empty text is both shown and
		// hidden, depending on the resulting size.
		Collections.sort(mContactUserInfos);
		mEmptyView.setVisibility(mContactUserInfos.size() == 0 ? View.VISIBLE
				: View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the selection flag of a contact changed elsewhere onto the first entry with the same
	 * id; mChoose is left untouched.
	 */
	public void updateChooseState(ContactUserInfo contactUserInfo) {
		for (int i = 0; i < mContactUserInfos.size(); i++) {
			// 找到我们要修改的那一条数据
			if (contactUserInfo.getId().equals(mContactUserInfos.get(i).getId())) {
				mContactUserInfos.get(i).mSelect = contactUserInfo.mSelect;
				adapter.notifyDataSetChanged();
				break;
			}

		}
	}

	/**
	 * position is a data index here, without the one-row shift applied in the click listener.
	 */
	public void enterPersonDetail(int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ContactDetailActivity.class);
		intent.putExtra("account", mContactUserInfos.get(position));
		startActivity(intent);
	}

	/**
	 * Called by the index bar with a letter; scrolls to the first entry whose pinyin starts with
	 * it, so L selects the first row whose pinyin begins with L, and nothing happens when none
	 * matches.
	 */
	@Override
	public void onBack(String str) {
		for (int i = 0; i < mContactUserInfos.size(); i++) {
			if (mContactUserInfos.get(i).getPingyin().substring(0, 1)
					.equals(str)) {
				listview.setSelection(i);
				break;
			}
		}
	}

	private void showIndicatorView(String word) {
		mIndicatorView.setVisibility(View.VISIBLE);
		mIndicatorView.setText(word);

		// Clearing pending callbacks restarts the 1500 ms hide timer, so the letter stays visible
		// until 1.5 s after the last call.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mIndicatorView.setVisibility(View.GONE);
			}
		}, 1500);
	}

	/**
	 * Clears the selection flag of the first entry whose id equals uid and leaves mChoose to the
	 * caller; an empty list skips the adapter refresh.
	 */
	public void restoreData(String uid) {
		if (mContactUserInfos.size() != 0) {
			for (ContactUserInfo contactInfo : mContactUserInfos) {
				if (uid.equals(contactInfo.getId())) {
					contactInfo.mSelect = false;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same toggle as the list click listener, but with an unshifted data index; this list's flags
	 * and the host's mChoose are updated together.
	 */
	public void choosePerson(int position) {
		if (!((ContactBaseActivity) getActivity()).showChooseToast(type,
				mContactUserInfos.get(position))) {
			if (mContactUserInfos.get(position).mSelect) {
				mContactUserInfos.get(position).mSelect = false;
				adapter.notifyDataSetChanged();
				for (int i = 0; i < mActivity.mChoose.size(); i++) {
					if (mContactUserInfos
							.get(position)
							.getId()
							.equals(mActivity.mChoose.get(i).getId())) {
						mActivity.mChoose.remove(i);
						break;
					}
				}
			} else {
				mContactUserInfos.get(position).mSelect = true;
				adapter.notifyDataSetChanged();
				mActivity.mChoose.add(mContactUserInfos.get(position));
			}
			if (type == 2) {
				((ContactBaseActivity) getActivity())
						.showSuredialog(mActivity.mChoose);
			}
		}
	}

	public void manageContacts() {
		Intent intent = new Intent(getActivity(), ManageFavouriteContacts.class);
		// The whole list is passed as one Serializable extra, and request code 200 identifies the
		// reply.
		intent.putExtra("com.altavex.net.util.common.contact",
				(Serializable) mContactUserInfos);
		startActivityForResult(intent, 200);
	}

	public void refreData() {
		// refreData and the reload button both restart from page 1, so their response replaces the
		// list.
		page = 1;
		getFavouriteList();
	}

	@OnClick(R.id.reload)
	private void onReloadclick(View v) {
		page = 1;
		getFavouriteList();
	}

}
