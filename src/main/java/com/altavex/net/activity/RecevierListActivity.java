/*
 * Lists the receivers of a notice passed in the "notice_list" extra. The receiver list and the
 * "type" extra (0 when absent) go to RecevierAdapter. Pull-to-refresh and load-more are turned off
 * because the list is never fetched again here.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.adapter.RecevierAdapter;
import com.altavex.net.bean.NoticeDetail;
import com.altavex.net.bean.NoticeReceiver;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 描述：公告收件人列表
 */
@ContentView(R.layout.activity_recevierlist)
public class RecevierListActivity extends BaseActivity{

	@ViewInject(R.id.lv_listview)
	private XListView mListView;

	private List<NoticeReceiver> mList;
	/**适配器*/
	private RecevierAdapter mAdapter;
	
	@ViewInject(R.id.tv_public_title)
    private TextView mtvTitle;

	/**
	 * Display mode for the adapter; NoticeDetailActivity sends the notice's is_confirm flag here.
	 */
	private int style = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtvTitle.setText("收件人");
		NoticeDetail detail = (NoticeDetail) getIntent()
				.getSerializableExtra("notice_list");
		mList = detail.getNotice_receiver_list();
		style = getIntent().getIntExtra("type", 0);
		mAdapter = new RecevierAdapter(RecevierListActivity.this, mList, style);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}

	@OnClick({R.id.iv_public_back})
    private void onBackClick(View v){
    	finish();
    }
}
