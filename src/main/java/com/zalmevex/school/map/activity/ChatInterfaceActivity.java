/*
 * Runs a one-to-one chat screen with the user whose code arrives in the "other" extra. Creation
 * first requests that user's profile, and only a successful profile reply triggers the first
 * message load. That first load builds the profile header and the list adapter, while later loads
 * swap the adapter's rows. Pulling down from the top re-requests the conversation with a page size
 * 10 larger, keeping page at 1. Sent messages are appended locally before the send request goes
 * out, and a separate privilege request can lock the input when the other user refuses messages.
 */
package com.zalmevex.school.map.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.github.mvp.bean.LoginBean;
import com.github.mvp.bean.StudentBean;
import com.github.mvp.bean.TeacherBean;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.ChatInfo;
import com.zalmevex.school.map.bean.ChatListBeen;
import com.zalmevex.school.map.bean.Entity;
import com.zalmevex.school.map.bean.OtherInformation;
import com.zalmevex.school.map.bean.Pasbenn;
import com.zalmevex.school.map.utils.UserUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import okhttp3.Call;

/**
 * 聊天
 */
public class ChatInterfaceActivity extends BaseActivity implements View.OnClickListener {
    private ListView chat_list;
    /**
     * headUrl is the current user's photo path and is prefixed with the base URL when drawn;
     * otherHeadUrl comes from the profile reply and is loaded as given.
     */
    private String userCode, other, headUrl, otherHeadUrl, otherName;
    private Context context;
    /**
     * Rows in display order; each successful load clears and refills this list from the server
     * reply, and the adapter is built over it.
     */
    private LinkedList<ChatInfo> infos = new LinkedList<>();
    private EditText message;
    QuickAdapter<ChatInfo> quickAdapter;
    String reply;
    private SimpleDateFormat sd;
    /**
     * page is never changed, so older messages are reached only by widening pageSize (10, then 20,
     * 30 and so on), each request returning the whole window again.
     */
    private int page = 1, pageSize = 10;
    private SwipyRefreshLayout srf;
    /**
     * haxNext holds the server's hasnext value; only "0" blocks further pulls, so the initial
     * empty string lets the first pull through. messageid is the id from the last reply and is
     * sent back only on pull requests.
     */
    private String haxNext = "", messageid = "";
    private Button sendBtn;

    /**
     * Profile reply kept so the first message load can hand it to xianshi for the header.
     */
    private OtherInformation otherInformation;
    //绑定的布局 disble
    private RelativeLayout ll;
    /**
     * Overlay made visible over the input area when the other user does not accept messages.
     */
    private FrameLayout fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_chat_interface, R.color.hui_cd);
        context = this;
        initView();
        // The format is needed only by getChatInfoTo(String) when the user sends, so creating it
        // after initView does not affect the profile request that initView starts.
        sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initData();
        GetState();
    }

    /**
     * Picks the current user's photo from the stored login: usertype "2" reads the first teacher
     * record, "1" the first student record, and any other type or no login leaves headUrl null.
     */
    private void initData() {
        LoginBean loginBean = UserUtils.getUserInfo(context);
        if(loginBean!=null){
            if(loginBean.getUsertype().equals("2")){
                TeacherBean teacherBean = (TeacherBean) loginBean.getTeacherdata().get(0);
                headUrl = teacherBean.getPhoto();
            }else if(loginBean.getUsertype().equals("1")){
                StudentBean studentBean = (StudentBean) loginBean.getStudentdata().get(0);
                headUrl =  studentBean.getPhoto();
            }
        }

    }

    ImageView sdv;

    private void initView() {
        chat_list = (ListView) findViewById(R.id.chat_list);
        this.other = getIntent().getStringExtra("other");
        this.otherName = getIntent().getStringExtra("otherName");
        ll = (RelativeLayout) findViewById(R.id.ll);
        fl = (FrameLayout) findViewById(R.id.fl);
        setTitle(otherName);

        userCode = UserUtils.getUserCode(context);
        sendBtn = (Button) findViewById(R.id.send_sms);
        message = (EditText) findViewById(R.id.ed_meaage);
        srf = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

        sendBtn.setOnClickListener(this);
        //顶部刷新
        srf.setFocusable(false);
        srf.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top loads more. Each pull adds 10 to pageSize and refetches
                // with the stored messageid; once the server has reported hasnext "0", the spinner
                // is stopped and a toast says there is no more data.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    if (!haxNext.equals("0")) {
                        pageSize = pageSize + 10;
                        chatContent(1);
                    } else {
                        srf.setRefreshing(false);
                        ToastUtil.showShort(context, "没有数据啦");
                    }
                }
            }
        });
        // Starts the load chain, because the profile reply decides whether messages are requested
        // at all.
        OtherInfor(other);
    }

    /**
     * Builds the profile header and the adapter; chatContent calls it on the first successful
     * load, when pageSize is still 10 or no adapter exists yet.
     */
    private void xianshi(OtherInformation otherInformation) {
        if (otherInformation != null) {
            View headerView = this.getLayoutInflater().inflate(R.layout.chat_lv_head_item, null);
            otherHeadUrl = otherInformation.getHead();
            sdv = (ImageView) headerView.findViewById(R.id.tou_xiang);
            XutilsImageLoader.getInstance().setRadiusIamageLoader(getActivity(), sdv, otherInformation.getHead());
            // Up to four profile strings fill textView01 to textView04 in order; entries past the
            // fourth have no case and are not shown.
            for (int i = 0; i < otherInformation.getData().size(); i++) {
                switch (i) {
                    case 0:
                        TextView tv0 = (TextView) headerView.findViewById(R.id.textView01);
                        tv0.setVisibility(View.VISIBLE);
                        tv0.setText(otherInformation.getData().get(0).toString());
                        break;
                    case 1:
                        TextView tv1 = (TextView) headerView.findViewById(R.id.textView02);
                        tv1.setVisibility(View.VISIBLE);
                        tv1.setText(otherInformation.getData().get(1).toString());
                        break;
                    case 2:
                        TextView tv2 = (TextView) headerView.findViewById(R.id.textView03);
                        tv2.setVisibility(View.VISIBLE);
                        tv2.setText(otherInformation.getData().get(2).toString());
                        break;
                    case 3:
                        TextView tv3 = (TextView) headerView.findViewById(R.id.textView04);
                        tv3.setVisibility(View.VISIBLE);
                        tv3.setText(otherInformation.getData().get(3).toString());
                        break;
                }
            }
            // The header is attached only when the profile has a photo URL, so a profile without
            // one shows no header at all, text lines included.
            if (!TextUtils.isEmpty(otherHeadUrl))
                chat_list.addHeaderView(headerView);
        }
        quickAdapter = new QuickAdapter<ChatInfo>(context, R.layout.chat_lv_item, infos) {
            @Override
            protected void convert(BaseAdapterHelper helper, ChatInfo item) {
                // The first row always gets its time text. Each later row shows its time only when
                // compare_date finds it at least 5 minutes from the previous row: 10:00 then 10:03
                // hides the second label, and 10:00 then 10:06 shows it.
                if (helper.getPosition() > 0) {
                    if (compare_date(infos.get(helper.getPosition() - 1).time, item.time)) {
                        helper.setVisible(R.id.chat_time, true);
                        helper.setText(R.id.chat_time, item.time);
                    } else {
                        helper.setVisible(R.id.chat_time, false);
                    }
                } else {
                    helper.setText(R.id.chat_time, item.time);
                }

                // fromOrTo 0 is an incoming row drawn on the from side with the other user's
                // photo; 1 is an outgoing row drawn with the current user's photo.
                if (item.fromOrTo == 0) {
                    helper.setVisible(R.id.chart_to_container, false);
                    helper.setVisible(R.id.chart_from_container, true);
                    helper.setText(R.id.chatfrom_content, item.content);

                    ImageView sdc = (ImageView) helper.getView().findViewById(R.id.chatfrom_icon);
                    XutilsImageLoader.getInstance().setRadiusIamageLoader(getActivity(), sdc, otherHeadUrl);

                } else {
                    helper.setVisible(R.id.chart_to_container, true);
                    helper.setVisible(R.id.chart_from_container, false);
                    helper.setText(R.id.chatto_content, item.content);

                    ImageView sdc = (ImageView) helper.getView().findViewById(R.id.chatto_icon);
                    XutilsImageLoader.getInstance().setRadiusIamageLoader(getActivity(), sdc, HttpUtils.getBaseUrl() + headUrl);

                }
            }
        };

        chat_list.setAdapter(quickAdapter);
        // Scrolls to the last row of infos once the adapter is attached.
        chat_list.setSelection(infos.size() - 1);
    }

    /**
     * Outgoing row stamped with the server's post time, used when rebuilding the list from a
     * reply.
     */
    private ChatInfo getChatInfoTo(String msg, String data) {
        ChatInfo info = new ChatInfo();
        info.content = msg;
        info.fromOrTo = 1;
        info.time = data;
        return info;
    }

    /**
     * Outgoing row stamped with the device's current time in the same yyyy-MM-dd HH:mm pattern
     * that compare_date parses, used for a message just typed.
     */
    private ChatInfo getChatInfoTo(String msg) {
        ChatInfo info = new ChatInfo();
        info.content = msg;
        info.fromOrTo = 1;
        info.time = sd.format(new Date());
        return info;
    }

    /**
     * Incoming row stamped with the server's post time.
     */
    private ChatInfo getChatInfoFrom(String msg, String data) {
        ChatInfo info = new ChatInfo();
        info.content = msg;
        info.fromOrTo = 0;
        info.time = data;
        return info;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_sms) {
            // Double quotes become single quotes before the text is shown or sent.
            reply = message.getText().toString().replaceAll("\"", "'");
            if (!TextUtils.isEmpty(reply)) {
                // The row is shown before sendOut runs, so it appears immediately whatever the
                // send result. If the adapter does not exist yet, only infos gets the row, and the
                // next load rebuilds infos anyway.
                infos.add(getChatInfoTo(reply));
                if (quickAdapter != null) {
                    quickAdapter.add(getChatInfoTo(reply));
                    quickAdapter.notifyDataSetChanged();
                    chat_list.setSelection(infos.size() - 1);
                }
                sendOut(reply);

            } else {
                ToastUtil.showShort(context, "请输入内容");
            }
            // The input is cleared on both branches, including the empty one.
            message.setText("");
        }
    }

    /**
     * 获取用户信息
     */
    private void OtherInfor(String uid) {
        // This dialog stays up across the profile request and is dismissed either by that
        // request's failure paths or by chatContent's callbacks.
        CustomProgressDialog.createDialog(this, "加载中");
        String url = HttpUtils.getBaseUrl() + "service/userCenter!getUser?usercode=" + uid;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(context, "数据获取失败");
                CustomProgressDialog.disMissDialog();
            }

            @Override
            public void onSuccess(Call call, String body) {
                otherInformation = JSON.parseObject(body, OtherInformation.class);
                // Only a "true" status moves on to the message load and makes the refresh layout
                // focusable; any other status just dismisses the dialog and leaves the list
                // without an adapter.
                if (otherInformation.getStatus().equals("true")) {
                    chatContent(0);
                    srf.setFocusable(true);
                } else {
                    CustomProgressDialog.disMissDialog();
                }

            }
        });
    }

    /**
     * 消息
     */

    private void chatContent(int i) {
        String url;
        // i is 0 only for the initial load, which sends an empty messageid; pull requests send the
        // messageid from the previous reply.
        if (i == 0) {
            url = HttpUtils.getBaseUrl() + "service/message!withSomeone?" + "usercode=" + userCode + "&other=" + other + "&page=" + page + "&pageSize=" + pageSize + "&messageid=";
        } else {
            url = HttpUtils.getBaseUrl() + "service/message!withSomeone?" + "usercode=" + userCode + "&other=" + other + "&page=" + page + "&pageSize=" + pageSize + "&messageid=" + messageid;
        }
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(context, "数据获取失败");
                CustomProgressDialog.disMissDialog();
                if (srf != null) srf.setRefreshing(false);
            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    // The spinner and dialog are cleared before parsing, so they stop even if the
                    // reply throws into the catch below.
                    if (srf != null) srf.setRefreshing(false);
                    CustomProgressDialog.disMissDialog();
                    ChatListBeen chatListBeen = JSON.parseObject(body, ChatListBeen.class);
                    if (chatListBeen.getStatus().equals("true")) {
                        messageid = chatListBeen.getMessageid();
                        haxNext = chatListBeen.getHasnext();
                        // The whole list is rebuilt rather than appended to, because each reply
                        // covers the full pageSize window.
                        infos.clear();
                        for (int i = 0; i < chatListBeen.getData().size(); i++) {
                            // A message whose sender equals the current user code becomes an
                            // outgoing row; every other sender becomes an incoming row.
                            if (chatListBeen.getData().get(i).getSender().equals(userCode)) {
                                infos.add(getChatInfoTo(chatListBeen.getData().get(i).getMessage(), chatListBeen.getData().get(i).getPosttime()));
                            } else {
                                infos.add(getChatInfoFrom(chatListBeen.getData().get(i).getMessage(), chatListBeen.getData().get(i).getPosttime()));
                            }
                        }
                        // After a pull (pageSize above 10) with an adapter present, the rows are
                        // swapped in and the list is positioned at pageSize - 10, for example
                        // index 10 after the first pull to 20. The first load instead goes to
                        // xianshi, which creates the adapter.
                        if (quickAdapter != null && pageSize > 10) {
                            quickAdapter.replaceAll(infos);
                            chat_list.setSelection(pageSize - 10);
                        } else {
                            xianshi(otherInformation);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void sendOut(String content) {
        String encodedContent;
        try {
            // Encodes the text as UTF-8 form data for the query string, so a space becomes +; if
            // the charset is reported unsupported, the raw text is used.
            encodedContent = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedContent = content;
        }
        String url = HttpUtils.getBaseUrl() + "service/message!send?" + "usercode=" + userCode + "&other=" + other + "&content=" + encodedContent;
        // The row is already on screen from onClick, so a failed request only shows a toast and
        // the reply never changes the list.
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(context, "未知错误");
            }

            @Override
            public void onSuccess(Call call, String body) {
                if (!TextUtils.isEmpty(body)) {
                    Entity entity = JSON.parseObject(body, Entity.class);
                    if (entity.equals("true")) {
                    }
                }
            }
        });
    }

    /**
     * Asks whether the other user accepts messages. Status "true" with accept 0 locks the input
     * area, and a network error leaves the input usable.
     */
    private void GetState() {
        String url = HttpUtils.getBaseUrl() + "service/userCenter!getPrivilege" + "?usercode=" + other;

        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String body) {
                Pasbenn pasbenn = JSON.parseObject(body, Pasbenn.class);
                if (pasbenn.getStatus().equals("true")) {
                    if (pasbenn.getAccept() == 0) {

                        ll.setEnabled(false);
                        fl.setVisibility(View.VISIBLE);
                        // An alpha of 200 out of 255 leaves the overlay background slightly
                        // see-through.
                        fl.getBackground().setAlpha(200);
                        message.setFocusable(false);
                        sendBtn.setEnabled(false);
                        message.setText("对方已关闭私信");

                    }


                }

            }
        });
    }

    /**
     * Returns true when two "yyyy-MM-dd HH:mm" times are at least 5 minutes apart, in either
     * order. It also returns true when either time fails to parse, so that row still shows its
     * time.
     */
    public static boolean compare_date(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                // Counts whole 5-minute steps by dividing the millisecond gap by 300000: a
                // 4-minute gap gives 0 and falls through to false, and a gap of 5 minutes or more
                // gives at least 1 and returns true.
                int ss = (int) ((dt1.getTime() - dt2.getTime()) / (1000 * 60 * 5));
                if (ss > 0) {
                    return true;
                }
            } else if (dt1.getTime() <= dt2.getTime()) {
                int shu = (int) ((dt2.getTime() - dt1.getTime()) / (1000 * 60 * 5));
                if (shu > 0) {
                    return true;
                }
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return true;
    }
}
