/*
 * Requests the camera points for a floor id and menu id and routes them to one of two view methods
 * depending on the form of the floor id.
 */
package com.zalmevex.school.thematic.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.thematic.map.bean.MonitorPointBean;
import com.zalmevex.school.thematic.map.bean.RequestBean;
import com.zalmevex.school.thematic.map.utils.UserUtils;
import com.zalmevex.school.thematic.map.viewInterface.MonitorInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MonitorPresenter extends Presenter<MonitorInterface> {

    public MonitorPresenter(MonitorInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void requestPointList(final String id, final String mIds) {
        //菜单100按302请求
        String mId = mIds;
        // Menu "100" is requested as "302"; the remapped value goes into both the signature and
        // the mid field.
        if (mIds.equals("100")) {
            mId = "302";
        }
        String url = URLUtil.rootURL + "zhuantitu/app/point_list";
        RequestBean requestBean = new RequestBean();
        // The signature input is floor id then menu id, e.g. id "1201" with menu "100" signs
        // "1201302".
        requestBean.setContent(id + mId, UserUtils.getUserCode(getView().getContext()));
        RequestBody body = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("mid", mId)
                .add("floorid", id)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                // Failure only shows a toast; nothing is retried and nothing is passed to the
                // view.
                ToastUtil.showShort(getView().getContext(), "网络错误");
            }

            @Override
            public void onSuccess(Call call, String json) {
                ServerListBean<MonitorPointBean> bean = JSON.parseObject(json, new TypeReference<ServerListBean<MonitorPointBean>>() {
                });
                if (bean.getStatus().equals("true")) {
                    // Ids ending in "00" go to setMonitorPoints and any other id to
                    // replaceFloorMakers; e.g. "1200" sets points, while "1203" replaces floor
                    // markers.
                    if (!id.endsWith("00")) {
                        getView().replaceFloorMakers(bean.getData());
                    } else {
                        getView().setMonitorPoints(bean.getData());
                    }
                } else {
                    // A status other than "true" leaves the view untouched and shows a location
                    // error toast.
                    ToastUtil.showShort(getView().getContext(), "摄像机位置数据错误");
                }
            }
        });
    }
}
