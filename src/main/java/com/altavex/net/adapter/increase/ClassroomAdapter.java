/*
 * Shows a building's classrooms in a grid, each cell with a free-time link and a navigation icon.
 * Tapping the free-time link calls getFreetime, which shows a progress dialog, fetches the room's
 * course list over HTTP with xUtils and parses it with Gson into list_freetime, after which
 * showFreetimeMenu opens a centered popup listing those entries through ClassroomFreetimeAdapter.
 * Tapping the navigation icon opens NavigationOptionsActivity with a route from the device
 * position to the classroom. The context passed in must be an Activity, because the constructor,
 * the popup code and the background dimming all cast it.
 */
package com.altavex.net.adapter.increase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.lorsavan.utils.MapUtils;
import com.google.gson.Gson;
import com.altavex.net.R;
import com.altavex.net.bean.increase.Classroom;
import com.altavex.net.bean.increase.ClassroomFreetime;
import com.altavex.net.bean.increase.ClassroomFreetimeData;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalmevex.school.map.activity.NavigationOptionsActivity;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.NavigationBean;

import java.util.ArrayList;
import java.util.List;

public class ClassroomAdapter extends BaseAdapter {

	List<Classroom> list = new ArrayList<>();
	/**
	 * Shared between the request callback and the popup: onSuccess refills it, and
	 * showFreetimeMenu hands this same list to the popup's adapter, so it has to be filled before
	 * the popup is built.
	 */
	List<ClassroomFreetime> list_freetime = new ArrayList<>();
	Context context;
	/**
	 * Holds the most recent popup so the close button and dismiss listener act on it; each
	 * showFreetimeMenu call replaces it.
	 */
	PopupWindow popupWindow;
	Dialog dialog;
	ClassroomFreetimeData data;

	public ClassroomAdapter(List<Classroom> list, Context context) {
		this.list = list;
		this.context = context;
		// One progress dialog per adapter, reused for every request; getFreetime shows it first
		// and both request callbacks dismiss it.
		dialog = DialogUtil.getprocessDialog((Activity) context, "请稍后...");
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hh_free_classroom, null);
			holder.classroom_no = (TextView) convertView
					.findViewById(R.id.classroom_no);
			holder.free_time = (TextView) convertView
					.findViewById(R.id.free_time);
			holder.mDaohang = (ImageView) convertView.findViewById(R.id.imageview);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.classroom_no.setText(list.get(position).getClassroomname());
		// The line view is visible at even positions (0, 2, 4, ...) and hidden at odd ones.
		if (position % 2 == 0) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.INVISIBLE);
		}
		
	
		// Both listeners are reset on every bind so that a recycled cell acts on the classroom now
		// at this position, not the one it showed before.
		holder.free_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getFreetime(list.get(position).getClassroomcode(), list.get(position).getClassroomname());
			}
		});

		holder.mDaohang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.setClass(context,NavigationOptionsActivity.class);
				LocationBean locationBean = new LocationBean();
				
				// The classroom's lon and lat strings must parse as doubles, otherwise
				// Double.parseDouble throws inside the click handler.
				locationBean.setLon(Double.parseDouble(list.get(position).getLon()));			
				locationBean.setLat(Double.parseDouble(list.get(position).getLat()));
				locationBean.setName(list.get(position).getClassroomname());
				
				NavigationBean bean = new NavigationBean();
				bean.setEndLocation(locationBean);
				
				LocationBean startBean = new LocationBean();
				// As on the lesson screen, getLatlon()[0] becomes longitude and getLatlon()[1]
				// latitude.
				startBean.setLon(MapUtils.getLatlon()[0]);
				startBean.setLat(MapUtils.getLatlon()[1]);
				startBean.setName("我的位置");
				bean.setStartLocation(startBean);
				
				intent.putExtra("zoneid", "1000");
				intent.putExtra("NavigationBean", bean);
				
				context.startActivity(intent);
				
				}
			});
		
		
		return convertView;
	}

	class ViewHolder {
		TextView classroom_no, free_time;
		View line;
		ImageView mDaohang;
	}

	/**
	 * Runs asynchronously: the method returns right after send, and the popup appears only later
	 * from onSuccess, with the room name carried through as a final parameter for the popup title.
	 */
	private void getFreetime(String roomcode, final String roomname) {
		dialog.show();
		String url = "http://mob.school.example/service/freeClassroom!courseList?roomcode="
				+ roomcode;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// Only a response accepted by Parser.isSuccessfull is parsed; old entries
						// are cleared before the new ones are added, so a second room never shows
						// the first room's times.
						if (Parser.isSuccessfull(responseInfo)) {
							data = new Gson().fromJson(responseInfo.result,
									ClassroomFreetimeData.class);
							list_freetime.clear();
							list_freetime.addAll(data.getData());
							showFreetimeMenu(roomname);
						} else {
							ToastUtils.show(context, "没有数据");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// On a failed request the message is printed and a toast tells the user.
						System.out.println(msg);
						ToastUtils.show(context, "请求失败");
					}
				});
	}

	// 打开弹窗
	private void showFreetimeMenu(String roomname) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_classroom_freetime, null);
		// The activity's attached decor view serves as the anchor for showAtLocation.
		View parent = ((Activity) context).getWindow().getDecorView();

		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// The popup is sized to 80% of the display in each direction, truncated to int; for
		// example a 1080 by 1920 display gives 864 by 1536.
		int width = wManager.getDefaultDisplay().getWidth();
		int height = wManager.getDefaultDisplay().getHeight();

		popupWindow = new PopupWindow(view, (int) (width * 0.8),
				(int) (height * 0.8));
		// 初始化控件
		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView close = (ImageView) view.findViewById(R.id.close);

		ListView listView = (ListView) view.findViewById(R.id.listview);

		title.setText(roomname);

		ClassroomFreetimeAdapter adapter = new ClassroomFreetimeAdapter(
				list_freetime, context);
		listView.setAdapter(adapter);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				PopupWindowUtil.restoreBackground((Activity) context);
			}
		});
		// Dimming is applied just before the popup shows and the dismiss listener undoes it, so
		// closing by the button, an outside tap or back all restore the background.
		PopupWindowUtil.setBackground((Activity) context);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background together with focusable and outside-touchable is what lets a tap
		// outside the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.Anim_zoom_enter); // 设置动画
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
