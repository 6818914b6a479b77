/*
 * Shows the notifications screen: a list whose header card holds the newest notice from
 * getnoticelist, above rows supplied by a SlideAdapter. onCreateView injects the views and builds
 * the header, onViewCreated attaches the adapter, and each onResume starts an asynchronous notice
 * fetch. The fetch sets or clears the shared mNotice, which decides whether the header is shown
 * and which flag goes to the adapter's requery. showMsgVisible then chooses between the list and
 * the empty message. A toolbar add button appears only for users whose stored permissions have bit
 * 1 set.
 */
package com.altavex.net.frament;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.NewNoticeActivity;
import com.altavex.net.activity.NoticeActivity;
import com.altavex.net.activity.NoticeDetailActivity;
import com.altavex.net.activity.SearchActivityMsg;
import com.altavex.net.bean.Notice;
import com.altavex.net.bean.NoticeList;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.smack.SmackImpl;
import com.altavex.net.smack.listener.IConnectionStatusCallback;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.swipemenulistview.SlideAdapter;
import com.altavex.net.widget.swipemenulistview.SlideListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 消息  包含公告和聊天页面
 */
@SuppressLint("CutPasteId")
public class MsgFragment extends BaseFragment implements IConnectionStatusCallback {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.iv_public_back)
    private ImageView back;
    @ViewInject(R.id.msglistView)
    private SlideListView mListView;
    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;
    @ViewInject(R.id.iv_operate)
    private ImageView mOperate;
    private View msgLayout;
    private SlideAdapter mRecentChatAdapter;
    private LinearLayout mMsgHeaderView;
    private TextView mNoticeContent;
    private ImageView mNoticeTag;
    private TextView mNoticeTime;
    private TextView mNoticeTitle, mNoticeAll;
    /**
     * Last parsed notice page; the header click reads its first element, which exists whenever the
     * header is visible, because the header is shown only for a non-empty list.
     */
    private NoticeList mNoticeList;
    /**
     * Newest notice from the last successful fetch, or null when none came back or the fetch
     * failed; it controls the header card, the view-all click and the empty message.
     */
    private Notice mNotice;
    /**
     * Set to 1 in onCreate and not changed by any method here, so every getNotice call asks for
     * the first page.
     */
    private int page;
    private RelativeLayout mSearchLayout;
    private UserInfo info;

    /**
     * 更新聊天列表
     */
    public void updateRoster() {
        // The adapter is created in onViewCreated, so calls before that do nothing; requery
        // receives true when there is no notice.
        if (mRecentChatAdapter != null) {
            mRecentChatAdapter.requery(mNotice == null);
            mRecentChatAdapter.notifyDataSetChanged();
            showMsgVisible();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
    }


    /**
     * 显示消息列表，或者空提示
     */

    private void showMsgVisible() {
        if (mNotice == null) {
            // With no notice the header card is hidden, so the list is shown only if the adapter
            // has rows. Example: a count of 0 hides the list and shows the empty text, while a
            // count of 3 shows the list and hides the text.
            mListView.setVisibility(mRecentChatAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            mEmptyView.setVisibility(mRecentChatAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            if (mRecentChatAdapter.getCount() == 0 && mNotice == null) {
                mEmptyView.setText("没有通知");
            }

        } else {
            // With a notice, the list must stay visible because the notice card is a header inside
            // it, so only the empty message is hidden and the list's visibility is left as it is.
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.iv_operate)
    private void onOperateclick(View view) {
        // The stored org_name defaults to "1" when unset, which matches neither name. Both
        // branches open NewNoticeActivity and differ only in the usertype_bgs extra: "0" for the
        // two listed names and "1" otherwise.
        String orgname = (String) SPUtils.get(getActivity(), "org_name", "1");
        if ("党政办公室".equals(orgname) || "党委办公室".equals(orgname)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewNoticeActivity.class);
            intent.putExtra("usertype_bgs", "0");
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewNoticeActivity.class);
            intent.putExtra("usertype_bgs", "1");
            startActivity(intent);
        }


    }

    private void initHeaderView() {
        back.setVisibility(View.GONE);
        title.setText("通知");
        int permisson = (Integer) SPUtils.get(getActivity(), "permissions", 0);
        // Math.pow(2, 1) cast to int is 2, so this tests bit 1 of the stored permissions. For
        // example, 6 (binary 110) gives 6 & 2 = 2 and shows the add button, while 5 (binary 101)
        // gives 0 and hides it.
        int per = (int) Math.pow(2, 1);
        if ((permisson & per) == 2) {
            mOperate.setVisibility(View.VISIBLE);
            mOperate.setImageResource(R.drawable.task_add);
        } else {
            mOperate.setVisibility(View.GONE);
        }
        // The notice card, search bar and view-all link sit in one inflated layout that is added
        // below as a list header, so hiding the list hides them too.
        msgLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_notice, null);
        mMsgHeaderView = (LinearLayout) msgLayout.findViewById(R.id.msg_header);
        mNoticeContent = (TextView) msgLayout.findViewById(R.id.tv_notice_content);
        mNoticeTag = (ImageView) msgLayout.findViewById(R.id.iv_notice_tag);
        mNoticeTime = (TextView) msgLayout.findViewById(R.id.tv_notice_time);
        mNoticeTitle = (TextView) msgLayout.findViewById(R.id.tv_notice_title);
        mNoticeAll = (TextView) msgLayout.findViewById(R.id.tv_notice_more);
        mSearchLayout = (RelativeLayout) msgLayout.findViewById(R.id.search_layout);
        // Both start hidden; the card is shown only after a fetch returns at least one notice.
        mMsgHeaderView.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.GONE);
        mSearchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivityMsg.class));
            }
        });
        mMsgHeaderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NoticeDetailActivity.class);
                // Opens the first notice of the last parsed page, passing its id and creation
                // time.
                intent.putExtra("notice_id", mNoticeList.getList().get(0).getNotice_id());
                intent.putExtra("notice_time", mNoticeList.getList().get(0).getCreated_time());
                startActivity(intent);
            }
        });
        mNoticeAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNotice != null) {
                    // Saves the current notice id in shared preferences before opening the full
                    // notice list; nothing happens when no notice is loaded.
                    SPUtils.put(getActivity(), "notice_id", mNotice.getNotice_id());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Added in onCreateView, before onViewCreated sets the adapter; the false argument makes
        // the header unselectable.
        mListView.addHeaderView(msgLayout, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is asynchronous, so the requery and visibility update below use the notice
        // from the previous fetch (null on the first resume), and the callback corrects the view
        // later.
        getNotice(page);
        mRecentChatAdapter.requery(mNotice == null);
        showMsgVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, null);
        ViewUtils.inject(this, view);
        initHeaderView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after initHeaderView has added the header, so the header is already in place
        // when the adapter is attached.
        mRecentChatAdapter = new SlideAdapter(getActivity());
        mListView.setAdapter(mRecentChatAdapter);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void connectionStatusChanged(SmackImpl.ConnectState connectedState,
                                        String reason) {
    }

    /**
     * 获取公告
     */
    private void getNotice(int page) {
        // The page parameter shadows the field, and onResume passes the field; the request uses
        // the base parameters and 20 items per page.
        HttpUtils httpUtils = new HttpUtils();
        UserInfo info = AppLoader.getInstance().getmUserInfo();
        String url = UrlUtils.getUrl("getnoticelist", page, 20, info.getUser_id(), "");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils().getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mNoticeList = Parser.toDataEntity(responseInfo, NoticeList.class);
                // Only the first notice is shown. A null or empty result is handled like a
                // failure: mNotice is cleared, the card is hidden and the list is refreshed
                // through updateRoster.
                if (mNoticeList != null && mNoticeList.getList().size() > 0) {
                    // 显示公告
                    mNotice = mNoticeList.getList().get(0);
                    mMsgHeaderView.setVisibility(View.VISIBLE);
                    // An is_read of 0 shows the unread tag; other values use INVISIBLE rather than
                    // GONE, so the card keeps the tag's space.
                    if (mNotice.getIs_read() == 0) {
                        mNoticeTag.setVisibility(View.VISIBLE);
                    } else {
                        mNoticeTag.setVisibility(View.INVISIBLE);
                    }
                    // Content is rendered as HTML, and the creation time is formatted by
                    // Util.getTimeLine.
                    mNoticeContent.setText(Html.fromHtml(mNotice.getContent()));
                    mNoticeTime.setText(Util.getTimeLine(mNotice.getCreated_time()));
                    mNoticeTitle.setText(mNotice.getTitle());
                    // Forces the list visible even if showMsgVisible hid it for an empty adapter,
                    // because the card lives in the list header.
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {// 隐藏公告
                    mNotice = null;
                    mMsgHeaderView.setVisibility(View.GONE);
                    updateRoster();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure hides the card and clears mNotice, so showMsgVisible treats no notice as
                // present.
                mNotice = null;
                mMsgHeaderView.setVisibility(View.GONE);
                updateRoster();
            }
        });
    }

}
