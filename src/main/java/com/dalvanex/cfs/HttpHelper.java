/*
 * Sends HTTP requests through one lazily created Apache HttpClient and chooses which upload host
 * to send them to. The request methods (GET, form POST, multipart POST, raw-body POST and
 * GET-to-file) all funnel into the same client, and all but the file download go through execute,
 * which returns the body or throws RestHttpException for a non-success status. getHostName reads a
 * per-server, per-business host list from SQLite and probes the hosts in turn, starting at the
 * last good one, until one answers "ok". It reuses the stored host without probing for three hours
 * after a successful check. State shared across calls is the client, requestBase (the latest
 * request, so cancel can abort it) and the volatile isCancel flag, which short-circuits every
 * entry point until resetIsCancel; setContext must be called before any host lookup.
 */
package com.dalvanex.cfs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvanex.cfs.exception.CfsHttpException;
import com.dalvanex.cfs.hostutils.HostNameBean;
import com.dalvanex.cfs.hostutils.SqlLiteHelper;
import com.dalvanex.cfs.hostutils.SqlLiteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	
	/**
	 * Carries the status code, status line and body of a non-success response; the two-argument
	 * constructor leaves statusCode at 0.
	 */
	public static class RestHttpException extends Exception{
		private static final long serialVersionUID = 1L;
		public int statusCode;
		public String statusLine;
		public String responseBody;
		public RestHttpException(String sline,String rbody) {
			super(sline);
			this.statusLine = sline;
			this.responseBody = rbody;
		}
		public RestHttpException(int scode,String sline,String rbody) {
			super(sline);
			this.statusCode = scode;
			this.statusLine = sline;
			this.responseBody = rbody;
		}	
	}
	
	/**
	 * Thrown by buildURL when the parameters cannot be form-encoded.
	 */
	public static class BadRequestException extends Exception{	
		private static final long serialVersionUID = 1L;
		public BadRequestException(String detailMessage) {
			super(detailMessage);
		}
	}
	
	/**
	 * Static, so every instance shares it and the last initLog call on any instance wins; while it
	 * is null, every log call here is skipped because each one is guarded.
	 */
	private static CfsLogger logger = null;
	private static final int CONNECT_TIMEOUT = 30000;//30s
	/**
	 * Used as the socket read timeout: 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final int T_TIMEOUT = 60 * 60 * 1000;//1hour	
	private static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
	private static final List<NameValuePair> EMPTY_PARAMS = new ArrayList<NameValuePair>();
	/**
	 * Created on first use by execute or doGetToFile and dropped by close, so later calls on this
	 * instance reuse its connections.
	 */
	private HttpClient httpclient = null;
	/**
	 * Holds the most recent request so that cancel can abort whatever call is in flight.
	 */
	private HttpRequestBase requestBase = null;
	private SqlLiteUtil sqlite = new SqlLiteUtil();
	private Context context = null;
	private String tag = "JavaCFS(Android)";
	private String localDir = "";
	private String logFileName = "";
	private ProgressListener listener = null;
	/**
	 * Volatile because cancel can run on another thread while a request blocks; once set, every
	 * request method returns early until resetIsCancel.
	 */
	private volatile boolean isCancel = false;
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Must be called after cancel before reusing this instance; cancel also closes the client, so
	 * the next request builds a new one.
	 */
	public void resetIsCancel(){
		this.isCancel = false;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getLocalDir() {
		return localDir;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}
	
	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}	

	public HttpHelper(){}
	
	/**
	 * Reads localDir and logFileName, so set those before calling this.
	 */
	public void initLogInstance(){	
		logger = CfsLogger.getInstance(HttpHelper.class, localDir, logFileName);
	}
	
	public void initLogInstance(int loglevel){	
		logger = CfsLogger.getInstance(HttpHelper.class, localDir, logFileName, loglevel);
	}
	
	public void initLogDefaultInstance(){
		logger = CfsLogger.getLOGInstance(HttpHelper.class);
	}
	
	public static String buildURL(String baseURL, List<NameValuePair> params) throws BadRequestException{
		if (params == null){
			params = EMPTY_PARAMS;
		}		
		String url = baseURL;
		try {		
			if (params.size() > 0) {
				String symb = "?";
				HttpEntity entity = new UrlEncodedFormEntity(params,"utf8");
				if (baseURL.contains(symb)) {
					symb = "&";
				}
				url += (symb + EntityUtils.toString(entity)); 
			}
		}catch (UnsupportedEncodingException e) {
			throw new BadRequestException("error on buildURL" + baseURL
					+ params);
		} catch (IOException e) {
			throw new BadRequestException("error on buildURL" + baseURL
					+ params);
		}
		return url;
	}
	
	public  String buildURL(String baseURI, List<NameValuePair> params, String server, String bussname, String userId) throws BadRequestException{
		if (params == null){
			params = EMPTY_PARAMS;
		}
		try {
			String host = getHostName(server, bussname, userId);
			if("".equals(host))return "";
			String url = host + baseURI;
			if (params.size() > 0) {
				String symb = "?";
				HttpEntity entity = new UrlEncodedFormEntity(params,"utf8");
				// Only baseURI is checked for "?", because the host part never carries a query.
				if (baseURI.contains(symb)) {
					symb = "&";
				}
				url += (symb + EntityUtils.toString(entity)); 
			}
			return url;
		}catch (UnsupportedEncodingException e) {
			throw new BadRequestException("error on buildURL" + baseURI
					+ params);
		} catch (IOException e) {
			throw new BadRequestException("error on buildURL" + baseURI
					+ params);
		}
	}

	private String assertHostDNS(String host){
		String IPHost = "";	
		if(host == null || host.length() < 1)return IPHost;
		String hosttmp = host;
		if(host.startsWith("https://")){
			hosttmp = host.substring(8);
		}else if(host.startsWith("http://")){
			hosttmp = host.substring(7);
		}
		if(hosttmp.endsWith("/")){
			hosttmp = hosttmp.substring(0, hosttmp.length()-1);
		}
		try {
			InetAddress address=InetAddress.getByName(hosttmp);
			String IPAddress = address.getHostAddress();
			IPHost = host.replace(hosttmp, IPAddress);	
		} catch (UnknownHostException e) {	
			if(logger!=null){
				logger.error("assertHostDNS error[" + hosttmp + "] : " + e.getMessage(), e.fillInStackTrace());
			}
			return  IPHost;
		}
		if(logger!=null){
			logger.error("assertHostDNS " + hosttmp + " : " + IPHost);
		}
		return  IPHost;	
	}
	
	/**
	 * Rethrows the exception so that catch clauses can classify it by type. Unknown host or
	 * service, refused connection, no route, interrupted I/O (which includes socket timeouts),
	 * unreachable port and any other SocketException give true; null or anything else gives false.
	 * The HttpException that execute wraps around an IOException therefore gives false.
	 */
	public boolean needChangeUpAddress(Exception ex)
	{
		if(ex != null)
		{
			try
			{
				throw ex;
			}
			catch(UnknownServiceException e)
			{
				return true;
			}
			catch(UnknownHostException e)
			{
				return true;
			}
			catch(HttpHostConnectException e)
			{
				return true;
			}
			catch(NoRouteToHostException e)
			{
				return true;
			}			
			catch(InterruptedIOException e)
			{
				return true;
			}
			catch(PortUnreachableException e)
			{
				return true;
			}
			catch(SocketException e)
			{
				return true;
			}
			
			catch(Exception e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
	}
	
	public String getHostName(String server, String bussname, String userId){
		String IPHost = "";
		String checkURL = "";
		int i=0;
		SQLiteDatabase db = null;
		try{
			if(isCancel) {
				if(logger!=null){
					logger.error("[getHostName] user cancel");
				}
				return IPHost;
			}
			if(context == null){
				if(logger!=null){
					logger.error("[getHostName] context is null");
				}
				return IPHost;
			}	
			if(logger!=null){
				logger.debug("[getHostName] " + server + ":" + bussname);
			}
			SqlLiteHelper sqliteHelper = new SqlLiteHelper(context);
			db = sqliteHelper.getWritableDatabase();
			if(!sqlite.initDataBase(db, userId)){
				if(logger!=null){
					logger.error("[getHostName]initDataBase error");
				}
				return IPHost;
			} 
			// On the first lookup for this server and business, a record is inserted and then read
			// back.
			HostNameBean bean = sqlite.getHostName(db, server, bussname);
			if(bean == null){
				sqlite.insHostName(db, server, bussname, userId);
				bean = sqlite.getHostName(db, server, bussname);
			}
			if(bean == null){
				return IPHost;
			}
			long curtime, checktime;
			int idx, len, endidx;
			boolean upt = false;
			int errtime = 0;
			// idx starts at the saved index and endidx remembers it, so the loop below stops after
			// one full cycle.
			len = bean.getUphost().length;
			idx = bean.getUpidx();
			endidx = idx;
			checktime = bean.getChecktime();
			curtime = System.currentTimeMillis();
			String host = "";		
			
			// Try the upload hosts in turn, starting at the last good one, until one answers "ok"
			while(true){
				if(isCancel)return "";
				host = bean.getUphost()[idx];
				// If the last successful check is no older than 3 * 60 * 60 * 1000 = 10,800,000
				// ms, the saved host is used without a probe. Only a successful probe renews
				// checktime.
				if(curtime - checktime <= 3*60*60*1000) {
					IPHost = "http://" + host + "/";
					break;
				}	
				// The check URL gets the access token, appended with "&" if the check URI already
				// has a query and "?" otherwise.
				checkURL = "http://" + host + "/" + bean.getCheckuri();
				if (checkURL.contains("?")) {
					checkURL += "&access_token=" + ACCESS_TOKEN;
				}else{
					checkURL += "?access_token=" + ACCESS_TOKEN;
				}
				if(logger!=null){
					logger.debug("[getHostName] checkURL: " + checkURL);
				}
				try {
					// Goes through doGet, so it shares the client, requestBase and cancel flag; a
					// cancel during probing aborts this request.
					String rst = doGet(checkURL);
					// Only the exact body "ok" selects the host; its index and the probe time are
					// stored in the bean and written back below.
					if ("ok".equals(rst)){	
						upt = true;
						IPHost = "http://" + host + "/";
						bean.setUpidx(idx);
						bean.setChecktime(curtime);
						bean.setApn("");
						break;					
					}
					// Round-robin step: with three hosts, idx 2 wraps to 0.
					idx ++;
					idx = idx % len;
				} catch (Exception ex) {
					// Resets are counted and recorded against this host in the bean, and they also
					// mark the bean for writing back.
					if (ex.getMessage().contains("ECONNRESET")){
						errtime ++;
						upt = true;
						bean.incUphosterr(idx);
					}						
					idx ++;
					idx = idx % len;
					if(logger!=null){
						logger.error("getHostName error[" + checkURL + "] : " + ex.getMessage(), ex.fillInStackTrace());
					}
					assertHostDNS(host);	
				}	
				// Back at the start index means every host was tried once; IPHost stays "" if none
				// answered "ok".
				if (endidx == idx)break;
			}
			// If every probe ended in a reset, the userId overload of uptHostName is called
			// instead, and clearing upt stops the bean from also being written.
			if (errtime >= len){
				sqlite.uptHostName(db, server, bussname, userId);
				upt = false;
			}
			if (upt)sqlite.uptHostName(db, server, bussname, bean);
		}catch(Exception e){
			if(logger!=null){
				logger.error("getHostName error[" + checkURL + "] : " + e.getMessage(), e.fillInStackTrace());
			}
		}finally{
			if(db != null){
				db.close();
			}
		}
		return IPHost;	
	}
	
	public String doGet(String url) throws RestHttpException, HttpException{
		if(isCancel) return "";
		if(logger!=null){
			logger.debug("doget: " + url);
		}
		if (url == null || url.length() < 7) {
			if(logger!=null){
				logger.error("url is empty: " + url);
			}
			return "";
		}
		
		requestBase = new HttpGet(url);	
		return execute(requestBase);
	}
	
	/**
	 * Returns 0 after writing a 200 body to localFilePath and 401 on Unauthorized, where the body
	 * is only logged; any other status throws RestHttpException. It sets its own User-Agent
	 * instead of using execute, and unlike the other methods a short URL throws rather than
	 * returning.
	 */
	public int doGetToFile(String url,String localFilePath) throws RestHttpException, FileNotFoundException, HttpException{
		if(isCancel) return 0;
		if(logger!=null){
			logger.debug("doGetToFile: " + url);
		}
		if (url == null || url.length() < 7) {
			if(logger!=null){
				logger.error("url is empty: " + url);
			}
			throw new HttpException("url is empty: " + url);
		}
		if(httpclient == null){
			httpclient = newHttpClient();
		}
		if (httpclient == null) {
			throw new HttpException("create newHttpClient error");
		}
		requestBase = new HttpGet(url);	
		try {
			requestBase.setHeader("User-Agent", tag);
			HttpResponse resp = httpclient.execute(requestBase);
			
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				FileOutputStream out = new FileOutputStream(localFilePath);
				try {
				File file = new File(localFilePath);
				if(!file.exists()) {
					file.mkdir();
				}
			    // With a listener, the body is copied in 8 KB chunks and the listener gets the
			    // running total and the content length (-1 when the server does not send it);
			    // 20,000 bytes read in full chunks report 8192, 16384 and 20000.
			    if(listener != null){
			    	byte[] readbuff = new byte[8192];
			    	long totalen = resp.getEntity().getContentLength(), downlen = 0;
			    	int readlen = 0;
			    	InputStream in = resp.getEntity().getContent();
			    	try {
			    	while((readlen = in.read(readbuff, 0, readbuff.length)) != -1){			    		
			    		out.write(readbuff, 0, readlen);
			    		downlen += readlen;
			    		listener.transferred(downlen, totalen);
			    	}
			    	} finally {
			    		in.close();
			    	}
			    }else{
					// Without a listener the entity streams straight into the file.
					resp.getEntity().writeTo(out);
			    }
				} finally {
			    out.close();
				}
			}else if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED){
				if(logger!=null){
					logger.error("http request error " + EntityUtils.toString(resp.getEntity()));
				}
				return HttpStatus.SC_UNAUTHORIZED;
			}else{				
				if(logger!=null){
					logger.error("http request error " + resp.getStatusLine().toString());
				}
				String response = EntityUtils.toString(resp.getEntity());
				throw new RestHttpException(resp.getStatusLine().getStatusCode(),resp.getStatusLine().toString(),response);
			}
		}catch (FileNotFoundException e) {
			if(logger!=null){
				logger.error("Exception in http request ", e.fillInStackTrace());
			}
			throw e;
		}catch (IOException e) {
			if(logger!=null){
				logger.error("Exception in http request ", e.fillInStackTrace());
			}
			throw new HttpException("IOException "+e.toString());
		}
		return 0;
	}
	
	/**
	 * Sends the parameters as a UTF-8 url-encoded form; the entity's Content-Type is also added as
	 * an explicit header.
	 */
	public String doPost(String url, List<NameValuePair> params) throws RestHttpException, HttpException{		
		if(isCancel) return "";
		if(logger!=null){
			logger.debug("doPost: " + url);
		}
		if (url == null || url.length() < 7) {
			if(logger!=null){
				logger.error("url is empty: " + url);
			}
			return "";
		}
		if (params == null)params = EMPTY_PARAMS;
		HttpEntity entity;
		try {
			entity = new UrlEncodedFormEntity(params, "utf8");
		} catch (UnsupportedEncodingException e) {
			if(logger!=null){
				logger.error("Exception in http post ", e.fillInStackTrace());
			}
			throw new HttpException("UnsupportedEncodingException "+e.toString());
		}	
		HttpPost request = new HttpPost(url);	
		request.addHeader(entity.getContentType());
		request.setEntity(entity);
		requestBase = request;
		return execute(request);	
	}
	
	/**
	 * Reads the whole file into memory, and its length is cast to int. The file part is named
	 * "uploadedfile" with the name after the last "/", so "/sdcard/a/b.jpg" is sent as "b.jpg" and
	 * a path without "/" is used whole. Each parameter becomes a UTF-8 text part.
	 */
	public String doPostMultipart(String url, String filePath, List<NameValuePair> params) throws RestHttpException, HttpException, IOException{
		if(isCancel)return "";
		if(logger!=null){
			logger.debug("doPostMultipart: " + url);
		}
		
		if (url == null || url.length() < 7) {
			if(logger!=null){
				logger.error("url is empty: " + url);
			}
			return "";
		}
		if (params == null)params = EMPTY_PARAMS;
		HttpPost request = new HttpPost(url);
		MultipartEntity reqEntity = null;
		// CustomMultipartEntity is used only when a listener is set, so that upload progress
		// reaches it.
		if(listener != null){
			reqEntity = new CustomMultipartEntity(listener);
		}else{
			reqEntity = new MultipartEntity();
		}		
		
		if ((filePath != null) && (filePath.trim().length() > 0)) {
			File file = new File(filePath);
			RandomAccessFile raf = new RandomAccessFile(
					file, "r");
			byte[] fileBytes = new byte[(int) file.length()];
			raf.readFully(fileBytes);
			raf.close(); 
			int slashIndex = filePath.lastIndexOf("/");
			String fileName = filePath.substring(slashIndex + 1, filePath.length());
			ByteArrayBody fileBody = new ByteArrayBody(fileBytes,fileName);
			reqEntity.addPart("uploadedfile", fileBody);
		}
		for(NameValuePair kv :params){
			multipartAddKV(reqEntity,kv.getName(),kv.getValue());
		}
		request.setEntity(reqEntity);
		requestBase = request;
		return execute(request);	
	}
	
	
	/**
	 * Same as the file variant, but the bytes come from the caller; a null or empty array sends
	 * only the text parts.
	 */
	public String doPostMultipart(String url, byte[] in_array, String filename, List<NameValuePair> params) throws RestHttpException, HttpException{
		if(isCancel)return "";
		if(logger!=null){
			logger.debug("doPostMultipart: " + url);
		}
		
		if (url == null || url.length() < 7) {
			if(logger!=null){
				logger.error("url is empty: " + url);
			}
			return "";
		}
		if (params == null)params = EMPTY_PARAMS;
		HttpPost request = new HttpPost(url);
		MultipartEntity reqEntity = null;
		if(listener != null){
			reqEntity = new CustomMultipartEntity(listener);
		}else{
			reqEntity = new MultipartEntity();
		}
		ByteArrayBody bin = null;		
		if ((in_array != null) && (in_array.length > 0)) {
			bin = new ByteArrayBody(in_array, filename);
			reqEntity.addPart("uploadedfile", bin);
		}
		for(NameValuePair kv :params){
			multipartAddKV(reqEntity,kv.getName(),kv.getValue());
		}
		request.setEntity(reqEntity);
		requestBase = request;			
		return execute(request);	
	}	
	
	/**
	 * Sends the bytes with no extra headers or cookies.
	 */
	public String doPostStream(String url, byte[] in_array) throws RestHttpException, HttpException{	
		return doPostStream(url, in_array, null, null);	
	}

	/**
	 * Posts the bytes as application/octet-stream. A null or empty array returns "" without
	 * sending anything.
	 */
	public String doPostStream(String url, byte[] in_array, List<NameValuePair> header, List<NameValuePair> cookie) throws RestHttpException, HttpException{	
		if(isCancel) return "";
		if(logger!=null){
			logger.debug("doPostStream: " + url);
		}
		if (url == null || url.length() < 7) {
			if(logger!=null){
				logger.error("url is empty: " + url);
			}
			return "";
		}
		HttpPost request = new HttpPost(url);
		// Each header pair is added as-is, and all cookie pairs are joined into one Cookie header.
		addHeader(request,header);
		setCookieHeader(request,cookie);
		ByteArrayEntity reqEntity = null;
		if ((in_array != null) && (in_array.length > 0)) {
			reqEntity = new ByteArrayEntity(in_array);
			reqEntity.setContentType("application/octet-stream");
		}
		if (reqEntity == null) {
			if(logger!=null){
				logger.error("in_array is empty");
			}
			return "";
		}
		request.setEntity(reqEntity);
		requestBase = request;
		return execute(request);				
	}
	
	/**
	 * Defaults the text encoding to UTF-8.
	 */
	public String doPostStream(String url, String contentStr) throws RestHttpException, HttpException, UnsupportedEncodingException{
		return doPostStream(url, contentStr, "utf-8");
	}
	
	/**
	 * The charset goes to StringEntity, so an unsupported name throws UnsupportedEncodingException
	 * to the caller; null or empty content returns "" without a request.
	 */
	public String doPostStream(String url, String contentStr, String charset) throws RestHttpException, HttpException, UnsupportedEncodingException{
		if(isCancel) return "";
		if(logger!=null){
			logger.debug("doPostStream: " + url);
		}
		if (url == null || url.length() < 7) {
			if(logger!=null){
				logger.error("url is empty: " + url);
			}
			return "";
		}
		HttpPost request = new HttpPost(url);
		StringEntity reqEntity = null;
		if ((contentStr != null) && (contentStr.length() > 0)) {
			reqEntity = new StringEntity(contentStr,charset);
		}
		if (reqEntity == null) {
			if(logger!=null){
				logger.error("in_array is empty");
			}
			return "";
		}
		request.setEntity(reqEntity);
		requestBase = request;
		return execute(request);					
	}

	
	/**
	 * Adds User-Agent, creates the client if needed and reads the full body before checking the
	 * status. A 200 or 201 returns the body; any other status throws RestHttpException carrying
	 * that body. I/O and other failures abort the request and are rethrown as HttpException, which
	 * loses the original exception type.
	 */
	private String execute(HttpRequestBase request) throws RestHttpException, HttpException{
		String response = "";
		if(isCancel) return "";
		if(logger!=null){
			logger.debug("execute: " + request.getMethod());
		}
		request.addHeader("User-Agent", tag);
		if(httpclient == null){
			httpclient = newHttpClient();
		}
		// newHttpClient returns null when cancelled or when creation fails.
		if(httpclient == null){
			throw new HttpException("create newHttpClient error");
		}
		try{
			HttpResponse resp = httpclient.execute(request);
			response = EntityUtils.toString(resp.getEntity());
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK ||
					resp.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED){
					if(logger!=null){
						logger.debug("http response: " + response);
					}
			}else{		
					if(logger!=null){
						logger.error("http execute error " + resp.getStatusLine().toString());
					}
					throw new RestHttpException(resp.getStatusLine().getStatusCode(),resp.getStatusLine().toString(),response);
			}			
		}catch (IOException e) {
			request.abort();
			if(logger!=null){
				logger.error("IOException in response", e.fillInStackTrace());
			}
			throw new HttpException("IOException "+e.toString());
		}catch(RestHttpException e){
			throw e;
		}catch (Exception e) {
			request.abort();
			if(logger!=null){
				logger.error("Exception in response", e.fillInStackTrace());
			}
			throw new HttpException("Exception "+e.toString());
		}
		return response;
	}

	/**
	 * Sets the flag, aborts the current request and shuts the client down, then always throws
	 * CfsHttpException, so callers must handle it. A thread blocked in execute sees the abort as
	 * an HttpException.
	 */
	public void cancel() throws CfsHttpException {
		isCancel = true;
		if (requestBase != null)requestBase.abort();		
	    close();
	    throw new CfsHttpException("user canceled request!");
	}
	
	/**
	 * Shuts down the connection manager; the next request on this instance builds a new client
	 * unless the cancel flag is set.
	 */
	public void close() {
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
		}
		httpclient = null;
		requestBase = null;
	}
	
	/**
	 * Configures a 30 s connect timeout, a one-hour read timeout, redirects including circular
	 * ones, browser-compatible cookies, TCP_NODELAY and a 1 MB socket buffer. Returns null on
	 * cancel or if the factory or configuration throws.
	 */
	private HttpClient newHttpClient() {		
		if(isCancel) return null;
		HttpClient httpClient = null;
		try{
			httpClient = HttpClientFactory.makeHttpClient();
			HttpParams params = httpClient.getParams();	
			params.setParameter("http.protocol.allow-circular-redirects", true);
			HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
			HttpClientParams.setRedirecting(params, true);
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, T_TIMEOUT);
			HttpConnectionParams.setTcpNoDelay(params, true);
			HttpConnectionParams.setSocketBufferSize(params, 1024 * 1024);
			
		}catch(Exception e){
			if(logger!=null){
				logger.error("Exception in createHttpClient",e.fillInStackTrace());
			}
		}

		return httpClient;
	}

	private void addHeader(HttpRequestBase request,List<NameValuePair> header){
		if(header != null){
			Iterator<NameValuePair> ito = header.iterator();
			while(ito.hasNext()){
				NameValuePair h=ito.next();
				request.addHeader(h.getName(), h.getValue());
			}
		}	
	}
	
	/**
	 * Joins the pairs as "a=1; b=2; ", keeping the trailing separator; an empty list still adds an
	 * empty Cookie header, while null adds none.
	 */
	private void setCookieHeader(HttpRequestBase request,List<NameValuePair> cookie){
		if(cookie != null){
			Iterator<NameValuePair>ito=cookie.iterator();
            StringBuilder tmp = new StringBuilder();
			while(ito.hasNext()){
				 NameValuePair h=ito.next();       
				 tmp.append(h.getName()).append("=").append(h.getValue()).append("; ");             
			}
			request.addHeader("Cookie", tmp.toString());
		}
	}
	
	/**
	 * Wraps the value as a UTF-8 text body under the given part name; exceptions raised while
	 * building the body are logged, not thrown.
	 */
	private static void multipartAddKV(MultipartEntity reqEntity,String key,String value){
		StringBody body = null;
		try{
			body = new StringBody(value, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			if(logger!=null){
				logger.error("Exception in http post ", e1.fillInStackTrace());
			}
		} catch (IllegalArgumentException e1) {
			if(logger!=null){
				logger.error("Exception in http post ", e1.fillInStackTrace());
			}
		} catch (Exception e1) {
			if(logger!=null){
				logger.error("Exception in http post ", e1.fillInStackTrace());
			}
		}
		reqEntity.addPart(key,body);
		
	}
	
}
