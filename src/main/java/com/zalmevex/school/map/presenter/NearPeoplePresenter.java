/*
 * Pages through users near a polygon, five per page, using initCourseList for the first page and
 * addCourseList for later pages. requestInitData restarts at page 1, and requestAddData asks for
 * the next page only while the last reply's hasNext was 1, calling noData otherwise. The request
 * methods and the callback share page, hasNext and isAdd. The URL parameter is polygonId with a
 * capital I, and it is 0 until setPolygonId is called.
 */
package com.zalmevex.school.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.bean.NearPeopleBean;
import com.zalmevex.school.map.viewInterface.NearPeopleInterface;

import java.io.IOException;

import okhttp3.Call;

public class NearPeoplePresenter extends Presenter<NearPeopleInterface> {
    private int page = 1;
    private int pageSize = 5;
    /**
     * 1 means another page exists; updated from each successful reply's hasNext.
     */
    private int hasNext = 0;
    private long polygonId=0;
    /**
     * Tells the callback whether to append or to replace, and whether to roll page back on
     * failure.
     */
    private boolean isAdd=false;

    public NearPeoplePresenter(NearPeopleInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    /**
     * 请求添加数据
     */
    public void requestAddData() {
        // page is advanced before the request and is rolled back if the request fails.
        if(hasNext==1){
            // Example: page 3 loaded with hasNext 1 leads to a request for page 4; if it fails,
            // page drops back to 3 for the next attempt.
            page++;
            isAdd=true;
            requestData();
        }else{
            getView().noData();
        }
    }

    /**
     * 初始加载数据
     */
    public void requestInitData(){
        page=1;
        // hasNext returns to 0 so requestAddData calls noData until the first page arrives.
        hasNext=0;
        isAdd=false;
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        String url= HttpUtils.getBaseUrl()+"service/nearyby!users?polygonId="+polygonId+"&page="+page+"&pageSize="+pageSize;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if(isAdd){
                    page--;
                }
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShort(getView().getContext(),"网络错误");
            }

            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<NearPeopleBean> serverListBean = JSON.parseObject(body, new TypeReference<ServerListBean<NearPeopleBean>>() {});
                if(serverListBean.getStatus().equals("true")){
                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // hasNext.
                    hasNext=Integer.parseInt(serverListBean.getHasNext());
                    if(isAdd){
                        getView().addCourseList(serverListBean.getData());
                    }else{
                        getView().initCourseList(serverListBean.getData());
                    }
                }else{
                    // A non-"true" status also undoes the page increment, and its toast says there
                    // are no nearby people rather than reporting a data error.
                    if(isAdd){
                        page--;
                    }
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShort(getView().getContext(),"没有附近的人");
                }
            }
        });
    }

    public long getPolygonId() {
        return polygonId;
    }

    public void setPolygonId(long polygonId) {
        this.polygonId = polygonId;
    }
}
