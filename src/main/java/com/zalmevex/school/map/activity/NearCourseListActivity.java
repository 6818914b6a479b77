/*
 * Lists courses near the polygon id passed in the intent, with the rows filled page by page by
 * NearCoursePresenter. initData uses the list view found in initView, so it must run after
 * initView. A pull from the top calls requestInitData, whose reply goes to initCourseList and
 * replaces the rows. A pull from the bottom calls requestAddData, whose reply appends rows through
 * addCourseList or shows noData when nothing is left. Tapping a row opens seeLocationActivity with
 * the course's floor, coordinates and name.
 */
package com.zalmevex.school.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.NearCourseBean;
import com.zalmevex.school.map.presenter.NearCoursePresenter;
import com.zalmevex.school.map.viewInterface.NearCourseListInterface;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class NearCourseListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, NearCourseListInterface, AdapterView.OnItemClickListener {

    private SwipyRefreshLayout swipyRefreshLayout;
    private ListView listView;

    private NearCoursePresenter presenter;
    private QuickAdapter<NearCourseBean> adapter;

    @Override
    public int getLayout() {
        return R.layout.activity_near_course_list;
    }

    @Override
    public void initView(View mView) {
        setTitle("附近课程");
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        swipyRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new NearCoursePresenter(this);
        // Starts empty, with room for 5 rows; each row shows the course name, classroom, time and
        // term.
        adapter = new QuickAdapter<NearCourseBean>(getContext(), R.layout.near_course_item, new ArrayList<NearCourseBean>(5)) {
            @Override
            protected void convert(BaseAdapterHelper helper, NearCourseBean item) {
                helper.setText(R.id.name, item.getCoursename());
                helper.setText(R.id.location, item.getClassroom());
                helper.setText(R.id.datetime, item.getTime());
                helper.setText(R.id.term, item.getSemaster());
            }
        };
        listView.setAdapter(adapter);
        // When the extra is missing, the presenter gets 0.
        long polygonid = getIntent().getLongExtra("polygonid", 0L);
        presenter.setPolygonid(polygonid);
        presenter.requestInitData();
        // The dialog is closed in initCourseList, so it stays up until the first page arrives.
        CustomProgressDialog.createDialog(getActivity(), "加载中");
        return presenter;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            presenter.requestInitData();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            presenter.requestAddData();
        }
    }

    @Override
    public void initCourseList(List<NearCourseBean> courseBeanList) {
        // Replaces every row, so a pull from the top starts again from the first page.
        adapter.replaceAll(courseBeanList);
        swipyRefreshLayout.setRefreshing(false);
        CustomProgressDialog.disMissDialog();
    }

    @Override
    public void addCourseList(List<NearCourseBean> courseBeanList) {
        adapter.addAll(courseBeanList);
        swipyRefreshLayout.setRefreshing(false);
    }

    /**
     * Stops the spinner without touching the rows already shown.
     */
    @Override
    public void noData() {
        ToastUtil.showShort(getContext(), "无下一页");
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuickAdapter<NearCourseBean> adapter = (QuickAdapter<NearCourseBean>) parent.getAdapter();
        NearCourseBean nearCourseBean = adapter.getItem(position);
        Intent intent = new Intent(getContext(), seeLocationActivity.class);
        intent.putExtra("floor", nearCourseBean.getFloor());

        // Splits the "lon,lat" string and parses both parts. For example, "116.3,39.9" becomes
        // {116.3, 39.9}. A value with no comma, or with a part that is not a number, throws.
        double[] map = new double[]{Double.parseDouble(nearCourseBean.getLonlat().split(",")[0]), Double.parseDouble(nearCourseBean.getLonlat().split(",")[1])};

        intent.putExtra("map", map);
        intent.putExtra("name", nearCourseBean.getCoursename());
        startActivity(intent);
    }
}
