/*
 * Loads the marker groups for a zone and menu, keeps them in markBeanList, and answers name
 * searches against that cached copy without another request. requestList shows a loading dialog,
 * posts the signed request, and closes the dialog on both failure and response before either
 * passing the groups to the view or showing an error toast. search reads only what the last
 * successful load stored.
 */
package com.zalmevex.school.thematic.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.thematic.map.bean.MonitorMarkBean;
import com.zalmevex.school.thematic.map.bean.MonitorMarkChildBean;
import com.zalmevex.school.thematic.map.bean.RequestBean;
import com.zalmevex.school.thematic.map.utils.UserUtils;
import com.zalmevex.school.thematic.map.viewInterface.MonitorMarkListInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MonitorMarkListPresenter extends Presenter<MonitorMarkListInterface> {
    /**
     * Set only by a successful response; a failed or rejected load keeps the previous list, and
     * before any success it is null.
     */
    private List<MonitorMarkBean> markBeanList;

    public MonitorMarkListPresenter(MonitorMarkListInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void requestList(String zoneid, String mid) {
        CustomProgressDialog.createDialog(getView().getActivity(), "加载中");
        RequestBean requestBean = new RequestBean();
        // The signature covers mid followed by zoneid, e.g. mid "302" and zoneid "5" sign "3025".
        requestBean.setContent(mid + zoneid, UserUtils.getUserCode(getView().getContext()));
        String url = URLUtil.rootURL + "zhuantitu/app/location_loadPoint";
        RequestBody body = new FormBody.Builder()
                .add("secret", requestBean.toDesString())
                .add("mid", mid)
                .add("zoneid", zoneid)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShortError(getView().getContext(), "网络错误");
            }

            @Override
            public void onSuccess(Call call, String json) {
                ServerListBean<MonitorMarkBean> bean = JSON.parseObject(json, new TypeReference<ServerListBean<MonitorMarkBean>>() {
                });
                // Dismissed before the status check so the dialog closes whether or not the data
                // is accepted.
                CustomProgressDialog.disMissDialog();
                if (bean.getStatus().equals("true")) {
                    markBeanList = bean.getData();
                    getView().setMarkList(bean.getData());
                } else {
                    ToastUtil.showShortError(getView().getContext(), "数据错误");
                }
            }
        });
    }

    public void search(String name) {
        List<MonitorMarkChildBean> resultList = new ArrayList<>(20);
        // Searching before any successful load still answers the view, with an empty list.
        if (markBeanList == null) {
            getView().setSearchResult(resultList);
            return;
        }
        for (MonitorMarkBean bean : markBeanList) {
            for (MonitorMarkChildBean childBean : bean.getChild()) {
                // Case-sensitive substring match; an empty name matches every child, since indexOf
                // of "" is 0. Results follow group order, then child order within each group.
                if (childBean.getName().indexOf(name) != -1) {
                    resultList.add(childBean);
                }
            }
        }
        getView().setSearchResult(resultList);
    }
}
