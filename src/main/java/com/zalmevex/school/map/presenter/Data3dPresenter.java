/*
 * Fetches the point list for one zone from the map3D_getCategoryAndPoints endpoint while a
 * progress dialog is shown. It hands the points to the view and stores the raw response body in
 * the "user" preferences under a key built from the zone id. getCategoryAndPoint reads that body
 * back and parses it again, sharing the key format with cacheCategoryAndPoint. Every path through
 * the request callback dismisses the progress dialog.
 */
package com.zalmevex.school.map.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCacheFeature;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpFeature;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.bean.PointBean;
import com.zalmevex.school.map.viewInterface.Data3dInterface;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class Data3dPresenter extends Presenter<Data3dInterface> {
    public Data3dPresenter(Data3dInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    /*
     * 请求分类和点位数据，成功后缓存到本地
     */
    public void requestCategoryAndPoint(final String zoneid) {
        CustomProgressDialog.createDialog(getView().getActivity(),"加载中");
        // The zone id is appended without URL encoding, so it must already be a plain query value.
        String url = URLUtil.rootURL+ "map3D_getCategoryAndPoints?zoneid="+zoneid;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();

            }
            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<PointBean> serverListBean=JSON.parseObject(body,new TypeReference<ServerListBean<PointBean>>(){});
                // Only a status string of "true" counts as success; any other value shows a
                // data-error toast and leaves the view unchanged.
                if (serverListBean.getStatus().equals("true")){
                    // Caching the raw body rather than the parsed list lets getCategoryAndPoint
                    // rebuild the same ServerListBean with the same parse call.
                    cacheCategoryAndPoint(body,zoneid);
                    getView().setCategory(serverListBean.getPoints());
                    CustomProgressDialog.disMissDialog();
                } else {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShort(getView().getContext(), "数据错误");
                }
            }
        },new HttpFeature[]{HttpCacheFeature.hasCache});
    }


    private void cacheCategoryAndPoint(String body,String zoneid){
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // commit writes synchronously; there is one entry per zone id, and each new successful
        // response replaces the last.
        sharedPreferences.edit().putString("CategoryAndPoint"+zoneid, body).commit();
    }

    private List<PointBean> getCategoryAndPoint(String zoneid){
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        String body=sharedPreferences.getString("CategoryAndPoint"+zoneid,"");
        List<PointBean> lists=null;
        // Returns null when nothing has been stored for the zone, since getString then yields the
        // empty default.
        if (TextUtils.isEmpty(body)){

        } else {
            ServerListBean<PointBean> serverListBean=JSON.parseObject(body,new TypeReference<ServerListBean<PointBean>>(){});
            lists= serverListBean.getPoints();
        }
        return lists;
    }

}
