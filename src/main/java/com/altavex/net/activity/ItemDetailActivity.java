/*
 * Subclasses supply the item class, the URL and the text format. onCreate only inflates and
 * injects, so a subclass calls load after its own setup. load sends a GET, parses the reply into
 * T, shows text(item) in the body and then calls shown.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** A detail screen: fetches one item by the id its caller sends and shows it as text. */
public abstract class ItemDetailActivity<T> extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    protected TextView mTitle;

    @ViewInject(R.id.report_detail_body)
    private TextView mBody;

    /**
     * The class token is kept because the generic type is erased at runtime and
     * Parser.toDataEntity needs the class to build T.
     */
    private final Class<T> type;

    protected ItemDetailActivity(Class<T> type) {
        this.type = type;
    }

    /** The item's address, for the signed-in user. */
    protected abstract String url(String userId);

    /**
     * Turns the parsed item into the body text; it runs in the request's success callback.
     */
    protected abstract String text(T item);

    /** Called with the item once it is shown. */
    protected void shown(T item) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before injection so that the injected views exist.
        setContentView(R.layout.report_detail);
        ViewUtils.inject(this);
    }

    protected void load() {
        // The user id is read when load runs, so a signed-in user must already be set.
        String url = url(AppLoader.getInstance().getmUserInfo().getUser_id());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // On a reply the server marks as failed, its message is toasted and the
                        // body is left as it was.
                        if (Parser.isSuccess(responseInfo)) {
                            T item = Parser.toDataEntity(responseInfo, type);
                            mBody.setText(text(item));
                            shown(item);
                        } else {
                            ToastUtils.show(ItemDetailActivity.this, Parser.getMsg(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(ItemDetailActivity.this, msg);
                    }
                });
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
