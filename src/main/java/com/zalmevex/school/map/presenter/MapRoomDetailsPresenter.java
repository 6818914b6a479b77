/*
 * Requests details for one polygon id from the roomInfo service and passes the parsed
 * RoomDetailBean to the view when its status is the string "true". A network error or any other
 * status shows the view's reload view instead.
 */
package com.zalmevex.school.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.bean.RoomDetailBean;
import com.zalmevex.school.map.viewInterface.MapRoomDetailsInterface;

import java.io.IOException;

import okhttp3.Call;

public class MapRoomDetailsPresenter extends Presenter<MapRoomDetailsInterface> {
    public MapRoomDetailsPresenter(MapRoomDetailsInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void requestInfo(long polygonid){
        String url = HttpUtils.getBaseUrl()+ "service/mapBasedInfo!roomInfo?polygonid="+polygonid;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                getView().showReloadView();
            }
            @Override
            public void onSuccess(Call call, String body) {
                // The whole body is parsed as a RoomDetailBean, so the status is read from the
                // same object handed to the view.
                RoomDetailBean roomBean=JSON.parseObject(body,RoomDetailBean.class);
                if (roomBean.getStatus().equals("true")){
                    getView().setInfo(roomBean);
                }else {
                    getView().showReloadView();
                }
            }
        });
    }
}
