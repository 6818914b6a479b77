/*
 * Fetches the point categories for a menu id and hands the list to the view; a failed request or a
 * status other than "true" only shows a toast, with no retry.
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
import com.zalmevex.school.thematic.map.bean.MonitorMenuBean;
import com.zalmevex.school.thematic.map.bean.RequestBean;
import com.zalmevex.school.thematic.map.utils.UserUtils;
import com.zalmevex.school.thematic.map.viewInterface.MonitorLegendInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MonitorLegendPresenter extends Presenter<MonitorLegendInterface> {

    public MonitorLegendPresenter(MonitorLegendInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void requestInfo(String mid) {
        //菜单100按302请求
        if (mid.equals("100")) {
            // The remapped id feeds both the signature and the "mid" form field, so the two match;
            // any other id is sent unchanged.
            mid = "302";
        }
        String url = URLUtil.rootURL + "zhuantitu/app/pointCategory_loadByMenuid";
        RequestBean requestBean = new RequestBean();
        // Signs the menu id alone together with the user code.
        requestBean.setContent(mid, UserUtils.getUserCode(getView().getContext()));
        RequestBody body = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("mid", mid)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(getView().getContext(), "网络错误");
            }

            @Override
            public void onSuccess(Call call, String json) {
                // fastjson needs the anonymous TypeReference subclass to keep the generic element
                // type, so the data list holds MonitorMenuBean objects rather than plain JSON
                // maps.
                ServerListBean<MonitorMenuBean> bean = JSON.parseObject(json, new TypeReference<ServerListBean<MonitorMenuBean>>() {
                });
                if (bean.getStatus().equals("true")) {
                    getView().setTypeList(bean.getData());
                } else {
                    ToastUtil.showShort(getView().getContext(), "数据错误");
                }
            }
        });
    }
}
