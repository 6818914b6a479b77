/*
 * Exercises the location sources against Robolectric shadows. MixLocation must report the Wi-Fi
 * fix with its floor key, keep it once Baidu is also normal, and hand over to Baidu when Wi-Fi
 * goes off. iBeaconClass must parse a full-length advertisement with company byte 0x4c and refuse
 * the rest. BeaconLocation must report the floor key and then a position from two scanned beacons.
 * RJLocation must report an error, then a position once the server holds a row for the device MAC.
 * The ap and beacon helpers build the scan results and 30-byte advertisements these tests feed in.
 */
package com.zalmevex.mixlocation;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.utils.MapUtils;
import com.zalmevex.LocationTestBase;
import com.zalmevex.bluetooth.ibeacon.BeaconLocation;
import com.zalmevex.bluetooth.ibeacon.LocationFileManager;
import com.zalmevex.bluetooth.ibeacon.iBeaconClass;
import com.zalmevex.rjlocation.RJLocation;
import com.zalmevex.wifilocation.WifiFileManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MixLocationTest extends LocationTestBase {
    private static final String FLOOR = "1000,1009,2";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only BSSID, SSID and level are set; in the Wi-Fi test the -48 dBm access point is the
     * stronger of the two.
     */
    private static ScanResult ap(String bssid, int level) {
        ScanResult ap = new ScanResult();
        ap.BSSID = bssid;
        ap.SSID = "campus";
        ap.level = level;
        return ap;
    }

    /** An advertisement: the flags, then Apple's iBeacon data (measured power -59 dBm). */
    static byte[] beacon(int company, int major, int minor) {
        // 30 bytes in all: 9 header bytes with the company id as the sixth, a 16-byte UUID, a
        // 2-byte major, a 2-byte minor and 1 power byte.
        ByteBuffer data = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xff, (byte) company, 0, 2, 0x15});
        for (int i = 0; i < 16; i++) {
            // The UUID bytes run from 0xf0 to 0xff, which the parse test reads back as
            // f0f1f2f3-f4f5-f6f7-f8f9-fafbfcfdfeff.
            data.put((byte) (0xf0 + i));
        }
        // ByteBuffer writes shorts big-endian, so minor 513 becomes the bytes 0x02 0x01 and the
        // parser must read it back as 513.
        return data.putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    @Test
    public void wifiIsPreferredToBaiduAndGivesTheFloorThenBaiduTakesOver() {
        // Both the index and the floor's Wi-Fi file must be on disk before location starts, since
        // the scan is matched against them.
        WifiFileManager.getInstance().downloadIndex();
        WifiFileManager.getInstance().downloadFile("wifi_1009_2");
        waitFor(() -> WifiFileManager.getInstance().checkLocalIndexFile() && WifiFileManager.getInstance().checkLocalDataFile("wifi_1009_2"));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("aa:bb:cc:00:00:01", -48), ap("aa:bb:cc:00:00:02", -68)));
        // fix takes latitude first, while MapUtils.getLatlon returns longitude first, as the
        // assertions below show.
        fix(33.0500, 114.0500);

        MixLocation.getInstance().startMixLocation();
        // The Wi-Fi result arrives some passes after the start, so the test polls for it rather
        // than asserting at once.
        passUntil(() -> "Wifi".equals(MapUtils.locationWay));
        assertEquals(FLOOR, MapUtils.getKey());
        assertArrayEquals(new double[]{114.0010, 33.0101}, MapUtils.getLatlon(), 1e-9);
        // Once Baidu is also Normal the way still reads Wifi, so a working Baidu source does not
        // replace the Wi-Fi result.
        passUntil(() -> MixLocation.getInstance().getBaiduLocationState() == MixLocation.LocationState.Normal);
        assertEquals("Wifi", MapUtils.locationWay);

        wifi.setWifiEnabled(false);
        passUntil(() -> "Baidu".equals(MapUtils.locationWay));
        // The Baidu result carries no floor, so the key is cleared and the position is the fix's
        // within 1e-4 degrees.
        assertNull(MapUtils.getKey());
        assertArrayEquals(new double[]{114.0500, 33.0500}, MapUtils.getLatlon(), 1e-4);
        MixLocation.getInstance().stopMixLocation();
    }

    @Test
    public void iBeaconsAreReadFromAppleAdvertisementsOnly() {
        iBeaconClass.iBeacon b = iBeaconClass.fromScanData(null, -70, beacon(0x4c, 10, 513));
        assertEquals("f0f1f2f3-f4f5-f6f7-f8f9-fafbfcfdfeff", b.proximityUuid);
        assertEquals(10, b.major);
        assertEquals(513, b.minor);
        assertEquals(-59, b.txPower);
        assertEquals(-70, b.rssi);
        // Company byte 0x75 is refused even though the rest of the record is well formed.
        assertNull(iBeaconClass.fromScanData(null, -70, beacon(0x75, 10, 1)));
        // Cut to 20 bytes, the record ends inside the UUID, so no beacon is returned.
        assertNull(iBeaconClass.fromScanData(null, -70, Arrays.copyOf(beacon(0x4c, 10, 1), 20)));
    }

    @Test
    public void beaconsHeardArePlacedWithTheFloorData() {
        LocationFileManager.getIntance().asyncDownloadBeaconIndex();
        LocationFileManager.getIntance().asyncDownloadBeaconData(FLOOR);
        waitFor(() -> LocationFileManager.getIntance().checkLocalIndexFile() && LocationFileManager.getIntance().checkLocalDataFile(FLOOR));
        // BLE must be declared as a system feature and the adapter enabled before BeaconLocation
        // can scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BeaconLocation.setContext(app);
        // Two beacons on major 10: minor 1 heard at -60 dBm and minor 2 at -80 dBm.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:01"), ScanRecord.parseFromBytes(beacon(0x4c, 10, 1)), -60, 0));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:02"), ScanRecord.parseFromBytes(beacon(0x4c, 10, 2)), -80, 0));
        // Holds callbacks in arrival order: map keys as Strings, results as BeaconLocationResult
        // and errors as Integers.
        final List<Object> heard = new ArrayList<>();
        BeaconLocation.BeaconLocationCallback listener = new BeaconLocation.BeaconLocationCallback() {
            @Override
            public void onGetBeaconLocationResult(BeaconLocation.BeaconLocationResult result, List<iBeaconClass.iBeacon> data) {
                heard.add(result);
            }

            @Override
            public void onGetBeaconLocationMapKey(String key) {
                heard.add(key);
            }

            @Override
            public void onGetBeaconLocationError(int errorCode) {
                heard.add(errorCode);
            }
        };
        BeaconLocation.getInstance().addListener(listener);
        try {
            BeaconLocation.getInstance().startRealLocation();
            passUntil(() -> heard.size() >= 2);
        } finally { // Bluetooth stays off for the tests that follow
            BeaconLocation.getInstance().stopLocation();
            BeaconLocation.getInstance().removeListener(listener);
            adapter.disable();
        }
        // The map key comes first, before any position.
        assertEquals(FLOOR, heard.get(0));
        BeaconLocation.BeaconLocationResult at = (BeaconLocation.BeaconLocationResult) heard.get(1);
        assertEquals(FLOOR, at.key);
        assertEquals(33.0100, at.latitude, 1e-9);
        // The bounds keep the longitude within 0.00003 degrees above 114.0010, the side the
        // assertion message ties to the -60 dBm beacon.
        assertTrue("nearer the stronger beacon: " + at.longitude, at.longitude > 114.0010 && at.longitude < 114.00103);
    }

    @Test
    public void apPositionComesFromTheServletByTheDeviceMac() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("a1:b2:c3:d4:e5:f6");
        // The shadowed connection info gives RJLocation the device MAC to query by.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        final List<Object> heard = new ArrayList<>();
        RJLocation ap = new RJLocation(app);
        ap.addListener(new RJLocation.RjLocationListener() {
            @Override
            public void onGetApLocationResult(RJLocation.RjLocationResult result) {
                heard.add(result);
            }

            @Override
            public void onGetApLocationError(int error, String description) {
                heard.add(description);
            }
        });
        ap.startRJLocation();
        passUntil(() -> heard.size() == 1);
        // With no ap_locations row yet, the first answer is an error, and the listener receives
        // its description.
        assertEquals("服务器没有查找到用户位置", heard.get(0));

        JSONObject row = new JSONObject();
        // Stored without colons, the form in which the query for a1:b2:c3:d4:e5:f6 must find it.
        row.put("mac", "a1b2c3d4e5f6");
        row.put("key", FLOOR);
        row.put("longitude", 114.0011);
        row.put("latitude", 33.0102);
        server.table("ap_locations").add(row);
        // Nothing restarts the source after the error, so RJLocation must keep querying for the
        // second callback to be the position.
        passUntil(() -> heard.size() == 2);
        ap.stopRJLocation();
        RJLocation.RjLocationResult at = (RJLocation.RjLocationResult) heard.get(1);
        assertEquals(FLOOR, at.key);
        assertEquals(114.0011, at.longitude, 1e-9);
        assertEquals(33.0102, at.latitude, 1e-9);
    }
}
