/*
 * A dialog for searching students by name, paging through the results and ticking several of them;
 * the ticked set is handed back through CallBack. createDialog must run first: it builds the
 * adapter over listData, sizes the window, finds the views, wires the listeners and shows the
 * dialog. A search or a top pull resets page to 1 and clears isLast, then getData requests ten
 * rows. On success it either replaces or appends the rows and advances page. selectMap, keyed by
 * student code, is the selection state shared by the row binder, the item click toggle and the
 * confirm button.
 */
package com.zalmevex.school.sign.view;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.ContactListBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChoseRePersonDialog extends Dialog {

    private Activity context = null;
    private CallBack callBack;
    private Button serchBtn, backBtn, yesBtn;
    private EditText serchEdit;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ListView listView;
    private SwipyRefreshLayout swipyRefreshLayout;
    private RelativeLayout relativelayout;
    private QuickAdapter<ContactListBean> adapter;
    /**
     * The next page to request. At 1, the next successful response replaces the list. Each
     * successful load increments it.
     */
    private int page = 1;
    /**
     * Mirrors the server's hasNext flag. When it is true, a bottom pull only stops the spinner and
     * shows a no-more-data toast.
     */
    private boolean isLast = false;
    /**
     * The backing list given to the adapter. Rows reach it only through adapter.replaceAll and
     * adapter.addAll.
     */
    List<ContactListBean> listData = new ArrayList<ContactListBean>();
    /**
     * Holds ticked students keyed by code, so each student is stored once. A student stays ticked
     * across reloads and page appends because rows are matched by code, not by position.
     */
    private Map<String, ContactListBean> selectMap = new HashMap<String, ContactListBean>();

    public ChoseRePersonDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public ChoseRePersonDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setOnClickComplete(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Content, size and views are applied to replaceClassDialog, but show() at the end runs on
     * this. The two must be the same object for the configured dialog to be the one shown.
     */
    public void createDialog(ChoseRePersonDialog replaceClassDialog) {
        adapter = new QuickAdapter<ContactListBean>(context, R.layout.replace_list_item,
                listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, ContactListBean item) {
                helper.setText(R.id.textView, item.getName());
                helper.setText(R.id.textView3, item.getCode());
                helper.setText(R.id.textView2, item.getMajor());
                ImageView imageView = helper.getView(R.id.imageView);
                // The item's photo path is appended to the HTTP base URL to form the image
                // address.
                XutilsImageLoader.getInstance().setIamageLoader(context, imageView, HttpUtils.getBaseUrl() + item.getPhoto());
                // The tick is recomputed from selectMap on every bind. ListView recycles row
                // views, so without this a stale tick would carry over to another student.
                if (selectMap.get(item.getCode()) != null) {
                    helper.setChecked(R.id.checkBox, true);
                } else {
                    helper.setChecked(R.id.checkBox, false);
                }
            }
        };

        replaceClassDialog.setContentView(R.layout.replay_pepole_dialog);
        Window dialogWindow = replaceClassDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The window takes 80% of the display height and 85% of its width. For example, a
        // 1920x1080 display gives a window 1536 pixels high and 918 wide.
        layoutParams.height = (int) (display.getHeight() * 0.8);
        layoutParams.width = (int) (display.getWidth() * 0.85);
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        serchEdit = (EditText) replaceClassDialog.findViewById(R.id.search_editText);
        imageView = (ImageView) replaceClassDialog.findViewById(R.id.imageView);
        listView = (ListView) replaceClassDialog.findViewById(R.id.listView);
        progressBar = (ProgressBar) replaceClassDialog.findViewById(R.id.progressBar);
        serchBtn = (Button) replaceClassDialog.findViewById(R.id.serchBtn);
        backBtn = (Button) replaceClassDialog.findViewById(R.id.backBtn);
        yesBtn = (Button) replaceClassDialog.findViewById(R.id.yesBtn);
        swipyRefreshLayout = (SwipyRefreshLayout) replaceClassDialog.findViewById(R.id.refresh_view);

        // The listeners use the views found above, so this call must come after the findViewById
        // lookups.
        setOnClick();
        listView.setAdapter(adapter);
        this.show();
    }

    private void setOnClick() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull restarts from page 1. A pull from any other direction loads the next
                // page unless the last page has already been reached.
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
                // toggle selection of the tapped person
                if (selectMap.get(adapter.getItem(position).getCode()) != null) {
                    // A second tap on a ticked student removes it from the map. A tap on an
                    // unticked student adds it.
                    selectMap.remove(adapter.getItem(position).getCode());
                } else {
                    selectMap.put(adapter.getItem(position).getCode(), adapter.getItem(position));
                }
                // Forces a rebind so that convert re-reads selectMap and redraws every checkbox.
                adapter.notifyDataSetChanged();
            }
        });
        serchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword only shows a prompt. No request is sent and the list keeps its
                // current rows.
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
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no registered callback, the confirm button does nothing and the dialog
                // stays open.
                if (callBack != null) {
                    // Passes the map of all ticked students, which is empty if nothing was chosen.
                    callBack.onClickComplete(selectMap);
                    dismiss();
                }

            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void getData() {
        // The query sends the URI-encoded keyword, the current page and a fixed page size of 10.
        // For example, keyword li on page 2 gives port_getStudents?name=li&page=2&pageSize=10.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_getStudents?name=" + Uri.encode(serchEdit.getText().toString()) + "&page=" + page + "&pageSize=10";
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure both loading indicators are cleared and page is left unchanged, so a
                // retry asks for the same page.
                progressBar.setVisibility(View.GONE);
                swipyRefreshLayout.setRefreshing(false);
                ToastUtil.showShort(context, "网络请求失败!");
            }

            @Override
            public void onSuccess(Call call, String string) {
                progressBar.setVisibility(View.GONE);
                BaseStateBean<ContactListBean> baseBean = JSON.parseObject(string, new TypeReference<BaseStateBean<ContactListBean>>() {
                });
                // Only status "00" counts as success. A hasNext of "0" marks the last page, and
                // any other value allows further bottom pulls.
                if (null != baseBean && (baseBean.getStatus().equals("00"))) {
                    if (baseBean.getHasNext().equals("0")) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    swipyRefreshLayout.setRefreshing(false);
                    // page equal to 1 means a fresh search or a top refresh, so the results
                    // replace the list. Later pages are appended to it.
                    if (page == 1) {
                        adapter.replaceAll(baseBean.getData());
                    } else {
                        adapter.addAll(baseBean.getData());
                    }
                    // page advances only after a successful load, so the next bottom pull asks for
                    // the following page.
                    page++;
                } else {
                    // When parsing yields null, no message is shown and only the refresh indicator
                    // is stopped.
                    if (null != baseBean) {
                        ToastUtil.showShort(context, baseBean.getErrMsg());
                    }
                    swipyRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Implemented by the caller to receive the selection map when the confirm button is tapped.
     */
    public interface CallBack {
        void onClickComplete(Map<String, ContactListBean> selectMap);
    }
}
