/*
 * Shows one notice: it fetches the notice's detail from the server by the id and time passed in
 * the intent, renders the body in a WebView and lists the attachments in a grid. The fetched
 * NoticeDetail is shared state read by the menu, attachment and receipt handlers, so most actions
 * do nothing useful until getNoticeDetail has filled it. The publisher can pick extra people and
 * organizations in ContactsActivity. The result comes back through onActivityResult, ReSendNotice
 * posts it, and a successful post reloads the detail. A receiver whose notice asks for
 * confirmation gets a popup whose button sends the receipt through confirmCallback.
 */
package com.altavex.net.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ImageAdapter;
import com.altavex.net.bean.Attachment;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.NoticeDetail;
import com.altavex.net.bean.NoticeReceiver;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.ButtomMenuDialog;
import com.altavex.net.widget.MenuItem;
import com.altavex.net.widget.NoScroolGridView;
import com.altavex.net.widget.PopupMenu;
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
import java.util.HashSet;
import java.util.List;

import org.heng.filedownloader.DownloadFileInfo;
import org.heng.filedownloader.FileDownloader;
import org.heng.filedownloader.util.FileUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ContentView annotation and ViewUtils.inject in onCreate bind the layout, fill the ViewInject
 * fields and wire the OnClick methods, so those fields are null before that call.
 */
@ContentView(R.layout.activity_noticedetail)
public class NoticeDetailActivity extends BaseActivity implements PopupMenu.OnItemSelectedListener{

	@ViewInject(R.id.wb_view)
	private WebView mWebView;

	@ViewInject(R.id.tv_contnent)
	private TextView tv_content;

	@ViewInject(R.id.layout_attachment)
	private LinearLayout mLayout;
	
	@ViewInject(R.id.layout_callback)
	private RelativeLayout mcallbackLayout;

	@ViewInject(R.id.gv_attachments)
	/** 通知附件 */
	private NoScroolGridView gv_attachments;
	
	@ViewInject(R.id.tv_public_title)
	private TextView mtvTitle;

	/** 通知标题 */
	@ViewInject(R.id.content_title)
	private TextView content_title;
	/** 通知发布时间 */
	@ViewInject(R.id.content_time)
	private TextView content_time;
	/** 通知id */
	private String id;
	/** 通知时间 */
	private String time;

	@ViewInject(R.id.iv_operate)
	private ImageView mOperate;
	/**
	 * Logged-in user taken from AppLoader. Its id goes into the detail and receipt URLs and
	 * decides which menu entries only the publisher sees.
	 */
	private UserInfo info;

	private Dialog dialog;

	/**
	 * Null until the first successful fetch and replaced on each reload. setAttachmentView
	 * reorders its attachment list in place.
	 */
	private NoticeDetail detail;

	/**
	 * Source tag of the first attachment, set when a non-image attachment is tapped and passed on
	 * to showMenu.
	 */
	private String attach_from;

	// 收件人列表
	List<ContactUserInfo> contactInfos = new ArrayList<ContactUserInfo>();

	/**
	 * Receivers of the last loaded detail. onActivityResult seeds a set with their ids so people
	 * already on the notice are not added again.
	 */
	List<NoticeReceiver> received = new ArrayList<NoticeReceiver>();

	@ViewInject(R.id.buttom)
	private RelativeLayout buttom;

	@ViewInject(R.id.attach_count)
	private TextView attach_count;

	@ViewInject(R.id.line)
	private View line;
	
	/**
	 * Recreated on each showApproveMenu call; the confirm button's listener dismisses whichever
	 * instance is current.
	 */
	PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		info = AppLoader.getInstance().getmUserInfo();
		// Both extras are read once; time is only used for the header text in initData.
		id = getIntent().getStringExtra("notice_id");
		time = getIntent().getStringExtra("notice_time");

		mOperate.setImageResource(R.drawable.menu_icon);
		mOperate.setVisibility(View.VISIBLE);
		mtvTitle.setText("公告详情");
		// The detail fetch and the receipt request share this progress dialog; each shows it
		// before sending and dismisses it in both callbacks.
		dialog = DialogUtil.getprocessDialog(this, "加载中...");
		getNoticeDetail();
	}

	@OnClick({ R.id.iv_public_back })
	private void OnBackClick(View v) {
		finish();
	}
	
	@OnClick({R.id.layout_callback})
	private void onCallbackClick(View v){
		showApproveMenu();
	}

	/**
	 * Loads the notice with a GET built from the notice id and the user id. On success it stores
	 * the detail, refreshes received and calls initData; on a server-side failure or a network
	 * error it shows the message. The dialog is closed in each path. ReSendNotice also calls this
	 * after receivers are added, to redraw with the new list.
	 */
	private void getNoticeDetail() {
		dialog.show();
		HttpUtils httpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("getnoticedetail", id,
				info.getUser_id());
		System.out.println(System.currentTimeMillis());
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new ParamUtils().getBaseRequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Parser.isSuccess(responseInfo)) {
							detail = Parser.toDataEntity(responseInfo,
									NoticeDetail.class);
							received = detail.getNotice_receiver_list();
							initData();
						} else {
							ToastUtils.show(NoticeDetailActivity.this,
									Parser.getMsg(responseInfo.result));
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.show(NoticeDetailActivity.this, msg);
						dialog.dismiss();
					}

				});

	}

	private void initData() {
		if (detail != null) {
			String content = "";
			// The body is loaded as HTML, where plain newlines do not break lines, so each one
			// becomes a break tag; an empty or null body loads as an empty page.
			if (!TextUtils.isEmpty(detail.getContent())) 
				content = detail.getContent().replaceAll("\n", "</br>");
			
			mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setSupportMultipleWindows(true);
			mWebView.getSettings().setAllowFileAccess(false);
			mWebView.getSettings().setDefaultFontSize(17);
			mWebView.getSettings().setDisplayZoomControls(false);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			
			
			content_title.setText(detail.getTitle());

			// Drops the last three characters of the time, so a value "10:20:45" is shown as
			// "10:20".
			content_time.setText("发布人：" + detail.getU_name() + "    "
					+ time.substring(0, time.length() - 3));
			
			// A user_confirm of 0 hides the receipt bar and any other value shows it, but the
			// automatic popup below opens only for 1.
			mcallbackLayout.setVisibility(detail.getUser_confirm() == 0 ? View.GONE : View.VISIBLE);

			// Posted to run 100 ms later rather than shown inline; the check reads detail when the
			// runnable runs.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					if(detail.getUser_confirm() == 1){
						showApproveMenu();
					}
				}
			}, 100);
			
			// An empty list hides every attachment view; otherwise the header shows the count, so
			// three files give 附件(共3个).
			if (detail.getAttachment_list().size() == 0) {
				mLayout.setVisibility(View.GONE);
				buttom.setVisibility(View.GONE);
				attach_count.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			} else {
				mLayout.setVisibility(View.VISIBLE);
				buttom.setVisibility(View.VISIBLE);
				attach_count.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				attach_count.setText("附件(共" + detail.getAttachment_list().size()
						+ "个)");
				setAttachmentView(detail.getAttachment_list());
			}
		}
	}
	
	@OnClick({R.id.iv_operate})
	private void setOperateClick(View v){
		// Item ids 24 and 23 are matched in onItemSelected. The receiver-list entry is always
		// added, while the add-receiver entry needs the detail to be loaded.
		final PopupMenu menu = new PopupMenu(this, this, 160);
		menu.setOnItemSelectedListener(this);
		menu.add(24, R.string.receiver_list, R.drawable.notice_new_receivers);
		// 不是发布人不显示添加收件人的菜单项
		if(detail != null && detail.getU_id().equals(info.getUser_id()))
		menu.add(23, R.string.add_receiver, R.drawable.notice_new_receivers_add);
		menu.show(mOperate, 0, 10);
	}

	/**
	 * Item 24 opens the receiver list with the whole detail and its is_confirm flag, which
	 * RecevierListActivity reads as "notice_list" and "type"; it does nothing before the detail
	 * loads. Item 23 opens the contact picker with request code 9, handled in onActivityResult.
	 */
	@Override
	public void onItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 24:
			if (detail != null) {
				Intent intent = new Intent();
				intent.setClass(NoticeDetailActivity.this,
						RecevierListActivity.class);
				intent.putExtra("notice_list", detail);
				intent.putExtra("type", detail.getIs_confirm());
				startActivity(intent);
			}
			break;

		case 23:

			Intent intent = new Intent();
			intent.setClass(NoticeDetailActivity.this,
					ContactsActivity.class);
			intent.putExtra("executer_type", 1);
			startActivityForResult(intent, 9);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the people in contactInfos and the organizations in mSenderContacts as JSON arrays for
	 * this notice. On success both selections are cleared and the detail is reloaded so received
	 * includes the new people; on failure they are kept.
	 */
	private void ReSendNotice() {
		ParamUtils param = new ParamUtils();
		param.addBizParam("notice_id", id);
		param.addBizParam("notice_receiver_list", getReceiverList());
		param.addBizParam("notice_org_list", getOrgList(mSenderContacts));

		HttpUtils httpUtils = new HttpUtils();
		String url = UrlUtils.getUrl("addnoticereceiver");
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				param.getRequestParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Parser.isSuccess(responseInfo)) {
							ToastUtils.show(NoticeDetailActivity.this, "添加成功！");
							mSenderContacts.clear();
							contactInfos.clear();
							getNoticeDetail();
						} else {
							ToastUtils.show(NoticeDetailActivity.this,
									Parser.getMsg(responseInfo.result));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.show(NoticeDetailActivity.this, msg);
					}
				});
	}

	/**
	 * Builds one org_id/org_code object per organization. A null or empty list gives null, and so
	 * does any JSON error.
	 */
	private JSONArray getOrgList(List<Contact> list) {
		if (list == null || list.size() == 0)
			return null;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray();
			for (Contact contact : list) {
				JSONObject json = new JSONObject();
				json.put("org_id", contact.getId());
				json.put("org_code", contact.getCode());
				jsonArray.put(json);
			}
		} catch (Exception e) {
			jsonArray = null;
		}

		return jsonArray;
	}
	
	/**
	 * Same shape for people, with receiver_id and receiver_name. With no selection it returns an
	 * empty array, not null.
	 */
	private JSONArray getReceiverList() {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray();
			for (ContactUserInfo map : contactInfos) {
				JSONObject json = new JSONObject();
				json.put("receiver_id", map.getId());
				json.put("receiver_name", map.getName());
				jsonArray.put(json);
			}
		} catch (Exception e) {
			jsonArray = null;
		}

		return jsonArray;
	}
	
	/**
	 * Reorders the given list in place: images first, keeping their relative order, then the other
	 * files. Because the list is the detail's own, the grid and later lookups see this order.
	 * Example: [a.pdf, b.jpg, c.png] becomes [b.jpg, c.png, a.pdf]; tapping position 1 previews
	 * c.png among the two images, and tapping 2 opens the menu for a.pdf.
	 */
	private void setAttachmentView(final List<Attachment> list) {
		List<Attachment> tempList = new ArrayList<Attachment>();

		
		final	List<Attachment> imageList = new ArrayList<Attachment>();

		for (Attachment map : list) {
			if (Util.isImage(map.getAttach_url())) {
				imageList.add(map);
			} else {
				tempList.add(map);
			}
		}

		list.clear();
		list.addAll(imageList);
		list.addAll(tempList);

		if (list.size() > 0) {
			ImageAdapter tempAdapter = new ImageAdapter(list, this);
			gv_attachments.setAdapter(tempAdapter);

			gv_attachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Positions below the image count map directly into imageList because of the
					// ordering above.
					if (position < imageList.size()) {
						showPrvImage(imageList, position);
					} else {
						attach_from = detail.getAttachment_list().get(0).getAttach_from();
						
						NoticeDetailActivity.showMenu(NoticeDetailActivity.this, list.get(position).getAttach_name(),
								list.get(position).getAttach_url(), attach_from);
					}
				}
			});
		} else {
			gv_attachments.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Builds a bottom menu for one file. The action reads 打开 when a usable download record exists
	 * and 下载 otherwise; jpg, png, xls, xlsx and txt files also get 预览. Both 打开 and 下载 start
	 * MyDocumentActivity with the same extras.
	 */
	public static void showMenu(final Activity context, final String filename, final String url,
			final String attach_from) {
		String labels[];
		String suffix = FileUtil.getFileSuffix(filename);
		String ac_url = url;
		// Looks for a downloaded PDF copy by putting "pdf" in place of the suffix in the URL, or for
		// the file itself when it is not doc or docx. A
		// record with a non-empty directory turns the action into "打开" instead of "下载".
		DownloadFileInfo pdfFileInfo = FileDownloader.getDownloadFile(replaceUrl(ac_url.replace(suffix, "pdf")) );
		if (!suffix.equalsIgnoreCase("doc") && !suffix.equalsIgnoreCase("docx") ) {
			pdfFileInfo = FileDownloader.getDownloadFile(replaceUrl(ac_url) );
		}
		
		String down;
		if (pdfFileInfo != null && !TextUtils.isEmpty(pdfFileInfo.getFileDir())) {
			down = "打开";
		}else{
			down = "下载";
		}
		
		if ("jpg".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix)
				|| "xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix) 
				|| "txt".equalsIgnoreCase(suffix)) {
			labels = new String[] { "预览", down };
		} else {
			labels = new String[] { down };
		}
		
		final ButtomMenuDialog dialog = new ButtomMenuDialog(context, labels, false);
		dialog.show();
		// Held in a final array so the click listener can map the tapped position back to its
		// label.
		final String[] strs = labels;
		dialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				if ("打开".equals(strs[position])) {
					Intent intent = new Intent();
					intent.setClass(context, MyDocumentActivity.class);
					intent.putExtra("filename", filename);
					intent.putExtra("url", url);
					intent.putExtra("attach_from", attach_from);
					context.startActivity(intent);
				} else if ("预览".equals(strs[position])) {
					// The image preview gets a one-element URL array at position 0. Spreadsheets
					// and text go to WebViewActivity with the rewritten URL, and any other suffix
					// only shows a notice.
					if ("jpg".equalsIgnoreCase(suffix)
							|| "png".equalsIgnoreCase(suffix)) {
						Intent intent = new Intent();
						intent.setClass(context, ImagePreviewActivity.class);
						String[] urls = new String[] { url };
						intent.putExtra("extra_urls", urls);
						intent.putExtra("EXTRA_POS", 0);
						intent.putExtra("extra_nickname", filename);
						context.startActivity(intent);
					} else if ("xls".equalsIgnoreCase(suffix)
							|| "xlsx".equalsIgnoreCase(suffix) 
							|| "txt".equalsIgnoreCase(suffix)) {
						Intent intent = new Intent();
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("filename", filename);
						intent.putExtra("url", replaceUrl(url));
						context.startActivity(intent);
					} else {
						ToastUtils.show(context,
								"该格式预览功能正在开发中，暂不支持应用内预览");
					}
				} else if ("下载".equals(strs[position])) {
					Intent intent = new Intent();
					intent.setClass(context, MyDocumentActivity.class);
					intent.putExtra("filename", filename);
					intent.putExtra("url", url);
					intent.putExtra("attach_from", attach_from);
					context.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Rewrites one fixed host prefix to another; URLs without that prefix come back unchanged.
	 * showMenu also uses it for the download lookup.
	 */
	public static String replaceUrl(final String url){
		String achive_notice_url = "http://files.campus.example";
		String notice_url = "http://192.168.1.200:8083";
		return url.replace(achive_notice_url, notice_url);
	}
	/**
	 * Sends the URLs of all image attachments with the tapped index so the preview can page
	 * through them. The name and type come from the tapped item and the source tag from the first
	 * attachment.
	 */
	private void showPrvImage(List<Attachment> list, int position) {
		Intent intent = new Intent();
		intent.setClass(this, ImagePreviewActivity.class);
		String[] url = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			url[i] = list.get(i).getAttach_url();
		}
		intent.putExtra("extra_urls", url);
		
		intent.putExtra("attach_from",detail.getAttachment_list().get(0).getAttach_from());
		
		intent.putExtra("EXTRA_POS", position);
		intent.putExtra("extra_nickname", list.get(position)
				.getAttach_name());
		intent.putExtra("extra_uid", list.get(position)
				.getAttach_type());
		
		startActivity(intent);
	}
	/**
	 * 该公告需要回执的情况
	 */
	private boolean isCanCallBack(){
		if(info.getUser_id().equals(detail.getU_id()))
			return false;
		for(NoticeReceiver receiver : detail.getNotice_receiver_list()){
			if(info.getUser_id().equals(receiver.getReceiver_id())
					&& receiver.getConfirm_status() == 0){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sends the receipt as a GET keyed by user id and notice id. The popup button disabled the
	 * bar, and both callbacks re-enable it. Only a response code of 0 hides and disables it again,
	 * marks the local receiver entry as confirmed and shows the success toast.
	 */
	private void confirmCallback(){
		dialog.show();
		
		HttpUtils httpUtils = new HttpUtils();
		ParamUtils params = new ParamUtils();
		String url = UrlUtils.getUrl("confirmnotice",info.getUser_id(),id);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params.getRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				mcallbackLayout.setEnabled(true);
				if(Parser.isSuccess(responseInfo)){
					RespEntity entity = Parser.toRespEntity(responseInfo, String.class);
					if(0 == entity.getCode()){
						mcallbackLayout.setVisibility(View.GONE);
						mcallbackLayout.setEnabled(false);
						changeReadState();
						showToast(true);
					}
				} else {
					showToast(false);
					ToastUtils.show(NoticeDetailActivity.this, Parser.getMsg(responseInfo.result));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				mcallbackLayout.setEnabled(true);
				showToast(false);
				ToastUtils.show(NoticeDetailActivity.this, msg);
			}
		});
	}
	
	/**
	 * Inflated with a null parent because the view belongs to the toast rather than to the layout;
	 * it is shown centered with a 100 px downward offset.
	 */
	@SuppressLint("InflateParams")
	private void showToast(boolean success){
		View view = LayoutInflater.from(this).inflate(R.layout.toast_success, null);
		ImageView image = (ImageView) view
				.findViewById(R.id.toast_image);
		TextView content = (TextView) view
				.findViewById(R.id.toast_content);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.toast_layout);
		if (success) {
			image.setImageResource(R.drawable.huizhichenggong);
			layout.setBackgroundResource(R.drawable.toast_green__bg);
			content.setText("回执成功");
		} else {
			image.setImageResource(R.drawable.attendance_signed_failed);
			layout.setBackgroundResource(R.drawable.toast_red__bg);
			content.setText("回执失败");
		}
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * The popup is 80% of the screen width, for example 864 px on a 1080 px display. The button
	 * closes the popup and disables the bar before calling confirmCallback, so the bar cannot be
	 * tapped again while the request runs.
	 */
	private void showApproveMenu(){
		
		View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_confirm, null);
		View parent = findViewById(R.id.activity_noticedetail);
		WindowManager wManager = getWindowManager();
		int width = wManager.getDefaultDisplay().getWidth();
		popupWindow = new PopupWindow(view, (int)(width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView button = (TextView) view.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				mcallbackLayout.setEnabled(false);
				confirmCallback();
			}
		});
		
		PopupWindowUtil.setBackground(this);
		// A background drawable is set so that touches outside can dismiss the popup. On each
		// dismiss the listener undoes PopupWindowUtil.setBackground.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				PopupWindowUtil.restoreBackground(NoticeDetailActivity.this);
			}
		});
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Marks only the first receiver entry that matches the current user as confirmed, keeping the
	 * detail in step without a reload.
	 */
	private void changeReadState(){
		for(int i = 0; i < detail.getNotice_receiver_list().size(); i++){
			if(info.getUser_id().equals(detail.getNotice_receiver_list().get(i).getReceiver_id())){
				detail.getNotice_receiver_list().get(i).setConfirm_status(1);
				break;
			}
		}
	}
	
	/**
	 * Organizations chosen in the contact picker. Each result replaces them, and a successful post
	 * clears them.
	 */
	List<Contact> mSenderContacts = new ArrayList<Contact>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: with received ids u1 and u2, picking u2, u3, u3 gives contactInfos [u3],
		// because the set rejects ids already on the notice and repeats. A post is sent only when
		// some person or organization remains.
		if (requestCode == 9 && resultCode== RESULT_OK) {
			
			List<ContactUserInfo> temp = (List<ContactUserInfo>) data
					.getSerializableExtra("select_contact");
			
			
			mSenderContacts = (List<Contact>) data.getSerializableExtra("organize");
			contactInfos.clear();
			
			HashSet<String> set = new HashSet<String>();
			
			for(int i = 0; i < received .size(); i++) {
				set.add(received.get(i).getReceiver_id());
			}
			
			for (int i = 0; i < temp.size(); i++) {
				if(set.add(temp.get(i).getId()))
				contactInfos.add(temp.get(i));
			}
			
			if (contactInfos.size() > 0 || mSenderContacts.size() > 0) {
				ReSendNotice();
			}
		}
	}
}
