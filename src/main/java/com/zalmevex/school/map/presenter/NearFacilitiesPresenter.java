/*
 * Pages through facility points near a polygon in pages of five, putting the first page into
 * initCourseList and later pages into addCourseList. requestInitData resets to page 1, and
 * requestAddData advances only while the last reply's hasNext was 1; otherwise it calls noData.
 * The paging fields are shared by both request methods and the callback. polygonid stays 0 in the
 * URL unless setPolygonid is called first.
 */
package com.zalmevex.school.map.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.bean.NearFacilitiyBean;
import com.zalmevex.school.map.viewInterface.NearFacilitiesInterface;

import java.io.IOException;

import okhttp3.Call;

public class NearFacilitiesPresenter extends Presenter<NearFacilitiesInterface> {
    private int page=1;
    private int pageSize=5;
    /**
     * Set from the server's hasNext on each accepted reply; only the value 1 lets requestAddData
     * fetch more.
     */
    private int hasNext=0;
    private long polygonid=0;
    /**
     * Chooses between append and replace in the callback and marks when a failed request must undo
     * the page increment.
     */
    private boolean isAdd=false;

    public NearFacilitiesPresenter(NearFacilitiesInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    /**
     * 请求添加数据
     */
    public void requestAddData() {
        // page is advanced before the request and is rolled back if the request fails.
        if(hasNext==1){
            // Example: page 1 loaded with hasNext 1 gives a request for page 2; on failure page
            // goes back to 1, so the next call retries page 2.
            page++;
            isAdd=true;
            requestData();
        }else{
            getView().noData();
        }
    }

    /**
     * 初始加载数据
     */
    public void requestInitData(){
        page=1;
        // With hasNext at 0, requestAddData reports noData until the first reply sets it.
        hasNext=0;
        isAdd=false;
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        String url= HttpUtils.getBaseUrl()+"service/nearyby!point?polygonid="+polygonid+"&page="+page+"&pageSize="+pageSize;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if(isAdd){
                    page--;
                }
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShort(getView().getContext(),"网络错误");
            }

            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<NearFacilitiyBean> serverListBean = JSON.parseObject(body, new TypeReference<ServerListBean<NearFacilitiyBean>>() {
                });
                if(serverListBean.getStatus().equals("true")){
                    // Integer.parseInt throws NumberFormatException if hasNext is missing or not
                    // numeric.
                    hasNext=Integer.parseInt(serverListBean.getHasNext());
                    if(isAdd){
                        getView().addCourseList(serverListBean.getData());
                    }else{
                        getView().initCourseList(serverListBean.getData());
                    }
                }else{
                    // Rejected replies undo the increment too, so page always names the last page
                    // that loaded.
                    if(isAdd){
                        page--;
                    }
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShort(getView().getContext(),"数据错误");
                }
            }
        });
    }

    public long getPolygonid() {
        return polygonid;
    }

    public void setPolygonid(long polygonid) {
        this.polygonid = polygonid;
    }
}
