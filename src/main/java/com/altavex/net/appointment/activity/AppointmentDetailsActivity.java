/*
 * Shows one appointment fetched from the server and lets the current user act on it: agree,
 * disagree, handle, transfer, cancel, void, follow, or open its chat. Start-up runs onCreate, init
 * and initData, which picks mId from the intent extras and calls getApprovesdetail; that call
 * fills the header, template fields, approver list and status badge, and decides which action
 * buttons are visible. Most actions open a PopupWindow kept in popupWindow while the window is
 * dimmed, and contact pickers report back through onActivityResult into mExecuter and the text
 * views of the current popup root view. The submit methods post with xUtils HttpUtils and, when
 * the reply code is 0, call getApprovesdetail again so buttons and status follow the server state.
 */
package com.altavex.net.appointment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ApprovalPersonListActivity3;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.activity.ChatActivity;
import com.altavex.net.activity.ContactXiaoLingDaoShiActivity;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.appointment.adapter.AppointmentDetailAdapter;
import com.altavex.net.appointment.bean.AppointmentDetailEntity;
import com.altavex.net.appointment.bean.PublicJsonEntity;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.Executer;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Constants;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.CircularImage;
import com.altavex.net.widget.MenuItem;
import com.altavex.net.widget.PopupMenu;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens for its own clicks and for popup dismissal; the popup menu item callback is implemented
 * with an empty body.
 */
public class AppointmentDetailsActivity extends BaseActivity implements
		PopupMenu.OnItemSelectedListener, View.OnClickListener,
		PopupWindow.OnDismissListener {

	/**
	 * mIvCancel is made visible only after a successful void request.
	 */
	private ImageView back, mOperate, mIvCancel;
	/**
	 * Root of the most recently inflated popup; onActivityResult and banlirenShenpiren look up
	 * text_shenpiren and text_banliren inside it, so a picker result always lands in whichever
	 * popup was opened last.
	 */
	private View view;
	private CircularImage head_image, travel_img;
	private TextView title, name, created_time, status, apply, place, starttime,
			endtime, phone, person_charge, content, numPerson,
			approve_reminder, showdetail, travel_name, travel_content, activity_property,
			usedevice,txtMeetname,txtNileader,txtJoinpeple,txtJoinnumcontent,txtRemarks;
	private ImageView status_dot;
	private LinearLayout layout3, layout5,layout6;
	private int chatCount = 0;
	private TextView chat_count3;
	/**
	 * True while the extra sections are collapsed; the txt_showdetail handler flips it on each
	 * tap.
	 */
	private boolean is_fold = true;
	/**
	 * Copied from the is_speak extra; when true the chat screen is opened as soon as the page
	 * starts.
	 */
	private boolean is_speak = false;
	private ListView listview;
	private UserInfo userInfo;
	private AppointmentDetailAdapter appDetAdapter;
	private RelativeLayout rl_appoint_agree, rl_appoint_disagree,
			rl_appoint_banli, rl_appoint_transfer, rl_appoint_cancel,
			rl_appoint_speak, rl_appoint_reCancel;
	/**
	 * Starts as an empty entity and is replaced by each successful detail response; the click
	 * handlers read ade.getData(), so they depend on a detail response having arrived.
	 */
	AppointmentDetailEntity ade = new AppointmentDetailEntity();
	List<AppointmentDetailEntity> adeList = new ArrayList<AppointmentDetailEntity>();
	/**
	 * Sent unchanged as source_type with every follow or unfollow request.
	 */
	private int source_type = 60;
	/**
	 * Same user object as userInfo, since both come from AppLoader.getInstance().getmUserInfo();
	 * the action requests read ids and names from this one.
	 */
	UserInfo info;
	/**
	 * Read from the creater_id extra, defaulting to -1; the code checks 0 and 1, and -1 runs
	 * neither template branch.
	 */
	private int appointType;
	/**
	 * The last contact picked in any picker. It is cleared when an agree, handle or transfer popup
	 * opens and after a successful agree, handle or transfer.
	 */
	private Executer mExecuter = null;
	/**
	 * Holds the audit_id extra as received.
	 */
	private String tijiaorenId;
	/**
	 * Points at the text_banliren view of the latest approve popup; agreeApprove sends
	 * can_transact as true when this view holds any text.
	 */
	private TextView banliren;
	private ImageView guanzhu;
	BitmapUtils mBitmapUtils;
	/**
	 * Progress dialog shown around every network call; each callback dismisses it on both success
	 * and failure.
	 */
	private Dialog dialog;
	Dialog mialog;
	/**
	 * Appointment id used for the detail URL, the approver adapter and the chat screen.
	 */
	private String mId;
	/**
	 * Holds the TYPETYPE extra; the value 1 makes mId come from appoint_id instead of audit_id.
	 */
	private int i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header layout is set as content before anything else so the findViewById lookups in
		// init resolve against it.
		View v = View.inflate(this, R.layout.appointdetail_header, null);
		setContentView(v);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * Binds every view, wires click listeners, prefills contact fields, then starts the data load;
	 * it must run after setContentView or the lookups return null.
	 */
	private void init() {
		layout6 = (LinearLayout) findViewById(R.id.layout6);
		txtMeetname = (TextView) findViewById(R.id.txt_meetname);
		txtNileader = (TextView) findViewById(R.id.txt_nileader);
		txtJoinpeple = (TextView) findViewById(R.id.txt_joinpeple);
		txtJoinnumcontent = (TextView) findViewById(R.id.txt_joinnumcontent);
		txtRemarks = (TextView) findViewById(R.id.txt_remarks);
		
		chat_count3 = (TextView) $(R.id.chat_count3);
		chat_count3.setVisibility(View.GONE);
		back = (ImageView) $(R.id.iv_public_back);
		back.setOnClickListener(this);
		mOperate = (ImageView) $(R.id.iv_operate);
		title = (TextView) $(R.id.tv_public_title);
		head_image = (CircularImage) $(R.id.head_image1);
		name = (TextView) $(R.id.txt_name);
		created_time = (TextView) $(R.id.txt_created_time);
		status = (TextView) $(R.id.txt_app_status_text);
		apply = (TextView) $(R.id.apply_object);
		place = (TextView) $(R.id.txt_place);
		starttime = (TextView) $(R.id.use_starttime);
		endtime = (TextView) $(R.id.use_endtime);
		phone = (TextView) $(R.id.txt_appointment_phone);
		content = (TextView) $(R.id.txt_content);
		numPerson = (TextView) $(R.id.txt_numPerson);
		person_charge = (TextView) $(R.id.txt_person_charge);
		usedevice = (TextView) $(R.id.txt_usedevice);
		activity_property = (TextView) $(R.id.txt_activity_property);
		showdetail = (TextView) $(R.id.txt_showdetail);
		showdetail.setOnClickListener(this);
		travel_img = (CircularImage) $(R.id.iv_travel_img);
		status_dot = (ImageView) $(R.id.status_dot);
		travel_name = (TextView) $(R.id.tv_travel_name);
		approve_reminder = (TextView) $(R.id.approve_reminder);
		layout3 = (LinearLayout) $(R.id.layout3);
		layout5 = (LinearLayout) $(R.id.layout5);
		userInfo = AppLoader.getInstance().getmUserInfo();
		listview = (ListView) $(R.id.listview);
		rl_appoint_disagree = (RelativeLayout) $(R.id.rl_appoint_disagree);
		rl_appoint_agree = (RelativeLayout) $(R.id.rl_appoint_agree);
		rl_appoint_banli = (RelativeLayout) $(R.id.rl_appoint_banli);
		rl_appoint_transfer = (RelativeLayout) $(R.id.rl_appoint_transfer);
		rl_appoint_cancel = (RelativeLayout) $(R.id.rl_appoint_cancel);
		rl_appoint_speak = (RelativeLayout) $(R.id.rl_appoint_speak);
		rl_appoint_reCancel = (RelativeLayout) $(R.id.rl_cancel_speak);
		mIvCancel = (ImageView) $(R.id.iv_cancel);
		rl_appoint_disagree.setOnClickListener(this);
		rl_appoint_agree.setOnClickListener(this);
		rl_appoint_banli.setOnClickListener(this);
		rl_appoint_transfer.setOnClickListener(this);
		rl_appoint_cancel.setOnClickListener(this);
		rl_appoint_speak.setOnClickListener(this);
		rl_appoint_reCancel.setOnClickListener(this);
		guanzhu = (ImageView) $(R.id.txt_guanzhu);
		mBitmapUtils = new BitmapUtils(this, Constants.IMG_CACHE_PATH);
		// Prefilled from the logged-in user; the detail response later replaces phone with the
		// appointment's contact phone, and replaces person_charge only when a Principal template
		// entry arrives.
		person_charge.setText(userInfo.getTrue_name());
		phone.setText(userInfo.getMobile_phone());
		dialog = DialogUtil.getprocessDialog(this, "正在获取数据...");
		guanzhu.setOnClickListener(this);
		initData();
	}

	/**
	 * Reads the intent extras that choose which appointment to load and how it is shown, then
	 * requests the details. Example: TYPETYPE 1 with appoint_id "A" loads "A"; any other TYPETYPE
	 * value loads the audit_id extra.
	 */
	private void initData() {
		title.setText("预约详情");
		tijiaorenId = getIntent().getStringExtra("audit_id");
		appointType = getIntent().getIntExtra("creater_id", -1);// 0:我发起的，1：我审批的
		Log.e("tag_type", appointType + "");
		i = getIntent().getIntExtra("TYPETYPE", 0);
		if (i == 1) {
			mId = getIntent().getStringExtra("appoint_id");
		} else {
			mId = getIntent().getStringExtra("audit_id");
		}
		mialog = DialogUtil.getprocessDialog(this, "请稍后...");
		info = AppLoader.getInstance().getmUserInfo();
		is_speak = getIntent().getBooleanExtra("is_speak", false);
		mOperate.setVisibility(View.VISIBLE);
		mOperate.setImageResource(R.drawable.menu_icon);
		mOperate.setOnClickListener(this);

		// The chat screen is started on top, and the detail request below still runs so this page
		// is filled when the user returns.
		if (is_speak) {
			toSpeakActivity();
		}
		getApprovesdetail();
	}

	@Override
	public void onItemSelected(MenuItem item) {
	}

	@Override
	public void onDismiss() {
		restoreBackground();
	}

	/**
	 * Routes taps on the header, the show-more toggle and the action buttons to their handlers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_showdetail:
			// Expanding depends on appointType: 1 shows layout3 only when the template list has
			// entries, 0 shows layout6 whenever the template list is non-null; layout5 is always
			// shown.
			if (is_fold) {
				if (appointType == 1) {
					if (ade.getData().getTemplate() != null
							&& ade.getData().getTemplate().size() > 0) {
						layout3.setVisibility(View.VISIBLE);
					}
				}
				if (appointType == 0) {
					if (ade.getData().getTemplate() != null) {
						layout6.setVisibility(View.VISIBLE);
					}
				}
				layout5.setVisibility(View.VISIBLE);
				showdetail.setText("收起");
				is_fold = false;
				setFoldArrow();

			} else {
				// Collapsing hides layout3 and layout6 only when the template list has entries,
				// and always hides layout5.
				setUnFoldArrow();
				if (ade.getData().getTemplate() != null
						&& ade.getData().getTemplate().size() > 0) {
					layout3.setVisibility(View.GONE);
					layout6.setVisibility(View.GONE);
				}
				layout5.setVisibility(View.GONE);
				showdetail.setText("查看全部");
				is_fold = true;

			}
			break;
		case R.id.iv_public_back:
			finish();
			break;

		case R.id.iv_operate:
			Intent intent = new Intent();
			// Passes the appointment id so the approver list screen opens for this appointment,
			// with speaking turned off.
			intent.putExtra("approve_item", ade.getData().getId());
			intent.putExtra("is_speak", false);
			intent.setClass(AppointmentDetailsActivity.this,
					ApprovalPersonListActivity3.class);
			startActivity(intent);
			break;
		case R.id.txt_guanzhu:
			AddAttentionClick();
			break;
		case R.id.rl_appoint_agree:// 同意
			showApproveMenu(true);
			break;
		case R.id.rl_appoint_disagree:// 不同意
			showApproveMenu(false);
			break;
		case R.id.rl_appoint_cancel:// 取消
			showCancelMenu();
			break;
		case R.id.rl_appoint_transfer:// 转审批
			// can_operation 1 opens the transfer popup that takes an opinion text; any other value
			// opens the simpler transfer popup that sends only the next approver.
			if (ade.getData().getCan_operation() == 1) {// 是否可操作1可以，0不可以
				showApproveNext();
			} else {
				showApproveNext2();
			}

			break;
		case R.id.rl_cancel_speak:// 作废
			showDialog();
			break;
		case R.id.rl_appoint_banli:// 办理
			showAppointBanliMenu();
			break;
		case R.id.rl_appoint_speak:
			toSpeakActivity();
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void showAppointBanliMenu() {
		mExecuter = null;
		view = LayoutInflater.from(AppointmentDetailsActivity.this).inflate(
				R.layout.popuwindow_appoint_banli, null);
		View parent = LayoutInflater.from(AppointmentDetailsActivity.this)
				.inflate(R.layout.appointdetail_header, null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final EditText content = (EditText) view.findViewById(R.id.content);
		TextView confirm = (TextView) view.findViewById(R.id.sure);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		content.setHint("办理");
		content.setSelection(content.getText().toString().length());

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = content.getText().toString();
				// An empty opinion is replaced by the default handle text before sending, so the
				// content field is never posted blank.
				if (TextUtils.isEmpty(str)) {
					banliAppointment("办理");
				} else {
					banliAppointment(str);
				}

			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreBackground();
				popupWindow.dismiss();
			}
		});
		// Dismissal by outside touch or back key goes through onDismiss, which restores the window
		// alpha like the close icon does.
		popupWindow.setOnDismissListener(this);
		setBackground();
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable is what lets outside touches and the back key dismiss a
		// PopupWindow on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/***
	 * 取消
	 */
	// 菜单 确认or取消
	private void showCancelMenu() {
		View view = LayoutInflater.from(AppointmentDetailsActivity.this)
				.inflate(R.layout.popuwindow_confirm_or_cancel, null);
		View parent = LayoutInflater.from(AppointmentDetailsActivity.this)
				.inflate(R.layout.appointdetail_header, null);
		WindowManager wManager = getWindowManager();

		int width = wManager.getDefaultDisplay().getWidth();

		popupWindow = new PopupWindow(view, (int) (width * 0.6),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("确定要取消审批吗？");
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);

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

		PopupWindowUtil.setBackground(AppointmentDetailsActivity.this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// This popup dims through PopupWindowUtil and also alters the window alpha, so the dismiss
		// hook undoes both.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				restoreBackground();
				PopupWindowUtil
						.restoreBackground(AppointmentDetailsActivity.this);
			}
		});
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	/**
	 * Posts a cancel request with the user id, the appointment id and an empty content; a reply
	 * code of 0 shows a success toast and reloads the details, any other code shows the server
	 * message.
	 */
	private void auditCancel() {
		dialog.show();
		AppLoader.getInstance().getmUserInfo();
		HttpUtils httpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("getappointcancel");
		ParamUtils paramUtils = new ParamUtils();
		paramUtils.addBizParam("user_id", userInfo.getUser_id());
		paramUtils.addBizParam("appointment_id", ade.getData().getId());
		paramUtils.addBizParam("content", "");
		httpUtils.send(HttpMethod.POST, url, paramUtils.getRequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// popupWindow here is whichever popup was created last; dismissing it
						// again after the confirm click has no further effect.
						popupWindow.dismiss();
						restoreBackground();
						PublicJsonEntity pubEntity = new Gson().fromJson(
								responseInfo.result, PublicJsonEntity.class);
						if (pubEntity.getCode() == 0) {
							ToastUtils.show(AppointmentDetailsActivity.this,
									"预约取消成功");
							getApprovesdetail();

						} else {
							ToastUtils.show(AppointmentDetailsActivity.this,
									pubEntity.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								R.string.request_failed);
					}
				});
	}

	/**
	 * Runs when a contact is already in text_banliren and the user taps the executer row again: it
	 * asks for confirmation, then swaps which field gets the next pick, because only one of the
	 * two may be filled.
	 */
	public void banlirenShenpiren() {
		// These lookups use the field view, the approve popup root, because the local view
		// declared just below is not yet in scope.
		TextView banliren = (TextView) view.findViewById(R.id.text_banliren);
		TextView shenpiren = (TextView) view.findViewById(R.id.text_shenpiren);
		View view = LayoutInflater.from(AppointmentDetailsActivity.this)
				.inflate(R.layout.popuwindow_confirm_or_cancel, null);
		View parent = this.findViewById(R.id.rl_appoint_details);
		WindowManager wManager = getWindowManager();
		int width = wManager.getDefaultDisplay().getWidth();

		// Width is 80% of the display, 864 pixels on a 1080-pixel screen; it is not focusable, so
		// the popup underneath keeps its input state.
		final PopupWindow popupWindowpd = new PopupWindow(view,
				(int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) view.findViewById(R.id.title);

		TextView sure = (TextView) view.findViewById(R.id.confirm);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		title.setText("审批人与办理人只能选择一项，确认继续？");
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowpd.dismiss();
			}
		});
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one field filled: with text_banliren filled it is cleared and the picker
				// returns with code 10, which fills text_shenpiren; with text_shenpiren filled it
				// is cleared and code 8888 fills text_banliren. If both or neither are filled, the
				// popup just closes.
				if (!(banliren.getText().toString().isEmpty())
						&& shenpiren.getText().toString().isEmpty()) {
					banliren.setText("");
					Intent intent = new Intent();
					intent.setClass(AppointmentDetailsActivity.this,
							ContactsActivity.class);
					intent.putExtra("executer_type", 2);
					startActivityForResult(intent, 10);

				} else if (banliren.getText().toString().isEmpty()
						&& !shenpiren.getText().toString().isEmpty()) {
					shenpiren.setText("");

					Intent intent = new Intent();
					intent.setClass(AppointmentDetailsActivity.this,
							ContactsActivity.class);
					intent.putExtra("executer_type", 2);
					startActivityForResult(intent, 8888);

				}
				popupWindowpd.dismiss();
			}
		});
		PopupWindowUtil.setBackground(AppointmentDetailsActivity.this); // 设置背景半透明
		popupWindowpd.setBackgroundDrawable(new BitmapDrawable());
		popupWindowpd
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						PopupWindowUtil
								.restoreBackground(AppointmentDetailsActivity.this);
					}
				});
		popupWindowpd.setOutsideTouchable(true);
		popupWindowpd.setTouchable(true);
		popupWindowpd.setFocusable(false);
		popupWindowpd.setAnimationStyle(R.style.Anim_zoom_enter);
		popupWindowpd.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@SuppressLint("InflateParams")
	private void showApproveMenu(final boolean agree) {
		mExecuter = null;
		view = LayoutInflater.from(AppointmentDetailsActivity.this).inflate(
				R.layout.popuwindow_appoint_deal, null);
		View parent = LayoutInflater.from(AppointmentDetailsActivity.this)
				.inflate(R.layout.appointdetail_header, null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final EditText content = (EditText) view.findViewById(R.id.content);
		TextView confirm = (TextView) view.findViewById(R.id.sure);
		RelativeLayout choose_executer = (RelativeLayout) view
				.findViewById(R.id.layout_executer);
		banliren = (TextView) view.findViewById(R.id.text_banliren);
		final TextView shenpiren = (TextView) view
				.findViewById(R.id.text_shenpiren);
		banliren = (TextView) view.findViewById(R.id.text_banliren);

		RelativeLayout admin = (RelativeLayout) view
				.findViewById(R.id.rl_admin);
		TextView tv_admin = (TextView) view.findViewById(R.id.tv_admin);// 党政办公室
		// Any appointType other than 0 relabels the admin row as a prompt to choose a handler.
		if (appointType != 0) {
			tv_admin.setText("请选择办理人");
		}
		// Row visibility comes from the appointment: type_id 0 with is_endporsen 1 shows only the
		// admin row; type_id 1 or 2 shows both the admin and executer rows; any other combination
		// keeps the layout defaults.
		if (ade.getData().getType_id() == 0
				&& ade.getData().getIs_endporsen() == 1) {
			admin.setVisibility(View.VISIBLE);
		}
		if (ade.getData().getType_id() == 1 || ade.getData().getType_id() == 2) {
			admin.setVisibility(View.VISIBLE);
			choose_executer.setVisibility(View.VISIBLE);
		}

		ImageView close = (ImageView) view.findViewById(R.id.close);

		// Disagreeing never involves choosing another person, so both picker rows are hidden
		// whatever was set above.
		if (!agree)// 不同意
		{
			choose_executer.setVisibility(View.GONE);
			admin.setVisibility(View.GONE);
			content.setText("不同意");
		} else {
			content.setText("同意");
		}
		// Moves the cursor to the end of the prefilled opinion so typing appends to it.
		content.setSelection(content.getText().toString().length());

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Agree validation, in order: appointType not 0 with both person fields empty is
				// refused; appointType 0 with is_endporsen 1 and no text_banliren is refused; an
				// empty opinion is refused. Each refusal shows a toast and keeps the popup open.
				if (agree) {
					if (appointType != 0
							&& banliren.getText().toString().isEmpty()
							&& shenpiren.getText().toString().isEmpty()) {
						ToastUtil.showShort(AppointmentDetailsActivity.this,
								"请选择下一个审批人或办理人");
						return;
					}
					if (appointType == 0 && ade.getData().getIs_endporsen() ==1
							&& banliren.getText().toString().isEmpty()) {
						ToastUtil.showShort(AppointmentDetailsActivity.this,
								"请选择办理人");
						return;
					}
					if (content.getText().toString().isEmpty()) {
						ToastUtil.showShort(AppointmentDetailsActivity.this,
								"请填写审批意见");
						return;
					}
				} else {
					if (content.getText().toString().isEmpty()) {
						ToastUtil.showShort(AppointmentDetailsActivity.this,
								"请填写审批意见");
						return;
					}
				}
				// The popup closes only after validation passes, so a refused submit leaves the
				// user's input in place.
				popupWindow.dismiss();
				String str = content.getText().toString();
				if (agree) {// 同意
					// The empty-text fallbacks cannot be reached through the checks above, which
					// already return on an empty opinion.
					if (TextUtils.isEmpty(str)) {
						agreeApprove("同意");
					} else {
						agreeApprove(str);
					}
				} else {// 不同意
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

		// With text_banliren empty this opens the contact picker directly with code 10, which
		// fills text_shenpiren; otherwise it first asks through banlirenShenpiren.
		choose_executer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (banliren.getText().toString().isEmpty()) {
					Intent intent = new Intent();
					intent.setClass(AppointmentDetailsActivity.this,
							ContactsActivity.class);
					intent.putExtra("executer_type", 2);
					startActivityForResult(intent, 10);
				} else {
					banlirenShenpiren();
				}
			}
		});
		// Opens the department contact picker with a fixed department code and title; its result
		// arrives with code 8888 and fills text_banliren.
		admin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AppointmentDetailsActivity.this,
						ContactXiaoLingDaoShiActivity.class);
				intent.putExtra("BMLX", "001008011");
				intent.putExtra("title", "党政办公室");
				intent.putExtra("executer_type", 2);
				startActivityForResult(intent, 8888);
			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreBackground();
				popupWindow.dismiss();
			}
		});
		// The activity's onDismiss undoes the dim whenever the popup is dismissed.
		popupWindow.setOnDismissListener(this);
		setBackground();
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/***
	 * 作废
	 */
	private void cancelAppoint() {
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("cancelapponint");
		ParamUtils params = new ParamUtils();
		params.addBizParam("user_id", userInfo.getUser_id());
		params.addBizParam("appointment_id", ade.getData().getId());
		params.addBizParam("content", "作废");
		params.addBizParam("user_name", userInfo.getTrue_name());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url,
				params.getRequestParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("tag_cancel", responseInfo.result + "");
						dialog.dismiss();

						if (Parser.isSuccess(responseInfo)) {
							ToastUtils.show(AppointmentDetailsActivity.this,
									"预约作废成功");
							mIvCancel.setVisibility(View.VISIBLE);
							rl_appoint_reCancel.setEnabled(false);
							getApprovesdetail();// 刷新页面
						} else {
							ToastUtils.show(AppointmentDetailsActivity.this,
									"预约作废失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								R.string.request_failed);
					}
				});
	}

	/***
	 * 办理
	 */
	private void banliAppointment(String content) {
		dialog.show();
		// HttpUtils is built with a connection timeout of 30 * 1000 = 30000 ms.
		HttpUtils mHttpUtils = new HttpUtils(30 * 1000);
		String url = UrlUtils.getUrl("getappointagree");
		ParamUtils params = new ParamUtils();
		params.addBizParam("user_id", info.getUser_id());
		params.addBizParam("user_name", info.getTrue_name());
		params.addBizParam("can_transact", false);
		params.addBizParam("content", content);
		params.addBizParam("next_user_id", mExecuter == null ? "" : mExecuter
				.getExecuter_id() == null ? "" : mExecuter.getExecuter_id());
		params.addBizParam("next_user_name",
				mExecuter == null ? "" : mExecuter.getExecuter_name() == null ? ""
						: mExecuter.getExecuter_name());
		params.addBizParam("appointment_id", ade.getData().getId());
		mHttpUtils.send(HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						popupWindow.dismiss();
						restoreBackground();
						PublicJsonEntity pubEntity = new Gson().fromJson(
								responseInfo.result, PublicJsonEntity.class);
						if (pubEntity.getCode() == 0) {
							// Both buttons are hidden right away so they cannot be tapped twice
							// before the reload redraws the page.
							rl_appoint_banli.setVisibility(View.GONE);
							rl_appoint_reCancel.setVisibility(View.GONE);
							if (new Date().getTime()
									+ ""
									.compareToIgnoreCase(starttime
											.getText().toString()) > 0) {
								rl_appoint_reCancel.setVisibility(View.GONE);
							}
							ToastUtils.show(AppointmentDetailsActivity.this,
									"办理成功");
							getApprovesdetail();
							mExecuter = null;
						} else {
							ToastUtils.show(AppointmentDetailsActivity.this,
									pubEntity.getMsg());
						}
						// This reload runs after every parsed reply, including a non-zero code, so
						// the page shows the server's current state after any attempt.
						getApprovesdetail();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								R.string.request_failed);
					}
				});
	}

	/***
	 * 同意
	 */

	private void agreeApprove(String content) {
		popupWindow.dismiss();
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils(30 * 1000);
		String url = UrlUtils.getUrl("getappointagree");
		ParamUtils params = new ParamUtils();
		params.addBizParam("user_id", info.getUser_id());
		params.addBizParam("user_name", info.getTrue_name());
		params.addBizParam("can_transact", !(banliren
				.getText().toString().isEmpty()));
		params.addBizParam("content", content);
		params.addBizParam("next_user_id", mExecuter == null ? "" : mExecuter
				.getExecuter_id() == null ? "" : mExecuter.getExecuter_id());
		params.addBizParam("next_user_name", mExecuter == null ? ""
				: mExecuter.getExecuter_name()==null?"":mExecuter.getExecuter_name());
		params.addBizParam("appointment_id", ade.getData().getId());

		mHttpUtils.send(HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						restoreBackground();
						PublicJsonEntity pubEntity = new Gson().fromJson(
								responseInfo.result, PublicJsonEntity.class);
						if (pubEntity.getCode() == 0) {
							ToastUtils.show(AppointmentDetailsActivity.this, "审批成功");
							getApprovesdetail();
							// The executer is cleared on success here, and again when the next
							// popup opens.
							mExecuter = null;
						} else {
							ToastUtils.show(AppointmentDetailsActivity.this,
									pubEntity.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								R.string.request_failed);
					}
				});
	}

	/***
	 * 不同意
	 */
	private void disagreeapprove(String uid, String uname, String content) {
		// Posts the refusal using the logged-in user's id and name from info together with the
		// opinion text; a reply code of 0 reloads the details.
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils(30 * 1000);
		String url = UrlUtils.getUrl("getappointdisagree");
		ParamUtils params = new ParamUtils();
		params.addBizParam("user_id", info.getUser_id());
		params.addBizParam("user_name", info.getTrue_name());
		params.addBizParam("content", content);
		params.addBizParam("appointment_id", ade.getData().getId());
		mHttpUtils.send(HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						popupWindow.dismiss();
						restoreBackground();
						PublicJsonEntity pubEntity = new Gson().fromJson(
								responseInfo.result, PublicJsonEntity.class);
						if (pubEntity.getCode() == 0) {
							ToastUtils.show(AppointmentDetailsActivity.this, "审批成功");
							getApprovesdetail();
						} else {
							ToastUtils.show(AppointmentDetailsActivity.this,
									pubEntity.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								R.string.request_failed);
					}
				});
	}

	/***
	 * 转审批
	 */
	@SuppressLint("InflateParams")
	private void showApproveNext() {
		mExecuter = null;
		view = LayoutInflater.from(AppointmentDetailsActivity.this).inflate(
				R.layout.popuwindow_appoint_deal, null);
		View parent = LayoutInflater.from(AppointmentDetailsActivity.this)
				.inflate(R.layout.appointdetail_header, null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final EditText content = (EditText) view.findViewById(R.id.content);
		TextView confirm = (TextView) view.findViewById(R.id.sure);
		RelativeLayout choose_executer = (RelativeLayout) view
				.findViewById(R.id.layout_executer);
		RelativeLayout rl_admin = (RelativeLayout) view
				.findViewById(R.id.rl_admin);
		rl_admin.setVisibility(View.GONE);
		ImageView close = (ImageView) view.findViewById(R.id.close);

		content.setHint("转审批");
		content.setSelection(content.getText().toString().length());

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExecuter == null) {
					ToastUtils.show(AppointmentDetailsActivity.this,
							"请选择下一个审批人");
				} else {
					String str = content.getText().toString().trim();
					if (TextUtils.isEmpty(str)) {
						nextAuditPerson("转审批人");
					} else {
						nextAuditPerson(str);
					}
				}
			}
		});

		choose_executer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the creator's id globally before opening the picker; onActivityResult
				// clears it again on any successful pick.
				AppLoader.approve_sender_id = ade.getData().getCreated_id();
				Intent intent = new Intent();
				intent.setClass(AppointmentDetailsActivity.this,
						ContactsActivity.class);
				intent.putExtra("executer_type", 2);
				startActivityForResult(intent, 10);
			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreBackground();
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.HKDialogLoading);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		// The window is dimmed after the popup is shown, and the dismiss hook resets it.
		setBackground();

	}

	/**
	 * Only RESULT_OK with a non-empty select_contact list changes anything; the first selected
	 * contact becomes mExecuter, and code 10 writes its name into text_shenpiren while code 8888
	 * writes it into text_banliren of the current popup view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			AppLoader.approve_sender_id = "";
			List<ContactUserInfo> mChoose = (List<ContactUserInfo>) data
					.getSerializableExtra("select_contact");
			if (mChoose != null && mChoose.size() > 0) {
				// A new Executer replaces any earlier one, so the last pick in either row is what
				// gets sent.
				mExecuter = new Executer();

				mExecuter.setExecuter_id(mChoose.get(0).getId());

				mExecuter.setExecuter_name(mChoose.get(0).getName());
				mExecuter.setExecuter_login_id(mChoose.get(0).getLogin_id());
				mExecuter.setImg(mChoose.get(0).getAvatar());

				if (requestCode == 10) {
					TextView text_shenpiren = (TextView) view
							.findViewById(R.id.text_shenpiren);
					text_shenpiren.setText(mChoose.get(0).getName());
				}

				if (requestCode == 8888) {
					banliren = (TextView) view.findViewById(R.id.text_banliren);
					banliren.setText(mChoose.get(0).getName());
				}
			}
		}
	}

	/**
	 * 转审批接口
	 */
	public void nextAuditPerson(String content) {
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("getturnnextappointmentauditer");
		ParamUtils params = new ParamUtils();
		params.addBizParam("user_id", info.getUser_id());
		params.addBizParam("user_name", info.getTrue_name());
		params.addBizParam("content", content);
		params.addBizParam("appointment_id", ade.getData().getId());
		params.addBizParam("next_user_id", mExecuter == null ? "" : mExecuter
				.getExecuter_id() == null ? "" : mExecuter.getExecuter_id());
		params.addBizParam("next_user_name",
				mExecuter == null ? "" : mExecuter.getExecuter_name() == null ? ""
						: mExecuter.getExecuter_name());
		mHttpUtils.send(HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						popupWindow.dismiss();
						restoreBackground();
						PublicJsonEntity pubEntity = new Gson().fromJson(
								responseInfo.result, PublicJsonEntity.class);
						if (pubEntity.getCode() == 0) {
							ToastUtils.show(AppointmentDetailsActivity.this, "审批成功");
							getApprovesdetail();
							mExecuter = null;
						} else {
							ToastUtils.show(AppointmentDetailsActivity.this,
									pubEntity.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								R.string.request_failed);
					}
				});
	}

	// 转审批
	@SuppressLint("InflateParams")
	private void showApproveNext2() {
		mExecuter = null;
		view = LayoutInflater.from(AppointmentDetailsActivity.this).inflate(
				R.layout.popuwindow_approve_deal2, null);
		View parent = LayoutInflater.from(AppointmentDetailsActivity.this)
				.inflate(R.layout.appointdetail_header, null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView confirm = (TextView) view.findViewById(R.id.sure);
		RelativeLayout choose_executer = (RelativeLayout) view
				.findViewById(R.id.layout_executer);
		ImageView close = (ImageView) view.findViewById(R.id.close);

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mExecuter == null) {
					ToastUtils.show(AppointmentDetailsActivity.this,
							"请选择下一个审批人");
				} else {
					nextAuditPerson2();
				}
			}
		});

		choose_executer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppLoader.approve_sender_id = ade.getData().getCreated_id();
				Intent intent = new Intent();
				intent.setClass(AppointmentDetailsActivity.this,
						ContactsActivity.class);
				intent.putExtra("executer_type", 2);
				startActivityForResult(intent, 10);
			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreBackground();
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

	/**
	 * Posts to a separate transfer endpoint with just the user id, the appointment id and the next
	 * person's id and name, sending no opinion or user name.
	 */
	public void nextAuditPerson2() {
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("gettransferappointment");
		ParamUtils params = new ParamUtils();
		params.addBizParam("user_id", info.getUser_id());

		params.addBizParam("appointment_id", ade.getData().getId());
		params.addBizParam("next_user_id", mExecuter == null ? "" : mExecuter
				.getExecuter_id() == null ? "" : mExecuter.getExecuter_id());
		params.addBizParam("next_user_name",
				mExecuter == null ? "" : mExecuter.getExecuter_name() == null ? ""
						: mExecuter.getExecuter_name());
		mHttpUtils.send(HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						popupWindow.dismiss();
						restoreBackground();
						PublicJsonEntity pubEntity = new Gson().fromJson(
								responseInfo.result, PublicJsonEntity.class);
						if (pubEntity.getCode() == 0) {
							ToastUtils.show(AppointmentDetailsActivity.this, "审批成功");
							getApprovesdetail();
							mExecuter = null;
						} else {
							ToastUtils.show(AppointmentDetailsActivity.this,
									pubEntity.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								R.string.request_failed);
					}
				});
	}

	/**
	 * Loads the appointment with a GET whose URL carries mId and the user id, then rebuilds the
	 * whole view from the reply; every action method calls it again after a successful request.
	 */
	private void getApprovesdetail() {// 获取预约详情
		dialog.show();
		HttpUtils httpUtils = new HttpUtils(30 * 1000);
		String url = UrlUtils.getUrl("getAppointmentdetail", mId,		
				userInfo.getUser_id());

		Log.e("``````````````````data start``````````````",
				new Date().getTime() + "");
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				ParamUtils.getBaseRequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						Log.e("`````````````````data onSuccess`````````````````",
								new Date().getTime() + "");
						// The parsed entity replaces ade entirely, so later clicks act on the
						// freshly loaded data.
						ade = new Gson().fromJson(responseInfo.result,
								AppointmentDetailEntity.class);
						if (ade.getCode() == 0) {
							if (ade.getData() != null) {
								apply.setText(ade.getData().getApply_object());
								place.setText(ade.getData().getPlace());
								starttime.setText(ade.getData().getBegin_time());
								endtime.setText(ade.getData().getEnd_time());
								phone.setText(ade.getData().getContact_phone());
								content.setText(ade.getData().getContent());

								if (appointType == 1)// 我审批的
								{
									// Template entries are matched by key; each match overwrites
									// the view, so with duplicate keys the last entry wins, and
									// unknown keys are ignored.
									if (ade.getData().getTemplate() != null			
											&& ade.getData().getTemplate().size() > 0) {

										for (int i = 0; i < ade.getData()
												.getTemplate().size(); i++) {
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals("JoinUserCount")) {
												numPerson
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"Principal")) {
												person_charge
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"UseDevices")) {
												usedevice
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"ActiveType")) {
												activity_property
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
										}
									} else {
										// With no template entries for an approver view the detail
										// section stays hidden.
										layout3.setVisibility(View.GONE);
									}
								} else if (appointType == 0)// 我发起的
								{
									if (ade.getData().getTemplate() != null			
											&& ade.getData().getTemplate()
													.size() > 0) {
										for (int i = 0; i < ade.getData()
												.getTemplate().size(); i++) {
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"MeetName")) {
												txtMeetname
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"MeetLeader")) {
												txtNileader
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"MeetJoinUser")) {
												txtJoinpeple
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"MeetJoinNum")) {
												txtJoinnumcontent
														.setText(ade
																.getData()
																.getTemplate()
																.get(i)
																.getValue());
											}
											if (ade
													.getData()
													.getTemplate()
													.get(i)
													.getKey()
													.equals(
															"MeetDesc")) {
												txtRemarks.setText(ade
														.getData()
														.getTemplate().get(i)
														.getValue());
											}
										}
									}
								}
								// The adapter is rebuilt only when the approver list has entries;
								// an empty or missing list leaves any earlier adapter in place.
								if (ade.getData().getAuditer_list() != null
										&& ade.getData().getAuditer_list()
												.size() > 0) {
									appDetAdapter = new AppointmentDetailAdapter(
											AppointmentDetailsActivity.this,
											ade.getData().getCreated_id(), ade
													.getData()
													.getAuditer_list(),
											mId,
											userInfo.getUser_id());
									listview.setAdapter(appDetAdapter);
								}
								// 圆形头像
								mBitmapUtils.display(head_image, ade.getData()
										.getAvatar());
								name.setText(ade.getData().getUser_name());
								created_time.setText(ade.getData()
										.getCreated_time());
								// Maps each status code to a label, text colour and badge
								// drawable; a code outside the listed cases leaves the badge as it
								// was.
								switch (ade.getData().getStatus()) {									
								case 10:// 同意
									status.setText("已同意");
									status.setTextColor(getResources().getColor(
											R.color.pure_color4));
									status.setBackground(getResources()
											.getDrawable(
													R.drawable.appointment_rectangle_green));
									break;
								case 20:// 不同意
									status.setText("不同意");
									status.setTextColor(getResources().getColor(
											R.color.text_red));
									status.setBackground(getResources()
											.getDrawable(
													R.drawable.appointment_rectangle_red));
									break;
								case 30:// 已取消
									status.setText("已取消");
									status.setTextColor(getResources().getColor(
											R.color.ic_coure_wuw));
									status.setBackground(getResources()
											.getDrawable(
													R.drawable.appointment_rectangle_gray));
									break;
								case 50:// 已作废
									status.setText("已作废");
									status.setTextColor(getResources().getColor(
											R.color.ic_coure_wuw));
									status.setBackground(getResources()
											.getDrawable(
													R.drawable.appointment_rectangle_gray));
									break;
								case 60:// 待办理
									status.setText("待办理");
									status.setTextColor(getResources().getColor(
											R.color.pure_color6));
									status.setBackground(getResources()
											.getDrawable(
													R.drawable.appointment_rectangle_orange));
									break;
								case 70:// 已办理
									status.setText("已办理");
									status.setTextColor(getResources().getColor(
											R.color.pure_color4));
									status.setBackground(getResources()
											.getDrawable(
													R.drawable.appointment_rectangle_green));
									break;
								case 0:// 审批中
									status.setText("审批中");
									status.setTextColor(getResources().getColor(
											R.color.pure_color6));
									status.setBackground(getResources()
											.getDrawable(
													R.drawable.appointment_rectangle_orange));
									break;

								default:
									break;
								}
								// Button visibility follows the first matching flag in this order:
								// can_operation, can_cancel, can_turn, can_transact; only when
								// none match are all five action buttons hidden. Example:
								// can_operation 1 with type_id 2 shows agree and disagree but
								// hides transfer.
								if (ade.getData().getCan_operation() == 1)// 预约的审批人
								{
									rl_appoint_disagree.setVisibility(View.VISIBLE);
									rl_appoint_agree.setVisibility(View.VISIBLE);
									if (ade.getData().getType_id() == 1
											|| ade.getData().getType_id() == 2) {
										rl_appoint_transfer.setVisibility(View.GONE);
									} else {
										rl_appoint_transfer.setVisibility(View.VISIBLE);
									}
								} else if (ade.getData().getCan_cancel() == 1) {// 可取消
									rl_appoint_cancel.setVisibility(View.VISIBLE);
								} else if (ade.getData().getCan_turn() == 1)
								{
									if (ade.getData().getType_id() == 1
											|| ade.getData().getType_id() == 2) {
										rl_appoint_transfer.setVisibility(View.GONE);
									} else {
										rl_appoint_transfer.setVisibility(View.VISIBLE);
									}
								} else if (ade.getData().isCan_transact()) {
									// For appointments the user started, can_transact shows agree
									// and disagree rather than the handle button.
									if (appointType == 0) {
										rl_appoint_banli.setVisibility(View.GONE);
										rl_appoint_disagree
												.setVisibility(View.VISIBLE);
										rl_appoint_agree
												.setVisibility(View.VISIBLE);
									} else {
										rl_appoint_banli.setVisibility(View.VISIBLE);
										rl_appoint_disagree.setVisibility(View.GONE);
										rl_appoint_agree.setVisibility(View.GONE);
									}
								} else {
									rl_appoint_disagree.setVisibility(View.GONE);
									rl_appoint_agree.setVisibility(View.GONE);
									rl_appoint_transfer
											.setVisibility(View.GONE);
									rl_appoint_cancel.setVisibility(View.GONE);
									rl_appoint_banli.setVisibility(View.GONE);
								}
								// Voiding is decided on its own flag, independently of the chain
								// above.
								if (ade.getData().getCan_invalid() == 1) // 是否可作废
								{
									rl_appoint_reCancel.setVisibility(View.VISIBLE);
								} else {
									rl_appoint_reCancel.setVisibility(View.GONE);
								}

								if (ade.getData().is_concern()) {
									guanzhu.setImageResource(R.drawable.favourite_cancel);
								} else {
									guanzhu.setImageResource(R.drawable.favourite_add);
								}
							}
						} else {
							ToastUtils.show(AppointmentDetailsActivity.this, ade
									.getMsg());
						}
						// Dismissed again here; the progress dialog was already closed at the top
						// of this callback.
						dialog.dismiss();
						Log.e("`````````````````data p`````````````````",
								new Date().getTime() + "");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this, msg);
					}
				});

	}

	/**
	 * The same endpoint is used to follow and unfollow; on success the local is_concern flag and
	 * icon are flipped from their previous values, so the page does not need a reload.
	 */
	private void AddAttentionClick() {
		dialog.show();
		HttpUtils mHttpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("addconcern");
		ParamUtils params = new ParamUtils();
		params.addBizParam("source_id", ade.getData().getId());
		params.addBizParam("source_type", source_type);
		params.addBizParam("u_id", info.getUser_id());
		params.addBizParam("u_name", info.getTrue_name());
		mHttpUtils.send(HttpMethod.POST, url, params.getRequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						if (Parser.isSuccess(responseInfo)) {
							if (ade.getData().is_concern()) {
								ToastUtils.show(AppointmentDetailsActivity.this,
										"取消关注");
								ade.getData().setIs_concern(false);
								guanzhu
										.setImageResource(R.drawable.favourite_add);
							} else {
								ToastUtils.show(AppointmentDetailsActivity.this,
										"关注成功");
								ade.getData().setIs_concern(true);
								guanzhu
										.setImageResource(R.drawable.favourite_cancel);
							}
						} else {
							// Failure wording depends on the state before the tap: a followed
							// appointment reports a failed unfollow.
							if (ade.getData().is_concern()) {
								ToastUtils.show(AppointmentDetailsActivity.this,
										"取消关注失败");
							} else {
								ToastUtils.show(AppointmentDetailsActivity.this,
										"关注失败");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.show(AppointmentDetailsActivity.this,
								com.altavex.net.R.string.request_failed);
					}
				});
	}

	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to the
	 * drawable's minimum size first.
	 */
	private void setFoldArrow() {
		Drawable drawable = getResources().getDrawable(R.drawable.dialog_fold);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		showdetail.setCompoundDrawables(null, null, drawable, null);
	}

	private void setUnFoldArrow() {
		Drawable drawable = getResources()
				.getDrawable(R.drawable.dialog_unfold);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		showdetail.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Opens the chat screen for this appointment, passing mId and a fixed speak_type.
	 */
	private void toSpeakActivity() {
		Intent i = new Intent();
		i.setClass(this, ChatActivity.class);
		i.putExtra("speak_id", mId);
		i.putExtra("speak_type", 6);
		startActivity(i);
	}

	/**
	 * Shared by every popup; each show method replaces it, and request callbacks dismiss whichever
	 * popup is current.
	 */
	PopupWindow popupWindow;

	/**
	 * Dims the whole activity window to 65% opacity while a popup is open; restoreBackground sets
	 * it back to 1.0.
	 */
	private void setBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.65f;

		getWindow().setAttributes(params);
	}

	private void restoreBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;

		getWindow().setAttributes(params);
	}

	/**
	 * Generic findViewById; the cast is unchecked, so a wrong target type fails with
	 * ClassCastException at the assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T> T $(int viewID) {
		return (T) findViewById(viewID);
	}
	
	/**
	 * Asks for confirmation before voiding; inside the button callbacks, dialog refers to the
	 * DialogInterface parameter rather than the progress-dialog field.
	 */
	public void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("请确认是否作废此项预约？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();	
				 cancelAppoint();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
