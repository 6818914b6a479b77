/*
 * Binds the list of auditors on an appointment to rows showing avatar, name, signature image,
 * comment and a colour-coded status. The status code selects the label, text colour and dot icon.
 * For statuses 0 and 60 it also decides whether the remind button appears, based on whether the
 * logged-in user created the appointment. Tapping that button posts a hasten_appointment request
 * for the single auditor on that row and toasts the outcome.
 */
package com.altavex.net.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.appointment.bean.AppointmentDetailEntity.AuditerEntity;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Constants;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentDetailAdapter extends BaseAdapter {

	private Context context;
	private BitmapUtils mBitmapUtils;
	private List<AuditerEntity> list;
	/**
	 * Compared with the logged-in user's id to decide whether the remind button is offered.
	 */
	private String createdId;
	/**
	 * Sent as audit_id in every reminder request built from this adapter.
	 */
	private String auditId;
	private String uid;

	public AppointmentDetailAdapter(Context context, String created_id, List<AuditerEntity> auditer_list, String auditId, String user_id) {
		this.createdId = created_id;
		this.list = auditer_list;
		this.context = context;
		// Images go through a BitmapUtils with disk caching under Constants.IMG_CACHE_PATH, so
		// avatars and signatures are cached between binds.
		this.mBitmapUtils = new BitmapUtils(context, Constants.IMG_CACHE_PATH);
		this.mBitmapUtils.configDiskCacheEnabled(true);
		this.auditId = auditId;
		this.uid = user_id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.appointdetail_item_travel, null);
			holder.status_dot = (ImageView) convertView.findViewById(R.id.status_dot);
			holder.mHeaderImg = (CircularImage) convertView.findViewById(R.id.iv_travel_img);
			holder.mUserName = (TextView) convertView.findViewById(R.id.tv_travel_name);
			holder.mState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.mSignView = (ImageView) convertView.findViewById(R.id.iv_signname);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_travel_content);
			holder.reminder = (TextView) convertView.findViewById(R.id.approve_reminder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		mBitmapUtils.display(holder.mHeaderImg, list.get(position).getAvatar());
		// 设置签字图片
		if (!TextUtils.isEmpty(list.get(position).getSign_img()) && list.get(position).getStatu() != 0) {
			// The signature shows only when a URL exists and the status is not 0. Otherwise
			// INVISIBLE keeps its space in the layout.
			holder.mSignView.setVisibility(View.VISIBLE);
			mBitmapUtils.display(holder.mSignView, list.get(position).getSign_img());
		} else {
			holder.mSignView.setVisibility(View.INVISIBLE);
		}

		// Starts empty, so an unmatched status ends up with a blank label.
		String statuse = "";
		switch (list.get(position).getStatu()) {
		case 0: {
			statuse = "审批中";
			holder.mState.setTextColor(context.getResources().getColor(R.color.orange_hurry));
			holder.status_dot.setImageResource(R.drawable.approve_status_ing);
			// The user is read at bind time. The button appears only to the appointment's creator;
			// for example, if createdId and the user id differ, it stays GONE.
			UserInfo info = AppLoader.getInstance().getmUserInfo();
			if (createdId.equals(info.getUser_id())) {
				holder.reminder.setVisibility(View.VISIBLE);
				holder.reminder.setOnClickListener(new RemindClick(auditId, list.get(position)));
			} else {
				holder.reminder.setVisibility(View.GONE);
			}
			break;
		}
		case 10:
			statuse = "同意";
			holder.mState.setTextColor(context.getResources().getColor(R.color.text_green));
			holder.status_dot.setImageResource(R.drawable.approve_status_agree);
			holder.reminder.setVisibility(View.GONE);
			break;
		case 20:
			statuse = "不同意";
			holder.mState.setTextColor(Color.parseColor("#F34E4E"));
			holder.status_dot.setImageResource(R.drawable.approve_status_disagree);
			holder.reminder.setVisibility(View.GONE);
			break;
		case 30:
			statuse = "取消";
			holder.mState.setTextColor(Color.parseColor("#999999"));
			holder.status_dot.setImageResource(R.drawable.approve_status_cancel);
			holder.reminder.setVisibility(View.GONE);
			break;
		case 40:
			statuse = "转审批";
			// Status 40 overrides the signature check above and removes the signature view
			// entirely.
			holder.mSignView.setVisibility(View.GONE);
			holder.mState.setTextColor(context.getResources().getColor(R.color.text_green));
			holder.reminder.setVisibility(View.GONE);
			holder.status_dot.setImageResource(R.drawable.approve_status_next);
			break;
		case 50:
			statuse = "作废";
			holder.mState.setTextColor(Color.parseColor("#999999"));
			holder.status_dot.setImageResource(R.drawable.approve_status_cancel);
			holder.reminder.setVisibility(View.GONE);
			break;
		case 60: {
			statuse = "待办理";
			holder.mState.setTextColor(context.getResources().getColor(R.color.pure_color6));
			holder.status_dot.setImageResource(R.drawable.approve_status_ing);
			holder.reminder.setVisibility(View.VISIBLE);

			UserInfo info = AppLoader.getInstance().getmUserInfo();
			// Same creator check as status 0. It overrides the VISIBLE set just before for users
			// who did not create the appointment.
			if (createdId.equals(info.getUser_id())) {
				holder.reminder.setVisibility(View.VISIBLE);
				holder.reminder.setOnClickListener(new RemindClick(auditId, list.get(position)));
			} else {
				holder.reminder.setVisibility(View.GONE);
			}
			break;
		}
		case 70:
			statuse = "已办理";
			holder.mState.setTextColor(context.getResources().getColor(R.color.pure_color4));
			holder.reminder.setVisibility(View.GONE);
			holder.status_dot.setImageResource(R.drawable.approve_status_agree);
			break;
		// Unknown codes only hide the reminder. Text colour and dot icon stay as a recycled row
		// left them.
		default:
			holder.reminder.setVisibility(View.GONE);
			break;
		}
		holder.mState.setText(statuse);
		// Comment text shows only when it is non-null and non-empty; otherwise the view is
		// removed.
		if (list.get(position).getContent() != null && list.get(position).getContent().length() > 0) {
			holder.mContent.setText(list.get(position).getContent());
			holder.mContent.setVisibility(View.VISIBLE);
		} else {
			holder.mContent.setVisibility(View.GONE);
		}
		holder.mUserName.setText(list.get(position).getUser_name());

		String audit_time = list.get(position).getAudit_time();
		return convertView;
	}

	/**
	 * Captures the audit id and the row's auditor at bind time, so the click reminds that exact
	 * auditor.
	 */
	class RemindClick implements View.OnClickListener {

		private String auditid;
		private AuditerEntity person;

		public RemindClick(String auditid, AuditerEntity person) {
			this.auditid = auditid;
			this.person = person;
		}

		@Override
		public void onClick(View v) {
			addReminder(auditid, person);
		}
	}

	/**
	 * Posts hasten_appointment with the audit id, the current user's id and name, and a
	 * one-element auditor list.
	 */
	private void addReminder(String auditid, AuditerEntity person) {

		UserInfo info = AppLoader.getInstance().getmUserInfo();

		HttpUtils httpUtils = new HttpUtils();
		ParamUtils param = new ParamUtils();
		param.addBizParam("audit_id", auditid);
		param.addBizParam("u_id", info.getUser_id());
		param.addBizParam("u_name", info.getTrue_name());

		param.addBizParam("audit_person_list", getAuditPerson(person));

		String url = UrlUtils.getUrl("hasten_appointment");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean isSuc = Parser.isSuccess(responseInfo);
				// Success needs two checks: Parser.isSuccess, then a response code of 0. Failing
				// either check, or a network failure, shows the same failure toast.
				if (true == isSuc) {
					RespEntity entity = Parser.toRespEntity(responseInfo, String.class);
					if (entity.getCode() == 0) {
						ToastUtils.show(context, "催办成功");
					} else {
						ToastUtils.show(context, "催办失败");
					}
				} else {
					ToastUtils.show(context, "催办失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(context, "催办失败");
			}
		});
	}

	/**
	 * Builds a single-element array such as [{"executer_id": id, "executer_name": name}] from the
	 * given auditor. If building it throws, null is returned and passed on as the parameter.
	 */
	private JSONArray getAuditPerson(AuditerEntity person) {
		JSONArray array;
		try {
			array = new JSONArray();
			JSONObject map = new JSONObject();
			map.put("executer_id", person.getUser_id());
			map.put("executer_name", person.getUser_name());
			array.put(map);
		} catch (Exception e) {
			array = null;
		}
		return array;
	}

	/**
	 * Caches the row's child views so recycled rows skip lookups.
	 */
	class Holder {
		CircularImage mHeaderImg;
		TextView mState;
		TextView mUserName;
		TextView mContent;
		TextView reminder;
		ImageView mSignView;
		ImageView status_dot;
	}

}
