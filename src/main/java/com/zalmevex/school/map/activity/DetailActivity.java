/*
 * Shows a building's description using the same layout, extras and polygon lookup by gid as
 * DeliteActivity. It differs in how missing text is shown: empty content or a status other than
 * "true" puts a placeholder line into the text view itself. Only a failed request shows a toast,
 * which reports a network error.
 */
package com.zalmevex.school.map.activity;

import android.text.TextUtils;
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

public class DetailActivity extends BaseActivity {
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
        // id "0" uses the text passed in the "delite" extra without any request; the id extra must
        // not be null.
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
                    ToastUtil.showShortError(DetailActivity.this, "网络错误");
                }

                @Override
                public void onSuccess(Call call, String body) {
                    // The dialog closes before parsing, so it is gone on every reply.
                    CustomProgressDialog.disMissDialog();
                    OrganizationBean serverListBean = JSON.parseObject(body, OrganizationBean.class);
                    if (serverListBean.getStatus().equals("true")) {
                        // Null or empty content falls back to the placeholder, so the view is
                        // never left blank after a "true" reply.
                        if(TextUtils.isEmpty(serverListBean.getContent())){
                            textView.setText("暂无简介");
                        }else {
                            textView.setText(serverListBean.getContent());
                        }

                    } else {
                        textView.setText("暂无简介");
                    }
                }
            });
        }
    }

    /**
     * No presenter is used; initView does all the loading.
     */
    @Override
    public Presenter initData() {
        return null;
    }
}
