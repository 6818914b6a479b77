/*
 * Monitor list screen that switches between three displays: a grouped list of all marks, a flat
 * list of search results, and a no-result hint. The ZONEID and MID extras are sent to a
 * MonitorMarkListPresenter. The presenter answers through setMarkList, setSearchResult or
 * noResult, and each of these leaves exactly one of the three views visible. Tapping a search
 * result opens MonitorInfoActivity with that point's id. The search bar can be shown or hidden,
 * cleared, or submitted through the presenter.
 */
package com.zalmevex.school.thematic.map.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.thematic.map.R;
import com.zalmevex.school.thematic.map.adapter.MonitorMarkAdapter;
import com.zalmevex.school.thematic.map.bean.MonitorMarkBean;
import com.zalmevex.school.thematic.map.bean.MonitorMarkChildBean;
import com.zalmevex.school.thematic.map.presenter.MonitorMarkListPresenter;
import com.zalmevex.school.thematic.map.viewInterface.MonitorMarkListInterface;

import java.util.List;

public class MonitorMarkListActivity extends BaseActivity implements View.OnClickListener, MonitorMarkListInterface, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
    private MonitorMarkListPresenter presenter;

    private RelativeLayout relaSearch;//展开搜索框的控件
    private IconView searchChange;
    private ExpandableListView expandableListView;
    private ListView searchList;//搜索结果列表
    private TextView noResult;//没有搜索结果的时候的提示
    private IconView search;
    private EditText searchEdit;
    private TextView searchDel;
    private ImageView back;

    @Override
    public int getLayout() {
        return R.layout.activity_monitor_video_list;
    }

    @Override
    public void initView(View mView) {
        // The toolbar is hidden because the layout supplies its own back button, which is wired to
        // finish() below.
        hideToolBar();
        setTitle("实时监控");
        relaSearch = (RelativeLayout) findViewById(R.id.rela_search);
        searchChange = (IconView) findViewById(R.id.monitor_search_change);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        searchList = (ListView) findViewById(R.id.search_result_list);
        noResult = (TextView) findViewById(R.id.no_result);
        search = (IconView) findViewById(R.id.search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchDel = (TextView) findViewById(R.id.search_del);
        back = (ImageView) findViewById(R.id.back);
        searchChange.setOnClickListener(this);
        searchList.setOnItemClickListener(this);
        expandableListView.setOnChildClickListener(this);
        search.setOnClickListener(this);
        searchDel.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new MonitorMarkListPresenter(this);
        Intent intent = getIntent();
        // Both extras go to the presenter unchecked; the full grouped list comes back through
        // setMarkList.
        presenter.requestList(intent.getStringExtra("ZONEID"), intent.getStringExtra("MID"));
        return presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.monitor_search_change) {
            // Only GONE counts as closed, so any other visibility state is treated as open and
            // collapses the bar. The toggle icon flips to match.
            if (relaSearch.getVisibility() == View.GONE) {
                relaSearch.setVisibility(View.VISIBLE);
                searchChange.setText(R.string.icon_upward);
            } else {
                relaSearch.setVisibility(View.GONE);
                searchChange.setText(R.string.icon_search);
            }
        } else if (id == R.id.search) {
            String s = searchEdit.getText().toString();
            // Empty text shows a toast and never reaches the presenter, so search is only called
            // with a non-empty string.
            if (TextUtils.isEmpty(s)) {
                ToastUtil.showShort(getContext(), "请输入搜索内容");
            } else {
                presenter.search(s);
            }
        } else if (id == R.id.search_del) {
            // Clearing does not request the list again. It only reveals the expandable list, which
            // keeps whatever adapter setMarkList last gave it.
            searchEdit.setText("");
            expandableListView.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
        } else if (id == R.id.back) {
            finish();
        }
    }

    //获取全部的列表
    @Override
    public void setMarkList(List<MonitorMarkBean> markList) {
        // Showing the grouped list also hides any earlier search results or no-result hint.
        expandableListView.setVisibility(View.VISIBLE);
        noResult.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        expandableListView.setAdapter(new MonitorMarkAdapter(getContext(), markList));
    }

    //设置搜索结果
    @Override
    public void setSearchResult(List<MonitorMarkChildBean> result) {
        // Search results hide the grouped list, but its adapter stays attached so that clearing
        // the search can show it again.
        expandableListView.setVisibility(View.GONE);
        noResult.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        // Result rows reuse the child row layout of the grouped list and fill only the mark name.
        QuickAdapter<MonitorMarkChildBean> adapter = new QuickAdapter<MonitorMarkChildBean>(getContext(), R.layout.monitor_video_child_item, result) {
            @Override
            protected void convert(BaseAdapterHelper helper, MonitorMarkChildBean item) {
                helper.setText(R.id.mark_name, item.getName());
            }
        };
        searchList.setAdapter(adapter);
    }

    @Override
    public void noResult() {
        // Neither list adapter is touched here, so both keep their previous data while hidden.
        expandableListView.setVisibility(View.GONE);
        noResult.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
    }

    //搜索结果点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter that is currently attached, so the position matches
        // the search row that was tapped.
        MonitorMarkChildBean childBean = (MonitorMarkChildBean) parent.getAdapter().getItem(position);
        // The point id is appended to an empty string so it travels as a String, because
        // MonitorInfoActivity reads "ID" with getStringExtra. For example, a pointid of 12 is sent
        // as "12".
        startActivity(new Intent(getContext(), MonitorInfoActivity.class).putExtra("ID", "" + childBean.getPointid()));
    }

    //全部列表点击
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MonitorMarkBean monitorMarkBean = (MonitorMarkBean) parent.getExpandableListAdapter().getGroup(groupPosition);
        // A group with an empty child list returns before get(childPosition) is called.
        if (monitorMarkBean.getChild().size() == 0) {
            return false;
        }
        MonitorMarkChildBean childBean = monitorMarkBean.getChild().get(childPosition);
        // Returning false reports the click as not consumed, so ExpandableListView's default
        // handling still applies.
        return false;
    }
}
