/*
 * Loads a paged list of dynamic-type entries for one polygon id, with the same page, hasNext and
 * isAdd bookkeeping as the activities presenter. It also drives a loading view and a reload view
 * around each request. Every request first shows the loading view. A network error shows the
 * reload view; any response hides the loading view, and a failed status then shows the reload
 * view.
 */
package com.zalmevex.school.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;
import com.zalmevex.school.map.viewInterface.DynamicInterface;

import java.io.IOException;

import okhttp3.Call;

public class MapDynamicPresenter extends Presenter<DynamicInterface> {
    private int page = 1;
    private int pageSize = 5;
    private int hasNext =0;
    private long polygonid;
    private boolean isAdd;

    public MapDynamicPresenter(DynamicInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    private void requestDynamicList(){
        getView().showLoadingView();
        String url = HttpUtils.getBaseUrl()+ "service/localBook!list?type=dynamic&polygonid="+polygonid+"&page="+ page +"&pageSize="+pageSize;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Stepping back the page advanced by requestAddDynamicList lets a retry request
                // the same page again; on a first load page stays 1.
                if (isAdd) {
                    page--;
                }
                getView().showReloadView();
                ToastUtil.showShortError(getView().getContext(),"网络错误");
            }
            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<DynamicActivitiesListBean> serverListBean= JSON.parseObject(body,new TypeReference<ServerListBean<DynamicActivitiesListBean>>(){});
                // The loading view is hidden before the status check, so the reload view shown for
                // a bad status replaces it.
                getView().hideLoadingView();
                if (serverListBean.getStatus().equals("true")){
                    hasNext=Integer.parseInt(serverListBean.getHasNext());
                    if (isAdd){
                        getView().addDynamicList(serverListBean.getData());
                    } else {
                        getView().initDynamicList(serverListBean.getData());
                    }
                }else {
                    if (isAdd) {
                        page--;
                    }
                    getView().showReloadView();
                    ToastUtil.showShortError(getView().getContext(),"数据错误");
                }
            }
        });
    }



    public void requestAddDynamicList(){
        // hasNext holds the flag from the last successful response; it starts at 0, so no further
        // page is requested until a first load succeeds with 1.
        if (hasNext==1){
            page++;
            isAdd=true;
            requestDynamicList();
        } else {
            ToastUtil.showShort(getView().getContext(),"无下一页");
            getView().stopRefresh();
        }
    }


    public void requestInitDynamicList(){
        this.page=1;
        isAdd=false;
        requestDynamicList();
    }

    public long getPolygonid() {
        return polygonid;
    }

    public void setPolygonid(long polygonid) {
        this.polygonid = polygonid;
    }

    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }
}
