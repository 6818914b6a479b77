/*
 * Hosts the 2D campus map fragment. It passes the zone, map ids, base URL and file path as string
 * arguments, sets the gate coordinates on the map Utils singleton, then adds the fragment to
 * linear_root.
 */
package com.altavex.net.activity.increase;

import android.os.Bundle;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.zalmevex.school.map.fragment.Data2DMapFragment;
import com.zalmevex.school.map.utils.Utils;

public class Map2dActivity extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Data2DMapFragment data2DMapFragment = new Data2DMapFragment();

        Bundle bundle = new Bundle();
        bundle.putString("zoneid", "1000");
        bundle.putString("filePath", "hhxy");
        bundle.putString("MAP_URL", "http://map.school.example/");
        bundle.putString("MAP_2D_ID", "1000");
        bundle.putString("MAP_3D_ID", "1009");
        bundle.putString("MAP_PATH", "hhxy");

        // Set before the fragment transaction is committed, so the value is already on the
        // singleton when the fragment starts.
        Utils.getInstance().setSchoolGateLocation(114.001147,33.009976);
        data2DMapFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.linear_root, data2DMapFragment)
                .commit();
    }
}
