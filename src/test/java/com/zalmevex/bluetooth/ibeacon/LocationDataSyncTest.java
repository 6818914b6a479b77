/*
 * Checks that beacon and Wi-Fi floor files move between the server's location_files table and
 * local storage. Each sync test starts a download and polls with waitFor until three things hold:
 * the local index passes its check, the data file passes its check, and a version is recorded. It
 * then changes the server copy through resurvey and runs the auto-updater, expecting a higher
 * recorded version and the new coordinate on disk. The beacon test also edits the local file and
 * uploads it. A separate test removes the server row to see a failed download, then a successful
 * retry, through the listener callbacks.
 */
package com.zalmevex.bluetooth.ibeacon;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.StandInTestBase;
import com.zalmevex.wifilocation.AutoUpdateWifiLocationData;
import com.zalmevex.wifilocation.WifiFileManager;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertTrue;

public class LocationDataSyncTest extends StandInTestBase {
    private static final String FLOOR = "1000,1009,2";

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /** Another survey of the file reaches the server: its first point moves. */
    private void resurvey(String name) {
        // Edits the row held in the server table in place, so the next download serves the moved
        // point without the row being added again.
        JSONObject file = server.find("location_files", "name", name);
        file.getJSONObject("content").getJSONArray("points").getJSONObject(0).put("lon", 114.0099);
        // A time one second past now makes the server copy newer than any version recorded earlier
        // in the test, which the wait for a larger version relies on.
        file.put("time", System.currentTimeMillis() + 1000);
    }

    @Test
    public void beaconFilesAreDownloadedCheckedSwappedAndUploaded() throws Exception {
        LocationFileManager files = LocationFileManager.getIntance();
        files.asyncDownloadBeaconIndex();
        files.asyncDownloadBeaconData(FLOOR);
        waitFor(() -> files.checkLocalIndexFile() && files.checkLocalDataFile(FLOOR) && files.mVersionInfo.has(FLOOR));
        String path = LocationFileHelper.getBeaconFileDefaultPath(FLOOR);
        // Kept so the wait below can tell the re-download from the first one.
        long downloaded = files.mVersionInfo.getLong(FLOOR);

        resurvey(FLOOR);
        new AutoUpdateBluetoothLocationData().autoUpdate();
        waitFor(() -> files.mVersionInfo.optLong(FLOOR) > downloaded);
        assertTrue(read(path).contains("114.0099"));
        assertTrue(files.checkLocalDataFile(FLOOR));

        // A local edit that the upload must carry to the server: 114.0099 becomes 114.0088.
        String survey = read(path).replace("114.0099", "114.0088");
        try (FileWriter out = new FileWriter(path)) {
            out.write(survey);
        }
        files.asyncUploadBeaconData(FLOOR);
        waitFor(() -> server.find("location_files", "name", FLOOR).toJSONString().contains("114.0088"));
    }

    /** A download the server failed does not block the next try of that file. */
    @Test
    public void aFailedBeaconDownloadCanBeTriedAgain() {
        LocationFileManager files = LocationFileManager.getIntance();
        JSONObject file = server.find("location_files", "name", FLOOR);
        // Without the row the server has nothing to send, so the first download must report a
        // non-zero code.
        server.table("location_files").remove(file);
        // Vector is synchronized, so callbacks can append while waitFor reads the list.
        List<Integer> codes = new Vector<>();
        LocationFileManager.BeaconFileCallback listener = new LocationFileManager.BeaconFileCallback() {
            public void onGetUploadFileResult(String path, int code) { }
            public void onGetDownloadFileResult(String path, int code) { codes.add(code); }
            public void onCheckLocalFileVersionResult(String name, int code) { }
            public void onCheckLocalAllVersionResult(String[] names, int code) { }
        };
        files.addListener(listener);
        files.asyncDownloadBeaconData(FLOOR);
        // Exactly one callback so far, and it carries a failure code.
        waitFor(() -> codes.size() == 1 && codes.get(0) != 0);
        server.table("location_files").add(file);
        files.asyncDownloadBeaconData(FLOOR);
        waitFor(() -> codes.contains(0));
        // Removed so that later tests do not feed this list.
        files.removeListener(listener);
    }

    @Test
    public void wifiFilesAreDownloadedCheckedAndSwapped() throws Exception {
        WifiFileManager files = WifiFileManager.getInstance();
        files.downloadIndex();
        files.downloadFile("wifi_1009_2");
        waitFor(() -> files.checkLocalIndexFile() && files.checkLocalDataFile("wifi_1009_2") && files.mWifiVersionInfo.has("wifi_1009_2"));
        long downloaded = files.mWifiVersionInfo.getLong("wifi_1009_2");

        resurvey("wifi_1009_2");
        new AutoUpdateWifiLocationData().autoUpdate();
        waitFor(() -> files.mWifiVersionInfo.optLong("wifi_1009_2") > downloaded);
        assertTrue(read(WifiFileManager.getWifiDataFilePath("wifi_1009_2")).contains("114.0099"));
        assertTrue(files.checkLocalDataFile("wifi_1009_2"));
    }
}
