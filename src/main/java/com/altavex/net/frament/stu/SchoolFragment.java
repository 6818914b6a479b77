/*
 * Shows a 2D campus map inside this fragment. onCreateView inflates a layout that holds a content
 * frame. onViewCreated then builds a Data2DMapFragment, passes the map settings to it as string
 * arguments, records the school gate coordinates on the shared Utils instance, and puts the map
 * into that frame through the child fragment manager.
 */
package com.altavex.net.frament.stu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altavex.net.R;
import com.altavex.net.frament.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.zalmevex.school.map.fragment.Data2DMapFragment;
import com.zalmevex.school.map.utils.Utils;

/**
 * 校园
 */
public class SchoolFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_school, null);
        FrameLayout schoolContent = (FrameLayout) view.findViewById(R.id.school_content);
        // Binds this fragment's annotated members to views in the new tree, so it must run after
        // inflation.
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        FragmentManager fragmentManager = getChildFragmentManager();
        Data2DMapFragment mapFragment = new Data2DMapFragment();

        Bundle args = new Bundle();
        args.putString("zoneid", "1000");
        args.putString("filePath", "hhxy");
        args.putString("MAP_URL", "http://map.example/");
        args.putString("MAP_2D_ID", "1000");
        args.putString("MAP_3D_ID", "1009");
        args.putString("MAP_PATH", "hhxy");
        // Stored on the singleton before the map fragment is committed below.
        Utils.getInstance().setSchoolGateLocation(114.001147, 33.009976);


        mapFragment.setArguments(args);
        // replace() means a second onViewCreated swaps the map instead of stacking another one.
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        fragmentManager.beginTransaction().replace(R.id.school_content, mapFragment).commitAllowingStateLoss();
    }


}
