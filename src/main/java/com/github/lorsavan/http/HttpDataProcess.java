/*
 * Runs Retrofit calls asynchronously for an MVP view and maps each outcome to one of the view's
 * status screens. Each do method first shows the loading view, then enqueues the call. When the
 * server reports success with a payload, it hands the payload to the caller's Action and then
 * shows the normal view. When the server reports a failure status, Action.onError decides between
 * the error view and the normal view. An HTTP 504 or a failed call shows the reload view, and any
 * other HTTP error shows the error view. The three methods differ only in the response envelope
 * and the field that carries the payload.
 */
package com.github.lorsavan.http;

import com.alibaba.fastjson.JSONObject;
import com.github.mvp.bean.ServerBean;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.mvpInterface.MvpInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 此类所用为了处理Http请求返回的数据，主要用于MVP架构，对网络请求进行封装
 */
public class HttpDataProcess<V extends MvpInterface.ViewInterface> {
    /**
     * The view whose status controller every callback switches; it is held for as long as this
     * object lives.
     */
    private V mView;

    public HttpDataProcess(V mView) {
        this.mView = mView;
    }

    /**
     * Example: getStatus() "true" with a non-null getParam() gives onResult(param, bean) and then
     * the normal view; getStatus() "false" calls onError(bean), which by default returns true and
     * so shows the error view.
     */
    public <T> void doBean(Call<ServerBean<T>> call, final Action<T, ServerBean> action) {
        mView.getStatusController().showLoadingView();
        call.enqueue(new Callback<ServerBean<T>>() {
            @Override
            public void onResponse(Call<ServerBean<T>> call, Response<ServerBean<T>> response) {
                // Read before the success check, but it is used only on the successful branch; for
                // a non-2xx response Retrofit leaves body null.
                ServerBean<T> serverBean = response.body();
                if (response.isSuccessful()) {
                    if (serverBean != null) {
                        // The status is compared as the string "true"; if getStatus returns null,
                        // this call throws a NullPointerException inside the callback.
                        if (serverBean.getStatus().equals("true")) {
                            if (serverBean.getParam() != null) {
                                // The action runs before the view switches to normal; if onResult
                                // throws, the loading view stays on screen.
                                action.onResult(serverBean.getParam(), serverBean);
                                mView.getStatusController().showNormalView();
                            } else {
                                // A success status without a payload counts as an error and is
                                // never passed to the action.
                                mView.getStatusController().showErrorView();
                            }
                        } else {
                            if (action.onError(serverBean)) {
                                mView.getStatusController().showErrorView();
                            } else {
                                mView.getStatusController().showNormalView();
                            }
                        }
                    } else {
                        mView.getStatusController().showErrorView();
                    }
                } else {//请求不成功，网关超时(504)时显示重新加载
                    // Reads the raw OkHttp status code; 504 is the only HTTP status that is
                    // offered a reload.
                    if (response.raw().code() == 504) {
                        mView.getStatusController().showReloadView();
                    } else {
                        mView.getStatusController().showErrorView();
                    }
                }
            }

            // Retrofit calls this when the call throws instead of producing a response, for
            // example on an I/O error or a body that cannot be converted.
            @Override
            public void onFailure(Call<ServerBean<T>> call, Throwable t) {
                //网络请求失败
                mView.getStatusController().showReloadView();
            }
        });
    }


    /**
     * Same flow as doBean for the list envelope; the payload comes from getData() and reaches the
     * action as List<T>.
     */
    public <T> void doListBean(Call<ServerListBean<T>> call, final Action<List<T>, ServerListBean> action) {
        mView.getStatusController().showLoadingView();
        call.enqueue(new Callback<ServerListBean<T>>() {
            @Override
            public void onResponse(Call<ServerListBean<T>> call, Response<ServerListBean<T>> response) {
                ServerListBean<T> serverBean = response.body();
                if (response.isSuccessful()) {
                    if (serverBean != null) {
                        if (serverBean.getStatus().equals("true")) {
                            // An empty list is non-null and goes to onResult; only a null list is
                            // treated as an error.
                            if (serverBean.getData() != null) {
                                action.onResult(serverBean.getData(), serverBean);
                                mView.getStatusController().showNormalView();
                            } else {
                                mView.getStatusController().showErrorView();
                            }
                        } else {
                            if (action.onError(serverBean)) {
                                mView.getStatusController().showErrorView();
                            } else {
                                mView.getStatusController().showNormalView();
                            }
                        }
                    } else {
                        mView.getStatusController().showErrorView();
                    }
                } else {//请求不成功，网关超时(504)时显示重新加载
                    if (response.raw().code() == 504) {
                        mView.getStatusController().showReloadView();
                    } else {
                        mView.getStatusController().showErrorView();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerListBean<T>> call, Throwable t) {
                //网络请求失败
                mView.getStatusController().showReloadView();
            }
        });
    }

    /**
     * Unlike the other two methods, there is no status check: any non-null JSON body counts as
     * success, and onResult receives the HTTP reason phrase from response.message() as its second
     * argument.
     */
    public <T> void doJSONObject(Call<JSONObject> call, final Action<JSONObject, String> action) {
        mView.getStatusController().showLoadingView();
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = response.body();
                    if (jsonObject != null) {
                        action.onResult(jsonObject,response.message());
                        mView.getStatusController().showNormalView();
                    } else {
                        // There is no envelope to pass on an empty body, so the action's onError
                        // receives an empty string.
                        if (action.onError("")) {
                            mView.getStatusController().showErrorView();
                        } else {
                            mView.getStatusController().showNormalView();
                        }
                    }
                } else {//请求不成功，网关超时(504)时显示重新加载
                    if (response.raw().code() == 504) {
                        mView.getStatusController().showReloadView();
                    } else {
                        mView.getStatusController().showErrorView();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                //网络请求失败
                mView.getStatusController().showReloadView();
            }
        });
    }
    /**
     * 此处处理Http请求回来的数据，封装在ServerBean与List<T>中处理
     */
    public static abstract class Action<R, T> {
        //当网络请求回来时调用
        public abstract void onResult(R result, T t);

        /**
         * 服务器出现错误时调用
         * @param t 服务器返回错误时解析的T
         * @return 返回true显示错误页面，返回false显示正常页面
         */
        public boolean onError(T t) {
            // Returning true means every server-side error shows the error view unless a subclass
            // overrides this method.
            return true;
        }
    }

}
