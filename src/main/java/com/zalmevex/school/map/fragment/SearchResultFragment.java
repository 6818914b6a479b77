/*
 * Shows a list of search results passed in through the fragment arguments, each row with a name,
 * an address line, an optional distance from a given location and a button that opens the phone
 * dialer. initView looks up the ListView and initData reads the arguments and builds the adapter.
 * initView must therefore have run before initData, or the adapter is set on a null view. No
 * request is made here; all data comes from the argument bundle.
 */
package com.zalmevex.school.map.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.SearchBean;

import java.util.List;

public class SearchResultFragment extends BaseFragment {

    private ListView listView;
    private QuickAdapter<SearchBean> adapter;

    @Override
    public int getLayout() {
        return R.layout.fragment_search_result;
    }

    @Override
    public void initView(View mView) {
        listView= (ListView) mView.findViewById(R.id.listView);
    }

    @Override
    public Presenter initData() {
        Bundle bundle=getArguments();
        // The arguments must hold the result list under "SearchBeans" and may hold a coordinate
        // pair under "bdLocation"; getArguments must not return null or these reads throw.
        List<SearchBean> list= (List<SearchBean>) bundle.getSerializable("SearchBeans");
        double[] locLanlat=bundle.getDoubleArray("bdLocation");
        setOrganizationList(list,locLanlat);
        return presenter;
    }

    private void setOrganizationList(final List<SearchBean> list, final double[] locLanlat) {
        // A null list leaves the ListView without an adapter, so it stays empty.
        if (list != null) {
            adapter = new QuickAdapter<SearchBean>(getContext(), R.layout.map_search_result_item, list) {
                @Override
                protected void convert(BaseAdapterHelper helper, final SearchBean item) {
                    if (item != null) {
                        // An empty name or address clears that text view, so a reused row
                        // shows nothing from its previous item.
                        if (!TextUtils.isEmpty(item.getName())) {
                            helper.setText(R.id.name, item.getName());
                        } else {
                            helper.setText(R.id.name, "");
                        }

                        if (!TextUtils.isEmpty(item.getAddressName())) {
                            helper.setText(R.id.community, item.getAddressName());
                        } else {
                            helper.setText(R.id.community, "");
                        }

                        // Distance is cleared first and only filled when both the item and the
                        // passed-in location have coordinates, so a reused row never keeps a stale
                        // distance.
                        helper.setText(R.id.distance, "");
                        if (item.getLocation()!=null) {
                            if (locLanlat!=null){
                                // Arguments go in as item[1], item[0], then location[0],
                                // location[1], so the item array is read in the reverse index
                                // order of the passed-in array; the returned text is shown as is.
                                String distance=MapUtils.GetDistance(item.getLocation()[1],item.getLocation()[0]
                                        ,locLanlat[0],locLanlat[1]);
                                helper.setText(R.id.distance, distance);
                            }

                        }

                        helper.setOnClickListener(R.id.call_phone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(item.getPhone())) {
                                    // ACTION_DIAL opens the dialer with the number filled in but
                                    // does not place the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + item.getPhone()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    // Without a phone number the button only shows a short toast
                                    // saying there is none.
                                    ToastUtil.showShort(getContext(),"无电话号码");
                                }

                            }
                        });
                    }
                }
            };
            listView.setAdapter(adapter);
        }
    }

}
