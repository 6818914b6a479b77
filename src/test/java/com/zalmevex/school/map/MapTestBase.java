package com.zalmevex.school.map;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.lorsavan.utils.MapUtils;
import com.github.mvp.bean.LoginBean;
import com.github.mvp.bean.StudentBean;
import com.zalmevex.LocationTestBase;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.sign.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The map tests' user (张三, 20180001, signed in as the login saves it) and a finger on the map.
 */
public abstract class MapTestBase extends LocationTestBase {

    /** No fix yet, as when the app starts. */
    @Before
    public void noFixYet() {
        MapUtils.latlon = null;
    }

    /** The map screens start the mixed location; it stops with the test. */
    @After
    public void stopLocation() {
        MixLocation.getInstance().stopMixLocation();
    }

    protected void signIn() {
        UserUtils.setUserCodePassWord(RuntimeEnvironment.getApplication(), "20180001", "111111");
        LoginBean user = new LoginBean();
        user.setUsertype("1");
        StudentBean student = new StudentBean();
        student.setStudentname("张三");
        student.setStudentno("20180001");
        user.setStudentdata(Collections.singletonList(student));
        UserUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    /** A tap on the map at [lon, lat]. */
    protected static void tap(MapView map, double lon, double lat) {
        tap(map, lon, lat, 0);
    }

    /** A tap dy pixels below the map's point (negative: above, as on a label). */
    protected static void tap(MapView map, double lon, double lat, float dy) {
        MapView.LMap l = map.getLMap();
        float[] world = new float[2], screen = new float[2];
        l.getMapCalculator().transformMapToWorld2f(new double[]{lon, lat}, world);
        l.getMapCalculator().transformWorldToScreen2f(world, screen);
        screen[1] += dy;
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen[0], screen[1], 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, screen[0], screen[1], 0));
        waitFor(() -> true);
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
