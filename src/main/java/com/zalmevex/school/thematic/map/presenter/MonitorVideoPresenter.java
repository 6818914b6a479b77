/*
 * Fetches a camera point's detail from the same endpoint MonitorInfoPresenter uses, remembers its
 * pointid, names the view after it and passes the whole response object to startVideo, with a
 * loading dialog covering the request.
 */
package com.zalmevex.school.thematic.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.thematic.map.bean.RequestBean;
import com.zalmevex.school.thematic.map.utils.UserUtils;
import com.zalmevex.school.thematic.map.viewInterface.MonitorVideoInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MonitorVideoPresenter extends Presenter<MonitorVideoInterface> {

    //当前摄像机的pointid
    private String pointId;

    public MonitorVideoPresenter(MonitorVideoInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void requestVideo(String id) {
        CustomProgressDialog.createDialog(getView().getActivity(), "加载中");
        String url = URLUtil.rootURL + "zhuantitu/app/point_detial";
        RequestBean bean = new RequestBean();
        bean.setContent(id, UserUtils.getUserCode(getView().getContext()));
        RequestBody body = new FormBody.Builder()
                .add("secret", bean.toDesString())
                .add("id", id)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShortError(getView().getContext(), "网络错误");
            }

            @Override
            public void onSuccess(Call call, String json) {
                // The response is used without a status check: pointid and name are read directly,
                // and any missing key comes back as null.
                JSONObject object = JSON.parseObject(json);
                pointId = object.getString("pointid");
                getView().setName(object.getString("name"));
                // The dialog is closed before startVideo runs.
                CustomProgressDialog.disMissDialog();
                getView().startVideo(object);
            }
        });
    }


    /**
     * Null until the first detail response arrives or setPointId is called; each new response
     * overwrites it.
     */
    public String getPointId() {
        return pointId;
    }

    /**
     * Lets the caller replace the stored id, which the next requestVideo response will overwrite
     * again.
     */
    public void setPointId(String pointId) {
        this.pointId = pointId;
    }
}
