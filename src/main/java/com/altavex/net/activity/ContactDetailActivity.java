/*
 * Shows one contact's details, taken from the launching intent, and lets the user call, send an
 * SMS, add the person to the phone's contacts, or toggle them as a favourite. init fills the
 * injected views from the ContactUserInfo extra and looks up the logged-in user from AppLoader.
 * Comparing the two user ids hides nothing but blocks calling or favouriting oneself. The
 * favourite toggle posts the current collect flag to the server; on success it flips the local
 * flag and toggle and notifies contact observers, so the flag follows the server's last confirmed
 * answer.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.observer.MessageObserver;
import com.altavex.net.observer.ObserverFilter;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircleImage;
import com.altavex.net.widget.ToggleButton;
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

/**
 * 联系人通讯录界面
 */
@ContentView(R.layout.activity_contact_activity)
public class ContactDetailActivity extends Activity
{
	/**
	 * Contact being shown; its is_collect value is changed in place after a favourite request and
	 * sent to observers, so it also holds this screen's live favourite state.
	 */
	private ContactUserInfo mContactUserInfo;
	@ViewInject(R.id.head_image)
	private CircleImage head_image;
	@ViewInject(R.id.head_name)
	private TextView head_name;
	@ViewInject(R.id.head_name_detail)
	private TextView head_name_detail;
	@ViewInject(R.id.set_favourite)
	private ToggleButton set_favourite;

	@ViewInject(R.id.tea_no)
	private TextView tea_no;
	@ViewInject(R.id.tea_sex)
	private TextView tea_sex;
	@ViewInject(R.id.tea_nation)
	private TextView tea_nation;
	@ViewInject(R.id.tea_politically_status)
	private TextView tea_politically_status;
	@ViewInject(R.id.tea_department)
	private TextView tea_department;
	@ViewInject(R.id.tea_position)
	private TextView tea_position;
	@ViewInject(R.id.tea_duty)
	private TextView tea_duty;
	@ViewInject(R.id.tea_professional)
	private TextView tea_professional;
	@ViewInject(R.id.tea_phone)
	private TextView tea_phone;
	@ViewInject(R.id.tea_telephone)
	private TextView tea_telephone;
	@ViewInject(R.id.iv_public_view)
	private View line;
	@ViewInject(R.id.tv_public_title)
	private TextView title;//标题
	/**
	 * Progress dialog, shown only while the favourite request is running.
	 */
	Dialog dialog;
	BitmapUtils bitmapurils;
	/**
	 * Logged-in user, compared by id against the contact to find one's own entry.
	 */
	UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before init, which reads the @ViewInject fields; this call fills those fields
		// and binds the @OnClick handlers below.
		ViewUtils.inject(this);

		init();
	}


	private void init()
	{
		title.setText("联系人信息");
		title.setTextSize(18);
		line.setVisibility(View.GONE);

		// Expects a ContactUserInfo under the "account" extra; every later step in this class
		// reads from it.
		mContactUserInfo = (ContactUserInfo) getIntent().getSerializableExtra(
				"account");
		dialog = DialogUtil.getprocessDialog(this, "请稍后...");
		info = AppLoader.getInstance().getmUserInfo();
		bitmapurils = Util.getBitmapUtils(this, R.drawable.talk_portrait);
		bitmapurils.display(head_image, mContactUserInfo.getAvatar());
		head_name.setText(mContactUserInfo.getName() + "    "
				+ mContactUserInfo.getNative_place());
		head_name_detail.setText("[" + mContactUserInfo.getDegree() + "]");

		// Only the value 1 counts as collected; any other value shows the toggle off.
		if (mContactUserInfo.getIs_collect() == 1)
		{// 已收藏
			set_favourite.setToggleOn();
		} else
		{
			set_favourite.setToggleOff();
		}
		tea_no.setText(mContactUserInfo.getLogin_id());

		// Sex 1 shows male; any other value shows female.
		if (mContactUserInfo.getSex() == 1)
		{
			tea_sex.setText("男");
		} else
		{
			tea_sex.setText("女");
		}

		tea_nation.setText(mContactUserInfo.getNation());
		tea_politically_status
				.setText(mContactUserInfo.getPolitical_status());
		tea_department.setText(mContactUserInfo.getDepartment());
		tea_position.setText(mContactUserInfo.getNick_name());
		tea_duty.setText(mContactUserInfo.getPosition());
		tea_professional.setText(mContactUserInfo.getMajor());
		tea_phone.setText(mContactUserInfo.getMobile_phone());
		tea_telephone.setText(mContactUserInfo.getTelephone());



		// On one's own entry, the landline comes from the logged-in user's record instead of the
		// contact record.
		if (info.getUser_id().equals(mContactUserInfo.getId()))
		{
			tea_telephone.setText(info.getTelephone());
		}

	}

	@OnClick(R.id.iv_public_back)
	private void onBackClick(View v)
	{
		finish();
	}
	@OnClick(R.id.call)
	private void onPhoneClick(View v)
	{
		// Ids are compared with equals, so the logged-in user's id must be present.
		if (!info.getUser_id().equals(mContactUserInfo.getId()))
		{// 非自己，拨号
			Util.showTelepHoneMenu(this, mContactUserInfo);
		} else
		{// 自己，禁止拨号
			ToastUtils.show(this, "禁止向自己拨号！");
		}


	}

	@OnClick(R.id.message)
	private void onMessageClick(View v)
	{
		// The smsto URI opens an SMS composer addressed to the mobile number; nothing is sent
		// until the user sends it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ mContactUserInfo.getMobile_phone()));
		startActivity(intent);
	}

	@OnClick(R.id.set_favourite)
	private void onSetfavouriteClick(View v)
	{
		if (!info.getUser_id().equals(mContactUserInfo.getId()))
		{// 非自己
			// Disabling the toggle stops a second request before the first answers; both callbacks
			// enable it again.
			set_favourite.setEnabled(false);
			setFavourite();
		} else
		{// 自己
			ToastUtils.show(this, "不能设置自己为常用联系人！");
		}
	}

	@OnClick(R.id.add_contacts)
	private void onAddcontactsClick(View view)
	{
		// Opens the system insert screen prefilled with name, email and mobile number; the user
		// still confirms the save there.
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
				Uri.parse("content://com.android.contacts"), "contacts"));
		intent.setType("vnd.android.cursor.dir/person");
		intent.putExtra("name", mContactUserInfo.getName());
		intent.putExtra("email", mContactUserInfo.getEmail());
		intent.putExtra("phone", mContactUserInfo.getMobile_phone());
		startActivity(intent);
	}

	// 设置(取消)常用联系人
	private void setFavourite()
	{
		dialog.show();
		HttpUtils http = new HttpUtils();
		ParamUtils param = new ParamUtils();
		param.addBizParam("user_id", info.getUser_id());
		param.addBizParam("f_user_id", mContactUserInfo.getId());
		param.addBizParam("f_user_name", mContactUserInfo.getName());
		// For example, is_collect 0 sends isdel 0 (add); on success the flag becomes 1 and the
		// toggle turns on.
		param.addBizParam("isdel", mContactUserInfo.getIs_collect());// 0为设置常用，1为取消为常用
		String url = UrlUtils.getUrl("addfavourite");
		http.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(),
				new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(ResponseInfo<String> credRstResponse)
					{
						// Dismissing and re-enabling happen before the result is checked, so a
						// server error still leaves the screen usable.
						dialog.dismiss();
						set_favourite.setEnabled(true);
						if (Parser.isSuccess(credRstResponse))
						{// 请求成功，设置成功

							// The flag still holds the value that was sent, because it changes
							// only here after success, so this picks the matching message and new
							// state.
							if (mContactUserInfo.getIs_collect() == 0)
							{
								ToastUtils.showSuccess(ContactDetailActivity.this,
										"已设置为常用联系人",false);
								set_favourite.setToggleOn();//设置按钮
								mContactUserInfo.setIs_collect(1);//刷新状态
							} else
							{
								ToastUtils.show(ContactDetailActivity.this, "取消收藏");
								set_favourite.setToggleOff();
								mContactUserInfo.setIs_collect(0);
							}

							// 通知联系人数据已变化
							MessageObserver.getInstance().notifyDataChanged(
									mContactUserInfo,
									new ObserverFilter("com.altavex.net.util.common.contact"));
						} else
						{// 提示错误信息

							// On a server error the local flag and toggle are left as they were.
							ToastUtils.show(ContactDetailActivity.this, Parser.getMsg(credRstResponse.result));
						}

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// A network failure also leaves the favourite flag unchanged.
						dialog.dismiss();
						set_favourite.setEnabled(true);
						ToastUtils.show(ContactDetailActivity.this, "网络请求失败");

					}
				});

	}

}
