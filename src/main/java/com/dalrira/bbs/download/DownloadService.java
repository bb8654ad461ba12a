/*
 * Runs an Android service that keeps downloads in two in-memory collections, a pending map and an
 * in-progress map. It starts up to mMaxConcurrentDownloadsAllowed at once and shows one shared
 * status-bar notification naming the running items. Intents delivered to onStart add, pause,
 * resume or cancel a download, and each add also fires a background HTTP request carrying the
 * item's remote ID. Download threads report back through mHandler: progress messages refresh the
 * notification, and status messages go to handleDownloadStatusChange, which records the result in
 * the provider and starts the next pending items. onCreate reloads queued downloads from the
 * provider and publishes the instance for getInstance; onDestroy clears it and pauses everything.
 */
package com.dalrira.bbs.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AppDetailActivity;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.DownloadItem;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.service.NetworkReceiver;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /**
     * Message codes sent to mHandler by download threads. DownloadHandler acts only on
     * PROGRESS_CHANGED and STATUS_CHANGED; any other code reaches its default branch and is
     * ignored.
     */
    public static final int MSG_DOWNLOAD_PROGRESS_CHANGED = 101;
    public static final int MSG_DOWNLOAD_STATUS_CHANGED = 102;
    public static final int MSG_DOWNLOAD_STATUS_PAUSED = 103;
    public static final int MSG_DOWNLOAD_STATUS_RESUME = 104;

 // maximum number of concurrent downloads
    private int mMaxConcurrentDownloadsAllowed = 5;

    private Context mContext;

    private NetworkReceiver mNetworkReceiver;

    // Database used to store download metadata.
    private DownloadProvider mDownloadProvider;

    private NotificationManager mNotificationManager = null;

    /**
     * Downloads waiting to start, keyed by download ID. Insertion order decides which start first
     * in startDownloadThread, and requeued items are added again at the end.
     */
    private final LinkedHashMap<Integer, DownloadInfo> mPendingDownloadsQueue
        = new LinkedHashMap<Integer, DownloadInfo>();

    // Map of download ID to the DownloadInfo being downloaded
    private final HashMap<Integer, DownloadInfo> mDownloadsInProgress
        = new HashMap<Integer, DownloadInfo>();

    /**
     * Notification objects keyed by notification ID. displayNotification stores only notifyId
     * here, so one Notification object is created once and then updated in place.
     */
    private final LinkedHashMap<Integer, Notification> mDownloadNotificationQueue
            = new LinkedHashMap<Integer, Notification>();
    
    
    
    // notification use for download progress .
    private Notification notification;
    /**
     * ID under which displayNotification posts and cancels the shared "downloading" notification.
     */
    public int notifyId = 32322232;

    /**
     * Static handle set at the end of onCreate and cleared in onDestroy, so getInstance returns
     * null before setup finishes or after destruction.
     */
    private static DownloadService mDownloadService = null;
    public static void setmDownloadService(DownloadService mDownloadService) {
        DownloadService.mDownloadService = mDownloadService;
    }

    /**
     * 从UI层获取下载Service对象
     * @return DownloadService 下载对象
     */
    public static DownloadService getInstance(){
        return mDownloadService;
    }

    /**
     * Created in onCreate, so messages posted by download threads are handled on the service's
     * main thread.
     */
    private Handler mHandler; // run on ui thread

    /**
     * Actions read in onStart. EXTRA_DOWNLOAD_ID carries an int ID and EXTRA_DOWNLOAD_ENTRY a
     * serializable DownloadItem.
     */
    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String ACTION_PAUSE_DOWNLOAD = "pause_download";
    public static final String ACTION_RESUME_DOWNLOAD = "resume_download";
    public static final String ACTION_CANCEL_DOWNLOAD = "cancel_download";

    public static final String EXTRA_DOWNLOAD_ID = "download_id";
    public static final String EXTRA_DOWNLOAD_ENTRY = "download_entry";

    public DownloadService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported. Callers reach the service through start intents or the static
        // getInstance.
        return null;
    }
    public static Bitmap notificationBitmap = null;
    //status bar bitmap
    public Bitmap getNoticifactionBitmap() {
        // Lazily builds an immutable ARGB_8888 copy of the download icon. The field is static, so
        // the copy is shared, and it is rebuilt if onDestroy has recycled it.
        if (notificationBitmap == null || notificationBitmap.isRecycled()) {
            notificationBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.download_icon)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        return notificationBitmap;
    }
    
    /**
     * Listens for connectivity-change broadcasts. unRegisterReceiver nulls the field, so a second
     * unregister call does nothing.
     */
    private void registerReceiver() {
        final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
        mNetworkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }
    
    private void unRegisterReceiver() {
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }
    @Override
    public void onCreate() {
        // Any exception during setup is only logged. Fields assigned after the failing step, such
        // as mHandler or the restored queue, may then be missing.
        try {
            super.onCreate();
            mContext = this;
            registerReceiver();    
            mNotificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // This call passes the context to the manager; later calls in this class use the
            // no-argument form.
            mDownloadProvider = ApkDownloadManager.getApkDownloadManager(mContext).getProvider();
            observer = new ApplicationDownloadObserver(mContext);
            ApkDownloadManager.getApkDownloadManager().registerDownloadObserver(observer);
    
            mHandler = new DownloadHandler();
    
            // Restores downloads the provider still lists as queued into the pending map only.
            // They do not start here but wait for the next startDownloadThread call, made by an
            // enqueue, resume or status change.
            ArrayList<DownloadInfo> mQueuedJobs = mDownloadProvider.getQueuedDownloads();
            if (mQueuedJobs != null && mQueuedJobs.size() > 0) {
                for (int i = 0; i < mQueuedJobs.size(); i++) {
                    DownloadInfo info = mQueuedJobs.get(i);
                    mPendingDownloadsQueue.put(info.getID(), info);
                }
            }
            // Published last, so getInstance returns the service only when setup completed without
            // throwing.
            mDownloadService = DownloadService.this;

        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"onCreate():"+e);
        }
    }

    DownloadObserver observer;

    /**
     * The DownloadItem from the most recent add intent. displayNotification uses its asset ID for
     * the tap intent, so tapping opens the last added app, whichever items are running.
     */
    private DownloadItem entry;

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        // A null intent ends the call with no action.
        if(intent == null){
            return;
        }
        try {
            String action = intent.getAction();
            if (ACTION_ADD_TO_DOWNLOAD.equals(action)) {
                entry = (DownloadItem)intent.getSerializableExtra(EXTRA_DOWNLOAD_ENTRY);

                if(entry.getIconDownloadSucceed()){
                    BitmapFactory.decodeFile(entry.getIconFileName());
                }
                if(entry.getBgPicDownloadSucceed()){
                    BitmapFactory.decodeFile(entry.getBgPicFileName());
                }

                // The observer is attached before queuing, and startId is stored in the new
                // DownloadInfo by addToDownloadQueue.
                entry.setObserver(observer);
                addToDownloadQueue(entry, startId);

                // Each add starts a new InstallTask for the item's remote ID. mTask holds only the
                // latest task, and that is the one onDestroy cancels.
                mTask = new InstallTask(entry.remoteID);
                mTask.execute(new Void[0]);

            } else if (ACTION_PAUSE_DOWNLOAD.equals(action)) {
                // A missing ID extra defaults to 0, which matches only a download whose ID is 0.
                final int nId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, 0);
                pauseDownload(nId);
            }
            else if (ACTION_RESUME_DOWNLOAD.equals(action)) {
                final int nId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, 0);
                resumeDownload(nId);
            }
            else if (ACTION_CANCEL_DOWNLOAD.equals(action)) {
                cancelDownload(intent.getIntExtra(EXTRA_DOWNLOAD_ID, 0));
            }
        } catch (Exception e) {
            // Both Exception and Error are logged and swallowed, so a bad intent does not stop the
            // service.
            Log.e(TAG, "onStart(): " + intent.getAction(), e);
        } catch (Error e) {
            Log.e(TAG, "onStart(): " + intent.getAction(), e);
        }
    }
    private final static String INSTALL_APP_URL = "http://adv.appstore.example/adv/appdown_api.php?action=downcount";
    @Override
    public void onDestroy() {
        // Order of teardown: getInstance is cleared first, then the shared bitmap is recycled and
        // nulled, the receiver is unregistered, queued downloads are paused (which also cancels
        // all notifications), and the latest InstallTask is cancelled.
        super.onDestroy();
        setmDownloadService(null);
        if (notificationBitmap != null && !notificationBitmap.isRecycled()) {
            notificationBitmap.recycle();
            notificationBitmap = null;
        }
        unRegisterReceiver();
        pauseAllDownload();
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    public NotificationManager getNotificationManager(){
        return mNotificationManager;
    }
    
    /**
     * remove notification on download complete
     */
    public void removeNotificationNew(final int id) {
        if(mNotificationManager != null){
            mNotificationManager.cancel(id);
        }
    }

    /**
     * Cancels every notification, then pauses each ID the provider lists as queued. pauseDownload
     * acts only on in-progress entries, so pending ones are left unchanged.
     */
    public void pauseAllDownload() {
        if(mNotificationManager!=null){
            mNotificationManager.cancelAll();
        }
        try {
            ArrayList<DownloadInfo> mQueuedJobs = mDownloadProvider.getQueuedDownloads();
            if (mQueuedJobs != null) {
                for (DownloadInfo info : mQueuedJobs) {
                    pauseDownload(info.getID());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a DownloadInfo with a generated path and the startId. Only when
     * provider.queueDownload returns true is it added to the in-memory queue; a false return or an
     * exception leaves both maps untouched.
     */
    public void addToDownloadQueue(final DownloadItem entry, final int startId) {
        try {
            DownloadInfo downloadInfo = new DownloadInfo(entry, entry.generateDownloadPath(), startId);
            
            // The provider can still be null if onCreate threw before assigning it.
            if (mDownloadProvider == null) {
                mDownloadProvider = ApkDownloadManager.getApkDownloadManager().getProvider();
            }
            if (mDownloadProvider.queueDownload(downloadInfo)) {
                enqueueDownload(downloadInfo);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
      
    }
    
    /**
     * Ignores IDs already pending; IDs in mDownloadsInProgress are not checked here. A new item is
     * marked STATUS_PENDING and a start is attempted at once.
     */
    synchronized void enqueueDownload(final DownloadInfo info) {
        if (!mPendingDownloadsQueue.containsKey(info.getID())) {
            mPendingDownloadsQueue.put(info.getID(), info);
            info.setDownloadStatus(DownloadInfo.STATUS_PENDING);
            startDownloadThread();
        }
    }
    
    /**
     * Walks the pending map in insertion order while fewer than the limit are running, skipping
     * items whose isReadyToStart is false. With 3 running and 4 ready pending, the first two start
     * and the loop stops at 5. Started IDs are removed only after the loop, because removing
     * through the map during keySet iteration would throw ConcurrentModificationException.
     */
    private synchronized void startDownloadThread() {
        Iterator<Integer> keys = mPendingDownloadsQueue.keySet().iterator();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        while (mDownloadsInProgress.size() < mMaxConcurrentDownloadsAllowed &&
                keys.hasNext()) {
            int id = keys.next();
            DownloadInfo info = mPendingDownloadsQueue.get(id);
            if (!info.isReadyToStart()) {
                continue;
            }
            info.setDownloadStatus(DownloadInfo.STATUS_RUNNING);
            // Observers hear about STATUS_RUNNING before the item's thread is started.
            ApkDownloadManager.getApkDownloadManager().notifyObservers(info);
           
            info.startDownloadThread(mHandler, mContext);
    
            ids.add(id);
            mDownloadsInProgress.put(id, mPendingDownloadsQueue.get(id));
            // Called once per started item, so the notification text grows with each start.
            displayNotification();
            Log.i(TAG, "started download for : " + id);
        }
        for (int id : ids) {
            mPendingDownloadsQueue.remove(id);
        }
    }
    
    /**
     * True while the ID is either waiting or running.
     */
    synchronized boolean hasDownloadInQueue(final int id) {
        return mPendingDownloadsQueue.containsKey(id) || mDownloadsInProgress.containsKey(id);
    }

    /**
     * Removes only the in-progress entry and refills the freed slot. notifyAll wakes threads
     * waiting on this service's monitor once both collections are empty.
     */
    synchronized void dequeueDownload(final int id) {
        // Logic in handleDownloadStatusChange() takes care of Database and
        // regular notifications
        mDownloadsInProgress.remove(Integer.valueOf(id));
        startDownloadThread();

        if (mDownloadsInProgress.size() == 0 &&
                mPendingDownloadsQueue.size() == 0) {
            notifyAll();
        }
    }

    /**
     * Acts only on a running download that is not already paused and has not succeeded. The entry
     * stays in mDownloadsInProgress until its thread sends MSG_DOWNLOAD_STATUS_CHANGED, at which
     * point handleDownloadStatusChange moves it to pending.
     */
    public void pauseDownload(final int id) {
        DownloadInfo downloadInfo = mDownloadsInProgress.get(id);
        if (downloadInfo != null) {

            if ((downloadInfo.getControlStatus() != DownloadInfo.CONTROL_PAUSED) && (!DownloadInfo.isStatusSuccess(downloadInfo.getDownloadStatus())))
            {
                Log.i(TAG, "pauseDownload id:"+id);
                downloadInfo.setControlStatus(DownloadInfo.CONTROL_PAUSED);
                downloadInfo.setDownloadStatus(DownloadInfo.STATUS_PAUSED_BY_APP);
                removeNotificationNew(id);
            }
        }
 
    }

    public void resumeDownload(final int id) {
		// When offline, only a toast is shown and the queues are untouched.
		if(!Util.isNetworkConnected(DownloadService.this)){
			Toast.makeText(DownloadService.this, R.string.coolyou_network_connect_fail, Toast.LENGTH_SHORT).show();
		}else {
	        DownloadInfo downloadInfo = null;
	        // Only the pending map is searched; an ID still in mDownloadsInProgress is ignored.
	        if (mPendingDownloadsQueue.get(id) != null) {
	            downloadInfo = mPendingDownloadsQueue.get(id);
	        }
	
	        if (downloadInfo != null) {
	            Log.i(TAG, "resumeDownload id:"+id);
	            downloadInfo.setControlStatus(DownloadInfo.CONTROL_RUN);
	            // After the reset, startDownloadThread decides whether the item starts now,
	            // subject to isReadyToStart and the concurrency limit.
	            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_PENDING);
	            startDownloadThread();
	        }
		}
    }

    /**
     * For a running download, marks it cancelled, drops it from the in-progress map and the
     * provider, and cancels the notification with its ID after 2000 ms. For a pending one, removal
     * and cancel happen at once. An unknown ID does nothing. No start is attempted here, so a
     * freed slot is filled on the next startDownloadThread call.
     */
    public void cancelDownload(final int id) {
 
        DownloadInfo downloadInfo = mDownloadsInProgress.get(id);
        if (downloadInfo != null) {
            downloadInfo.setControlStatus(DownloadInfo.CONTROL_CANCLED);
            // handleDownloadStatusChange never requeues STATUS_CANCELED, so a later report from this
            // download's thread cannot bring it back to pending.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_CANCELED);
            mDownloadsInProgress.remove(Integer.valueOf(id));
            mDownloadProvider.removeDownload(downloadInfo);
            final int downloadId = downloadInfo.getID();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotificationManager.cancel(downloadId);
                }
            }, 2000);
        } else {
            DownloadInfo pendingInfo = mPendingDownloadsQueue.get(id);
            if (pendingInfo != null) {
                mPendingDownloadsQueue.remove(Integer.valueOf(id));
                mDownloadProvider.removeDownload(pendingInfo);
                mNotificationManager.cancel(pendingInfo.getID());
            }
        }
    }

    /**
     * Runs on the handler thread. Every outcome except success or STATUS_CANCELED goes back to the
     * pending queue, which is where resumeDownload looks for it.
     */
    public synchronized void handleDownloadStatusChange(DownloadInfo downloadInfo) {


        // Remove from the download queue
        mDownloadsInProgress.remove(Integer.valueOf(downloadInfo.getID()));

        // A failed or paused item is put back at the end of the pending map, since it was removed
        // from that map when it started. Other pending downloads therefore start before it is
        // retried.
        if (!DownloadInfo.isStatusSuccess(downloadInfo.getDownloadStatus()) 
            && downloadInfo.getDownloadStatus() != DownloadInfo.STATUS_CANCELED) {
            mPendingDownloadsQueue.put(downloadInfo.getID(), downloadInfo);
        }

        // The provider is told about every outcome, including items that were just requeued.
        mDownloadProvider.downloadCompleted(downloadInfo);

        // Updates the notification

        displayNotification();
        // Only a success cancels the notification that uses the download's own ID.
        if(DownloadInfo.isStatusSuccess(downloadInfo.getDownloadStatus())){
            removeNotificationNew(downloadInfo.getID());
        }
        // Refills the slot this download freed, up to the concurrency limit.
        startDownloadThread();

        if (mDownloadsInProgress.size() == 0 &&
                mPendingDownloadsQueue.size() == 0) {
            notifyAll();
        }
    }
    /**
     * 目前只能判断android2.3以下的系统版本 判断android版本是否小于3.0
     * @return
     */
    public static boolean isPhoneSDKVersionLow23(){
        // True for API level 10 or lower. A failed parse yields 0, which also counts as low.
        boolean bFlag = false;
        if(getPhoneSDKVersion() <= 10){
            bFlag = true;
        }else{
            bFlag = false;
        }

        return bFlag;
    }
    /**
     * 获取系统版本
     * @return
     */
    public static int getPhoneSDKVersion(){
        int nReturnVersion = 0;
        try {
            // Build.VERSION.SDK is the string form of the level; if parsing throws, the method
            // returns 0.
            nReturnVersion = Integer.valueOf(Build.VERSION.SDK); // 获取系统版本
        } catch (Exception e) {
	        e.printStackTrace();
        }

        return nReturnVersion;
    }
    /**
     * Joins the names of running items with "、" and drops the trailing separator, so items A and B
     * give "A、B". The text and tap intent are refreshed on one reused Notification. The title
     * shows the count when fewer than 5 are running and a fixed title at 5 or more. With nothing
     * running, the notification is cancelled instead.
     */
    private void displayNotification() {
        try {
            int downloadingSize = mDownloadsInProgress.size();
            
             
            if (downloadingSize > 0) {
                String downloadStatusMsg = "";
                
                for (DownloadInfo entry : mDownloadsInProgress.values()) {
                    downloadStatusMsg += entry.getDownloadItem().getName() + "、";
                }
                if (downloadStatusMsg.endsWith("、")) {
                    downloadStatusMsg = downloadStatusMsg.substring(0,downloadStatusMsg.length()-1);
                }
               
                Intent mActivityIntent =  new Intent(mContext, AppDetailActivity.class);
                // entry is null when no add intent has arrived since creation, for example with
                // only restored downloads, and the intent then carries no "Asset" extra.
                if(entry != null){
                    mActivityIntent.putExtra("Asset", entry.getAsset()._id);
                }
                mActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means every call updates the extras of
                // the same PendingIntent.
                PendingIntent   contentIntentActivity = PendingIntent.getActivity(this, 0,
                        mActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                
                if (null != mDownloadNotificationQueue) {
                    if (mDownloadNotificationQueue.size() > 0 && mDownloadNotificationQueue.get(notifyId) != null) {
                        notification = mDownloadNotificationQueue.get(notifyId);
                        
                    }
                    else {
                        // The ticker text is set only when the notification is first created, so
                        // later name changes do not alter it.
                        notification = new Notification(android.R.drawable.stat_sys_download, downloadStatusMsg,
                                System.currentTimeMillis());
                        mDownloadNotificationQueue.put(notifyId, notification);
                    }
                   
                }
                
                if(downloadingSize>=5){
                    notification.setLatestEventInfo(this, "多个软件正在下载", downloadStatusMsg, contentIntentActivity);
                }else{
                    notification.setLatestEventInfo(this, downloadingSize + "个软件正在下载", downloadStatusMsg, contentIntentActivity);
                }

                notification.flags = Notification.FLAG_NO_CLEAR;
                // Looks up the platform's internal icon view ID by reflection to swap in the
                // bitmap. If the lookup fails, the catch below logs it and the notify call is
                // skipped.
                Class<?> clazz = Class.forName("com.android.internal.R$id");

                if (notification.contentView != null) {
                        notification.contentView
                                .setImageViewBitmap(clazz.getField("icon").getInt(null),
                                    getNoticifactionBitmap());
                }
                mNotificationManager.notify(notifyId, notification);
            } else {
                mNotificationManager.cancel(notifyId);
            }
        } catch (Exception e) {
            Log.e("", String.valueOf(e));
        }
    }
    
    /**
     * doInBackground only starts an asynchronous GET with a 3000 ms timeout and returns null at
     * once; the response arrives later in the callbacks. A "code" field starting with '2' is
     * logged as counted, bad JSON is printed, and failures are ignored.
     */
    class InstallTask extends AsyncTask<Void, Void, String> {
        private long appId;
        public InstallTask(long id){
            this.appId = id;
        }
        @Override
        protected String doInBackground(Void... params) {
            final AsyncHttpClient asyncHttpClient = AsynHttpClientEntity.getHttpClient(false);
            asyncHttpClient.setTimeout(3000);
            String serverAddress = INSTALL_APP_URL + "&app_id=" + appId;

            asyncHttpClient.get(serverAddress, new AsyncHttpResponseHandler() { 

                @Override
                public void onSuccess(int statusCode, Header[] hearders, byte[] responseData) {
                    // Decoded with the platform default charset.
                    String result = new String(responseData);
                    char c = ' ';

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject root;
                        try {
                            root = new JSONObject(result);
                            String code = root.optString("code");
                            if (!TextUtils.isEmpty(code)) {
                                c = code.charAt(0);
                            }
                            
                            if ('2' == c) {
                                //success
                                Log.i("downloadService", appId + " download count +1");
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                    }
                    

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable error) {

                }
            });

            return null;
        }
    }
    
    
    private InstallTask mTask;
    /**
     * Runs on the thread that created it, the main thread in onCreate. Progress messages only
     * refresh the notification, while status messages go through handleDownloadStatusChange, which
     * also restarts the queue.
     */
    class DownloadHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            DownloadInfo downloadInfo = null;
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS_CHANGED:
                    downloadInfo = (DownloadInfo)msg.obj;
                    displayNotification();
                    break;
                case MSG_DOWNLOAD_STATUS_CHANGED: {
                    downloadInfo = (DownloadInfo)msg.obj;
                    handleDownloadStatusChange(downloadInfo);
                }
                break;
                default:
                    break;
            }
        }

    };

}
