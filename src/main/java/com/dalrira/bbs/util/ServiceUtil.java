/*
 * Static helpers for an Android client, grouped into storage paths, hashing, HTTP requests, device
 * and network queries, and system-alert dialogs. Storage paths flow from isExternalStoragePresent
 * through getDownloadExternalStrorageDir into setSavePath, and md5Hex relies on hexEncode for its
 * output. Network state flows from getNetworkType through getNetworkClass to a code that
 * postServiceNetworkType turns into a label. The two POST helpers escape the URL with filtSpace
 * and send one "statis" form field from getStatisStr. The static waitingDialog is shared between
 * popupWaitintLoginDialog and dismissDialog, so the popup must come first.
 */
package com.dalrira.bbs.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServiceUtil {

    private static final String TAG = "ServiceUtil";

    private static final DecimalFormat GIGA_BYTE_FORMAT
            = new DecimalFormat("0.00 GB");

    private static final DecimalFormat MEGA_BYTE_FORMAT
            = new DecimalFormat("0.00 MB");

    private static final DecimalFormat KILO_BYTE_FORMAT
            = new DecimalFormat("0 KB");

    private static final DecimalFormat BYTE_FORMAT
            = new DecimalFormat("0 B");

    public static final String DOMAIN_NAME = "show.vendor.example";
    public static final String SERVICE_DOMAIN_NAME = "mcs.vendor.example";

    /**
     * Returns the SERVICE_DOMAIN_NAME constant unchanged, so callers get the same host string
     * every time.
     */
    public static String getServiceDoman(){
        return SERVICE_DOMAIN_NAME;
    }

    /**
     * Both statistics URLs end in '?', so callers can append query pairs such as REQUEST_START or
     * REQUEST_NUMBER followed by a value.
     */
    public static final String SCAN_APPLY_STATIS = "http://" + DOMAIN_NAME
            + "/service/thbrowser.php?";
    public static final String DOWNLOAD_APPLY_STATIS = "http://" + DOMAIN_NAME
            + "/service/wpdlstatis.php?";

    public static final int STATIS_TYPE_DOWNLOAD = 1;
    public static final int STATIS_TYPE_APPLY = 2;
    public static final String EXTERNAL_DIR = "/external_sd";
    public static final String COOLPAD_SD_DIR = "/udisk";
    public static final String CUSTOMER_DIR = "CustomerService/customer";

    public static final String IMG_CACHE_DIR = "imgtheme_cache";

    public static final String LOADING_IMAGE_DIR = "loading_image";
    public static final String REQUEST_START = "start=";
    public static final String REQUEST_NUMBER = "number=";
    public static final int LOCALE_SIMP_CHINESE = 0;
    public static final int LOCALE_ENGLISH = 1;


    /**
     * One generator is shared by all callers. It is seeded with milliseconds since boot, so its
     * sequence depends on when the class is first loaded.
     */
    public static Random sRandom = new Random(android.os.SystemClock
            .uptimeMillis());

    /**
     * Checks the storage volume at the fixed "/mnt/sdcard/external_sd" path, not the primary
     * storage. If querying its state throws, the exception is printed, state stays "", and the
     * method reports false.
     */
    public static boolean isExternalStoragePresent() {
        final String sdName = "/mnt/sdcard/external_sd";
        String state = "";
        try {
            state = Environment.getExternalStorageState(new File(sdName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "mounted".equals(state);
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Builds lowercase hex, two characters per byte, so the output is always twice the input
     * length. Masking with 0xF0 before the unsigned shift handles negative bytes: byte -1 gives v
     * = -1, (v & 0xF0) >>> 4 = 15 and v & 0xF = 15, producing "ff". A null array throws.
     */
    public static String hexEncode(byte[] raw) {
        final int N = raw.length;
        final char[] hex = new char[N * 2];
        int hexIndex = 0;
        for (int i = 0; i < N; i++) {
            int v = raw[i];
            hex[hexIndex++] = HEX_DIGITS[(v & 0xF0) >>> 4];
            hex[hexIndex++] = HEX_DIGITS[v & 0xF];
        }
        return new String(hex);
    }

    /**
     * Hashes the UTF-8 bytes of the input, so the 16-byte MD5 digest always becomes a 32-character
     * lowercase string. A null source returns null instead of throwing. Any checked failure, such
     * as an unavailable algorithm or charset, is rethrown as an unchecked RuntimeException.
     */
    public static String md5Hex(String source) {
        if (source == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(source.getBytes("UTF-8"));
            return hexEncode(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Picks the base download directory in this order. First, the "/external_sd" subfolder of
     * primary storage when isExternalStoragePresent is true. Otherwise, the primary path when it
     * is mounted and exists. Failing that, "/udisk" if that directory exists, else the empty
     * string. Example: primary path P with the card mounted gives P + "/external_sd".
     */
    public static String getDownloadExternalStrorageDir() {
        String prePath = Environment.getExternalStorageDirectory().getPath();
        String path = prePath;
        String exSdcardPath = prePath + EXTERNAL_DIR;

        if (isExternalStoragePresent()) {
            path = exSdcardPath;
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || !new File(prePath).exists()) {
            File sdcardDir = new File(COOLPAD_SD_DIR);
            if (sdcardDir.exists()) {
                path = COOLPAD_SD_DIR;
            } else {
                path = "";
            }
        }

        return path;
    }

    /**
     * Reports true only when an active network exists and is connected. No active network means ni
     * is null, which yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            flag = true;
        }
        return flag;
    }



    /**
     * Sends a GET with a 30 s connect timeout and a 60 s socket read timeout. Only a 200 response
     * with a body returns a stream, and the caller then owns and must close it. Any other status,
     * or a missing entity, gives null. Network and protocol exceptions propagate to the caller.
     */
    public static InputStream getInputStreamFromUrl(String url) throws Exception {
        HttpResponse response = null;
        HttpClient httpClient = new DefaultHttpClient();

        /* 设置一定的超时时间 */
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

        HttpUriRequest request = new HttpGet(url);
        response = httpClient.execute(request);

        /* 若状态码为200 ok */
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            /* 取出响应内容 */
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                return entity.getContent();
            }
        }
        return null;
    }

    /**
     * Sends a POST to the space-escaped URL with a UTF-8 form body holding the "statis" value,
     * using browser-compatible cookie handling and the same timeouts as the GET variant. A
     * malformed URI returns null early. Encoding, protocol and I/O errors are printed and also
     * give null, as does any non-200 reply.
     */
    public static InputStream getInputStreamFromUrl(String url,
                                                    Context context) throws Exception {
        HttpPost httpRequst = null;
        InputStream is = null;
        try {
            URI newUrl = new URI(filtSpace(url));
            httpRequst = new HttpPost(newUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        String resultXML = getStatisStr(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("statis", resultXML));
        try {
            HttpResponse response = null;
            HttpClient httpClient = new DefaultHttpClient();

            /* 设置一定的超时时间 */
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(
                    params, "utf-8");

            if (httpentity != null) {
                httpRequst.setEntity(httpentity);
            }

            httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                    CookiePolicy.BROWSER_COMPATIBILITY);
            response = httpClient.execute(httpRequst);

            /* 若状态码为200 ok */
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                /* 取出响应内容 */
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    is = entity.getContent();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;

    }

    /**
     * Concatenates lines without separators, because readLine drops line terminators: "a\nb"
     * becomes "ab". Bytes are decoded with the platform default charset. The stream is closed in
     * the finally block, so it cannot be reused afterwards. On a read error, whatever was read
     * before the failure is returned.
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null)
            return null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }



    /**
     * Returns null for a null path, for a missing file (which is logged), and when decoding runs
     * out of memory, since the OutOfMemoryError is caught and dropped. BitmapFactory.decodeFile
     * also yields null for files it cannot decode.
     */
    public static Bitmap decodeBitmap(String fileAbsolutePath) {
        Bitmap mBitmap = null;
        if(fileAbsolutePath == null){
            return null;
        }
        File mFile = new File(fileAbsolutePath);
        if(mFile.exists()){
            try{
                mBitmap = BitmapFactory.decodeFile(fileAbsolutePath);
            } catch(OutOfMemoryError e){
            }
        }else{
            Log.i(TAG ,"not exist file: " + fileAbsolutePath);
        }
        return mBitmap;
    }

    /**
     * Builds "<base>/CustomerService/customer/<flag>/" from getDownloadExternalStrorageDir and
     * creates any missing directories. With flag "logo" and base B the result is B +
     * "/CustomerService/customer/logo/". An empty base yields a path starting at
     * "/CustomerService". The path is returned whether or not mkdirs succeeds.
     */
    public static String setSavePath(String flag) {
        String path;
        String prePath = getDownloadExternalStrorageDir();
        path = prePath + "/" + CUSTOMER_DIR + "/" + flag + "/";
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    /**
     * Escapes only spaces so the string can pass through java.net.URI: "a b c" becomes
     * "a%20b%20c". No other characters are encoded. The input must be non-null.
     */
    public static String filtSpace(String result) {
        if (result.contains(" ")) {
            result = result.replace(" ", "%20");
        }
        return result;
    }

    /**
     * Builds the same "statis" POST as the two-argument getInputStreamFromUrl, but only reports
     * success. It returns true solely on a 200 status. The finally block shuts down the client's
     * connection manager on every path after the request is built, including the early return
     * true. URI, encoding, protocol and I/O failures all end in false.
     */
    public static boolean submitDataByHttpClientDoPost(String url, Context context) {
        HttpPost httpRequst = null;
        try {
            URI newUrl = new URI(filtSpace(url));
            httpRequst = new HttpPost(newUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
        String resultXML = getStatisStr(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("statis", resultXML));
        try {
            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(
                    params, "utf-8");
            if (httpentity != null) {
                httpRequst.setEntity(httpentity);
            }
            DefaultHttpClient statisClient = new DefaultHttpClient();
            try {
                statisClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                        CookiePolicy.BROWSER_COMPATIBILITY);
                HttpResponse mStaticResponse = statisClient.execute(httpRequst);
                if (mStaticResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return true;
                }
            } finally {
                statisClient.getConnectionManager().shutdown();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns null, so both POST helpers send null as the "statis" field value.
     */
    public static String getStatisStr(Context context) {
        return null;
    }
    /**
     * Collects product and device information.
     *
     * @param context Context used to reach system services and resources.
     * @return the collected device information
     */
    public static DevicesInfo getDevicesInfo(Context context) {
        // Device and subscriber ids come straight from TelephonyManager. The product name has its
        // spaces stripped via replaceSpace, so "X Y" becomes "XY". Width and height are the
        // current display metrics in pixels, taken from this context's resources.
        DevicesInfo mDevicesInfo = new DevicesInfo();
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        mDevicesInfo.mDevicesId = mTelephonyManager.getDeviceId();
        mDevicesInfo.mSubscriberId = mTelephonyManager.getSubscriberId();

        String mProductName = Util.getProductName();
        mProductName = replaceSpace(mProductName);
        mDevicesInfo.mProductName = mProductName;

        mDevicesInfo.mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mDevicesInfo.mHeight = context.getResources().getDisplayMetrics().heightPixels;

        mDevicesInfo.mZalreLorName = getCoolAccount(context);

        return mDevicesInfo;
    }

    /**
     * Treats the MIME type that the provider reports for this URI as the account name.
     * ContentResolver.getType returns null when no provider is registered for the authority.
     */
    public static String getCoolAccount(Context context){
        Uri uri = Uri.parse("content://com.android.zalrelor.data.read/name");
        return context.getContentResolver().getType(uri);
    }

    /**
     * Replace space.
     *
     * @param mDestString The destination string, maybe contain one or more
     *                    spaces.
     * @return the string without spaces
     */
    public static String replaceSpace(String mDestString) {
        // Removes only ASCII space characters, leaving tabs and other whitespace in place. A null
        // argument throws.
        return mDestString.replace(" ", "");
    }

    /**
     * Show a dialog box asking the user whether to call the repair site.
     *
     * @param mContext  The context of current service.
     * @param siteInfo  The repair site whose address and phone are shown.
     */
    @SuppressLint("NewApi")
    public static void showCallPhoneDialog(Context mContext, final RepairSiteInfo siteInfo) {

        // The dialog is given the system-alert window type below, so it can be shown from a
        // non-activity context such as a service. That requires the overlay permission.
        AlertDialog.Builder callBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater.from(mContext);
        callBuilder.setTitle(R.string.coolyou_map_site_dialog_title);
        // The formatted string receives the site address and phone number as its two format
        // arguments, in that order.
        callBuilder.setMessage(mContext.getString(
                R.string.coolyou_map_site_dialog_call,
                siteInfo.siteAddress, siteInfo.sitePhone));
        // Confirming starts the call through callPhoneNumber with the same phone value that the
        // message shows.
        callBuilder.setPositiveButton(R.string.coolyou_map_site_dialog_positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPhoneNumber(siteInfo.sitePhone);
            }
        });

        // The empty listener means the negative button only closes the dialog.
        callBuilder.setNegativeButton(R.string.coolyou_map_site_dialog_negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog callDialog = callBuilder.create();
        // Touches outside the dialog are ignored, so the user must pick one of the two buttons.
        callDialog.setCanceledOnTouchOutside(false);
        callDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        callDialog.show();
    }

    /**
     * Starts a call to the given phone number.
     *
     * @param mmapPhoneNum Phone number.
     */
    public static void callPhoneNumber(String mmapPhoneNum) {

        Log.d(TAG, "call phone ; mmapPhoneNum = " + mmapPhoneNum);

        // A null number throws here, before the try block. A blank number, including one made only
        // of spaces, shows a toast instead of dialing.
        if (mmapPhoneNum.trim().length() != 0) {
            try {
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + mmapPhoneNum));
                // The first attempt targets the "com.android.phone" package directly. If
                // startActivity throws, for example because that package cannot handle the intent,
                // the catch block resends it without a package so any CALL handler can take it.
                phoneIntent.setPackage("com.android.phone");
                // 启动
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CoolYouAppState.getApplicationContext().startActivity(phoneIntent);
            } catch (Exception e) {
                // Fall back to any activity that handles the call intent
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + mmapPhoneNum));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CoolYouAppState.getApplicationContext().startActivity(phoneIntent);
            }
        } else {
            Toast.makeText(CoolYouAppState.getApplicationContext(),
                    "不能输入为空", Toast.LENGTH_LONG).show();
        }
    }

    // 判断一个字符串是否为邮箱账号
    public static boolean isEmaiAccount(String mAccount) {
        boolean result = false;
        String regular = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pt = Pattern.compile(regular);
        Matcher mr = pt.matcher(mAccount);
        if (mr.matches()) {
            Log.i(TAG, "is email account");
            result = true;
        }
        return result;
    }

    /**
     * Holds the most recently created waiting dialog. Each popup overwrites it, so only the latest
     * one can be dismissed through dismissDialog.
     */
    private static Dialog waitingDialog = null;
    /**
     * Popup zalrelor login dialog
     *
     * @param context    Activity Context
     * @param resoureId  Resource id
     */
    @SuppressLint("NewApi")
    public static void popupWaitintLoginDialog(Context context, int resoureId) {

        // Inflates the custom waiting layout and sets its hint text from the given string resource
        // id. The dialog is shown as a system alert that closes on an outside touch.
        AlertDialog.Builder waitBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        View waitingView = LayoutInflater.from(context).inflate(R.layout.coolyou_cool_cloud_wait_login_dialog, null);
        TextView hint = (TextView) waitingView.findViewById(R.id.cool_cloud_login_dialog_hint);
        hint.setText(resoureId);
        waitBuilder.setView(waitingView);

        waitingDialog = waitBuilder.create();
        waitingDialog.setCanceledOnTouchOutside(true);
        waitingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        waitingDialog.show();
    }

    /**
     * Must be called only after popupWaitintLoginDialog has set waitingDialog. It dismisses just
     * the last dialog that was created.
     */
    public static void dismissDialog() {
        waitingDialog.dismiss();
    }

    public static boolean isIccCard() {
        // If the default TelephonyManager is null, the result stays false without querying card
        // state.
        TelephonyManager mTelephonManager = TelephonyManager.getDefault();
        boolean hasIccCard = false;

        if (mTelephonManager != null) {
            boolean isIcc = mTelephonManager.hasIccCard();
            hasIccCard = isIcc ? true : false;
        }

        Log.d(TAG, "isCard = " + hasIccCard);
        return hasIccCard;
    }

    // Maps a network class to the name reported in statistics
    public static String postServiceNetworkType(int networkType) {
        String postNetwork;
        switch (networkType) {
            case 0:
                postNetwork = "unknown";
                break;
            case 1:
                postNetwork = "2G";
                break;
            case 2:
                postNetwork = "3G";
                break;
            case 3:
                postNetwork = "4G";
                break;
            case 4:
                postNetwork = "wifi";
                break;

            default:
                postNetwork = "unknown";
                break;
        }
        return postNetwork;
    }

    /**
     * Get telephone unit's network type (0 unknown, 1 2G, 2 3G, 3 4G, 4 wifi)
     *
     * @param context Activity's context
     * @return the network type code
     */
    public static int getNetworkType(Context context) {
        int mNetwork = 0;
        boolean mConnected;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            Log.i(TAG, "networkInfo is null");
        }
        // The connected flag guards the later info.getType call, since info may be null when
        // nothing is active.
        mConnected = (info != null) && (info.isConnected());
        Log.i(TAG, "mConnected = " + mConnected);
        if (mConnected) {
            int mNetType = info.getType();
            Log.i(TAG, "mNetType = " + mNetType);
            switch (mNetType) {
                case ConnectivityManager.TYPE_MOBILE:
                    // For mobile data, the radio technology decides the result:
                    // TelephonyManager.getNetworkType is mapped to 1, 2, 3 or 0 by
                    // getNetworkClass. Example: LTE gives 3, which postServiceNetworkType reports
                    // as "4G".
                    TelephonyManager mTelephonyManager = (TelephonyManager)
                            context.getSystemService(context.TELEPHONY_SERVICE);
                    int mNetworkType = mTelephonyManager.getNetworkType();
                    int mNetworkClass = getNetworkClass(mNetworkType);
                    Log.i(TAG, "mNetworkType = " + mNetworkType + "; mNetworkClass = " + mNetworkClass);
                    mNetwork = mNetworkClass;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    mNetwork = 4;
                    break;
                // Connected networks of other types, such as ethernet or Bluetooth, keep the
                // initial value 0.
                default:
                    break;
            }
        } else {
            mNetwork = 0;
        }
        Log.i(TAG, "mNetwork = " + mNetwork);
        return mNetwork;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
     * results to the nearest pixel. Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     * Negative inputs round toward zero instead: -3 dp gives -4.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


	/** The network class of a mobile network type: 1 for 2G, 2 for 3G, 3 for 4G and later, 0 unknown. */
	private static int getNetworkClass(int networkType) {
		// Several constants share one return through fall-through. Any type not listed here, such
		// as NETWORK_TYPE_UNKNOWN, reaches the default branch and yields 0.
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 1;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 2;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
				return 3;
			default:
				return 0;
		}
	}
}
