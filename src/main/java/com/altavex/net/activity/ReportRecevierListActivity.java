/*
 * Shows a fixed list of report receivers taken from the launching intent's "notice_list" extra. No
 * network request is made, and both pull refresh and load-more are turned off.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.adapter.ReportReceiverAdapter;
import com.altavex.net.bean.ReportRecevier;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_recevierlist)
public class ReportRecevierListActivity extends BaseActivity {

	@ViewInject(R.id.lv_listview)
	private XListView mListView;

	@ViewInject(R.id.tv_public_title)
	private TextView mtvTitle;

	private List<ReportRecevier> mList;
	
	private ReportReceiverAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ViewUtils.inject(this);
		init();
	}

	private void init(){
		mtvTitle.setText("接收人");
		// Unchecked cast of the list the caller serialized into the intent; the adapter displays
		// it as received.
		mList = (List<ReportRecevier>) getIntent().getSerializableExtra("notice_list");
		mAdapter = new ReportReceiverAdapter(mList, this);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}

	@OnClick(R.id.btn_back)
	private void onBackClick(View v) {
		finish();
	}
}
