/*
 * Searches teachers by name through a paged HTTP endpoint, lists the results with one selectable
 * checkbox per row, and hands the chosen entry to a CallBack. createDialog has to run first: it
 * builds the adapter, sizes the window, looks up the views, wires every listener through
 * setOnClick and shows the dialog. Each request goes out through getData, and its reply arrives on
 * handler with what 1, or -1 on failure. handler then replaces or appends rows depending on
 * pageNum. pageNum, isLast and code are shared by the search button, the pull-to-refresh listener,
 * row clicks and the confirm button.
 */
package com.zalmevex.school.sign.replaceclass;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.ContactListBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class ReplaceClassDialog extends Dialog {

    /**
     * Kept as an Activity rather than a plain Context because createDialog needs getWindowManager
     * to read the display size.
     */
    private Activity context = null;
    private EditText editText;
    private ImageView deleteImg;
    private Button serchBtn, backBtn, yesBtn;
    private ListView listView;
    private SwipyRefreshLayout refreshLayout;
    private QuickAdapter<ContactListBean> adapter;
    private List<ContactListBean> listData = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Next page to request. It starts at 1, the search button and a top pull reset it to 1, and
     * handler increments it only after a successful reply.
     */
    private int pageNum = 1;//页码
    /**
     * Set when the server reports hasNext "0"; while true, a bottom pull shows a toast instead of
     * requesting another page.
     */
    private boolean isLast = false; //是否是最后一页
    /**
     * Adapter position of the selected teacher, or -1 when nothing is selected; yesBtn refuses to
     * confirm while it is -1.
     */
    private int code = -1;
    /**
     * May stay null; yesBtn then neither reports the selection nor dismisses the dialog.
     */
    private CallBack callBack;

    public ReplaceClassDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public ReplaceClassDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setOnClickComplete(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Views are looked up on the dialog passed in, but show() at the end is called on this
     * instance, so the two only line up when the argument is this same dialog.
     */
    public void createDialog(ReplaceClassDialog dialog) {
        adapter = new QuickAdapter<ContactListBean>(context, R.layout.replace_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, ContactListBean item) {
                helper.setText(R.id.textView, item.getName());
                helper.setText(R.id.textView2, item.getIntro());
                // Rows are recycled, so both branches set the checkbox explicitly; otherwise a
                // reused row could keep a stale check mark.
                if (helper.getPosition() == code) {
                    helper.setChecked(R.id.checkBox, true);
                } else {
                    helper.setChecked(R.id.checkBox, false);
                }
                helper.setVisible(R.id.textView3, false);
                ImageView imageView = (ImageView) helper.getView(R.id.imageView);
                // The photo field is a path that is appended to the base URL before loading.
                XutilsImageLoader.getInstance().setRadiusIamageLoader(context, imageView, HttpUtils.getBaseUrl() + item.getPhoto());
            }
        };
        dialog.setContentView(R.layout.replace_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay();
        // With a 1080 x 1920 portrait display, the height becomes (int)(1920 * 0.8) = 1536 and the
        // width (int)(1080 * 0.85) = 918.
        p.height = (int) (d.getHeight() * 0.8);
        p.width = (int) (d.getWidth() * 0.85);
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
        editText = (EditText) dialog.findViewById(R.id.search_editText);
        editText.setHint("输入本科目代课老师名字");
        deleteImg = (ImageView) dialog.findViewById(R.id.deleteImg);
        serchBtn = (Button) dialog.findViewById(R.id.serchBtn);
        refreshLayout = (SwipyRefreshLayout) dialog.findViewById(R.id.refresh_view);
        listView = (ListView) dialog.findViewById(R.id.listView);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        backBtn = (Button) dialog.findViewById(R.id.backBtn);
        yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
        // Must run after all the findViewById calls above, because it dereferences every one of
        // those fields.
        setOnClick();
        listView.setAdapter(adapter);
        show();
    }

    /**
     * Constructed without a Looper, so it binds to the thread that creates the dialog, and replies
     * are handled there. For what 1, msg.obj carries the response body as text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    try {
                        // A TypeReference keeps the generic ContactListBean type, so the data list
                        // is parsed into beans rather than raw JSON objects.
                        BaseStateBean<ContactListBean> signInfoState = JSON.parseObject(msg.obj.toString(), new TypeReference<BaseStateBean<ContactListBean>>() {
                        });
                        if (signInfoState == null) {
                            refreshLayout.setRefreshing(false);
                            ToastUtil.showShort(getContext(), "暂无数据");
                            return;
                        }
                        // Any exception here, such as a missing status or hasNext field, falls
                        // into the catch block and shows the generic search-failure toast.
                        if (signInfoState.getStatus().equals("00")) {
                            refreshLayout.setRefreshing(false);
                            //判断是否是最后一页
                            if (signInfoState.getHasNext().equals("0")) {
                                isLast = true;
                            }
                            // Page 1 replaces the list and clears the selection, because the old
                            // position may not exist in the new results. Later pages only append,
                            // so an existing selection still points at the same row.
                            if (pageNum == 1) {
                                code = -1;
                                adapter.replaceAll(signInfoState.getData());
                            } else {
                                adapter.addAll(signInfoState.getData());
                            }
                            // Incremented only on a "00" reply, so a failed bottom pull asks for
                            // the same page again next time.
                            pageNum++;
                        } else {
                            refreshLayout.setRefreshing(false);
                            ToastUtil.showShort(getContext(), signInfoState.getErrMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(context, "搜索失败!");
                    }
                    break;
                // Failure path, reported with what -1. Both the spinner and the refresh indicator
                // are cleared, just as they are for a reply.
                case -1:
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(context, "搜索失败!");
                    break;
                default:
                    break;
            }
        }
    };

    private void setOnClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toasts while nothing is selected; otherwise it passes the row at position code
                // and closes the dialog.
                if (code == -1) {
                    ToastUtil.showShort(context, "请您选择一位代课老师");
                } else if (callBack != null) {
                    callBack.onClickComplete(adapter.getItem(code));
                    dismiss();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search and clear buttons only show while the field holds text.
                if (s.toString().equals("")) {
                    serchBtn.setVisibility(View.GONE);
                    deleteImg.setVisibility(View.GONE);
                } else {
                    serchBtn.setVisibility(View.VISIBLE);
                    deleteImg.setVisibility(View.VISIBLE);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull restarts from page 1 with the current text. Unlike the search button,
                // it does not reject an empty field.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    pageNum = 1;
                    isLast = false;
                    getData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (isLast) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(getContext(), "已无更多数据!");
                    } else {
                        getData();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the position and redraws; convert then checks just this row.
                code = position;
                adapter.notifyDataSetChanged();
            }
        });

        //搜索老师
        serchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks an empty query. Only this path shows progressBar, which handler hides on
                // reply or failure.
                if (editText.getText().toString().equals("")) {
                    ToastUtil.showShort(context, "请输入搜索关键字!");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    pageNum = 1;
                    isLast = false;
                    getData();
                }
            }
        });

        //清除编辑框
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides both buttons; the rows
                // already listed stay.
                editText.setText("");
            }
        });
    }

    //获取列表数据
    private void getData() {
        // For the text "Li Ming" on page 2 this appends name=Li%20Ming&page=2&pageSize=10 to the
        // base URL, since Uri.encode escapes the space.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_searchTeacher?name=" + Uri.encode(editText.getText().toString()) + "&page=" + pageNum
                + "&pageSize=" + 10;
        // The reply comes back on handler with what 1, which is the case that parses teacher
        // pages.
        XutilsGet.getInstance().getHttp(context, url, handler, 1);
    }

    /**
     * Receives the bean of the confirmed row, just before the dialog dismisses itself.
     */
    public interface CallBack {
        void onClickComplete(ContactListBean contactListBean);
    }
}
