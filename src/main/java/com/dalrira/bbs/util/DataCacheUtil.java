/*
 * Caches request response strings in files and records in a SharedPreferences file, per request
 * name, the timestamp of the stored copy. A nonzero timestamp is what marks a cached entry as
 * present: saveResponse writes the file and stores the timestamp only if the byte count matches,
 * and getData reads the file only when a timestamp exists. clear walks the stored timestamps to
 * delete each file and its entry. One instance is shared through getInstance.
 */
package com.dalrira.bbs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

public class DataCacheUtil {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile DataCacheUtil mDataCacheUtil;

	private SharedPreferences stampPref;

	private FileCache fileCache;

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static DataCacheUtil getInstance(Context context) {
		if (mDataCacheUtil == null) {
			synchronized (DataCacheUtil.class) {
				if (mDataCacheUtil == null) {
					mDataCacheUtil = new DataCacheUtil(context);
				}
			}
		}
		return mDataCacheUtil;
	}

	private DataCacheUtil(Context context) {
		fileCache = new FileCache(context);
		stampPref = context.getSharedPreferences("timeStamp", 0);
	}

	/**
	 * 请求网络返回的数据
	 */
	public void saveResponse(String requestName, long timeStamp, String data) {
		// Zero cannot be stored because getTimeStamp and getData treat 0 as "nothing cached".
		if ((timeStamp == 0) || TextUtils.isEmpty(requestName) || TextUtils.isEmpty(data)) {
			return;
		}
		// The timestamp is committed only after the whole file is written; otherwise it is removed.
		File cacheFile = fileCache.getFile(requestName);
		InputStream in = null;
		OutputStream out = null;
		boolean saved = false;
		try {
			in = String2InputStream(data);
			// For a ByteArrayInputStream available() is the full byte count; CopyStream swallows
			// its own errors, so comparing this with the file length is how a short write is
			// caught.
			long expected = in.available();
			out = new FileOutputStream(cacheFile);
			CopyStream(in, out);
			out.close();
			saved = cacheFile.length() == expected;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (saved) {
			stampPref.edit().putLong(requestName, timeStamp).commit();
		} else {
			stampPref.edit().remove(requestName).commit();
		}
	}

	/**
	 * 清除所有缓存文件
	 */
	public void clear() {
		// Only names that have a stored timestamp are visited, so a file without one is not
		// deleted here.
		Map<String, ?> datas = stampPref.getAll();
		Iterator<?> iterator = datas.entrySet().iterator();
		while (iterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Long> data = (Map.Entry<String, Long>) iterator.next();
			String requestName = data.getKey();
			File f = fileCache.getFile(requestName);
			if (f != null) {
				// The file is removed at once. Removing the timestamp makes getData
				// return "" at once.
				f.delete();
			}
			stampPref.edit().remove(requestName).commit();
		}

	}

	/**
	 * 获取数据的时间戳
	 *
	 * @param requestName
	 * @return
	 */
	public long getTimeStamp(String requestName) {
		// Returns 0 when the name has never been saved or was removed.
		return stampPref.getLong(requestName, 0);
	}

	/**
	 * 获取响应数据
	 */
	public String getData(String requestName) {
		String data = "";
		long timeStamp = stampPref.getLong(requestName, 0);
		if (timeStamp != 0) {
			File cacheFile = fileCache.getFile(requestName);
			InputStream in = null;
			if (cacheFile != null) {
				try {
					in = new FileInputStream(cacheFile);
					data = stream2String(in);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	/**
	 * 将输入流的内容复制到输出流
	 */
	static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int bufferSize = 1024;
			byte[] bytes = new byte[bufferSize];
			for (;;) {
				int count = is.read(bytes, 0, bufferSize);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * String转换为InputStream
	 *
	 * @param str
	 * @return
	 */
	InputStream String2InputStream(String str) {
		// Encodes with the platform default charset; stream2String decodes with the same default,
		// so the pair round-trips on one device.
		return new ByteArrayInputStream(str.getBytes());
	}

	/**
	 * InputStream转换为String
	 *
	 * @param in
	 * @return
	 * @throws IOException
	 */
	String stream2String(InputStream in) throws IOException {
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int read = 0;
		for (; ; ) {
			// The first pass writes zero bytes; each later pass writes the chunk read in the pass
			// before, so the last chunk is written before -1 ends the loop.
			bos.write(buffer, 0, read);
			read = in.read(buffer, 0, buffer.length);
			if (read == -1) {
				break;
			}
		}
		return new String(bos.toByteArray());
	}

}
