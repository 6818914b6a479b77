package com.zalmevex;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.net.StandInTestBase;
import com.baidu.location.service.LocationService;
import com.zalmevex.mixlocation.MixLocation;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests whose location fix comes from the platform's LocationManager (or from scans they set).
 */
public abstract class LocationTestBase extends StandInTestBase {

    /**
     * MixLocation is one per process, made with the first test's application: its Baidu service
     * is bound here to this test's LocationManager.
     */
    @Before
    public void bindLocation() {
        MixLocation mix = MixLocation.getInstance();
        mix.stopMixLocation();
        LocationService baidu = new LocationService(RuntimeEnvironment.getApplication());
        baidu.setLocationOption(mix.getBaiduLocationOption());
        mix.setBaiduLocation(baidu);
    }

    /** The platform's GPS fix (WGS-84). */
    protected static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** Lets time pass, half a second a step, until the condition holds. */
    protected static void passUntil(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** The text of the latest toast, a plain one or one with ToastUtil's own view. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null
                : (TextView) toast.getView().findViewById(com.zalmevex.school.sign.R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
