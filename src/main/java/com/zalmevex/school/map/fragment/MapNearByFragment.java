/*
 * Lists nearby courses, facilities and people in three sections of one screen, filled from lists
 * passed in the fragment arguments rather than fetched here. initView looks up the views and
 * registers this fragment as the click and item-click listener. initData reads the arguments and
 * fills or hides each section, and it relies on those view fields already being set. The "see
 * more" labels open full-list screens carrying polygonid; a tap on a course or facility opens a
 * location screen with its floor, coordinates and name, and a tap on a person's row opens a chat
 * with that user.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lorsavan.utils.AdapterViewUtils;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.ChatInterfaceActivity;
import com.zalmevex.school.map.activity.NearCourseListActivity;
import com.zalmevex.school.map.activity.NearFacilitiesListActivity;
import com.zalmevex.school.map.activity.NearPeopleListActivity;
import com.zalmevex.school.map.activity.seeLocationActivity;
import com.zalmevex.school.map.bean.NearCourseBean;
import com.zalmevex.school.map.bean.NearFacilitiyBean;
import com.zalmevex.school.map.bean.NearPeopleBean;
import com.zalmevex.school.map.presenter.NearByPresenter;
import com.zalmevex.school.map.viewInterface.NearByInterface;

import java.util.ArrayList;
import java.util.List;

public class MapNearByFragment extends BaseFragment implements NearByInterface, View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView seeMoreCourse;
    private TextView seeMoreFacilities;
    private TextView seeMorePeople;
    private GridView gridNearFacilities;
    private ListView listNearCourse;
    private ListView listNearPeople;
    private NearByPresenter presenter;
    /**
     * Id from the "polygonid" argument, 0 when the key is absent; it is only forwarded to the
     * full-list screens in onClick.
     */
    private long polygonid;
    private LinearLayout linearCourse;
    private LinearLayout linearFacilities;
    private LinearLayout linearPeople;

    @Override
    public int getLayout() {
        return R.layout.fragment_map_nearby;
    }

    @Override
    public void initView(View mView) {
        listNearCourse = (ListView) mView.findViewById(R.id.near_course);
        gridNearFacilities = (GridView) mView.findViewById(R.id.near_facilities);
        listNearPeople = (ListView) mView.findViewById(R.id.near_people);
        seeMoreCourse = (TextView) mView.findViewById(R.id.see_more_course);
        seeMoreFacilities = (TextView) mView.findViewById(R.id.see_more_facilities);
        seeMorePeople = (TextView) mView.findViewById(R.id.see_more_people);
        seeMorePeople.setOnClickListener(this);
        seeMoreFacilities.setOnClickListener(this);
        seeMoreCourse.setOnClickListener(this);
        linearCourse = (LinearLayout) mView.findViewById(R.id.linear_course);
        linearFacilities = (LinearLayout) mView.findViewById(R.id.linear_facilities);
        linearPeople = (LinearLayout) mView.findViewById(R.id.linear_people);
        listNearCourse.setOnItemClickListener(this);
        gridNearFacilities.setOnItemClickListener(this);
        listNearPeople.setOnItemClickListener(this);
    }

    @Override
    public Presenter initData() {
        // The presenter is created and returned to the base class, but the lists shown come only
        // from the arguments read below.
        presenter = new NearByPresenter(this);
        Bundle bundle = getArguments();
        ArrayList<NearCourseBean> nearCourseBean = bundle.getParcelableArrayList("nearby");
        ArrayList<NearFacilitiyBean> nearFacilitiyBean = bundle.getParcelableArrayList("point");
        ArrayList<NearPeopleBean> nearPeopleBean = bundle.getParcelableArrayList("user");
        polygonid = bundle.getLong("polygonid", 0);
        // Each section follows the same rule: a null list hides it and sets no adapter, while an
        // empty list hides it and still gets an empty adapter, so only a non-empty list is left
        // unhidden.
        if (nearCourseBean == null) {
            hideCourseList();
        } else {
            if (nearCourseBean.size() == 0) {
                hideCourseList();
            }
            setNearCourseList(nearCourseBean);
        }
        if (nearFacilitiyBean == null) {
            hideNearFacilities();
        } else {
            if (nearFacilitiyBean.size() == 0) {
                hideNearFacilities();
            }
            setNearFacilities(nearFacilitiyBean);
        }
        if (nearPeopleBean == null) {
            hidePeople();
        } else {
            if (nearPeopleBean.size() == 0) {
                hidePeople();
            }
            setNearPeople(nearPeopleBean);
        }
        return presenter;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three labels, so the view id picks the target screen; any other
        // id does nothing.
        int id = v.getId();
        if (id == R.id.see_more_course) {
            startActivity(new Intent(getContext(), NearCourseListActivity.class).putExtra("polygonid", polygonid));
        } else if (id == R.id.see_more_facilities) {
            startActivity(new Intent(getContext(), NearFacilitiesListActivity.class).putExtra("polygonid", polygonid));
        } else if (id == R.id.see_more_people) {
            startActivity(new Intent(getContext(), NearPeopleListActivity.class).putExtra("polygonid", polygonid));
        }
    }

    @Override
    public void setNearCourseList(List<NearCourseBean> nearCourseList) {
        // Each row copies four getters of the course bean into text views of the row layout;
        // convert runs for every row the list draws.
        QuickAdapter<NearCourseBean> adapter = new QuickAdapter<NearCourseBean>(getContext(), R.layout.near_course_item, nearCourseList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final NearCourseBean item) {
                helper.setText(R.id.name, item.getCoursename());
                helper.setText(R.id.location, item.getClassroom());
                helper.setText(R.id.datetime, item.getTime());
                helper.setText(R.id.term, item.getSemaster());
            }

        };
        listNearCourse.setAdapter(adapter);
        // Called after setAdapter so the helper works from the rows of the adapter just set.
        AdapterViewUtils.setListViewHeightBasedOnChildren(listNearCourse);
    }

    @Override
    public void setNearFacilities(List<NearFacilitiyBean> nearFacilitiyBeanList) {
        // With this ArrayAdapter constructor each cell shows the bean's toString() in a layout
        // whose root must be a TextView, and no per-cell click handler is set, so taps go to the
        // item-click listener from initView.
        ArrayAdapter<NearFacilitiyBean> adapter = new ArrayAdapter<>(getContext(), R.layout.near_facilities_textview, nearFacilitiyBeanList);
        gridNearFacilities.setAdapter(adapter);
    }

    @Override
    public void setNearPeople(List<NearPeopleBean> nearPeopleBeanList) {
        QuickAdapter<NearPeopleBean> adapter = new QuickAdapter<NearPeopleBean>(getContext(), R.layout.near_people_item, nearPeopleBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final NearPeopleBean item) {
                helper.setText(R.id.name, item.getUsername());
                // Gender 1 and 2 set an icon and a colour, and any other value clears the text.
                if (item.getGender() == 1) {
                    helper.setText(R.id.sex, getResources().getString(R.string.icon_man));
                    helper.setTextColor(R.id.sex, Color.parseColor("#55abe3"));
                } else if (item.getGender() == 2) {
                    helper.setText(R.id.sex, getResources().getString(R.string.icon_woman));
                    helper.setTextColor(R.id.sex, Color.parseColor("#f79494"));
                } else {
                    helper.setText(R.id.sex, "");
                }
                // The whole row handles the tap: it passes the user id as "other" and the name as
                // "otherName" to the chat screen, taken from the final item captured for this row.
                helper.setOnClickListener(R.id.rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChatInterfaceActivity.class);
                        intent.putExtra("other", item.getUserid());
                        intent.putExtra("otherName", item.getUsername());
                        startActivity(intent);
                    }
                });
            }

        };
        listNearPeople.setAdapter(adapter);
        AdapterViewUtils.setListViewHeightBasedOnChildren(listNearPeople);

    }

    @Override
    public void hideCourseList() {
        // GONE removes the section from layout so it takes no space; nothing in this fragment
        // makes it visible again.
        linearCourse.setVisibility(View.GONE);
    }

    @Override
    public void hideNearFacilities() {
        linearFacilities.setVisibility(View.GONE);
    }

    @Override
    public void hidePeople() {
        linearPeople.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same listener is set on all three adapter views, so the parent's id tells which
        // adapter, and which bean type, the position refers to.
        int parentId = parent.getId();
        if (parentId == R.id.near_course) {
            // The unchecked cast holds because setNearCourseList installs a QuickAdapter of course
            // beans on this list.
            QuickAdapter<NearCourseBean> adapter = (QuickAdapter<NearCourseBean>) parent.getAdapter();
            NearCourseBean nearCourseBean = adapter.getItem(position);
            Intent intent = new Intent(getContext(), seeLocationActivity.class);
            intent.putExtra("floor", nearCourseBean.getFloor());
            // The lonlat text is split on the comma and each part parsed, e.g. "113.5,34.8" gives
            // {113.5, 34.8}; text without a comma throws ArrayIndexOutOfBoundsException and a
            // non-number throws NumberFormatException, neither caught here.
            double[] map = {Double.parseDouble(nearCourseBean.getLonlat().split(",")[0]), Double.parseDouble(nearCourseBean.getLonlat().split(",")[1])};
            intent.putExtra("map", map);
            intent.putExtra("name", nearCourseBean.getCoursename());
            startActivity(intent);
        } else if (parentId == R.id.near_facilities) {
            // Same steps as for courses, using the ArrayAdapter from setNearFacilities and the
            // point name as the title.
            ArrayAdapter<NearFacilitiyBean> facilityAdapter = (ArrayAdapter<NearFacilitiyBean>) parent.getAdapter();
            NearFacilitiyBean nearFacilitiyBean = facilityAdapter.getItem(position);
            Intent facilityIntent = new Intent(getContext(), seeLocationActivity.class);
            facilityIntent.putExtra("floor", nearFacilitiyBean.getFloor());
            double[] facilityMap = {Double.parseDouble(nearFacilitiyBean.getLonlat().split(",")[0]), Double.parseDouble(nearFacilitiyBean.getLonlat().split(",")[1])};
            facilityIntent.putExtra("map", facilityMap);
            facilityIntent.putExtra("name", nearFacilitiyBean.getPointname());
            startActivity(facilityIntent);
        } else if (parentId == R.id.near_people) {
        }
    }
}
