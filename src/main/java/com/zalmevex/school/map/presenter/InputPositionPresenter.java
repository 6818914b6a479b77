/*
 * Supplies an address-input screen with the current position, a per-map history of chosen
 * locations and keyword search results. mapId, set through setMapId, scopes both the history key
 * in the "user" preferences and the zoneid of the search request, so it should be set before these
 * calls. Until then it is the empty string and every map shares one history entry. On network
 * failure the search offers a retry dialog that re-runs the same search.
 */
package com.zalmevex.school.map.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.dialog.DialogFeature;
import com.github.lorsavan.dialog.DialogUtils;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.SearchResultBean;
import com.zalmevex.school.map.viewInterface.InputPositionViewInterface;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class InputPositionPresenter extends Presenter<InputPositionViewInterface> {
    private String mapId="";

    public InputPositionPresenter(InputPositionViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void getNowLocation(){
        // The array from MapUtils.getLatlon is read with longitude at index 0 and latitude at
        // index 1; a null result means no position, and only a toast is shown.
        if (MapUtils.getLatlon()!=null){
            LocationBean locationBean=new LocationBean();
            locationBean.setType(1);
            locationBean.setName("我的位置");
            locationBean.setLat(MapUtils.getLatlon()[1]);
            locationBean.setLon(MapUtils.getLatlon()[0]);
            getView().setLocation(locationBean);
        }else {
            ToastUtil.showShort(getView().getContext(),"定位服务未启动");
        }
    }

    public void addHistory(LocationBean locationBean){
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // History is a JSON array string, defaulting to "[]" so a first call starts from an empty
        // list.
        JSONArray jsonArray =JSON.parseArray(sharedPreferences.getString("inputPositionHistory"+mapId,"[]"));
        boolean isRepeat=false;
        for (int i = 0; i < jsonArray.size(); i++) {
            LocationBean locationBean1= jsonArray.getObject(i, LocationBean.class);
            // Duplicates are decided by LocationBean.equals; a repeat leaves the list unchanged,
            // so it is not moved to the end.
            if (locationBean1.equals(locationBean)){
                isRepeat=true;
            }
        }

        // The list holds at most five entries: with five stored and a new location, the oldest at
        // index 0 is dropped and the new one appended, keeping the size at five.
        if (jsonArray.size()>=5 && !isRepeat){
            jsonArray.remove(0);
        }

        if (!isRepeat){
            jsonArray.add(locationBean);
        }

        // apply writes in the background, but the in-memory preferences already hold the new
        // value, so an immediate getHistory sees it.
        sharedPreferences.edit().putString("inputPositionHistory"+mapId, jsonArray.toJSONString()).apply();
    }

    public void getHistory(){
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        List<LocationBean> locationBeanList= JSON.parseObject(sharedPreferences.getString("inputPositionHistory"+mapId,"[]")
                ,new TypeReference<List<LocationBean>>(){});
        getView().setHistory(locationBeanList);
    }

    public void searchPoint(final String keywords){
        CustomProgressDialog.createDialog(getView().getActivity(),"搜索中");
        // Keywords are encoded because they can hold spaces or non-ASCII text; mapId goes in raw.
        String url = URLUtil.rootURL + "map_search?keywords=" +Uri.encode(keywords)
                +"&zoneid="+mapId;

        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                DialogUtils.dismissDialog();
                // The retry button calls searchPoint again with the same keywords, which shows a
                // new progress dialog.
                DialogUtils.showDialog(getView().getActivity(), "网络错误，是否重试？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchPoint(keywords);
                    }
                }, DialogFeature.finish_Activity);
            }

            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<SearchResultBean> serverListBean= JSON.parseObject(body,new TypeReference<ServerListBean<SearchResultBean>>(){});
                if (serverListBean.getStatus().equals("true")){
                    // An empty result list still goes to the view after a warning toast, clearing
                    // earlier results.
                    if (serverListBean.getResult().size()==0){
                        ToastUtil.showShortWarn(getView().getContext(),"没有搜索到内容");
                    }
                    getView().setSearchResult(serverListBean.getResult());
                    CustomProgressDialog.disMissDialog();
                } else {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortWarn(getView().getContext(),"数据错误");
                    // A failed status closes the whole screen rather than keeping the old results.
                    getView().getActivity().finish();
                }
            }
        });
    }




    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }
}
