package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.altavex.net.R;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** Searches the user's notices by a keyword in the title or content; a row opens the notice. */
@ContentView(R.layout.report_list_screen)
public class SearchActivityMsg extends NoticeActivity {

    @ViewInject(R.id.report_search_bar)
    private View mSearchBar;

    @ViewInject(R.id.report_search_key)
    private EditText mKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText("搜索通知");
        mSearchBar.setVisibility(View.VISIBLE);
        mListView.setPullRefreshEnable(false);
    }

    /** Nothing is listed before a search; a search is run again on return. */
    @Override
    void load() {
        if (!keywords.isEmpty()) {
            super.load();
        }
    }

    @OnClick(R.id.report_search_go)
    private void onSearchClick(View v) {
        keywords = mKey.getText().toString().trim();
        if (keywords.isEmpty()) {
            ToastUtils.show(this, "请输入关键字");
            return;
        }
        onRefresh();
    }
}
