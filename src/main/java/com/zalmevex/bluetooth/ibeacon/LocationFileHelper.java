/*
 * Prepares a "BluetoothLocationData" folder on the app's primary external files storage and keeps
 * its path, with a trailing slash, in static SDPATH. The default-path getters append fixed names
 * to SDPATH and return null until setContext has succeeded. The check methods report with small
 * negative codes whether a path is a usable file. The ...Parms methods concatenate query strings
 * for the service URL held in LOCALURL, inserting values unencoded.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * 用于本地服务函数辅助模块
 * 包括Url、路径辅助、部分参数设置等
 */

public class LocationFileHelper {
    private static String SDPATH = null;
    private static String LOCALURL = "http://location.example/LocationService/servlet/LocationServlet";

    /**
     * 本地服务模块必须调用内函数，初始化本地存储路径
     *
     * @param context 上下文
     */
    public static void setContext(Context context) {
        if(context == null) {
            return;
        }
        // The first entry of getExternalFilesDirs is the primary external storage; it is null when
        // that storage is unavailable, and the path getters then return null.
        File filePath = ContextCompat.getExternalFilesDirs(context, null)[0];
        //外部存储不可用时目录为空
        if (filePath == null) {
            SDPATH = null;
            return;
        }
        File file = new File(filePath.getPath() + "/BluetoothLocationData");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                SDPATH = null;
                return;
            }
        } else { //判断是否为文件夹
            // An ordinary file with the folder's name is deleted and replaced by a directory.
            if (!file.isDirectory()) {
                file.delete();
                if (!file.mkdirs()) {
                    SDPATH = null;
                    return;
                }
            }
        }
        // The trailing slash lets the getters append names directly, for example SDPATH +
        // "version".
        SDPATH = file.toString() + "/";
    }

    /**
     * Returns 0 when writable, -2 for null, -3 for an existing non-file, -4 when it cannot be
     * created and -5 when not writable. A missing file is created empty as a side effect.
     */
    public static int checkFilePathCanWrite(String path) {
        if (path == null) {
            return -2;
        }
        File file = new File(path);
        if (file.exists()) {
            if (!file.isFile()) {
                return -3;
            }
        } else {
            try {
                if (!file.createNewFile()) {
                    return -4;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -4;
            }

        }
        if (!file.canWrite()) {
            return -5;
        }
        return 0;
    }

    /**
     * Returns 0 when readable, -2 for null, -3 for a non-file, -5 when unreadable, and -4 for both
     * a missing and an empty file.
     */
    public static int checkFilePathCanRead(String path) {
        if (path == null) {
            return -2;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -4;
        }
        if (!file.isFile()) {
            return -3;
        }
        if (file.length() == 0) {
            return -4;
        }
        if (!file.canRead()) {
            return -5;
        }
        return 0;
    }

    /**
     * Deletes only ordinary files; directories and missing paths are left alone without error.
     */
    public static void deleteFileAtPath(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isFile()) {
            return;
        }
        file.delete();
    }

    /**
     * 获取默认到的Beacon数据文件夹位置
     *
     */
    public static String getBeaconDataDirDefaultPath() {
        return SDPATH;
    }

    /**
     * 获取默认的Beacon自动更新文件路径
     *
     * @param mac 文件名
     */
    public static String getAutoUpdateBeaconFileDefaultPath(String mac) {
        if(SDPATH == null || mac == null) {
            return null;
        }
        // Adds the "temp," prefix to the name, so a mac value "AA" gives SDPATH + "temp,AA".
        return SDPATH + "temp," + mac;
    }

    public static String getBeaconFileDefaultPath(String fileName) {
        if(SDPATH == null || fileName == null) {
            return null;
        }
        return SDPATH + fileName;
    }

    public static String getBeaconVersionFileDefaultPath() {
        if(SDPATH == null) {
            return null;
        }
        return SDPATH + "version";
    }

    public static String getBeaconLengthInfoFileDefaultPath() {
        if(SDPATH == null) {
            return null;
        }
        return SDPATH + "length";
    }

    public static String getBeaconIndexFileDefaultPath() {
        if(SDPATH == null) {
            return null;
        }
        return SDPATH + "index";
    }

    /**
     * Each query builder returns text that begins with "?" for appending to the service URL, with
     * DataType set to beacon or wifi and the argument inserted as is.
     */
    public static String getUploadBeaconFileParms(String fileName) {
        if(fileName == null) {
            return null;
        }
        return "?Action=upload&DataType=beacon&FileName=" + fileName + "&System=andriod";
    }

    public static String getJoinBeaconFileParms(String mac) {
        if(mac == null) {
            return null;
        }
        return "?Action=join&DataType=beacon&FileName=" + mac + "&System=andriod";
    }

    public static String getDownloadBeaconFileParms(String fileName) {
        if(fileName == null) {
            return null;
        }
        return "?Action=download&DataType=beacon&FileName=" + fileName + "&System=andriod";
    }

    public static String getDownloadBeaconIndexParms() {
        StringBuilder str = new StringBuilder();
        str.append("?Action=download");
        str.append("&DataType=beacon");
        str.append("&FileName=index");
        str.append("&System=andriod");
        return str.toString();
    }

    public static String getCheckVersionParms() {
        StringBuilder str = new StringBuilder();
        str.append("?Action=check");
        str.append("&DataType=beacon");
        str.append("&FileName=version");
        str.append("&System=andriod");
        return str.toString();
    }

    public static String getUploadWifiFileParms(String fileName) {
        if(fileName == null) {
            return null;
        }
        return "?Action=upload&DataType=wifi&FileName=" + fileName + "&System=andriod";
    }

    public static String getDownloadWifiFileParms(String fileName) {
        if(fileName == null) {
            return null;
        }
        return "?Action=download&DataType=wifi&FileName=" + fileName + "&System=andriod";
    }

    public static String getJoinWifiFileParms(String mac) {
        if(mac == null) {
            return null;
        }
        return "?Action=join&DataType=wifi&FileName=" + mac + "&System=andriod";
    }

    public static String getDownloadWifiIndexParms() {
        StringBuilder str = new StringBuilder();
        str.append("?Action=download");
        str.append("&DataType=wifi");
        str.append("&FileName=index");
        str.append("&System=andriod");
        return str.toString();
    }

    public static String getCheckWifiVersionParms() {
        StringBuilder str = new StringBuilder();
        str.append("?Action=check");
        str.append("&DataType=wifi");
        str.append("&FileName=version");
        str.append("&System=andriod");
        return str.toString();
    }

    /**
     * The timestamp is inserted in decimal, so "x" and 5 give "?Action=ap&Usermac=x&Timestamp=5".
     */
    public static String getRjApLocationParmsByUserMac(String userMac,long time) {
        if(userMac == null) {
            return null;
        }
        return "?Action=ap&Usermac=" + userMac + "&Timestamp=" + time ;
    }

    public static String getDefaultUrl(){
        return LOCALURL;
    }

    /**
     * Replaces the static URL for every later getDefaultUrl caller; the value is not checked.
     */
    public static void setDefaultUrl(String url) {
        LOCALURL = url;
    }
}
