/*
 * Loads the map-based interaction modules for one polygon and shows them in the
 * MessageInteractionInterface view. A loading view covers the request, and a reload page replaces
 * it on failure. Five public string constants name module kinds.
 */
package com.zalmevex.school.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.viewInterface.MessageInteractionInterface;

import java.io.IOException;

import okhttp3.Call;

public class MessageInteractionPresenter extends Presenter<MessageInteractionInterface>{
    public static final String DYNAMIC="dynamic";
    public static final String NEARBY="nearby";
    public static final String ACTIVITY="activity";
    public static final String USER="user";
    public static final String POINT="point";

    public MessageInteractionPresenter(MessageInteractionInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    /**
     * 请求模块信息
     */
    public void requestModelInfo(long polygonid,String userCode){
        // The loading view is shown before the request and hidden on every callback path that
        // runs, with the page size in the query fixed at 3.
        getView().showLoadingView();
        String url=HttpUtils.getBaseUrl()+"service/mapBasedInfo!init?polygonid="+polygonid+"&pageSize=3&usercode="+userCode;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Both callbacks do nothing when getActivity() returns null, so a reply that
                // arrives after the screen has gone leaves the view alone.
                if(getView().getActivity()!=null){
                    getView().hideLoadingView();
                    getView().showReloadPage();
                }
            }

            @Override
            public void onSuccess(Call call, String body) {
                if(getView().getActivity()!=null){
                    JSONObject json=JSON.parseObject(body);
                    // The whole parsed JSONObject goes to setInterationModel; a status other than
                    // "true" swaps in the reload page.
                    if(json.getString("status").equals("true")){
                        getView().setInterationModel(json);
                        getView().hideLoadingView();
                    }else{
                        getView().hideLoadingView();
                        getView().showReloadPage();
                    }
                }
            }
        });
    }
}
