/*
 * Runs the map search screen: a keyword box, department icons, search history and result lists,
 * with the user's choice returned to the caller through setResult. initData reads the zone id and
 * the isShowDepartment flag from the Intent and asks the presenter for departments, hot items and
 * history. These come back through showTypeView, setHotList and setHistory. Typed searches and
 * department taps go to presenter.startLocation, and its answers arrive as organizations via
 * setResult(List), as points via setSearchReslut, or via noneResult. Item and button taps finish
 * the activity with result code 100, 102 or 103, depending on what was picked.
 */
package com.zalmevex.school.map.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.cache.ACache;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.DepartmentBean;
import com.zalmevex.school.map.bean.OrganizationBean;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.bean.SearchResultBean;
import com.zalmevex.school.map.presenter.MapSearchPresenter;
import com.zalmevex.school.map.viewInterface.MapSearchInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapSearchActivity extends BaseActivity implements MapSearchInterface, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private GridView departmentView;
    private ListView historyListView;
    private IconView back;
    private IconView searchDel;
    private IconView searchBtn;
    private EditText editSearch;
    private RelativeLayout relaSearch;
    private ListView resultListView, hotListView;
    private MapSearchPresenter presenter;
    private ImageView errorImg;
    /**
     * Container shown while no results are on screen. onBackPressed uses its visibility to decide
     * between returning to it and closing the screen.
     */
    private LinearLayout includeLayout;
    private View line;
    /**
     * Last location fix received on EventBus, longitude at index 0 and latitude at index 1. It
     * stays 0,0 until a fix arrives.
     */
    private double[] locLanlat = new double[2];
    private TextView clearHistory;
    private ImageView guideImage;


    @Override
    public int getLayout() {
        return R.layout.details_search_layout;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();
        // Registered before initData runs so location events reach this screen; onDestroy
        // unregisters before super.onDestroy.
        EventBus.getDefault().register(this);

        back = findViewById(R.id.back);
        searchDel = findViewById(R.id.search_del);
        searchBtn = findViewById(R.id.search_btn);
        editSearch = findViewById(R.id.search_edit);
        relaSearch = findViewById(R.id.rela_search);
        historyListView = findViewById(R.id.history_list_view);
        hotListView = findViewById(R.id.hot_list_view);
        departmentView = findViewById(R.id.department_view);
        errorImg = findViewById(R.id.error_img);
        includeLayout = findViewById(R.id.include_view);
        resultListView = findViewById(R.id.result_list_view);
        line = (View) findViewById(R.id.line);
        clearHistory = findViewById(R.id.clear_history);
        guideImage = findViewById(R.id.guide_image);

        back.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchDel.setOnClickListener(this);
        departmentView.setOnItemClickListener(this);
        editSearch.addTextChangedListener(this);
        resultListView.setOnItemClickListener(this);
        historyListView.setOnItemClickListener(this);
        guideImage.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
    }

    /**
     * Delivered on the main thread. A null result leaves the previous values in locLanlat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        if (mixLocationResult != null) {
            locLanlat[0] = mixLocationResult.longitude;
            locLanlat[1] = mixLocationResult.latitude;
        }
    }

    /**
     * A location failure only shows a short toast; no other state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> integerArrayList) {
        ToastUtil.showShort(getContext(), "定位失败");
    }

    @Override
    public Presenter initData() {
        presenter = new MapSearchPresenter(this);

        Intent intent = this.getIntent();
        presenter.setZoneid(intent.getStringExtra("zoneid"));
        presenter.requestParentDepartments();
        presenter.getHotAndHistory();
        // The guide image shows while the cache holds nothing under "MapSearchGuide". onClick
        // stores a value there when the guide is tapped, so it appears only until first dismissed.
        if(TextUtils.isEmpty(ACache.get(getApplicationContext()).getAsString("MapSearchGuide"))){
            guideImage.setVisibility(View.VISIBLE);
        }else {
            guideImage.setVisibility(View.GONE);

        }

        // The department grid and its divider default to visible when the caller sets no
        // "isShowDepartment" extra.
        if (getIntent().getBooleanExtra("isShowDepartment", true)) {
            departmentView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

        } else {
            departmentView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        return presenter;
    }

    @Override
    public void showTypeView(List<DepartmentBean> departmentBeens) {
        QuickAdapter<DepartmentBean> quickAdapter = new QuickAdapter<DepartmentBean>(getContext(), R.layout.mapsearch_department_item, departmentBeens) {
            @Override
            protected void convert(BaseAdapterHelper helper, DepartmentBean item) {
                helper.setText(R.id.name, item.getParentDeptname());
                // The item's icon is appended to URLUtil.rootURL to form the image address.
                helper.setImageUrl(R.id.image, URLUtil.rootURL + item.getIcon());
            }
        };
        departmentView.setAdapter(quickAdapter);

    }

    //显示搜索结果
    @Override
    public void setResult(List<OrganizationBean> organizationBeanList) {
        resultListView.setVisibility(View.VISIBLE);
        errorImg.setVisibility(View.GONE);
        includeLayout.setVisibility(View.GONE);
        QuickAdapter<OrganizationBean> quickAdapter = new QuickAdapter<OrganizationBean>(getContext(), R.layout.map_search_result_item, organizationBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final OrganizationBean item) {
                // Empty names and addresses are written as empty text, so each row's fields are
                // always set, whatever the bean holds.
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        helper.setText(R.id.name, item.getName());
                    } else {
                        helper.setText(R.id.name, "");
                    }

                    if (!TextUtils.isEmpty(item.getAddress())) {
                        helper.setText(R.id.community, item.getAddress());
                    } else {
                        helper.setText(R.id.community, "");
                    }

                    helper.setOnClickListener(R.id.call_phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(item.getTelephone())) {
                                presenter.callPhone(item.getTelephone());
                            } else {
                                ToastUtil.showShort(MapSearchActivity.this.getContext(), "无电话号码");
                            }

                        }
                    });
                    // Distance needs both a coordinate and a device position from
                    // MapUtils.getLatlon; otherwise the row shows "0". A coordinate "[a,b]" is
                    // split and passed to GetDistance as b then a, followed by getLatlon()[0] and
                    // getLatlon()[1].
                    if (!TextUtils.isEmpty(item.getCoordinate()) && MapUtils.getLatlon() != null) {
                        String[] str = item.getCoordinate().replace("[", "").replace("]", "").split(",");
                        String distance = MapUtils.GetDistance(Double.parseDouble(str[1]), Double.parseDouble(str[0]),
                                MapUtils.getLatlon()[0], MapUtils.getLatlon()[1]);

                        helper.setText(R.id.distance, distance);
                    } else {
                        helper.setText(R.id.distance, "0");
                    }


                    // Navigation proceeds only when the organization has a coordinate. It then
                    // returns the bean under "OrganizationBean" with result code 102 and closes
                    // the screen; otherwise a toast is shown.
                    helper.setOnClickListener(R.id.navigation, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(item.getCoordinate())) {
                                Intent intent = new Intent();
                                intent.putExtra("OrganizationBean", (Serializable) item);
                                MapSearchActivity.this.setResult(102, intent);
                                MapSearchActivity.this.finish();
                            } else {
                                ToastUtil.showShort(MapSearchActivity.this.getContext(), "无导航数据");
                            }

                        }
                    });
                }
            }
        };
        resultListView.setAdapter(quickAdapter);


    }

    @Override
    public void noneResult() {
        errorImg.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
        includeLayout.setVisibility(View.GONE);
    }

    @Override
    public void setHotList(List<String> hotList) {
    }

    @Override
    public void setHistory(List<SearchBean> historyies) {
        // An empty history hides the clear button. A non-empty one leaves its visibility as it
        // was.
        if (historyies.size() == 0) {
            clearHistory.setVisibility(View.GONE);
        }
        QuickAdapter<SearchBean> quickAdapter = new QuickAdapter<SearchBean>(getContext(), R.layout.type_search_list_item, historyies) {
            @Override
            protected void convert(BaseAdapterHelper helper, SearchBean item) {
                helper.setText(R.id.title, item.getName());
                helper.setImageResource(R.id.image, R.drawable.sj);
            }
        };
        historyListView.setAdapter(quickAdapter);
    }

    @Override
    public void setSearchReslut(List<SearchResultBean> searchResluts) {
        // Showing results hides both the include layout and the error image, the reverse of what
        // onBackPressed does.
        resultListView.setVisibility(View.VISIBLE);
        includeLayout.setVisibility(View.GONE);
        errorImg.setVisibility(View.GONE);
        QuickAdapter<SearchResultBean> quickAdapter = new QuickAdapter<SearchResultBean>(getContext(), R.layout.map_search_result_item, searchResluts) {
            @Override
            protected void convert(BaseAdapterHelper helper, final SearchResultBean item) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        helper.setText(R.id.name, item.getName());
                    } else {
                        helper.setText(R.id.name, "");
                    }
                    // Same distance rule as setResult: "0" when either the coordinate or the
                    // device position is missing, otherwise GetDistance with the coordinate's
                    // second part first.
                    if (!TextUtils.isEmpty(item.getCoordinate()) && MapUtils.getLatlon() != null) {
                        String[] str = item.getCoordinate().replace("[", "").replace("]", "").split(",");
                        String distance = MapUtils.GetDistance(Double.parseDouble(str[1]), Double.parseDouble(str[0]),
                                MapUtils.getLatlon()[0], MapUtils.getLatlon()[1]);
                        helper.setText(R.id.distance, distance);
                    } else {
                        helper.setText(R.id.distance, "0");
                    }

                    // Rows without a coordinate get a null listener, which removes any listener
                    // the row view already had. With a coordinate, tapping returns the bean under
                    // "SearchResultBean" with code 103.
                    if (!TextUtils.isEmpty(item.getCoordinate())) {
                        helper.setOnClickListener(R.id.navigation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("SearchResultBean", item);
                                MapSearchActivity.this.setResult(103, intent);
                                MapSearchActivity.this.finish();
                            }
                        });
                    } else {
                        helper.setOnClickListener(R.id.navigation, null);
                    }
                }


            }
        };
        resultListView.setAdapter(quickAdapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            finish();
        } else if (viewId == R.id.search_del) {
            editSearch.setText("");
        } else if (viewId == R.id.search_btn) {
            // Typed text goes to startLocation with true; department taps in onItemClick pass the
            // department pid with false.
            presenter.startLocation(editSearch.getText().toString(), true);
        } else if (viewId == R.id.guide_image) {
            guideImage.setVisibility(View.GONE);
            // Storing any non-empty value under this key keeps initData from showing the guide
            // again.
            ACache.get(getContext()).put("MapSearchGuide","true");
        } else if (viewId == R.id.clear_history) {
            // The button is hidden right away rather than waiting for setHistory to report an
            // empty list.
            presenter.clearHistory();
            clearHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hiding the keyboard first means every item tap, in any of the three lists, dismisses it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

        int viewId = parent.getId();
        if (viewId == R.id.department_view) {
            QuickAdapter<DepartmentBean> quickAdapter = (QuickAdapter) departmentView.getAdapter();
            DepartmentBean bean = quickAdapter.getItem(position);
            presenter.startLocation(bean.getPid(), false);
        } else if (viewId == R.id.result_list_view) {
            Intent intent = new Intent();
            // The result list can hold OrganizationBean rows from setResult or SearchResultBean
            // rows from setSearchReslut. The adapter is therefore read as Object, and the item's
            // type picks the branch.
            QuickAdapter<Object> quickSearchAdapter = (QuickAdapter) resultListView.getAdapter();
            ArrayList<SearchBean> listBean = new ArrayList<>();
            if (quickSearchAdapter.getItem(position) instanceof OrganizationBean) {
                OrganizationBean organizationBean = (OrganizationBean) quickSearchAdapter.getItem(position);
                if (organizationBean != null) {
                    SearchBean searchBean = new SearchBean();
                    // Organization rows map gid to id and address to addressName. Search-result
                    // rows below set no address.
                    searchBean.setId(organizationBean.getGid());
                    searchBean.setName(organizationBean.getName());
                    searchBean.setContent(organizationBean.getContent());
                    searchBean.setAddressName(organizationBean.getAddress());

                    if (!TextUtils.isEmpty(organizationBean.getCoordinate())) {
                        // The coordinate keeps its stored order: "[120.1,30.2]" becomes location
                        // {120.1, 30.2}. A missing coordinate leaves the location unset.
                        String[] strs = organizationBean.getCoordinate().replace("[", "").replace("]", "").split(",");
                        double[] locations = {Double.parseDouble(strs[0]), Double.parseDouble(strs[1])};
                        searchBean.setLocation(locations);
                    }
                    listBean.add(searchBean);
                }

            } else {
                SearchResultBean item = (SearchResultBean) quickSearchAdapter.getItem(position);
                if (item != null) {
                    SearchBean searchBean = new SearchBean();
                    searchBean.setContent(item.getContent());
                    searchBean.setId(item.getId());
                    searchBean.setName(item.getName());

                    if (!TextUtils.isEmpty(item.getCoordinate())) {
                        String[] strs = item.getCoordinate().replace("[", "").replace("]", "").split(",");
                        double[] locations = {Double.parseDouble(strs[0]), Double.parseDouble(strs[1])};
                        searchBean.setLocation(locations);
                    }

                    listBean.add(searchBean);
                }
            }
            // Only the picked item is added to history. If the item was null, the list stays empty
            // and an empty SearchBeans list is still returned with code 100.
            if (listBean.size() != 0) {
                presenter.addHistory(listBean.get(0));
            }
            intent.putExtra("SearchBeans", listBean);
            setResult(100, intent);
            finish();
        } else if (viewId == R.id.history_list_view) {
            // A history tap returns the saved SearchBean as a one-item list, with the same key and
            // result code as a result-list pick, and does not add it to history again.
            QuickAdapter<SearchBean> adapter = (QuickAdapter<SearchBean>) historyListView.getAdapter();
            SearchBean item = adapter.getItem(position);
            Intent intent1 = new Intent();
            ArrayList<SearchBean> beans = new ArrayList<>();
            beans.add(item);
            intent1.putExtra("SearchBeans", beans);
            setResult(100, intent1);
            finish();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Clearing the text hides the error image and both buttons, but leaves any result list
        // visible.
        if (TextUtils.isEmpty(str)) {
            errorImg.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            searchDel.setVisibility(View.GONE);
        } else {
            searchBtn.setVisibility(View.VISIBLE);
            searchDel.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first returns from results or the error image to the include layout. It closes the
        // screen only when that layout is already showing.
        if (includeLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            includeLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            errorImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops location events from reaching this screen
        // once teardown begins.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
