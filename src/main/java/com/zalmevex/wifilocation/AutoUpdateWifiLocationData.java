/*
 * Keeps the local WiFi location data files current by asking a server which ones are outdated and
 * replacing them. autoUpdate snapshots the version JSON held by WifiFileManager, then POSTs it on
 * a background thread. The server's semicolon-separated reply reaches mMainHandler as
 * MSG_UPDATE_ARRAY, which starts one download thread per valid name. Each download checks an
 * 8-byte length header against the bytes it received and then posts MSG_DOWNLOAD_COMPLETE.
 * Handling that message on the main thread stops locating, swaps the new file in, updates the
 * stored version and length, and resumes locating if it was running before.
 */
package com.zalmevex.wifilocation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalmevex.bluetooth.ibeacon.LocationFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动更新WiFi位置数据功能实现
 */

public class AutoUpdateWifiLocationData {

    // 本地的WiFi设备版本信息
    JSONObject mWifiVersionInfo = new JSONObject();
    // 消息
    private static final int MSG_UPDATE_ARRAY = 1;
    /**
     * Message codes for mMainHandler. MSG_UPDATE_ARRAY carries a String[] of file names and
     * MSG_DOWNLOAD_COMPLETE carries a single name.
     */
    private static final int MSG_DOWNLOAD_COMPLETE = 2;
    /**
     * Bound to the main looper, so both cases run one at a time on the UI thread while all network
     * work runs on separate threads.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 对比版本后，需要更新的有哪些
                case MSG_UPDATE_ARRAY:
                    final String[] fileNames = (String[])msg.obj;
                    final String urls = LocationFileHelper.getDefaultUrl();
                    // Each name gets its own thread, so downloads run in parallel and can finish
                    // in any order.
                    for(final String obj : fileNames){
                        Log.i("需要更新的有：", obj);
                        // Only a bare file name goes on to build download parameters and a path.
                        // Anything else is logged and skipped.
                        if(!isPlainFileName(obj)){
                            if(isOpenDebugInfo) Log.i("WIFI自动更新", "文件名无效，跳过：" + obj);
                            continue;
                        }
                        final String parms = LocationFileHelper.getDownloadWifiFileParms(obj);
                        final String paths = WifiFileManager.getAutoUpdateWifiDataFilePath(obj);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any IOException, such as a failed connection, is only
                                    // printed, and that file is then not replaced.
                                    realDownloadFile(mMainHandler, urls, parms, paths);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    break;
                // 已经下载的新数据，准备进行替换
                case MSG_DOWNLOAD_COMPLETE:
                    // This name has already lost its first comma-separated field in
                    // realDownloadFile.
                    final String oldName = (String)msg.obj;

                    if(isOpenDebugInfo) Log.i("AutoBle:", "准备替换" + oldName);
                    // 本地文件地址
                    final String oldFilePath = WifiFileManager.getWifiDataFilePath(oldName);
                    // 进行替换
                    Boolean flag = WifiLocation.getInstance().isLocating();
                    // 停止定位
                    WifiLocation.getInstance().stopLocation();
                    // The old file is deleted and the new one renamed only after locating has been
                    // stopped.
                    LocationFileHelper.deleteFileAtPath(oldFilePath);
                    // 读取新的文件
                    final String newFilePath = WifiFileManager.getAutoUpdateWifiDataFilePath(oldName);
                    final File newFile = new File(newFilePath);
                    // Length is read before the rename. Afterwards this File names a path that no
                    // longer exists, and length() would return 0.
                    long len = newFile.length();
                    newFile.renameTo(new File(oldFilePath));

                    if(isOpenDebugInfo) Log.i("AutoBle:", "准备更新本地版本，长度信息" + oldName);
                    // 修改内存中的版本信息
                    WifiFileManager.getInstance().updateVersion(oldName);
                    // 修改本地的版本信息
                    try {
                        // Each value is changed in memory first and then written out. If the write
                        // fails it is only printed, and the in-memory value stays updated.
                        WifiFileManager.getInstance().writeVersionToFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 修改本地的文件长度信息
                    WifiFileManager.getInstance().updateLengthInfo(oldName,len);
                    try {
                        WifiFileManager.getInstance().writeLengthInfoToFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 一切结束后，如果之前正在定位，就重新打开定位
                    if(flag) WifiLocation.getInstance().startLocation();
                    break;
                default:break;
            }
        }
    };
    // 调试信息
    boolean isOpenDebugInfo = true;
    /**
     * 进行更新操作
     *  1.检查内存中的WiFi版本信息
     *  2.将内存中的WiFi版本文件上传到服务器，检测对比
     *  3.对于需要更新的数据，根据数据名，取回新的数据
     *  4.关闭定位，将本地的旧数据进行替换
     *  5.重新启动定位
     *
     */
    public void autoUpdate(){

        // 检测内存中是否包含版本信息
        synchronized (WifiFileManager.getInstance().mWifiVersionInfo){
            // Copies the shared version JSON while holding its lock, so the later POST works on a
            // snapshot. If the copy fails, the field keeps its previous value, which starts as an
            // empty object.
            try {
                mWifiVersionInfo = new JSONObject(WifiFileManager.getInstance().mWifiVersionInfo.toString());
            } catch (JSONException e) {
                if(isOpenDebugInfo) Log.i("WIFI自动更新:", "赋值本地版本信息出现异常");
            }
        }

        // An empty object means no local versions are known, so no check is made.
        if(mWifiVersionInfo == null || mWifiVersionInfo.length() == 0){
            if(isOpenDebugInfo) Log.i("WIFI自动更新:", "没有本地版信息，不进行版本检测");
            return;
        }
        // The network request runs off the main thread, and its result comes back through
        // mMainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isOpenDebugInfo) Log.i("WIFI自动更新：", "准备向服务器检测版本");
                try {
                    realCheckAllVersion(mMainHandler,LocationFileHelper.getDefaultUrl(),LocationFileHelper.getCheckWifiVersionParms());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 服务器请求，获取需要更新的哪些版本（在这里只是传文件名而已）
     */
    private void realCheckAllVersion(Handler mainHandler, String urls, String parms) throws IOException {
        if(mainHandler == null || urls == null || parms == null){
            if(isOpenDebugInfo) Log.i("WIFI自动更新:", "有参数为null，无法进行版本检测");
            return;
        }

        // Parameters go on the URL, while the version JSON travels in the POST body as
        // VersionInfo=<json>, encoded as UTF-8.
        URL url = new URL(urls + parms);
        HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(12000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");

        conn.connect();
        StringBuilder post = new StringBuilder();
        post.append("VersionInfo=");
        synchronized (mWifiVersionInfo){
            post.append(mWifiVersionInfo.toString());
        }
        OutputStream outs = conn.getOutputStream();
        outs.write(post.toString().getBytes("UTF-8"));
        outs.flush();
        outs.close();

        // For a 4xx or 5xx status, getInputStream throws IOException, which reaches the catch in
        // autoUpdate's thread.
        InputStream ins = conn.getInputStream();
        int state = conn.getResponseCode();
        if(state >= 200 && state < 300){

            byte[] buffer = new byte[1024];
            long total = 0;
            StringBuilder sb = new StringBuilder();
            int len = 0;
            while(true){
                len = ins.read(buffer, 0, buffer.length);
                if(len == -1) break;
                total += len;
                sb.append(new String(buffer, 0, len, "UTF-8"));
            }
            // 取出需要更新的文件
            String[] keyArray = sb.toString().split(";");

            ins.close();
            // split drops trailing empty fields, so "a;b;" yields [a, b]. total > 0 excludes an
            // empty reply, which would split into a single empty string.
            if(keyArray.length > 0 && total > 0){
                // 准备进行更新
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_UPDATE_ARRAY, keyArray));
            }else{
                if(isOpenDebugInfo) Log.i("WIFI自动更新：", "没有需要更新的数据");
            }
        }else{
            ins.close();
            if(isOpenDebugInfo) Log.i("WIFI自动更新：", "版本检测时服务器状态错误");
        }
    }

    /**
     * 下载指定的版本
     */
    private void realDownloadFile(Handler mainHandler, String urls, String parms, String filepath) throws IOException {
        if(mainHandler == null || urls == null || parms == null || filepath == null){
            if(isOpenDebugInfo) Log.i("WIFI自动更新", "有参数为null，无法进行下载任务");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(urls);
        sb.append(parms);

        File file = new File(filepath);
        if(!file.exists()) file.createNewFile();
        String filename =  file.getName();
        if(isOpenDebugInfo) Log.i("AutoBle:", "开始下载:" + filename);
        if(isOpenDebugInfo) Log.i("AutoBle:", "下载路径:" + filepath);
        // 去除type类型后的文件名
        String[] names = filename.split(",");
        // Rebuilds the file name without its first comma-separated field, so "wifi,floor1,v2"
        // becomes "floor1,v2" and a name with no comma becomes empty. This is the name reported in
        // MSG_DOWNLOAD_COMPLETE.
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 1; i < names.length; ++i  ){
            stringBuilder.append(names[i]);
            if(i != names.length - 1) stringBuilder.append(",");
        }
        URL url = new URL(sb.toString());
        HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(12000);
        conn.connect();
        InputStream ins = conn.getInputStream();
        int state = conn.getResponseCode();
        if(state >= 200 && state < 300){

            // Overwrites the file from the start; it was created above if it did not exist.
            FileOutputStream outs = new FileOutputStream(file);
            byte[] serviceFileLengthByte = new byte[8];
            int total = 0;
            // 第一个读取的8个字节是长度信息
            boolean isDirectWriteToFile = false;
            // Collects bytes until the 8-byte little-endian length header is complete. Each read
            // is capped at remaining(), so this buffer cannot overflow.
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] buff = new byte[1024];
            try {
            while(true){
                int len = ins.read(buff, 0, isDirectWriteToFile ? buff.length : buffer.remaining());
                if(len == -1) break;
                // total counts every byte read, header included.
                total += len;
                if(!isDirectWriteToFile){
                    if(len > 0){
                        buffer.put(buff, 0, len);
                    }
                    // Once at least 8 bytes are buffered, the first 8 become the header and the
                    // rest is file data. Reads of 5 and then 100 bytes give position 105, so 97
                    // bytes go to the file; later reads are written straight through.
                    if(buffer.position() >= 8){
                        ((Buffer) buffer).flip();
                        buffer.get(serviceFileLengthByte, 0, 8);
                        // After flip, limit is the number of buffered bytes, so tempLen is the
                        // data that arrived after the header in the same reads.
                        int tempLen = buffer.limit() - 8;
                        if(tempLen > 0){
                            byte[] temp = new byte[tempLen];
                            buffer.get(temp, 0, tempLen);
                            outs.write(temp, 0, tempLen);
                        }
                        ((Buffer) buffer).clear();
                        isDirectWriteToFile = true;
                    }
                }else{
                    outs.write(buff, 0, len);
                }
            }
            outs.flush();
            } finally {
                ins.close();
                outs.close();
            }
            /** 判断数据传输是否完整 */
            // 获得服务器给出的长度信息
            long serviceFileLength = byteArrayToLong(serviceFileLengthByte);
            // An empty body means the server sent no data. The empty file created above stays
            // where it is, and nothing is replaced.
            if(total == 0){
                if(isOpenDebugInfo) Log.i("WIFI自动更新","更新下载时，服务器没有文件数据" + filename);
                return;
            }
            // The header gives the payload length, so it must equal total minus the 8 header
            // bytes. Any mismatch returns before the replacement message is sent.
            if(serviceFileLength != total - 8){
                if(isOpenDebugInfo) Log.i("WIFI自动更新", "更新下载时，数据传输不完整" + filename);
                return;
            }
            if(isOpenDebugInfo) Log.i("WIFI自动更新", "数据下载成功，准备替换" + filename);
            // 传送去除类型后的文件名，准备接收处理
            mMainHandler.sendMessage(mainHandler.obtainMessage(MSG_DOWNLOAD_COMPLETE, stringBuilder.toString()));
        }else{
            ins.close();
            if(isOpenDebugInfo) Log.i("WIFI自动更新", "更新下载时，服务器状态错误" + filename);
        }
    }

    /**
     * 判断名称是否为单个文件名（不含目录部分）
     */
    private static boolean isPlainFileName(String name){
        // Rejects null, "." and "..", and any name containing / or \. The final check also rejects
        // any name that File.getName would shorten.
        if(name == null) return false;
        if(name.equals(".") || name.equals("..")) return false;
        if(name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) return false;
        return new File(name).getName().equals(name);
    }

    /**
     * 将byte数组转为long类型
     */
    private long byteArrayToLong(byte[] bytes){
        // Reads the 8 bytes as a little-endian long, the same order as the download header, so
        // {16,0,0,0,0,0,0,0} gives 16. The array must hold at most 8 bytes, or put overflows the
        // buffer.
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(bytes);
        ((Buffer) buff).flip();
        long ret = buff.getLong();
        ((Buffer) buff).clear();
        return ret;
    }
}
