/*
 * Shows course files in a paged, two-level ExpandableListView, with FileChildBean groups whose
 * children come from getCwdata. getData requests the first page with tag 1 and the handler, and
 * the handler's case 1 parses the FileDownload reply and binds a fresh adapter. Later pages come
 * from MoreData through an HttpUtils callback and are appended through the adapter. Both paths
 * pass each page through AuditFile, which marks entries already saved in external storage as
 * checked. The adapter receives the same handler, whose other cases update one child's progress or
 * checked flag.
 */
package com.zalmevex.school.sign.cousedownload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.adapter.CouseDownLoadAdapter;
import com.zalmevex.school.sign.bean.FileChildBean;
import com.zalmevex.school.sign.bean.FilleContent;
import com.zalmevex.school.sign.bean.RecordBeen;
import com.zalmevex.school.sign.utils.FileDownload;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.utils.UserUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 课件下载
 */
public class CouseDownLoadActivity extends BaseActivity {

    private TextView mBtn_left;

    private Context context;

    private Button callBtn;
    private Button yesBtn;

    private SwipyRefreshLayout swipyrefreshlayout;
    private ExpandableListView eListView;
    private CouseDownLoadAdapter adapter;

    /**
     * Last parsed reply; every page load overwrites it.
     */
    private FileDownload contactGroupBean = null;

    /**
     * The handler cases index into this list by group and child position, so those positions must
     * match its layout.
     */
    private List<FileChildBean> groupList = new ArrayList<FileChildBean>();

    private int pageSize = 10;//单页多少条
    /**
     * One-based. It is raised before a bottom load and lowered again if that request fails.
     */
    private int page = 1;//当前页

    /**
     * Starts empty, so a bottom swipe before any reply counts as more pages being available.
     */
    private String haxNext = "";//是否有下一页，0没有，1有下一页

    /**
     * Scratch holder for the name.type file name built inside AuditFile.
     */
    private String doc;

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtil.showShortWarn(getContext(), "网络错误");
                    break;

                case 1:
                    try {
                        contactGroupBean = JSON.parseObject(msg.obj.toString(), FileDownload.class);
                        haxNext = contactGroupBean.getHasNext();
                        // Only status "00" rebinds the list; any other status shows the server's
                        // error text.
                        if (contactGroupBean != null && contactGroupBean.getStatus().equals("00")) {
                            groupList = AuditFile(contactGroupBean.getData());
                            // A new adapter is built on each first-page load and receives this
                            // handler.
                            adapter = new CouseDownLoadAdapter(context, groupList, handler);
                            eListView.setAdapter(adapter);
                        } else {
                            ToastUtil.showShort(context, contactGroupBean.getErrMsg());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Writes contents as the child's progress and clears checked. For example,
                // RecordBeen(1, 0, s) targets the first file of the second group.
                case 201://更改
                    RecordBeen recordBeen1 = (RecordBeen) msg.obj;
                    groupList.get(recordBeen1.getGroupPosition()).getCwdata().get(recordBeen1.getChildPosition()).setProgress(recordBeen1.getContents());
                    groupList.get(recordBeen1.getGroupPosition()).getCwdata().get(recordBeen1.getChildPosition()).isChecked = false;
                    adapter.notifyDataSetChanged();
                    break;
                // Same addressing as 201, but sets checked to true.
                case 200://数据
                    RecordBeen recordBeen = (RecordBeen) msg.obj;
                    groupList.get(recordBeen.getGroupPosition()).getCwdata().get(recordBeen.getChildPosition()).setProgress(recordBeen.getContents());
                    groupList.get(recordBeen.getGroupPosition()).getCwdata().get(recordBeen.getChildPosition()).isChecked = true;
                    adapter.notifyDataSetChanged();
                    break;
                // Updates progress only and leaves checked as it was.
                case 404:
                    RecordBeen recordBeen2 = (RecordBeen) msg.obj;
                    groupList.get(recordBeen2.getGroupPosition()).getCwdata().get(recordBeen2.getChildPosition()).setProgress(recordBeen2.getContents());
                    adapter.notifyDataSetChanged();
                    break;

                // Carries the group in arg1 and the child in arg2 instead of a RecordBeen, and
                // only clears checked.
                case 110://删除
                    groupList.get(msg.arg1).getCwdata().get(msg.arg2).isChecked = false;
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from layout, binding or the first request is printed and swallowed.
        try {
            setContentLayout(R.layout.activity_couse_download);
            context = CouseDownLoadActivity.this;

            // Runs before getData so eListView exists when case 1 binds the adapter.
            bindViews();

            // Tag 1 matches the handler's case 1.
            getData(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通信请求
     */
    private void getData(int tag) {
        CustomProgressDialog.createDialog(this, "加载中");
        // The URL uses the current page and pageSize fields, so callers set page before calling.
        String Url = HttpUtils.getBaseUrl() + "sign/v1.1/port_loadCourseware?usercode=" + UserUtils.getUserCode(getContext()) + "&pageSize=" + pageSize + "&page=" + page;
        XutilsGet.getInstance().getHttp(context, Url, handler, tag);
    }

    /**
     * 根据资源ID绑定界面布局
     */
    private void bindViews() {

        setTitle("课件下载");
        mBtn_left = (TextView) findViewById(R.id.btn_left);

        eListView = (ExpandableListView) findViewById(R.id.expandableListView);

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top swipe restarts at page 1 and reloads through the handler. A bottom swipe
                // loads the next page unless the last reply said "0".
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    // Stopped right away because the handler path never touches the refresh
                    // indicator.
                    swipyrefreshlayout.setRefreshing(false);
                    getData(1);
                } else if (!"0".equals(haxNext)) {
                    // Raised first so MoreData's URL asks for the next page; onError rolls it
                    // back.
                    page++;
                    MoreData();
                } else {
                    swipyrefreshlayout.setRefreshing(false);
                    ToastUtil.showShort(context, "没有数据了");
                }
            }
        });
    }

    /**
     * xxxx.type 判断文档是否存在本地
     */
    private List<FileChildBean> AuditFile(List<FileChildBean> data) {

        try {
            // Mutates the given list in place. For group "Math" with child name "ch1" and type
            // "pdf", it checks <first external files dir>/Math/ch1.pdf.
            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < data.get(i).getCwdata().size(); j++) {

                    doc = data.get(i).getCwdata().get(j).getName() + "." + data.get(i).getCwdata().get(j).getType();
                    // Index 0 of getExternalFilesDirs is primary storage. Any exception in the
                    // loop ends auditing early, keeping marks already made.
                    File file = new File(ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + "/" + data.get(i).getName());
                    if (file.exists()){
                        File doc = new File(file, this.doc);
                        if (doc.exists()) {
                            // A directory with the file's name is deleted (File.delete succeeds
                            // only when it is empty), and the entry stays unchecked.
                            if (!doc.isFile()) {
                                doc.delete();
                            } else {
                                data.get(i).getCwdata().get(j).isChecked = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the same list instance it received.
        return data;
    }

    /**
     * 刷新更多数据
     */
    private void MoreData() {
        String Url = HttpUtils.getBaseUrl() + "sign/v1.1/port_loadCourseware?usercode=" + UserUtils.getUserCode(getContext()) + "&pageSize=" + pageSize + "&page=" + page;
        // Unlike getData, this path shows no dialog and uses a callback instead of the handler.
        HttpUtils.getInstance().get(Url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Restores page so the next bottom swipe retries the same page.
                page--;
                swipyrefreshlayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Call call, String body) {
                swipyrefreshlayout.setRefreshing(false);
                contactGroupBean = JSON.parseObject(body, FileDownload.class);
                // A null parse result returns with the indicator stopped and page left advanced.
                if (contactGroupBean == null) {
                    return;
                }
                haxNext = contactGroupBean.getHasNext();
                if (contactGroupBean != null && contactGroupBean.getStatus().equals("00")) {
                    // A null adapter means no first page was ever bound, so this page becomes the
                    // whole list.
                    if (adapter != null) {
                        adapter.addData(AuditFile(contactGroupBean.getData()));
                    } else {

                        groupList = AuditFile(contactGroupBean.getData());
                        adapter = new CouseDownLoadAdapter(context, groupList, handler);
                        eListView.setAdapter(adapter);
                    }
                } else {
                    ToastUtil.showShort(context, contactGroupBean.getErrMsg());
                }
            }
        });
    }
}
