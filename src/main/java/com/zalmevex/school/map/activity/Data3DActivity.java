/*
 * Full-screen host for the 3D map: the toolbar is hidden and a Data3DMapFragment is added to
 * frameLayout, with the intent's "mapId" passed as "zoneid" and "map3D" as "filePath".
 */
package com.zalmevex.school.map.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.fragment.Data3DMapFragment;

public class Data3DActivity extends BaseActivity{
    @Override
    public int getLayout() {
        return R.layout.activity_3d_map;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();
    }

    /**
     * No presenter is used, so null is returned on both paths.
     */
    @Override
    public Presenter initData() {
        String mapId = getIntent().getStringExtra("mapId");
        Bundle bundle = new Bundle();
        bundle.putString("zoneid", mapId);
        bundle.putString("filePath", "map3D");
        // When the fragment manager already holds a fragment in frameLayout, as after the activity
        // is recreated, nothing is added, so the map is never stacked twice.
        if (getSupportFragmentManager().findFragmentById(R.id.frameLayout) != null) {
            return null;
        }
        Data3DMapFragment data3DMapFragment = new Data3DMapFragment();
        data3DMapFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.frameLayout, data3DMapFragment);
        beginTransaction.commit();
        return null;
    }
}
