/*
 * Keeps locally stored beacon location files current with a server. autoUpdate takes the shared
 * version JSON from LocationFileManager and, on a worker thread, posts it to the server, which
 * answers with a semicolon-separated list of file names to refresh. The main-thread handler
 * receives that list and starts one download thread per acceptable name. Each successful download
 * posts a completion message back to the same handler. On completion the handler swaps the
 * downloaded file into place, records its new length and version, and restarts beacon location if
 * it was running before.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdateBluetoothLocationData
{
  private static final int MSG_DOWNLOAD_COMPLETE = 2;
  private static final int MSG_UPDATE_ARRAY = 1;
  /**
   * Bound to the main looper, so both message kinds are handled on the UI thread, while all
   * network work stays on the background threads that send them.
   */
  Handler mMainHandler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      default:
        return;
      // msg.obj is the name array built by checkAllVersion; names failing isPlainFileName are
      // skipped, and each remaining name gets its own download thread writing to its auto-update
      // path.
      case MSG_UPDATE_ARRAY:
      {
        String[] fileNames = (String[])msg.obj;
        final String urls = LocationFileHelper.getDefaultUrl();
        int count = fileNames.length;
        int index = 0;
        while (index < count)
        {
          String name = fileNames[index];
          if (!isPlainFileName(name))
          {
            index++;
            continue;
          }
          Log.i("蓝牙定位数据自动更新：需要更新的有：", name);
          final String parms = LocationFileHelper.getDownloadBeaconFileParms(name);
          final String paths = LocationFileHelper.getAutoUpdateBeaconFileDefaultPath(name);
          // The threads run independently; an IOException only prints its trace, so that name is
          // simply not replaced this round.
          new Thread(new Runnable()
          {
            public void run()
            {
              try
              {
                AutoUpdateBluetoothLocationData.this.downloadFile(AutoUpdateBluetoothLocationData.this.mMainHandler, urls, parms, paths);
                return;
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
            }
          }).start();
          index++;
        }
        return;
      }
      // This case has no body inside the switch: control leaves the switch and runs the
      // replacement code below, while the other cases return first.
      case MSG_DOWNLOAD_COMPLETE:
      }
      // msg.obj is the original file name rebuilt by downloadFile, not the name of the downloaded
      // file.
      String oldName = (String)msg.obj;
      if (AutoUpdateBluetoothLocationData.this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "准备替换" + oldName);
      String oldFilePath = LocationFileHelper.getBeaconFileDefaultPath(oldName);
      // Location is stopped before the old file is deleted so it does not read a file being
      // replaced; the earlier state decides whether it is restarted at the end.
      Boolean wasLocating = Boolean.valueOf(BeaconLocation.getInstance().isLocating());
      BeaconLocation.getInstance().stopLocation();
      LocationFileHelper.deleteFileAtPath(oldFilePath);
      File newFile = new File(LocationFileHelper.getAutoUpdateBeaconFileDefaultPath(oldName));
      // The length is read before renameTo, while the file still sits at the auto-update path.
      long length = newFile.length();
      newFile.renameTo(new File(oldFilePath));
      if (AutoUpdateBluetoothLocationData.this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "准备更新本地版本，长度信息" + oldName);
      // Each in-memory update is followed by its write to disk; a failed write only prints a trace
      // and processing continues.
      LocationFileManager.getIntance().syncUpdateLengthOfFile(oldName, length);
      try
      {
        LocationFileManager.getIntance().syncWriteBeaconLengthInfo();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      LocationFileManager.getIntance().syncUpdateVersionInfo(oldName);
      try
      {
        LocationFileManager.getIntance().syncWriteBeaconVersion();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      if (wasLocating.booleanValue())
        BeaconLocation.getInstance().startRealLocation();
    }
  };
  /**
   * Version data sent to the server; autoUpdate replaces it with the LocationFileManager object
   * itself, and syncReadBeaconVersionFromFile replaces it with a freshly parsed one.
   */
  JSONObject mVersionInfo = new JSONObject();
  /**
   * Gates every Log.i call in this class except the one listing names in the update handler.
   */
  boolean isOpenDebugInfo = true;

  /**
   * Returns quietly on any null argument or a non-2xx status; I/O errors propagate to the calling
   * thread.
   */
  private void checkAllVersion(Handler mainHandler, String urls, String parms)
    throws IOException
  {
    if ((mainHandler == null) || (urls == null) || (parms == null))
    {
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "有参数为null，不能进行版本检测任务");
      return;
    }
    URL url = new URL(urls + parms);
    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    conn.setDoOutput(true);
    conn.setDoInput(true);
    conn.setUseCaches(false);
    conn.setConnectTimeout(10000);
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Connection", "Keep-Alive");
    conn.setRequestProperty("Charset", "UTF-8");
    conn.connect();
    // The body is form style, VersionInfo= followed by the JSON text, encoded as UTF-8.
    String versionInfo = this.mVersionInfo.toString();
    OutputStream outs = conn.getOutputStream();
    outs.write(("VersionInfo=" + versionInfo).getBytes("UTF-8"));
    outs.flush();
    outs.close();
    InputStream ins = conn.getInputStream();
    int state = conn.getResponseCode();
    if ((state < 200) || (state >= 300))
    {
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "服务器状态错误，检测任务失败");
      ins.close();
      return;
    }
    byte[] buffer = new byte[1024];
    long total = 0L;
    StringBuilder sb = new StringBuilder();
    while (true)
    {
      int len = ins.read(buffer, 0, 1024);
      if (len == -1)
        break;
      total += len;
      sb.append(new String(buffer, 0, len, "UTF-8"));
    }
    String keys = sb.toString();
    String[] keyArray = keys.split(";");
    ins.close();
    // Splitting an empty string yields one empty element, so the length test alone never catches
    // an empty reply; the zero total does. A body such as a;b hands the handler two names.
    if ((keyArray.length <= 0) || (total <= 0L))
    {
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "没有数据需要更新");
      return;
    }
    if (this.isOpenDebugInfo)
      Log.i("蓝牙定位数据自动更新:需要更新的数据有", keys);
    mainHandler.sendMessage(mainHandler.obtainMessage(MSG_UPDATE_ARRAY, keyArray));
  }

  /**
   * Streams the response into filepath, then checks the 8-byte length header against the bytes
   * that followed it; only a matching download is reported to the handler, otherwise it logs and
   * returns.
   */
  private void downloadFile(Handler mainHandler, String urls, String parms, String filepath)
    throws IOException
  {
    if ((mainHandler == null) || (urls == null) || (parms == null) || (filepath == null))
    {
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "有参数为null，无法进行下载任务");
      return;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(urls);
    sb.append(parms);
    File file = new File(filepath);
    if (!file.exists())
      file.createNewFile();
    String fileName = file.getName();
    if (this.isOpenDebugInfo)
    {
      Log.i("蓝牙定位数据自动更新：", "开始下载:" + fileName);
      Log.i("蓝牙定位数据自动更新：", "下载路径:" + filepath);
    }
    // the original name is the download file name without its first comma-separated part
    String[] names = fileName.split(",");
    // For example, a file name x,beacon,1 gives beacon,1, and a name without a comma gives an
    // empty string.
    StringBuilder oldName = new StringBuilder();
    for (int i = 1; i < names.length; i++)
    {
      oldName.append(names[i]);
      if (i != -1 + names.length)
        oldName.append(",");
    }
    URL url = new URL(sb.toString());
    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    conn.setConnectTimeout(10000);
    conn.connect();
    // Plain GET with only a connect timeout set.
    InputStream ins = conn.getInputStream();
    int state = conn.getResponseCode();
    if ((state < 200) || (state >= 300))
    {
      ins.close();
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "服务器状态错误，下载文件名：" + fileName);
      return;
    }
    byte[] buff = new byte[1024];
    FileOutputStream outs = new FileOutputStream(file);
    int total = 0;
    // Stays false until the 8 header bytes have been collected; until then, chunks are staged in
    // the ByteBuffer.
    boolean isDirectWriteToFile = false;
    // the first 8 bytes of the response carry the expected file length (little endian)
    byte[] serviceFileLengthByte = new byte[8];
    ByteBuffer buffer = ByteBuffer.allocate(1024 + 8);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    try
    {
    while (true)
    {
      int len = ins.read(buff, 0, 1024);
      if (len == -1)
        break;
      total += len;
      if (!isDirectWriteToFile)
      {
        if (len > 0)
          buffer.put(buff, 0, len);
        // At most 1024 bytes are put per read on top of fewer than 8 held bytes, which fits the
        // buffer. After this branch has run once, later chunks go straight to the file.
        if (buffer.position() >= 8)
        {
          // Example: reads of 5 then 1024 bytes leave position 1029; flip makes that the limit,
          // the 8 header bytes are taken, and the other 1021 are written to the file.
          buffer.flip();
          buffer.get(serviceFileLengthByte, 0, 8);
          int tempLen = -8 + buffer.limit();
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
      try
      {
        ins.close();
      }
      finally
      {
        outs.close();
      }
    }
    // byteArrayToLong decodes the header as a little-endian long.
    long serviceFileLength = byteArrayToLong(serviceFileLengthByte);
    if (total == 0)
    {
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "服务器没有数据，下载文件名：" + fileName);
      return;
    }
    // total includes the header, so a 500-byte body arrives as 508 bytes and passes only when the
    // header says 500.
    if (serviceFileLength != total - 8)
    {
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "数据下载不完整，下载文件名：" + fileName);
      return;
    }
    if (this.isOpenDebugInfo)
      Log.i("蓝牙定位数据自动更新：", "下载成功，下载文件名：" + fileName);
    // Carries the original name so the handler can replace the matching local file.
    mainHandler.sendMessage(this.mMainHandler.obtainMessage(MSG_DOWNLOAD_COMPLETE, oldName.toString()));
  }

  /**
   * Takes the LocationFileManager version object by reference under that object's lock. It returns
   * without network work when the object is null or empty; otherwise the check runs on a new
   * thread.
   */
  public void autoUpdate()
  {
    synchronized (LocationFileManager.getIntance().mVersionInfo)
    {
      this.mVersionInfo = LocationFileManager.getIntance().mVersionInfo;
    }
    if ((this.mVersionInfo == null) || (this.mVersionInfo.length() == 0))
    {
      if (this.isOpenDebugInfo)
        Log.i("蓝牙定位数据自动更新：", "没有本地版本信息，不进行自动更新");
      return;
    }
    new Thread(new Runnable()
    {
      public void run()
      {
        if (AutoUpdateBluetoothLocationData.this.isOpenDebugInfo)
          Log.i("蓝牙定位数据自动更新：", "准备向服务器检测版本");
        try
        {
          AutoUpdateBluetoothLocationData.this.checkAllVersion(AutoUpdateBluetoothLocationData.this.mMainHandler, LocationFileHelper.getDefaultUrl(), LocationFileHelper.getCheckVersionParms());
          return;
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    })
      .start();
  }

  /**
   * Returns -1 when no version object exists, the nonzero code from checkFilePathCanRead when the
   * path fails that check, and 0 after replacing mVersionInfo with the parsed file. Lines are
   * joined without separators, so the JSON must not depend on line breaks.
   */
  public int syncReadBeaconVersionFromFile(String path)
    throws IOException, JSONException
  {
    if (this.mVersionInfo == null)
      return -1;
    int flag = LocationFileHelper.checkFilePathCanRead(path);
    if (flag != 0)
      return flag;
    File file = new File(path);
    FileReader reader = new FileReader(file);
    BufferedReader br = new BufferedReader(reader);
    StringBuilder sb = new StringBuilder();
    new String();
    while (true)
    {
      String line = br.readLine();
      if (line == null)
        break;
      sb.append(line);
    }
    br.close();
    reader.close();
    this.mVersionInfo = new JSONObject(sb.toString());
    return 0;
  }

  /**
   * Returns -1 for a null or empty version object, a nonzero check code for an unusable path, and
   * 0 after overwriting the file with the JSON text and a line break.
   */
  public int syncWriteBeaconVersionToFile(String path)
    throws IOException
  {
    if ((this.mVersionInfo == null) || (this.mVersionInfo.length() == 0))
      return -1;
    int flag = LocationFileHelper.checkFilePathCanWrite(path);
    if (flag != 0)
      return flag;
    File file = new File(path);
    FileWriter fw = new FileWriter(file);
    PrintWriter pw = new PrintWriter(fw);
    pw.write(this.mVersionInfo.toString());
    pw.println();
    pw.flush();
    pw.close();
    fw.close();
    return 0;
  }

  /**
   * Accepts only a single path component: no separators, NUL characters, dot entries or empty
   * names, and File.getName must return the name unchanged. This keeps each server-supplied entry
   * a file name rather than a path.
   */
  private static boolean isPlainFileName(String name)
  {
    if ((name == null) || (name.length() == 0) || (name.equals(".")) || (name.equals("..")))
      return false;
    if ((name.indexOf('/') >= 0) || (name.indexOf('\\') >= 0) || (name.indexOf('\0') >= 0))
      return false;
    return new File(name).getName().equals(name);
  }

  /**
   * Reads the 8 bytes as a little-endian long; for example 0xF4, 0x01 followed by six zero bytes
   * gives 500.
   */
  private long byteArrayToLong(byte[] bytes)
  {
    ByteBuffer buff = ByteBuffer.allocate(8);
    buff.order(ByteOrder.LITTLE_ENDIAN);
    buff.put(bytes);
    buff.flip();
    long value = buff.getLong();
    buff.clear();
    return value;
  }
}
