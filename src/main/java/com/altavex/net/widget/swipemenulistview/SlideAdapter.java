/*
 * Backs a swipeable list of recent notification chats, reading rows from the ChatProvider through
 * a cursor and showing one row per jid for the current user. The constructor adds the user filter
 * to SELECT, and requery or the inner QueryHandler swaps in new cursors that getView reads. Each
 * row's message column holds JSON that is parsed into a Notification. Tapping a row marks it read,
 * then routes by msg type: straight to a detail activity, through a permission POST, or through a
 * detail GET that shows the shared progress dialog. The right back view's delete button removes
 * that jid's history.
 */
package com.altavex.net.widget.swipemenulistview;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ApprovalDetailActivity;
import com.altavex.net.activity.ApprovalNoticeDetailActivity;
import com.altavex.net.activity.MeetingDetailActivity;
import com.altavex.net.activity.NoticeDetailActivity;
import com.altavex.net.activity.ReportDetialActivity;
import com.altavex.net.activity.TaskDetailAcitivity;
import com.altavex.net.appointment.activity.AppointmentDetailsActivity;
import com.altavex.net.appointment.bean.AppointmentDetailEntity;
import com.altavex.net.bean.ApproveNoticeDetail;
import com.altavex.net.bean.CanPermit;
import com.altavex.net.bean.IQnotification;
import com.altavex.net.bean.Notification;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.db.ChatProvider;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.FaceUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlideAdapter extends SlideBaseAdapter{
    /**
     * Newest conversations come first.
     */
    private static final String SORT_ORDER = "date DESC";
    /**
     * Keeps only rows whose date equals the latest date within some jid group, so each
     * conversation appears once with its newest message. It is an instance field because the
     * constructor appends a user_id clause to it.
     */
    private String SELECT = "date in (select max(date) from chats group by jid having count(*)>0)";
    
	private Activity mContext;
	private ContentResolver mContentResolver;
	/**
	 * Delivers background query results by swapping the adapter's cursor.
	 */
	QueryHandler mQueryHandler;
	/**
	 * Assigned only in getView. The appointment lookup getApprovesdetail(Notification) reads it,
	 * so that lookup relies on getView having run first.
	 */
	UserInfo info;
	
	/**
	 * Overwritten on every getView call, so it holds the most recently bound row.
	 */
	IQnotification iq;
    /**
     * One progress dialog, shared by both detail lookups. Each lookup shows it before sending and
     * dismisses it in both callbacks.
     */
    private Dialog dialog;
    /**
     * The last approval detail received. It is set back to null when a response reports failure.
     */
    private ApproveNoticeDetail item;
    /**
     * Replaced by each appointment detail response.
     */
    AppointmentDetailEntity ade=new AppointmentDetailEntity();
    List<ApproveNoticeDetail> andList = new ArrayList<ApproveNoticeDetail>();
    
	
	public SlideAdapter(Activity context) {
		super(context);
		this.mContext=context;
		mContentResolver = context.getContentResolver();
        mQueryHandler = new QueryHandler(mContentResolver);
        
        UserInfo info=AppLoader.getInstance().getmUserInfo();
        
        // For user id 42, the filter ends in AND user_id = "42". The id is quoted straight into
        // the SQL text rather than passed as a selection argument.
        SELECT=SELECT+" AND user_id = \""+info.getUser_id()+"\"";
        
        // Created once here and reused by every lookup this adapter starts.
        dialog=DialogUtil.getprocessDialog(mContext, "请稍后...");
	}
	
	/**
     * <strong>Title: </strong>In general, don't call this unless something changes,
     * it's expensive.<br>
     * <strong>Description: </strong>Requeries the database for new threads<br>
     * <strong>Argument: </strong>void<br>
     * <strong>Return type: </strong>void<br>
     */
    public void requery(boolean onThread) {
        // Any exception from querying or swapping cursors is printed and the current cursor stays
        // in place.
        try {
            if (onThread) {
                // True runs the query on the calling thread and swaps the cursor at once.
                Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI,
                        FROM, SELECT, null, SORT_ORDER);
                Cursor oldCursor = getCursor();
                changeCursor(cursor);
                // After the swap, the replaced cursor is taken out of the activity's managed set.
                mContext.stopManagingCursor(oldCursor);
            } else {
                // False hands the same query to AsyncQueryHandler; the result arrives later in
                // onQueryComplete. The token 0 and the null cookie are not read back.
                mQueryHandler.startQuery(0, null, ChatProvider.CONTENT_URI,
                        FROM, SELECT, null, SORT_ORDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs queries off the calling thread and hands the resulting cursor back to the adapter.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // AsyncQueryHandler calls this on the thread that created the handler, so the cursor
            // swap happens there.
            SlideAdapter.this.changeCursor(cursor);
        }

    }
    
	
	@Override
	public int getFrontViewId(int position) {
		// Every position uses the same front layout.
		return R.layout.recent_listview_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the row straight from the cursor, so position must be within the cursor's count.
		final Cursor cursor = getCursor();

        cursor.moveToPosition(position);
        
       // Refreshes the field that the appointment lookup later reads.
       info=AppLoader.getInstance().getmUserInfo();

        final String jid = cursor.getString(cursor.getColumnIndex("jid"));
        final int read = cursor.getInt(cursor.getColumnIndex("read"));
        // The message column is parsed as JSON for every row, including rows whose type is not
        // 151. A click on those rows still passes this parsed notification to jsondata.
        String temp=cursor.getString(cursor.getColumnIndex("message"));
        Gson gson=new Gson();
        iq=gson.fromJson(temp, IQnotification.class);
        final Notification notification=iq.getData();

        SlideAdapter.ViewHolder holder;

        // Recycled views reuse the holder stored in their tag, so every field set below must be
        // set on both branches.
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = buildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SlideAdapter.ViewHolder) convertView.getTag();
        }
        
        
            // Type 151 marks a notification row. Any other type is shown as plain HTML message
            // text.
            if(151==cursor.getInt(cursor.getColumnIndex("type"))){
            	
            	// An empty creation time leaves the time view blank instead of formatting it.
            	if(!TextUtils.isEmpty(notification.getCreated_time())){
            		holder.dataView.setText(Util.getTimeLine(notification.getCreated_time()));
            	}else{
            		holder.dataView.setText("");
            	}
            	// Unread rows (read 0) show the tag. INVISIBLE keeps the layout space, so text
            	// does not shift between read and unread rows.
            	holder.mTag.setVisibility(read == 0 ? View.VISIBLE : View.INVISIBLE);
            	// Each plain type and its offset twin share an icon: 1 and 51 task, 2 and 52
            	// check, 4 and 26 notice, 5 and 53 report. Types outside this chain keep whatever
            	// image the reused view had.
            	if(notification.getMsg_type()==1||notification.getMsg_type()==51){
            		holder.image.setImageResource(R.drawable.msg_icon_task);
            	}else if(notification.getMsg_type()==2||notification.getMsg_type()==52){
            		holder.image.setImageResource(R.drawable.msg_icon_check);
            	}else if(notification.getMsg_type()==3){
            		holder.image.setImageResource(R.drawable.msg_icon_meeting);
            	}else if(notification.getMsg_type() ==4||notification.getMsg_type() ==26){
            		holder.image.setImageResource(R.drawable.msg_icon_notice);
            	}else if(notification.getMsg_type() ==5||notification.getMsg_type() ==53){
            		holder.image.setImageResource(R.drawable.msg_icon_report);
            	}else if(notification.getMsg_type() ==6){
            		holder.image.setImageResource(R.drawable.msg_icon_yuyue);
            	}
            	holder.jidView.setText(Html.fromHtml(notification.getMsg_title()));
            	final CharSequence str = FaceUtil.convertNormalStringToSpannableString(mContext, notification.getMsg_content(), 60, true);
            	holder.msgView.setText(str);
            }else{
            	// Non-notification rows clear every field, so a reused view shows none of a
            	// previous notification's values.
            	holder.dataView.setText("");
            	holder.mTag.setVisibility(View.INVISIBLE);
            	holder.image.setImageDrawable(null);
            	holder.jidView.setText("");
            	holder.msgView.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("message"))));
            }
            // Listeners are rebound on every call because the reused holder may have served
            // another position. They capture this row's final notification and jid.
            holder.front.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    jsondata(notification);
				}
			});
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes all rows of this jid for the current user, not just the displayed
					// message.
					removeChatHistory(jid);
				}
			});
        
        return convertView;
	}
	/**
	 * Looks up every row view once per inflated view, so getView avoids repeated findViewById
	 * calls.
	 */
	private ViewHolder buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.jidView = (TextView) convertView.findViewById(R.id.recent_list_item_name);
        holder.image = (ImageView) convertView.findViewById(R.id.icon);
        holder.dataView = (TextView) convertView.findViewById(R.id.recent_list_item_time);
        holder.msgView = (TextView) convertView.findViewById(R.id.recent_list_item_msg);
        holder.mTag = (ImageView) convertView.findViewById(R.id.iv_msg_tag);
        holder.deleteBtn=(Button)convertView.findViewById(R.id.delete);
        holder.front=(RelativeLayout)convertView.findViewById(R.id.front);
       
        return holder;
    }
	
	/**
	 * Caches the child views of one row. It is stored as the row view's tag.
	 */
	private static class ViewHolder {
	    ImageView image;
	    TextView jidView;
	    TextView msgView;
	    TextView dataView;
	    ImageView mTag;

	    RelativeLayout front;
	    Button deleteBtn;
	}
	
	/**
     * <strong>Title: </strong>Remove the associated chat history from the DB
     * <br>
     * <strong>Description: </strong><br>
     * <strong>Arguments: </strong>
     * <ul>
     * <li>JID - The jid of the conversation whose history is removed</li>
     * </ul>
     * <strong>Return type: </strong>void<br>
     */
    void removeChatHistory(String JID) {
        // Scopes the delete to the signed-in user, matching the SELECT filter.
        UserInfo info=AppLoader.getInstance().getmUserInfo();
        
        mContentResolver.delete(ChatProvider.CONTENT_URI, "jid = ? AND user_id = ?", new String[] {JID,info.getUser_id()});
    }

	@Override
	public int getLeftBackViewId(int position) {
		// Returns 0 for every position, while the right side gets a layout.
		return 0;
	}

	@Override
	public int getRightBackViewId(int position) {
		// The right back view holds the delete button that buildHolder looks up.
		return R.layout.row_right_back_view;
	}

    /**
     * isSpeak is forwarded as is_speak. Both outcomes open an approval screen, and only the target
     * activity depends on the audit type. HttpUtils is given a 30000 ms timeout.
     */
    private void getApprovesdetail(final boolean isSpeak, final Notification notification){
        // The dialog stays up until either callback dismisses it.
        dialog.show();
        HttpUtils httpUtils=new HttpUtils(30000);
        UserInfo info=AppLoader.getInstance().getmUserInfo();
        // The URL is built from the endpoint name, the notification's target id and the user id.
        String url=UrlUtils.getUrl("getApprovesdetail",notification.getTarget_id(),info.getUser_id());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // A successful response that yields no entity ends here silently.
                if (Parser.isSuccess(responseInfo)) {
                    item = Parser.toDataEntity(responseInfo, ApproveNoticeDetail.class);
                    if(item==null){
                        return;
                    }
                }else {
                    item = null;
                    // Error code 305 shows no toast; any other failure shows the server's message.
                    if(Parser.getErrorCode(responseInfo)==305){
                    }
                    else {
                        ToastUtils.show(mContext, Parser.getMsg(responseInfo.result));
                    }
                }
                if(item==null){
                    return;
                }
                Intent approveIntent=new Intent();
                // audit type 26 opens the notice detail screen
                if("26".equals(item.getAudit_type_id())){
                    approveIntent.setClass(mContext, ApprovalNoticeDetailActivity.class);
                    approveIntent.putExtra("audit_id", notification.getTarget_id());
                    approveIntent.putExtra("audit_name", notification.getMsg_title());
                    approveIntent.putExtra("is_speak", isSpeak);
                } else{
                    approveIntent.setClass(mContext, ApprovalDetailActivity.class);
                    approveIntent.putExtra("audit_id", notification.getTarget_id());
                    approveIntent.putExtra("audit_name", notification.getMsg_title());
                    approveIntent.putExtra("is_speak", isSpeak);
                }
                mContext.startActivity(approveIntent);
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(mContext, R.string.request_failed);
            }
        });

    }
	
private void jsondata(Notification notification){
	
	// Marks the chat read before routing, using the notification's target id as the jid.
	updateChatHistory(notification.getTarget_id());
	// Types 1, 2, 3, 51 and 52 need a permission check first. Types 4, 5 and 53 open their screens
	// directly. Types 6 and 56 fetch appointment details. Other types only mark the row read.
	switch (notification.getMsg_type()) {
	case 1:
		getPermission(notification,1);
		break;
	case 2:
		getPermission(notification,2);
		break;
	case 3:
		getPermission(notification,3);
		break;
	case 4:
		goNoticeDetail(notification);
		break;
	case 5:
		goReportDetail(false,notification);
		break;
	case 6:
	    // The overload without a boolean is the appointment lookup, not the approval one.
	    getApprovesdetail(notification);
		break;
	case 51:
		getPermission(notification,1);
		break;
	case 52:
		getPermission(notification,2);
		break;
	 case 53:
         goReportDetail(true,notification);
         break;
    case 56:
        getApprovesdetail(notification);
        break;
	default:
		break;
	}
	}

/**
 * Fetches the appointment detail, then opens the appointment screen in a form chosen by msg type 6
 * or 56.
 */
private void getApprovesdetail(final Notification notification) {
    dialog.show();
    HttpUtils httpUtils = new HttpUtils(30000);
    // Uses the info field, which getView assigned.
    String url = UrlUtils.getUrl("getAppointmentdetail", notification.getTarget_id(), info.getUser_id());
    Log.e("``````````````````data start``````````````", "" + new Date().getTime());
    httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(),
            new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    Log.e("`````````````````data onSuccess`````````````````", "" + new Date().getTime());
                    // The whole body is parsed with Gson and no success check, so ade reflects
                    // whatever JSON came back.
                    ade = new Gson().fromJson(responseInfo.result, AppointmentDetailEntity.class);
                    switch (notification.getMsg_type()) {
                    case 6:
                        Intent intent = new Intent();
                        intent.setClass(mContext, AppointmentDetailsActivity.class);
                        intent.putExtra("appoint_id", notification.getTarget_id());
                        intent.putExtra("TYPETYPE", 1);
                        // Only type 6 passes creater_id, taken from the data's type_id.
                        intent.putExtra("creater_id", ade.getData().getType_id());
                        mContext.startActivity(intent);
                        break;
                    case 56:
                        Intent speakIntent = new Intent();
                        speakIntent.setClass(mContext, AppointmentDetailsActivity.class);
                        speakIntent.putExtra("appoint_id", notification.getTarget_id());
                        // Type 56 opens the same screen in speak mode and passes no creater_id.
                        speakIntent.putExtra("is_speak", true);
                        speakIntent.putExtra("TYPETYPE", 1);
                        mContext.startActivity(speakIntent);
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dialog.dismiss();
                    // Failures show the library's message text, while the approval lookup shows a
                    // fixed string.
                    ToastUtils.show(mContext, msg);
                }
            });
}

    
    /**
     * Asks the server whether the user may open the source item, then routes on success. This
     * lookup does not use the progress dialog.
     */
    private void getPermission(final Notification notification, final int type) {

        HttpUtils httpUtils=new HttpUtils();
        String url=UrlUtils.getUrl("quanxian");
        UserInfo info=AppLoader.getInstance().getmUserInfo();
        ParamUtils paramUtils=new ParamUtils();
        paramUtils.addBizParam("user_id", info.getUser_id());
        paramUtils.addBizParam("user_name", info.getTrue_name());
        // The caller passes the base type, so 51 sends source_type 1 and 52 sends 2.
        paramUtils.addBizParam("source_type", type);
        paramUtils.addBizParam("source_id", notification.getTarget_id());

        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(), new RequestCallBack<String>() {
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(Parser.isSuccess(responseInfo)){
                    CanPermit c=Parser.toDataEntity(responseInfo, CanPermit.class);
                    if(c.isCan()){
                        // Switches on msg type rather than on type, so 51 and 52 reach the same
                        // screens as 1 and 2 with is_speak true.
                        switch (notification.getMsg_type()) {
                        case 1:
                            goTaskDetail(false, notification);
                            break;
                        case 2:
                            getApprovesdetail(false, notification);
                            break;
                        case 3:
                            goMeetingDetail(notification);
                            break;
                        case 51:
                            goTaskDetail(true,notification);
                            break;
                        case 52:
                            getApprovesdetail(true, notification);
                            break;
                        default:
                            break;
                        }
                    }else{
                        // A denied permission shows an expiry message and opens nothing.
                        ToastUtils.show(mContext, "当前页面已过期");
                    }
                }else{
                    // A failed permission response shows the server's message.
                    ToastUtils.show(mContext, Parser.getMsg(responseInfo.result));
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(mContext, msg);
            }
        });
    }
    
    /**
     * Sets read to 1 on every row of this jid for the current user, then redraws the list so the
     * unread tag hides.
     */
    void updateChatHistory(String jid) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        UserInfo info=AppLoader.getInstance().getmUserInfo();
        mContentResolver.update(ChatProvider.CONTENT_URI, values, "jid = ? AND user_id = ?", new String[] {jid,info.getUser_id()});
        notifyDataSetChanged();
    }

    /**
     * Opens the report screen. is_speak is true only for type 53.
     */
    private void goReportDetail(boolean isSpeak,Notification notification) {
        Intent intent2=new Intent();
        intent2.setClass(mContext, ReportDetialActivity.class);
        intent2.putExtra("report_id", notification.getTarget_id());
        intent2.putExtra("is_speak", isSpeak);
        mContext.startActivity(intent2);
    }

    private void goMeetingDetail(Notification notification) {
        Intent meeIntent=new Intent();
        meeIntent.setClass(mContext, MeetingDetailActivity.class);
        meeIntent.putExtra("id", notification.getTarget_id());
        // Marks the chat read again; jsondata has already done this before the permission check.
        updateChatHistory(notification.getTarget_id());
        mContext.startActivity(meeIntent);
    }

    /**
     * Opens the task screen with id and title. is_speak is true only for type 51.
     */
    private void goTaskDetail(final boolean isSpeak,Notification notification) {
        Intent taskIntent=new Intent();
        taskIntent.setClass(mContext, TaskDetailAcitivity.class);
        taskIntent.putExtra("task_id", notification.getTarget_id());
        taskIntent.putExtra("task_title", notification.getMsg_title());
        taskIntent.putExtra("is_speak", isSpeak);
        mContext.startActivity(taskIntent);
    }

    /**
     * Opens the notice screen with the notification's creation time and target id.
     */
    private void goNoticeDetail(Notification notification) {
        Intent intent=new Intent();
        intent.setClass(mContext, NoticeDetailActivity.class);
        intent.putExtra("notice_time", notification.getCreated_time());
        intent.putExtra("notice_id", notification.getTarget_id());
        mContext.startActivity(intent);
    }
}
