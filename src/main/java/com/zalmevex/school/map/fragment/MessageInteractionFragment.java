/*
 * Shows one map area's header with its name and distance, and below it a row of tabs over a
 * ViewPager of module pages built from one server response. initData reads the polygonid, name and
 * coordinates from the arguments and asks MessageInteractionPresenter for the module info with the
 * user's code. The presenter replies through setInterationModel, which appends pages to
 * fragmentList and entries to tabs, then installs the grid adapter and the pager adapter. Each tab
 * entry is a String array holding a name, an icon for the image loader and a "1"/"0" selected
 * flag. Tapping a tab or scrolling the pager rewrites those flags. The navigation icon and the
 * distance text both start navigation to the stored coordinates.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.NavigationOptionsActivity;
import com.zalmevex.school.map.adapter.FragmentListPageAdapter;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.NavigationBean;
import com.zalmevex.school.map.bean.NearCourseBean;
import com.zalmevex.school.map.bean.NearFacilitiyBean;
import com.zalmevex.school.map.bean.NearPeopleBean;
import com.zalmevex.school.map.presenter.MessageInteractionPresenter;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.viewInterface.MessageInteractionInterface;

import java.util.ArrayList;
import java.util.List;

public class MessageInteractionFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, MessageInteractionInterface, AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView modelGridView;
    private ViewPager mViewPager;
    private MessageInteractionPresenter presenter;
    /**
     * Pages in the order they were added. setViewPagers hands this list to the pager adapter, and
     * onItemClick uses a tab's position as the page index.
     */
    private List<Fragment> fragmentList;
    /**
     * Tab entries of {name, icon, flag}. The same list object backs the grid adapter, so
     * onItemClick and onPageScrolled change the flags in place.
     */
    private List<String[]> tabs;
    private long polygonid;
    private TextView textName;
    private RelativeLayout relaLoading;
    private RelativeLayout relaReload;
    private TextView distance;
    /**
     * Coordinates from the arguments. onClick uses [0] as longitude and [1] as latitude.
     */
    private double[] map;
    private IconView navigaImg;
    /**
     * Returning true from its touch listener consumes every touch on the header, so it never
     * reaches the views below.
     */
    private RelativeLayout relaHead;

    @Override
    public int getLayout() {
        return R.layout.fragment_map_info_show;
    }

    @Override
    public void initView(View mView) {
        modelGridView = (GridView) mView.findViewById(R.id.model_list_view);
        modelGridView.setOnItemClickListener(this);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        textName = (TextView) mView.findViewById(R.id.name);
        relaLoading = (RelativeLayout) mView.findViewById(R.id.rela_loading);
        relaReload = (RelativeLayout) mView.findViewById(R.id.rela_reload);
        navigaImg = (IconView) mView.findViewById(R.id.view7);
        distance = (TextView) mView.findViewById(R.id.distance);
        relaReload.setOnClickListener(this);
        navigaImg.setOnClickListener(this);
        distance.setOnClickListener(this);
        relaHead = (RelativeLayout) mView.findViewById(R.id.rela_head);
        relaHead.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public Presenter initData() {
        presenter = new MessageInteractionPresenter(this);
        // Both lists are created fresh here, before the request that fills them is sent.
        fragmentList = new ArrayList<>(3);
        tabs = new ArrayList<>(3);
        Bundle bundle = getArguments();
        polygonid = bundle.getLong("polygonid", 0);
        String name = bundle.getString("name", "");
        textName.setText(name);
        setDistance(bundle);
        // The presenter answers with setInterationModel on success, or showReloadPage otherwise.
        presenter.requestModelInfo(polygonid, UserUtils.getUserCode(getContext()));
        return presenter;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter is the QuickAdapter built in setTabs. Its items are the same arrays
        // as in tabs.
        QuickAdapter<String[]> adapter = (QuickAdapter<String[]>) parent.getAdapter();
        // Marks only the tapped tab with "1". Tapping position 1 of three tabs leaves the flags as
        // "0", "1", "0".
        for (int i = 0; i < adapter.getCount(); i++) {
            String[] strings = adapter.getItem(i);
            if (i == position) {
                strings[2] = "1";
            } else {
                strings[2] = "0";
            }
        }
        // Invalidating the adapter makes every row redraw, so each bottom line follows its new
        // flag.
        adapter.notifyDataSetInvalidated();
        mViewPager.setCurrentItem(position);
    }

    private void setDistance(Bundle bundle) {
        map = bundle.getDoubleArray("map");
        if (MapUtils.getLatlon() != null) {
            // The area's point is passed as map[1], map[0] first, followed by the current position
            // as [0], [1].
            String d = MapUtils.GetDistance(map[1], map[0], MapUtils.getLatlon()[0], MapUtils.getLatlon()[1]);
            distance.setText(d);
        } else {
            // Without a current position, the distance text falls back to "0m".
            distance.setText("0m");
        }
    }

    @Override
    public void setInterationModel(JSONObject models) {
        // The server's polygonname replaces the name taken from the arguments.
        textName.setText(models.getString("polygonname"));
        JSONArray data = models.getJSONArray("data");
        ArrayList<NearCourseBean> nearCourseBean = null;
        ArrayList<NearFacilitiyBean> nearFacilitiyBean = null;
        ArrayList<NearPeopleBean> nearPeopleBean = null;
        String[] nearbyTab = null;
        // The loop fills tabs and fragmentList directly for dynamic and activity, but only records
        // the nearby data so it can be added after the loop.
        for (int i = 0; i < data.size(); i++) {
            JSONObject child = data.getJSONObject(i);
            // Only modules with display 1 get a tab, in the order the server lists them, except
            // nearby, whose tab is added last. Dynamic starts selected ("1") and the others start "0".
            if (child.getIntValue("display") == 1) {
                if (child.getString("enname").equals("dynamic")) {
                    tabs.add(new String[]{child.getString("name"), child.getString("icon"), "1"});
                    // The childData array is serialized and parsed back into a list of beans. The
                    // module's hasNext value is passed on to the page.
                    setDynamicFragment(JSON.parseObject(child.getJSONArray("childData").toJSONString(), new TypeReference<ArrayList<DynamicActivitiesListBean>>() {
                            }),
                            child.getIntValue("hasNext")
                    );
                }
                if (child.getString("enname").equals("activity")) {
                    tabs.add(new String[]{child.getString("name"), child.getString("icon"), "0"});
                    setActivityFragment(JSON.parseObject(child.getJSONArray("childData").toJSONString(), new TypeReference<ArrayList<DynamicActivitiesListBean>>() {
                            }),
                            child.getIntValue("hasNext")
                    );
                }
                if (child.getString("enname").equals("nearby")) {
                    // The nearby module expects at least three children. Index 0 holds courses
                    // under "childData", index 1 facilities under "data", and index 2 people under
                    // "data".
                    JSONArray childData = child.getJSONArray("childData");
                    nearCourseBean = JSON.parseObject(childData.getJSONObject(0).getJSONArray("childData").toJSONString(), new TypeReference<ArrayList<NearCourseBean>>() {
                    });
                    nearFacilitiyBean = JSON.parseObject(childData.getJSONObject(1).getJSONArray("data").toJSONString(), new TypeReference<ArrayList<NearFacilitiyBean>>() {
                    });
                    nearPeopleBean = JSON.parseObject(childData.getJSONObject(2).getJSONArray("data").toJSONString(), new TypeReference<ArrayList<NearPeopleBean>>() {
                    });
                    nearbyTab = new String[]{child.getString("name"), child.getString("icon"), "0"};
                }
            }
        }
        // The nearby page and its tab are added after the loop, so they always follow the dynamic
        // and activity pages, whatever their position in the data.
        setNeabyFragment(nearCourseBean, nearFacilitiyBean, nearPeopleBean);
        // The nearby tab is added only when a displayed nearby module was found.
        if (nearbyTab != null) {
            tabs.add(nearbyTab);
        }
        setTabs();
        setViewPagers();
    }

    @Override
    public void showReloadPage() {
        relaReload.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingView() {
        relaLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
        relaLoading.setVisibility(View.GONE);
    }

    private void setDynamicFragment(ArrayList<DynamicActivitiesListBean> listBeen, int hasNext) {
        // A null list adds no page. The matching tab entry was already added by the caller.
        if (listBeen != null) {
            MapDynamicFragment fragment = new MapDynamicFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("polygonid", polygonid);
            // The page receives the area id, the hasNext value and the first list, each under its
            // own key.
            bundle.putInt("hasNext", hasNext);
            bundle.putParcelableArrayList("dynamic", listBeen);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }

    private void setActivityFragment(ArrayList<DynamicActivitiesListBean> listBeen, int hasNext) {
        if (listBeen != null) {
            MapActivitiesFragment fragment = new MapActivitiesFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("polygonid", polygonid);
            bundle.putInt("hasNext", hasNext);
            bundle.putParcelableArrayList("activity", listBeen);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }


    private void setNeabyFragment(ArrayList<NearCourseBean> nearCourseBean, ArrayList<NearFacilitiyBean> nearFacilitiyBean,
                                  ArrayList<NearPeopleBean> nearPeopleBean) {
        // The nearby page is created when at least one of the three lists is present. Lists that
        // are null are still put into the bundle as null.
        if (nearCourseBean != null || nearFacilitiyBean != null || nearPeopleBean != null) {
            MapNearByFragment fragment = new MapNearByFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("nearby", nearCourseBean);
            bundle.putParcelableArrayList("point", nearFacilitiyBean);
            bundle.putParcelableArrayList("user", nearPeopleBean);
            bundle.putLong("polygonid", polygonid);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }

    private void setTabs() {
        // When the fragment is no longer attached to an activity, no tab adapter is installed and
        // the grid is left unchanged.
        if (getActivity() != null) {
            QuickAdapter<String[]> adapter = new QuickAdapter<String[]>(getContext(), R.layout.map_model_item, tabs) {
                @Override
                protected void convert(BaseAdapterHelper helper, String[] item) {
                    helper.setText(R.id.item_name, item[0]);
                    XutilsImageLoader.getInstance().setIamageLoader(MessageInteractionFragment.this, (ImageView) helper.getView(R.id.item_image), item[1]);
                    // Only the tab whose flag is "1" shows its bottom line as a selection marker.
                    if (item[2].equals("0"))
                        helper.setVisible(R.id.bottom_line, false);
                    else
                        helper.setVisible(R.id.bottom_line, true);
                }
            };
            // The column count equals the number of tabs, so all tabs fit in a single row. For
            // example, three modules give three columns.
            modelGridView.setNumColumns(tabs.size());
            modelGridView.setAdapter(adapter);
        }
    }

    private void setViewPagers() {
        // Uses the child fragment manager, so the pages are nested inside this fragment and follow
        // its lifecycle.
        FragmentListPageAdapter pageAdapter = new FragmentListPageAdapter(getChildFragmentManager(), fragmentList);
        mViewPager.setAdapter(pageAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll step. The position it receives is the leftmost visible page, so the
        // tab marked "1" follows the page being dragged, not only the settled page.
        QuickAdapter<String[]> adapter = (QuickAdapter<String[]>) modelGridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String[] strings = adapter.getItem(i);
            if (i == position) {
                strings[2] = "1";
            } else {
                strings[2] = "0";
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rela_reload) {
            // Hides the reload view and repeats the same request made in initData.
            relaReload.setVisibility(View.GONE);
            presenter.requestModelInfo(polygonid, UserUtils.getUserCode(getContext()));
        } else if (i == R.id.view7 || i == R.id.distance) {
            // The navigation end point is built from the stored coordinates and the current header
            // text. An empty header gets a fixed placeholder label instead.
            NavigationBean navigationBean = new NavigationBean();
            LocationBean locationBean = new LocationBean();
            locationBean.setLon(map[0]);
            locationBean.setLat(map[1]);
            if (TextUtils.isEmpty(textName.getText().toString())) {
                locationBean.setName("终点已选择");
            } else {
                locationBean.setName(textName.getText().toString());
            }
            navigationBean.setEndLocation(locationBean);
            Intent intent = new Intent(getContext(), NavigationOptionsActivity.class);
            intent.putExtra("NavigationBean", navigationBean);
            // The zone id comes from the hhxy_zoneid_2d string resource and is passed along with
            // the end point.
            intent.putExtra("zoneid", getContext().getString(R.string.hhxy_zoneid_2d));
            getActivity().startActivity(intent);
        }
    }
}
