/*
 * Loads one post by id and fills four text views from it. The id defaults to 0 when the extra is
 * absent and is sent as a query parameter to the detail service. The fastjson-parsed reply must
 * carry status "true", and its data object is then mapped to DynamicActivitiesListBean. A network
 * failure and any other status each show an error toast and leave the views as laid out.
 */
package com.zalmevex.school.map.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;

import java.io.IOException;

import okhttp3.Call;

/**
 * One post of a place (extra "id"): who wrote it and when, how often it was seen, and its text.
 */
public class MessageDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in onSuccess must exist in this layout.
        setContentLayout(R.layout.map_message_details);
        setTitle("动态详情");
        // The id is an int, so appending it needs no URL encoding.
        String url = HttpUtils.getBaseUrl() + "service/localBook!detail?id=" + getIntent().getIntExtra("id", 0);
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Only reports the failure; nothing retries, and the screen keeps its empty
                // layout.
                ToastUtil.showShortError(getContext(), "网络错误");
            }

            @Override
            public void onSuccess(Call call, String body) {
                JSONObject json = JSON.parseObject(body);
                // Comparing from the literal means a missing status counts as failure instead of
                // throwing.
                if (!"true".equals(json.getString("status"))) {
                    ToastUtil.showShortError(getContext(), "动态不存在");
                    return;
                }
                DynamicActivitiesListBean post = json.getObject("data", DynamicActivitiesListBean.class);
                ((TextView) findViewById(R.id.name)).setText(post.getUsername());
                ((TextView) findViewById(R.id.datetime)).setText(post.getPosttime());
                ((TextView) findViewById(R.id.see_numbers)).setText("浏览:" + post.getClicks() + "次");
                ((TextView) findViewById(R.id.message)).setText(post.getContent());
            }
        });
    }
}
