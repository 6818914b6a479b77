package com.zalmevex.bluetooth.ibeacon;

import android.bluetooth.BluetoothDevice;

/**
 * Reads iBeacon advertisements: Apple's manufacturer data (company 0x004C) of type 0x02, length
 * 0x15, holding a 16-byte proximity UUID, the major and minor (big-endian) and the signal power
 * measured at 1 m.
 */
public class iBeaconClass {

    public static class iBeacon {
        public String bluetoothAddress;
        public String proximityUuid;
        public int major;
        public int minor;
        public int txPower;
        public int rssi;
    }

    /**
     * @return the beacon, or null when the record holds no iBeacon data
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        // The record is a run of AD structures: a length byte, then that many bytes (type first).
        for (int i = 0; scanData != null && i < scanData.length && scanData[i] != 0; i += (scanData[i] & 0xff) + 1) {
            int len = scanData[i] & 0xff;
            if (len >= 26 && i + len < scanData.length && (scanData[i + 1] & 0xff) == 0xff && scanData[i + 2] == 0x4c
                    && scanData[i + 3] == 0 && scanData[i + 4] == 0x02 && scanData[i + 5] == 0x15) {
                int p = i + 6;
                iBeacon beacon = new iBeacon();
                StringBuilder uuid = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    uuid.append(k == 4 || k == 6 || k == 8 || k == 10 ? "-" : "").append(String.format("%02x", scanData[p + k] & 0xff));
                }
                beacon.proximityUuid = uuid.toString();
                beacon.major = (scanData[p + 16] & 0xff) << 8 | (scanData[p + 17] & 0xff);
                beacon.minor = (scanData[p + 18] & 0xff) << 8 | (scanData[p + 19] & 0xff);
                beacon.txPower = scanData[p + 20];
                beacon.rssi = rssi;
                beacon.bluetoothAddress = device == null ? null : device.getAddress();
                return beacon;
            }
        }
        return null;
    }
}
