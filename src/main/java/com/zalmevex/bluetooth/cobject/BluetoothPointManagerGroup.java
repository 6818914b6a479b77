package com.zalmevex.bluetooth.cobject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * The beacon points of one map floor, as one data file: UTF-8 JSON
 * {"key":"1000,1009,2","label":[majors],"points":[{"major","minor","lon","lat"}]}. The key is the
 * file's name and the floor's map key (its third field is the floor); the label lists the beacon
 * majors the group holds, so the index can tell which file a beacon belongs to.
 */
public class BluetoothPointManagerGroup {
    private JSONObject data = new JSONObject();

    public BluetoothPointManagerGroup(String key) {
        try {
            data.put("key", key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getKey() {
        return data.optString("key", null);
    }

    public int[] getLabel() {
        JSONArray label = data.optJSONArray("label");
        int[] majors = new int[label == null ? 0 : label.length()];
        for (int i = 0; i < majors.length; i++) {
            majors[i] = label.optInt(i);
        }
        return majors;
    }

    /**
     * @return [lon, lat] of the beacon, or null when the group does not hold it
     */
    public double[] find(int major, int minor) {
        JSONArray points = data.optJSONArray("points");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject p = points.optJSONObject(i);
            if (p.optInt("major") == major && p.optInt("minor") == minor) {
                return new double[]{p.optDouble("lon"), p.optDouble("lat")};
            }
        }
        return null;
    }

    public void readFromStream(InputStream in) throws IOException {
        Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A");
        try {
            data = new JSONObject(text.hasNext() ? text.next() : "");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void writeToStream(OutputStream out) throws IOException {
        out.write(data.toString().getBytes("UTF-8"));
    }
}
