/*
 * Drives the campus-map search screen by querying the map service for departments, sub-department
 * organizations and keyword search results, and handing each result to the MapSearchInterface
 * view. startLocation picks between a keyword search and a department drill-down. The drill-down
 * sends one lookup per sub-department and gathers the replies in shared fields until
 * checkOrganizationsDone passes the collected list to the view. Search history is a JSON array in
 * the "user" SharedPreferences under "history" plus zoneid, and zoneid also goes into the request
 * URLs, so setZoneid belongs before any request or history call. Network failures offer a dialog
 * that re-issues the same request.
 */
package com.zalmevex.school.map.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.dialog.DialogFeature;
import com.github.lorsavan.dialog.DialogUtils;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.bean.DepartmentBean;
import com.zalmevex.school.map.bean.OrganizationBean;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.bean.SearchResultBean;
import com.zalmevex.school.map.bean.SencondDepartmentBean;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.viewInterface.MapSearchInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MapSearchPresenter extends Presenter<MapSearchInterface> {
    /**
     * Stays empty until setZoneid runs; with an empty value the URLs carry "zoneid=" and every
     * zone shares the single "history" preference key.
     */
    private String zoneid = "";
    /**
     * The drill-down accumulator: organizationBeenList and organizationSize grow per successful
     * lookup, while organizationMaxSize starts at the number of lookups and drops by one for each
     * failed or rejected one.
     */
    private List<OrganizationBean> organizationBeenList = new ArrayList<>();
    private int organizationSize = 0;
    private int organizationMaxSize = 0;

    public MapSearchPresenter(MapSearchInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {
    }

    /**
     * When isSerch is true, oid is used as search text; otherwise it is a parent department id
     * whose children are loaded.
     */
    public void startLocation(String oid, boolean isSerch) {
        if (isSerch) {
            search(oid);
        } else {
            requestSecondDepartment(oid);
        }
    }

    /**
     * Sends the top-level departments of the current zone to showTypeView; every path dismisses
     * the progress dialog, though this method does not create one.
     */
    public void requestParentDepartments() {
        String url = URLUtil.rootURL + "map_getParentDepartments?zoneid=" + zoneid;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                DialogUtils.showDialog(getView().getActivity(), "网络错误,是否重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        requestParentDepartments();
                    }
                }, DialogFeature.finish_Activity);
            }

            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<DepartmentBean> serverListBean = JSON.parseObject(body,
                        new TypeReference<ServerListBean<DepartmentBean>>() {
                        });
                // Status is compared as the string "true"; any other value ends in a toast and
                // nothing reaches the view.
                if (serverListBean.getStatus().equals("true")) {
                    getView().showTypeView(serverListBean.getData());
                    CustomProgressDialog.disMissDialog();
                } else {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortError(getView().getContext(), "数据错误");
                }
            }
        });
    }

    /**
     * The progress dialog opened here stays up through the whole fan-out and closes in
     * checkOrganizationsDone or on an error path.
     */
    public void requestSecondDepartment(final String oid) {
        CustomProgressDialog.createDialog(getView().getActivity(), "加载中");
        String url = URLUtil.rootURL + "map_getDepartmentsByPid?oid=" + oid;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                DialogUtils.showDialog(getView().getActivity(), "网络错误,是否重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        requestSecondDepartment(oid);
                    }
                }, DialogFeature.finish_Activity);
            }

            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<SencondDepartmentBean> serverListBean = JSON.parseObject(body,
                        new TypeReference<ServerListBean<SencondDepartmentBean>>() {
                        });
                if (serverListBean.getStatus().equals("true")) {
                    // With no sub-departments no lookup is sent, so setResult is not called and
                    // the view keeps its previous result.
                    if (serverListBean.getDepts().size() == 0) {
                        CustomProgressDialog.disMissDialog();
                        ToastUtil.showShortError(getView().getContext(), "无数据");
                    } else {
                        // The accumulator is reset before the lookups start so an earlier
                        // drill-down cannot leak in; with 3 sub-departments the target becomes 3
                        // and three requests go out.
                        organizationBeenList.clear();
                        organizationSize = 0;
                        organizationMaxSize = serverListBean.getDepts().size();
                        for (SencondDepartmentBean sencondDepartmentBean : serverListBean.getDepts()) {
                            requestOrganizationsInfo(sencondDepartmentBean.getOrganizationid());
                        }
                    }
                } else {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortWarn(getView().getContext(), "数据错误");
                }
            }
        });
    }

    /**
     * Each reply, success or failure, ends in checkOrganizationsDone, so every lookup is counted
     * exactly once, either as a success or as a lowered target.
     */
    private void requestOrganizationsInfo(String id) {
        String url = URLUtil.rootURL + "map_getDepartmentById?oid=" + id;
        Log.i("url", url);
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A network failure lowers the target instead of adding a result, so the batch can
                // still complete.
                organizationMaxSize--;
                checkOrganizationsDone();
            }

            @Override
            public void onSuccess(Call call, String body) {
                OrganizationBean organizationBean = JSON.parseObject(body, OrganizationBean.class);
                // A response whose status is not "true" lowers the target like a failed lookup.
                if (organizationBean.getStatus().equals("true")) {
                    organizationBeenList.add(organizationBean);
                    organizationSize++;
                } else {
                    organizationMaxSize--;
                }
                checkOrganizationsDone();
            }
        });
    }

    // Passes once every lookup has either succeeded or lowered the target.
    private void checkOrganizationsDone() {
        // Because organizationMaxSize equals the lookup count minus failures, the test holds
        // exactly when successes plus failures reach the lookup count. With 3 lookups and one
        // failure the target falls to 2 and two successes deliver two organizations; if all 3
        // fail, 0 >= 0 delivers an empty list.
        if (organizationSize >= organizationMaxSize) {
            getView().setResult(organizationBeenList);
            CustomProgressDialog.disMissDialog();
        }
    }

    /**
     * Searches the current zone: an empty result calls noneResult, a non-"true" status shows a
     * toast and then closes the activity, and a network error offers a retry with the same text.
     */
    public void search(final String searchText) {
        String s = HttpUtils.getBaseUrl() + "service/search!add?channel=APP&moduleid=16&usercode=" + UserUtils.getUserCode(getView().getContext()) + "&keyword=" + searchText;
        CustomProgressDialog.createDialog(getView().getActivity(), "搜索中");
        // Uri.encode escapes the keyword so spaces and non-ASCII text keep the query string
        // intact; zoneid is appended as is.
        String url = URLUtil.rootURL + "map_search?keywords=" + Uri.encode(searchText) + "&zoneid=" + zoneid;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                DialogUtils.showDialog(getView().getActivity(), "网络错误,是否重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        search(searchText);
                    }
                }, DialogFeature.finish_Activity);
            }

            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<SearchResultBean> serverListBean = JSON.parseObject(body,
                        new TypeReference<ServerListBean<SearchResultBean>>() {
                        });
                if (serverListBean.getStatus().equals("true")) {
                    List<SearchResultBean> resultBeen = serverListBean.getResult();
                    if (resultBeen.size() == 0) {
                        CustomProgressDialog.disMissDialog();
                        getView().noneResult();
                    } else {
                        getView().setSearchReslut(resultBeen);
                        CustomProgressDialog.disMissDialog();
                    }
                } else {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShort(getView().getContext(), "数据错误");
                    getView().getActivity().finish();
                }
            }
        });
    }

    /**
     * When nothing is stored for the zone, the "[]" default yields an empty list for setHistory.
     */
    public void getHotAndHistory() {
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        List<SearchBean> list = JSON.parseObject(sharedPreferences.getString("history" + zoneid, "[]"),
                new TypeReference<List<SearchBean>>() {
                });
        getView().setHistory(list);
    }

    /**
     * Appends searchBean unless an equal entry, by SearchBean.equals on each stored item, already
     * exists, and keeps at most three entries by dropping index 0. For example, [A,B,C] plus D
     * becomes [B,C,D], while [A,B,C] plus B stays unchanged.
     */
    public void addHistory(SearchBean searchBean) {
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        JSONArray json = JSON.parseArray(sharedPreferences.getString("history" + zoneid, "[]"));
        boolean isReapet = false;
        for (int i = 0; i < json.size(); i++) {
            if (json.getObject(i, SearchBean.class).equals(searchBean)) {
                isReapet = true;
            }
        }
        if (json.size() >= 3 && !isReapet) {
            json.remove(0);
        }
        if (!isReapet) {
            json.add(searchBean);
        }
        // commit writes synchronously on the calling thread before returning.
        sharedPreferences.edit().putString("history" + zoneid, json.toJSONString()).commit();
    }

    /**
     * The view gets a fresh empty list directly rather than re-reading the preference.
     */
    public void clearHistory() {
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("history" + zoneid, "[]").commit();
        getView().setHistory(new ArrayList<SearchBean>());
    }

    public void callPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // FLAG_ACTIVITY_NEW_TASK allows startActivity from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getView().getContext().startActivity(intent);
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }
}
