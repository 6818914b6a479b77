/*
 * Loads a camera point's details and shows them with field labels, using two chained requests.
 * requestInfo posts the point id to the detail endpoint; on success the response object is kept in
 * info, the title is set from its name, and its categoryid drives a second request for that
 * category's field definitions. The second response decides which remaining keys of info are shown
 * and under which label, and the resulting map goes to the view. A network failure at either step
 * opens a dialog whose button retries that same step.
 */
package com.zalmevex.school.thematic.map.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.dialog.DialogFeature;
import com.github.lorsavan.dialog.DialogUtils;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.thematic.map.bean.MonitorFieldBean;
import com.zalmevex.school.thematic.map.bean.RequestBean;
import com.zalmevex.school.thematic.map.utils.UserUtils;
import com.zalmevex.school.thematic.map.viewInterface.MonitorInfoInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MonitorInfoPresenter extends Presenter<MonitorInfoInterface> {

    /**
     * Written by the detail response, then read and stripped in place by removeJson when the
     * definitions arrive, so requestType must only run after requestPointInfo has filled it.
     */
    private JSONObject info;

    public MonitorInfoPresenter(MonitorInfoInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void requestInfo(String id) {
        requestPointInfo(id);
    }

    private void requestPointInfo(final String id) {
        String url = URLUtil.rootURL + "zhuantitu/app/point_detial";
        RequestBean bean = new RequestBean();
        // The secret signs only the id together with the user code; the id is also sent as its own
        // form field.
        bean.setContent(id, UserUtils.getUserCode(getView().getContext()));
        RequestBody body = new FormBody.Builder()
                .add("secret", bean.toDesString())
                .add("id", id)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                DialogUtils.showDialog(getView().getActivity(), "网络异常", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        // Retrying builds a new RequestBean, so each attempt carries a fresh
                        // timestamp and signature.
                        requestPointInfo(id);
                    }
                }, DialogFeature.finish_Activity);
            }

            @Override
            public void onSuccess(Call call, String json) {
                JSONObject object = JSON.parseObject(json);
                // Only the exact string "true" counts as success; otherwise a toast is shown and
                // the category request is never made.
                if (object.getString("status").equals("true")) {
                    info = object;
                    getView().setMonitorTitle(object.getString("name"));
                    // Read here, before removeJson deletes categoryid from info.
                    requestType(info.getString("categoryid"));
                } else {
                    ToastUtil.showShort(getView().getContext(), "数据错误");
                }
            }
        });
    }

    private void requestType(final String categoryid) {
        String url = URLUtil.rootURL + "zhuantitu/app/clumnDefine_loadByCid";
        RequestBean bean = new RequestBean();
        bean.setContent(categoryid, UserUtils.getUserCode(getView().getContext()));
        RequestBody body = new FormBody.Builder()
                .add("secret", bean.toDesString())
                .add("id", categoryid)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                DialogUtils.showDialog(getView().getActivity(), "网络异常", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        requestType(categoryid);
                    }
                }, DialogFeature.finish_Activity);
            }

            @Override
            public void onSuccess(Call call, String json) {
                ServerListBean<MonitorFieldBean> bean = JSON.parseObject(json, new TypeReference<ServerListBean<MonitorFieldBean>>() {
                });
                if (bean.getStatus().equals("true")) {
                    // Stripping first keeps these keys out of the map even if a field definition
                    // marks them as shown.
                    removeJson(info);
                    Map<String, String> map = new HashMap<String, String>();
                    //按字段定义把需显示的字段转换为中文名
                    for (String key : info.keySet()) {
                        String content = info.getString(key);
                        if (!TextUtils.isEmpty(content)) {
                            String oriKey = "";
                            int show = 0;
                            // The first definition whose columnName equals the key wins; keys with
                            // no definition keep show at 0 and are dropped. Example: key "brand"
                            // with value "X" and a definition with isShow 1 yields an entry from
                            // that definition's columnCnname to "X"; with isShow 0 nothing is
                            // added.
                            for (MonitorFieldBean infoBean : bean.getData()) {
                                if (infoBean.getColumnName().equals(key)) {
                                    show = infoBean.getIsShow();
                                    oriKey = infoBean.getColumnCnname();
                                    break;
                                }
                            }
                            if (show == 1) {
                                // Values are keyed by label, so two shown fields with the same
                                // columnCnname leave only one of them in the map.
                                map.put(oriKey, content);
                            }
                        }
                    }
                    // A HashMap keeps no insertion order, so the view receives the fields in no
                    // fixed order.
                    getView().setInfo(map);
                } else {
                    ToastUtil.showShort(getView().getContext(), "数据错误");
                }
            }
        });
    }

    //去除不必要服务器返回字段
    private void removeJson(JSONObject info) {
        info.remove("status");
        info.remove("editPermissiont");
        info.remove("deletePermission");
        info.remove("pointid");
        info.remove("categoryid");
        info.remove("name");
        info.remove("floorid");
        info.remove("coordinate");
        info.remove("ip");
        info.remove("nvr");
        info.remove("images");
    }
}
