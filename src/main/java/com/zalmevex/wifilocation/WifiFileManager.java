/*
 * Keeps the local wifi fingerprint files in step with a server. It resolves their paths under a
 * storage directory, uploads and downloads them over HTTP on worker threads, and asks the server
 * which files are out of date. It also records each file's version time and byte length, both in
 * memory and on disk. setContext must run before the first getInstance: every path getter returns
 * null until the two static directories are set, and the singleton's constructor can load the
 * saved records only then. Each network call checks its inputs on the caller's thread and does the
 * HTTP work on a new thread. That thread reports through a main-looper Handler, which notifies
 * every registered WifiFileCallback.
 */
package com.zalmevex.wifilocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.bluetooth.ibeacon.LocationFileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为wifi文件的管理者，实现对wifi文件（各种指纹文件）的上传、下载、版本检查、存取操作（内存或者文件）；
 * <p/>
 * （本地文件目录：<存储目录>/wifilocationdatas/文件名）
 */
public class WifiFileManager
{
    /**
     * Multipart boundary. It is used both in the Content-Type header and in the body delimiters
     * "--com/zalmevex" and the closing "--com/zalmevex--", so changing it here keeps all three in step.
     */
    private static final String BOUNDARY = "com/zalmevex";
    private static final int MSG_UPLOAD = 1; //上传文件消息
    private static final int MSG_DOWNLOAD = 2; //下载文件消息
    private static final int MSG_CHECK = 3; //版本检查消息

    /**
     * These status codes go into Message.what and choose the handler case. The value in arg2 is
     * what listeners actually receive, so the two can differ: missing parms is sent as what -2
     * with arg2 -6.
     */
    private static final int MSG_NETWORK_SUCCESS = 0; //网络操作成功码
    private static final int MSG_URL_NULL = -1; //url参数为空码
    private static final int MSG_PARMS_NULL = -2; //参数为空码
    private static final int MSG_FILEPATH_NOT_USE = -4; //文件路径无效码
    private static final int MSG_NETWORK_FAIL = -5; //网络连接错误码

    private static final int MSG_ADD_LISTENER = 100;
    private static final int MSG_REMOVE_LISTENER = 200;
    private static final int MSG_CLEAR_LISTENER = 300;

    /**
     * Operation tags carried in Message.arg1, so that one handler case can route a result to the
     * upload, download or version-check listener method.
     */
    private static final int MSG_OF_UPLOAD = 1;
    private static final int MSG_OF_DOWNLOAD = 2;
    private static final int MSG_OF_CHECK = 3;

    /**
     * Both directories are static and written only by setContext. Until then every path getter
     * below yields null, and the four read/write helpers return -6.
     */
    private static String mWifiLocationManagerPath = null;
    private static String mWifiFileDir = null;

    /**
     * Maps each file name to the millisecond time it was last downloaded. The whole object is
     * posted to the server as the version report and saved as one JSON line at getWifiVersionPath.
     */
    public JSONObject mWifiVersionInfo = new JSONObject();
    /**
     * Maps each file name to the byte length the server declared on the last good download. It is
     * persisted with Java serialization, and the two local check methods compare it with the size
     * on disk.
     */
    public HashMap<String, Long> mWifiLengthInfo = new HashMap<String, Long>();
    /**
     * add, remove, clear and the four notice loops all lock this Vector, so the list cannot change
     * under a loop from another thread.
     */
    private Vector<WifiFileCallback> mListeners = new Vector<WifiFileCallback>();

    /**
     * Connect timeout in seconds, multiplied by 1000 for each HttpURLConnection; the default 12
     * gives 12000 ms.
     */
    private int mOutTime = 12;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class. The
     * constructor's file reads therefore see whatever paths setContext has set by that moment.
     */
    private static class InstanceHolder
    {
        private static WifiFileManager instance = new WifiFileManager();
    }

    /**
     * Runs on the main looper, so every listener callback arrives on the UI thread whichever
     * worker sent the message. what holds the status, arg1 the operation, arg2 the code passed on,
     * and obj the file name or, for a full version check, the array of names.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_NETWORK_SUCCESS: //网络连接成功
                    // arg1 is tested before arg2, so upload and download results never fall into
                    // the version-check branches, whatever their code.
                    if (msg.arg1 == MSG_OF_UPLOAD) //如果是上传成功
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerUploadResult(fileName, msg.arg2);//通知监听者（上传情况结果）
                    }
                    else if (msg.arg1 == MSG_OF_DOWNLOAD) //如果是下载成功
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerDownloadResult(fileName, msg.arg2);//通知监听者（下载情况结果）
                    }
                    else if (msg.arg2 <= -10) //如果是检查单文件成功
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerCheckLocalFileVersionResult(fileName, msg.arg2 + 10);//通知监听者（检查单文件情况结果）
                    }
                    else //如果是检查所有文件成功
                    {
                        // Only a full check that got names back sends a String array. A successful
                        // check with an empty reply sends null, and the cast passes that null on.
                        String files[] = (String[]) msg.obj;
                        noticeListenerCheckLocalAllVersionResult(files, msg.arg2);//通知监听者(检查所有文件情况结果)
                    }
                    break;
                case MSG_URL_NULL: //url参数为空码
                    if (msg.arg1 == MSG_OF_UPLOAD) //如果是上传url为空
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerUploadResult(fileName, msg.arg2);//通知监听者（上传情况结果）
                    }
                    else if (msg.arg1 == MSG_OF_DOWNLOAD) //如果是下载url为空
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerDownloadResult(fileName, msg.arg2);//通知监听者（下载情况结果）
                    }
                    else if (msg.arg2 <= -10) //如果是检查单文件url为空
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerCheckLocalFileVersionResult(fileName, msg.arg2 + 10);//通知监听者（检查单文件情况结果）
                    }
                    else //如果是检查所有文件url为空
                    {
                        // Failed full checks carry no payload, so listeners get a null list with
                        // the code, here -1.
                        String files[] = null;
                        noticeListenerCheckLocalAllVersionResult(files, msg.arg2);//通知监听者(检查所有文件情况结果)
                    }
                    break;
                case MSG_PARMS_NULL: //参数为空码
                    if (msg.arg1 == MSG_OF_UPLOAD) //如果是上传参数为空
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerUploadResult(fileName, msg.arg2);//通知监听者（上传情况结果）
                    }
                    else if (msg.arg1 == MSG_OF_DOWNLOAD) //如果是下载参数为空
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerDownloadResult(fileName, msg.arg2);//通知监听者（下载情况结果）
                    }
                    else if (msg.arg2 <= -10) //如果是检查单文件参数为空
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerCheckLocalFileVersionResult(fileName, msg.arg2 + 10);//通知监听者（检查单文件情况结果）
                    }
                    else //如果是检查所有文件参数为空
                    {
                        // A full check with missing parms reaches listeners as a null list with
                        // -6.
                        String files[] = null;
                        noticeListenerCheckLocalAllVersionResult(files, msg.arg2);//通知监听者(检查所有文件情况结果)
                    }
                    break;
                // uploadFile and downloadFile send this status, with arg2 set to whatever code the
                // LocationFileHelper path check returned.
                case MSG_FILEPATH_NOT_USE://文件路径不可用
                    if (msg.arg1 == MSG_OF_UPLOAD) //如果是上传
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerUploadResult(fileName, msg.arg2);//通知监听者（上传情况结果）
                    }
                    else if (msg.arg1 == MSG_OF_DOWNLOAD) //如果是下载
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerDownloadResult(fileName, msg.arg2);//通知监听者（下载情况结果）
                    }
                    else if (msg.arg2 > -10)
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerCheckLocalFileVersionResult(fileName, msg.arg2 + 10);//通知监听者（检查单文件情况结果）
                    }
                    break;
                // Workers send this for a non-2xx reply or a caught IOException (-7). Downloads
                // also send it for an empty body (-8) or a length mismatch (-9).
                case MSG_NETWORK_FAIL://网络连接失败
                    if (msg.arg1 == MSG_OF_UPLOAD) //如果是上传
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerUploadResult(fileName, msg.arg2);//通知监听者（上传情况结果）
                    }
                    else if (msg.arg1 == MSG_OF_DOWNLOAD) //如果是下载
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerDownloadResult(fileName, msg.arg2);//通知监听者（下载情况结果）
                    }
                    else if (msg.arg2 <= -10) //如果是检查单文件
                    {
                        String fileName = (String) msg.obj;
                        noticeListenerCheckLocalFileVersionResult(fileName, msg.arg2 + 10);//通知监听者（检查单文件情况结果）
                    }
                    else //如果是检查所有文件
                    {
                        String files[] = null;
                        noticeListenerCheckLocalAllVersionResult(files, msg.arg2);//通知监听者(检查所有文件情况结果)
                    }
                    break;
            }
        }
    };

    /**
     * Used by the holder. It loads the saved version JSON and the serialized length map. If
     * setContext has not run yet, both read methods return -6 before touching disk and the records
     * stay empty. Read errors are printed and swallowed, so construction never fails on a bad
     * file.
     */
    WifiFileManager()
    {
        mWifiVersionInfo = new JSONObject();
        mWifiLengthInfo = new HashMap<String, Long>();
        mOutTime = 12;
        try
        {
            readVersionFromFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            readLengthInfoFromFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Derives the base path from the context through WifiLocationManager and creates the data
     * subdirectory if it is absent. A null context is ignored and any earlier paths stay in place.
     */
    public static void setContext(Context context) //获取Context（获取存储路径）
    {
        if (context != null)
        {
            mWifiLocationManagerPath = WifiLocationManager.getWifiLoctionDefaultDataPath(context, "boboLocation");
            mWifiFileDir = mWifiLocationManagerPath+"/wifilocationdatas";
            File file = new File(mWifiFileDir);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
    }

    public static String getWifiLocationManagerPath()
    {
        return mWifiLocationManagerPath;
    }

    /**
     * @return :自动生成（从服务器上下载到的）wifi指纹索引名的路径
     */
    public static String getAutoUpdateWifiIndexFilePath()
    {
        // The temporary index copy sits in the base directory, not the data subdirectory, with
        // "temp," put before its name.
        return mWifiLocationManagerPath != null ? mWifiLocationManagerPath + "/temp,wifigroupInfo" : null;
    }

    /**
     * @param filename :文件名（wifi指纹数据文件）
     * @return :自动生成（从服务器上下载到的）wifi指纹配置数据名的路径
     */
    public static String getAutoUpdateWifiDataFilePath(String filename)
    {
        // The names wifigroupInfo and index (any case) both map to the temporary index path. Any
        // other name becomes the data dir plus "/temp," plus the name, so "a" gives
        // .../wifilocationdatas/temp,a.
        return (mWifiFileDir == null || filename == null) ? null : (filename.equalsIgnoreCase("wifigroupInfo") || filename.equalsIgnoreCase("index")) ? getAutoUpdateWifiIndexFilePath() : mWifiFileDir + "/" + "temp," + filename;
    }

    /**
     * @param filename :文件名（wifi指纹数据或索引文件）
     * @return :本地存储的文件路径
     */
    public static String getWifiDataFilePath(String filename)
    {
        // Only wifigroupInfo is redirected to the index path here, not "index". That is why
        // uploadFile and downloadFile test for "index" themselves before calling this.
        return (mWifiFileDir == null || filename == null) ? null : filename.equalsIgnoreCase("wifigroupInfo") ? getWifiIndexInfoPath() : mWifiFileDir + "/" + filename;
    }

    /**
     * @return :本地存储的wifi指纹索引文件路径
     */
    public static String getWifiIndexInfoPath()
    {
        // The index file lives one level above the data files, directly under the base path. Its
        // file name is therefore wifigroupInfo even when it was requested as index.
        return mWifiLocationManagerPath != null ? mWifiLocationManagerPath + "/wifigroupInfo" : null;
    }

    /**
     * @return :本地存储的版本信息文件路径
     */
    public static String getWifiVersionPath()
    {
        // Holds the JSON version map written by writeVersionToFile.
        return mWifiFileDir == null ? null : mWifiFileDir + "/version";
    }

    /**
     * @return :本地存储的文件长度信息文件路径
     */
    public static String getWifiLengthInfoPath()
    {
        // Holds the serialized length map written by writeLengthInfoToFile.
        return mWifiFileDir == null ? null : mWifiFileDir + "/length";
    }

    /**
     * @return 返回WifiFileManager的实例
     */
    public static WifiFileManager getInstance()
    {
        return InstanceHolder.instance;
    }

    public void setOutTime(int outTime)
    {
        // Values below 4 seconds are ignored without notice and the previous timeout is kept, so
        // setOutTime(3) leaves 12.
        if (outTime >= 4)
        {
            mOutTime = outTime;
        }
    }

    public int getOutTime()
    {
        return mOutTime;
    }

    /**
     * @return :写入本地文件后的错误码
     */
    public int writeVersionToFile() throws IOException
    {
        // Returns -6 when there is no storage dir and -1 when the JSON object is null. Otherwise
        // it returns the code from checkFilePathCanWrite; when that code is non-zero, nothing is
        // written.
        if (mWifiFileDir == null)
        {
            return -6;
        }
        else
        {
            String path = getWifiVersionPath();

            if (mWifiVersionInfo == null) //判断mWifiVersionInfo是否为空
            {
                return -1;
            }
            else
            {
                int flag = LocationFileHelper.checkFilePathCanWrite(path); //检查本地写入文件条件是否满足

                if (flag == 0) //如果可以写入文件
                {
                    File file = new File(path);
                    FileWriter fw = new FileWriter(file);
                    PrintWriter pw = new PrintWriter(fw);
                    // The object is locked only while it is turned into text, so a concurrent
                    // updateVersion cannot change it mid-serialization. The trailing newline
                    // disappears again because readVersionFromFile joins lines without separators.
                    synchronized (mWifiVersionInfo)
                    {
                        pw.write(mWifiVersionInfo.toString());
                    }
                    pw.println();
                    pw.flush();
                    pw.close();
                    fw.close();

                    flag = 0;
                }
                return flag;
            }
        }
    }

    /**
     * @return :写入内存后的错误码
     */
    public int readVersionFromFile() throws IOException, JSONException
    {
        // Same return codes as writeVersionToFile, but with the read check. Lines are concatenated
        // before parsing, which matches the single-line form written above. A parse failure throws
        // JSONException before the assignment, so the old object stays in place.
        if (mWifiFileDir == null)
        {
            return -6;
        }
        else
        {
            String path = getWifiVersionPath();

            if (mWifiVersionInfo == null) //判断mWifiVersionInfo是否为空
            {
                return -1;
            }
            else
            {
                int flag = LocationFileHelper.checkFilePathCanRead(path); //检查本地读取文件条件是否满足

                if (flag == 0) //如果可以读取文件
                {
                    File file = new File(path);
                    FileReader rw = new FileReader(file);
                    BufferedReader br = new BufferedReader(rw);
                    StringBuilder sb = new StringBuilder();
                    String temp = new String();
                    while ((temp = br.readLine()) != null)
                    {
                        sb.append(temp);
                    }
                    br.close();
                    rw.close();
                    synchronized (mWifiVersionInfo)
                    {
                        mWifiVersionInfo = new JSONObject(sb.toString());
                    }
                    flag = 0;
                }
                return flag;
            }
        }
    }

    /**
     * Serializes the whole HashMap with ObjectOutputStream and overwrites any earlier file. Return
     * codes follow writeVersionToFile: -6, -1, or the path check's value.
     */
    public int writeLengthInfoToFile() throws IOException
    {
        if (mWifiFileDir == null)
        {
            return -6;
        }
        else
        {
            String path = getWifiLengthInfoPath();

            if (mWifiLengthInfo == null) //判断mWifiLengthInfo是否为空
            {
                return -1;
            }
            else
            {
                int flag = LocationFileHelper.checkFilePathCanWrite(path); //检查本地写入文件条件是否满足

                if (flag == 0) //如果可以写入文件
                {
                    File file = new File(path);
                    FileOutputStream fos =  new FileOutputStream(file);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    synchronized (mWifiLengthInfo)
                    {
                        oos.writeObject(mWifiLengthInfo);
                    }

                    oos.flush();
                    oos.close();
                    fos.close();

                    flag = 0;
                }
                return flag;
            }
        }
    }

    /**
     * Reads back the map written by writeLengthInfoToFile. If readObject throws IOException or
     * ClassNotFoundException, no assignment happens and the in-memory map is kept.
     */
    public int readLengthInfoFromFile() throws IOException,ClassNotFoundException
    {
        if (mWifiFileDir == null)
        {
            return -6;
        }
        else
        {
            String path = getWifiLengthInfoPath();

            if (mWifiLengthInfo == null) //判断mWifiLengthInfo是否为空
            {
                return -1;
            }
            else
            {
                int flag = LocationFileHelper.checkFilePathCanRead(path); //检查本地读取文件条件是否满足

                if (flag == 0) //如果可以读取文件
                {
                    File file = new File(path);
                    FileInputStream fin =  new FileInputStream(file);
                    ObjectInputStream oin = new ObjectInputStream(fin);
                    synchronized (mWifiLengthInfo)
                    {
                        mWifiLengthInfo = (HashMap<String,Long>) oin.readObject();
                    }

                    oin.close();
                    fin.close();
                    flag = 0;
                }
                return flag;
            }
        }
    }

    /**
     * 以当前时间更新文件版本
     *
     * @param fileName :文件名
     */
    public boolean updateVersion(String fileName)
    {
        // Stamps the name with System.currentTimeMillis in memory only; nothing reaches disk until
        // writeVersionToFile runs. A null name returns false, and a repeated name replaces its
        // earlier time.
        boolean update = false;
        if (fileName != null && mWifiVersionInfo != null)
        {
            try
            {
                synchronized (mWifiVersionInfo)
                {
                    mWifiVersionInfo.put(fileName, System.currentTimeMillis());
                    update = true;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return update;
    }

    /**
     * Records the length in memory only. A repeated name overwrites its earlier length, and
     * writeLengthInfoToFile must follow for the value to survive a restart.
     */
    public boolean updateLengthInfo(String fileName,long length)
    {
        boolean update = false;
        if (fileName != null && mWifiLengthInfo != null)
        {

            synchronized (mWifiLengthInfo)
            {
                mWifiLengthInfo.put(fileName, length);
                update = true;
            }
        }
        return update;
    }

    /**
     * 主动式添加监听
     *
     * @param listener :监听器
     */
    public boolean addListener(WifiFileCallback listener)
    {
        // Returns true only when the listener was not registered before, so one callback is never
        // notified twice for the same event. A null listener is rejected.
        boolean added = false;
        if (mListeners != null && listener != null)
        {
            synchronized (mListeners)
            {
                if (!mListeners.contains(listener))
                {
                    mListeners.add(listener);
                    added = true;
                }
            }
        }
        return added;
    }

    /**
     * 主动式移除监听
     *
     * @param listener :监听器
     */
    public boolean removeListener(WifiFileCallback listener)
    {
        // Returns false for null or for a listener that was never added.
        boolean removed;
        if (mListeners != null && listener != null)
        {
            synchronized (mListeners)
            {
                if (mListeners.contains(listener))
                {
                    mListeners.remove(listener);
                    removed = true;
                }
                else
                {
                    removed = false;
                }
            }
        }
        else
        {
            removed = false;
        }
        return removed;
    }

    /**
     * 主动式移除所有监听
     */
    public void removeAllListener()
    {
        // Uses the same lock as the notice loops, so it waits for any notification already in
        // progress.
        if (mListeners != null)
        {
            synchronized (mListeners)
            {
                mListeners.clear();
            }
        }
    }

    //网络接口
    public void uploadFile(String url, String parms, final String filename) //url:服务器地址，parms：服务器端api接口参数，filename:文件名
    {
        // A null filename returns with no callback at all. Path, URL and parms are then checked in
        // that order, and only the first failure is reported. Those failure messages carry the
        // name as passed in, so an "index" request is reported as index.
        if (filename != null)
        {
            // "index" maps to the base-directory wifigroupInfo file; every other name goes through
            // getWifiDataFilePath.
            final String filepath = (filename != null && filename.equalsIgnoreCase("index")) ? getWifiIndexInfoPath() : getWifiDataFilePath(filename);
            // Upload needs a readable file. Any non-zero code from the helper is forwarded as arg2
            // with status MSG_FILEPATH_NOT_USE.
            int flag = LocationFileHelper.checkFilePathCanRead(filepath); //检查路径
            if (flag != 0 && mMainThreadHandler != null)
            {
                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_FILEPATH_NOT_USE, MSG_OF_UPLOAD, flag, filename));
            }
            else if (url == null && mMainThreadHandler != null)
            {
                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_URL_NULL, MSG_OF_UPLOAD, MSG_URL_NULL, filename));
            }
            else if (parms == null && mMainThreadHandler != null)
            {
                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, MSG_OF_UPLOAD, -6, filename));
            }
            else
            {
                // Copied into final locals so the anonymous Runnable can capture them. Each call
                // starts its own thread, so concurrent uploads run in parallel and their results
                // can arrive in any order.
                final String requestUrl = url, requestParms = parms;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            realUploadFile(mMainThreadHandler, requestUrl, requestParms, filepath);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            if (filepath != null)
                            {
                                // Only the last path segment is reported, so
                                // .../wifilocationdatas/a becomes a, and an index upload is
                                // reported as wifigroupInfo.
                                String[] files = filepath.split("/");
                                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_UPLOAD, -7, files[files.length - 1]));
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Takes the server address and the upload query parameters from LocationFileHelper.
     */
    public void uploadFile(String filename)
    {
        String url = LocationFileHelper.getDefaultUrl();
        String parms = LocationFileHelper.getUploadWifiFileParms(filename);
        uploadFile(url, parms, filename);
    }

    /**
     * Mirrors uploadFile, except the target must pass the write check, because the response body
     * replaces the local file.
     */
    public void downloadFile(String url, String parms, String filename) //下载地址，参数
    {
        if (filename != null)
        {
            final String filepath = filename.equalsIgnoreCase("index") ? getWifiIndexInfoPath() : getWifiDataFilePath(filename);
            int flag = LocationFileHelper.checkFilePathCanWrite(filepath);
            if (flag != 0 && mMainThreadHandler != null)
            {
                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_FILEPATH_NOT_USE, MSG_OF_DOWNLOAD, flag, filename));
            }
            else if (url == null && mMainThreadHandler != null)
            {
                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_URL_NULL, MSG_OF_DOWNLOAD, MSG_URL_NULL, filename));
            }
            else if (parms == null && mMainThreadHandler != null)
            {
                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, MSG_OF_DOWNLOAD, -6, filename));
            }
            else
            {
                final String requestUrl = url, requestParms = parms;
                // Failures inside realDownloadFile that throw IOException, including the length
                // and version writes after a good transfer, are reported here as -7 with the
                // file's last path segment.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            realDownloadFile(mMainThreadHandler, requestUrl, requestParms, filepath);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            if (filepath != null)
                            {
                                String[] files = filepath.split("/");
                                mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_DOWNLOAD, -7, files[files.length - 1]));
                            }
                        }
                    }
                }).start();
            }
        }
    }

    public void downloadFile(String filename)
    {
        String url = LocationFileHelper.getDefaultUrl();
        String parms = LocationFileHelper.getDownloadWifiFileParms(filename);
        downloadFile(url, parms, filename);
    }

    /**
     * Requests the name index. downloadFile stores it at the base-directory wifigroupInfo path,
     * and realDownloadFile records its length under that file name.
     */
    public void downloadIndex()
    {
        String url = LocationFileHelper.getDefaultUrl();
        String parms = LocationFileHelper.getDownloadWifiFileParms("index");
        downloadFile(url, parms, "index");
    }

    /**
     * 检查所有文件版本是否一致，结果通过监听者返回
     */
    public void checkAllVersion(String url, String parms)
    {
        // No file name is involved, so validation failures send no obj. Listeners get a null list
        // with -1 for a missing URL or -6 for missing parms.
        if (url == null && mMainThreadHandler != null)
        {
            mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_URL_NULL, MSG_OF_CHECK, MSG_URL_NULL));
        }
        else if (parms == null && mMainThreadHandler != null)
        {
            mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, MSG_OF_CHECK, -6));
        }
        else
        {
            final String requestUrl = url, requestParms = parms;
            // The whole version map is posted from this worker. Results come back through the
            // handler with arg1 set to MSG_OF_CHECK.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        realCheckAllVersion(mMainThreadHandler, requestUrl, requestParms);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Any I/O error during the check becomes -7 with no list.
                        mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK, -7));
                    }
                }
            }).start();
        }
    }

    /**
     * Takes the server address and the version-check parameters from LocationFileHelper.
     */
    public void checkAllVersion()
    {
        String url = LocationFileHelper.getDefaultUrl();
        String parms = LocationFileHelper.getCheckWifiVersionParms();
        checkAllVersion(url, parms);
    }

    /**
     * 单个文件版本检查（空实现）
     */
    private void checkFileVersion(String url, String parms, String filename)
    {

    }

    private void checkFileVersion(String filename)
    {
        String url = LocationFileHelper.getDefaultUrl();
        String parms = LocationFileHelper.getCheckWifiVersionParms();

    }

    /**
     * 检查本地索引文件是否存在且长度与记录一致
     */
    public boolean checkLocalIndexFile()
    {
        // True only when the index file passes the read check, the length map is not empty, and
        // the recorded wifigroupInfo length equals the file's current size. With an empty map the
        // result is always false.
        String filepath = getWifiIndexInfoPath();
        boolean exists = false;
        int flag = LocationFileHelper.checkFilePathCanRead(filepath);
        if (flag == 0 && !(mWifiLengthInfo == null || mWifiLengthInfo.size() == 0))
        {
            long length = (new File(filepath)).length();
            synchronized (mWifiLengthInfo)
            {
                // The key is wifigroupInfo because realDownloadFile records lengths under the
                // downloaded file's own name, which for the index is wifigroupInfo.
                exists = mWifiLengthInfo.containsKey("wifigroupInfo") && mWifiLengthInfo.get("wifigroupInfo").longValue() == length;
            }
        }
        return exists;
    }

    /**
     * 检查本地数据文件是否存在且长度与记录一致
     */
    public boolean checkLocalDataFile(String filename)
    {
        // Same test for a data file, keyed by the given name. A size that differs by even one byte
        // from the server-declared length returns false, so a cut-short or altered file is caught.
        boolean exists = false;
        if (!(mWifiLengthInfo == null || mWifiLengthInfo.size() == 0))
        {
            String filepath = getWifiDataFilePath(filename);
            int flag = LocationFileHelper.checkFilePathCanRead(filepath);
            if (flag == 0)
            {
                File file = new File(filepath);
                synchronized (mWifiLengthInfo)
                {
                    exists = mWifiLengthInfo.containsKey(filename) && mWifiLengthInfo.get(filename).longValue() == file.length();
                }
            }
        }
        return exists;
    }


    /**
     * 监听网络文件上传情况
     */
    private void noticeListenerUploadResult(String filePath, int errorCode)
    {
        // Called only from the main-looper handler. Callbacks run while the list lock is held, so
        // a slow callback also holds up addListener and removeListener on other threads.
        synchronized (mListeners)
        {
            if (mListeners != null && mListeners.size() > 0)
            {
                for (int i = 0; i < mListeners.size(); i++)
                {
                    WifiFileCallback lis = mListeners.get(i);
                    if (lis != null)
                    {
                        lis.onGetUploadFileResult(filePath, errorCode);
                    }
                }
            }
        }
    }

    /**
     * 监听网络文件下载情况
     */
    private void noticeListenerDownloadResult(String filePath, int errorCode)
    {
        // Download results reach listeners with the stored file name and 0 on success or a
        // negative code.
        synchronized (mListeners)
        {
            if (mListeners != null && mListeners.size() > 0)
            {
                for (int i = 0; i < mListeners.size(); i++)
                {
                    WifiFileCallback lis = mListeners.get(i);
                    if (lis != null)
                    {
                        lis.onGetDownloadFileResult(filePath, errorCode);
                    }
                }
            }
        }
    }

    /**
     * 监听网络文件版本检查情况
     */
    private void noticeListenerCheckLocalAllVersionResult(String[] fileNameList, int errorCode)
    {
        // fileNameList is null for every result except a full check that got a non-empty reply.
        synchronized (mListeners)
        {
            if (mListeners != null && mListeners.size() > 0)
            {
                for (int i = 0; i < mListeners.size(); i++)
                {
                    WifiFileCallback lis = mListeners.get(i);
                    if (lis != null)
                    {
                        lis.onCheckLocalAllVersionResult(fileNameList, errorCode);
                    }
                }
            }
        }
    }

    /**
     * 监听单个文件版本检查情况
     */
    private void noticeListenerCheckLocalFileVersionResult(String fileName, int errorCode)
    {
        // Listeners receive the code after the handler has added 10 back.
        synchronized (mListeners)
        {
            if (mListeners != null && mListeners.size() > 0)
            {
                for (int i = 0; i < mListeners.size(); i++)
                {
                    WifiFileCallback lis = mListeners.get(i);
                    if (lis != null)
                    {
                        lis.onCheckLocalFileVersionResult(fileName, errorCode);
                    }
                }
            }
        }
    }

    /**
     * Sends the file as one multipart/form-data POST. The URL is urls and parms joined with no
     * separator added, so parms has to carry whatever separator the server expects.
     */
    private void realUploadFile(Handler mainHandler, String urls, String parms, String filepath) throws IOException
    {
        File file = new File(filepath);
        String filename = file.getName();
        // Part header: a boundary line, a form field named file with the local file name, a fixed
        // content type, and the blank line that ends the headers.
        String beforefoot = "--" + BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"" + "\r\n" + "Content-Type: image/pjpeg\r\n\r\n";//注意最后两个\r\n\r\n
        // The closing delimiter starts with CRLF so the file bytes are cleanly separated from it.
        String afterfoot = "\r\n--" + BOUNDARY + "--\r\n";
        byte before[] = beforefoot.getBytes("UTF-8");
        byte after[] = afterfoot.getBytes("UTF-8");

        URL url = new URL(urls + parms);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // The declared length is the exact sum of header bytes, file size and trailer bytes; for
        // example, 120 + 5000 + 20 gives 5140. The file must not change size before the copy loop
        // finishes, or the declared length and the body disagree.
        conn.setRequestProperty("Content-Length", String.valueOf(before.length + file.length() + after.length));
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // Only the connect phase is bounded by mOutTime; no read timeout is set here.
        conn.setConnectTimeout(mOutTime * 1000);

        conn.connect();
        OutputStream outs = conn.getOutputStream();
        InputStream ins = new FileInputStream(file);
        try
        {
            // Streams the file in 1024-byte chunks between header and trailer. finally closes both
            // streams even if a write throws, and the exception then reaches the worker's catch as
            // -7.
            outs.write(before);
            byte[] buf = new byte[1024];
            int len;
            while ((len = ins.read(buf)) != -1)
            {
                outs.write(buf, 0, len);
            }
            outs.write(after);
        }
        finally
        {
            ins.close();
            outs.close();
        }

        // Only the status code decides the result. One byte of the reply is read before closing,
        // and its content is not inspected.
        InputStream serins = conn.getInputStream();
        int state = conn.getResponseCode();
        if (state >= 200 && state < 300)
        {
            serins.read();
            serins.close();
            // Success is reported with the file's own name, not the caller's argument.
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_UPLOAD, 0, filename));
        }
        else
        {
            serins.close();
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_UPLOAD, -7, filename));
        }
    }

    /**
     * Fetches urls plus parms with HttpURLConnection's default GET. The body must start with an
     * 8-byte little-endian length followed by exactly that many bytes; those bytes are written to
     * filepath without the header.
     */
    private void realDownloadFile(Handler mainHandler, String urls, String parms, String filepath) throws IOException
    {
        StringBuilder url = new StringBuilder();
        url.append(urls);
        url.append(parms);
        File file = new File(filepath);
        String filename = file.getName();
        // The file exists before the request is made. createNewFile throws IOException if the
        // parent directory is missing, which the worker reports as -7.
        if (!file.exists())
        {
            file.createNewFile();
        }

        URL connectingUrl = new URL(url.toString());
        HttpURLConnection conn = (HttpURLConnection) connectingUrl.openConnection();
        conn.setConnectTimeout(mOutTime * 1000);
        conn.connect();
        InputStream ins = conn.getInputStream();
        int state = conn.getResponseCode();

        if (state >= 200 && state < 300)
        {
            // Opening the stream truncates the previous contents, so from here the old copy is
            // gone even if the transfer later fails.
            FileOutputStream outs = new FileOutputStream(file);
            int len, total = 0;
            // The header may arrive split across reads, so bytes collect in buffer until at least
            // 8 are held. The 1032-byte capacity covers the worst case of 7 held bytes plus a full
            // 1024-byte read, which is 1031.
            boolean isDirectWriteToFile = false;
            final byte[] serviceFileLengthByte = new byte[8];
            ByteBuffer buffer = ByteBuffer.allocate(1024 + 8);
            buffer.order(ByteOrder.LITTLE_ENDIAN); //文件长度头按小端字节序解码
            byte buff[] = new byte[1024];
            try
            {
                while ((len = ins.read(buff, 0, 1024)) != -1)
                {
                    // total counts the header bytes too, which is why the length check below
                    // subtracts 8.
                    total += len;
                    if (!isDirectWriteToFile)
                    {
                        if (len > 0) buffer.put(buff, 0, len);
                        // The 8-byte header is taken once at least 8 bytes have been read. The rest
                        // of those bytes goes to the file, and later chunks are written straight through.
                        if (buffer.position() >= 8)
                        {
                            buffer.flip();
                            buffer.get(serviceFileLengthByte, 0, 8);
                            // After flip, limit equals the bytes read so far: a 1024-byte first read
                            // leaves 1016 payload bytes.
                            int tempLen = buffer.limit() - 8;
                            if (tempLen > 0)
                            {
                                byte[] temp = new byte[tempLen];
                                buffer.get(temp, 0, tempLen);
                                outs.write(temp, 0, tempLen);
                            }
                            buffer.clear();
                            isDirectWriteToFile = true;
                        }
                    }
                    else
                    {
                        outs.write(buff, 0, len);
                    }
                }
                outs.flush();
            }
            finally
            {
                ins.close();
                outs.close();
            }

            // If the stream ended before 8 bytes arrived, the header array was never filled and
            // decodes as 0.
            long serviceFileLength = byteArrayToLong(serviceFileLengthByte);
            // An empty body gives -8. Otherwise the header must equal the payload size: header
            // 3000 with 3008 bytes read passes, while 3005 bytes read give 2997 and -9. A 5-byte
            // body gives header 0 against -3, which is also -9.
            if (total == 0)
            {
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_DOWNLOAD, -8, filename));
            }
            else if (serviceFileLength != total - 8)
            {
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_DOWNLOAD, -9, filename));
            }
            else
            {
                // Length and version are updated and saved before listeners hear of success, so
                // the local check methods already see the new record when the callback runs.
                updateLengthInfo(filename, serviceFileLength);
                writeLengthInfoToFile();
                updateVersion(filename);
                writeVersionToFile();
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_DOWNLOAD, 0, filename));
            }
        }
        else
        {
            // The file created above is left as it was, and no length or version is recorded.
            ins.close();
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_DOWNLOAD, -7, filename));
        }
    }

    private void realCheckFileVersion(Handler mainHandler, String urls, String parms,String fileName) throws IOException
    {

        URL url = new URL(urls + parms);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(mOutTime * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.connect();

        StringBuilder post = new StringBuilder();
        String version = null;

        post.append("VersionInfo=");
        try
        {
            if (mWifiVersionInfo != null && mWifiVersionInfo.length() != 0)
            {
                synchronized (mWifiVersionInfo)
                {
                    version = mWifiVersionInfo.getString(fileName);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK, -14, fileName));
            return;
        }
        if(version == null)
        {
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK, -13, fileName));
            return;
        }

        JSONObject data = new JSONObject();
        try
        {
            data.put(fileName, version);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK, -15, fileName));
            return;
        }
        post.append(data.toString());

        OutputStream outs = conn.getOutputStream();
        outs.write(post.toString().getBytes("UTF-8"));
        outs.flush();
        outs.close();

        InputStream ins = conn.getInputStream();
        int state = conn.getResponseCode();

        if (state >= 200 && state < 300)
        {
            int len = 0;
            byte buffer[] = new byte[1024];
            StringBuilder sb = new StringBuilder();
            while ((len = ins.read(buffer, 0, 1024)) != -1)
            {
                sb.append(new String(buffer, 0, len, "UTF-8"));
            }
            String keys = sb.toString();
            String keyArray[];
            keyArray = keys.split(";");
            ins.close();
            if(fileName.equalsIgnoreCase(keyArray[0]))
            {
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_CHECK, -18, fileName));
            }
            else
            {
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_CHECK, -10, fileName));
            }
        }
        else
        {
            ins.close();
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK, -17, fileName));
        }


    }

    /**
     * Posts the body VersionInfo= followed by the whole version JSON in UTF-8. It then reads the
     * reply as text and splits it on semicolons into file names.
     */
    private void realCheckAllVersion(Handler mainHandler, String urls, String parms) throws IOException
    {

        URL url = new URL(urls + parms);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(mOutTime * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.connect();

        StringBuilder post = new StringBuilder();
        post.append("VersionInfo=");
        // Locked only while serializing, so a concurrent updateVersion cannot alter the map
        // mid-write.
        synchronized (mWifiVersionInfo)
        {
            post.append(mWifiVersionInfo.toString());
        }
        OutputStream outs = conn.getOutputStream();
        outs.write(post.toString().getBytes("UTF-8"));
        outs.flush();
        outs.close();

        InputStream ins = conn.getInputStream();
        int state = conn.getResponseCode();

        if (state >= 200 && state < 300)
        {
            int len = 0;
            long total = 0L;
            byte buffer[] = new byte[1024];
            StringBuilder sb = new StringBuilder();
            while ((len = ins.read(buffer, 0, 1024)) != -1)
            {
                // The byte count is kept separately because splitting an empty reply still yields
                // one element.
                total += len;
                sb.append(new String(buffer, 0, len, "UTF-8"));
            }
            String keys = sb.toString();
            String keyArray[];
            keyArray = keys.split(";");
            ins.close();
            // An empty reply reports 0 with no list, since "".split(";") gives one empty element
            // and only the total check catches it. A reply such as "a;b" yields [a, b] with code
            // -8.
            if (keyArray.length == 0 || total <= 0)
            {
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_CHECK, 0, null));
            }
            else
            {
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_CHECK, -8, keyArray));
            }
        }
        else
        {
            ins.close();
            // A non-2xx status reports -7 with no list.
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK, -7, null));
        }
    }

    /**
     * Decodes exactly 8 bytes as a little-endian long, lowest byte first, so {0x10,0,0,0,0,0,0,0}
     * gives 16. Fewer bytes make getLong throw, and more overflow the 8-byte buffer.
     */
    private long byteArrayToLong(byte[] bytes)
    {
        long ret;
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(bytes);
        buff.flip();
        ret = buff.getLong();
        buff.clear();
        return ret;
    }


    /**
     * Callbacks run on the main thread. The String arguments carry file names, not full paths: the
     * caller's name for validation failures, and the local file's own name or the server's names
     * for network results.
     */
    public interface WifiFileCallback
    {
        public void onGetUploadFileResult(String filePath, int errorCode);

        public void onGetDownloadFileResult(String filePath, int errorCode);

        public void onCheckLocalAllVersionResult(String[] filePathList, int errorCode);

        public void onCheckLocalFileVersionResult(String fileName, int errorCode);
    }
}
