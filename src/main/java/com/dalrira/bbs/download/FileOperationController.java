/*
 * Runs blocking HTTP downloads and local file chores for the download package. The three download
 * methods share one flow: open the URL with fixed timeouts, cut the Content-Type header at its
 * first semicolon, accept or reject by a type rule, read the whole body into memory, write it to
 * dstDir + fileName, then compare an MD5 through MD5Util when one is given. Each public method
 * catches its own exceptions and reports failure through its return value instead of throwing. The
 * synchronized methods share the instance lock, so those calls on one instance run one at a time.
 * The disk check logs through mContext, which only the Context constructor sets.
 */
package com.dalrira.bbs.download;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dalrira.bbs.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 文件管理器
 *
 */
public class FileOperationController {

	private final static String TAG = "FileController";
	/**
	 * Null when the no-argument constructor is used; availableSpace passes it to
	 * Formatter.formatFileSize for its log line.
	 */
	private Context mContext;
	// 单次读取最大4K
	private static final int DATA_BLOCK_SIZE = 4 * 1024;
	// 连接超时时间
	private static final int CONNECTION_TIMEOUT = 15 * 1000;
	// 读取超时时间
	private static final int READ_TIMEOUT = 20 * 1000;

	//	RESP 返回中各字段标志
	private static String CONTENT_TYPE = "Content-Type";
	private static String CONTENT_LENGTH = "Content-Length";
	private static String CONTENT_URL = "Content-Url";

	//下载保存路径空间预留空间5M
	private static final int MIN_RESERVATION_AVAILABLE_SPACE = 5 * 1024 * 1024;

	//	mime type 类型
	public static String MIMETYPE_ZIP = "application/zip";
	public static String MIMETYPE_HTML = "text/html";
	public static String MIMETYPE_APK =  "application/vnd.android.package-archive";
	

	public  FileOperationController() {
		super();
	}

	/**
	 * Used in the finally blocks after the explicit closes, so a stream that was already closed is
	 * closed a second time and any failure there is only printed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public  FileOperationController(Context context) {

		mContext = context;

	}
	

	/**
	 * 下载push推送过来的图标，只接受image类型
	 *
	 * @param downloadurl
	 *            下载文件路径
	 * @param dstDir
	 *            保存目录
	 * @param fileName
	 *            保存后的文件名
	 * @param strMd5Value
	 *            文件的Md5值
	 * @return boolean(true:成功，false:失败)
	 */
	public synchronized boolean downloadPushIcon(String downloadurl, String dstDir, String fileName, String strMd5Value) {
		// Starts true, so an accepted download with no MD5 given counts as success; the reject
		// branch, a hash mismatch and any exception turn it false.
		boolean bFlag = true;
		try {
			URL url = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			ByteArrayOutputStream bos = null;
			File fileFolder;
			File file = null;

			url = new URL(downloadurl);

			fileFolder = new File(dstDir);
			// The mkdirs result is not checked; if the folder cannot be made, opening the
			// FileOutputStream throws and the outer catch returns false.
			if (!fileFolder.exists()) { // dir is not exist
				fileFolder.mkdirs();
			}
			// Plain string concatenation, so dstDir must end with a separator: "/sdcard/icons/" +
			// "a.png" gives "/sdcard/icons/a.png", but "/sdcard/icons" gives "/sdcard/iconsa.png".
			file = new File(dstDir + fileName);

			// 设置HttpConnectionSetting
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.connect();

				// 获取相关的文件类型
				String strContentType = conn.getHeaderField(CONTENT_TYPE);
				String strMimeType = null;
				// Keeps only the media type: "image/png; charset=binary" becomes "image/png". The
				// value is trimmed but not lowercased, and a missing header leaves null, which the
				// isEmpty test below rejects.
				if(strContentType!=null) {
					strMimeType = strContentType.trim();
					final int semicolonIndex = strMimeType.indexOf(';');
					if (semicolonIndex != -1) {
						strMimeType = strMimeType.substring(0, semicolonIndex);
					}
				}
				
				try {
				// Only a type starting with "image/" is written; "IMAGE/PNG" fails because the
				// comparison is case-sensitive.
				if(!TextUtils.isEmpty(strMimeType) && strMimeType.startsWith("image/")) {
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					// The output file is opened and truncated before reading, but bytes reach it
					// only after the whole body is buffered, so memory use grows with the download
					// size.
					bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[DATA_BLOCK_SIZE];
					int nReadlen = 0;

					while ((nReadlen = is.read(buffer)) != -1) {
						bos.write(buffer, 0, nReadlen);
						bos.flush();
					}

					bos.writeTo(fos);
					fos.flush();

					if (!TextUtils.isEmpty(strMd5Value)) {
						// On a mismatch the written file stays on disk; only the false result
						// reports it.
						bFlag = MD5Util.checkFileMd5Value(file, strMd5Value);
						if (!bFlag) {
							Log.d(TAG, "downloadPushIcon():" + file.getName() + " MD5 verify failed");
						}
					}
				} else {
					// 文件类型不对，直接删掉
					if (file != null && file.exists()) {
						file.delete();
					}

					bFlag = false;
				}

				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (bos != null) {
					bos.close();
				}
				} finally {
					closeQuietly(is);
					closeQuietly(fos);
					// Runs even when a read throws; that exception then reaches the outer catch
					// and the method returns false.
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			bFlag = false;
			Log.d(TAG, "downloadPushIcon() Exception,info=" + e.toString());
			e.printStackTrace();
		}

		return bFlag;
	}

	/**
	 * 下载文件，不接受text/html类型
	 *
	 * @param downloadurl
	 *            下载文件路径
	 * @param dstDir
	 *            保存目录
	 * @param fileName
	 *            保存后的文件名
	 * @param strMd5Value
	 *            文件的Md5值
	 * @return boolean(true:成功，false:失败)
	 */
	public synchronized boolean downloadFile(String downloadurl, String dstDir, String fileName, String strMd5Value) {
		boolean bFlag = true;
		try {
			URL url = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			ByteArrayOutputStream bos = null;
			File fileFolder;
			File file = null;

			url = new URL(downloadurl);

			fileFolder = new File(dstDir);
			if (!fileFolder.exists()) { // dir is not exist
				fileFolder.mkdirs();
			}
			file = new File(dstDir + fileName);

			// 设置HttpConnectionSetting
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.connect();

				// 获取相关的文件类型
				String strContentType = conn.getHeaderField(CONTENT_TYPE);
				String strMimeType = null;
				if(strContentType!=null) {
					strMimeType = strContentType.trim();
					final int semicolonIndex = strMimeType.indexOf(';');
					if (semicolonIndex != -1) {
						strMimeType = strMimeType.substring(0, semicolonIndex);
					}
				}
				
				try {
				// Accepts any declared type except one starting with text/html: "application/zip"
				// is written, "text/html" is rejected, and a missing Content-Type is rejected too.
				if(!TextUtils.isEmpty(strMimeType) && !strMimeType.startsWith(MIMETYPE_HTML)) {
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[DATA_BLOCK_SIZE];
					int nReadlen = 0;

					while ((nReadlen = is.read(buffer)) != -1) {
						bos.write(buffer, 0, nReadlen);
						bos.flush();
					}

					bos.writeTo(fos);
					fos.flush();

					if (!TextUtils.isEmpty(strMd5Value)) {
						// With no expected MD5 the result stays true regardless of content; a
						// mismatch leaves the file in place and returns false.
						bFlag = MD5Util.checkFileMd5Value(file, strMd5Value);
						if (!bFlag) {
							Log.d(TAG, "downloadFile():" + file.getName() + " MD5 verify failed");
						}
					}
				} else {
					// 文件类型不对，直接删掉
					if (file != null && file.exists()) {
						file.delete();
					}

					bFlag = false;
				}

				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (bos != null) {
					bos.close();
				}
				} finally {
					closeQuietly(is);
					closeQuietly(fos);
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			bFlag = false;
			Log.d(TAG, "downloadFile() Exception,info=" + e.toString());
			e.printStackTrace();
		}

		return bFlag;
	}

	/**
	 * 下载文件，并校验返回的mimetype与文件后缀对应的类型是否一致
	 *
	 * @param downloadurl
	 *            下载文件路径
	 * @param dstDir
	 *            保存目录
	 * @param fileName
	 *            保存后的文件名
	 * @param strMd5Value
	 *            文件的Md5值
	 * @return boolean(true:成功，false:失败)
	 */
	public synchronized boolean downloadFileWithCheckMimeType(String downloadurl, String dstDir, String fileName, String strMd5Value) {
		boolean bFlag = true;
		try {
			URL url = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			ByteArrayOutputStream bos = null;
			File fileFolder;
			File file = null;

			url = new URL(downloadurl);

			fileFolder = new File(dstDir);
			if (!fileFolder.exists()) { // dir is not exist
				fileFolder.mkdirs();
			}
			file = new File(dstDir + fileName);

			// 设置HttpConnectionSetting
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.connect();

				// 获取相关的文件类型
				String strContentType = conn.getHeaderField(CONTENT_TYPE);
				String strMimeType = null;
				if(strContentType!=null) {
					strMimeType = strContentType.trim();
					final int semicolonIndex = strMimeType.indexOf(';');
					if (semicolonIndex != -1) {
						strMimeType = strMimeType.substring(0, semicolonIndex);
					}
				}
				try {
				// The expected type comes from the extension: for "app.apk" MimeTypeMap gives
				// application/vnd.android.package-archive, and the server's type must be a prefix
				// of it. A name with no recognised extension yields null, the startsWith call then
				// throws, and the outer catch returns false.
				String strMimeTypeFromFileName = getMimeTypeFromFileName(fileName);
				if(!TextUtils.isEmpty(strMimeType) && strMimeTypeFromFileName.startsWith(strMimeType)) {
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[DATA_BLOCK_SIZE];
					int nReadlen = 0;

					while ((nReadlen = is.read(buffer)) != -1) {
						bos.write(buffer, 0, nReadlen);
						bos.flush();
					}

					bos.writeTo(fos);
					fos.flush();

					if (!TextUtils.isEmpty(strMd5Value)) {
						bFlag = MD5Util.checkFileMd5Value(file, strMd5Value);
						if (!bFlag) {
							Log.d(TAG, "downloadFileWithCheckMimeType():" + file.getName() + " MD5 verify failed");
						}
					}
				} else {
					// 文件类型不对，直接删掉
					if (file != null && file.exists()) {
						file.delete();
					}

					bFlag = false;
				}

				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (bos != null) {
					bos.close();
				}
				} finally {
					closeQuietly(is);
					closeQuietly(fos);
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			bFlag = false;
			Log.d(TAG, "downloadFileWithCheckMimeType() Exception,info=" + e.toString());
			e.printStackTrace();
		}

		return bFlag;
	}

	/**
	 * 读取文件内容
	 *
	 * @param context
	 *            上下文
	 * @param strFileName
	 *            文件路径
	 * @return empty string, or file content
	 */
	public synchronized String readFile(Context context, String strFileName) {
		// Reads the whole file into memory and decodes it as UTF-8; a missing or unreadable path
		// returns the empty string rather than null.
		String strData = "";
		try {
			File file = new File(strFileName);
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[DATA_BLOCK_SIZE];
			int nCount;
			try {
				while ((nCount = in.read(buffer)) != -1) {
					out.write(buffer, 0, nCount);
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}

			strData = new String(out.toByteArray(), "utf-8");

			return strData;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strData;
	}

	/**
	 * 在文件夹中指定后缀文件查找
	 *
	 * @param strFolderName
	 *            文件夹路径
	 * @param strFileExtension
	 *            指定后缀
	 * @return null, or the file path
	 */
	public synchronized String findFile(String strFolderName, String strFileExtension) {
		String strSpecialFile = null;
		try {
			File file = new File(strFolderName);
			FileExtension fileExtension = new FileExtension(strFileExtension);
			File[] filelist = file.listFiles(fileExtension);

			if (filelist != null && filelist.length > 0) {
				// Returns only the first match in the order listFiles gives, which is not sorted.
				// The folder path is concatenated directly, so it must end with a separator; null
				// means no match or a path that is not a listable directory.
				strSpecialFile = strFolderName + filelist[0].getName();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strSpecialFile;
	}

	/**
	 * Case-sensitive suffix filter for regular files; no dot is added, so extension "apk" accepts
	 * both "a.apk" and "myapk", while ".apk" accepts only the first.
	 */
	public class FileExtension implements FileFilter {

		private String mFileExtension;

		public FileExtension(String strExtension) {

			mFileExtension = strExtension;

		}

		@Override
		public boolean accept(File file) {
			boolean bFlag = false;

			if (file == null || !file.isFile()) {
				return bFlag;
			}

			String filename = file.getName();
			if (TextUtils.isEmpty(filename)) {
				return bFlag;
			}

			if (filename.endsWith(mFileExtension)) {
				bFlag = true;
			}

			return bFlag;
		}

	}

	/**
	 * 删除文件
	 *
	 * @param strFilePath
	 *            文件路径
	 * @return boolean(true:成功，false:失败)
	 */
	public synchronized boolean deleteFile(String strFilePath) {
		boolean bFlag = false;
		try {
			File file = new File(strFilePath);
			// Any exception while building the File, such as a null path, leaves the result false.
			bFlag = deleteFile(file);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bFlag;
	}

	/**
	 * 删除文件，目录则删除其中的内容
	 *
	 * @param file
	 *            文件
	 * @return boolean(true:成功，false:失败)
	 */
	public synchronized boolean deleteFile(File file) {
		// A plain file returns File.delete's result. A directory has its files deleted
		// recursively, but it and its subdirectories are left in place and the result stays false.
		boolean bFlag = false;
		try {
			if (file.exists()) {
				if (file.isFile() && file.exists()) {
					bFlag = file.delete();
				} else if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (files != null && files.length > 0) {
						int nCount = files.length;
						for (int i = 0; i < nCount; i++) {
							deleteFile(files[i]);
						}
					}
				}
			} else {
				bFlag = false;
				Log.d(TAG, "deleteFile():file is not exist");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bFlag;
	}

	/**
	 * copy文件操作
	 *
	 * @param fromFileName
	 *            源文件
	 * @param toFileName
	 *            目标文件
	 * @return boolean(true:成功，false:失败)
	 */
	public synchronized boolean copyFile(String fromFileName, String toFileName) {
		boolean bFlag = false;
		try {
			if (TextUtils.isEmpty(fromFileName) || TextUtils.isEmpty(toFileName)) {
				return bFlag;
			}

			File fromFile = new File(fromFileName);
			File toFile = new File(toFileName);
			if (fromFile == null || !fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
				return bFlag;
			}

			if (toFile == null) {
				return bFlag;
			}

			// getParentFile returns null for a bare name such as "out.bin"; the resulting
			// exception is caught and the copy returns false.
			if (!toFile.getParentFile().exists()) {
				toFile.getParentFile().mkdirs();
			}

			bFlag = true;
			// An existing target is deleted first; if that delete fails, no copy is made and false
			// is returned.
			if (toFile.exists()) {
				bFlag = toFile.delete();
			}

			if (bFlag) {
				FileInputStream fosFrom = new FileInputStream(fromFile);
				FileOutputStream fosTo = null;
				try {
					fosTo = new FileOutputStream(toFile);
					byte bt[] = new byte[DATA_BLOCK_SIZE];
					int nReadlen = 0;
					while ((nReadlen = fosFrom.read(bt)) != -1) {
						fosTo.write(bt, 0, nReadlen);
						fosTo.flush();
					}

					if (fosFrom != null) {
						fosFrom.close();
					}
					if (fosTo != null) {
						fosTo.close();
					}
				} finally {
					closeQuietly(fosFrom);
					closeQuietly(fosTo);
				}

				// Reached only when the copy loop and both closes finished without throwing.
				bFlag = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			bFlag = false;
			Log.d(TAG, "copyFile():exception,info=" + ex);
		}
		return bFlag;
	}

	/**
	 * 获取文件大小
	 *
	 * @param strFilePath
	 *            文件路径
	 * @return long(size)
	 */
	public synchronized long getLocalFileSize(String strFilePath) {
		long lSize = 0;
		try {
			File file = new File(strFilePath);
			lSize = getLocalFileSize(file);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lSize;
	}

	/**
	 * 获取目录下所有文件的大小
	 *
	 * @param file
	 *            文件
	 * @return long(size)
	 */
	public synchronized long getLocalFileSize(File file) {
		// Sums file lengths below a directory, descending into subdirectories. A plain file path
		// gives 0, because listFiles returns null for anything that is not a directory; a missing
		// path also gives 0 after a log line.
		long lSize = 0;
		try {
			if (file.exists()) {
				File[] filelist = file.listFiles();
				if (filelist != null && filelist.length > 0) {
					for (int i = 0; i < filelist.length; i++) {
						if (filelist[i].isDirectory()) {
							lSize += getLocalFileSize(filelist[i]);
						} else {
							lSize += filelist[i].length();
						}
					}
				}
			} else {
				Log.d(TAG, "getFileSize():file is not exist");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lSize;
	}

	/**
	 * 检测磁盘可用大小
	 *
	 * @param lSaveFileSize
	 *            文件大小
	 * @param strFilePath
	 *            文件路径
	 * @return true(可用)，false(不可用)
	 */
	public boolean checkDiskStatus(long lSaveFileSize, String strFilePath) {
		boolean bFlag = true;

		try {
			// An empty path or a size of zero or less skips the check and reports enough space;
			// false means the file would not fit with the reserve kept.
			if (!TextUtils.isEmpty(strFilePath) && lSaveFileSize > 0) {
				if (isSavePathOverFlow(strFilePath, lSaveFileSize)) {
					bFlag = false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, "checkDiskStatus() Exception");
		}

		return bFlag;
	}

	/**
	 * 检测磁盘剩余空间是否小于文件保存所需空间
	 *
	 * @param strSavePath
	 *            　保存路径
	 * @param lFileSize
	 *            　保存文件所需大小
	 * @return true(磁盘空间不足)，false(磁盘空间满足)
	 */
	private boolean isSavePathOverFlow(String strSavePath, long lFileSize) {
		boolean bFlag = false;
		try {
			long lAvailableSpace = availableSpace(strSavePath);
			long lReservation = MIN_RESERVATION_AVAILABLE_SPACE;
			// With 4 MB free the volume is already inside the 5 MB reserve, so the answer is
			// "full" whatever the file size.
			if (lAvailableSpace <= lReservation) {
				bFlag = true;
			}
			// Example: 10 MB free and a 6 MB file gives 10 < 6 + 5, so it overflows; a 4 MB file
			// gives 10 < 9 false, so it fits. A failed lookup returns -1 and always counts as
			// overflow.
			if (lAvailableSpace < (lFileSize + lReservation)) {
				bFlag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bFlag;
	}

	/**
	 * 计算磁盘剩余空间
	 *
	 * @param strSavePath
	 *            保存路径
	 * @return long(磁盘可用空间)
	 */
	@SuppressWarnings("deprecation")
	private long availableSpace(String strSavePath) {
		// Stays -1 when the path is empty or StatFs fails, which isSavePathOverFlow treats as no
		// space.
		long lAvailableSpace = -1L;
		try {
			if (!TextUtils.isEmpty(strSavePath)) {
				File file = new File(strSavePath);
				if (file != null) {
					StatFs stat = new StatFs(file.getPath());
					// Four available blocks are held back from the count: block size 4096 with
					// 1000 free blocks gives 4096 × 996 = 4,079,616 bytes. The long casts keep the
					// product from overflowing int on large volumes.
					lAvailableSpace = (long) stat.getBlockSize() * ((long) stat.getAvailableBlocks() - 4);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, "availableSpace() Exception");
		}
		Log.d(TAG, strSavePath + ",lAvailableSpace=" + Formatter.formatFileSize(mContext, lAvailableSpace));
		return lAvailableSpace;
	}

	/**
	 * 下载文件类型校验使用，去掉mimetype中分号后的参数并转为小写
	 *
	 * @param mimeType
	 * @return null on error, or the sanitized mime type
	 */
	public String sanitizeMimeType(String mimeType) {

		// Example: " Text/HTML; charset=UTF-8" becomes "text/html". A null argument throws inside
		// the try and the method returns null.
		String mime_type = null;
		try {
			String newMimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);

			final int semicolonIndex = newMimeType.indexOf(';');
			if (semicolonIndex != -1) {
				mime_type = newMimeType.substring(0, semicolonIndex);
			}else{
				mime_type = newMimeType;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return mime_type;
	}

	/**
	 * 通过文件后缀判断文件类型
	 *
	 * @param strFileName
	 * @return null, or the mime type
	 */
	public String getMimeTypeFromFileName(String strFileName) {
		String strMimeType = null;
		try {
			if (!TextUtils.isEmpty(strFileName)) {
				final int lastDotIndex = strFileName.lastIndexOf('.');
				// Requires a dot after the first character, so ".apk" and "apk" return null, while
				// "a.tar.gz" looks up only "gz".
				if (lastDotIndex > 0) {
					String strExtension = strFileName.substring(lastDotIndex + 1);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					strMimeType = mimeTypeMap.getMimeTypeFromExtension(strExtension);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strMimeType;
	}



}
