/*
 * Shows facilities near the polygon id from the intent in a grid that NearFacilitiesPresenter
 * fills page by page. The flow matches the course list: a pull from the top reloads through
 * initCourseList, and a pull from the bottom appends through addCourseList or ends in noData.
 * initData depends on the grid that initView finds. A tapped cell opens seeLocationActivity with
 * the facility's floor, coordinates and point name.
 */
package com.zalmevex.school.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.NearFacilitiyBean;
import com.zalmevex.school.map.presenter.NearFacilitiesPresenter;
import com.zalmevex.school.map.viewInterface.NearFacilitiesInterface;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class NearFacilitiesListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, NearFacilitiesInterface, AdapterView.OnItemClickListener {

    private SwipyRefreshLayout swipyRefreshLayout;
    private GridView gridView;
    private ArrayAdapter<NearFacilitiyBean> adapter;
    private NearFacilitiesPresenter presenter;

    @Override
    public int getLayout() {
        return R.layout.activity_near_facilities_list;
    }

    @Override
    public void initView(View mView) {
        setTitle("附近设施");
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        swipyRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new NearFacilitiesPresenter(this);
        // simple_list_item_1 shows each item's toString() as its cell text.
        adapter = new ArrayAdapter<NearFacilitiyBean>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<NearFacilitiyBean>(5));
        gridView.setAdapter(adapter);
        // When the extra is missing, the presenter gets 0.
        long polygonid = getIntent().getLongExtra("polygonid", 0L);
        presenter.setPolygonid(polygonid);
        presenter.requestInitData();
        // The dialog is closed in initCourseList, so it stays up until the first page arrives.
        CustomProgressDialog.createDialog(getActivity(), "加载中");
        return presenter;
    }

    @Override
    public void initCourseList(List<NearFacilitiyBean> nearFacilitiyBeanList) {
        // Clears the grid first, so a reload replaces the rows rather than appending to them.
        adapter.clear();
        adapter.addAll(nearFacilitiyBeanList);
        swipyRefreshLayout.setRefreshing(false);
        CustomProgressDialog.disMissDialog();
    }

    @Override
    public void addCourseList(List<NearFacilitiyBean> nearFacilitiyBeanList) {
        // Appends the next page after the rows already shown.
        adapter.addAll(nearFacilitiyBeanList);
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void noData() {
        // Only stops the spinner and tells the user there is no further page.
        ToastUtil.showShort(getContext(), "无下一页");
        swipyRefreshLayout.setRefreshing(false);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayAdapter<NearFacilitiyBean> adapter = (ArrayAdapter<NearFacilitiyBean>) parent.getAdapter();
        NearFacilitiyBean nearFacilitiyBean = adapter.getItem(position);
        Intent intent = new Intent(getContext(), seeLocationActivity.class);
        intent.putExtra("floor", nearFacilitiyBean.getFloor());
        // Parses the "lon,lat" string into {lon, lat}. For example, "116.3,39.9" becomes {116.3,
        // 39.9}. A value with no comma, or with a part that is not a number, throws.
        double[] map = new double[]{Double.parseDouble(nearFacilitiyBean.getLonlat().split(",")[0]), Double.parseDouble(nearFacilitiyBean.getLonlat().split(",")[1])};
        intent.putExtra("map", map);
        intent.putExtra("name", nearFacilitiyBean.getPointname());
        startActivity(intent);
    }
}
