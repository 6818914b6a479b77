/*
 * Shows one approval's detail and lets the current user act on it. onCreate injects the views,
 * reads the audit id from the intent and fetches the detail, and onResume fetches it again. Each
 * successful fetch replaces `item`, after which initData fills the header, content, attachments
 * and stamp, and setCountShow decides which of the agree, disagree, turn and cancel buttons
 * appear. The buttons open popups that post agree, disagree, turn or cancel requests. On success
 * the handlers edit `item` in place, then redraw through initData and the audit-person adapter.
 * Contact-picker results come back through onActivityResult: request 100 changes the approver at
 * once, while request 10 stores `mExecuter` for the popup that is open.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ApproveDetailAdapter;
import com.altavex.net.adapter.ImageAdapter;
import com.altavex.net.bean.ApproveNoticeDetail;
import com.altavex.net.bean.Attachment;
import com.altavex.net.bean.AuditPerson;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.Executer;
import com.altavex.net.bean.NoticeReceiver;
import com.altavex.net.bean.Notification;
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
import com.lidroid.xutils.BitmapUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_approvalnoticedetail)
public class ApprovalNoticeDetailActivity extends BaseActivity implements PopupMenu.OnItemSelectedListener,
		View.OnClickListener, PopupWindow.OnDismissListener {

	@ViewInject(R.id.ll_buchong)
	private LinearLayout ll_buchong;
	@ViewInject(R.id.tv_buchong)
	private TextView tv_buchong;
	@ViewInject(R.id.iv_speak_tag)
	private ImageView mSpeak;
	/**
	 * Read from the "is_speak" intent extra in init; when true, the chat screen opens straight
	 * away and the detail fetch still runs underneath it.
	 */
	private boolean is_speak = false;
	@ViewInject(R.id.look_all)
	private TextView look_all;
	@ViewInject(R.id.look_all_layout)
	private LinearLayout look_all_layout;
	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout;
	/**
	 * Read only by the cancel check in onAgreeClick. No method here assigns it, so that check sees
	 * the default 0.
	 */
	private int approvlstatus;
	@ViewInject(R.id.tv_public_title)
	private TextView title;
	@ViewInject(R.id.tv_agree_txt)
	private TextView tvAgreeTxt;
	@ViewInject(R.id.tv_disagree_txt)
	private TextView tvDisAgreeTxt;
	@ViewInject(R.id.tv_public_send)
	private TextView tv_send;
	@ViewInject(R.id.head_image)
	private CircleImage head_image;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.approve_status)
	private ImageView approve_status;
	@ViewInject(R.id.approval_classify)
	private TextView approval_classify;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.audit_no)
	private TextView audit_no;
	@ViewInject(R.id.approvedetail_bottom)
	private View mBottomView;
	@ViewInject(R.id.layout_attachment)
	private View layout_attachment;
	@ViewInject(R.id.gv_attachments)
	private NoScroolGridView gv_attachments;
	@ViewInject(R.id.iv_operate)
	private ImageView mOperate;
	@ViewInject(R.id.listview)
	private NoScroolListView listview;
	@ViewInject(R.id.chat_count3)
	private TextView chat_count3;
	/**
	 * Rebuilt after every successful fetch around `list`. Success handlers that edit `item` call
	 * notifyDataSetChanged on this instance, so it must already exist, which holds once any fetch
	 * has succeeded.
	 */
	private ApproveDetailAdapter adapter;
	/**
	 * Taken from item.getAttachment_list() on each fetch. setAttachmentView sorts this field's
	 * entries, not its argument's.
	 */
	private List<Attachment> attachmentsList;
	/**
	 * The audit-person list from the last fetch, which the adapter displays. onAgreeClick reads
	 * its size and first status to decide whether cancelling is offered.
	 */
	private List<AuditPerson> list;
	@ViewInject(R.id.text_noticetitle)
	private TextView noticetitle;
	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.attachment_image)
	private ImageView attachment_image;
	@ViewInject(R.id.favourite)
	private ImageView favourite;
	/**
	 * Holds whichever popup was created last: cancel, approve or turn. Success callbacks dismiss
	 * this field, so they close the popup that is current when the reply arrives.
	 */
	PopupWindow popupWindow;
	@ViewInject(R.id.layout_detail_show)
	private TextView layout_detail_show;
	@ViewInject(R.id.tv_agree)
	private LinearLayout mAgreeLayout;
	@ViewInject(R.id.tv_disagree)
	private LinearLayout mDisagreeLayout;
	@ViewInject(R.id.layout_turn)
	private LinearLayout mTurnLayout;
	/**
	 * Progress dialog for the agree and disagree requests. `dialog` serves the fetch, concern,
	 * cancel and notice requests.
	 */
	private Dialog mLoginDialog;
	Dialog dialog;
	/**
	 * Null until the first successful fetch. The observer, onAgreeClick and onOperateClick check
	 * it, because taps can come before the reply.
	 */
	private ApproveNoticeDetail item;
	/**
	 * From the "audit_id" intent extra. It is sent with every request here and passed on to the
	 * chat and add-content screens.
	 */
	private String mAuditId;
	int position;
	/**
	 * Sent unchanged as "source_type" in the concern request.
	 */
	private int source_type = 10;
	@ViewInject(R.id.txt_showdetail)
	private TextView txt_showdetail;
	/**
	 * Root view of the latest approve or turn popup. onActivityResult looks up text_shenpiren
	 * inside it to show the approver that was picked.
	 */
	View view;
	BitmapUtils mBitmapUtils;
	/**
	 * The current user, captured once in init. Several request methods fetch the user again into
	 * locals of the same name.
	 */
	UserInfo info;
	@ViewInject(R.id.tv_empty)
	private TextView mTvempty;
	/**
	 * Next approver chosen through request 10. It stays set after any request completes, so a
	 * choice made in one popup still counts in later agree and turn popups.
	 */
	private Executer mExecuter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init, because init writes to the injected title and operate views and
		// the fetch touches the list and fail layout.
		ViewUtils.inject(this);
		init();
		MessageObserver.getInstance().registerObserver(observer,
				new ObserverFilter("com.altavex.net.notice"));
	}

	/**
	 * Count on the discussion badge. initData resets it from the server's comm_count on every
	 * fetch, and the observer can only raise it from 0 to 1.
	 */
	private int chatCount = 0;
	private boolean is_fold = false;

	/**
	 * Registered in onCreate and removed in onDestroy. Only notifications under the
	 * "com.altavex.net.notice" filter reach it.
	 */
	private Observer observer = new Observer() {

		@Override
		public void notifyChanged(Object obj) {
			if (obj instanceof Notification) {
				Notification notification = (Notification) obj;
				// Accepts only notifications for this audit id (compared ignoring case) that are
				// unread and of message type 52, and only once a detail has loaded.
				if (notification != null
						&& item != null
						&& mAuditId.equalsIgnoreCase(notification
								.getTarget_id())
						&& notification.getIs_read() == 0
						&& (notification.getMsg_type() == 52)) {
					// The badge changes only while the screen is in the foreground and only when
					// no count is showing, so a badge of 3 stays 3 until the next fetch, which
					// onResume triggers, reads the real count.
					if (isForeground()) {
						if (chatCount == 0) {
							chatCount = chatCount + 1;
							setCountShow();
						}
					}
				}
			}
		}
	};

	/**
	 * Visibility is only ever set, never reset first, so a button that no branch touches keeps its
	 * state from the previous call. The cancel block runs last, so its label overrides any set
	 * earlier, and the badge is drawn at the end.
	 */
	private void setCountShow() {
		if ("24".equals(item.getAudit_type_id())
					|| "25".equals(item.getAudit_type_id())
					|| "26".equals(item.getAudit_type_id())) {
			if (!item.isCan_cancel_by_myself()) {
				mDisagreeLayout.setVisibility(View.VISIBLE);
				mAgreeLayout.setVisibility(View.VISIBLE);
				if ("24".equals(item.getAudit_type_id())
								|| "25".equals(item.getAudit_type_id())
								|| "26".equals(item.getAudit_type_id())) {
					mTurnLayout.setVisibility(View.GONE);
				} else {
					mTurnLayout.setVisibility(View.VISIBLE);
				}
				tvAgreeTxt.setText("同意");
				tvAgreeTxt.setCompoundDrawables(
						getDrawableLeft(R.drawable.shenpi_agree), null, null,
						null);
				tvAgreeTxt.setTextColor(getResources().getColor(
						R.color.text_green));
			}
			// Status of the last audit-person entry whose executer id is the current user, or 0 if
			// the user is not listed. For example, a user listed with status 10 on a type 24
			// approval they did not request has agree and disagree hidden by the check below.
			int myStatus = 0;
			for (int i = 0; i < item.getAudit_person_list().size(); i++) {
				if (item.getAudit_person_list().get(i).getExecuter_id()
						.equals(info.getUser_id())) {
					myStatus = item.getAudit_person_list().get(i).getStatus();
				}
			}
			// 看审批人是不是我
			if ((info.getUser_id().equals(item.getU_id()) && !item
					.isCan_cancel_by_myself())
					|| (!info.getUser_id().equals(item.getU_id()) && myStatus != 0)) {

				mDisagreeLayout.setVisibility(View.GONE);
				mAgreeLayout.setVisibility(View.GONE);
				mTurnLayout.setVisibility(View.GONE);
			}
		} else {
			// For every other audit type, "choose approver" and "agree" share the agree button.
			// Because the can_operation_leave block runs second, its agree label wins when both
			// flags are true.
			if (item.isCan_turn_next_audit_person()) {
				mAgreeLayout.setVisibility(View.VISIBLE);
				mDisagreeLayout.setVisibility(View.GONE);
				tvAgreeTxt.setText("选审批人");
				tvAgreeTxt.setCompoundDrawables(
						getDrawableLeft(R.drawable.shenpi_next), null, null,
						null);
				tvAgreeTxt.setTextColor(getResources().getColor(
						R.color.title_bg));
			}
			// 是否可以同意审批
			if (item.isCan_operation_leave()) {
				mAgreeLayout.setVisibility(View.VISIBLE);
				if ("24".equals(item.getAudit_type_id())
						|| "25".equals(item.getAudit_type_id())
						|| "26".equals(item.getAudit_type_id())) {
					mTurnLayout.setVisibility(View.GONE);
				} else {
					mTurnLayout.setVisibility(View.VISIBLE);
				}
				tvAgreeTxt.setText("同意");
				tvAgreeTxt.setCompoundDrawables(
						getDrawableLeft(R.drawable.shenpi_agree), null, null,
						null);
				tvAgreeTxt.setTextColor(getResources().getColor(
						R.color.text_green));
			}
			// With none of the three server flags set, all three action buttons are hidden.
			if (!item.isCan_cancel_by_myself() && !item.isCan_turn_next_audit_person() && !item.isCan_operation_leave()) {
				mDisagreeLayout.setVisibility(View.GONE);
				mAgreeLayout.setVisibility(View.GONE);
				mTurnLayout.setVisibility(View.GONE);
			}
		}
		// 自己发的未审批的审批可以取消
		if (item.isCan_cancel_by_myself()) {
			// Turns the agree button into a red cancel button and hides disagree. The turn button
			// keeps whatever the branches above gave it.
			mAgreeLayout.setVisibility(View.VISIBLE);
			tvAgreeTxt.setText("取消审批");
			tvAgreeTxt.setCompoundDrawables(
					getDrawableLeft(R.drawable.shenpi_not_agree), null, null,
					null);
			tvAgreeTxt.setTextColor(getResources().getColor(R.color.red));
			mDisagreeLayout.setVisibility(View.GONE);
		}
		// The badge is hidden at 0, shows the number up to 99 (for example 7) and "99+" above that
		// (for example 150). `view.GONE` reads the static View constant, so it works while the
		// popup field `view` is still null.
		if (chatCount == 0) {
			chat_count3.setVisibility(view.GONE);
		} else {
			chat_count3.setVisibility(view.VISIBLE);
			chat_count3.setBackgroundResource(R.drawable.textview_bg_red_corcle);
			chat_count3.setText(chatCount > 99 ? "99+" : String
					.valueOf(chatCount));
		}
	}

	/**
	 * setCompoundDrawables draws a drawable within its own bounds, so the bounds are set to the
	 * intrinsic minimum size. Without them the icon would have zero size.
	 */
	private Drawable getDrawableLeft(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer registry is a singleton, so unregistering stops it from calling into this
		// activity after it is destroyed.
		MessageObserver.getInstance().unregisterObserver(observer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes after returning from chat, contacts or add-content screens. On first start
		// init has already fetched, so two requests go out.
		getApprovesdetail();
	}

	/* 获取审批的详情 */
	private void getApprovesdetail() {
		// Showing the list and hiding the fail layout first means a later successful retry undoes
		// showLoadFailLayout.
		dialog.show();
		listview.setVisibility(View.VISIBLE);
		mLoadFailLayout.setVisibility(View.GONE);
		// 30-second timeout, as in agreeApprove. The other requests here use the HttpUtils
		// default.
		HttpUtils httpUtils = new HttpUtils(30000);
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		String url = UrlUtils.getUrl("getApprovesdetail", mAuditId,
				info.getUser_id());
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils()
				.getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				if (Parser.isSuccess(responseInfo)) {
					// Replaces `item` wholesale, so any local edits made by earlier success
					// handlers are dropped in favour of server data. A null parse only dismisses
					// the dialog and leaves the old state in place.
					item = Parser.toDataEntity(responseInfo,
							ApproveNoticeDetail.class);
					if (item != null) {
						attachmentsList = item.getAttachment_list();
						list = item.getAudit_person_list();
						initData();
						setAttachmentView(item.getAttachment_list());
						adapter = new ApproveDetailAdapter(
								ApprovalNoticeDetailActivity.this,
								list, item.getU_id(), item.getAudit_id(), 0);
						listview.setAdapter(adapter);
					}
				} else {
					// On a server-side failure the operate menu is hidden. Error code 305 swaps
					// the scroll view for the empty text with the server's message, and any other
					// code only shows a toast.
					findViewById(R.id.iv_operate).setVisibility(View.INVISIBLE);
					if (Parser.getErrorCode(responseInfo) == 305) {
						mTvempty.setVisibility(View.VISIBLE);
						findViewById(R.id.scrollView1).setVisibility(View.GONE);
						findViewById(R.id.iv_operate).setVisibility(
								View.INVISIBLE);
						mTvempty.setText(Parser.getMsg(responseInfo.result));
					} else {
						ToastUtils.show(ApprovalNoticeDetailActivity.this,
								Parser.getMsg(responseInfo.result));
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				// A network failure shows the fail layout instead of the audit list. The next
				// resume or reload retries the fetch.
				showLoadFailLayout();
				ToastUtils.show(ApprovalNoticeDetailActivity.this,
						R.string.request_failed);
			}
		});
	}

	@OnClick(R.id.ll_buchong)
	private void onBuchongClick() {
		// Opens the add-content screen for this audit, the same target as the disagree button when
		// that button's label is not the disagree word.
		Intent mIntent = new Intent(ApprovalNoticeDetailActivity.this,
				ApproveAddContent.class);
		mIntent.putExtra("audit_id", mAuditId);
		startActivity(mIntent);
	}

	private void setFoldArrow() {
		// Clears the label and puts the dialog_unfold icon on its right, scaled to its minimum
		// size. The arrow's direction comes from the rotation applied to look_all_layout.
		Drawable drawable = getResources().getDrawable(
				R.drawable.dialog_unfold);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		txt_showdetail.setText("");
		txt_showdetail.setCompoundDrawables(null, null, drawable, null);
	}
	private void setUnFoldArrow() {
		// Same drawing as setFoldArrow; onShrinkClick calls this one when collapsing.
		Drawable drawable = getResources().getDrawable(
				R.drawable.dialog_unfold);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		txt_showdetail.setText("");
		txt_showdetail.setCompoundDrawables(null, null, drawable, null);
	}

	private void init() {
		// Both progress dialogs are created here, before getApprovesdetail calls dialog.show().
		dialog = DialogUtil.getprocessDialog(ApprovalNoticeDetailActivity.this,
				"请稍后...");
		mLoginDialog = DialogUtil.getprocessDialog(
				ApprovalNoticeDetailActivity.this, "请稍后...");
		// The user and audit id are read before the fetch because both go into its URL.
		info = AppLoader.getInstance().getmUserInfo();
		mAuditId = getIntent().getStringExtra("audit_id");
		is_speak = getIntent().getBooleanExtra("is_speak", false);
		title.setText("审批详情");
		mOperate.setVisibility(View.VISIBLE);
		mOperate.setImageResource(R.drawable.menu_icon);
		// Both this listener and the @OnClick binding lead to onOperateClick.
		mOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOperateClick(v);
			}
		});
		if (is_speak) {// 判断是否加载讨论组界面
			toSpeakActivity();
		}
		getApprovesdetail();
	}

	/**
	 * Collapsed height of the content in lines. With a line height of 40px the collapsed view is
	 * 200px tall.
	 */
	int maxDescripLine = 5;

	/**
	 * Needs a non-null `item`. Success handlers call it again after editing `item`, so it must
	 * rebuild the whole header and end with setCountShow.
	 */
	private void initData() {

		mBottomView.setVisibility(View.VISIBLE);
		mBitmapUtils = Util.getBitmapUtils(this, R.drawable.talk_portrait);
		mBitmapUtils.display(head_image, item.getU_head_img());
		name.setText(item.getU_name());
		approval_classify.setText(item.getAudit_type_name());
		approval_classify
				.setBackgroundResource(R.drawable.textview_approval_classify_nomal);
		time.setText(Util.getTimeLine(item.getCreated_time()));
		audit_no.setText("审批单编号：" + item.getAudit_no());
		noticetitle.setText(item.getAudit_title());
		content.setText(item.getAudit_content());
		// Fixes the content to five lines' height. The posted check runs after layout, when
		// getLineCount is valid (a TextView with no layout reports 0), and it shows "look all"
		// only when the text needs more than five lines.
		content.setHeight(content.getLineHeight() * maxDescripLine);
		content.post(new Runnable() {
			@Override
			public void run() {
				look_all_layout
						.setVisibility(content.getLineCount() > maxDescripLine ? View.VISIBLE
								: View.GONE);
			}
		});
		if (item.getAttachment_list().size() > 0) {
			attachment_image.setVisibility(View.GONE);
			final List<Attachment> imageList = new ArrayList<Attachment>();
			// With exactly one attachment that is an image, its url and name are kept and a tap on
			// the attachment area previews it. A single non-image attachment gets no such handler
			// here.
			if (item.getAttachment_list().size() == 1) {
				if (Util.isImage(item.getAttachment_list().get(0)
						.getAttach_url())) {
					content_imageurl = item.getAttachment_list().get(0)
							.getAttach_url();
					content_imagename = item.getAttachment_list().get(0)
							.getAttach_name();
					imageList.add(item.getAttachment_list().get(0));
					layout_attachment.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPrvImage(imageList, 0);
						}
					});
				}
			} else {
				// With several attachments, only images whose source_type is 0 are collected.
				String image_url = "";
				for (Attachment a : item.getAttachment_list()) {
					if (Util.isImage(a.getAttach_url())
							&& a.getSource_type() == 0) {
						imageList.add(a);
					}
				}
				// Each match overwrites image_url, so the last qualifying image wins. For images a
				// then b, content_imageurl becomes b's url.
				for (int i = 0; i < imageList.size(); i++) {
					if (imageList.get(i).getSource_type() == 0) {
						image_url = imageList.get(i).getAttach_url();

					}
				}
				if (!TextUtils.isEmpty(image_url)) {
					content_imageurl = image_url;
				}
			}
		} else {
			attachment_image.setVisibility(View.GONE);
		}
		if (item.isIs_concern()) {
			favourite.setImageResource(R.drawable.favourite_cancel);
		} else {
			favourite.setImageResource(R.drawable.favourite_add);
		}
		favourite.setOnClickListener(this);
		// Status 0, 10, 20 and 30 pick the stamp drawables named not_dealwith, agree, not_agree
		// and cancel. Any other value leaves the previous stamp. The agree and disagree handlers
		// set 10 and 20 locally, so the stamp changes before any refetch.
		if (item.getStatus() == 0) {
			approve_status.setImageResource(R.drawable.shenpi_stamp_not_dealwith);
		} else if (item.getStatus() == 10) {
			approve_status
					.setImageResource(R.drawable.shenpi_stamp_agree);
		} else if (item.getStatus() == 20) {
			approve_status.setImageResource(R.drawable.shenpi_stamp_not_agree);
		} else if (item.getStatus() == 30) {
			approve_status.setImageResource(R.drawable.shenpi_stamp_cancel);
		}

		// The badge count is reset from the server before setCountShow draws it.
		chatCount = item.getComm_count();
		setCountShow();
	}

	@OnClick(R.id.look_all)
	private void onShrinkClick(View view) {
		// clearAnimation stops a running height animation, and startValue is read after it, so
		// toggling mid-animation continues from the current height.
		isExpand = !isExpand;
		content.clearAnimation();
		final int startValue = content.getHeight();
		final int i;
		int duration = 350;
		if (isExpand) {
			// Expanding animates to the full text height. With a 40px line height, 12 lines and a
			// collapsed height of 200px, the delta is 480 − 200 = 280, so the height goes from 200
			// to 480.
			i = content.getLineHeight() * content.getLineCount() - startValue;
			RotateAnimation myAnimation = new RotateAnimation(0, 180,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			myAnimation.setDuration(duration);
			// setFillAfter keeps the arrow row rotated by 180° after the animation ends, and
			// collapsing rotates it back from 180 to 0.
			myAnimation.setFillAfter(true);
			look_all_layout.startAnimation(myAnimation); // 开始动画
			setFoldArrow();
		} else {
			// Collapsing animates back to five lines. From 480px the delta is 200 − 480 = −280.
			i = content.getLineHeight() * maxDescripLine - startValue;
			RotateAnimation myAnimation = new RotateAnimation(180, 0,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			myAnimation.setDuration(duration);
			myAnimation.setFillAfter(true);
			look_all_layout.startAnimation(myAnimation); // 开始动画
			setUnFoldArrow();
		}

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
											   Transformation t) {
				// Called each frame with interpolatedTime from 0 to 1. Halfway through the 200→480
				// example the height is 200 + 280 × 0.5 = 340.
				content.setHeight((int) (startValue + i * interpolatedTime));
			}
		};
		animation.setDuration(duration);
		content.startAnimation(animation);
	}

	@OnClick(R.id.iv_speak_tag)
	private void onSpeak3Click(View view) {
		toSpeakActivity();
	}

	private void toSpeakActivity() {
		// Opens the discussion for this approval, passing the audit id as speak_id and the fixed
		// speak_type 2.
		Intent intent = new Intent();
		intent.setClass(ApprovalNoticeDetailActivity.this, ChatActivity.class);
		intent.putExtra("speak_id", mAuditId);
		intent.putExtra("speak_type", 2);
		startActivity(intent);
	}

	private void setAttachmentView(List<Attachment> list) {
		// A null or empty argument hides the whole attachment area.
		if (list == null || list.size() == 0) {
			layout_attachment.setVisibility(View.GONE);
		} else {
			layout_attachment.setVisibility(View.VISIBLE);
			final List<Attachment> attachmentList = new ArrayList<Attachment>();
			final List<Attachment> imageList = new ArrayList<Attachment>();
			// The two groups are built from attachmentsList, and then the argument's contents are
			// replaced by images followed by the other files. Grid positions below
			// imageList.size() are therefore always images.
			for (Attachment attachment : attachmentsList) {
				if (Util.isImage(attachment.getAttach_url())) {
					if (attachment.getSource_type() != 0) {
					}
					imageList.add(attachment);
				} else {
					attachmentList.add(attachment);
				}
			}
			// Example: [doc, img1, img2] becomes [img1, img2, doc]. A tap on position 1 previews
			// img1 within both images, and a tap on position 2 opens Util.showMenu for doc.
			list.clear();
			list.addAll(imageList);
			list.addAll(attachmentList);
			if (list.size() > 0) {
				ImageAdapter adapter = new ImageAdapter(list,
						ApprovalNoticeDetailActivity.this);
				gv_attachments.setAdapter(adapter);
				gv_attachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long arg3) {
						if (position < imageList.size()) {
							showPrvImage(imageList, position);
						} else {
							Util.showMenu(ApprovalNoticeDetailActivity.this,
									list.get(position).getAttach_name(), list
											.get(position).getAttach_url());
						}
					}

				});
			} else {
				gv_attachments.setVisibility(View.GONE);
			}
		}
	}

	private void showPrvImage(List<Attachment> imageList, int pos) {
		// The preview screen gets every image url, so it can page across them, plus the start
		// index. The tapped image's name and attach_type go as extra_nickname and extra_uid, so
		// pos must be below imageList.size().
		final Intent intent = new Intent();
		intent.setClass(ApprovalNoticeDetailActivity.this,
				ImagePreviewActivity.class);
		String[] urls = new String[imageList.size()];
		for (int i = 0; i < imageList.size(); i++) {
			urls[i] = imageList.get(i).getAttach_url();
		}
		intent.putExtra("extra_urls", urls);
		intent.putExtra("EXTRA_POS", pos);
		intent.putExtra("extra_nickname", imageList.get(pos).getAttach_name());
		intent.putExtra("extra_uid", imageList.get(pos).getAttach_type());
		startActivity(intent);
	}

	@OnClick(R.id.tv_agree)
	private void onAgreeClick(View v) {
		// The three checks are separate ifs, so one tap can start more than one flow when the
		// server flags overlap. With can_cancel set but two audit persons, no flow starts.
		if (item != null) {
			// 如果审批状态是待处理，审批人数只有自己， 说明未审批，可以取消申请
			if (item.isCan_cancel_by_myself() && approvlstatus == 0
					&& list.size() == 1 && list.get(0).getStatus() == 0) {
				// Cancelling is offered only when the flag allows it, approvlstatus is 0, and the
				// single audit person is still at status 0.
				showCancelMenu();
			}
			// 是否可以选审批人
			if (item.isCan_turn_next_audit_person() && !item.isCan_operation_leave()) {
				// Picking a new approver here uses request 100, which onActivityResult sends
				// straight to alterAuditPerson without a popup.
				Intent intent = new Intent();
				intent.setClass(ApprovalNoticeDetailActivity.this, ContactsActivity.class);
				intent.putExtra("executer_type", 2);
				startActivityForResult(intent, 100);
			}
			// 是否可以同意审批
			if (item.isCan_operation_leave()
					|| (("24".equals(item.getAudit_type_id())
							|| "25".equals(item.getAudit_type_id())
							|| "26".equals(item.getAudit_type_id())
							)&& !item.isCan_cancel_by_myself())) {
				// Opens the agree popup when the server allows operating, or for types 24, 25 and
				// 26 unless the user may cancel their own approval.
				showApproveMenu(true);
			}
		}
	}

	@OnClick(R.id.layout_turn)
	private void onTurnClick(View v) {
		// Opens the turn popup, whose confirm needs an approver picked through request 10.
		showApproveNext();
	}

	@OnClick(R.id.tv_disagree)
	private void onDisAgreeClick(View v) {
		// The disagree popup opens only when the label equals the disagree word. Any other label
		// opens the add-content screen instead.
		if (tvDisAgreeTxt.getText().equals("不同意")) {
			showApproveMenu(false);
		} else {
			Intent mIntent = new Intent(ApprovalNoticeDetailActivity.this,
					ApproveAddContent.class);
			mIntent.putExtra("audit_id", mAuditId);
			startActivity(mIntent);
		}
	}

	private void showCancelMenu() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popuwindow_confirm_or_cancel, null);
		View parent = LayoutInflater.from(this).inflate(
				R.layout.activity_approvaldetail, null);
		WindowManager wManager = getWindowManager();
		int width = wManager.getDefaultDisplay().getWidth();
		// The confirm popup is 60% of the screen width; on a 1080px display that is 648px.
		popupWindow = new PopupWindow(view, (int) (width * 0.6),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("确定要取消审批吗？");

		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The popup is closed before the request, so the cancel request and its progress
				// dialog run with no popup open.
				auditCancel();
			}
		});

		PopupWindowUtil.setBackground(this);
		// A background drawable lets taps outside the popup dismiss it. The dismiss listener
		// restores the dimming that PopupWindowUtil.setBackground applied.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				PopupWindowUtil.restoreBackground(ApprovalNoticeDetailActivity.this);
			}
		});
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.iv_operate)
	private void onOperateClick(View v) {
		if (item != null) {
			// The menu opens only after a detail has loaded, and its single entry 0xC1 needs
			// item's audit number.
			PopupMenu menu = new PopupMenu(this, this, 160);
			menu.setOnItemSelectedListener(this);
			menu.add(0xC1, R.string.approve_number,
					R.drawable.approve_new_number);
			menu.show(mOperate, 0, 15);
		}
	}

	@OnClick(R.id.tv_public_back)
	private void setBackClick(View view) {
		finish();
	}

	@Override
	public void onItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0xC1:
			// Opens the approval-number screen with the audit number under Const.APPROVE_NO. The
			// parameter `item` shadows the field, hence `this.item`.
			Intent intent3 = new Intent();
			intent3.setClass(ApprovalNoticeDetailActivity.this,
					ApprovalNumberActivity.class);
			intent3.putExtra(Const.APPROVE_NO, this.item.getAudit_no());
			startActivity(intent3);
			break;
		case 18:
			UserInfo info = AppLoader.getInstance().getmUserInfo();
			// Case 18 opens the person-list screen with chat allowed only when the user is an
			// auditor or the requester and the approval is still at status 0.
			boolean isexecuter = false;
			for (int i = 0; i < this.item.getAudit_person_list().size(); i++) {
				if (info.getUser_id().equals(
						this.item.getAudit_person_list().get(i)
								.getExecuter_id())) {
					isexecuter = true;
					break;
				}
			}
			Intent intent2 = new Intent();
			intent2.putExtra("approve_item", this.item.getAudit_id());
			intent2.putExtra("audit_type_id", this.item.getAudit_type_id());
			// 审批人或者请假人才能加入讨论组
			if ((isexecuter || info.getUser_id().equals(this.item.getU_id()))
					&& this.item.getStatus() == 0) {
				intent2.putExtra("is_speak", true);
			} else {
				intent2.putExtra("is_speak", false);
			}
			intent2.setClass(this, ApprovalPersonListActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The favourite icon sets this activity as its click listener in initData, and every click
		// delivered here toggles the concern.
		AddAttentionClick();
	}

	private void showLoadFailLayout() {
		// The reverse of the reset at the start of getApprovesdetail.
		mLoadFailLayout.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	/* 关注或取消关注 */
	private void AddAttentionClick() {
		// The request carries no add or remove flag. The toast and icon are chosen from item's
		// current is_concern, which is flipped only on success. A failed request leaves the flag
		// and icon unchanged.
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils();
		// Reads `item` at click time; the favourite listener is only installed by initData, which
		// needs a loaded item.
		String url = UrlUtils.getUrl("addconcern");
		ParamUtils params = new ParamUtils();
		params.addBizParam("source_id", item.getAudit_id());
		params.addBizParam("source_type", source_type);
		params.addBizParam("u_id", info.getUser_id());
		params.addBizParam("u_name", info.getTrue_name());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						if (Parser.isSuccess(responseInfo)) {
							if (item.isIs_concern()) {
								ToastUtils.show(
										ApprovalNoticeDetailActivity.this,
										"取消关注");
								item.setIs_concern(false);
								favourite
										.setImageResource(R.drawable.favourite_add);
							} else {
								ToastUtils.show(
										ApprovalNoticeDetailActivity.this,
										"关注成功");
								item.setIs_concern(true);
								favourite
										.setImageResource(R.drawable.favourite_cancel);
							}
						} else {
							if (item.isIs_concern()) {
								ToastUtils.show(
										ApprovalNoticeDetailActivity.this,
										"取消关注失败");
							} else {
								ToastUtils.show(
										ApprovalNoticeDetailActivity.this,
										"关注失败");
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtils.show(ApprovalNoticeDetailActivity.this,
								R.string.request_failed);
					}
				});
	}

	/* 网络请求 -- 取消审批 */
	private void auditCancel() {
		// Cancelling sends an empty audit_content. The server's message is shown whatever the
		// result code, and only code 0 triggers a refetch that redraws the stamp and buttons.
		dialog.show();
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		HttpUtils httpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("auditcancel");
		ParamUtils paramUtils = new ParamUtils();
		paramUtils.addBizParam("audit_id", mAuditId);
		paramUtils.addBizParam("audit_content", "");
		paramUtils.addBizParam("u_id", info.getUser_id());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						RespEntity<String> resp = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(ApprovalNoticeDetailActivity.this,
								resp.getMsg());
						if (resp.getCode() == 0) {
							getApprovesdetail();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(ApprovalNoticeDetailActivity.this,
								R.string.request_failed);
					}
				});
	}

	/**
	 * agree true is the agree flow and false is the disagree flow. The text box is prefilled with
	 * the matching word.
	 */
	@SuppressLint("InflateParams")
	private void showApproveMenu(final boolean agree) {
		// The inflated view is kept in the field so that onActivityResult can write the picked
		// approver's name into this popup.
		view = LayoutInflater.from(this).inflate(
				R.layout.popuwindow_approve_deal, null);
		View parent = LayoutInflater.from(this).inflate(
				R.layout.activity_approvaldetail, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText content = (EditText) view.findViewById(R.id.content);
		TextView confirm = (TextView) view.findViewById(R.id.sure);
		final RelativeLayout choose_executer = (RelativeLayout) view
				.findViewById(R.id.layout_executer);
		final TextView shenpiren = (TextView) view.findViewById(R.id.text_shenpiren);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		// The approver picker row is hidden for disagree and for types 24, 25 and 26, and the text
		// box is prefilled with the agree or disagree word.
		if (!agree) {
			choose_executer.setVisibility(View.GONE);
			content.setText("不同意");
		} else {
			if("24".equals(item.getAudit_type_id()) || "25".equals(item.getAudit_type_id())|| "26".equals(item.getAudit_type_id())){
				choose_executer.setVisibility(View.GONE);
			}
			content.setText("同意");
		}
		// Puts the cursor after the prefilled word so the user can append to it.
		content.setSelection(content.getText().toString().length());
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box falls back to the agree or disagree word, so the server never
				// receives an empty opinion from this popup.
				String str = content.getText().toString();
				if (agree == true) {
					if((choose_executer.getVisibility() == View.VISIBLE && shenpiren.getText().toString().isEmpty()) &&
							!"24".equals(item.getAudit_type_id()) && "25".equals(item.getAudit_type_id())){
						ToastUtil.showShort(ApprovalNoticeDetailActivity.this, "请选择下一个审批人");
					} else {
						if (TextUtils.isEmpty(str)) {
							agreeApprove("同意");
						} else {
							agreeApprove(str);
						}
					}
				} else {
					if (TextUtils.isEmpty(str)) {
						disagreeapprove(info.getUser_id(),
								info.getTrue_name(), "不同意");
					} else {
						disagreeapprove(info.getUser_id(),
								info.getTrue_name(), content.getText()
										.toString());
					}

				}
			}
		});
		// Request 10 only stores the choice in mExecuter and shows its name. Nothing is sent until
		// confirm.
		choose_executer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApprovalNoticeDetailActivity.this,ContactsActivity.class);
				intent.putExtra("executer_type", 2);
				startActivityForResult(intent, 10);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Dismissing the popup, including by an outside tap, calls onDismiss, which undoes
		// setBackground.
		popupWindow.setOnDismissListener(this);
		setBackground();
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@SuppressLint("InflateParams")
	private void showApproveNext() {
		// Reuses the approve popup layout with the picker row left visible and the box prefilled
		// with the turn word.
		view = LayoutInflater.from(this).inflate(
				R.layout.popuwindow_approve_deal, null);
		View parent = LayoutInflater.from(this).inflate(
				R.layout.activity_approvaldetail, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText content = (EditText) view.findViewById(R.id.content);
		TextView confirm = (TextView) view.findViewById(R.id.sure);
		RelativeLayout choose_executer = (RelativeLayout) view
				.findViewById(R.id.layout_executer);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		content.setText("转审批");
		content.setSelection(content.getText().toString().length());
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// mExecuter survives from earlier popups, so an approver picked in an agree
					// popup also satisfies this check.
					if (mExecuter == null) {
						ToastUtils.show(ApprovalNoticeDetailActivity.this,"请选择下一个审批人");
					} else {
						// The text is trimmed here, so a box of only spaces falls back to the
						// default turn text.
						String str = content.getText().toString().trim();
						if (TextUtils.isEmpty(str)) {
							nextAuditPerson("转审批人");
						} else {
							nextAuditPerson(str);
						}
					}
				}
			}
		});
		// Same picker flow as the approve popup. The result fills this popup's approver name
		// because `view` now points at this popup.
		choose_executer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApprovalNoticeDetailActivity.this,ContactsActivity.class);
				intent.putExtra("executer_type", 2);
				startActivityForResult(intent, 10);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		setBackground();
	}

	private void setBackground() {
		// Dims the whole activity window to 65% opacity while a popup is open. restoreBackground
		// sets it back to 1 when the popup is dismissed.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.65f;
		getWindow().setAttributes(params);
	}

	private void restoreBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onDismiss() {
		restoreBackground();
	}

	/* 网络请求 -- 同意审批 */
	private void agreeApprove(final String content) {
		// 30-second timeout, matching the detail fetch.
		HttpUtils httpUtils = new HttpUtils(30000);
		ParamUtils paramUtils = new ParamUtils();
		paramUtils.addBizParam("audit_id", mAuditId);
		paramUtils.addBizParam("audit_content", content);
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		// A picked approver is checked only for types other than 24 and 25. It is rejected when
		// the requester id is empty or is the picked person, and when the picked person is the
		// current user. Both rejections return before the progress dialog is shown.
		if(mExecuter != null && !"24".equals(item.getAudit_type_id()) && !"25".equals(item.getAudit_type_id())
				){
			if(TextUtils.isEmpty(item.getU_id()) ||item.getU_id().equals(mExecuter.getExecuter_id())){
				ToastUtils.show(ApprovalNoticeDetailActivity.this,"审批人不能选择请求审批人");
				return ;
			}else{
				if(info.getUser_id().equals(mExecuter.getExecuter_id())){
					ToastUtils.show(ApprovalNoticeDetailActivity.this,"不能再选择自己作为审批人");
					return;
				}
				paramUtils.addBizParam("next_executer_id",mExecuter.getExecuter_id());
				paramUtils.addBizParam("next_executer_name",mExecuter.getExecuter_name());
				paramUtils.addBizParam("next_executer_login_id",mExecuter.getExecuter_login_id());
			}
		}else{
			// Without a picked approver, or for types 24 and 25, the next-approver fields are sent
			// as empty strings.
			paramUtils.addBizParam("next_executer_id","");
			paramUtils.addBizParam("next_executer_name","");
			paramUtils.addBizParam("next_executer_login_id","");
		}
		mLoginDialog.show();

		paramUtils.addBizParam("u_id", info.getUser_id());
		paramUtils.addBizParam("u_name", info.getTrue_name());
		String url = UrlUtils.getUrl("agreeApprove");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mLoginDialog.dismiss();
						RespEntity<String> resp = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(getApplicationContext(), resp.getMsg());
						if (resp.getCode() == 0) {
							popupWindow.dismiss();
							// The local edits mark the approval agreed and redraw at once. The
							// refetch that follows then replaces them with server data.
							item.setCan_operation(false);
							item.setStatus(10);
							UserInfo info = AppLoader.getInstance()
									.getmUserInfo();
							// only the first entry of the audit list is checked
							Iterator<AuditPerson> iterator = item
									.getAudit_person_list().iterator();
							if (iterator.hasNext()) {
								AuditPerson auditPerson = iterator.next();
								if (info.getUser_id().equals(
										auditPerson.getExecuter_id())) {
									auditPerson.setStatus(10);
									auditPerson.setAudit_content(content);
									auditPerson.setAudit_time(Util
											.getCurrenttime());
								}
							}
							// A picked approver is inserted at index 0 as a pending entry, ahead
							// of the current user's entry.
							if(mExecuter != null){
							AuditPerson auditPerson = new AuditPerson();
							auditPerson.setAudit_content("");
							auditPerson.setExecuter_head_img(mExecuter.getImg());
							auditPerson.setExecuter_id(mExecuter.getExecuter_id());
							auditPerson.setExecuter_name(mExecuter.getExecuter_name());
							auditPerson.setStatus(0);
							item.getAudit_person_list().add(0, auditPerson);}
							initData();
							adapter.notifyDataSetChanged();
							getApprovesdetail();
							// After a successful agree, the approval's content is also posted as a
							// notice. That request's success ends this screen with RESULT_OK.
							addNotice();
						} else {
							ToastUtils.show(
									ApprovalNoticeDetailActivity.this,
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
	 * Posts the approval's own notice as the detail loaded it: title, content, receipt flag,
	 * receivers, departments and attachments.
	 */
	private void addNotice() {
		// Sends importance level 0 and the approval's is_confirm flag.
		ParamUtils paramUtils = new ParamUtils();
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		paramUtils.addBizParam("u_id", info.getUser_id());
		paramUtils.addBizParam("u_name", info.getTrue_name());
		paramUtils.addBizParam("title", item.getAudit_title());
		paramUtils.addBizParam("content", item.getAudit_content());
		paramUtils.addBizParam("important_level", 0);
		paramUtils.addBizParam("is_confirm",
				item.getIs_confirm());
		paramUtils.addBizParam("notice_receiver_list", getExecuterList());
		paramUtils.addBizParam("notice_org_list", getOrgList());
		paramUtils.addBizParam("attachment_list", getAttachMentList());
		String url = UrlUtils.getUrl("addnotice");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply dismisses `dialog` even though this method never shows it. A
						// failed reply or a non-zero code leaves the user on this screen.
						dialog.dismiss();
						if (Parser.isSuccess(responseInfo)) {
							RespEntity<String> resp = Parser.toRespEntity(
									responseInfo, String.class);
							ToastUtils.show(getApplicationContext(),
									resp.getMsg());
							if (resp.getCode() == 0) {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
				});

	}

	// 获取收件人列表
	private JSONArray getExecuterList() {
		// Builds the receiver array from the approval's receivers, or returns null if building
		// the JSON fails.
		JSONArray array = null;
		try {
			// Only JSONException is caught, so a null receiver list throws out of the for-each
			// instead of returning null.
			array = new JSONArray();
			for (NoticeReceiver receiver : item.getAudit_receiver_list()) {
				JSONObject map = new JSONObject();
				map.put("receiver_id", receiver.getReceiver_id());
				map.put("receiver_name", receiver.getReceiver_name());
				array.put(map);
			}
		} catch (JSONException e) {
			array = null;
		}
		return array;
	}

	// 获取部门列表
	private JSONArray getOrgList() {
		// Builds the department array from the approval's departments, or returns null on any
		// exception.
		JSONArray array = null;
		try {
			array = new JSONArray();
			// Each department map must supply "org_id" and "org_code". A missing key puts null
			// into the JSON object, which removes that key.
			for (Map<String, String> org : item.getAudit_receiver_org_list()) {
				JSONObject map = new JSONObject();
				map.put("org_id", org.get("org_id"));
				map.put("org_code", org.get("org_code"));
				array.put(map);
			}
		} catch (Exception e) {
			array = null;
		}
		return array;
	}

	/**
	 * Builds the attachment array from the approval's attachments, or returns null if building
	 * the JSON fails.
	 */
	private JSONArray getAttachMentList() {
		JSONArray array = null;
		try {
			array = new JSONArray();
			// Only the name, suffix and url of each attachment are sent; other attachment fields
			// are dropped.
			for (Attachment attachment : item.getAttachment_list()) {
				JSONObject map = new JSONObject();
				map.put("attach_name", attachment.getAttach_name());
				map.put("attach_suffix", attachment.getAttach_suffix());
				map.put("attach_url", attachment.getAttach_url());
				array.put(map);
			}
		} catch (JSONException e) {
			array = null;
		}
		return array;
	}

	/* 网络请求 -- 不同意审批 */
	private void disagreeapprove(final String uid, final String uname,
			final String content) {
		// No validation is done before sending. The progress dialog shows at once, and the uid and
		// name passed in identify the person disagreeing.
		mLoginDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		ParamUtils paramUtils = new ParamUtils();
		paramUtils.addBizParam("audit_id", mAuditId);
		paramUtils.addBizParam("audit_content", content);
		paramUtils.addBizParam("u_id", uid);
		paramUtils.addBizParam("u_name", uname);
		String url = UrlUtils.getUrl("disagreeapprove");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mLoginDialog.dismiss();
						RespEntity<String> resp = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(getApplicationContext(), resp.getMsg());
						// On success the approval is marked rejected (status 20) and both operate
						// and turn flags are cleared. Unlike agree, there is no refetch and no
						// notice, so the screen stays open with the local edits.
						if (resp.getCode() == 0) {
							popupWindow.dismiss();
							item.setCan_operation(false);
							item.setCan_turn_next_audit_person(false);
							item.setStatus(20);
							List<AuditPerson> auditPersons = item
									.getAudit_person_list();
							// only the first entry of the audit list is checked
							Iterator<AuditPerson> iterator = auditPersons.iterator();
							if (iterator.hasNext()) {
								AuditPerson auditPerson = iterator.next();
								if (uid.equals(auditPerson.getExecuter_id())) {
									auditPerson.setStatus(20);
									auditPerson.setAudit_content(content);
									auditPerson.setAudit_time(Util
											.getCurrenttime());
								}
							}
							// Reassigns `list` to the same getter result that the adapter was
							// built on, before initData and notifyDataSetChanged redraw.
							list = item.getAudit_person_list();
							initData();
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.show(
									ApprovalNoticeDetailActivity.this,
									Parser.getMsg(responseInfo.result));
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mLoginDialog.dismiss();
						ToastUtils.showCenter(getApplicationContext(), "请求失败");
					}
				});
	}

	/* 下一个审批人 */
	public void nextAuditPerson(final String content) {
		// No progress dialog is shown, yet the reply dismisses `dialog`. Callers must make sure
		// mExecuter is non-null, because its fields are read here directly.
		HttpUtils httpUtils = new HttpUtils();
		ParamUtils utils = new ParamUtils();
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		utils.addBizParam("audit_id", mAuditId);
		utils.addBizParam("audit_content", content);
		utils.addBizParam("u_id", info.getUser_id());
		utils.addBizParam("u_name", info.getTrue_name());
		utils.addBizParam("next_executer_id", mExecuter.getExecuter_id());
		utils.addBizParam("next_executer_name", mExecuter.getExecuter_name());
		String url = UrlUtils.getUrl("nextauditperson");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, utils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						RespEntity<String> resp = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(ApprovalNoticeDetailActivity.this,
								resp.getMsg());
						if (resp.getCode() == 0) {
							popupWindow.dismiss();
							item.setCan_operation(false);
							item.setCan_cancel_by_myself(false);
							item.setCan_turn_next_audit_person(false);
							// The next approver's name is written to index 0 before the new entry
							// is inserted, so it lands on the existing first entry. For example,
							// [me(0)] becomes [new(0), me(40, next=new)].
							item.getAudit_person_list().get(0)
									.setNext_executer_name(mExecuter.getExecuter_name());
							UserInfo info = AppLoader.getInstance()
									.getmUserInfo();
							// only the first entry of the audit list is checked
							Iterator<AuditPerson> iterator = item
									.getAudit_person_list().iterator();
							if (iterator.hasNext()) {
								AuditPerson auditPerson = iterator.next();
								if (info.getUser_id().equals(
										auditPerson.getExecuter_id())) {
									// Only the first entry is checked, and it is set to status 40
									// only if it belongs to the current user.
									auditPerson.setStatus(40);
									auditPerson.setAudit_content(content);
									auditPerson.setAudit_time(Util
											.getCurrenttime());
								}
							}
							if(mExecuter != null){
								AuditPerson auditPerson = new AuditPerson();
								auditPerson.setAudit_content("");
								auditPerson.setExecuter_head_img(mExecuter.getImg());
								auditPerson.setExecuter_id(mExecuter.getExecuter_id());
								auditPerson.setExecuter_name(mExecuter.getExecuter_name());
								auditPerson.setStatus(0);
								item.getAudit_person_list().add(0, auditPerson);
							}
							initData();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(ApprovalNoticeDetailActivity.this,
								R.string.request_failed);
					}
				});
	}

	/* 修改审批人 */
	public void alterAuditPerson(final ContactUserInfo userInfo) {
		// Called from request 100 with the first picked contact. It sends the contact's id, login
		// id and name as the next approver.
		HttpUtils httpUtils = new HttpUtils();
		ParamUtils utils = new ParamUtils();
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		utils.addBizParam("audit_id", mAuditId);
		utils.addBizParam("u_id", info.getUser_id());
		utils.addBizParam("next_executer_id", userInfo.getId());
		utils.addBizParam("next_executer_login_id", userInfo.getLogin_id());
		utils.addBizParam("next_executer_name", userInfo.getName());
		String url = UrlUtils.getUrl("alterperson");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, utils.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						RespEntity<String> resp = Parser.toRespEntity(
								responseInfo, String.class);
						ToastUtils.show(ApprovalNoticeDetailActivity.this,
								resp.getMsg());
						// On success the approval returns to status 0 with all three flags
						// cleared, and a pending entry for the new approver is prepended. For
						// types other than 24, 25 and 26, setCountShow then hides all three action
						// buttons.
						if (resp.getCode() == 0) {
							item.setStatus(0);
							item.setCan_cancel_by_myself(false);
							item.setCan_turn_next_audit_person(false);
							item.setCan_operation(false);
							if(userInfo != null){
							AuditPerson auditPerson = new AuditPerson();
							auditPerson.setAudit_content("");
							auditPerson.setExecuter_head_img(userInfo.getAvatar());
							auditPerson.setExecuter_id(userInfo.getId());
							auditPerson.setExecuter_name(userInfo.getName());
							auditPerson.setStatus(0);
							item.getAudit_person_list().add(0, auditPerson);}
							initData();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Set in initData from an image attachment.
	 */
	String content_imagename;
	String content_imageurl;
	/**
	 * False means the content is collapsed to maxDescripLine lines; onShrinkClick flips it before
	 * animating.
	 */
	boolean isExpand;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 (from the agree button's choose-approver flow) changes the approver
		// immediately. Only the first picked contact is used, and an empty selection does nothing.
		if(requestCode == 100 && resultCode == RESULT_OK){
			List<ContactUserInfo> list = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
			if(list == null || list.size() == 0){
				return;
			}
			alterAuditPerson(list.get(0));
		}
		// Request 10 comes only from a popup's picker row, so `view` already holds that popup, and
		// the picked name is shown in it.
		if(requestCode == 10 && resultCode == RESULT_OK){
			List<ContactUserInfo> mChoose = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
			if(mChoose != null && mChoose.size() > 0){
				mExecuter = new Executer();
				mExecuter.setExecuter_id(mChoose.get(0).getId());
				mExecuter.setExecuter_name(mChoose.get(0).getName());
				mExecuter.setExecuter_login_id(mChoose.get(0).getLogin_id());
				mExecuter.setImg(mChoose.get(0).getAvatar());
				TextView text_shenpiren = (TextView) view.findViewById(R.id.text_shenpiren);
				text_shenpiren.setText(mChoose.get(0).getName());
			}
		}
		
	}
}
