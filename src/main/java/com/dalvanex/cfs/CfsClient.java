/*
 * Client for a CFS file service on Android. It uploads a local file or a byte array, and can first
 * run a rapid probe with a sampled MD5 fingerprint so that content the server already holds
 * completes without sending its bytes. It also resumes an upload from a byte offset in 64 KiB
 * chunks, downloads files and thumbnails to disk, and deletes remote files. Callers configure
 * logging, context, tag and listener, fill the shared parameter bean through an initUploadFile
 * overload, then call uploadFile; downloads and delete take their arguments directly. Apart from
 * the resumable upload and the report sender, requests go through one shared HttpHelper. One
 * result bean collects code, timing, size and retry count, and is posted in the background after
 * operations and attempts.
 */
package com.dalvanex.cfs;

import android.content.Context;
import android.util.Base64;

import com.dalvanex.cfs.HttpHelper.BadRequestException;
import com.dalvanex.cfs.HttpHelper.RestHttpException;
import com.dalvanex.cfs.exception.CfsException;
import com.dalvanex.cfs.exception.CfsHttpException;
import com.dalvanex.cfs.exception.CfsKnownException;
import com.dalvanex.cfs.exception.CfsParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CFSClient version 2.0；
 */

public class CfsClient {

	/**
	 * Default user agent prefix; joined with VERSION as "CFSClient(Android)/2.0" whenever tag is
	 * empty, and used as the terminal field of every report.
	 */
	private final static String TAG = "CFSClient(Android)"; // 默认的日志tag

	private final static String VERSION = "2.0"; // 默认Client版本

	/**
	 * Relative upload endpoint; bussName is appended, so "note" gives "rest/2.0/upload/note".
	 */
	private final static String URI_UPLOAD = "rest/2.0/upload/";

	/**
	 * Size of the buffer fed to MD5 for large inputs: four PART_SLICE_SIZE pieces placed side by
	 * side.
	 */
	private final static int MAX_SLICE_SIZE = 40960; // 10240 * 4 Bytes

	/**
	 * Threshold for sampling: an input of 61440 bytes is hashed whole, while one of 61441 bytes is
	 * fingerprinted from four 10240-byte pieces.
	 */
	private final static int MAX_UPLOAD_SLICE_SIZE = 61440; // 15360 * 4
															// Bytes
	
	private final static int PART_SLICE_SIZE = 10240; // 每一部分的文件大小

	/**
	 * Static, so every CfsClient shares one logger and the last init call wins; it stays null
	 * until an init method runs, which is why each log call checks for null.
	 */
	private static CfsLogger logger = null;

	/**
	 * Whitelist checked by assertBussnessName before uploadFile; downloads, delete and the
	 * resumable upload do not consult it.
	 */
	private static ArrayList<String> BUSSNAMELIST = new ArrayList<String>(); // bussname
																				// list

	static {
		BUSSNAMELIST.add("note");
		BUSSNAMELIST.add("contact");
		BUSSNAMELIST.add("headimg");
		BUSSNAMELIST.add("coolpai");
		BUSSNAMELIST.add("cooltv");
		BUSSNAMELIST.add("tset");
		BUSSNAMELIST.add("firm");
		BUSSNAMELIST.add("security");
		BUSSNAMELIST.add("bbs");
		BUSSNAMELIST.add("groupfile");
		BUSSNAMELIST.add("coolhome");
		BUSSNAMELIST.add("bracelets");
		BUSSNAMELIST.add("beauchina");
		BUSSNAMELIST.add("sdcard");
		BUSSNAMELIST.add("appsync");
	}

	/**
	 * True unless the four-argument constructor got a host starting with "http"; while true,
	 * upload URLs are built by httpHelper from the "file" service, bussName and userId instead of
	 * from CFSHOST.
	 */
	private boolean hostbak = true;

	/**
	 * Written by uploadCancel, possibly from another thread, and read by the retry loops; volatile
	 * so those loops see the change. resetIsCancel clears it in each initUploadFile and at the
	 * start of each download.
	 */
	private volatile boolean cancel = false;

	/**
	 * Empty unless the four-argument constructor received an http host; it prefixes the upload
	 * path when hostbak is false, and always in uploadFile_Breakpoint.
	 */
	private String CFSHOST = "";
	private String userId = "";
	private String accessToken = null;
	private String bussName = null;

	/**
	 * Shared by uploads, downloads, the rapid probe and delete; each call resets its tag, listener
	 * or connection, so operations on one client affect each other's helper state.
	 */
	private HttpHelper httpHelper = new HttpHelper();

	private ProgressListener listener = null;

	private Context context = null;
	
	/**
	 * Sent as the user agent when non-empty; setTag also copies it into the report's ua field.
	 */
	private String tag = ""; // user agent
	
	private String localDir = "";
	
	private String logFileName = "";
	
	/**
	 * Input for the next upload, filled by initUploadFile and read by uploadFile and needupload,
	 * so an initUploadFile call must come first.
	 */
	private UploadParamsBean uploadParamsBean = new UploadParamsBean();

	/**
	 * 构造函数
	 * 
	 * @param userId
	 *            用户的userId
	 * @param accessToken
	 *            用户access_token
	 * @param bussName
	 *            业务类型
	 */
	public CfsClient(String userId, String accessToken,
			String bussName) {

		this.userId = userId;
		this.accessToken = accessToken;
		this.bussName = bussName;
	}

	/**
	 * 构造函数
	 * 
	 * @param userId
	 *            用户的userId
	 * @param accessToken
	 *            用户access_token
	 * @param host
	 *            CFS域名或ip，格式:http://192.168.1.1
	 * @param bussName
	 *            业务类型
	 */
	public CfsClient(String userId, String accessToken, String host,
			String bussName) {

		this.userId = userId;
		this.accessToken = accessToken;
		this.bussName = bussName;
		// Only a value starting with "http" (which also matches "https") replaces the host lookup;
		// any other host is ignored and hostbak stays true.
		if (host.startsWith("http")) {
			this.CFSHOST = host;
			this.hostbak = false;
		}
	}

	/**
	 * 初始化，并启动日志记录
	 */
	public void initLogInstance() {
		// Uses the directory and file name as they are now, so setLocalDir and setLogFileName must
		// be called before this for the logger to pick them up.
		logger = CfsLogger.getInstance(CfsClient.class,localDir,logFileName);
		httpHelper.initLogInstance();
	}

	/**
	 * 初始化，并启动日志记录
	 * 
	 * @param logLevel
	 *            日志级别
	 */
	public void initLogInstance(int logLevel) {
		logger = CfsLogger.getInstance(CfsClient.class, localDir, logFileName,logLevel);
		httpHelper.initLogInstance(logLevel);
	}

	/**
	 * 使用默认参数初始化
	 */
	@SuppressWarnings("static-access")
	public void initLogDefaultInstance() {
		// Default logger that ignores localDir and logFileName; the helper gets its default logger
		// too.
		logger = CfsLogger.getLOGInstance(CfsClient.class);
		httpHelper.initLogDefaultInstance();
	}

	/**
	 * 设置IProgress监听对象。
	 * 如果不需要进度条，可以设置为null
	 * @param listener 监听对象，可以为null
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
		// The listener is also kept here because uploadFile detaches it from httpHelper during the
		// rapid probe and reattaches it for the real upload.
		httpHelper.setListener(listener);
	}
	
	/**
	 * 返回Context 对象
	 * @return Context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 设置Context 对象
	 * @param context 
	 */
	public void setContext(Context context) {
		// A null context only clears the helper's context; the stored context and any apn already
		// recorded stay as they were.
		if (context != null) {
			this.context = context;
			httpHelper.setContext(context);
			apnhelper = new ApnHelper(context);
			// Network info is captured once here, so reports carry the network in use when the
			// context was set, not when the operation ran.
			uploadResultBean.apn = apnhelper.getNetWorkInfoInUse();
		} else {
			httpHelper.setContext(null);
		}
	}

	/**
	 * 返回 user agent
	 * @return user agent
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 设置 user agent
	 * @param tag 
	 */
	public void setTag(String tag) {
		this.tag = tag;
		// The same string later appears in reports as ua.
		this.uploadResultBean.ua = tag;
	}

	/**
	 * 返回log文件的存储目录
	 * @return log文件的存储目录
	 */
	public String getLocalDir() {
		return localDir;
	}

	/**
	 * 设置log文件所在的存储目录，如： Environment.getExternalStorageDirectory() + "/cfs/"
	 * @param localDir log文件所在的存储目录
	 */
	public void setLocalDir(String localDir) {
		this.localDir = localDir;
		// Forwarded so the helper's log file lives in the same directory.
		httpHelper.setLocalDir(localDir);
	}

	/**
	 * 返回log文件名字
	 * @return log文件名字, 为空时使用默认的名字
	 */
	public String getLogFileName() {
		return logFileName;
	}

	/**
	 * 设置log文件名字, 为空时使用默认的名字
	 * @param logFileName
	 */
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
		httpHelper.setLogFileName(logFileName);
	}

	/**
	 * 初始化上传文件
	 * @param localPath
	 * 			本地存储路径
	 * @param params
	 *            请求参数
	 */
	public void initUploadFile(String localPath, ArrayList<NameValuePair> params) {
		// in_array is cleared, since uploadFile uses it instead of localPath whenever it is
		// non-null.
		this.uploadParamsBean.setIn_array(null);
		this.uploadParamsBean.setLocalPath(localPath);
		// params are copied into the bean's own list, so the method and access_token pairs
		// uploadFile appends do not change the caller's list.
		this.uploadParamsBean.setParams(params);
		this.uploadParamsBean.setRapidFlg(true);
		// Clears a cancel left from an earlier uploadCancel; otherwise the new upload's retry loop
		// would stop after its first attempt without reporting.
		resetIsCancel();
	}

	/**
	 * 
	 * @param localPath
	 *            本地存储路径
	 * @param params
	 *            请求参数
	 * @param rapidFlg
	 *            true：执行秒传、false:不执行秒传
	 */
	public void initUploadFile(String localPath,
			ArrayList<NameValuePair> params, boolean rapidFlg) {
		this.uploadParamsBean.setIn_array(null);
		this.uploadParamsBean.setLocalPath(localPath);
		this.uploadParamsBean.setParams(params);
		this.uploadParamsBean.setRapidFlg(rapidFlg);
		resetIsCancel();
	}

	/**
	 * 初始化上传数据文件
	 * @param in_array
	 *            待上传的数据
	 * @param filename
	 *            服务器的文件名
	 * @param params
	 *            请求参数
	 */
	public void initUploadFile(byte[] in_array, String filename,
			ArrayList<NameValuePair> params) {

		// localPath keeps its earlier value; uploadFile ignores it as long as this array is
		// non-null.
		this.uploadParamsBean.setIn_array(in_array);
		this.uploadParamsBean.setFileName(filename);
		this.uploadParamsBean.setParams(params);
		this.uploadParamsBean.setRapidFlg(true);
		resetIsCancel();
	}
	
	/**
	 * 初始化上传数据文件
	 * @param in_array
	 *            待上传的数据
	 * @param filename
	 *            服务器的文件名
	 * @param params
	 *            请求参数
     * @param rapidFlg true：执行秒传、false:不执行秒传
	 */
	public void initUploadFile(byte[] in_array, String filename,
			ArrayList<NameValuePair> params,boolean rapidFlg) {

		this.uploadParamsBean.setIn_array(in_array);
		this.uploadParamsBean.setFileName(filename);
		this.uploadParamsBean.setParams(params);
		this.uploadParamsBean.setRapidFlg(rapidFlg);
		resetIsCancel();
	}

	/**
	 * parse 服务器的返回信息
	 * 
	 * @param str
	 *            服务器的返回信息
	 * @return Parse后的对象
	 * @throws CfsParseException
	 *             CFSParseException异常
	 */
	public CfsUploadResult parseResponse(String str)
			throws CfsParseException {

		// Null or empty input returns null instead of being parsed.
		CfsUploadResult cfsUploadResult = null;

		if (str != null && str.length() > 0) {
			cfsUploadResult = new CfsUploadResult(str);
		}

		return cfsUploadResult;
	}

	private void resetIsCancel() {

		// The helper keeps its own cancel state, set by httpHelper.cancel in uploadCancel, so both
		// must be cleared.
		cancel = false;
		httpHelper.resetIsCancel();
	}

	/**
	 * 允许用户暂停当前的任何操作
	 * @throws CfsHttpException
	 */
	public void uploadCancel() throws CfsHttpException {

		if (logger != null) {
			logger.info("user canceled uploadFile");
		}
		// Set before reporting and before cancelling the helper, so a retry loop woken by the
		// aborted request sees the flag and stops without sending a second report.
		cancel = true;
		// 490 marks a user cancel; the other codes set in this class are 495 local file not found,
		// 496 other error, 497 I/O error, 498 bad request, 499 HttpException, or the server's HTTP
		// status.
		this.uploadResultBean.code = 490;
		this.uploadResultBean.result = "uploadFile cancel";
		this.uploadResultBean.endTime = System.currentTimeMillis();
		reportUploadInfo();
		httpHelper.cancel();
	}

	/**
	 * 上传文件
	 * @return 服务器返回的msg
	 * @throws CfsException
	 */
	public String uploadFile() throws CfsException{
		// retry 0 means a single attempt.
		return uploadFile(0);
	}
	
	/**
	 * 断点续传上传图片/视频文件
	 * @param pos 偏移的位置
	 * @param sessionId 本次会话的id
	 * @return 服务器返回的数据
	 */
	public String uploadFile_Breakpoint(long pos, String sessionId) throws CfsException {

		// Only the body of the last chunk's response is returned.
		String respStr = "";
		// Reads localPath only; a byte array set through initUploadFile is not used here.
		String filename = this.uploadParamsBean.localPath;
		if (filename == null || filename.length() < 1) {
			throw new IllegalArgumentException("filename is blank!");
		}
		if (sessionId == null || sessionId.length() < 1) {
			throw new IllegalArgumentException("sessionid is blank!");
		}

		if (0 > pos) {
			throw new IllegalArgumentException("pos is illegal!");
		}

		File fp = new File(filename);
		if (!fp.exists()) {
			throw new IllegalArgumentException("file not exist : " + filename);
		}
		if (!fp.canRead()) {
			throw new IllegalArgumentException("file can't be read : " + filename);
		}

		long fileSize = fp.length();
		// For an empty file this check is skipped; the first read then returns -1, so nothing is
		// sent and "" is returned.
		if (fileSize > 0 && pos >= fileSize) {
			throw new IllegalArgumentException("pos larger than filesize!");
		}

		RandomAccessFile in = null;
		HttpHelper helper = null;
		try {

			// The file name goes into Content-Disposition as Base64 of its UTF-8 bytes;
			// Base64.DEFAULT ends the output with a newline, which trim removes so the header
			// stays on one line.
			String attachment = "attachment; filename=\""
					+ Base64.encodeToString(fp.getName().getBytes("utf-8"), Base64.DEFAULT).trim() + "\"";

			// Each request carries at most 65536 bytes.
			byte[] buff = new byte[65536];
			long offset = pos;

			// A separate helper, so this upload does not touch the shared helper's connection,
			// listener or tag; it is closed in finally.
			helper = new HttpHelper();
			String uri = URI_UPLOAD + bussName;
			this.uploadParamsBean.params.add(new BasicNameValuePair("method", "upload"));
			this.uploadParamsBean.params.add(new BasicNameValuePair("access_token", accessToken));
			// Always prefixed with CFSHOST, whatever hostbak is.
			String url = HttpHelper.buildURL(CFSHOST + uri, this.uploadParamsBean.params);

			in = new RandomAccessFile(fp, "r");

			in.seek(offset);

			while (true) {

				int readbytes = in.read(buff);
				if (-1 == readbytes) {
					break;
				}

				byte[] buffsend;
				// A short read, normally the last chunk, is copied into an array of exact size so
				// only the bytes read are posted.
				if (readbytes < buff.length) {
					buffsend = new byte[readbytes];
					System.arraycopy(buff, 0, buffsend, 0, readbytes);
				} else {
					buffsend = buff;
				}

				List<NameValuePair> header = new ArrayList<NameValuePair>();
				header.add(new BasicNameValuePair("Content-Disposition", attachment));
				// The range is inclusive: with pos 0 and a 100000-byte file the first request
				// sends "bytes 0-65535/100000" and the second "bytes 65536-99999/100000".
				header.add(new BasicNameValuePair("X-Content-Range", 
						"bytes " + String.valueOf(offset) + "-" + String.valueOf(readbytes + offset - 1) + "/"
								+ String.valueOf(fileSize)));
				// The session header joins bussName and the caller's id, so "note" and "abc" give
				// "note-abc".
				header.add(new BasicNameValuePair("SESSION-ID", bussName + "-" + sessionId));
				String resp = helper.doPostStream(url, buffsend, header, null);
				System.out.println(resp);
				
				respStr = resp;

				offset = offset + readbytes;

				// The listener receives the absolute offset, so a resumed upload reports progress
				// starting from pos rather than from 0.
				if (null != listener) {
					listener.transferred(offset, fileSize);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every failure is wrapped in CfsException with no retry; the last offset given to the
			// listener shows how far the upload got.
			e.printStackTrace();
			throw new CfsException("uploadFile_Breakpoint error : " + e.getMessage(), e.fillInStackTrace());
		} catch (BadRequestException e) {
			e.printStackTrace();
			throw new CfsException("uploadFile_Breakpoint error : " + e.getMessage(), e.fillInStackTrace());
		} catch (RestHttpException e) {
			e.printStackTrace();
			throw new CfsException("uploadFile_Breakpoint error : " + e.getMessage(), e.fillInStackTrace());
		} catch (HttpException e) {
			e.printStackTrace();
			throw new CfsException("uploadFile_Breakpoint error : " + e.getMessage(), e.fillInStackTrace());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new CfsException("uploadFile_Breakpoint error : " + e.getMessage(), e.fillInStackTrace());
		} catch (IOException e) {
			e.printStackTrace();
			throw new CfsException("uploadFile_Breakpoint error : " + e.getMessage(), e.fillInStackTrace());
		} finally {
			// Both the file and the helper are closed on every exit, including after an exception.
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != helper) {
				helper.close();
			}
		}

		return respStr;
	}
	
	/**
	 * 上传文件
	 * @param retry 
	 *            重试次数， 默认为0，推荐为0
	 * @return 服务器返回的msg
	 * 
	 * @throws CfsException
	 */
	public String uploadFile(int retry) throws CfsException {

		String resp = null;

		// Checks the token and the bussName whitelist before anything else; such a failure throws
		// without a report.
		assertBussnessName();

		String uri = URI_UPLOAD + bussName;
		// Starts at -1 so the first pass makes it 0; attempt n, counting from 0, first sleeps n
		// seconds.
		int retryCnt = -1;

		// These report fields stay in the shared bean through the rapid probe and every attempt.
		this.uploadResultBean.startTime = System.currentTimeMillis();
		this.uploadResultBean.bussName = bussName;
		this.uploadResultBean.operateType = "upload";

		// params must be non-empty even though method and access_token are added below; failures
		// before the probe are not reported.
		if (this.uploadParamsBean.params == null || this.uploadParamsBean.params.size() == 0) {
			if (logger != null) {
				logger.error("uploadFile bad request : params is null");
			}
			throw new CfsException("uploadFile bad request : params is null");
		}

		// in_array takes precedence whenever it is non-null. localPath is only used while no byte
		// array is set.
		if (this.uploadParamsBean.in_array == null) { // 非法参数

			if (this.uploadParamsBean.localPath == null) {
				if (logger != null) {
					logger.error("uploadFile bad request : localPath is null");
				}
				throw new CfsException("uploadFile bad request : localPath is null");
			}

			File fp = new File(this.uploadParamsBean.localPath);
			if (!fp.exists()) {
				if (logger != null) {
					logger.error("file not exists: " + this.uploadParamsBean.localPath);
				}
				throw new CfsException("file not exists: " + this.uploadParamsBean.localPath);
			}
			if (!fp.canRead()) {
				if (logger != null) {
					logger.error("file can't be read: " + this.uploadParamsBean.localPath);
				}
				throw new CfsException("file can't be read: " + this.uploadParamsBean.localPath);
			}
			// Zero-length files, like empty arrays below, are refused before any request.
			if (fp.length() < 1) {
				if (logger != null) {
					logger.error("filesize is zero: " + this.uploadParamsBean.localPath);
				}
				throw new CfsException("filesize is zero: " + this.uploadParamsBean.localPath);
			}
			this.uploadResultBean.filesize = fp.length();
		} else {

			if (this.uploadParamsBean.in_array.length < 1) {
				if (logger != null) {
					logger.error("uploadFile bad request : arraylength is zero");
				}
				throw new CfsException("uploadFile bad request : arraylength is zero");
			}
			this.uploadResultBean.filesize = this.uploadParamsBean.in_array.length;
		}

		if (this.uploadParamsBean.isRapidFlg()) {
			
			// Detaching the listener keeps the probe's request from moving the progress bar; it is
			// reattached before the real upload.
			if (listener != null) {
				// needUpload不使用listener
				httpHelper.setListener(null);
			}

			try {
				// needupload(false) leaves the connection open for this method to close; a
				// non-empty response means the server already has the content and no data is sent.
				resp = needupload(false);
				if (resp.length() > 0) {
					if (listener != null) {
						// Simulated progress in three steps 50 ms apart, so a listener sees 30, 70
						// and then 100 of 100 even though no bytes were sent.
						try {
							// 进度到100%
							listener.transferred(30, 100);
							Thread.sleep(50);
							listener.transferred(70, 100);
							Thread.sleep(50);
							listener.transferred(100, 100);
						} catch (InterruptedException e) {
							if (logger != null) {
								logger.error("uploadFile sleep error : " + e.getMessage(), e.fillInStackTrace());
							}
						}
					}

					httpHelper.close();
					reportUploadInfo();
					return resp;
				}
			} catch (CfsException ex) {
				// A probe failure is reported and rethrown; no full upload is tried.
				httpHelper.close();
				reportUploadInfo();
				throw ex;
			}
		}

		// Reached when rapid upload is off or the probe returned "", meaning a non-JSON body, a
		// JSON code other than 200, or a 404.
		this.uploadResultBean.rapidFlg = "0"; // 未使用秒传

		// 主方法
		httpHelper.setListener(listener);

		// Added only now, because the probe sends its own clone carrying method=rapidupload2.
		this.uploadParamsBean.params.add(new BasicNameValuePair("method", "upload"));

		this.uploadParamsBean.params.add(new BasicNameValuePair("access_token", accessToken));

		// A negative retry is treated as zero, giving one attempt.
		if (retry < 0) {
			retry = 0;
		}

		try {

			String url;

			// Same host choice as the probe: CFSHOST when a host was given, otherwise the helper's
			// lookup.
			if (!this.hostbak) {
				url = HttpHelper.buildURL(CFSHOST + uri, this.uploadParamsBean.params);
			} else {
				url = httpHelper.buildURL(uri, this.uploadParamsBean.params, "file", bussName, this.userId);
			}

			if ("" == url) {
				throw new CfsException("buildURL error: " + bussName);
			}
			// The full URL includes the token; withoutAccessToken blanks its value when the report
			// is built.
			this.uploadResultBean.request = url;
			// An empty tag falls back to "CFSClient(Android)/2.0".
			if ("".equals(tag)) {
				httpHelper.setTag(TAG + "/" + VERSION);
			} else {
				httpHelper.setTag(tag);
			}

			// retry counts the extra attempts left: retry 2 allows up to three attempts, waiting
			// 0, 1 and 2 seconds before them.
			while (retry >= 0) {

				this.uploadResultBean.retry = ++retryCnt;

				try {
					if (retryCnt > 0) {
						Thread.sleep(retryCnt * 1000);
					}

					// Same source choice as the checks above: the byte array when set, otherwise
					// the file at localPath.
					if (this.uploadParamsBean.in_array == null) {
						resp = httpHelper.doPostMultipart(url, this.uploadParamsBean.localPath, null);
					} else {
						resp = httpHelper.doPostMultipart(url, this.uploadParamsBean.in_array, this.uploadParamsBean.fileName, null);
					}

					this.uploadResultBean.code = 200;
					this.uploadResultBean.result = "success";
					this.uploadResultBean.endTime = System.currentTimeMillis();

					// The finally block still runs on this break, reporting the success and
					// closing the connection before the loop ends.
					break;

				} catch (HttpException ex) {

					if (logger != null) {
						logger.error("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
					}

					this.uploadResultBean.code = 499;
					this.uploadResultBean.result = "uploadFile error : " + ex.getMessage();
					this.uploadResultBean.endTime = System.currentTimeMillis();

					// Only the last attempt throws; earlier failures fall through to finally and
					// the loop tries again.
					if (retry == 0) {
						throw new CfsException("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
					}

				} catch (RestHttpException ex) {

					if (logger != null) {
						logger.error("uploadFile error : " + ex.statusLine, ex.fillInStackTrace());
					}

					// RestHttpException keeps the server's own status code and line in the report.
					this.uploadResultBean.code = ex.statusCode;
					this.uploadResultBean.result = ex.statusLine;
					this.uploadResultBean.endTime = System.currentTimeMillis();

					if (retry == 0) {
						throw new CfsException("uploadFile error : " + ex.statusLine, ex.fillInStackTrace());
					}

				} catch (IOException ex) {

					if (logger != null) {
						logger.error("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
					}

					this.uploadResultBean.code = 497;
					this.uploadResultBean.result = "uploadFile error : " + ex.getMessage();
					this.uploadResultBean.endTime = System.currentTimeMillis();

					if (retry == 0) {
						throw new CfsException("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
					}

				} catch (Exception ex) {

					if (logger != null) {
						logger.error("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
					}

					this.uploadResultBean.code = 496;
					this.uploadResultBean.result = "uploadFile error : " + ex.getMessage();
					this.uploadResultBean.endTime = System.currentTimeMillis();

					if (retry == 0) {
						throw new CfsException("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
					}

				} finally {

					// When cancelled, the loop ends here without closing the helper or reporting,
					// because uploadCancel has already reported 490. A break in finally also
					// discards any exception thrown by the catch block, so a cancelled upload
					// returns resp instead of throwing.
					if (!cancel) {
						if (this.uploadResultBean.code != 200 && retry != 0) {

							if (logger != null) {
								logger.error("uploadFile error retry: " + (retryCnt + 1));
							}
						}
						httpHelper.close();
						reportUploadInfo();
					} else {
						// 操作被取消时结束重试
						break;
					}
					// Decremented on every pass, including a success, after which the pending
					// break ends the loop anyway.
					--retry;
				}
			}
		} catch (BadRequestException ex) {

			// Reached when URL building fails with a bad request; it is reported as 498 and
			// rethrown without retry.
			if (logger != null) {
				logger.error("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
			}

			this.uploadResultBean.code = 498;
			this.uploadResultBean.result = "uploadFile error : " + ex.getMessage();
			this.uploadResultBean.endTime = System.currentTimeMillis();
			reportUploadInfo();

			throw new CfsException("uploadFile error : " + ex.getMessage(), ex.fillInStackTrace());
		}

		// The body from the successful attempt, or resp as it stood if cancellation ended the
		// loop.
		return resp;
	}

	/**
	 * 下载文件到文件系统
	 * 
	 * @param remotePath user_data_id
	 * @param localPath 本地存储路径
	 * @return 状态码
	 */
	public int downloadToFile(String remotePath, String localPath) {
		// A single attempt.
		return downloadToFile(remotePath, localPath, 0);
	}

	/**
	 * 下载文件到文件系统
	 * 
	 * @param remotePath user_data_id
	 * @param localPath 本地存储路径
	 * @param retry 重试次数(默认为0)
	 * @return 状态码
	 * 
	 */
	public int downloadToFile(String remotePath, String localPath, int retry) {

		// -1 is returned when no host is found or when every attempt fails without an HTTP status.
		int rst = -1;

		if (logger != null) {
			logger.info("download " + remotePath + " to " + localPath);
		}

		int retryCnt = -1;

		resetIsCancel();
		String url = "";

		// A full URL is used as given; otherwise the path is appended to the host httpHelper finds
		// for the "file" service, and an empty lookup returns -1 with nothing reported.
		if (remotePath.startsWith("http")) {

			url = remotePath;

		} else {
			String iphost = httpHelper.getHostName("file", bussName, this.userId);
			if ("".equals(iphost)) {
				if (logger != null) {
					logger.error("get host error : file" + "---" + bussName);
				}
				return rst;
			} else {
				url = iphost + remotePath;
			}
		}

		this.uploadResultBean.startTime = System.currentTimeMillis();
		this.uploadResultBean.bussName = bussName;
		this.uploadResultBean.operateType = "download";
		this.uploadResultBean.request = url;
		if ("".equals(tag)) {
			httpHelper.setTag(TAG + "/" + VERSION);
		} else {
			httpHelper.setTag(tag);
		}

		while (retry >= 0) {

			this.uploadResultBean.retry = ++retryCnt;

			try {

				// Any file already at localPath is deleted before each attempt, so leftovers from
				// an earlier attempt or run are not mixed with the new download.
				File fp1 = new File(localPath);
				if (fp1.exists()) {
					fp1.delete();
				}
				if (retryCnt > 0) {
					Thread.sleep(retryCnt * 1000);
				}

				// With cancel set the request is skipped and the finally block breaks out, so
				// nothing is reported.
				if (!cancel) {
					rst = httpHelper.doGetToFile(url, localPath);
					// Any result other than 401 is recorded as success with the size of the file
					// now on disk, while rst carries the raw status to the caller.
					if (rst == HttpStatus.SC_UNAUTHORIZED) {

						this.uploadResultBean.code = 401;
						this.uploadResultBean.result = "accessToken invalid";

					} else {

						this.uploadResultBean.code = 200;
						this.uploadResultBean.result = "success";

						File fp = new File(localPath);
						this.uploadResultBean.filesize = fp.length();
					}
					this.uploadResultBean.endTime = System.currentTimeMillis();
				}
				break;
			} catch (FileNotFoundException ex) {
				// 不可恢复的错误
				if (logger != null) {
					logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
				}

				// Recorded as 495 and the loop ends at once; finally also forces retry to 0.
				this.uploadResultBean.code = 495;
				this.uploadResultBean.result = "downloadToFile error : " + ex.getMessage();
				this.uploadResultBean.endTime = System.currentTimeMillis();

				break;

			} catch (HttpException ex) {

				if (logger != null) {
					logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
				}
				this.uploadResultBean.code = 499;
				this.uploadResultBean.result = "downloadToFile error : " + ex.getMessage();
				this.uploadResultBean.endTime = System.currentTimeMillis();
			} catch (RestHttpException ex) {

				if (logger != null) {
					logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
				}
				this.uploadResultBean.code = ex.statusCode;
				this.uploadResultBean.result = ex.statusLine;
				this.uploadResultBean.endTime = System.currentTimeMillis();

				// The HTTP status becomes the return value, so callers see codes such as 404
				// instead of -1.
				rst = ex.statusCode;
			} catch (Exception ex) {

				if (logger != null) {
					logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
				}
				this.uploadResultBean.code = 496;
				this.uploadResultBean.result = "downloadToFile error : " + ex.getMessage();
				this.uploadResultBean.endTime = System.currentTimeMillis();

			} finally {

				if (!cancel) {
					// 400, 403, 404 and 495 are treated as final: setting retry to 0 lets the
					// decrement below end the loop. 200 and 401 skip this block, and other codes
					// log and try again; nothing is logged on the last attempt because retry is
					// then 0.
					if (this.uploadResultBean.code != 200 && this.uploadResultBean.code != 401 && retry != 0) {

						if (this.uploadResultBean.code == 400) {

							retry = 0;

						} else if (this.uploadResultBean.code == 404) {

							retry = 0;

						} else if (this.uploadResultBean.code == 403) {

							retry = 0;

						} else if (this.uploadResultBean.code == 495) {

							retry = 0;

						} else {

							if (logger != null) {
								logger.error("downloadToFile error retry: " + (retryCnt + 1));
							}
						}
					}
					// Each finished attempt is reported, failures included, so a download with
					// retries can send several reports.
					httpHelper.close();
					reportUploadInfo();
				} else {
					// 操作被取消时结束重试
					break;
				}
				--retry;
			}
		}
		// The status of the last attempt, or -1 if none produced one.
		return rst;
	}



	/**
	 * 下载文件到文件系统
	 * 
	 * @param remotePath
	 *            远程下载路径
	 * @param params
	 *            请求参数
	 * @param localPath
	 *            本地存储路径
	 * @return 状态码
	 */
	public int downloadToFile(String remotePath, ArrayList<NameValuePair> params, String localPath) {
		// A single attempt.
		return downloadToFile(remotePath, params, localPath, 0);
	}

	/**
	 * 下载文件到文件系统
	 * 
	 * @param remotePath
	 *            远程下载路径
	 * @param params
	 *            请求参数
	 * @param localPath
	 *            本地存储路径
	 * @param retry
	 *            重试次数(默认为0)
	 * @return 状态码
	 * 
	 */
	public int downloadToFile(String remotePath, ArrayList<NameValuePair> params, String localPath, int retry) {

		int rst = -1;

		if (logger != null) {
			logger.info("download " + remotePath + " to " + localPath);
		}

		int retryCnt = -1;

		resetIsCancel();
		String url = "";

		if (remotePath.startsWith("http")) {

			url = remotePath;

		} else {
			String iphost = httpHelper.getHostName("file", bussName, this.userId);
			if ("".equals(iphost)) {
				if (logger != null) {
					logger.error("get host error : file" + "---" + bussName);
				}
				return rst;
			} else {
				url = iphost + remotePath;
			}
		}

		// A null params list is only logged; nothing is requested or reported and -1 is returned.
		// An empty list is accepted.
		if (params == null) {

			if (logger != null) {
				logger.error("downloadToFile error : params is null");
			}

		} else {

			this.uploadResultBean.startTime = System.currentTimeMillis();
			this.uploadResultBean.bussName = bussName;
			this.uploadResultBean.operateType = "download";

			try {

				// params become the query string of the resolved URL.
				url = HttpHelper.buildURL(url, params);

				this.uploadResultBean.request = url;
				if ("".equals(tag)) {
					httpHelper.setTag(TAG + "/" + VERSION);
				} else {
					httpHelper.setTag(tag);
				}

				// Same retry rules as the two-path overload: waits of 0, 1, 2 seconds, and 400,
				// 403, 404 and 495 stop further attempts.
				while (retry >= 0) {

					this.uploadResultBean.retry = ++retryCnt;

					try {

						File fp1 = new File(localPath);
						if (fp1.exists()) {
							fp1.delete();
						}
						if (retryCnt > 0) {
							Thread.sleep(retryCnt * 1000);
						}

						if (!cancel) {
							rst = httpHelper.doGetToFile(url, localPath);
							if (rst == HttpStatus.SC_UNAUTHORIZED) {

								this.uploadResultBean.code = 401;
								this.uploadResultBean.result = "accessToken invalid";

							} else {

								this.uploadResultBean.code = 200;
								this.uploadResultBean.result = "success";

								File fp = new File(localPath);
								this.uploadResultBean.filesize = fp.length();
							}
							this.uploadResultBean.endTime = System.currentTimeMillis();
						}
						break;
					} catch (FileNotFoundException ex) {
						// 不可恢复的错误
						if (logger != null) {
							logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}

						this.uploadResultBean.code = 495;
						this.uploadResultBean.result = "downloadToFile error : " + ex.getMessage();
						this.uploadResultBean.endTime = System.currentTimeMillis();

						break;

					} catch (HttpException ex) {

						if (logger != null) {
							logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}
						this.uploadResultBean.code = 499;
						this.uploadResultBean.result = "downloadToFile error : " + ex.getMessage();
						this.uploadResultBean.endTime = System.currentTimeMillis();
					} catch (RestHttpException ex) {

						if (logger != null) {
							logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}
						this.uploadResultBean.code = ex.statusCode;
						this.uploadResultBean.result = ex.statusLine;
						this.uploadResultBean.endTime = System.currentTimeMillis();

						rst = ex.statusCode;
					} catch (Exception ex) {

						if (logger != null) {
							logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}
						this.uploadResultBean.code = 496;
						this.uploadResultBean.result = "downloadToFile error : " + ex.getMessage();
						this.uploadResultBean.endTime = System.currentTimeMillis();

					} finally {

						if (!cancel) {
							if (this.uploadResultBean.code != 200 && this.uploadResultBean.code != 401 && retry != 0) {

								if (this.uploadResultBean.code == 400) {

									retry = 0;

								} else if (this.uploadResultBean.code == 404) {

									retry = 0;

								} else if (this.uploadResultBean.code == 403) {

									retry = 0;

								} else if (this.uploadResultBean.code == 495) {

									retry = 0;

								} else {

									if (logger != null) {
										logger.error("downloadToFile error retry: " + (retryCnt + 1));
									}
								}
							}
							httpHelper.close();
							reportUploadInfo();
						} else {
							// 操作被取消时结束重试
							break;
						}
						--retry;
					}
				}

			} catch (BadRequestException ex) {

				// Reported as 498 but not thrown; the caller gets rst, still -1.
				if (logger != null) {
					logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
				}

				this.uploadResultBean.code = 498;
				this.uploadResultBean.result = "downloadToFile error : " + ex.getMessage();
				this.uploadResultBean.endTime = System.currentTimeMillis();
				reportUploadInfo();
			}
		}
		return rst;
	}

	/**
	 * 下载缩略图到文件系统
	 * 
	 * @param remotePath
	 *            远程下载路径
	 * @param localPath
	 *            本地存储路径
	 * @param params
	 *            请求参数
	 * @return 状态码
	 */
	public int thumbToFile(String remotePath, String localPath, ArrayList<NameValuePair> params) {

		// A single attempt.
		return thumbToFile(remotePath, localPath, params, 0);
	}

	/**
	 * 下载缩略图到文件系统
	 * 
	 * @param remotePath
	 *            远程下载路径
	 * @param localPath
	 *            本地存储路径
	 * @param params
	 *            请求参数
	 * @param retry
	 *            重试次数(默认为0)
	 * @return 状态码
	 * 
	 */
	public int thumbToFile(String remotePath, String localPath, ArrayList<NameValuePair> params, int retry) {

		int rst = -1;

		if (logger != null) {
			logger.info("download " + remotePath + " to " + localPath);
		}

		int retryCnt = -1;

		resetIsCancel();

		String url = "";

		if (remotePath.startsWith("http")) {

			url = remotePath;

		} else {
			String iphost = httpHelper.getHostName("file", bussName, this.userId);
			if ("".equals(iphost)) {
				if (logger != null) {
					logger.error("get host error : file" + "---" + bussName);
				}
				return rst;
			} else {
				url = iphost + remotePath;
			}
		}

		// Unlike downloadToFile, an empty list is refused as well; it is only logged and -1 is
		// returned.
		if (params == null || params.size() == 0) {

			if (logger != null) {
				logger.error("thumbToFile bad request : params is null");
			}

		} else {

			this.uploadResultBean.startTime = System.currentTimeMillis();
			this.uploadResultBean.bussName = bussName;
			// Reported as "generate" rather than "download"; the retry rules below match
			// downloadToFile.
			this.uploadResultBean.operateType = "generate";

			try {

				url = HttpHelper.buildURL(url, params);

				this.uploadResultBean.request = url;
				if ("".equals(tag)) {
					httpHelper.setTag(TAG + "/" + VERSION);
				} else {
					httpHelper.setTag(tag);
				}

				while (retry >= 0) {

					this.uploadResultBean.retry = ++retryCnt;

					try {

						File fp1 = new File(localPath);
						if (fp1.exists()) {
							fp1.delete();
						}
						if (retryCnt > 0) {
							Thread.sleep(retryCnt * 1000);
						}
						if (!cancel) {
							rst = httpHelper.doGetToFile(url, localPath);

							if (rst == HttpStatus.SC_UNAUTHORIZED) {
								this.uploadResultBean.code = 401;
								this.uploadResultBean.result = "accessToken invalid";
							} else {

								this.uploadResultBean.code = 200;
								this.uploadResultBean.result = "success";

								File fp = new File(localPath);
								this.uploadResultBean.filesize = fp.length();
							}
							this.uploadResultBean.endTime = System.currentTimeMillis();
						}
						break;
					} catch (FileNotFoundException ex) {

						// 不可恢复的错误

						if (logger != null) {
							logger.error("downloadToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}

						this.uploadResultBean.code = 495;
						this.uploadResultBean.result = "thumbToFile error : " + ex.getMessage();
						this.uploadResultBean.endTime = System.currentTimeMillis();

						break;

					} catch (HttpException ex) {

						if (logger != null) {
							logger.error("thumbToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}
						this.uploadResultBean.code = 499;
						this.uploadResultBean.result = "thumbToFile error : " + ex.getMessage();
						this.uploadResultBean.endTime = System.currentTimeMillis();
					} catch (RestHttpException ex) {

						if (logger != null) {
							logger.error("thumbToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}
						this.uploadResultBean.code = ex.statusCode;
						this.uploadResultBean.result = ex.statusLine;
						this.uploadResultBean.endTime = System.currentTimeMillis();

						rst = ex.statusCode;
					} catch (Exception ex) {

						if (logger != null) {
							logger.error("thumbToFile error : " + ex.getMessage(), ex.fillInStackTrace());
						}
						this.uploadResultBean.code = 496;
						this.uploadResultBean.result = "thumbToFile error : " + ex.getMessage();
						this.uploadResultBean.endTime = System.currentTimeMillis();

					} finally {

						if (!cancel) {
							if (this.uploadResultBean.code != 200 && this.uploadResultBean.code != 401 && retry != 0) {

								if (this.uploadResultBean.code == 400) {

									retry = 0;

								} else if (this.uploadResultBean.code == 404) {

									retry = 0;

								} else if (this.uploadResultBean.code == 403) {

									retry = 0;

								} else if (this.uploadResultBean.code == 495) {

									retry = 0;

								} else {

									if (logger != null) {
										logger.error("thumbToFile error retry: " + (retryCnt + 1));
									}
								}
							}
							httpHelper.close();
							reportUploadInfo();
						} else {
							// 操作被取消时结束重试
							break;
						}
						--retry;
					}
				}
			} catch (BadRequestException ex) {

				// Reported as 498 but not thrown, so the caller gets -1.
				if (logger != null) {
					logger.error("thumbToFile error : " + ex.getMessage(), ex.fillInStackTrace());
				}

				this.uploadResultBean.code = 498;
				this.uploadResultBean.result = "thumbToFile error : " + ex.getMessage();
				this.uploadResultBean.endTime = System.currentTimeMillis();
				reportUploadInfo();
			}
		}

		return rst;
	}

	/**
	 * 删除文件
	 * @param remotePath 
	 * @throws CfsException
	 */
	public void delete(String remotePath) throws CfsException {

		if (logger != null) {
			logger.info("delete " + remotePath);
		}

		String url = "";
		// Does nothing while a cancel from uploadCancel is in effect, since delete does not reset
		// the flag.
		if (!cancel) {
			if (remotePath.startsWith("http")) {

				url = remotePath;

			} else {
				String iphost = httpHelper.getHostName("file", bussName, this.userId);
				if ("".equals(iphost)) {

					if (logger != null) {
						logger.error("get host error : file" + "---" + bussName);
					}

					// A failed host lookup returns silently; the caller gets no exception.
					return;
				} else {
					url = iphost + remotePath;
				}
			}
			ArrayList<NameValuePair> qs_params = new ArrayList<NameValuePair>();
			qs_params.add(new BasicNameValuePair("method", "delsfile"));
			qs_params.add(new BasicNameValuePair("d", "73273"));
			qs_params.add(new BasicNameValuePair("access_token", "ACCESS_TOKEN_PLACEHOLDER"));
			
			// Failures arrive as CfsException subclasses from httpGet; a successful body is only
			// logged.
			String resp = httpGet(url, qs_params);
			if (logger != null) {
				logger.info("deleteFile: " + resp);
			}
		}
	}

	/**
	 * Builds the query URL, sets the user agent, performs a GET and returns the body.
	 * HttpException maps to CfsHttpException, a bad request to a plain CfsException, and
	 * RestHttpException to CfsKnownException carrying the server body; the shared connection is
	 * closed on every exit.
	 */
	private String httpGet(String url, ArrayList<NameValuePair> params) throws CfsException {

		String resp = "";

		try {

			url = HttpHelper.buildURL(url, params);
			if ("".equals(tag)) {
				httpHelper.setTag(TAG + "/" + VERSION);
			} else {
				httpHelper.setTag(tag);
			}

			resp = httpHelper.doGet(url);

		} catch (HttpException ex) {

			if (logger != null) {
				logger.error("httpGet error : " + ex.getMessage(), ex.fillInStackTrace());
			}
			throw new CfsHttpException(ex.toString());
		} catch (BadRequestException ex) {
			if (logger != null) {
				logger.error("httpGet error : " + ex.getMessage(), ex.fillInStackTrace());
			}
			throw new CfsException("bad request");
		} catch (RestHttpException ex) {

			if (logger != null) {
				logger.error("httpGet error : " + ex.getMessage(), ex.fillInStackTrace());
			}
			throw new CfsKnownException(ex.responseBody);
		} finally {

			httpHelper.close();
		}

		return resp;
	}
	
	/**
	 * Preconditions for uploadFile: non-null access token and a bussName in BUSSNAMELIST. An empty
	 * token passes, and an empty bussName passes the null check but fails the list check.
	 */
	private void assertBussnessName() throws CfsException {

		if (accessToken == null) {
			if (logger != null) {
				logger.error("no access_token set");
			}
			throw new CfsException("no access_token set");
		}
		if (bussName == null) {
			if (logger != null) {
				logger.error("no bussname set");
			}
			throw new CfsException("no bussname set");
		}
		if (!BUSSNAMELIST.contains(bussName)) {
			if (logger != null) {
				logger.error("bussname not support : " + bussName);
			}
			throw new CfsException("bussname not support : " + bussName);
		}
	}
	
	/**
	 * 秒传文件：localPath和byteArray其中之一不能为空，否则抛出异常
	 * 
	 * @return 若该文件存在于服务器中返回服务器的响应，否则返回""
	 * @throws CfsException
	 */
	public String needupload() throws CfsException {

		// shutdown true closes the connection after the probe, for callers using the probe on its
		// own.
		return needupload(true);
	}	
	
	/**
	 * 秒传文件：localPath和byteArray其中之一不能为空，否则抛出异常
	 * 
	 * @param shutdown shutdown the network handle directly
	 * @return 若该文件存在于服务器中返回服务器的响应，否则返回""
	 * @throws CfsException
	 */
	public String needupload(boolean shutdown) throws CfsException {
		
		String resp = "";

		// Marks the report as a rapid upload; uploadFile sets it back to "0" if it goes on to a
		// full upload.
		uploadResultBean.rapidFlg = "1";
		
		if (this.uploadParamsBean.in_array == null) {
			resp = needupload(this.uploadParamsBean.localPath, this.uploadParamsBean.params, shutdown);
		} else {
			resp = needupload(this.uploadParamsBean.in_array, this.uploadParamsBean.params, shutdown);
		}
		
		return resp;
	}

	/**
	 * Rapid probe for a file: posts the file's size, name and sampled MD5 with
	 * method=rapidupload2. It returns the body only when that is a JSON object whose code is 200;
	 * any other reply, including a 404, returns "". Other failures set the report code (497 I/O,
	 * 499 HttpException, 498 bad request, the HTTP status, 496 otherwise) and throw CfsException.
	 */
	@SuppressWarnings("unchecked")
	private String needupload(String localPath, ArrayList<NameValuePair> params, boolean shutdown) throws CfsException {

		String uri = URI_UPLOAD + bussName;
		String resp = null;
		if (localPath != null && localPath.length() > 0) {
			File localFile = new File(localPath);
			if (!localFile.exists()) {
				if (logger != null) {
					logger.error("needupload[file] File does not exsit: " + localPath);
				}
				throw new CfsException("needupload[file] File does not exsit: " + localPath);
			} else {
				
				long length = localFile.length();
				String file_size = "" + length;
				String file_name = localFile.getName();
				
				uploadResultBean.filesize = length;

				
				String url;
				ArrayList<NameValuePair> localParams = new ArrayList<NameValuePair>();
				// A shallow clone, so the rapidupload2 and access_token pairs stay out of the
				// bean's list that the full upload later extends.
				localParams = (ArrayList<NameValuePair>) params.clone();
				localParams.add(new BasicNameValuePair("method", "rapidupload2"));
				localParams.add(new BasicNameValuePair("access_token", accessToken));

				try {

					if (!this.hostbak) {
						url = HttpHelper.buildURL(CFSHOST + uri, localParams);
					} else {
						url = httpHelper.buildURL(uri, localParams, "file", bussName, this.userId);
					}
					
					uploadResultBean.request = url;
					
					if ("".equals(tag)) {
						httpHelper.setTag(TAG + "/" + VERSION);
					} else {
						httpHelper.setTag(tag);
					}
					
					String slice_md5 = getFileCorrectMD5(localFile);
					ArrayList<NameValuePair> sliceparams = new ArrayList<NameValuePair>();
					sliceparams.add(new BasicNameValuePair("file_size", file_size));
					sliceparams.add(new BasicNameValuePair("file_name", file_name));
					sliceparams.add(new BasicNameValuePair("file_slice_md5", slice_md5));
					resp = httpHelper.doPostMultipart(url, null, sliceparams);
					// Only a body that starts with { and ends with } is parsed; one without a code
					// field makes getInt throw JSONException, which is caught below as 496.
					if (resp != null && resp.length() > 0 && resp.startsWith("{") && resp.endsWith("}")) {

						JSONObject json = new JSONObject(resp);
						int respCode = json.getInt("code");
						if (200 == respCode) {
							uploadResultBean.code = 200;
							uploadResultBean.result = "success";
							uploadResultBean.endTime = System.currentTimeMillis();
							return resp;
						} else {
							return "";
						}	
					} else {
						return "";
					}
					
				} catch (IOException e) {
					uploadResultBean.code = 497;
					uploadResultBean.result = "needupload[file] error : " + e.getMessage();
					uploadResultBean.endTime = System.currentTimeMillis();

					if (logger != null) {
						logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
					}

					throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
				} catch (HttpException e) {
					uploadResultBean.code = 499;
					uploadResultBean.result = "needupload[file] error : " + e.getMessage();
					uploadResultBean.endTime = System.currentTimeMillis();

					if (logger != null) {
						logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
					}

					throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
				} catch (BadRequestException e) {
					uploadResultBean.code = 498;
					uploadResultBean.result = "needupload[file] error : " + e.getMessage();
					uploadResultBean.endTime = System.currentTimeMillis();

					if (logger != null) {
						logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
					}

					throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
				} catch (RestHttpException e) {

					// A 404 is taken as content not present: "" is returned without changing the
					// report code, and uploadFile falls back to a full upload.
					if (404 == e.statusCode) {
						return "";
					}

					uploadResultBean.code = e.statusCode;
					uploadResultBean.result = e.statusLine;
					uploadResultBean.endTime = System.currentTimeMillis();

					if (logger != null) {
						logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
					}

					throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
				} catch (Exception e) {
					uploadResultBean.code = 496;
					uploadResultBean.result = "needupload[file] error : " + e.getMessage();
					uploadResultBean.endTime = System.currentTimeMillis();

					if (logger != null) {
						logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
					}

					throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
				} finally {
					// With shutdown false the connection stays open for uploadFile to close.
					if (shutdown) {
						httpHelper.close();
					}
				}
			}
		} else {

			if (logger != null) {
				logger.error("needupload[file] : params[localPath] is empty");
			}
			throw new CfsException("needupload[file] : params[localPath] is empty");
		}
	}

	/**
	 * Same probe for a byte array, using getByteCorrectMD5; there is no separate IOException case,
	 * so such failures land in the 496 branch.
	 */
	@SuppressWarnings("unchecked")
	private String needupload(byte[] byteArray, ArrayList<NameValuePair> params, boolean shutdown) throws CfsException {

		String uri = URI_UPLOAD + bussName;
		String resp = null;
		if (byteArray != null && byteArray.length > 0) {
				
			int length = byteArray.length;
			String file_size = "" + length;
			// No name is known for a byte array, so the current time in milliseconds is sent as
			// file_name.
			String file_name = "" + System.currentTimeMillis();
			
			uploadResultBean.filesize = length;

			
			String url;
			ArrayList<NameValuePair> localParams = new ArrayList<NameValuePair>();
			localParams = (ArrayList<NameValuePair>) params.clone();
			localParams.add(new BasicNameValuePair("method", "rapidupload2"));
			localParams.add(new BasicNameValuePair("access_token", accessToken));

			try {

				if (!this.hostbak) {
					url = HttpHelper.buildURL(CFSHOST + uri, localParams);
				} else {
					url = httpHelper.buildURL(uri, localParams, "file", bussName, this.userId);
				}
				
				uploadResultBean.request = url;
				
				if ("".equals(tag)) {
					httpHelper.setTag(TAG + "/" + VERSION);
				} else {
					httpHelper.setTag(tag);
				}
				
				String slice_md5 = getByteCorrectMD5(byteArray);
				ArrayList<NameValuePair> sliceparams = new ArrayList<NameValuePair>();
				sliceparams.add(new BasicNameValuePair("file_size", file_size));
				sliceparams.add(new BasicNameValuePair("file_name", file_name));
				sliceparams.add(new BasicNameValuePair("file_slice_md5", slice_md5));
				resp = httpHelper.doPostMultipart(url, null, "", sliceparams);
				if (resp != null && resp.length() > 0 && resp.startsWith("{") && resp.endsWith("}")) {

					JSONObject json = new JSONObject(resp);
					int respCode = json.getInt("code");
					if (200 == respCode) {
						uploadResultBean.code = 200;
						uploadResultBean.result = "success";
						uploadResultBean.endTime = System.currentTimeMillis();
						return resp;
					} else {
						return "";
					}	
				} else {
					return "";
				}
				
			} catch (HttpException e) {
				uploadResultBean.code = 499;
				uploadResultBean.result = "needupload[byte] error : " + e.getMessage();
				uploadResultBean.endTime = System.currentTimeMillis();

				if (logger != null) {
					logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
				}

				throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
			} catch (BadRequestException e) {
				uploadResultBean.code = 498;
				uploadResultBean.result = "needupload[byte] error : " + e.getMessage();
				uploadResultBean.endTime = System.currentTimeMillis();

				if (logger != null) {
					logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
				}

				throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
			} catch (RestHttpException e) {

				if (404 == e.statusCode) {
					return "";
				}

				uploadResultBean.code = e.statusCode;
				uploadResultBean.result = e.statusLine;
				uploadResultBean.endTime = System.currentTimeMillis();

				if (logger != null) {
					logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
				}

				throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
			} catch (Exception e) {
				uploadResultBean.code = 496;
				uploadResultBean.result = "needupload[byte] error : " + e.getMessage();
				uploadResultBean.endTime = System.currentTimeMillis();

				if (logger != null) {
					logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
				}

				throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
			} finally {
				if (shutdown) {
					httpHelper.close();
				}
			}
		} else {

			if (logger != null) {
				logger.error("needupload[byte] : params[byteArray] is empty");
			}
			throw new CfsException("needupload[byte] : params[byteArray] is empty");
		}
	}
	
	/**
	 * 获取md5:取四个分割块的md5
	 * @return md5
	 * @throws CfsException
	 */
	public String getFileCorrectMD5(File fileIn) throws CfsException {
		RandomAccessFile randomFile = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			
			randomFile = new RandomAccessFile(fileIn,"r");
			long len = randomFile.length();
				
			// Larger files are fingerprinted from four 10240-byte pieces: the start, 30% and 70%
			// in, and the last 10240 bytes. With len 100000 they are read from 0, 30000, 70000 and
			// 89760; integer division already truncates, so Math.floor leaves the offsets
			// unchanged.
			if(len > MAX_UPLOAD_SLICE_SIZE){
				byte[] slicebyte = new byte[MAX_SLICE_SIZE];
				long startseek = (long) Math.floor(len * 3 / 10);
				long midseek = (long) Math.floor(len * 7 / 10);
				long endseek = len - PART_SLICE_SIZE;
				randomFile.read(slicebyte, 0, PART_SLICE_SIZE);
				randomFile.seek(startseek);
				randomFile.read(slicebyte, PART_SLICE_SIZE, PART_SLICE_SIZE);
				randomFile.seek(midseek);
				randomFile.read(slicebyte, PART_SLICE_SIZE * 2, PART_SLICE_SIZE);
				randomFile.seek(endseek);
				randomFile.read(slicebyte, PART_SLICE_SIZE * 3, PART_SLICE_SIZE);
				md5.update(slicebyte);
			}else{
				// Smaller files are hashed whole; an empty file gives the MD5 of no input.
				byte[] slicebyte = new byte[(int) len];
				int bytecount = randomFile.read(slicebyte, 0, (int) len);
				if (bytecount > 0) {
					md5.update(slicebyte);
				}
			}
			
			// MD5's 16 bytes become 32 uppercase hex characters.
			return toHexString(md5.digest());
		} catch (FileNotFoundException e) {
			if (logger != null) {
				logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			}
			throw new CfsException("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		} catch (IOException e) {
			if (logger != null) {
				logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			}
			throw new CfsException("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		} catch (NoSuchAlgorithmException e) {
			if (logger != null) {
				logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			}
			throw new CfsException("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		} finally {
			if(randomFile != null){
				try {
					randomFile.close();
				} catch (IOException e) {
					if (logger != null) {
						logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
					}
				}
			}
		}
	}
	
	/**
	 * 获取二进制数据md5:取四个分割块的md5
	 * @param data 数据
	 * @return md5
	 * @throws CfsException
	 */
	public String getByteCorrectMD5(byte[] data) throws CfsException {
		// Uses the same offsets as getFileCorrectMD5 on an in-memory array, so a file and the same
		// bytes in memory are sampled alike.
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int len = data.length;
			if(len > MAX_UPLOAD_SLICE_SIZE){
				byte[] slicebyte = new byte[MAX_SLICE_SIZE];
				// With len 61441 the pieces start at 0, 18432, 43008 and 51201, so the last two
				// overlap when the array is just above the threshold.
				int startseek = (int) Math.floor(len * 3 / 10);
				int midseek = (int) Math.floor(len * 7 / 10);
				int endseek = len - PART_SLICE_SIZE;
				System.arraycopy(data,0,slicebyte,0,PART_SLICE_SIZE);
				System.arraycopy(data,startseek,slicebyte,PART_SLICE_SIZE,PART_SLICE_SIZE);
				System.arraycopy(data,midseek,slicebyte,PART_SLICE_SIZE * 2,PART_SLICE_SIZE);
				System.arraycopy(data,endseek,slicebyte,PART_SLICE_SIZE * 3,PART_SLICE_SIZE);
				md5.update(slicebyte);
			}else{
				md5.update(data);
			}
			return toHexString(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			if (logger != null) {
				logger.error("getByteCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			}
			throw new CfsException("getByteCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		}
	}
	
	/**
	 * Digits used by toHexString; uppercase letters, so fingerprints are sent in uppercase.
	 */
	private static final char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * Each byte gives two digits, high nibble first, so 0x3C becomes "3C"; masking with 0xf0
	 * before the unsigned shift drops the sign extension of negative bytes.
	 */
	private String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(hexChar[(data[i] & 0xf0) >>> 4]);
			sb.append(hexChar[data[i] & 0x0f]);
		}
		return sb.toString();
	}
	
	/**
	 * One bean for the whole client: each operation overwrites the fields it sets, and fields it
	 * leaves alone keep earlier values in later reports.
	 */
	private UploadResultBean uploadResultBean = new UploadResultBean();
	
	/**
	 * Keeps the parameter name and blanks its value, so
	 * "upload?method=upload&access_token=abc&x=1" becomes
	 * "upload?method=upload&access_token=&x=1"; null passes through.
	 */
	private static String withoutAccessToken(String url) {
		if (url == null) {
			return null;
		}
		return url.replaceAll("([?&]access_token=)[^&#]*", "$1");
	}
	
	/**
	 * Created in setContext and null until then.
	 */
	private ApnHelper apnhelper = null;
	
	/**
	 * 每次操作之后，调用该操作上报当前记录信息
	 */
	private void reportUploadInfo() {
		// Serialized on the calling thread, so the string is fixed before later operations change
		// the bean.
		final String jsonStr = uploadResultBean.toJsonStr();
		if (jsonStr != "") {
			if (logger != null) {
				logger.debug("uploadInfo: " + jsonStr);
			}
			// Posted on a new thread with its own HttpHelper, so the caller is not blocked and the
			// shared helper's connection and listener are untouched; failures are only logged.
			new Thread() {
				public void run() {
					HttpHelper hh = new HttpHelper();
					try {
						// The report request gets no progress listener, so it cannot move the
						// caller's progress bar.
						hh.setListener(null);
						String reportUrl = "http://report.example/reportProcesser/fileReportUpload";
						hh.doPostStream(reportUrl, jsonStr);

					} catch (RestHttpException e) {

						if (logger != null) {
							logger.error("reportUploadInfo Error: " + e.statusLine, e.fillInStackTrace());
						}

					} catch (HttpException e) {

						if (logger != null) {
							logger.error("reportUploadInfo Error: " + e.getMessage(), e.fillInStackTrace());
						}

					} catch (UnsupportedEncodingException e) {

						if (logger != null) {
							logger.error("reportUploadInfo Error: " + e.getMessage(), e.fillInStackTrace());
						}

					} catch (Exception e) {

						if (logger != null) {
							logger.error("reportUploadInfo Error: " + e.getMessage(), e.fillInStackTrace());
						}

					} finally {

						hh.close();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Report record for one operation; code and retry start at -1 until set. toJsonStr returns ""
	 * when serialization fails, and reportUploadInfo then sends nothing.
	 */
	private class UploadResultBean {
		public int code = -1;
		public long startTime = 0;
		public long endTime = 0;
		public long filesize = 0;
		public String operateType = "";
		public String rapidFlg = "0";
		public String bussName = "";
		public String result = "";
		public int retry = -1;
		/**
		 * Fixed client identifier, while ua carries the caller's tag.
		 */
		public String terminal = TAG + "/" + VERSION;
		public String request = "";
		public String ua = "";
		public String apn = "";

		public String toJsonStr() {
			String jsonStr = "";
			try {
				JSONObject obj = new JSONObject();
				obj.put("code", code);
				obj.put("startTime", startTime);
				obj.put("endTime", endTime);
				obj.put("filesize", filesize);
				obj.put("operateType", operateType);
				obj.put("rapidFlg", rapidFlg);
				obj.put("bussName", bussName);
				// The result text is sent under the key "message".
				obj.put("message", result);
				obj.put("terminal", terminal);
				obj.put("retry", retry);
				// The token value is blanked before the URL is sent in a report.
				obj.put("request", withoutAccessToken(request));
				obj.put("ua", ua);
				obj.put("apn", apn);
				jsonStr = obj.toString();
			} catch (JSONException e) {
				if (logger != null) {
					logger.error("UploadResultBean.toJsonStr JSONException: " + e.getMessage(), e.fillInStackTrace());
				}
			} catch (Exception e) {
				if (logger != null) {
					logger.error("UploadResultBean.toJsonStr Exception: " + e.getMessage(), e.fillInStackTrace());
				}
			}
			return jsonStr;
		}
	}

	/**
	 * Input for the next upload: in_array with fileName, or localPath when in_array is null;
	 * rapidFlg chooses whether the rapid probe runs first.
	 */
	private class UploadParamsBean {

		private boolean rapidFlg = true;
		private ArrayList<NameValuePair> params = null;
		private String localPath = "";
		private byte[] in_array = null;
		private String fileName = "";

		public boolean isRapidFlg() {
			return rapidFlg;
		}

		public void setRapidFlg(boolean rapidFlg) {
			this.rapidFlg = rapidFlg;
		}

		public void setParams(ArrayList<NameValuePair> params) {
			
			// The list is reused and cleared, so each call replaces earlier pairs, including
			// method and access_token pairs an earlier upload appended.
			if (this.params == null) {
				this.params = new ArrayList<NameValuePair>();
			} else {
				this.params.clear();
			}

			// A null argument leaves an empty list, which uploadFile then refuses.
			if (params != null) {
				Iterator<NameValuePair> iterator = params.iterator();
				while (iterator.hasNext()) {

					NameValuePair pair = iterator.next();
					this.params.add(pair);
				}
			}
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void setIn_array(byte[] in_array) {
			this.in_array = in_array;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
}
