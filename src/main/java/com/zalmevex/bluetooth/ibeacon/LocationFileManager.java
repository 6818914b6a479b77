/*
 * Keeps three on-disk records about beacon group files and mirrors each in a public in-memory map:
 * a JSON object of per-file timestamps used as versions, a serialized map from group key to its
 * int[] label, and a serialized map from file name to byte length. The singleton loads all three
 * from LocationFileHelper's default paths when first built, and the sync* methods read or write
 * them and the group data files on the caller's thread. Uploads, downloads and version checks run
 * on a new thread per call and post a Message to a main-looper Handler: what is the result kind,
 * arg1 the operation, arg2 the error code and obj the path, name or array. The handler passes each
 * result to every registered BeaconFileCallback. A successful download also records the file's
 * length and a fresh timestamp and writes both records back to disk.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.bluetooth.cobject.BluetoothPointManagerGroup;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFileManager {

	/**
	 * 处理异步方法的回传
	 */
	private final static int MSG_NETWORK_SUCCESS = 0;
	/**
	 * These values go into Message.what to mark the kind of result, and several also reappear as
	 * arg2 error codes; for example a null url posts what -1 with arg2 -1.
	 */
	private final static int MSG_NETWORK_FAIL = -5;
	private final static int MSG_PARMS_NULL = -2;
	private final static int MSG_URL_NULL = -1;
	private final static int MSG_FILEPATH_NOT_USE = -4;
	
	/**
	 * Operation kinds carried in Message.arg1; the handler treats any value other than upload or
	 * download as a version check.
	 */
	private final static int MSG_UPLOAD = 1;
	private final static int MSG_DOWNLOAD = 2;
	private final static int MSG_CHECK = 3;
	
	private final static int MSG_OF_UPLOAD = 1;
	private final static int MSG_OF_DOWNLOAD = 2;
	private final static int MSG_OF_CHECK = 3;
	private final static int MSG_OF_WIFI_UPLOAD = 4;
	private final static int MSG_OF_WIFI_DOWNLOAD = 5;
	private final static int MSG_OF_WIFI_CHECK = 6;

	private final static int MSG_ADD_LISTENER = 100;
	private final static int MSG_REMOVE_LISTENER = 200;
	private final static int MSG_CLEAR_LISTENER = MSG_REMOVE_LISTENER + 100;

	/**
	 * 线程安全的单例
	 */
	private volatile static LocationFileManager intance = null;
	/**
	 * 主线程Handler，用于处理异步上传下载方法后，在主线程回调
	 */
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {

		// Runs on the main looper, so every callback reaches listeners on the main thread no
		// matter which worker thread posted the result.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failure kinds and success are routed the same way by arg1, except that an all-files
			// check that failed hands listeners a null array instead of msg.obj.
			switch (msg.what) {
			/**
			 * 失败：-5网络失败；-4文件路径不可用；-2参数为空；-1url为空
			 */
			case MSG_NETWORK_FAIL:
			case MSG_FILEPATH_NOT_USE:
			case MSG_PARMS_NULL:
			case MSG_URL_NULL:
				if (msg.arg1 == MSG_UPLOAD) {
					noticeListenerUploadResult((String) msg.obj, msg.arg2);
				} else if (msg.arg1 == MSG_DOWNLOAD) {
					noticeListenerDownloadResult((String) msg.obj, msg.arg2);
				} else {
					// arg2小于等于-10表示单个文件的版本检测，回调时加回10
					if (msg.arg2 > -10) {
						// An all-files check that failed carries no array, so listeners get null
						// with the code unchanged, for example -6 for null parms or -7 for a
						// network error.
						noticeListenerCheckLocalAllVersionResult(null, msg.arg2);
					} else {
						// Worked example: a null url in a single-file check posts -11, which
						// listeners see as -1; a missing stored version posts -13 and is seen as
						// -3.
						noticeListenerCheckLocalFileVersionResult(
								(String) msg.obj, msg.arg2 + 10);
					}
				}
				break;
			case MSG_NETWORK_SUCCESS:
				if (msg.arg1 == MSG_UPLOAD) {
					noticeListenerUploadResult((String) msg.obj, msg.arg2);
				} else if (msg.arg1 == MSG_DOWNLOAD) {
					noticeListenerDownloadResult((String) msg.obj, msg.arg2);
				} else {
					// An all-files check that succeeded carries the server's names split on ';',
					// and its arg2 is 0, which is above -10.
					if (msg.arg2 > -10) {
						noticeListenerCheckLocalAllVersionResult(
								(String[]) msg.obj, msg.arg2);
					} else {
						// A single-file check that succeeded posts -18 or -10, so listeners get -8
						// when the server named this file first and 0 otherwise.
						noticeListenerCheckLocalFileVersionResult(
								(String) msg.obj, msg.arg2 + 10);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 联网等待时间，单位：秒
	 */
	private int mOutTime = 12;

	/**
	 * 记录文件、群组最近更新时间信息<br>
	 * 数据格式：json{"Beacon_盘1F":13291230123429,"Beacon_盘2F":13291231176429},
	 * 此处只包含时间信息
	 */
	public JSONObject mVersionInfo = new JSONObject();

	/**
	 * 记录群组名和所在标签的位置<br>
	 * 数据格式：Beacon_盘1F(String) - [05,18](int[])
	 * 
	 */
	public HashMap<String, int[]> mIndexInfo = new HashMap<String, int[]>();
	/**
	 * 监听器集合
	 */
	private Vector<BeaconFileCallback> mListeners = new Vector<BeaconFileCallback>();
	
	/**
	 * 记录文件大小，单位：字节
	 * 数据格式：Beacon_盘1F(String) - 2345(long)
	 */
	public HashMap<String, Long> mLengthInfo = new HashMap<String, Long>();
	/**
	 * 正在下载的文件名，防止同一个文件被同时重复下载
	 */
	private ArrayList<String> mDownloadingFilesNames = new ArrayList<String>();

	/**
	 * 私有构造<br>
	 * 初始化索引信息、版本信息和长度信息
	 */
	private LocationFileManager() {
		// Each loader only fills its map when it is empty and prints any exception, so a missing
		// or corrupt record file leaves that map empty instead of stopping construction.
		initIndexWithDefaultPath();
		initVersionWithDefaultPath();
		initLengthWithDefaultPath();
	}

	/**
	 * 若版本信息为空，则从默认路径初始化
	 */
	private void initVersionWithDefaultPath() {
		// The field starts as an empty JSONObject, so on the constructor's call this reads the
		// default version file whenever LocationFileHelper says the path is readable.
		if (mVersionInfo != null && mVersionInfo.length() == 0) {
			try {
				this.syncReadBeaconVersionFromFile(LocationFileHelper.getBeaconVersionFileDefaultPath());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 若索引信息为空，则从默认路径初始化
	 */
	private void initIndexWithDefaultPath() {
		if (mIndexInfo != null && mIndexInfo.size() == 0) {
			try {
				this.syncReadBeaconIndexFromFile(LocationFileHelper.getBeaconIndexFileDefaultPath());
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Goes through syncReadBeaconLengthInfo, which returns -1 without touching the disk when the
	 * default length path is null.
	 */
	private void initLengthWithDefaultPath() {
		if (mLengthInfo != null && mLengthInfo.size() == 0) {
			try {
				this.syncReadBeaconLengthInfo();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 获取LocationFileManager单例实例，若尚未创建，则会创建
	 * 
	 * @return LocationFileManager实例
	 */
	public static LocationFileManager getIntance() {
		// Double-checked locking on a volatile field: only the first caller builds the instance,
		// and that caller also pays for reading all three record files on its own thread.
		if (intance == null) {
			synchronized (LocationFileManager.class) {
				if (intance == null) {
					intance = new LocationFileManager();
				}
			}
		}
		return intance;
	}

	/**
	 * 设置LocationFileHelper使用的Context
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {
		// Only forwards the context; the first getIntance reads files from paths
		// LocationFileHelper returns, so the order of these two calls decides which context those
		// paths see.
		LocationFileHelper.setContext(context);
	}

	/**
	 * 等待时间，单位：秒，小于4时不生效
	 * 
	 * @param time
	 */
	public void setOutTime(int time) {
		// Values below 4 are dropped without notice: setOutTime(3) keeps the old value, while
		// setOutTime(20) becomes a 20000 ms connect timeout on each later request.
		if (time >= 4) {
			this.mOutTime = time;
		}
	}

	/**
	 * 返回等待时间，单位：秒
	 */
	public int getOutTime() {
		return this.mOutTime;
	}

	/**
	 * 同步读取二进制数据，采用默认文件路径
	 * 
	 * @param object
	 *            需要读取的数据
	 * @return 0-成功；-1-object为空；-2-groupName为空；其他-checkFilePathCanRead()的结果
	 * @throws IOException
	 */
	public int syncReadBeaconData(BluetoothPointManagerGroup object)
			throws IOException {
		int result;
		// Codes -1 and -2 are decided here; any other result, including 0, comes from
		// syncReadBeaconDataFromFile.
		if (object == null) {
			result = -1;
		} else {
			String groupName = object.getKey();
			if (groupName == null) {
				result = -2;
			} else {
				// The group's key chooses the default data file, so groups are read and written by
				// key.
				String path = LocationFileHelper
						.getBeaconFileDefaultPath(groupName);
				result = this.syncReadBeaconDataFromFile(object, path);
			}
		}
		return result;
	}

	/**
	 * 同步写入二进制数据，采用默认文件路径
	 * 
	 * @param object
	 *            需要写入的数据
	 * @return 0-成功；-1-object为空；-2-groupName为空；其他-checkFilePathCanWrite()的结果
	 * @throws IOException
	 */
	public int syncWriteBeacon(BluetoothPointManagerGroup object)
			throws IOException {
		int result;
		if (object == null) {
			result = -1;
		} else {
			String groupName = object.getKey();
			if (groupName == null) {
				result = -2;
			} else {
				String path = LocationFileHelper
						.getBeaconFileDefaultPath(groupName);
				result = this.syncWriteBeaconDataToFile(object, path);
			}
		}
		return result;
	}

	/**
	 * 同步读取数据，以二进制流的形式从filepath路径中读取object
	 * 
	 * @param object
	 *            传入此引用以获取数据
	 * @param filepath
	 *            文件位置
	 * @return 0-成功；-1-object为空；其他-checkFilePathCanRead()的结果
	 */
	public int syncReadBeaconDataFromFile(BluetoothPointManagerGroup object,
			String filepath) throws IOException {
		int flag;
		if (object == null) {
			flag = -1;
		} else {
			// The object reads itself only when the path check returns 0; the stream is closed in
			// finally even when readFromStream throws.
			flag = LocationFileHelper.checkFilePathCanRead(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				FileInputStream ins = new FileInputStream(file);
				try {
					object.readFromStream(ins);
				} finally {
					ins.close();
				}
				flag = 0;
			}
		}
		return flag;
	}

	/**
	 * 同步写入数据，以二进制流的形式向filepath路径中写入object
	 * 
	 * @param object
	 *            需要写入的数据
	 * @param filepath
	 *            文件位置
	 * @return 0-成功；-1-object为空；其他-checkFilePathCanWrite()的结果
	 */
	public int syncWriteBeaconDataToFile(BluetoothPointManagerGroup object,
			String filepath) throws IOException {
		int flag;
		if (object == null) {
			flag = -1;
		} else {
			// Uses the write check instead of the read check, so a target that does not exist yet
			// can still pass.
			flag = LocationFileHelper.checkFilePathCanWrite(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				FileOutputStream outs = new FileOutputStream(file);
				// FileOutputStream opens without append, so the file is truncated and holds only
				// what writeToStream produces.
				object.writeToStream(outs);
				outs.flush();
				outs.close();
				flag = 0;
			}
		}

		return flag;
	}

	/**
	 * 同步读取版本信息，采用默认路径
	 * 
	 * @return 0-成功；-1-没有初始化版本信息；其他-checkFilePathCanRead()的结果
	 * @throws IOException
	 * @throws JSONException
	 */
	public int syncReadBeaconVersion() throws IOException, JSONException {
		String path = LocationFileHelper.getBeaconVersionFileDefaultPath();
		return this.syncReadBeaconVersionFromFile(path);
	}

	/**
	 * 同步写入版本信息，采用默认路径
	 * 
	 * @return 0-成功；-1-没有版本信息；其他-checkFilePathCanWrite()的结果
	 * @throws IOException
	 */
	public int syncWriteBeaconVersion() throws IOException {
		String path = LocationFileHelper.getBeaconVersionFileDefaultPath();
		return this.syncWriteBeaconVersionToFile(path);
	}

	/**
	 * 同步读取版本信息
	 * 
	 * @param filepath
	 *            文件路径
	 * @return 0-成功；-1-没有初始化版本信息；其他-checkFilePathCanRead()的结果
	 * @throws IOException
	 * @throws JSONException
	 */
	public int syncReadBeaconVersionFromFile(String filepath)
			throws IOException, JSONException {
		int flag;
		if (mVersionInfo == null) {
			flag = -1;
		} else {
			flag = LocationFileHelper.checkFilePathCanRead(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				// Lines are joined with no separator, so the stored JSON must still parse once its
				// line breaks are dropped; the newline that the writer appends disappears here.
				FileReader rw = new FileReader(file);
				BufferedReader br = new BufferedReader(rw);
				StringBuilder sb = new StringBuilder();
				String line = new String();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				rw.close();
				// Parsing finishes before the lock is taken, so a JSONException leaves the current
				// versions untouched.
				JSONObject loaded = new JSONObject(sb.toString());
				// Contents are swapped inside the same object instead of assigning a new one, so
				// every block that synchronizes on mVersionInfo keeps using one lock and outside
				// holders of the public field see the new data.
				synchronized (mVersionInfo) {
					// names() gives a separate array taken before any removal, so deleting keys
					// does not disturb the loop.
					JSONArray names = mVersionInfo.names();
					if (names != null) {
						for (int i = 0; i < names.length(); i++) {
							mVersionInfo.remove(names.getString(i));
						}
					}
					Iterator<String> keys = loaded.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						mVersionInfo.put(key, loaded.get(key));
					}
				}
				flag = 0;
			}

		}
		return flag;
	}

	/**
	 * 同步写版本信息
	 * 
	 * @param filepath
	 *            文件路径
	 * @return 0-成功；-1-没有版本信息；其他-checkFilePathCanWrite()的结果
	 * @throws IOException
	 */
	public int syncWriteBeaconVersionToFile(String filepath) throws IOException {
		int flag;
		// An empty version map is not written and returns -1, so an existing version file on disk
		// keeps its old contents.
		if (mVersionInfo == null || mVersionInfo.length() == 0) {
			flag = -1;
		} else {
			flag = LocationFileHelper.checkFilePathCanWrite(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				FileWriter fw = new FileWriter(file);
				PrintWriter pw = new PrintWriter(fw);
				// The JSON text is built under the lock so a concurrent put from a download thread
				// cannot change the map while it is being turned into a string.
				synchronized (mVersionInfo) {
					pw.write(mVersionInfo.toString());
				}
				// The trailing newline is dropped again by the line-joining reader.
				pw.println();
				pw.flush();
				pw.close();
				fw.close();
				flag = 0;
			}
		}
		return flag;
	}

	/**
	 * 同步读取索引信息，采用默认路径
	 * 
	 * @return 0-成功；-1-没有初始化索引信息；其他-checkFilePathCanRead()的结果
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws StreamCorruptedException
	 */
	public int syncReadBeaconIndex() throws StreamCorruptedException,
			ClassNotFoundException, IOException {
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		return this.syncReadBeaconIndexFromFile(path);
	}

	/**
	 * 同步写入索引信息，采用默认路径
	 * 
	 * @return 0-成功；-1-没有索引信息；其他-checkFilePathCanWrite()的结果
	 * @throws IOException
	 */
	public int syncWriteBeaconIndex() throws IOException {
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		return this.syncWriteBeaconIndexToFile(path);
	}

	/**
	 * 同步读取索引信息
	 * 
	 * @param filepath
	 *            文件路径
	 * @return 0-成功；-1-没有初始化索引信息；其他-checkFilePathCanRead()的结果
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public int syncReadBeaconIndexFromFile(String filepath) throws IOException,
			ClassNotFoundException {
		int flag;
		if (mIndexInfo == null) {
			flag = -1;
		} else {
			flag = LocationFileHelper.checkFilePathCanRead(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				FileInputStream fin = new FileInputStream(file);
				// Java serialization: the file must hold a HashMap<String,int[]> written by
				// syncWriteBeaconIndexToFile.
				ObjectInputStream oin = new ObjectInputStream(fin);
				synchronized (mIndexInfo) {
					// readObject runs before clear, so a stream or class failure throws out of the
					// method with the old index still in place.
					HashMap<String, int[]> loaded = (HashMap<String, int[]>) oin.readObject();
					mIndexInfo.clear();
					mIndexInfo.putAll(loaded);
				}
				oin.close();
				fin.close();
				flag = 0;
			}

		}
		return flag;
	}

	/**
	 * 同步写索引信息
	 * 
	 * @param filepath
	 *            文件路径
	 * @return 0-成功；-1-没有索引信息；其他-checkFilePathCanWrite()的结果
	 * @throws IOException
	 */
	public int syncWriteBeaconIndexToFile(String filepath) throws IOException {
		int flag;
		// An empty index returns -1 and leaves any index file on disk as it was.
		if (mIndexInfo == null || mIndexInfo.size() == 0) {
			flag = -1;
		} else {
			flag = LocationFileHelper.checkFilePathCanWrite(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				synchronized (mIndexInfo) {
					oos.writeObject(mIndexInfo);
				}
				oos.flush();
				oos.close();
				fos.close();
				flag = 0;
			}
		}
		return flag;
	}
	
	/**
	 * 同步读取长度信息
	 * 
	 * @param filepath
	 *            文件路径
	 * @return 0-成功；-1-没有初始化长度信息；其他-checkFilePathCanRead()的结果
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public int syncReadBeaconLengthInfoFromFile(String filepath) throws IOException,
	ClassNotFoundException {
		int flag;
		if (mLengthInfo == null) {
			flag = -1;
		} else {
			flag = LocationFileHelper.checkFilePathCanRead(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				FileInputStream fin = new FileInputStream(file);
				ObjectInputStream oin = new ObjectInputStream(fin);
				synchronized (mLengthInfo) {
					// The map is replaced only after deserializing succeeds, the same pattern as
					// the index read.
					HashMap<String, Long> loaded = (HashMap<String, Long>) oin.readObject();
					mLengthInfo.clear();
					mLengthInfo.putAll(loaded);
				}
				oin.close();
				fin.close();
				flag = 0;
			}
			
		}
		return flag;
	}
	
	/**
	 * 同步写长度信息
	 * 
	 * @param filepath
	 *            文件路径
	 * @return 0-成功；-1-没有长度信息；其他-checkFilePathCanWrite()的结果
	 * @throws IOException
	 */
	public int syncWriteBeaconLengthInfoToFile(String filepath) throws IOException {
		int flag;
		// An empty length map is never written, so the file keeps its last non-empty state.
		if (mLengthInfo == null || mLengthInfo.size() == 0) {
			flag = -1;
		} else {
			flag = LocationFileHelper.checkFilePathCanWrite(filepath);
			if (flag == 0) {
				File file = new File(filepath);
				FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// Serializing under the lock keeps a download thread's syncUpdateLengthOfFile from
				// changing the map while it is written.
				synchronized (mLengthInfo) {
					oos.writeObject(mLengthInfo);
				}
				oos.flush();
				oos.close();
				fos.close();
				flag = 0;
			}
		}
		return flag;
	}

	/**
	 * 采用默认路径从磁盘中读取长度信息
	 * @return 0-成功；-1-getBeaconLengthInfoFileDefaultPath()路径为空
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public int syncReadBeaconLengthInfo() throws IOException, ClassNotFoundException {
		int flag;
		String path = LocationFileHelper.getBeaconLengthInfoFileDefaultPath();
		// A null default path gives -1 before any file check.
		if (path == null) {
			flag = -1;
			return flag;
		}
		flag = syncReadBeaconLengthInfoFromFile(path);
		return flag;
	}
	
	/**
	 * 采用默认路径向磁盘中保存长度信息
	 * @return 0-成功；-1-getBeaconLengthInfoFileDefaultPath()路径为空
	 * @throws IOException 
	 */
	public int syncWriteBeaconLengthInfo() throws IOException {
		int flag;
		String path = LocationFileHelper.getBeaconLengthInfoFileDefaultPath();
		if (path == null) {
			flag = -1;
			return flag;
		}
		flag = syncWriteBeaconLengthInfoToFile(path);
		return flag;
	}
	
	/**
	 * 删除磁盘中的索引文件，采用默认路径
	 * 
	 * @return true-删除成功；false-路径为空、文件不存在或删除失败
	 */
	public boolean syncDeleteIndexFile() {
		boolean result = false;
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		if (path == null) {
			return result;
		} else {
			File file = new File(path);
			// Only a regular file is deleted; a directory at that path or no file at all gives
			// false, and the length and version maps are not changed.
			if (file.exists() && file.isFile()) {
				result = file.delete();
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除磁盘中的数据文件，采用默认路径
	 * 
	 * @param groupName
	 *            分组的名称
	 * @return true-删除成功；false-路径为空、文件不存在或删除失败
	 */
	public boolean syncDeleteDataFile(String groupName) {
		boolean result = false;
		String path = LocationFileHelper.getBeaconFileDefaultPath(groupName);
		if (path == null) {
			return result;
		} else {
			File file = new File(path);
			// Deletes only the data file; the group's entries in mLengthInfo and mVersionInfo
			// stay, so checkLocalDataFile returns false afterwards because the file is no longer
			// readable.
			if (file.exists() && file.isFile()) {
				result = file.delete();
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 检测本地索引文件，采用默认路径
	 * 
	 * @return false-索引文件不可读或大小与记录不符；true-索引文件完整
	 */
	public boolean checkLocalIndexFile() {
		boolean result = false;
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		// The file counts as complete only if it is readable, a length is on record, and the two
		// agree.
		if (LocationFileHelper.checkFilePathCanRead(path) != 0){
			return result;
		}
		if (mLengthInfo == null || mLengthInfo.size() == 0) {
			return result;
		}
		File file = new File(path);
		synchronized (mLengthInfo) {
			// The stored length is looked up under the literal key "index", not under the file's
			// name, and the Long is unboxed for a numeric comparison: 2345 recorded against a
			// 2345-byte file gives true, against 2344 bytes false.
			if (mLengthInfo.containsKey("index")
					&& mLengthInfo.get("index") == file.length()) {
				result = true;
			} else {
				// do nothing
			}
		}
		return result;
	}
	
	/**
	 * 检测本地文件，根据传入的groupName，从默认路径中检测本地是否有数据完整有效的文件
	 * 
	 * @param groupName
	 *            给定的群组名字
	 * @return false-不存在或文件不完整
	 */
	public boolean checkLocalDataFile(String groupName) {
		boolean result = false;
		if (groupName == null) {
			return result;
		}
		String path = LocationFileHelper.getBeaconFileDefaultPath(groupName);
		if (LocationFileHelper.checkFilePathCanRead(path) != 0){
			return result;
		}
		if (mLengthInfo == null || mLengthInfo.size() == 0) {
			return result;
		}
		File file = new File(path);
		synchronized (mLengthInfo) {
			// Same size test, keyed by groupName; a downloaded file's length is recorded under
			// file.getName(), so this returns true only when that name and groupName are the same
			// string.
			if (mLengthInfo.containsKey(groupName)
					&& mLengthInfo.get(groupName) == file.length()) {
				result = true;
			} else {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * 更新某一文件的版本
	 * 
	 * @param filename
	 *            文件的名字
	 * @return 更新结果<br>
	 *         true-成功；<br>
	 *         false-异常
	 */
	public boolean syncUpdateVersionInfo(String filename) {
		boolean result = false;
		try {
			synchronized (mVersionInfo) {
				// The version is the local clock in milliseconds; it stays in memory until
				// syncWriteBeaconVersion writes it.
				mVersionInfo.put(filename, System.currentTimeMillis());
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新群组名在mVersionInfo中的值
	 * 
	 * @param groupName
	 *            群组名的唯一标识
	 * @return 更新结果<br>
	 *         true-成功；<br>
	 *         false-groupName为空或生成版本信息发生异常
	 */
	public boolean syncUpdateVersionOfGroup(String groupName) {
		boolean result = false;
		// Unlike the filename overload, a null name is rejected here before JSONObject.put is
		// reached.
		if (groupName == null) {
			return result;
		}
		try {
			synchronized (mVersionInfo) {
				mVersionInfo.put(groupName, System.currentTimeMillis());
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新群组名在mVersionInfo中的值
	 * 
	 * @param group
	 *            群组
	 * @return 更新结果<br>
	 *         true-成功；<br>
	 *         false-群组或群组名为空，或生成版本信息发生异常
	 */
	public boolean syncUpdateVersionOfGroup(BluetoothPointManagerGroup group) {
		boolean result = false;
		if (group == null || group.getKey() == null) {
			return result;
		}
		try {
			synchronized (mVersionInfo) {
				mVersionInfo.put(group.getKey(), System.currentTimeMillis());
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新群组名在mIndexInfo中的值
	 * 
	 * @param group
	 *            群组
	 * @return 更新结果 true-成功；<br>
	 *         false-索引信息、群组或群组名为空
	 */
	public boolean syncUpdateIndexOfGroup(BluetoothPointManagerGroup group) {
		boolean result = false;
		// Stores whatever getLabel returns under the group's key; the change is in memory only
		// until syncWriteBeaconIndex runs.
		if (mIndexInfo == null || group == null || group.getKey() == null) {
			return result;
		}
		synchronized (mIndexInfo) {
			mIndexInfo.put(group.getKey(), group.getLabel());
			result = true;
		}
		return result;

	}

	/**
	 * 更新文件大小信息在mLengthInfo中的值
	 * 
	 * @param fileName
	 *            文件名（或群组名）的唯一标识
	 * @param len
	 *            文件大小信息，单位：字节
	 * @return 更新结果 true-成功；<br>
	 *         false-长度信息或文件名为空，或len为0
	 */
	public boolean syncUpdateLengthOfFile(String fileName, long len) {
		boolean result = false;
		// A length of 0 is never recorded, so an empty file can never pass the size checks;
		// negative values are not rejected.
		if (mLengthInfo == null || fileName  == null || len == 0) {
			return result;
		}
		synchronized (mLengthInfo) {
			mLengthInfo.put(fileName, len);
			result = true;
		}
		return result;
	}
	
	/**
	 * 异步方式（子线程）向服务器上传数据
	 * 
	 * @param url
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 * @param filepath
	 *            要上传的文件路径
	 */
	public void asyncUploadFile(final String url, final String parms, final String filepath) {
		// Checks run in order, readable file, then url, then parms, and only the first failure is
		// posted; in that case no thread is started.
		int flag = LocationFileHelper.checkFilePathCanRead(filepath);
		if (flag != 0 && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_FILEPATH_NOT_USE, MSG_UPLOAD, flag,
							filepath));
		} else if (url == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_URL_NULL, MSG_UPLOAD, MSG_URL_NULL,
							filepath));
		} else if (parms == null && mMainThreadHandler != null) {
			// What is -2 but arg2 is -6, so upload listeners see -6 for null parms.
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_PARMS_NULL, MSG_UPLOAD,
							-6, filepath));
		} else {
			// A plain new thread per call; any IOException thrown by uploadFile reaches listeners
			// as -7 (MSG_NETWORK_FAIL - 2).
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						uploadFile(mMainThreadHandler, url, parms, filepath);
					} catch (IOException e) {
						e.printStackTrace();
						mMainThreadHandler.sendMessage(mMainThreadHandler
								.obtainMessage(MSG_NETWORK_FAIL, MSG_UPLOAD,
										MSG_NETWORK_FAIL - 2, filepath));
					}
				}
			}).start();
		}

	}

	/**
	 * 异步方式（子线程）向服务器下载数据，完成后会更新mLengthInfo和mVersionInfo并写入本地
	 * 
	 * @param url
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 * @param filepath
	 *            文件路径，完整文件名
	 */
	public void asyncDownloadFile(final String url, final String parms, final String filepath) {
		// Checks that the target can be written, not read, since the download creates or
		// overwrites it.
		int flag = LocationFileHelper.checkFilePathCanWrite(filepath);
		if (flag != 0 && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_FILEPATH_NOT_USE, MSG_DOWNLOAD, flag,
							filepath));
		} else if (url == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_URL_NULL, MSG_DOWNLOAD, MSG_URL_NULL,
							filepath));
		} else if (parms == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_PARMS_NULL, MSG_DOWNLOAD,
							-6, filepath));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						downloadFile(mMainThreadHandler, url, parms, filepath);
					} catch (IOException e) {
						e.printStackTrace();
						mMainThreadHandler
								.sendMessage(mMainThreadHandler
										.obtainMessage(MSG_NETWORK_FAIL,
												MSG_DOWNLOAD,
												MSG_NETWORK_FAIL - 2, filepath));
					}
				}
			}).start();
		}

	}
	
	
	/**
	 * 异步方式（子线程）检测本地所有对应的文件<br>
	 * 把本地保存的版本信息发送给服务器，服务器回送有更新的文件名
	 * 
	 * @param url
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 */
	public void asyncCheckLocalAllVersion(final String url, final String parms) {

		// No obj is attached, so a failure here gives listeners a null array; codes stay above -10
		// to mark an all-files check.
		if (url == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_URL_NULL, MSG_CHECK, MSG_URL_NULL));
		} else if (parms == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_PARMS_NULL, MSG_CHECK,
							-6));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						checkAllVersion(mMainThreadHandler, url, parms);
					} catch (IOException e) {
						e.printStackTrace();
						mMainThreadHandler.sendMessage(mMainThreadHandler
								.obtainMessage(MSG_NETWORK_FAIL, MSG_CHECK,
										MSG_NETWORK_FAIL - 2));
					}
				}
			}).start();
		}

	}

	/**
	 * 异步方式（子线程）检测本地单个文件的版本<br>
	 * 把本地保存的该文件版本信息发送给服务器，根据服务器回送的结果通知监听器
	 * 
	 * @param url
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 * @param filename
	 *            文件名：可以是群组名（groupName），如Beacon_盘1F
	 */
	public void asyncCheckLocalFileVersion(final String url, final String parms,final String filename) {
		// Every code is shifted by -10 so the handler can tell a single-file check from an
		// all-files one: -11, -16 and -12 reach listeners as -1, -6 and -2.
		if (url == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_URL_NULL, MSG_CHECK, -11,
							filename));
		} else if (parms == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_PARMS_NULL, MSG_CHECK,
							-16, filename));
		} else if (filename == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler
					.obtainMessage(MSG_FILEPATH_NOT_USE, MSG_CHECK,
							-12, filename));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						checkFileVersion(mMainThreadHandler, url, parms,
								filename);
					} catch (IOException e) {
						e.printStackTrace();
						// This message carries no obj, so on an IOException listeners get a null
						// file name together with -7.
						mMainThreadHandler.sendMessage(mMainThreadHandler
								.obtainMessage(MSG_NETWORK_FAIL, MSG_CHECK,
										-17));
					}
				}
			}).start();
		}
	}
	
	/**
	 * 异步上传文件(子线程)，采用默认方法名和默认路径<br>
	 * 仅需要传入文件名
	 * 
	 * @param filename
	 *            文件名，可以是groupName，会被转化为默认的全路径
	 */
	public void asyncUploadBeaconData(String filename) {

		String url = LocationFileHelper.getDefaultUrl();
		// The same name picks both the request parameters and the default local path.
		String parms = LocationFileHelper.getUploadBeaconFileParms(filename);
		String filepath = LocationFileHelper.getBeaconFileDefaultPath(filename);
		this.asyncUploadFile(url, parms, filepath);
	}

	/**
	 * 异步下载数据文件(子线程)，采用默认方法名和默认路径<br>
	 * 仅需要传入文件名
	 * 
	 * @param filename
	 *            文件名
	 */
	public void asyncDownloadBeaconData(String filename) {

		String url = LocationFileHelper.getDefaultUrl();
		String parms = LocationFileHelper
				.getDownloadBeaconFileParms(filename);
		String filepath = LocationFileHelper.getBeaconFileDefaultPath(filename);
		this.asyncDownloadFile(url, parms, filepath);
	}

	/**
	 * 异步下载索引文件(子线程)，采用默认方法名和默认路径<br>
	 */
	public void asyncDownloadBeaconIndex() {

		String url = LocationFileHelper.getDefaultUrl();
		String parms = LocationFileHelper.getDownloadBeaconIndexParms();
		String filepath = LocationFileHelper
				.getBeaconIndexFileDefaultPath();
		this.asyncDownloadFile(url, parms, filepath);
	}

	/**
	 * 异步检测本地文件版本 (子线程)，采用默认方法名
	 */
	public void asyncCheckLocalAllVersion() {
		String url = LocationFileHelper.getDefaultUrl();
		String parms = LocationFileHelper.getCheckVersionParms();
		this.asyncCheckLocalAllVersion(url, parms);
	}

	/**
	 * 异步检测本地某个文件版本(子线程)，采用默认方法名
	 */
	public void asyncCheckLocalFileVersion(String fileName) {
		String url = LocationFileHelper.getDefaultUrl();
		// Uses the same parameters as the all-files check; the file name travels in the posted
		// body that checkFileVersion builds.
		String parms = LocationFileHelper.getCheckVersionParms();
		this.asyncCheckLocalFileVersion(url, parms, fileName);
	}

	/**
	 * 添加新的监听器
	 * 
	 * @param listener
	 *            BeaconFileCallback实例
	 * @return true-添加成功；<br>
	 *         false-listener 已经注册过，或listener为空
	 */
	public boolean addListener(BeaconFileCallback listener) {
		boolean result = false;
		// Duplicates are judged by equals through contains, so registering the same listener twice
		// returns false the second time.
		if (mListeners == null || listener == null) {
			return result;
		}
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 删除监听器
	 * 
	 * @param listenr
	 *            BeaconFileCallback实例
	 * @return true-移除成功；<br>
	 *         false-listener没有注册过，或listener为空<br>
	 */
	public boolean removeListener(BeaconFileCallback listenr) {
		// Starts as true and only becomes false when the listener was not registered.
		boolean result = true;
		if (mListeners == null || listenr == null) {
			return result = false;
		}
		synchronized (mListeners) {
			if (mListeners.contains(listenr)) {
				mListeners.remove(listenr);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 清除所有的监听器
	 */
	public void removeAllListener() {
		if (mListeners == null) {
			return;
		} else {
			synchronized (mListeners) {
				mListeners.clear();
			}
		}
	}

	/**
	 * 监听器接口
	 */
	public static interface BeaconFileCallback {
		/**
		 * errorCode is 0 on success; the other values are those the handler forwards, such as -6
		 * for null parms and -7 for network failure, with single-file check codes already shifted
		 * back by 10.
		 */
		public void onGetUploadFileResult(String filePath, int errorCode);

		public void onGetDownloadFileResult(String filePath, int errorCode);

		public void onCheckLocalFileVersionResult(String fileName, int errorCode);

		public void onCheckLocalAllVersionResult(String[] fileNames,
				int errorCode);
	}

	/**
	 * 通知所有上传结果
	 * 
	 * @param uploadFileSaveUrl
	 *            上传的文件路径
	 * @param errorCode
	 *            错误码
	 */
	private void noticeListenerUploadResult(String uploadFileSaveUrl,
			int errorCode) {
		// Runs on the main thread through the handler; the lock is reentrant and size is read on
		// every pass, so a listener added from inside a callback is also notified in the same
		// pass.
		if (mListeners == null || mListeners.size() <= 0) {
			return;
		} else {
			synchronized (mListeners) {
				for (int i = 0; i < mListeners.size(); i++) {
					BeaconFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onGetUploadFileResult(uploadFileSaveUrl, errorCode);
					}
				}
			}
		}
	}

	/**
	 * 把下载结果通知各个监听器
	 * 
	 * @param downloadFileUrl
	 *            下载文件保存的路径
	 * @param errorCode
	 *            错误码
	 */
	private void noticeListenerDownloadResult(String downloadFileUrl,
			int errorCode) {
		if (mListeners == null || mListeners.size() <= 0) {
			return;
		} else {
			synchronized (mListeners) {
				for (int i = 0; i < mListeners.size(); i++) {
					BeaconFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onGetDownloadFileResult(downloadFileUrl, errorCode);
					}
				}
			}
		}
	}

	/**
	 * 检测本地某个Beacon具体文件结果的通知<br>
	 * 通知所有监听器
	 * 
	 * @param filename
	 *            文件名
	 * @param errorCode
	 *            错误码
	 */
	private void noticeListenerCheckLocalFileVersionResult(String filename,
			int errorCode) {
		if (mListeners == null || mListeners.size() <= 0) {
			return;
		} else {
			synchronized (mListeners) {
				for (int i = 0; i < mListeners.size(); i++) {
					BeaconFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onCheckLocalFileVersionResult(filename, errorCode);
					}
				}
			}
		}
	}

	/**
	 * 检测本地所有Beacon具体文件结果的通知<br>
	 * 在asyncCheckLocalAllVersion()中使用，通知所有监听器需要更新的文件
	 * 
	 * @param changeVertions
	 *            有更新的文件名
	 * @param errorCode
	 *            错误码
	 */
	private void noticeListenerCheckLocalAllVersionResult(String[] changeVertions,int errorCode) {
		if (mListeners == null || mListeners.size() <= 0) {
			return;
		} else {
			synchronized (mListeners) {
				for (int i = 0; i < mListeners.size(); i++) {
					BeaconFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onCheckLocalAllVersionResult(changeVertions,errorCode);
					}
				}
			}
		}
	}

	/**
	 * Multipart boundary; the body is "--" + BOUNDARY, the part headers and a blank line, then the
	 * file bytes, then CRLF, "--" + BOUNDARY + "--" and CRLF.
	 */
	private final static String BOUNDARY = "com/zalmevex"; // 边界标识

	/**
	 * 上传某个文件，直接在当前线程上传，需在子线程中调用
	 * 
	 * @param mainHandler
	 *            主线程Handler，用于处理异步上传下载方法后的回传
	 * @param urls
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 * @param filepath
	 *            要上传的文件路径
	 * @throws IOException
	 */
	private void uploadFile(final Handler mainHandler ,String urls, String parms, String filepath)
			throws IOException {

		File file = new File(filepath);
		String filename = file.getName();

		StringBuilder sb = new StringBuilder();
		sb.append("--"); // 在标准规范中，添加两个--：表示数据开始
		sb.append(BOUNDARY);
		sb.append("\r\n");
		// The server sees only the file's base name, not the local path.
		sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""
				+ filename + "\"" + "\r\n");
		sb.append("Content-Type: image/pjpeg" + "\r\n");
		sb.append("\r\n");

		// 文件数据之前的头部
		byte[] head = sb.toString().getBytes("UTF-8");

		// 文件数据之后的结束标志
		byte[] after = ("\r\n" + "--" + BOUNDARY + "--" + "\r\n")
				.getBytes("UTF-8");

		// URL is plain concatenation of the base and the parameter string, with nothing added
		// between them.
		URL url = new URL(urls + parms);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + BOUNDARY);
		// Content-Length is the header bytes plus the file's size plus the trailer bytes, so the
		// file must not change size while it is being sent.
		conn.setRequestProperty("Content-Length",
				String.valueOf(head.length + file.length() + after.length));
		conn.setDoOutput(true); // 准备写出
		conn.setDoInput(true); // 准备读入
		conn.setUseCaches(false); // 不读取缓存
		conn.setConnectTimeout(mOutTime * 1000);
		conn.connect();

		try {
			OutputStream outs = conn.getOutputStream();

			InputStream ins = null;
			try {
				ins = new FileInputStream(file);

				outs.write(head);

				// 将文件数据输出到服务器
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len = ins.read(buf)) != -1) {
					outs.write(buf, 0, len);
				}

				outs.write(after);
			} finally {
				if (ins != null) {
					ins.close();
				}
				outs.close();
			}

			// 读取服务器响应
			InputStream serins = conn.getInputStream();

			int state = conn.getResponseCode();
			if (state >= 200 && state < 300) {
				// Only one byte of the response body is read before the stream is closed; the
				// body's content has no effect on the result.
				serins.read();
				serins.close();
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_UPLOAD,
						MSG_NETWORK_SUCCESS, filepath));
			} else {
				serins.close();
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_UPLOAD,
						MSG_NETWORK_FAIL - 2, filepath));
			}
		} finally {
			conn.disconnect();
		}

	}

	/**
	 * 下载某个文件，成功后更新并保存该文件的长度信息和版本信息
	 * 
	 * @param mainHandler
	 *            主线程handler，用于处理下载文件
	 * @param urls
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 * @param filepath
	 *            文件路径，完整文件名
	 * @throws IOException
	 */
	private void downloadFile(final Handler mainHandler, String urls, String parms,
			String filepath) throws IOException {

		StringBuilder sb = new StringBuilder();// sb是整合后的连接
		sb.append(urls);
		sb.append(parms);

		File file = new File(filepath);

		// The target is created empty before the duplicate check; its old contents are only
		// replaced after the body has passed the size check.
		if (!file.exists()) {
			file.createNewFile();
		}
		
		/**
		 * 同一个文件同时只允许一个下载
		 */
		String fileName = file.getName();
		// Names are compared ignoring case; a second request for a file already in progress
		// returns without posting any message, so only the first request's result reaches
		// listeners.
		synchronized (mDownloadingFilesNames) {
			for (int i = 0; i < mDownloadingFilesNames.size(); i++) {
				if (mDownloadingFilesNames.get(i).equalsIgnoreCase(fileName)) {
					return;
				}
			}
			mDownloadingFilesNames.add(fileName);
		}
		InputStream ins = null;
		try {
		
		URL url = new URL(sb.toString());

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(mOutTime * 1000);
		conn.connect();

		ins = conn.getInputStream();

		int state = conn.getResponseCode();

		if (state < 200 || state >= 300) {// 2XX 为成功范围，如200,202
			ins.close();
			removeDownloadingName(fileName);
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_DOWNLOAD,
					MSG_NETWORK_FAIL - 2, filepath));
			return;
		}
		// The body is kept in memory and written to disk only after verification, so a short or
		// wrong-sized download never overwrites the existing file.
		ByteArrayOutputStream outs = new ByteArrayOutputStream();

		int total = 0;//接收的总字节数
		byte[] serviceFileLengthByte = new byte[8];
		boolean isDirectWriteToFile = false;
		// The body starts with an 8-byte length. Until those 8 bytes have arrived, chunks are
		// gathered here; at most 7 + 1024 = 1031 bytes can build up, which fits the 1032-byte
		// capacity.
		ByteBuffer buffer =ByteBuffer.allocate(1024 + 8);//自己维持一个缓冲区，方便后面截取前8个字节
		// Only single bytes are taken from this buffer, so the byte order set here has no effect;
		// byteArrayToLong decodes the length.
		buffer.order(ByteOrder.LITTLE_ENDIAN);//文件长度按小端序存储
		
		byte[] buff = new byte[1024];
		int len = -1;
		
		while ((len = ins.read(buff, 0, 1024)) != -1) {
			total += len;

			if (isDirectWriteToFile) {
				outs.write(buff, 0, len);// 写文件
			} else {
		        int newtemplimit = 0;
				if(len > 0){
		            newtemplimit = len; 
		            buffer.put(buff, 0, newtemplimit);//把收到的字节都放入缓冲区
		        }
				// Example: a first read of 3 bytes leaves position 3 and the loop waits; a next
				// read of 1024 makes it 1027, so flip sets limit 1027, 8 bytes go to the header
				// and the other 1019 go to the output.
				if (buffer.position() >= 8){
					((Buffer) buffer).flip();
		            buffer.get(serviceFileLengthByte, 0, 8);
		            int tempLen = buffer.limit() - 8;
		            if (tempLen > 0){
		            	byte[] temp = new byte[tempLen];
		            	buffer.get(temp, 0, tempLen);
		            	outs.write(temp, 0, tempLen);// 写文件
		            }
		            ((Buffer) buffer).clear();
		            isDirectWriteToFile = true;
				}
				
			}
		}
		ins.close();
		outs.flush();
		outs.close();

		//验证文件大小
		//数据流的前8个字节为服务器端文件的大小
		long serviceFileLength = byteArrayToLong(serviceFileLengthByte);
		// total counts the 8 header bytes too: a declared length of 5000 matches only when 5008
		// bytes arrived. No bytes posts -8; a mismatch, including fewer than 8 bytes where no
		// header is taken, posts -9.
		if (total == 0) {
			removeDownloadingName(fileName);
			mainHandler.sendMessage(mainHandler.obtainMessage(
					MSG_NETWORK_FAIL, MSG_DOWNLOAD, MSG_NETWORK_FAIL - 3,
					filepath));
			return;
		} else if (serviceFileLength != total - 8) {
			removeDownloadingName(fileName);
			mainHandler.sendMessage(mainHandler.obtainMessage(
					MSG_NETWORK_FAIL, MSG_DOWNLOAD, MSG_NETWORK_FAIL - 4,
					filepath));
			return;
		} else {
			// do nothing
		}

		// Writing without append truncates the target, so it ends up holding exactly the verified
		// payload.
		FileOutputStream fouts = new FileOutputStream(file);
		try {
			outs.writeTo(fouts);
			fouts.flush();
		} finally {
			fouts.close();
		}

		/**
		 * 更新并保存下载文件的长度信息和版本信息，以当前时间作为版本
		 */
		syncUpdateLengthOfFile(fileName, serviceFileLength);
		// An IOException while writing the length or version file goes to the catch below, so
		// listeners get -7 even though the data file has already been replaced.
		syncWriteBeaconLengthInfo();
		
		syncUpdateVersionInfo(fileName);
		syncWriteBeaconVersion();
		
		removeDownloadingName(fileName);
		
		mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_DOWNLOAD, MSG_NETWORK_SUCCESS, filepath));
		} catch (IOException e) {
			// Releases the name before rethrowing so a failed download does not block later ones;
			// the async wrapper then posts -7.
			removeDownloadingName(fileName);
			throw e;
		} finally {
			if (ins != null) {
				ins.close();
			}
		}
	}

	/** Lets the next download of this file start; every way out of a download calls it. */
	private void removeDownloadingName(String fileName) {
		synchronized (mDownloadingFilesNames) {
			// Adds are guarded by the same case-insensitive test, so at most one matching entry
			// exists and stopping at the first is enough.
			for (int i = 0; i < mDownloadingFilesNames.size(); i++) {
				if (mDownloadingFilesNames.get(i).equalsIgnoreCase(fileName)) {
					mDownloadingFilesNames.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * 单个文件检测版本，把本地保存的该文件版本以表单形式发送给服务器，并把结果通知应用程序<br>
	 * 该方法需要在子线程运行
	 * 
	 * @param mainHandler
	 *            主线程handler，用于处理文件更新通知
	 * @param urls
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 * @param fileName
	 *            文件名，如Beacon_盘1F
	 * @throws IOException
	 */
	public void checkFileVersion(final Handler mainHandler, String urls, String parms,
			String fileName) throws IOException {
		// Public and blocking: it does network I/O on the calling thread and must not be called on
		// the main thread.
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(urls);
		sbUrl.append(parms);

		URL url = new URL(sbUrl.toString());
		HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(mOutTime * 1000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.connect();

		StringBuilder sb = new StringBuilder();

		// The body is form-like text, "VersionInfo=" followed by raw JSON that is not URL-encoded.
		sb.append("VersionInfo=");
		
		/**
		 * 取出本地保存的该文件版本
		 */
		String version = null;
		try {
			if (mVersionInfo == null || mVersionInfo.length() == 0) {
				// do nothing
			} else {
				synchronized (mVersionInfo) {
					// getString turns the stored millisecond number into its decimal text; a name
					// with no stored version throws and posts -14, which listeners see as -4.
					version = mVersionInfo.getString(fileName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_CHECK, MSG_NETWORK_FAIL - 9, fileName));
			return;
		}
		
		if (version == null) {
			// Reached only when the version map is empty: -13, seen by listeners as -3.
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_CHECK, MSG_NETWORK_FAIL - 8, fileName));
			return;
		}
		
		JSONObject data = new JSONObject();
		try {
			// Example body for file A stored at 1700: VersionInfo={"A":"1700"}, with the version
			// sent as a string.
			data.put(fileName, version);
		} catch (JSONException e) {
			e.printStackTrace();
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_CHECK, MSG_NETWORK_FAIL - 10, fileName));
			return;
		}
		
		sb.append(data.toString());
		
		/**
		 * 向服务器发送版本信息
		 */
		OutputStream outs = conn.getOutputStream();
		outs.write(sb.toString().getBytes("UTF-8"));
		outs.flush();
		outs.close();

		InputStream ins = conn.getInputStream();

		int state = conn.getResponseCode();

		// Non-2xx statuses that getInputStream did not already raise post -17, which listeners see
		// as -7.
		if (state < 200 || state >= 300) {
			ins.close();
			mainHandler.sendMessage(mainHandler.obtainMessage(
					MSG_NETWORK_FAIL, MSG_CHECK, -17, fileName));
		} else {

			int len = -1;
			byte[] buffer = new byte[1024];
			long total = 0;// total是获取的流量
			String keys;
			StringBuilder sbb = new StringBuilder();
			while ((len = ins.read(buffer, 0, 1024)) != -1) {
				total += len;// 下载的流量
				keys = new String(buffer, 0, len, "UTF-8");
				sbb.append(keys);
			}
			// The server's reply is read as ';'-separated names; an empty reply splits to one
			// empty string, so keyArray[0] always exists.
			String[] keyArray = sbb.toString().split(";");
			ins.close();

			// Only the first name is compared, ignoring case: a match posts -18 (listeners see
			// -8), anything else posts -10 (listeners see 0).
			if (fileName.equalsIgnoreCase(keyArray[0])) {
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_CHECK, -18, fileName));
			} else {
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_CHECK, -10, fileName));
			}
		}
	}

	/**
	 * 把当前本地保存的版本发送给服务器进行对比，并回传需要更新的文件名，由asyncCheckLocalAllVersion()调用<br>
	 * 
	 * @param mainHandler
	 *            主线程handler，用于处理文件更新通知
	 * @param urls
	 *            路径和IP，如http://203.0.113.10:125
	 * @param parms
	 *            请求参数
	 * @throws IOException
	 */
	private void checkAllVersion(final Handler mainHandler, String urls, String parms) throws IOException {

		StringBuilder sb = new StringBuilder();
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(urls);
		sbUrl.append(parms);

		URL url = new URL(sbUrl.toString());
		HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(mOutTime * 1000); 
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.connect();

		/**
		 * 向服务器发送版本信息
		 */
		sb.append("VersionInfo=");
		// Sends the whole version map, with versions as bare numbers, for example
		// VersionInfo={"A":1700,"B":1800}, unlike the quoted string the single-file check sends.
		synchronized (mVersionInfo) {
			sb.append(mVersionInfo.toString());
		}

		OutputStream outs = conn.getOutputStream();
		outs.write(sb.toString().getBytes("UTF-8"));
		outs.flush();
		outs.close();

		InputStream ins = conn.getInputStream();
		int state = conn.getResponseCode();

		if (state < 200 || state >= 300) {
			ins.close();
			// The explicit null obj makes the handler pass a null array with -7.
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_CHECK, MSG_NETWORK_FAIL - 2, null));
			return;
		}

		int len = -1;// 读取长度
		byte[] buffer = new byte[1024];
		long total = 0;// total是获取的流量
		String keys;
		StringBuilder sbb = new StringBuilder();
		while ((len = ins.read(buffer, 0, 1024)) != -1) {
			total += len;// 下载的流量
			keys = new String(buffer, 0, len, "UTF-8");
			sbb.append(keys);
		}
		// A reply of "A;B" becomes ["A","B"]; String.split drops trailing empty strings, so "A;B;"
		// gives the same two names.
		String[] keyArray = sbb.toString().split(";");
		ins.close();

		// An empty reply posts no message, so listeners get no callback at all for that check.
		if (total > 0) {
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_CHECK, MSG_NETWORK_SUCCESS, keyArray));
		} else {
			// do nothing
		}

	}

	/**
	 * Decodes exactly 8 bytes as a little-endian long: a first byte of 16 with the rest 0 gives
	 * 16, and a second byte of 1 with the rest 0 gives 256.
	 */
	private long byteArrayToLong(byte[] byteNum) {
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        
        // A shorter array would leave fewer than 8 bytes after flip and getLong would throw;
        // downloadFile always passes its 8-byte header array.
        buff.put(byteNum);
        ((Buffer) buff).flip();
        long ret = buff.getLong();
        ((Buffer) buff).clear();
        return ret;
	}
}
