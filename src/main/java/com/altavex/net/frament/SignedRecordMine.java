/*
 * Lists sign records in pages by GET request, with pull-to-refresh, using a SignListAdapter over
 * the list field. The initial load, refresh and reload all fetch page 1, and load-more fetches the
 * current page. A success on page 1 replaces the rows, and other pages append. The page counter
 * advances only when the server reports another page. A failure shows either the failure layout or
 * the network dialog.
 */
package com.altavex.net.frament;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.SignListAdapter;
import com.altavex.net.bean.Sign;
import com.altavex.net.bean.SignData;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的签到记录
 */
public class SignedRecordMine extends BaseFragment implements XListView.IXListViewListener , AdapterView.OnItemClickListener{

	@ViewInject(R.id.listview)
	XListView listview;
	
	@ViewInject(R.id.tv_empty)
	TextView mEmptyView ;
	
	@ViewInject(R.id.layout_load_fail)
	private ViewGroup mLoadFailLayout ;
	
    private Dialog netDialog;
    
	/**
	 * Holds the page that load-more will request. It becomes 1 on refresh or reload and rises by
	 * one per successful response that has a next page.
	 */
	private int page = 1;		//记录页数

	SignListAdapter adapter;
	/**
	 * Shared with the adapter. Responses mutate it in place instead of replacing it, so the
	 * adapter keeps seeing the current rows.
	 */
	List<Sign>list = new ArrayList<Sign>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signed_mine, null);
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	private void init() {
		netDialog = DialogUtil.showNetworkErrorDialog(getActivity(), R.string.network_error_title);
		adapter = new SignListAdapter(list,getActivity());
		listview.setAdapter(adapter);
		// Disabled at first and enabled only by a response whose has_next_page is 1.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		getUserSignList(page);//刚开始是第一页
	}
	
	/**
	 * 获取签到列表
	 */
	private void getUserSignList(final int index) {
		mEmptyView.setVisibility(View.GONE);
		UserInfo info = AppLoader.getInstance().getmUserInfo();
		HttpUtils httpUtils = new HttpUtils();
		// Page index, the fixed 20 and the trailing 1 make up the request. The trailing argument
		// is 2 and 3 in the other record fragments.
		String url = UrlUtils.getUrl("getsignlist", info.getUser_id(),index,20,1);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(Parser.isSuccess(responseInfo)){
					SignData data = Parser.toDataEntity(responseInfo, SignData.class);
						
					// For example, a refresh requests index 1 and clears the old rows first. A
					// load-more with page 3 appends to rows from pages 1 and 2.
					if(index==1){
						list.clear();
					}
					list.addAll(data.getList());
					adapter.notifyDataSetChanged();
					if(list.size()>0){
						mEmptyView.setVisibility(View.GONE);
					}else{
						mEmptyView.setVisibility(View.VISIBLE);
						mEmptyView.setText("没有签到记录");
					}
					// When has_next_page is not 1, page stays unchanged and load-more is switched
					// off.
					if(data.getHas_next_page()==1){
						listview.setPullLoadEnable(true);
						page++;
					}else{
						listview.setPullLoadEnable(false);
					}
				}else{
					ToastUtils.show(getActivity(), Parser.getMsg(responseInfo.result));
				}
				stopLoad();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(getActivity(), msg);
				stopLoad();
                // Page still at 1 with an empty list means the first load failed, so the failure
                // layout takes over. A later failure keeps the shown rows and opens the dialog.
                if(list.size()==0 && page == 1){
                    showLoadFailLayout();
                }else{
                	 if(netDialog!=null && !netDialog.isShowing()){
                         netDialog.show();
                     }
                }
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRefresh() {
		// Resetting before the request makes the next success clear the list and restart the
		// counting.
		page=1;
		getUserSignList(page);//刷新
	}

	@Override
	public void onLoadMore() {
		getUserSignList(page);//加载更多
	}
	
	/**
	 * 停止刷新，加载更多
	 */
	private void stopLoad(){
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	
	/**
	 * Undoes the views hidden by showLoadFailLayout and starts again from page 1.
	 */
	@OnClick(R.id.btn_reload)
    private void onReloadClick(View v){
		mLoadFailLayout.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		page=1;
		getUserSignList(page);//重新加载
    }
	
	private void showLoadFailLayout(){
        mLoadFailLayout.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }
	
}
