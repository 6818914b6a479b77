/*
 * Shows a text description of one building, titled from the "title" extra. An id of "0" means the
 * text arrives in the "delite" extra. Any other id is sent as gid to the polygon lookup, and the
 * reply's content fills the text view; a toast appears instead when the request fails or the
 * status is not "true".
 */
package com.zalmevex.school.map.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.OrganizationBean;

import java.io.IOException;

import okhttp3.Call;

/**
 * 每一个建筑的详情
 */

public class DeliteActivity extends BaseActivity {
    TextView textView;
    String id_2;

    @Override
    public int getLayout() {
        return R.layout.activity_delite;
    }

    @Override
    public void initView(View mView) {
        this.id_2 = getIntent().getStringExtra("id");
        setTitle(getIntent().getStringExtra("title"));
        textView = (TextView) findViewById(R.id.textView);
        // The id extra must be present; id "0" skips the network request entirely.
        if (id_2.equals("0")) {
            textView.setText(getIntent().getStringExtra("delite"));
        } else {
            // 根据建筑id_2获取简介
            CustomProgressDialog.createDialog(this, "加载中");
            String url = URLUtil.rootURL + "map3D_getTransparentPolygonById?" + "gid=" + id_2;
            HttpUtils.getInstance().get(url, new HttpCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortError(DeliteActivity.this, "暂无简介");
                }

                @Override
                public void onSuccess(Call call, String body) {
                    // The dialog is dismissed before parsing, on both callbacks, so it closes
                    // whatever the reply holds.
                    CustomProgressDialog.disMissDialog();
                    OrganizationBean serverListBean = JSON.parseObject(body, OrganizationBean.class);
                    if (serverListBean.getStatus().equals("true")) {
                        textView.setText(serverListBean.getContent());

                    } else {
                        ToastUtil.showShortError(DeliteActivity.this, "暂无简介");
                    }
                }
            });
        }
    }

    /**
     * No presenter; all the work is done in initView.
     */
    @Override
    public Presenter initData() {
        return null;
    }
}
