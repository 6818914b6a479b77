/*
 * A dialog for searching rooms by name; a single tapped result is returned through CallBack.
 * createDialog builds the adapter, sizes and binds the passed dialog, wires the listeners and
 * shows it. getData builds a port_searchRoom URL whose type is 2 when isMeet is true and 1
 * otherwise, then passes handler and the code 1 to XutilsGet. The handler parses the reply on what
 * 1 and reports a failure on what -1. page and isLast control paging in the same way in the
 * refresh listener and in the handler.
 */
package com.zalmevex.school.sign.view;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.ChoseClassListBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class SignAdressDialog extends Dialog {

    private Activity context = null;
    /**
     * The dialog configured by createDialog. Item taps dismiss this object, so createDialog must
     * run before any tap.
     */
    private SignAdressDialog customProgressDialog = null;
    private CallBack callBack;
    private EditText serchEdit;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ListView listView;
    private SwipyRefreshLayout swipyRefreshLayout;
    private QuickAdapter<ChoseClassListBean> adapter;
    List<ChoseClassListBean> listData = new ArrayList<ChoseClassListBean>();
    private int page = 1;
    private boolean isLast = false;
    /**
     * Set only by the three-argument constructor. The one-argument constructor leaves it false, so
     * its searches use type 1.
     */
    private boolean isMeet;

    public SignAdressDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public SignAdressDialog(Activity context, int theme, boolean isMeet) {
        super(context, theme);
        this.context = context;
        this.isMeet = isMeet;
    }

    public void setOnClickComplete(CallBack callBack) {
        this.callBack = callBack;
    }

    public void createDialog(SignAdressDialog customProgressDialog) {
        // Stored so that the item click listener can dismiss the dialog that was actually shown.
        this.customProgressDialog = customProgressDialog;
        adapter = new QuickAdapter<ChoseClassListBean>(context, R.layout.sign_adress_dialog_item,
                listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, ChoseClassListBean item) {
                // Each row shows only the name. The whole item is returned when the row is tapped.
                helper.setText(R.id.textView, item.getName());

            }
        };

        customProgressDialog.setContentView(R.layout.sign_adress_dialog);
        Window dialogWindow = customProgressDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The window takes 60% of the display height and 85% of its width. For example, a
        // 1920x1080 display gives a window 1152 pixels high and 918 wide.
        layoutParams.height = (int) (display.getHeight() * 0.6);
        layoutParams.width = (int) (display.getWidth() * 0.85);
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        serchEdit = (EditText) customProgressDialog.findViewById(R.id.search_editText);
        imageView = (ImageView) customProgressDialog.findViewById(R.id.imageView);
        listView = (ListView) customProgressDialog.findViewById(R.id.listView);
        progressBar = (ProgressBar) customProgressDialog.findViewById(R.id.progressBar);
        swipyRefreshLayout = (SwipyRefreshLayout) customProgressDialog.findViewById(R.id.refresh_view);


        // The listeners depend on the views found above, so this call must come after the
        // findViewById lookups.
        setOnClick();
        listView.setAdapter(adapter);
        customProgressDialog.show();
    }

    private void setOnClick() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull restarts from page 1. A pull from any other direction fetches the
                // next page unless isLast is set.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    isLast = false;
                    getData();
                } else {
                    if (isLast) {
                        swipyRefreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "已无更多数据!");
                    } else {
                        getData();
                    }

                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callBack != null) {
                    // Runs only when a callback is registered, and dismisses the dialog before the
                    // callback runs. Without a callback, a tap does nothing.
                    customProgressDialog.dismiss();
                    callBack.onClickComplete(adapter.getItem(position));
                }
            }
        });
        // The search icon, not a button, starts a search. An empty keyword only shows a prompt and
        // sends no request.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serchEdit.getText().toString().equals("")) {
                    ToastUtil.showShort(context, "请输入搜索关键字!");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    page = 1;
                    isLast = false;
                    getData();
                }
            }
        });
    }

    /**
     * Handler() binds to the looper of the thread that constructs the dialog, so the view updates
     * below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    progressBar.setVisibility(View.GONE);
                    // Carriage returns and line feeds are stripped before parsing. For example, a
                    // body ending in \r\n is parsed without those characters.
                    BaseStateBean<ChoseClassListBean> baseBean = JSON.parseObject(msg.obj.toString().replaceAll("\r|\n", ""), new TypeReference<BaseStateBean<ChoseClassListBean>>() {
                    });
                    // Only status "00" counts as success. A hasNext of "0" sets isLast so that
                    // bottom pulls stop.
                    if (null != baseBean && (baseBean.getStatus().equals("00"))) {
                        if (baseBean.getHasNext().equals("0")) {
                            isLast = true;
                        } else {
                            isLast = false;
                        }
                        swipyRefreshLayout.setRefreshing(false);
                        // page equal to 1 means a new search or a top refresh, so the results
                        // replace the list. Later pages are appended to it.
                        if (page == 1) {
                            adapter.replaceAll(baseBean.getData());
                        } else {
                            adapter.addAll(baseBean.getData());
                        }
                        // page advances only after a successful load, so the next bottom pull
                        // requests the following page.
                        page++;
                    } else {
                        if (null != baseBean) {
                            ToastUtil.showShort(context, baseBean.getErrMsg());
                        }
                        swipyRefreshLayout.setRefreshing(false);
                    }
                }
                break;
                // The failure case clears both loading indicators and shows a search-failed toast.
                // page is left unchanged, so a retry repeats the same request.
                case -1:
                    progressBar.setVisibility(View.GONE);
                    swipyRefreshLayout.setRefreshing(false);
                    ToastUtil.showShort(context, "搜索失败!");
                    break;
            }
        }
    };

    private void getData() {
        String url;
        // Only the type parameter differs between the two URLs. For example, keyword A on page 1
        // with isMeet false gives port_searchRoom?name=A&page=1&type=1&pageSize=10.
        if (isMeet) {
            url = HttpUtils.getBaseUrl() + "sign/v1.1/port_searchRoom?name=" + Uri.encode(serchEdit.getText().toString()) + "&page=" + page + "&type=2&pageSize=10";
        } else {
            url = HttpUtils.getBaseUrl() + "sign/v1.1/port_searchRoom?name=" + Uri.encode(serchEdit.getText().toString()) + "&page=" + page + "&type=1&pageSize=10";
        }
        // Results are not handled here. The handler's case 1 parses the reply and updates the list
        // and the paging state.
        XutilsGet.getInstance().getHttp(context, url, handler, 1);

    }

    /**
     * Implemented by the caller to receive the single room tapped in the list.
     */
    public interface CallBack {

        void onClickComplete(ChoseClassListBean item);

    }
}
