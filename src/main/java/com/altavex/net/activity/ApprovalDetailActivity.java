/*
 * Shows one approval record loaded by its audit id and lets the user approve it, disagree, cancel
 * it, pass it to another approver, add content, follow it or open its chat. onCreate injects the
 * views and calls init, which reads the intent extras and starts getApprovesdetail. onResume
 * fetches again, so the record reloads each time the screen returns. A successful fetch stores the
 * ApproveDetail in item and runs initData, setAttachmentView and initRelatedData; initData ends in
 * setCountShow, which decides the bottom buttons. The popups share popupWindow, view and
 * mExecuter, and the contact picker answers in onActivityResult: request code 10 fills the next
 * approver and request code 100 calls alterAuditPerson.
 */
package com.altavex.net.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ApproveDetailAdapter;
import com.altavex.net.adapter.ImageAdapter;
import com.altavex.net.adapter.RelatedApproveAdapter;
import com.altavex.net.adapter.SupplementAdapter;
import com.altavex.net.bean.ApproveDetail;
import com.altavex.net.bean.Attachment;
import com.altavex.net.bean.AuditPerson;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.Executer;
import com.altavex.net.bean.Notification;
import com.altavex.net.bean.RelatedApprove;
import com.altavex.net.bean.Supplement;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.observer.MessageObserver;
import com.altavex.net.observer.Observer;
import com.altavex.net.observer.ObserverFilter;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.NoScroolListView;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircleImage;
import com.altavex.net.widget.MenuItem;
import com.altavex.net.widget.NoScroolGridView;
import com.altavex.net.widget.PopupMenu;
import com.altavex.net.widget.PopupMenu.OnItemSelectedListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ContentView sets the layout. ViewUtils.inject in onCreate fills every ViewInject field and binds
 * the OnClick methods, so no injected view can be used before that call.
 */
@ContentView(R.layout.activity_approvaldetail)
public class ApprovalDetailActivity extends BaseActivity implements
		OnItemSelectedListener, OnClickListener, OnDismissListener {
	/** 审批详情的适配器 **/
	private ApproveDetailAdapter adapter;
	private boolean isZhanKai = false;
	/**
	 * Set from the is_speak extra in init; when it is true, the chat screen opens right away.
	 */
	private boolean is_speak = false;
	/**
	 * Sent as source_type in the addconcern request. No code in this class changes it from 20.
	 */
	private int source_type = 20;

	/** 审批详情页item **/
	private ApproveDetail item;
	@ViewInject(R.id.tv_public_title)
	private TextView title;
	@ViewInject(R.id.iv_operate)
	private ImageView mOperate;
	/**
	 * Audit type id of the record, copied on each successful fetch. onOperateClick reads it and
	 * runs only once item is non-null.
	 */
	String strType;
	/**
	 * Container for the related-approval and supplement lists; the look_all toggle folds and
	 * unfolds it.
	 */
	@ViewInject(R.id.related_layout)
	private View related_layout;
	@ViewInject(R.id.iv_speak_tag)
	private ImageView mSpeak;

	/**
	 * Shown by showLoadFailLayout when the request fails on the network, and hidden again at the
	 * start of every fetch.
	 */
	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout;

	@ViewInject(R.id.relate_listview)
	private NoScroolListView relate_listview;

	@ViewInject(R.id.relate_add_listview)
	private NoScroolListView relate_add_listview;

	// 同意按钮
	@ViewInject(R.id.tv_agree)
	private LinearLayout mAgreeLayout;

	// 不同意按钮
	@ViewInject(R.id.tv_disagree)
	private LinearLayout mDisagreeLayout;

	// 不同意的文字，同意的文字
	@ViewInject(R.id.tv_disagree_txt)
	private TextView tvDisAgreeTxt;
	/**
	 * setCountShow writes 同意, 选审批人 or 取消审批 into this label, with a matching left icon and colour.
	 */
	@ViewInject(R.id.tv_agree_txt)
	private TextView tvAgreeTxt;

	// 转审批
	@ViewInject(R.id.layout_turn)
	private LinearLayout mTurnLayout;

	/**
	 * Next approver picked in the contact picker under request code 10. showApproveMenu and
	 * showApproveNext reset it to null. agreeApprove sends it when it is set, and nextAuditPerson
	 * dereferences it without a check.
	 */
	private Executer mExecuter = null;
	/**
	 * Approver list taken from item on each fetch and passed to ApproveDetailAdapter;
	 * disagreeapprove reassigns it after changing entries.
	 */
	private List<AuditPerson> list;
	/**
	 * Progress dialog for fetching, following, cancelling and the approver changes; agree and
	 * disagree use mLoginDialog instead.
	 */
	Dialog dialog;
	private Dialog mLoginDialog;

	/**
	 * Shows the approver list through adapter; hidden when a fetch fails on the network.
	 */
	@ViewInject(R.id.listview)
	private NoScroolListView listview;
	@ViewInject(R.id.head_image)
	private CircleImage head_image;
	@ViewInject(R.id.name)
	private TextView name;

	// 类型
	@ViewInject(R.id.approval_classify)
	private TextView approval_classify;

	// 审批单编号
	@ViewInject(R.id.audit_no)
	private TextView audit_no;

	// 时间
	@ViewInject(R.id.time)
	private TextView time;

	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.gv_attachments)
	private NoScroolGridView gv_attachments;
	/**
	 * Attachments from the last fetch. setAttachmentView sorts from this field, not from its
	 * parameter.
	 */
	private List<Attachment> attachmentsList;
	/**
	 * Inline image under the content text, chosen and wired up by initData.
	 */
	@ViewInject(R.id.attachment_image)
	private ImageView attachment_image;
	/**
	 * Follow toggle; its click reaches this activity's onClick and then AddAttentionClick.
	 */
	@ViewInject(R.id.favourite)
	private ImageView favourite;

	/**
	 * Stamp image that initData picks from the record's status.
	 */
	@ViewInject(R.id.approve_status)
	private ImageView approve_status;
	/**
	 * Unread chat badge; setCountShow hides it when chatCount is 0.
	 */
	@ViewInject(R.id.chat_count3)
	private TextView chat_count3;
	/**
	 * No code in this class assigns it, so onAgreeClick always reads its default of 0.
	 */
	private int approvlstatus;
	// 显示数量
	private int chatCount = 0;
	/**
	 * Bottom action bar; initData makes it visible once a record has loaded.
	 */
	@ViewInject(R.id.approvedetail_bottom)
	private View mBottomView;

	/**
	 * Wrapper of the related-approval list. initRelatedData hides it when that list is empty, and
	 * does the same for the supplement wrapper below.
	 */
	@ViewInject(R.id.approvedetail_related_layout1)
	private LinearLayout approvedetail_related_layout1;

	@ViewInject(R.id.approvedetail_related_layout2)
	private LinearLayout approvedetail_related_layout2;
	/**
	 * Content view of the most recent approve or turn popup. onActivityResult writes the picked
	 * approver's name into it. setCountShow reads only static View constants through it, so a null
	 * value does no harm there.
	 */
	View view;
	@ViewInject(R.id.layout_attachment)
	private View layout_attachment;
	/**
	 * Fold toggle label; onLookallclick switches it between 收起 and 查看全部.
	 */
	@ViewInject(R.id.look_all)
	private TextView look_all;
	@ViewInject(R.id.look_all_layout)
	private LinearLayout look_all_layout;

	@ViewInject(R.id.ll_buchong)
	private LinearLayout ll_buchong;

	/**
	 * Opens the add-content screen through onBuchongClick.
	 */
	@ViewInject(R.id.tv_buchong)
	private TextView tv_buchong;
	/** 折叠的标志 **/
	private boolean is_fold = false;
	int position;

	/**
	 * Opens the add-content screen for this record. mAuditId comes from the audit_id extra read in
	 * init.
	 */
	@OnClick(R.id.tv_buchong)
	private void onBuchongClick() {
		Intent intent = new Intent(this, ApproveAddContent.class);
		intent.putExtra("audit_id", mAuditId);
		startActivity(intent);
	}

	/**
	 * is_fold true means the section is hidden: a click then shows it with 收起, and a second click
	 * hides it with 查看全部. initRelatedData sets the starting state after each fetch.
	 */
	@OnClick(R.id.look_all)
	private void onLookallclick(View v) {
		if (is_fold) {
			related_layout.setVisibility(View.VISIBLE);
			look_all.setText("收起");
			is_fold = false;
			setFoldArrow();
		} else {
			related_layout.setVisibility(View.GONE);
			look_all.setText("查看全部");
			is_fold = true;
			setUnFoldArrow();
		}

	}

	/**
	 * Arrow for the open state. setCompoundDrawables draws with the drawable's current bounds,
	 * which start empty, so setBounds gives them the drawable's minimum size.
	 */
	private void setFoldArrow() {
		Drawable drawable = getResources().getDrawable(R.drawable.dialog_fold);
		// / 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		look_all.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Arrow for the folded state, given bounds the same way as setFoldArrow.
	 */
	private void setUnFoldArrow() {
		Drawable drawable = getResources()
				.getDrawable(R.drawable.dialog_unfold);
		// / 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		look_all.setCompoundDrawables(null, null, drawable, null);
	}

	/** 请求详情的id **/
	private String mAuditId;

	/**
	 * URL of the image shown inline under the content. setAttachmentView removes attachments with
	 * this URL from the grid so the image is not shown twice. It is only assigned when initData
	 * finds such an image.
	 */
	String content_imageurl;
	String content_imagename;
	/**
	 * Created again by every initData call and reused for the avatar and the inline image.
	 */
	BitmapUtils mBitmapUtils;
	/**
	 * Logged-in user, read once in init. Most request methods read AppLoader's current user again
	 * when they run.
	 */
	UserInfo info;
	/**
	 * Injection must come before init, because init writes to injected views and starts the fetch.
	 * onResume also fetches, so the first start sends the detail request twice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
		// The observer is an inner object that refers to this activity; onDestroy unregisters it.
		MessageObserver.getInstance().registerObserver(observer, new ObserverFilter("com.altavex.net.notice"));
		
	}

	/**
	 * Sets the visibility, labels, icons and colours of the agree, disagree and turn buttons from
	 * item's flags, then updates the chat badge. Type ids 24 and 25 take the first branch and all
	 * other types take the second. The can_cancel_by_myself block after both branches runs for
	 * every type. Each block overwrites what earlier blocks set, so the order of the blocks
	 * decides the result.
	 */
	private void setCountShow() {
		if("24".equals(item.getAudit_type_id())||"25".equals(item.getAudit_type_id())){
			// Without cancel rights, agree and disagree are shown first and agree gets the green
			// 同意 label. The approver check below can hide them again.
			if(!item.isCan_cancel_by_myself()){
				mDisagreeLayout.setVisibility(View.VISIBLE);
				mAgreeLayout.setVisibility(View.VISIBLE);
				// This test repeats the outer one, so inside this branch the turn button always
				// ends up hidden.
				if("24".equals(item.getAudit_type_id())||"25".equals(item.getAudit_type_id())){
					mTurnLayout.setVisibility(View.GONE);
				}else{
					mTurnLayout.setVisibility(View.VISIBLE);
				}
				tvAgreeTxt.setText("同意");
				Drawable select_nomal = getResources().getDrawable(
						R.drawable.shenpi_agree);
				// 必须设置图片大小，否则不显示
				select_nomal.setBounds(0, 0, select_nomal.getMinimumWidth(),
						select_nomal.getMinimumHeight());
				tvAgreeTxt.setCompoundDrawables(select_nomal, null, null, null);
				tvAgreeTxt.setTextColor(getResources().getColor(R.color.text_green));
			}
			// 当前用户在审批人列表中的处理状态
			int myStatus = 0;
			// Scans every approver and keeps the status of the last entry whose executer id equals
			// the user's id. It stays 0 when the user is not in the list.
			for (int i = 0; i < item.getAudit_person_list().size(); i++) {
				if (item.getAudit_person_list().get(i).getExecuter_id().equals(info.getUser_id())) {
					myStatus = item.getAudit_person_list().get(i).getStatus();
				}
			}
			// 发起人不能取消，或审批人已处理过时，隐藏操作按钮
			if (info.getUser_id().equals(item.getU_id()) && !item.isCan_cancel_by_myself()
					|| !info.getUser_id().equals(item.getU_id()) && myStatus != 0) {
				// && binds tighter than ||, so this runs when the user is the starter and cannot
				// cancel, or is not the starter and already has a nonzero status. Only the starter
				// of a record still at status 0 keeps the disagree button, relabelled 补充内容.
				mDisagreeLayout.setVisibility(View.GONE);
				mAgreeLayout.setVisibility(View.GONE);
				mTurnLayout.setVisibility(View.GONE);
				UserInfo user = AppLoader.getInstance().getmUserInfo();
				if (user.getUser_id().equals(item.getU_id()) && item.getStatus() == 0) {
					mDisagreeLayout.setVisibility(View.VISIBLE);
					tvDisAgreeTxt.setText("补充内容");
					tvDisAgreeTxt.setCompoundDrawables(getDrawableLeft(R.drawable.shenpi_add), null, null, null);
					tvDisAgreeTxt.setTextColor(getResources().getColor(R.color.title_bg));
				} else {
					mDisagreeLayout.setVisibility(View.GONE);
				}
			}
			
		}else{
			// For other types, turn rights alone show only the agree button, labelled 选审批人.
			// onAgreeClick then opens the contact picker under request code 100.
			if (item.isCan_turn_next_audit_person()) {
				mAgreeLayout.setVisibility(View.VISIBLE);
				mDisagreeLayout.setVisibility(View.GONE);
				tvAgreeTxt.setText("选审批人");
				Drawable selectDown = getResources().getDrawable(
						R.drawable.shenpi_next);
				// 必须设置图片大小，否则不显示
				selectDown.setBounds(0, 0, selectDown.getMinimumWidth(),
						selectDown.getMinimumHeight());
				tvAgreeTxt.setCompoundDrawables(selectDown, null, null, null);
				tvAgreeTxt.setTextColor(getResources().getColor(R.color.title_bg));
			}
			// Runs after the turn block and overwrites it. With both flags set, agree ends as 同意
			// and disagree is shown as 不同意. The turn button is shown here because type ids 24 and
			// 25 never reach this branch.
			if (item.isCan_operation()) {
				mDisagreeLayout.setVisibility(View.VISIBLE);
				mAgreeLayout.setVisibility(View.VISIBLE);
				tvDisAgreeTxt.setText("不同意");
				if("24".equals(item.getAudit_type_id())||"25".equals(item.getAudit_type_id())){
					mTurnLayout.setVisibility(View.GONE);
				}else{
					mTurnLayout.setVisibility(View.VISIBLE);
				}
				tvAgreeTxt.setText("同意");
				Drawable select_nomal = getResources().getDrawable(
						R.drawable.shenpi_agree);
				// 必须设置图片大小，否则不显示
				select_nomal.setBounds(0, 0, select_nomal.getMinimumWidth(),
						select_nomal.getMinimumHeight());
				tvAgreeTxt.setCompoundDrawables(select_nomal, null, null, null);
				tvAgreeTxt.setTextColor(getResources().getColor(R.color.text_green));
			}
			// Only when all four flags are false are all three buttons hidden. The starter then
			// gets disagree back as 补充内容 while the status is 0, and stays without buttons
			// otherwise.
			if ((!item.isCan_cancel_by_myself())
					&& (!item.isCan_turn_next_audit_person())
					&& (!item.isCan_operation())
					&& (!item.isCan_operation_leave())) {
				mDisagreeLayout.setVisibility(View.GONE);
				mAgreeLayout.setVisibility(View.GONE);
				mTurnLayout.setVisibility(View.GONE);
				UserInfo user = AppLoader.getInstance().getmUserInfo();
				if (user.getUser_id().equals(item.getU_id())) {
					if (item.getStatus() == 0) {
						mDisagreeLayout.setVisibility(View.VISIBLE);
						tvDisAgreeTxt.setText("补充内容");
						Drawable select_nomal = getResources().getDrawable(
								R.drawable.shenpi_add);
						// 必须设置图片大小，否则不显示
						select_nomal.setBounds(0, 0,
								select_nomal.getMinimumWidth(),
								select_nomal.getMinimumHeight());
						tvDisAgreeTxt.setCompoundDrawables(select_nomal, null,
								null, null);
						tvDisAgreeTxt.setTextColor(getResources().getColor(R.color.title_bg));
					} else {
						mDisagreeLayout.setVisibility(View.GONE);
					}
				}

			}

		}
		
		
		
		// Cancel rights override every earlier choice: agree becomes the red 取消审批 and disagree
		// becomes 补充内容. The last check keeps disagree only for the starter of a record still at
		// status 0; for example, an approver with cancel rights sees only 取消审批.
		if (item.isCan_cancel_by_myself()) {
			mDisagreeLayout.setVisibility(View.VISIBLE);
			mAgreeLayout.setVisibility(View.VISIBLE);
			tvAgreeTxt.setText("取消审批");
			Drawable select_nomal = getResources().getDrawable(
					R.drawable.shenpi_not_agree);
			// 必须设置图片大小，否则不显示
			select_nomal.setBounds(0, 0, select_nomal.getMinimumWidth(),
					select_nomal.getMinimumHeight());
			tvAgreeTxt.setCompoundDrawables(select_nomal, null, null, null);
			tvAgreeTxt.setTextColor(getResources().getColor(R.color.red));
			tvDisAgreeTxt.setText("补充内容");
			Drawable selectAdd = getResources().getDrawable(
					R.drawable.shenpi_add);
			// 必须设置图片大小，否则不显示
			selectAdd.setBounds(0, 0, selectAdd.getMinimumWidth(),
					selectAdd.getMinimumHeight());
			tvDisAgreeTxt.setCompoundDrawables(selectAdd, null, null, null);
			tvDisAgreeTxt.setTextColor(getResources().getColor(R.color.title_bg));
			UserInfo user = AppLoader.getInstance().getmUserInfo();
			if (user.getUser_id().equals(item.getU_id()) && item.getStatus() == 0) {
				mDisagreeLayout.setVisibility(View.VISIBLE);
				tvDisAgreeTxt.setText("补充内容");
				tvDisAgreeTxt.setCompoundDrawables(getDrawableLeft(R.drawable.shenpi_add), null, null,
						null);
				tvDisAgreeTxt.setTextColor(getResources().getColor(R.color.title_bg));
			} else {
				mDisagreeLayout.setVisibility(View.GONE);
			}

		}
		// 聊天的计数
		if (chatCount == 0) {
			// GONE and VISIBLE are static constants, so reading them through the view field works
			// even before any popup has been inflated.
			chat_count3.setVisibility(view.GONE);
		} else {
			chat_count3.setVisibility(view.VISIBLE);
			chat_count3.setBackgroundResource(R.drawable.textview_bg_red_corcle);
			// Counts above 99 are capped in the label: 120 shows as 99+, and 7 shows as 7.
			chat_count3
					.setText(chatCount > 99 ? "99+" : String.valueOf(chatCount));
		}
	}

	/**
	 * Returns the drawable with bounds set to its minimum size, which setCompoundDrawables needs
	 * in order to draw it.
	 */
	private Drawable getDrawableLeft(int resource) {
		Drawable select_nomal = getResources().getDrawable(
				resource);
		// 必须设置图片大小，否则不显示
		select_nomal.setBounds(0, 0, select_nomal.getMinimumWidth(),
				select_nomal.getMinimumHeight());
		return select_nomal;
	}

	/**
	 * Matches the registration in onCreate, so notifications stop reaching this activity once it
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		MessageObserver.getInstance().unregisterObserver(observer);
	}

	/**
	 * Refetches on every return, so changes made on screens opened from here, such as added
	 * content, show when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获取审批详情
		getApprovesdetail();
	}

	/**
	 * 功能: 获取审批详情的数据
	 */
	private void getApprovesdetail() {
		// Shows the dialog and clears any failure state before sending. Each callback path
		// dismisses the dialog again.
		dialog.show();
		listview.setVisibility(View.VISIBLE);
		mLoadFailLayout.setVisibility(View.GONE);
		// Timeout of 30 * 1000 milliseconds, or 30 seconds; agreeApprove uses the same value, and
		// the other requests use HttpUtils' default.
		HttpUtils httpUtils = new HttpUtils(30 * 1000);
		UserInfo user = AppLoader.getInstance().getmUserInfo();
		String url = UrlUtils.getUrl("getApprovesdetail", mAuditId,
				user.getUser_id());
		httpUtils.send(HttpMethod.GET, url, new ParamUtils()
				.getBaseRequestParams(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				dialog.dismiss();
				if (Parser.isSuccess(responseInfo)) {
					// If the parsed record is null, the screen keeps its previous contents and
					// only the dialog closes.
					item = Parser.toDataEntity(responseInfo, ApproveDetail.class);
					if (item != null) {
						strType = item.getAudit_type_id();
						attachmentsList = item.getAttachment_list();
						list = item.getAudit_person_list();
						initData();
						// 设置附件
						setAttachmentView(new ArrayList<Attachment>(item.getAttachment_list()));
						initRelatedData();
						// A new adapter is built around the fresh approver list on every
						// successful fetch.
						adapter = new ApproveDetailAdapter(
								ApprovalDetailActivity.this, list,
								item.getU_id(), item.getAudit_id(),0);
						listview.setAdapter(adapter);

					}

				} else {

					// Any error response hides the menu button. Error code 305 also replaces the
					// scroll content with mTvempty showing the server message; other codes only
					// show that message as a toast.
					findViewById(R.id.iv_operate).setVisibility(View.INVISIBLE);
					if (Parser.getErrorCode(responseInfo) == 305) {
						mTvempty.setVisibility(View.VISIBLE);
						findViewById(R.id.scrollView1)
								.setVisibility(View.GONE);
						findViewById(R.id.iv_operate).setVisibility(
								View.INVISIBLE);

						mTvempty.setText(Parser.getMsg(responseInfo.result));
					} else {
						ToastUtils.show(ApprovalDetailActivity.this,
								Parser.getMsg(responseInfo.result));
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				// A network failure shows the failure layout in place of the approver list.
				showLoadFailLayout();
				ToastUtils
						.show(ApprovalDetailActivity.this, R.string.request_failed);
			}
		});

	}

	/**
	 * Empty-state text, used only for error code 305.
	 */
	@ViewInject(R.id.tv_empty)
	private TextView mTvempty;

	/**
	 * Fills the related-approval and supplement lists from item. When both are empty, the section
	 * and its toggle are hidden and is_fold is set to true. Otherwise the section starts open with
	 * 收起. Each list's wrapper is hidden on its own when that list is empty: one related approval
	 * and no supplements shows only the first wrapper.
	 */
	protected void initRelatedData() {
		// 关联审批
		if ((item.getRelated_list().size() == 0)
				&& (item.getSupplement_list().size() == 0)) {
			related_layout.setVisibility(View.GONE);
			look_all.setVisibility(View.GONE);
			is_fold = true;
		} else {
			related_layout.setVisibility(View.VISIBLE);
			look_all.setText("收起");
			look_all.setVisibility(View.VISIBLE);
			setFoldArrow();
			is_fold = false;
		}
		// 关联审批或者补充内容为空的时候 隐藏对应的线条
		approvedetail_related_layout1
				.setVisibility((item.getRelated_list().size() == 0) ? View.GONE
						: View.VISIBLE);
		approvedetail_related_layout2
				.setVisibility((item.getSupplement_list().size() == 0) ? View.GONE
						: View.VISIBLE);

		// The click listener reads this field at click time, so a tapped position indexes the list
		// from the latest fetch.
		related_list = item.getRelated_list();
		mRelatedApproveAdapter = new RelatedApproveAdapter(related_list,
				ApprovalDetailActivity.this);
		relate_listview.setAdapter(mRelatedApproveAdapter);
		relate_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens the simple detail screen with the related record's id and this record's
				// id.
				Intent intent = new Intent();
				intent.setClass(ApprovalDetailActivity.this,
						ApprovalDetailActivitySimple.class);
				intent.putExtra("audit_id_relate", related_list.get(arg2)
						.getAudit_rela_id());
				intent.putExtra("audit_id", mAuditId);
				startActivity(intent);
			}
		});
		// 补充内容
		related_add_list = item.getSupplement_list();
		mSupplementAdapter = new SupplementAdapter(related_add_list,
				ApprovalDetailActivity.this);
		relate_add_listview.setAdapter(mSupplementAdapter);
	}

	// 关联计划的适配器
	RelatedApproveAdapter mRelatedApproveAdapter;
	/**
	 * These start as empty lists and are replaced by item's lists in initRelatedData.
	 */
	List<RelatedApprove> related_list = new ArrayList<RelatedApprove>();

	// 补充内容的适配器
	SupplementAdapter mSupplementAdapter;
	List<Supplement> related_add_list = new ArrayList<Supplement>();

	/**
	 * 功能: 初始化布局对象
	 */
	private void init() {

		// Both dialogs must exist before getApprovesdetail at the end of init, because it shows
		// dialog at once.
		dialog = DialogUtil.getprocessDialog(this, "请稍后...");
		mLoginDialog = DialogUtil.getprocessDialog(this, "请稍后...");
		info = AppLoader.getInstance().getmUserInfo();
		// mAuditId must be set before the chat screen or the fetch starts, since both send it.
		mAuditId = getIntent().getStringExtra("audit_id");
		is_speak = getIntent().getBooleanExtra("is_speak", false);
		title.setText("审批详情");
		mOperate.setVisibility(View.VISIBLE);
		mOperate.setImageResource(R.drawable.menu_icon);
		// This listener is set after ViewUtils.inject, so it replaces the one the OnClick
		// annotation installed; both call onOperateClick.
		mOperate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onOperateClick(v);
			}
		});
		// With the is_speak extra, the chat screen opens before the detail has loaded, since it
		// needs only mAuditId.
		if (is_speak) {
			toSpeakActivity();
		}
		getApprovesdetail();

	}

	/**
	 * 功能: 设置附件的view
	 */
	private void setAttachmentView(List<Attachment> list) {
		// Builds the attachment grid. A null or empty list hides the whole block. Otherwise
		// attachments are regrouped from attachmentsList with images first. Images with
		// source_type 0 are dropped because initData shows them inline, and the entry matching
		// content_imageurl is removed.
		if ((list == null) || (list.size() == 0)) {
			layout_attachment.setVisibility(View.GONE);
			return;
		} else {
			layout_attachment.setVisibility(View.VISIBLE);
		}
		final List<Attachment> tempList = new ArrayList<Attachment>();
		final List<Attachment> imageList = new ArrayList<Attachment>();

		// 把图片和文件区分开，图片在前
		for (Attachment item : attachmentsList) {
			// The loop variable item hides the field of the same name inside this loop.
			if (Util.isImage(item.getAttach_url())) {
				if (item.getSource_type() != 0) {
					imageList.add(item);
				}
			} else {
				tempList.add(item);
			}
		}
		// The parameter is refilled in place. For example, [file A, image B of type 1, image C of
		// type 0] becomes [B, A].
		list.clear();
		list.addAll(imageList);
		list.addAll(tempList);
		// Drops the image already shown inline, matched by URL. When content_imageurl is null,
		// equals never matches.
		for(int i = 0;i<list.size();i++){
			if(list.get(i).getAttach_url().equals(content_imageurl)){
				list.remove(i);
			}
		}
		// 构造适配器
		if (list.size() > 0) {
			// Click handling depends on position: indexes below imageList.size() open the
			// previewer over imageList, and the rest pass their name and URL to Util.showMenu.
			ImageAdapter tempAdapter = new ImageAdapter(list,
					ApprovalDetailActivity.this);
			gv_attachments.setAdapter(tempAdapter);
			gv_attachments.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (position < imageList.size()) {
						showPrvImage(imageList, position);
					} else {
						Util.showMenu(ApprovalDetailActivity.this, list
								.get(position).getAttach_name(), list.get(
								position).getAttach_url());
					}

				}
			});
		} else {
			// When nothing is left, only the grid is hidden and the attachment block stays
			// visible.
			gv_attachments.setVisibility(View.GONE);
		}

	}
	/**
	 * Starts the image previewer with every URL of the given list and the tapped position. That
	 * entry's name and attach type go as extra_nickname and extra_uid, so position must be a valid
	 * index.
	 */
	private void showPrvImage(List<Attachment> imageList, int position) {
		Intent intent = new Intent();
		intent.setClass(ApprovalDetailActivity.this,
				ImagePreviewActivity.class);
		String[] url = new String[imageList.size()];
		for (int i = 0; i < imageList.size(); i++) {

			url[i] = imageList.get(i).getAttach_url();
		}
		intent.putExtra("extra_urls", url);
		intent.putExtra("EXTRA_POS", position);
		intent.putExtra("extra_nickname", imageList.get(position).getAttach_name());
		intent.putExtra("extra_uid", imageList.get(position).getAttach_type());
		startActivity(intent);
	}

	@OnClick(R.id.relate_rl)
	public void onContentClick(View v) {

	}

	/**
	 * Fills the header, content, inline image, follow icon and status stamp from item, then calls
	 * setCountShow for the buttons. disagreeapprove, nextAuditPerson and alterAuditPerson call it
	 * again after editing item locally, so it redraws from the record as it stands.
	 */
	private void initData() {

		mBottomView.setVisibility(View.VISIBLE);
		mBitmapUtils = Util.getBitmapUtils(ApprovalDetailActivity.this, R.drawable.talk_portrait);
		mBitmapUtils.display(head_image, item.getU_head_img());
		// 用户名
		name.setText(item.getU_name());
		// 审批类型
		// 默认情况
		approval_classify.setText(item.getAudit_type_name());
		approval_classify
				.setBackgroundResource(R.drawable.textview_approval_classify_nomal);
		// 时间
		time.setText(Util.getTimeLine(item.getCreated_time()));

		// 审批单编号
		audit_no.setText("审批单编号：" + item.getAudit_no());

		// 审批内容
		content.setText(item.getAudit_content());

		// 图片设置
		if (item.getAttachment_list().size() > 0) {
			// A single image attachment is shown inline whatever its source_type. With several
			// attachments, images with source_type 0 are collected and the last one is shown. For
			// example, [image X, document, image Y], both images of type 0, shows Y and previews
			// at index 1.
			final List<Attachment> imageList = new ArrayList<Attachment>();
			if (item.getAttachment_list().size() == 1
					&& Util.isImage(item.getAttachment_list().get(0)
							.getAttach_url())) {
				// content_imagename is assigned only in this branch.
				content_imageurl = item.getAttachment_list().get(0)
						.getAttach_url();
				content_imagename = item
						.getAttachment_list().get(0).getAttach_name();
				mBitmapUtils.display(attachment_image, content_imageurl);
				imageList.add(item.getAttachment_list().get(0));
				attachment_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPrvImage(imageList, 0);
					}

				});
			} else {
				// 遍历list,如果是非系统消息的图片 单独显示在内容下面
				String image_url = "";
				// The loop variable item hides the field here too, so the list is read before the
				// loop starts.
				for (Attachment item : item.getAttachment_list()) {
					if (Util.isImage(item.getAttach_url())&&(item.getSource_type()==0)) {
						imageList.add(item);
					}
				}
				for (int i = 0; i < imageList.size(); i++) {
					if (imageList.get(i).getSource_type() == 0) {
						image_url = imageList.get(i).getAttach_url();
					}
				}
				if (!TextUtils.isEmpty(image_url)) {
					content_imageurl = image_url;
					mBitmapUtils.display(attachment_image, content_imageurl);
					attachment_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPrvImage(imageList, imageList.size() - 1);
						}
					});
				} else {
					attachment_image.setVisibility(View.GONE);
				}
			}
		} else {
			attachment_image.setVisibility(View.GONE);
		}
		// The icon follows is_concern; AddAttentionClick flips both after a successful request.
		if (item.isIs_concern()) {
			favourite.setImageResource(R.drawable.favourite_cancel);
		} else {
			favourite.setImageResource(R.drawable.favourite_add);
		}
		// favourite is the only view given this activity as its click listener, so onClick does
		// not need to check the view.
		favourite.setOnClickListener(this);
		// Status values other than 0, 10, 20 and 30 keep whatever stamp was shown before.
		int status = item.getStatus();

		// 审批状态
		if (status == 0) {
			// 未处理
			approve_status.setImageResource(R.drawable.shenpi_stamp_not_dealwith);
		} else if (status == 10) {
			// 同意
			approve_status.setImageResource(R.drawable.shenpi_stamp_agree);
		} else if (status == 20) {
			// 不同意
			approve_status.setImageResource(R.drawable.shenpi_stamp_not_agree);
		} else if (status == 30) {
			// 取消
			approve_status.setImageResource(R.drawable.shenpi_stamp_cancel);
		}

		// The comment count from the server sets the badge in setCountShow; the observer can later
		// raise it from 0 to 1.
		chatCount = item.getComm_count();

		setCountShow();
	}

	/**
	 * Opens the same chat screen that the is_speak extra opens.
	 */
	@OnClick(R.id.iv_speak_tag)
	private void onSpeak3Click(View v) {
		toSpeakActivity();
	}

	/**
	 * The chat screen gets the audit id as speak_id and speak_type 2.
	 */
	private void toSpeakActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("speak_id", mAuditId);
		intent.putExtra("speak_type", 2);
		startActivity(intent);
	}

	@OnClick(R.id.tv_agree)
	private void onAgreeClick(View view) {

		// Does nothing until a record has loaded.
		if (item != null) {
			// Cancelling is offered only when the user may cancel, approvlstatus is 0, and the
			// record has exactly one approver who has not acted. For example, two approvers skip
			// straight to the checks below.
			if (item.isCan_cancel_by_myself() && approvlstatus == 0
					&& list.size() == 1 && list.get(0).getStatus() == 0) {
				showCancelMenu();
			} else {
				// Request code 100 picks a replacement approver, which alterAuditPerson applies.
				// With can_operation the button reads 同意, so only the approve popup opens.
				if (item.isCan_turn_next_audit_person() && !item.isCan_operation()) {
					Intent intent = new Intent();
					intent.setClass(ApprovalDetailActivity.this,
							ContactsActivity.class);
					intent.putExtra("executer_type", 2);
					startActivityForResult(intent, 100);
				}
				// && binds tighter than ||, so the cancel-rights check applies only to type ids 24
				// and 25. For example, a type 4 record opens the approve popup even without
				// can_operation.
				if (item.isCan_operation()
						|| ("4").equals(item.getAudit_type_id())
						|| ((("24").equals(item.getAudit_type_id()))
								|| ("25").equals(item.getAudit_type_id()))
								&& (!item.isCan_cancel_by_myself())) {
					showApproveMenu(true);
				}
			}
		}
	}

	@OnClick(R.id.layout_turn)
	private void onTurnClick(View view) {

		// The turn popup opens at once; the next approver is picked inside it.
		showApproveNext();
	}

	@OnClick(R.id.tv_disagree)
	private void onDisAgreeClick(View view) {
		// The label written by setCountShow chooses the action. Only the exact text 不同意 opens the
		// disagree popup; 补充内容 or any other text opens the add-content screen.
		if (tvDisAgreeTxt.getText().equals("不同意")) {
			showApproveMenu(false);
		} else {
			Intent intent = new Intent(this, ApproveAddContent.class);
			intent.putExtra("audit_id", mAuditId);
			startActivity(intent);

		}

	}

	/**
	 * Shared by the cancel, approve and turn popups. Each show replaces it, and the request
	 * callbacks dismiss whichever popup is current.
	 */
	PopupWindow popupWindow;

	/**
	 * 功能: 撤销审批时的menu
	 */
	private void showCancelMenu() {

		// The confirm popup is 60% of the screen width, so a 1080-pixel display gives 648 pixels.
		// Confirm dismisses it and calls auditCancel; cancel only dismisses it.
		View menuView = LayoutInflater.from(ApprovalDetailActivity.this)
				.inflate(R.layout.popuwindow_confirm_or_cancel, null);
		View parent = LayoutInflater.from(ApprovalDetailActivity.this).inflate(
				R.layout.activity_approvaldetail, null);
		WindowManager wManager = getWindowManager();
		int width = wManager.getDefaultDisplay().getWidth();
		popupWindow = new PopupWindow(menuView, (int) (width * 0.6),
				LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) menuView.findViewById(R.id.title);
		title.setText("确定要取消审批吗？");
		TextView cancel = (TextView) menuView.findViewById(R.id.cancel);
		TextView confirm = (TextView) menuView.findViewById(R.id.confirm);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				auditCancel();

			}
		});
		// Dims the screen through PopupWindowUtil. The dismiss listener restores it whether the
		// popup closes by a button or by an outside touch.
		PopupWindowUtil.setBackground(this);
		// The empty background drawable lets outside touches and the back key close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				PopupWindowUtil.restoreBackground(ApprovalDetailActivity.this);

			}
		});

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.iv_operate)
	private void onOperateClick(View view) {
		// Builds the menu with item ids 18 and 193, which onItemSelected dispatches on. Id 18 is
		// left out for type id 4.
		if (item != null) {
			PopupMenu menu = new PopupMenu(ApprovalDetailActivity.this, this,
					160);
			menu.setOnItemSelectedListener(this);
			if (!strType.equals("4")) {
				// 类型为4时不显示转发
				menu.add(18, R.string.send_to, R.drawable.approve_new_senders);
			}
			menu.add(193, R.string.approve_number, R.drawable.approve_new_number);
			menu.show(mOperate, 0, 15);
		}
	}

	@OnClick(R.id.back)
	private void setBackClick(View v) {
		finish();
	}

	/**
	 * The parameter item hides the field, so the record is reached as this.item.
	 */
	@Override
	public void onItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 18:// 发送给谁的集合
			UserInfo info = AppLoader.getInstance().getmUserInfo();
			// is_in is true when the user appears among the approvers. The list screen gets
			// is_speak true only if the user is an approver or the starter and the status is still
			// 0. For example, the starter of a status-10 record gets false.
			boolean is_in = false;
			for (int i = 0; i < this.item.getAudit_person_list().size(); i++) {
				AuditPerson audit_item = this.item.getAudit_person_list()
						.get(i);
				if (info.getUser_id().equals(audit_item.getExecuter_id())) {
					is_in = true;
					break;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("approve_item", this.item.getAudit_id());
			intent.putExtra("audit_type_id",
					this.item.getAudit_type_id());
			if ((is_in
					|| info.getUser_id().equals(this.item.getU_id()))
					&& this.item.getStatus() == 0) {
				intent.putExtra("is_speak", true);

			} else {
				intent.putExtra("is_speak", false);
			}
			intent.setClass(this, ApprovalPersonListActivity.class);
			startActivity(intent);
			break;
		case 193:// 审批单
			// Opens the approval-number screen with the record's number under Const.APPROVE_NO.
			Intent i = new Intent();
			i.setClass(this, ApprovalNumberActivity.class);
			i.putExtra(Const.APPROVE_NO, this.item.getAudit_no());
			startActivity(i);
			break;

		}

	}

	@Override
	public void onClick(View v) {
		// Each click sends a toggle request; the icon changes only after the server replies.
		AddAttentionClick();
	}

	/**
	 * 加载失败
	 */
	private void showLoadFailLayout() {
		// Counterpart of the reset at the start of getApprovesdetail.
		mLoadFailLayout.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);

	}

	/**
	 * 功能: 关注标记
	 */
	private void AddAttentionClick() {
		// Sends the same addconcern request for following and unfollowing. The reply handler uses
		// the is_concern value from before the request to choose the new state, icon and toast
		// text.
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("addconcern");
		ParamUtils params = new ParamUtils();
		// item is non-null here, because initData attaches the click listener only for a loaded
		// record.
		params.addBizParam("source_id", item.getAudit_id());
		params.addBizParam("source_type", source_type);
		params.addBizParam("u_id", info.getUser_id());
		params.addBizParam("u_name", info.getTrue_name());

		mHttpUtils.send(HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						if (Parser.isSuccess(responseInfo)) {
							if (item.isIs_concern()) {
								// 如果是关注状态点击按钮之后取消关注状态
								ToastUtils.show(ApprovalDetailActivity.this,
										"取消关注");
								item.setIs_concern(false);
								favourite
										.setImageResource(R.drawable.favourite_add);
							} else {
								// 如果是非关注状态点击按钮之后关注
								ToastUtils.show(ApprovalDetailActivity.this,
										"关注成功");
								item.setIs_concern(true);
								favourite
										.setImageResource(R.drawable.favourite_cancel);
							}

						} else {
							if (item.isIs_concern()) {
								ToastUtils.show(ApprovalDetailActivity.this,
										"取消关注失败");
							} else {
								ToastUtils
										.show(ApprovalDetailActivity.this, "关注失败");
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(ApprovalDetailActivity.this,
								R.string.request_failed);
					}
				});

	}

	/**
	 * 功能: 撤销审批
	 */
	private void auditCancel() {
		// Posts the cancellation with empty audit_content. Code 0 closes the screen; any other
		// code leaves it open with the server's message shown as a toast.
		dialog.show();

		UserInfo user = AppLoader.getInstance().getmUserInfo();
		HttpUtils httpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("auditcancel");
		ParamUtils paramUtils = new ParamUtils();
		paramUtils.addBizParam("audit_id", mAuditId);
		paramUtils.addBizParam("audit_content", "");
		paramUtils.addBizParam("u_id", user.getUser_id());

		httpUtils.send(HttpMethod.POST, url, paramUtils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						RespEntity<String> data = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(ApprovalDetailActivity.this,
								data.getMsg());
						if (data.getCode() == 0) {
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(ApprovalDetailActivity.this,
								R.string.request_failed);

					}
				});

	}

	/**
	 * Approve or disagree popup, chosen by agree. Disagree hides the next-approver row and
	 * prefills 不同意. Agree prefills 同意 and hides the row for type ids 24 and 25, and for type 4
	 * when can_operation_leave is set. Confirm calls agreeApprove or disagreeapprove; an emptied
	 * box falls back to the prefilled word.
	 */
	@SuppressLint("InflateParams")
	private void showApproveMenu(final boolean agree) {
		// An approver picked in an earlier popup is not shown here, so it must not be sent.
		mExecuter = null;
		// Kept in the view field so that onActivityResult can write the picked name into this
		// popup.
		view = LayoutInflater.from(ApprovalDetailActivity.this).inflate(
				R.layout.popuwindow_approve_deal, null);
		View parent = LayoutInflater.from(ApprovalDetailActivity.this).inflate(
				R.layout.activity_approvaldetail, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final EditText content = (EditText) view.findViewById(R.id.content);
		TextView confirm = (TextView) view.findViewById(R.id.sure);
		final RelativeLayout choose_executer = (RelativeLayout) view
				.findViewById(R.id.layout_executer);

		final TextView shenpiren = (TextView) view
				.findViewById(R.id.text_shenpiren);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		if (!agree) {
			// 不同意，隐藏 下一个审批人
			choose_executer.setVisibility(View.GONE);
			content.setText("不同意");

		} else {
			if(("24".equals(item.getAudit_type_id()))||("25".equals(item.getAudit_type_id()))){
				choose_executer.setVisibility(View.GONE);
			}
			if (("4".equals(item.getAudit_type_id()))
					&& item.isCan_operation_leave()) {
				choose_executer.setVisibility(View.GONE);
			}
			
			content.setText("同意");
		}
		// Moves the cursor after the prefilled word, to index 2 for both 同意 and 不同意.
		content.setSelection(content.getText().toString().length());
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String agree_text = content.getText().toString();
				if (agree) {
					if ((choose_executer.getVisibility() == View.VISIBLE)
							&& shenpiren.getText().toString().isEmpty()&&(!("24".equals(item.getAudit_type_id())))&&("25".equals(item.getAudit_type_id()))) {
						ToastUtil.showShort(ApprovalDetailActivity.this,
								"请选择下一个审批人");
					} else {
						// An empty box sends 同意 rather than empty content.
						if (TextUtils.isEmpty(agree_text)) {
							agreeApprove("同意");
						} else {
							agreeApprove(agree_text);
						}
					}
				} else {
					if (TextUtils.isEmpty(agree_text)) {
						// The disagree path uses the user read in init, not AppLoader's current
						// user.
						disagreeapprove(info.getUser_id(), info.getTrue_name(),
								"不同意");
					} else {
						disagreeapprove(info.getUser_id(), info.getTrue_name(),
								content.getText().toString());
					}
				}

			}
		});

		choose_executer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加处理人员
				Intent intent = new Intent();
				intent.setClass(ApprovalDetailActivity.this,
						ContactsActivity.class);
				intent.putExtra("executer_type", 2);
				// Request code 10 returns to onActivityResult, which fills mExecuter and the name
				// shown in this row.
				startActivityForResult(intent, 10);

			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Dismissal goes through this activity's onDismiss, which undoes the dimming from
		// setBackground.
		popupWindow.setOnDismissListener(this);
		setBackground();
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	@SuppressLint("InflateParams")
	private void showApproveNext() {
		// An approver picked in an earlier popup is not shown here, so it must not be sent.
		mExecuter = null;
		view = LayoutInflater.from(ApprovalDetailActivity.this).inflate(
				R.layout.popuwindow_approve_deal, null);
		// 查找最父的view
		View parent = LayoutInflater.from(ApprovalDetailActivity.this).inflate(
				R.layout.activity_approvaldetail, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 输入框
		final EditText content = (EditText) view.findViewById(R.id.content);
		TextView confirm = (TextView) view.findViewById(R.id.sure);
		// 选择人员
		final RelativeLayout choose_executer = (RelativeLayout) view
				.findViewById(R.id.layout_executer);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		// The turn popup reuses the approve layout. Confirm requires mExecuter, and trimmed empty
		// text falls back to 转审批人.
		content.setText("转审批");
		content.setSelection(content.getText().toString().length());
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExecuter == null) {
					ToastUtils.show(ApprovalDetailActivity.this,
							"请选择下一个审批人");
				} else {
					String agree_text = content.getText().toString().trim();
					if (TextUtils.isEmpty(agree_text)) {
						nextAuditPerson("转审批人");
					} else {
						nextAuditPerson(agree_text);
					}
				}

			}
		});

		// 点击下一个人，跳转到联系人的界面
		choose_executer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加处理人员
				Intent intent = new Intent();
				intent.setClass(ApprovalDetailActivity.this,
						ContactsActivity.class);
				intent.putExtra("executer_type", 2);
				// Uses the same request code 10 as the approve popup, so the pick lands in
				// mExecuter and in this popup's name row.
				startActivityForResult(intent, 10);

			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(this);
		popupWindow.setFocusable(true);
		// Unlike the approve popup, this one also closes on a touch outside it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		setBackground();
	}

	/**
	 * Dims the whole activity window to 65% opacity while a popup is open; restoreBackground sets
	 * it back to 1 when the popup is dismissed.
	 */
	private void setBackground() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.65f;
		getWindow().setAttributes(lp);
	}

	private void restoreBackground() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		restoreBackground();
	}

	/**
	 * 功能: 同意审批
	 */
	private void agreeApprove(final String content) {
		// Posts the approval with the text and, when allowed, the picked next approver. A refused
		// pick shows a toast and returns before any dialog or request.
		HttpUtils httpUtils = new HttpUtils(30 * 1000);
		ParamUtils mParamUtils = new ParamUtils();
		mParamUtils.addBizParam("audit_id", mAuditId);
		mParamUtils.addBizParam("audit_content", content);
		UserInfo user = AppLoader.getInstance().getmUserInfo();
		// The next-approver fields are sent empty when nothing was picked or the type id is 24 or
		// 25. Otherwise the pick is refused if it equals the starter, if the starter id is empty,
		// or if it is the user.
		if ((mExecuter == null)||(("24".equals(item.getAudit_type_id())))||("25".equals(item.getAudit_type_id()))) {
			mParamUtils.addBizParam("next_executer_id", "");
			mParamUtils.addBizParam("next_executer_name", "");
			mParamUtils.addBizParam("next_executer_login_id", "");
		} else {
			if (TextUtils.isEmpty(item.getU_id())
					|| item.getU_id().equals(mExecuter.getExecuter_id())) {
				ToastUtils.show(ApprovalDetailActivity.this, "审批人不能选择请求审批人");
				return;
			}
			if (user.getUser_id().equals(mExecuter.getExecuter_id())) {
				ToastUtils.show(ApprovalDetailActivity.this, "不能再选择自己作为审批人");
				return;
			}
			mParamUtils.addBizParam("next_executer_id",
					mExecuter.getExecuter_id());
			mParamUtils.addBizParam("next_executer_name",
					mExecuter.getExecuter_name());
			mParamUtils.addBizParam("next_executer_login_id",
					mExecuter.getExecuter_login_id());
		}
		// 显示dialog
		mLoginDialog.show();
		mParamUtils.addBizParam("u_id", user.getUser_id());
		mParamUtils.addBizParam("u_name", user.getTrue_name());
		String url = UrlUtils.getUrl("agreeApprove");
		httpUtils.send(HttpMethod.POST, url, mParamUtils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 关闭dialog
						mLoginDialog.dismiss();
						RespEntity<String> data = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(getApplicationContext(), data.getMsg());
						// On code 0 the popup closes and item is marked as status 10, no longer
						// operable. The first approver entry is updated if it belongs to the user,
						// and a pending entry for the pick goes in front. getApprovesdetail then
						// reloads, and the new record replaces these local changes when it
						// arrives.
						if (data.getCode() == 0) {
							// 在这儿刷新当前页面
							popupWindow.dismiss();
							item.setCan_operation(false);
							item.setStatus(10);
							UserInfo user = AppLoader.getInstance()
									.getmUserInfo();
							// 只检查列表中的第一个审批人
							Iterator<AuditPerson> iterator = item.getAudit_person_list().iterator();
							if (iterator.hasNext()) {
								AuditPerson auditPerson = iterator.next();
								if (user.getUser_id().equals(
										auditPerson.getExecuter_id())) {
									auditPerson.setStatus(10);
									auditPerson.setAudit_content(content);
									auditPerson.setAudit_time(Util.getCurrenttime());
								}
							}
							if (mExecuter != null) {
								AuditPerson p = new AuditPerson();
								p.setAudit_content("");
								p.setExecuter_head_img(mExecuter.getImg());
								p.setExecuter_id(mExecuter.getExecuter_id());
								p.setExecuter_name(mExecuter.getExecuter_name());
								p.setStatus(0);
								// Index 0 places the picked approver before every existing entry,
								// with status 0 and empty content.
								item.getAudit_person_list().add(0, p);
							}
							adapter.notifyDataSetChanged();
							getApprovesdetail();
						} else {
							ToastUtils.show(ApprovalDetailActivity.this,
									Parser.getMsg(responseInfo.result));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 关闭dialog
						mLoginDialog.dismiss();
						ToastUtils.showCenter(getApplicationContext(), "请求失败");
					}
				});

	}

	/**
	 * 功能: 不同意审批
	 */
	private void disagreeapprove(final String uid, final String uname,
			final String content) {
		// 显示dialog
		mLoginDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		ParamUtils mParamUtils = new ParamUtils();
		mParamUtils.addBizParam("audit_id", mAuditId);
		mParamUtils.addBizParam("audit_content", content);
		mParamUtils.addBizParam("u_id", uid);
		mParamUtils.addBizParam("u_name", uname);
		String url = UrlUtils.getUrl("disagreeapprove");
		httpUtils.send(HttpMethod.POST, url, mParamUtils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mLoginDialog.dismiss();
						RespEntity<String> data = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(getApplicationContext(), data.getMsg());
						if (data.getCode() == 0) {
							// 在这儿刷新当前页面
							popupWindow.dismiss();
							item.setCan_operation(false);
							item.setCan_turn_next_audit_person(false);

							item.setStatus(20);
							List<AuditPerson> list = item.getAudit_person_list();
							// 只检查列表中的第一个审批人
							Iterator<AuditPerson> iterator = list.iterator();
							if (iterator.hasNext()) {
								AuditPerson auditPerson = iterator.next();
								if (uid.equals(auditPerson.getExecuter_id())) {
									auditPerson.setStatus(20);
									auditPerson.setAudit_content(content);
									auditPerson.setAudit_time(Util.getCurrenttime());
								}
							}
							// The local variable named list hides the field, so the field is
							// reassigned through the qualified name.
							ApprovalDetailActivity.this.list= item.getAudit_person_list();
							initData();
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.show(ApprovalDetailActivity.this,
									Parser.getMsg(responseInfo.result));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mLoginDialog.dismiss();
						ToastUtils.showCenter(getApplicationContext(), "请求失败");
					}
				});

	}

	/**
	 * Passes the record to mExecuter, which must be set; the confirm in showApproveNext checks
	 * this. On code 0, all three action flags are cleared and the first entry records the next
	 * approver's name. If that entry is the user, it also gets status 40 with the text and time. A
	 * pending entry for the new approver then goes in front before the redraw.
	 */
	public void nextAuditPerson(final String content) {
		HttpUtils httpUtils = new HttpUtils();
		ParamUtils utils = new ParamUtils();
		UserInfo user = AppLoader.getInstance().getmUserInfo();
		utils.addBizParam("audit_id", mAuditId);
		utils.addBizParam("audit_content", content);
		utils.addBizParam("u_id", user.getUser_id());
		utils.addBizParam("u_name", user.getTrue_name());
		utils.addBizParam("next_executer_id", mExecuter.getExecuter_id());
		utils.addBizParam("next_executer_name", mExecuter.getExecuter_name());
		String url = UrlUtils.getUrl("nextauditperson");
		httpUtils.send(HttpMethod.POST, url, utils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 取消dialog
						dialog.dismiss();
						RespEntity<String> data = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(ApprovalDetailActivity.this,
								data.getMsg());
						if (data.getCode() == 0) {
							popupWindow.dismiss();
							item.setCan_operation(false);
							item.setCan_cancel_by_myself(false);
							item.setCan_turn_next_audit_person(false);
							item.getAudit_person_list()
									.get(0)
									.setNext_executer_name(
											mExecuter.getExecuter_name());
							UserInfo user = AppLoader.getInstance()
									.getmUserInfo();
							// 只检查列表中的第一个审批人
							Iterator<AuditPerson> iterator = item.getAudit_person_list().iterator();
							if (iterator.hasNext()) {
								AuditPerson auditPerson = iterator.next();
								if (user.getUser_id().equals(
										auditPerson.getExecuter_id())) {
									auditPerson.setStatus(40);
									auditPerson.setAudit_content(content);
									auditPerson.setAudit_time(Util.getCurrenttime());
								}
							}
							if (mExecuter != null) {
								AuditPerson p = new AuditPerson();
								p.setAudit_content("");
								p.setExecuter_head_img(mExecuter.getImg());
								p.setExecuter_id(mExecuter.getExecuter_id());
								p.setExecuter_name(mExecuter.getExecuter_name());
								p.setStatus(0);
								item.getAudit_person_list().add(0, p);
							}
							initData();
							adapter.notifyDataSetChanged();

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 取消dialog
						dialog.dismiss();
						ToastUtils.show(ApprovalDetailActivity.this,
								R.string.request_failed);

					}
				});

	}

	/**
	 * Replaces the pending approver with the contact picked under request code 100. On code 0 the
	 * record returns to status 0 with all three action flags cleared, and a pending entry for the
	 * contact goes in front before the redraw. Other codes only show the server message.
	 */
	public void alterAuditPerson(final ContactUserInfo user) {
		HttpUtils httpUtils = new HttpUtils();
		ParamUtils utils = new ParamUtils();
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		utils.addBizParam("audit_id", mAuditId);
		utils.addBizParam("u_id", info.getUser_id());
		utils.addBizParam("next_executer_id", user.getId());
		utils.addBizParam("next_executer_login_id", user.getLogin_id());
		utils.addBizParam("next_executer_name", user.getName());
		String url = UrlUtils.getUrl("alterperson");
		httpUtils.send(HttpMethod.POST, url, utils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						RespEntity<String> data = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(ApprovalDetailActivity.this,
								data.getMsg());
						if (data.getCode() == 0) {

							item.setStatus(0);
							item.setCan_cancel_by_myself(false);
							item.setCan_turn_next_audit_person(false);
							item.setCan_operation(false);
							if (user != null) {
								AuditPerson p = new AuditPerson();
								p.setAudit_content("");
								p.setExecuter_head_img(user.getAvatar());
								p.setExecuter_id(user.getId());
								p.setExecuter_name(user.getName());
								p.setStatus(0);
								item.getAudit_person_list().add(0, p);
							}
							initData();
							adapter.notifyDataSetChanged();

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(ApprovalDetailActivity.this,
								R.string.request_failed);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing or empty selection does nothing.
		if ((requestCode == 100) && (resultCode == RESULT_OK)) {
			@SuppressWarnings("unchecked")
			List<ContactUserInfo> mChoose = (List<ContactUserInfo>) data
					.getSerializableExtra("select_contact");
			// Only the first selected contact is used, and it is sent to the server at once.
			if (mChoose == null || mChoose.size() == 0) {
				return;
			}
			alterAuditPerson(mChoose.get(0));

		}
		if ((requestCode == 10) && (resultCode == RESULT_OK)) {
			@SuppressWarnings("unchecked")
			List<ContactUserInfo> mChoose = (List<ContactUserInfo>) data
					.getSerializableExtra("select_contact");
			if (mChoose != null && mChoose.size() > 0) {
				// The Executer copies the contact's id, name, login id and avatar, which are the
				// fields agreeApprove and nextAuditPerson send and put into local entries.
				mExecuter = new Executer();
				mExecuter.setExecuter_id(mChoose.get(0).getId());
				mExecuter.setExecuter_name(mChoose.get(0).getName());
				mExecuter.setExecuter_login_id(mChoose.get(0).getLogin_id());
				mExecuter.setImg(mChoose.get(0).getAvatar());
				// view is the popup that opened the picker. Both popups inflate
				// popuwindow_approve_deal, so both contain text_shenpiren.
				TextView text_shenpiren = (TextView) view.findViewById(R.id.text_shenpiren);
				text_shenpiren.setText(mChoose.get(0).getName());
			}
		}
	}
	/**
	 * Reacts only to notifications for this audit, and only after a record has loaded. An unread
	 * message of type 52 that arrives while isForeground returns true sets the badge to 1 when it
	 * was 0; further messages do not raise it until the next fetch.
	 */
	private Observer observer = new Observer() {

		@Override
		public void notifyChanged(Object obj) {
			if (obj instanceof Notification) {
				// The local item hides the field, which is reached as
				// ApprovalDetailActivity.this.item.
				Notification item = (Notification) obj;
				if (item != null) {
					if ((item != null)
							&& (ApprovalDetailActivity.this.item != null)
							&& mAuditId.equalsIgnoreCase(item.getTarget_id())) {
						if ((item.getIs_read() == 0)
								&& item.getMsg_type() == 52
								&& isForeground()) {

							if (chatCount == 0) {
								chatCount++;
								// 底部新消息提起
								setCountShow();
							}

						}
					}
				}

			}
		}

	};
	


}
