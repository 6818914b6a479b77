/*
 * Holds the navigation being set up as a NavigationBean and keeps a per-zone history of such beans
 * in the "user" SharedPreferences under "NavigationBeanHistory" plus zoneid. init has to run first
 * because it creates the bean that addHistory stores. getHistory reads the stored JSON array back
 * and passes it to the view.
 */
package com.zalmevex.school.map.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.NavigationBean;
import com.zalmevex.school.map.viewInterface.NavigationInterface;

import java.util.List;

public class NavigationPresenter extends Presenter<NavigationInterface> {
    /**
     * Created in init and replaceable through setNavigationBean; addHistory turns its current
     * state into a JSON string, so later edits to the bean do not change entries already stored.
     */
    private NavigationBean navigationBean;
    public NavigationPresenter(NavigationInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {
        navigationBean=new NavigationBean();
    }

    public NavigationBean getNavigationBean() {
        return navigationBean;
    }

    public void setNavigationBean(NavigationBean navigationBean) {
        this.navigationBean = navigationBean;
    }

    /**
     * Keeps at most 5 entries per zone, dropping index 0 first. Duplicates are found by reading
     * stored entries as NavigationBean and comparing them with navigationBean.
     */
    public void addHistory(String zoneid) {
        SharedPreferences sharedPreferences=getView().getContext().getSharedPreferences("user",Context.MODE_PRIVATE);
        // A zone with no saved history starts from the "[]" default, an empty array.
        JSONArray json= JSON.parseArray(sharedPreferences.getString("NavigationBeanHistory"+zoneid,"[]"));
        boolean isReapet=false;
        for (int i=0;i<json.size();i++){
            if(json.getObject(i,NavigationBean.class).equals(navigationBean)){
                isReapet=true;
            }
        }
        // For a full history of five with a new bean, index 0 (the oldest) is dropped and the bean
        // is appended, so the count stays at five.
        if(json.size()>=5&&!isReapet){
            json.remove(0);
        }
        if(!isReapet){
            json.add(navigationBean);
        }
        // apply writes in the background, whereas MapSearchPresenter's search history uses the
        // synchronous commit.
        sharedPreferences.edit().putString("NavigationBeanHistory"+zoneid,json.toJSONString()).apply();
    }

    public void getHistory(String zoneid) {
        SharedPreferences sharedPreferences=getView().getContext().getSharedPreferences("user",Context.MODE_PRIVATE);
        List<NavigationBean> locationBeanList= JSON.parseObject(sharedPreferences.getString("NavigationBeanHistory"+zoneid,"[]"),
                new TypeReference<List<NavigationBean>>(){});
        // A zone with nothing stored produces an empty list, not null, thanks to the "[]" default.
        getView().setHistory(locationBeanList);
    }
}
