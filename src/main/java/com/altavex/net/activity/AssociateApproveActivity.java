/*
 * Lets the user pick approval forms to link: it pages a server list filtered by a category tab,
 * ticks rows already chosen and returns the chosen set to the caller. The list field holds the
 * rows shown by the adapter, and each fetch changes it in place before notifying the adapter.
 * list_selected is the running selection: it starts from the intent, selectApprove changes it, and
 * picks from the search screen are merged into it. Every request reads page, type and firsttime,
 * so callers set these before calling getAssociateList. Saving and returning from search both hand
 * back the selection under Const.ASSOCIATE_APPROVE with RESULT_OK.
 */
package com.altavex.net.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.AssociateApproveAdapter;
import com.altavex.net.bean.AssociateData;
import com.altavex.net.bean.AssociatedApprove;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.HorizontalScrollViewAdapter;
import com.altavex.net.widget.McHorizontalScrollView;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.activity_associate)
public class AssociateApproveActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.listview)
	private XListView listview;
	@ViewInject(R.id.tv_empty)
	private TextView mEmptyView;
	@ViewInject(R.id.tv_public_send)
	private TextView send;
	@ViewInject(R.id.tv_public_title)
	private TextView title;
	@ViewInject(R.id.id_gallery)
	private LinearLayout mGallery;
	@ViewInject(R.id.id_horizontalscrollview)
	private McHorizontalScrollView mcHorizontalScrollView;
	AssociateApproveAdapter adapter;

	//提示框
	Dialog dialog;
	
	// 当前选中的分类的type值 0：全部  2：请假单 4：差旅单
	private int type = 0;
	/**
	 * 1-based page index sent with each request; resume, a tab change and pull-to-refresh reset it
	 * to 1, and load-more increments it.
	 */
	private int page = 1;
	private String u_id = "";
	// 搜索关键字
	private String keywords = "";
	/**
	 * While true, a request shows the blocking progress dialog; both response handlers clear it
	 * after the first reply, so later loads of the same tab run without the dialog.
	 */
	private boolean firsttime = true;
	// 记录传过来的id值 如果与列表中的值相等 不显示在列表中
	private String audit_id = "000";
	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout;

	// adapter
	HorizontalScrollViewAdapter mHSAdapter;
	/**
	 * Rows given to the adapter in init; the code only changes them in place with clear, addAll
	 * and remove, then notifies the adapter.
	 */
	List<AssociatedApprove> list = new ArrayList<>();
	// 保存传递过来的 已经选中的列表
	List<AssociatedApprove> list_selected = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first fetch happens here and not in
		// init.
		page = 1;
		getAssociateList();
	}
	/*
	 * 初始化数据
	 */
	private void init() {
		// Title
		title.setText("关联审批单");
		send.setText("保存");
		send.setVisibility(View.VISIBLE);
		// 获取用户信息
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		u_id = info.getUser_id();
		dialog = DialogUtil.getprocessDialog(this, "请稍后...");
		// 获取传递过来的id
		audit_id = getIntent().getStringExtra("audit_id");
		// A missing extra falls back to a fixed id, so the equals checks in refreshSelecteStatus
		// never compare against null.
		if (audit_id == null) {
			audit_id = "000";
		}
		//获取上一个页面传递过来的已经选中的 审批单列表
		list_selected = (List<AssociatedApprove>) getIntent().getSerializableExtra(Const.RELATE_LIST);
		if (list_selected == null) {
			list_selected = new ArrayList<AssociatedApprove>();
		}
		// 设置适配器
		adapter = new AssociateApproveAdapter(list, this);
		listview.setAdapter(adapter);
		// Load-more stays off until a response reports has_next_page == 1.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		//横向滚动控件
		List<String> titlelist = new ArrayList<String>();
		titlelist.add("全部");
		titlelist.add("请假单");
		titlelist.add("差旅单");
		mHSAdapter = new HorizontalScrollViewAdapter(this, titlelist);
		mcHorizontalScrollView.initDatas(mHSAdapter);
		mcHorizontalScrollView.setOnItemClickListener(new McHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int pos) {
				// 切换标签后 第一次的加载框显示
				firsttime = true;
				// Clearing before the reply drops the previous tab's rows even if this request
				// fails.
				list.clear();
				page = 1;
				// Tab position maps to the server type code: 0 gives 0 (all), 1 gives 2, 2 gives
				// 4, matching the type field's comment.
				type = pos * 2;
				getAssociateList();
			}
		});
	}

	/*
	 * 导航回退处理
	 */
	@OnClick(R.id.btn_public_back)
	private void onBackClick(View view) {
		finish();
	}

	// 点击进入搜索界面
	@OnClick(R.id.rl_associated_request_kind)
	private void onSearchClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SearchActivityAssociate.class);
		// 把当前页面已经选定的识别单传递到下一个页面 ，让下个页面不要显示这些
		intent.putExtra(Const.RELATE_LIST, (Serializable) list_selected);
		intent.putExtra("audit_id", audit_id);
		// Request code 21 is the one onActivityResult checks before merging the search screen's
		// selection.
		startActivityForResult(intent, 21);
	}

	// 保存界面
	@OnClick(R.id.tv_public_send)
	private void onSaveClick(View v) {
		Intent intent = new Intent();
		intent.putExtra(Const.ASSOCIATE_APPROVE, (Serializable) list_selected);
		// 设置回調，保存已经选中的列表
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/*
	 * 获取审批单
	 */
	private void getAssociateList() {
		// 加载框，第一次
		if (firsttime) {
			dialog.show();
		}
		mLoadFailLayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		HttpUtils httpUtils = new HttpUtils();
		// 搜索单据
		String url = UrlUtils.getUrl("getassociatelist", page, 20, u_id, keywords, type);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (firsttime) {
					dialog.dismiss();
					firsttime = false;
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				if (Parser.isSuccess(responseInfo)) {
					AssociateData data = Parser.toDataEntity(responseInfo, AssociateData.class);
					// Page 1 replaces the rows and later pages append, so a refresh or resume does
					// not duplicate entries.
					if (page == 1) {
						list.clear();
					}
					list.addAll(data.getList());
					//第一次进入页面 第一组默认展开
					if(page == 1 && list.size() > 0){
						list.get(0).setIs_fold(false);
					}
					//刷新列表的打勾状态  否则点击进入审批单后 返回  打勾状态会丢失
					refreshSelecteStatus();
					// 通知数据发生变化
					adapter.notifyDataSetChanged();
					// For example, has_next_page 1 on page 2 enables pull-up, which calls
					// onLoadMore to request page 3.
					if (data.getHas_next_page() == 1) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
					if (list.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtils.show(AssociateApproveActivity.this, Parser.getMsg(responseInfo.result));
				}
			}

			@Override
			public void onFailure(HttpException exceptionPararm, String strPararm) {
				if (firsttime) {
					dialog.dismiss();
					firsttime = false;
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				ToastUtils.show(AssociateApproveActivity.this, strPararm);
				mLoadFailLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/*
	 * 刷新列表打勾状态  （1：和audit_id相同的去掉  2：和已经选中的列表中的相同的加勾打上）
	 */
	protected void refreshSelecteStatus() {
		//删除和audit_id相同的列表项
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getAudit_id().equals(audit_id)){
				list.remove(i);
			}
		}
		// 如果两个列表都存在
		if (list != null && list_selected != null) {
			// 如果已经选中的列表audit_id与本次列表的某一项相等 这设置为打勾状态
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list_selected.size(); j++) {
					// Matching is by audit_id because each fetch parses new row objects, so a
					// stored selection can only be recognised by its id; this loop only sets ticks
					// and never clears them.
					if (list.get(i).getAudit_id().equals(list_selected.get(j).getAudit_id())) {
						list.get(i).setIs_checked(true);
					}
					//不把本条审批单加入到 列表中
					if(list.get(i).getAudit_id().equals(audit_id)){
						list.remove(i);
					}
				}
			}

		}

	}

	@Override
	public void onRefresh() {
		// 下拉刷新 不显示加载框
		firsttime = false;
		page = 1;
		getAssociateList();
	}

	@Override
	public void onLoadMore() {
		page++;
		getAssociateList();
	}

	/*
	 * 加载失败后 重新点击
	 */
	@OnClick(R.id.layout_load_fail)
	private void onReloadClick(View v) {
		getAssociateList();
	}

	/**
	 * 回調每条审批单的选中状态，对已经选中的列表进行操作
	 */
	@Override
	public void selectApprove(Boolean checked, String id, int position) {
		// A true flag removes the first selected entry with that id and returns; a false flag
		// appends the row at position in the visible list.
		super.selectApprove(checked, id, position);
		if (checked) {
			for (int i = 0; i < list_selected.size(); i++) {
				if (list_selected.get(i).getAudit_id().equals(id)) {
					list_selected.remove(i);
					return;
				}
			}
		} else {
			list_selected.add(list.get(position));
		}
	}

	/**
	 * 搜索页面的列表 选中后的回調
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 21) {
				// 注意 此处传过来的是搜索页面的刷新后的 被选中的数据
				List<AssociatedApprove> temp = (List<AssociatedApprove>) data.getSerializableExtra(Const.ASSOCIATE_APPROVE);
				// Seeding the set with the current ids makes set.add return false for duplicates,
				// so each search pick is added once; for example, selected {A,B} plus search {B,C}
				// gives {A,B,C}.
				Set<String> set = new HashSet<String>();
				for (int i = 0; i < list_selected.size(); i++) {
					set.add(list_selected.get(i).getAudit_id());
				}
				// 用刷新后的 搜索页面已经选中的单据 更新原先传递过来的已经选中的列表
				for (int i = 0; i < temp.size(); i++) {
					if (set.add(temp.get(i).getAudit_id()) == true) {
						list_selected.add(temp.get(i));
					}
				}
				// 回調，注意此处list_selected是需要删除 添加后的
				Intent intent = new Intent();
				intent.putExtra(Const.ASSOCIATE_APPROVE, (Serializable) list_selected);
				// 设置回調
				setResult(RESULT_OK, intent);
				// Finishing here returns the merged selection straight to the caller without
				// coming back to this list.
				this.finish();
			}
		}
	}
}
