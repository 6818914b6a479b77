/*
 * Binds a list of appointment items to rows of the item_appointment layout, reusing row views
 * through a tag-stored Holder. Each bind fills in the avatar, names, times, place and counters,
 * and picks the type badge and status icon from numeric codes. Tapping the comment area opens
 * ChatActivity for that appointment. Tapping the favourite icon sends a concern request whose
 * result flips the item's is_concern flag in the shared list and redraws all rows. The list passed
 * to the constructor is held, not copied, so the caller and the adapter see the same items.
 */
package com.altavex.net.appointment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ChatActivity;
import com.altavex.net.appointment.bean.AppointmentItem;
import com.altavex.net.bean.Notification;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircleImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class AppointmentAdapter extends BaseAdapter {

	Context context;
	List<AppointmentItem> list = new ArrayList<AppointmentItem>();
	BitmapUtils bitmaputils;
	Notification notification;
	UserInfo info;
	private List<AppointmentItem> mList = new ArrayList<AppointmentItem>();
	/**
	 * Sent as the source_type parameter of every addconcern request this adapter makes.
	 */
	private int source_type = 60;

	public AppointmentAdapter(Context context, List<AppointmentItem> list) {
		this.list = list;
		this.context = context;
		this.bitmaputils = Util.getBitmapUtils(context);
		// Logged-in user captured once at construction; its id and true name identify the caller
		// in follow requests.
		info = AppLoader.getInstance().getmUserInfo();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means a new row, so its child views are looked up once and cached in
		// a Holder. Recycled rows reuse that Holder and skip the findViewById calls.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_appointment, null);
			holder.speakNum = (TextView) convertView.findViewById(R.id.txt_speakNum);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.head_image = (CircleImage) convertView.findViewById(R.id.head_image);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			holder.dot = (ImageView) convertView.findViewById(R.id.dot);
			holder.dot_speak = (ImageView) convertView.findViewById(R.id.dot_speak);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text_dai = (TextView) convertView.findViewById(R.id.text_dai);
			holder.audit = (TextView) convertView.findViewById(R.id.audit);
			holder.text_statu = (TextView) convertView.findViewById(R.id.text_statu);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.begin_time = (TextView) convertView.findViewById(R.id.begin_time);
			holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.favourite = (ImageView) convertView.findViewById(R.id.favourite);
			holder.speak_layout = (LinearLayout) convertView.findViewById(R.id.speak_layout);
			holder.txt_appoint_type = (TextView) convertView.findViewById(R.id.txt_appoint_type);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Set again on every bind so a recycled row opens the chat for its current position, not
		// for the position it first showed.
		holder.speak_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ChatActivity.class);
				intent.putExtra("speak_id", list.get(position).getId());// 预约ID
				intent.putExtra("speak_type", 6);// 预约类型
				context.startActivity(intent);
			}
		});

		bitmaputils.display(holder.head_image, list.get(position).getAvatar());
		holder.name.setText(list.get(position).getUser_name());
		holder.audit.setText(list.get(position).getAudit_user_name());
		// Only an exact empty string hides the content block. Any other value, null included,
		// shows it.
		if ("".equals(list.get(position).getContent())) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
			holder.content.setText(list.get(position).getContent());
		}

		if (list.get(position).isComm_unread())
			holder.dot_speak.setVisibility(View.VISIBLE);
		else
			holder.dot_speak.setVisibility(View.GONE);
		// Appending "" turns the int count into text. TextView.setText(int) would instead treat
		// the number as a string resource id.
		holder.speakNum.setText(list.get(position).getComm_count() + "");
		holder.begin_time.setText(list.get(position).getBegin_time());
		holder.end_time.setText(list.get(position).getEnd_time());
		holder.place.setText(list.get(position).getPlace());
		if (list.get(position).getIs_concern()) {
			holder.favourite.setImageResource(R.drawable.approve_favourite_checked);
		} else {
			holder.favourite.setImageResource(R.drawable.approve_favourite_normal);
		}

		// The position is stored on the view so the shared listener class can read it back when
		// the icon is tapped.
		holder.favourite.setTag(position);
		holder.favourite.setOnClickListener(new AddAttentionClick());
		// The suffix ":00" is appended to the created time before Util.getTimeLine turns it into
		// the displayed timeline text.
		holder.time.setText(Util.getTimeLine(list.get(position).getCreated_time()+":00"));

		if (list.get(position).is_read())
			holder.dot.setVisibility(View.GONE);
		else
			holder.dot.setVisibility(View.VISIBLE);

		// Type ids other than 0, 1 and 2 match no case, so a recycled row keeps the badge text and
		// background it had before.
		switch (list.get(position).getType_id()) {
		case 0:
			holder.txt_appoint_type.setText("会议室");
			holder.txt_appoint_type.setBackgroundResource(R.drawable.appointment_list_red);
			break;
		case 1:
			holder.txt_appoint_type.setText("活动场馆");
			holder.txt_appoint_type.setBackgroundResource(R.drawable.appointment_list_green);
			break;
		case 2:
			holder.txt_appoint_type.setText("排练厅");
			holder.txt_appoint_type.setBackgroundResource(R.drawable.appointment_list_blue);
			break;
		}

		// Statuses 10 and 20 set the icon and clear text_statu; text_dai keeps its previous state
		// there. text_dai is shown for pending statuses and hidden for closed ones.
		switch (list.get(position).getStatus()) {
		case 0:
			holder.status.setImageResource(R.drawable.appoint_tobeapproved);
			holder.text_dai.setVisibility(View.VISIBLE);
			holder.text_statu.setText("审批");
			break;
		case 10:
			holder.status.setImageResource(R.drawable.appoint_success);
			holder.text_statu.setText("");
			break;
		case 20:
			holder.status.setImageResource(R.drawable.appoint_failed);
			holder.text_statu.setText("");
			break;
		case 30:
			holder.status.setImageResource(R.drawable.appoint_cancel);
			holder.text_dai.setVisibility(View.GONE);
			holder.text_statu.setText("已取消");
			break;
		case 50:
			holder.status.setImageResource(R.drawable.yuyue_yizuofei);
			holder.text_dai.setVisibility(View.GONE);
			holder.text_statu.setText("已作废");
			break;
		// Status 60 sets the same text and text_dai visibility as status 0; only the icon differs.
		case 60:
			holder.status.setImageResource(R.drawable.daibanli);
			holder.text_dai.setVisibility(View.VISIBLE);
			holder.text_statu.setText("审批");
			break;
		case 70:
			holder.status.setImageResource(R.drawable.yibanli);
			holder.text_dai.setVisibility(View.GONE);
			holder.text_statu.setText("已办理");
			break;
		}

		return convertView;
	}
	
	/**
	 * Sends a POST to the addconcern endpoint with the item id, source_type and the current user.
	 * The same request is used both to follow and to unfollow, and the local flag only flips after
	 * the server reports success.
	 */
	private void AddAttentionClick(final int position) {

		HttpUtils mHttpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("addconcern");
		ParamUtils params = new ParamUtils();
		params.addBizParam("source_id", list.get(position).getId()); // 会议ID或活动ID
		params.addBizParam("source_type", source_type);
		params.addBizParam("u_id", info.getUser_id());
		params.addBizParam("u_name", info.getTrue_name());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params.getRequestParams(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The branches below read is_concern before changing it. That way the toast names
				// the action just performed: an item that was followed shows the unfollow message
				// and becomes unfollowed.
				boolean isSuc = Parser.isSuccess(responseInfo);
				if (true == isSuc) {
					if (list.get(position).getIs_concern()) {
						ToastUtils.showSuccess(context, "取消关注", true);
						list.get(position).setIs_concern(false);
					} else {
						ToastUtils.showSuccess(context, "关注成功", true);
						list.get(position).setIs_concern(true);
					}
					// Redraws every visible row so the favourite icon matches the flipped flag.
					notifyDataSetChanged();
				} else {
					if (list.get(position).getIs_concern()) {
						ToastUtils.showFailed(context, "取消关注失败", true);
					} else {
						ToastUtils.showFailed(context, "关注失败", true);
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows the library's message and leaves is_concern unchanged.
				ToastUtils.show(context, msg);
			}
		});
	}
	
	/**
	 * The class shares its name with the method above; in the call below, AddAttentionClick(pos)
	 * with parentheses resolves to the method.
	 */
	class AddAttentionClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the Integer set in getView, so toString followed by parseInt gives
			// back the row position.
			int pos = Integer.parseInt(v.getTag().toString()); 
			AddAttentionClick(pos);
		}
	}

	class Holder {
		TextView speakNum, name, audit, begin_time, end_time, text_dai, time, place, receiver, txt_appoint_type;
		ImageView status, dot, dot_speak, image1, favourite;
		CircleImage head_image;
		LinearLayout layout, speak_layout;
		TextView text_statu, content;
	}

}
