/*
 * Shows free classrooms grouped by building and lets the user search classrooms by keyword. The
 * building list is fetched once at start, and search results are fetched on demand. Both requests
 * go through xUtils HttpUtils with the base request params and show the shared progress dialog. On
 * success, Gson parses the JSON into the backing lists that the two adapters render. Search
 * results appear in a second ListView that replaces the building list while shown. Both back paths
 * hide it before the activity may finish.
 */
package com.altavex.net.activity.increase;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.adapter.increase.BuildingAdapter;
import com.altavex.net.adapter.increase.ClassroomAdapter;
import com.altavex.net.bean.increase.BuildingData;
import com.altavex.net.bean.increase.Classroom;
import com.altavex.net.bean.increase.ClassroomSearchData;
import com.altavex.net.bean.increase.FreeClassroomData;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.KeyBoardUtils;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_free_classroom)
public class FreeClassroomActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listView;

    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @ViewInject(R.id.tv_public_send)
    private TextView search;

    @ViewInject(R.id.listview_search)
    private ListView listview_search;

    @ViewInject(R.id.search_edt)
    private EditText search_edt;

    @ViewInject(R.id.delete)
    private ImageView delete;

    /**
     * Progress dialog shared by both requests; it is created in init before the first request, so
     * it is non-null whenever a callback dismisses it.
     */
    Dialog dialog;
    BuildingAdapter adapter;
    FreeClassroomData data;
    /**
     * Backing list for adapter; the adapter holds this same instance, so rows change by mutating
     * it and calling notifyDataSetChanged, not by reassigning the field.
     */
    List<BuildingData> list = new ArrayList<BuildingData>();

    ClassroomSearchData data_search;
    /**
     * Search results; cleared and refilled on each successful search, and cleared again whenever
     * the search view is hidden.
     */
    List<Classroom> list_search = new ArrayList<Classroom>();
    /**
     * Null until the first successful search, which is the only way the search list becomes
     * visible; a new adapter is built for every search result.
     */
    ClassroomAdapter search_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before init, because init uses the @ViewInject fields and the
        // @OnClick handlers are bound here.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        title.setText("空闲教室");
        search.setText("搜索");
        search.setVisibility(View.VISIBLE);
        dialog = DialogUtil.getprocessDialog(this, "请稍后...");

        adapter = new BuildingAdapter(list, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Flips the tapped building's fold flag in place and redraws, so a second tap on
                // the same row restores its previous state.
                list.get(position).setIs_fold(
                        !list.get(position).isIs_fold());
                adapter.notifyDataSetChanged();
            }
        });
        search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button shows only while the field has text; after clearEdittext
                // empties the field, this hides it again.
                if (TextUtils.isEmpty(s)) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only call site of getFreeClassroomList, so the building list is requested once per
        // activity creation.
        getFreeClassroomList();
    }

    private String keywords;

    @OnClick(R.id.bt_public_pre)
    private void onBackClick(View view) {
        // The first press while results are showing returns to the building list and resets the
        // query. Only when the search list is hidden does this close the keyboard and finish.
        if (listview_search.isShown()) {
            listview_search.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            search_edt.setText("");
            list_search.clear();
            search_adapter.notifyDataSetChanged();
        } else {
            KeyBoardUtils.closeKeybord(search_edt, FreeClassroomActivity.this);
            finish();
        }
    }

    @OnClick(R.id.search_icon)
    private void onSearchClick(View view) {
        // Every space is removed, so " A 1 " becomes "A1", and input made only of spaces counts as
        // empty and yields the prompt toast instead of a request.
        keywords = search_edt.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(keywords)) {
            ToastUtils.show(FreeClassroomActivity.this, "请输入搜索关键字");
        } else {
            getClassRoomData();
        }
    }

    @OnClick(R.id.delete)
    private void clearEdittext(View view) {
        search_edt.setText("");
    }

    private void getClassRoomData() {
        dialog.show();
        // The keyword is URI-encoded so non-ASCII text and reserved characters such as & or = stay
        // inside the keyword parameter.
        String url = "http://mob.school.example/service/freeClassroom!search?keyword="
                + Uri.encode(keywords);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        // Parser.isSuccessfull decides whether the body is usable; otherwise only
                        // a no-data toast appears and whatever list is on screen stays.
                        if (Parser.isSuccessfull(responseInfo)) {
                            data_search = new Gson().fromJson(
                                    responseInfo.result,
                                    ClassroomSearchData.class);
                            list_search.clear();
                            list_search.addAll(data_search.getData());

                            search_adapter = new ClassroomAdapter(list_search,
                                    FreeClassroomActivity.this);
                            listview_search.setAdapter(search_adapter);
                            // The search list is shown and the building list hidden only after
                            // results arrive, so a failed search leaves the current view
                            // unchanged.
                            listview_search.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            ToastUtils.show(FreeClassroomActivity.this, "没有数据");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastUtils.show(FreeClassroomActivity.this, msg);
                    }
                });
    }

    private void getFreeClassroomList() {
        dialog.show();
        String url = "http://mob.school.example/service/freeClassroom!list";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        if (Parser.isSuccessfull(responseInfo)) {
                            data = new Gson().fromJson(responseInfo.result,
                                    FreeClassroomData.class);
                            // Appends to the list the adapter already holds, then redraws; the
                            // list starts empty because this runs once from init.
                            list.addAll(data.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(FreeClassroomActivity.this, "没有数据");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastUtils.show(FreeClassroomActivity.this, msg);
                    }
                });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key on press consumes the event when results are showing and restores
        // the building list, but unlike the title-bar button it keeps the typed query. Otherwise
        // it finishes and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (listview_search.isShown()) {
                list_search.clear();
                search_adapter.notifyDataSetChanged();
                listview_search.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
