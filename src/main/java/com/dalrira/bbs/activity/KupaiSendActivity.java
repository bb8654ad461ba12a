/*
 * Composes and publishes a short photo post made of text capped at 50 characters, at least one
 * image, a tag and an optional location and special. Images come from share intents, the image
 * browser or a saved draft, and all of them go into mUriList. On submit, SendAsyncTask uploads the
 * images through HttpFileTransport, builds a JSON payload from the upload results and posts it.
 * Callbacks from background threads reach the UI only as coded messages to MyHandler, which either
 * reports success and deletes the draft or saves the post as a draft in SQLite. GetSubInfoTask
 * loads the tag chips, and GetDataAsyncTask loads the specials list, which is cached for twenty
 * minutes.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.ImageGridViewNewAdapter;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.database.DataBaseHelper;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.KupaiActivityInfo;
import com.dalrira.bbs.entity.KupaiActivityInfoList;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileResponseInfo;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.AlertDialog;
import com.dalrira.bbs.views.TitleBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in the fields below: the background tasks and listeners read and write them
 * directly, and MyHandler carries their results back to the main thread.
 */
public class KupaiSendActivity extends BaseActivity {
    private static String TAG = "KupaiSendActivity";

    /**
     * Query for the tag list, fetched by GetSubInfoTask and shown as chips in mSubGrid.
     */
    private static final String GET_SUB_URL = KupaiHelper.REQUEST_URL + "act=taglist";

    /**
     * Compared against the result code, not the request code, in onActivityResult.
     */
    private static final int RESULT_ADD_IMAGE_RESULT = 100;
    private GridView mAddImGridView;

    /**
     * Each chip is a tag; the chip drawn as selected in GridAdapter.getView writes its typeid into
     * mTypeid, which checkInputContent requires before sending.
     */
    private GridView mSubGrid;// 子版块
    // 最大文字长度
    private static final int MAX_TEXT_LENGTH = 50;

    /**
     * Text typed or pasted beyond MAX_TEXT_LENGTH is cut off by the LengthFilter installed in
     * initView.
     */
    private EditText mBlcokContent;
    private TextView tv_hit;

    private TextView progresstext_hint;

    private RelativeLayout kupai_up_original;
    private ImageView kupai_select;
    private TextView tv_up_original;
    private String originalText;

    private TextView addressTextView;

    private LinearLayout mResultView;
    private LinearLayout mSearchingView;
    private LinearLayout mPreLocalView;
    /**
     * Copied from the content field just before submitting or leaving, so drafts and payloads use
     * the text shown at that moment.
     */
    private String send_description = "";
    /**
     * Id of the chosen special. onCreate can set it from the intent's speciaId, then from a
     * draft's postfid, then from a bundle's specialtype, and the last one present wins.
     */
    private String send_aid = "0";
    /**
     * Copied from addressTextView; an empty string means no location was picked.
     */
    private String mPostLocation = "";

    private LinearLayout mImageLocate;
    
    private RelativeLayout blockSelected;
    private TextView specialNameText;
    private TitleBar mTitleBar;

    /**
     * Loads the specials list; at most one runs, because getSpecialList cancels any earlier one
     * first.
     */
    private GetDataAsyncTask mTask;
    private List<KupaiActivityInfo> mSpecialListInfos;
    private ArrayList<KupaiActivityInfo> mSpecialNameList;
    /**
     * Upload-and-publish task; checkInputContent cancels an unfinished one before it starts a new
     * one.
     */
    private SendAsyncTask mPostAsyncTask;
    private HttpFileTransport fileTransport;

    /**
     * Upload results gathered across uploads; setAddImageView clears it whenever the image set is
     * redrawn, so results for removed images are not published.
     */
    private ArrayList<HttpFileResponseInfo> sendResultList = new ArrayList<HttpFileResponseInfo>();

    private CoolYouAppState appState;
    private Context appContext;
    private ProgressBar progressbar_upload;
    private TextView progresstext_upload;
    private Button tv_cancel;

    private KupaiActivityInfoList kupaiSpecialInfoList = new KupaiActivityInfoList();

    public PersonCenterFragment.UiHandler mUiHandler;

    public AMapLocationClient mLocationClient = null;

    private Context mContext;
    /**
     * Images to post, in display order; the add-photo tile refuses to open the browser once it
     * holds 9.
     */
    private ArrayList<Uri> mUriList = new ArrayList<Uri>();
    /**
     * True when tapping the location row may start a new search; false while one is running.
     */
    private boolean isSearchLocation = true;

    private ImageGridViewNewAdapter mGridViewAdpter;
    private int mImageCount;
    private Uri mOutPutFileUri;
    /**
     * Index into mSpecialNameList of the special whose name is shown; set from send_aid or from
     * the selector's result.
     */
    private int mBlockPosition = 0;
    private int REQUEST_PAGE = 1;
    private static int REQUEST_PAGE_SIZE = 10;
    private KupaiAsyncHttpClient kupaiAsyncHttpClient;
    private int mThumbWidth;
    private ImageBrowserLoader mImageBrowserLoader;
    /**
     * Maximum of the upload progress bar; 100, so progress values are percentages.
     */
    private long totleSize = 100;
    private boolean isOriginal = false;
    /**
     * Set to false by clearPostParm to ask the running upload to stop; cancelListener reports
     * !running to the transport.
     */
    private boolean running = true;
    /**
     * Image index last reported by upload progress, passed to uploadFile as its start index; reset
     * to 0 whenever the image grid is redrawn.
     */
    private int index = 0;
    /**
     * Created with the activity on the main thread, so messages from upload, HTTP and location
     * callbacks are handled there.
     */
    private final Handler myHandler = new MyHandler(this);
    private AlertDialog mSaveDraftDialog;
    private Bundle mDraftBundle;
    private SQLiteDatabase mSQLDataBase;
    private String mDraftTitle = "";
    /**
     * Original-quality flag of a loaded draft; "1" turns isOriginal on in onCreate.
     */
    private String mDraftContent = "0";
    private String mDraftPosition = "";
    private String mDraftPicList = "";
    /**
     * Row id of the draft being edited; empty means this post is new, so savePostInfo inserts
     * rather than updates.
     */
    private String mDraftKey = "";
    private String mDraftFid = "0";
    private String mDraftTypeId = "0";
    private String mSpecialType = "";
    private String mSpecialName = "";
    private String mTypeid = "";
    private boolean isFromActivity = false;


    // night mode or day mode
    private int theme = 0;

    /**
     * Same rule as the left title icon: it finishes at once only when text, location and images
     * are all empty, and otherwise asks whether to keep a draft.
     */
    @Override
    public void onBackPressed() {
        send_description = mBlcokContent.getText().toString();
        mPostLocation = addressTextView.getText().toString();

        if (send_description.equals("") && mPostLocation.equals("") && mUriList.size() == 0) {
            FileTypeUtil.hideInputMethod(mBlcokContent);
            finish();
        } else {
            saveDraftDialog();
        }
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive; a
     * message that arrives after it is collected is dropped.
     */
    class MyHandler extends Handler {

        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final KupaiSendActivity activity = (KupaiSendActivity) mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 200:
                        // Tag list from GetSubInfoTask; the grid is resized afterwards so every
                        // chip shows without scrolling.
                        final List<BlockInfo.SubListInfo> list = (List<BlockInfo.SubListInfo>) msg.obj;
                        GridAdapter adapter = new GridAdapter(mContext, list);
                        mSubGrid.setAdapter(adapter);
                        setListViewHeightBasedOnChildren(mSubGrid);

                        break;
                    case 10003:
                        // Publish reply from successListener, with the fields it parsed from the
                        // JSON.
                        Bundle mBundle = msg.getData();

                        String result = mBundle.getString("result");
                        String tid = mBundle.getString("tid");
                        String message = mBundle.getString("message");
                        String aid = mBundle.getString("aid");

                        activity.setResultData(result, tid, aid, message);
                        break;

                    case 10011: {
                        // The sub-code tells the two failures apart: 1204 when the publish reply
                        // could not be parsed, 1206 when the HTTP request failed.
                        switch (msg.arg1) {
                            case 1204:
                                activity.getResultDataFailure(R.string.coolyou_http_get_entity_error);
                                break;
                            case 1206:
                                activity.getResultDataFailure(R.string.coolyou_http_server_unkown_exception);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 10007:// 更新定位信息
                        // Address from a successful location fix.
                        String mlocation = String.valueOf(msg.obj);
                        activity.showLocation(mlocation);
                        break;
                    // Location failure: the location row goes back to its idle prompt before the
                    // error text is toasted.
                    case -1:
                        activity.cancelGetLoaction();
                        Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        break;
                    case 10014:
                        activity.uploadImageFailure(String.valueOf(msg.obj));
                        break;
                    case 70001:
                        // Specials fetched by GetDataAsyncTask, with arg1 holding their count.
                        ArrayList<KupaiActivityInfo> mdataList = (ArrayList<KupaiActivityInfo>) msg.obj;
                        activity.updateBlockListData(mdataList);
                        break;

                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView, or the inflated views would keep the
        // default style.
        SharedPreferences preferences = getSharedPreferences("mytheme", 0);
        theme = preferences.getInt("theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }

        setContentView(R.layout.coolyou_kupai_send_activity);
        initTitleBar();

        mSpecialListInfos = new ArrayList<KupaiActivityInfo>();

        appState = CoolYouAppState.getInstance();
        appContext = CoolYouAppState.getApplicationContext();
        mContext = this;

        mUiHandler = appState.getUiHandler();

        // Intent extras are read before initView because it uses mDraftBundle, isFromActivity and
        // mSpecialName to fill the form.
        Intent fromIntent = getIntent();
        if (fromIntent != null) {
            mDraftBundle = fromIntent.getExtras();
            
            // Set when another screen opens this one with a preset special or tag.
            this.isFromActivity = fromIntent.getBooleanExtra("isFromActivity", false);
            if(isFromActivity) {
                if(fromIntent.hasExtra("speciaId")) {
                    this.mSpecialName = fromIntent.getStringExtra("speciaName");
                    send_aid = fromIntent.getStringExtra("speciaId");
                }
                
                if(fromIntent.hasExtra("tagid")) {
                    mTypeid = fromIntent.getStringExtra("tagid");
                }
            }
            
            // A bundle with "key" is a saved draft; its values overwrite the fields and its
            // postfid replaces any special id read above.
            if (mDraftBundle != null && mDraftBundle.containsKey("key")) {
                mDraftKey = mDraftBundle.getString("key");                 
                mDraftTitle = mDraftBundle.getString("title");
                mDraftContent = mDraftBundle.getString("content");
                mDraftFid = mDraftBundle.getString("postfid");
                mDraftTypeId = mDraftBundle.getString("posttypeid");
                mDraftPosition = mDraftBundle.getString("pos");
                mDraftPicList = mDraftBundle.getString("piclist");
                send_aid = mDraftFid;

                // Anything other than "1", including the default "0", leaves original quality off.
                if(mDraftContent.equals("1")) {
                    isOriginal = true;
                }else {
                    isOriginal = false;
                }

            }

        }

        // Checked after the draft block, so a specialtype extra overrides both the intent special
        // id and the draft's postfid.
        if (mDraftBundle != null && mDraftBundle.containsKey("specialtype")) {
            mSpecialType = mDraftBundle.getString("specialtype");
            mSpecialName = mDraftBundle.getString("specialname");
            send_aid = mSpecialType;
        }

        initView();

        // Runs after initView because it writes into the content field and the image grid.
        dealWithSharedContent();

        GetSubInfoTask task = new GetSubInfoTask();
        task.execute();
        
        // Created here but started only when the user taps the location row; onDestroy releases
        // it.
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        mLocationClient.setLocationListener(locationListener);

    }

    /**
     * The right icon submits and the left icon leaves with a possible draft prompt. Both copy the
     * current text and address into the send fields first.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIcon(getResources().getDrawable(R.drawable.coolyou_submit_post));
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

            @Override
            public void titleTextAreaOnClick() {
            }

            @Override
            public void rightTitleBarIconOnClick() {

                // Without a network connection, nothing is validated or sent; only a message
                // dialog appears.
                if (FileTypeUtil.isNetworkAvailable(KupaiSendActivity.this)) {

                    Log.d(TAG, "Login in");
                    send_description = mBlcokContent.getText().toString();
                    mPostLocation = addressTextView.getText().toString();

                    checkInputContent();

                } else {
                    FileTypeUtil.showMsgDialog(KupaiSendActivity.this, R.string.coolyou_network_connect_fail);
                }

            }

            @Override
            public void leftTitleBarIconOnClick() {

                send_description = mBlcokContent.getText().toString();
                mPostLocation = addressTextView.getText().toString();

                if (send_description.equals("") && mPostLocation.equals("") && mUriList.size() == 0) {
                    FileTypeUtil.hideInputMethod(mBlcokContent);
                    finish();
                } else {
                    saveDraftDialog();
                }
            }

        });

        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_kupai_send));
    }

    /**
     * The right button saves a draft and leaves, and the left button discards and leaves. Touching
     * outside only dismisses the dialog, so the user stays on the form.
     */
    private void saveDraftDialog() {
        mSaveDraftDialog = new AlertDialog(this, R.style.myDialogTheme);
        mSaveDraftDialog.setOnAlertDialogOnclickListener(new AlertDialog.AlertDialogOnclickListener() {

            @Override
            public void rightButttonOnclick() {

                if (mSaveDraftDialog != null) {
                    mSaveDraftDialog.dismiss();
                }

                savePostInfo();

                FileTypeUtil.hideInputMethod(mBlcokContent);
                finish();
            }

            @Override
            public void leftButtonOnclick() {

                if (mSaveDraftDialog != null) {
                    mSaveDraftDialog.dismiss();
                }

                FileTypeUtil.hideInputMethod(mBlcokContent);
                finish();
            }

            @Override
            public void checkBoxChecked() {
            }

            @Override
            public void checkBoxDisChecked() {
            }

        });

        mSaveDraftDialog.show();
        mSaveDraftDialog.setTitle(getResources().getString(R.string.coolyou_search_dialog_title));
        mSaveDraftDialog.setMessage(getResources().getString(R.string.coolyou_tip_save_postinfo));
        mSaveDraftDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Accepts ACTION_SEND and ACTION_SEND_MULTIPLE intents whose MIME type contains "image/".
     * Content URIs are turned into file URIs through the MediaStore path, and any file inside this
     * app's data directory is dropped. Other URIs are kept as they are unless they are file URIs
     * into that directory.
     */
    private void dealWithSharedContent() {

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && !type.equals("")) {
                if (type.indexOf("image/") != -1) {
                    String mExtaSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                    String mExtaContext = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // The subject is set first and the text appended, so both end up in the field,
                    // subject first.
                    if (mExtaSubject != null) {
                        mBlcokContent.setText(mExtaSubject);
                    }
                    if (mExtaContext != null) {
                        mBlcokContent.append(mExtaContext);
                    }
                    CharSequence text = mBlcokContent.getText();

                    // Puts the cursor after the shared text so typing continues at the end.
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }

                    Uri uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        if (uri.getScheme().equals("content")) {
                            // checkFileUriPath returns "" when the lookup fails; new File("") does
                            // not exist, so such a URI is skipped.
                            File uriPath = new File(checkFileUriPath(uri));
                            if (uriPath != null && uriPath.exists() && !isAppPrivatePath(uriPath.getPath())) {
                                mUriList.add(Uri.fromFile(uriPath));
                            }
                        } else if (!isAppPrivateUri(uri)) {
                            mUriList.add(uri);
                        }
                        // Redraws the grid even when the URI was filtered out, which also
                        // refreshes the hint and size line.
                        UpdataGridView();
                    }

                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && !type.equals("")) {
                if (type.indexOf("image/") != -1) {
                    ArrayList<Parcelable> list = intent
                            .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (list != null) {
                        for (Parcelable parcelable : list) {
                            Uri uri = (Uri) parcelable;

                            if (uri.getScheme().equals("content")) {
                                File uriPath = new File(checkFileUriPath(uri));
                                if (uriPath != null && uriPath.exists() && !isAppPrivatePath(uriPath.getPath())) {
                                    mUriList.add(Uri.fromFile(uriPath));
                                }
                            } else if (!isAppPrivateUri(uri)) {
                                mUriList.add(uri);
                            }
                        }
                        // One redraw after the whole batch rather than one per image.
                        UpdataGridView();
                    }
                }
            }
        }
    }

    /**
     * Only file URIs are checked; content and other schemes return false here and are screened by
     * their resolved path instead.
     */
    private boolean isAppPrivateUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        return isAppPrivatePath(uri.getPath());
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. Adding the separator stops a sibling such as "/data/data/app2" from matching
     * "/data/data/app". A path that cannot be resolved counts as private and is therefore
     * excluded.
     */
    private boolean isAppPrivatePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row. Any failure, such as a null cursor, a
     * missing column or an empty result, leaves the "" default, and the cursor is closed in every
     * case.
     */
    private String checkFileUriPath(Uri uriPath) {
        String img_path = "";
        Cursor cursor = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        try {
            cursor = getContentResolver().query(uriPath, proj, null, null, null);
            int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            img_path = cursor.getString(actual_image_column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return img_path;

    }

    /**
     * Binds the form views and then merges images from three sources in order: browser-selected
     * URIs, then a draft's picture list. Drafts also restore the original-quality toggle, the text
     * with its expression spans and the location. The tag grid and the specials fetch are set up
     * last.
     */
    private void initView() {
        blockSelected = (RelativeLayout) findViewById(R.id.block_choose);
        mAddImGridView = (GridView) findViewById(R.id.add_images_gridview);
        mAddImGridView.setOnItemClickListener(mPhotoClickListener);

        // 图片定位
        mImageLocate = (LinearLayout) findViewById(R.id.add_image_source);
        mImageLocate.setOnClickListener(onClickImageListener);

        mBlcokContent = (EditText) findViewById(R.id.edit_content);
        tv_hit = (TextView) findViewById(R.id.tv_hit);
        kupai_up_original = (RelativeLayout) findViewById(R.id.kupai_up_original);
        kupai_select = (ImageView) findViewById(R.id.kupai_select);
        tv_up_original = (TextView) findViewById(R.id.tv_up_original);
        kupai_up_original.setOnClickListener(onClickImageListener);
        // The hint starts at zero images; setAddImageView updates it whenever the grid changes.
        String text = String.format(getResources().getString(R.string.coolyou_kupai_selectlimit), 0);
        tv_hit.setText(text);

        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_TEXT_LENGTH)};
        mBlcokContent.setFilters(filters);

        addressTextView = (TextView) findViewById(R.id.address_text);
        mResultView = (LinearLayout) findViewById(R.id.location_address);
        mSearchingView = (LinearLayout) findViewById(R.id.location_searching);
        mPreLocalView = (LinearLayout) findViewById(R.id.address_click);

        specialNameText = (TextView) findViewById(R.id.blockname);
     

        ArrayList<Uri> mTmpUriList = getIntent().getParcelableArrayListExtra("ImageBrowser.selectImage");
        // Pre-selected images from the browser pass the same private-directory filter as shared
        // ones.
        if (mTmpUriList != null && !mTmpUriList.isEmpty()) {
            Log.d(TAG, "mTmpUriList:" + mTmpUriList);
            for (Uri tmpUri : mTmpUriList) {
                if (!isAppPrivateUri(tmpUri)) {
                    mUriList.add(tmpUri);
                }
            }

        }

        if (mDraftBundle != null && mDraftBundle.containsKey("key")) {
            setButtonState();
            // The draft title is passed through the special-character and blank cleanup before its
            // expression codes become image spans.
            mDraftTitle = FileTypeUtil.dealWithSpecialChar(mDraftTitle);
            mDraftTitle = FileTypeUtil.replaceBlank(mDraftTitle);

            SpannableString mSpanHotContent = ExpressionUtil.getExpressionString(mContext, mDraftTitle,
                    ExpressionUtil.mRegexExpress);

            mBlcokContent.setText(mSpanHotContent);

            showLocation(mDraftPosition);

            if (!mDraftPicList.equals("[]")) {
                int len = mDraftPicList.length();
                String piclist = mDraftPicList.substring(1, len - 1);
                String[] tmp = piclist.split(",");
                int size = tmp.length;
                for (int i = 0; i < size; i++) {
                    mUriList.add(Uri.parse(tmp[i].trim()));
                }
            }
        }
        
        mSubGrid = (GridView) findViewById(R.id.kupai_sub_grid);
        // A transparent selector, so only the chip backgrounds drawn by GridAdapter show the
        // selection.
        mSubGrid.setSelector(new ColorDrawable(0)); // 去掉点击时的背景
        
        // Only records the position and redraws; mTypeid changes during the next getView of that
        // chip.
        mSubGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((GridAdapter) parent.getAdapter()).setNotifyDataChange(position);
            }
        });
        
        // The preset special's name is shown only when the caller supplied a non-empty one.
        if(isFromActivity) {
            if(!"".equals(mSpecialName)) {
                blockSelected.setVisibility(View.VISIBLE);
                specialNameText.setText(mSpecialName);
            }
        }
        
        UpdataGridView();
        getSpecialList(false);// 获取专题列表
    }
    
    /**
     * Checks in a fixed order, showing the first failure: logged in, non-empty text, at least one
     * image, a tag chosen. When all pass it starts the upload, shows a sending notice and finishes
     * at once, leaving the task to run in the background.
     */
    private void checkInputContent() {

        if (Util.isLogin(mContext)) {
            if (!TextUtils.isEmpty(send_description)) {
                if (mUriList.size() > 0) {
                    // 取消尚未结束的发送任务
                    if (mPostAsyncTask != null) {
                        if (!mPostAsyncTask.isCancelled()) {
                            mPostAsyncTask.cancel(true);
                            mPostAsyncTask = null;
                        }
                    }

                    if(!TextUtils.isEmpty(mTypeid)) {
                        // Only posts opened with a preset special send send_aid; otherwise aid is
                        // null and getJsonString leaves the "aid" field out.
                        if(isFromActivity) {
                            mPostAsyncTask = new SendAsyncTask();
                            mPostAsyncTask.execute(send_description, mPostLocation, send_aid);
                        }else {
                            mPostAsyncTask = new SendAsyncTask();
                            mPostAsyncTask.execute(send_description, mPostLocation, null);
                        }
                        
                        FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_sending);
                        FileTypeUtil.hideInputMethod(mBlcokContent);
                        finish();
                    }else {
                        FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_sendtype_null);
                    }

                } else {
                    FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_sendpic_null);
                }
            } else {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_sendcontent_null);
            }

        } else {
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_reply_notlogin);
        }

    }

    /**
     * Params are description, location and aid, where aid may be null. It uploads every image in
     * mUriList, adds the per-image results to sendResultList, and then either publishes the post
     * or reports an upload failure as message 10014. Nothing is reported when the transport
     * returns no response.
     */
    class SendAsyncTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Log.d(TAG, "SendPostAsyncTask");

            String description = params[0];
            String location = params[1];
            String aid = params[2];

            if (mUriList.size() > 0) {
                running = true;
                // A new transport for each send; uploadCancel reaches it through the shared field.
                fileTransport = new HttpFileTransport(appContext);
                fileTransport.setOnProgressListener(new progressListener());
                fileTransport.setOnCancelListener(new cancelListener());
                HttpFileResponse response = fileTransport
                        .uploadFile(mUriList, "coolpai", isOriginal, index);

                ArrayList<HttpFileResponseInfo> tmp = fileTransport.getResponseInfoList();

                if (tmp != null && tmp.size() != 0) {
                    sendResultList.addAll(tmp);
                }

                // running is false when clearPostParm asked for a stop; the flag is reset for the
                // next send and nothing is published.
                if (!running) {
                    running = true;

                    return null;
                }
                if (response != null) {
                    // Publishing needs both a 200 upload status and at least one complete image
                    // result, since getJsonString returns null otherwise.
                    if (response.retCode == 200) {
                        String jsonStr = getJsonString(sendResultList, description, location, aid);
                        if (jsonStr != null) {
                            if(isOriginal) {
                                Message msg = myHandler.obtainMessage();
                                msg.what = 70009;
                                sendMessage(msg);
                            }

                            // The publish reply arrives asynchronously in successListener, not in
                            // this method.
                            kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);

                            kupaiAsyncHttpClient.setOnSuccessListener(new successListener());
                            kupaiAsyncHttpClient.kupaiPost(KupaiHelper.REQUEST_URL, KupaiHelper.getReqParams("publish", jsonStr),
                                    FileTypeUtil.getCookies());
                        } else {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 10014;
                            msg.obj = response.msgDetail;
                            sendMessage(msg);
                        }
                    } else {
                        Message msg = myHandler.obtainMessage();
                        msg.what = 10014;
                        msg.obj = response.msgDetail;
                        sendMessage(msg);
                    }
                }
            }

            running = true;
            return null;
        }

        /**
         * Runs only when all three progress views are non-null, and then resets them to 0%.
         */
        @Override
        protected void onPreExecute() {
            if (progresstext_hint != null && progresstext_upload != null && progressbar_upload != null) {
                progresstext_hint.setText(R.string.coolyou_kupai_up_plan);
                progresstext_upload.setText("0%");

                progressbar_upload.setMax((int) totleSize);
                progressbar_upload.setProgress(0);
            }

        }

        /**
         * values[0] is the image index and values[1] the percent. For example, (2, 40) shows image
         * number 3 and "40%", and index is kept for the next uploadFile call.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progresstext_hint != null && progresstext_upload != null && progressbar_upload != null) {
                index = values[0];
                int vlaue = values[1];
                progressbar_upload.setProgress(vlaue);

                String text = String.format(getResources().getString(R.string.coolyou_kupai_up_uping), index + 1);

                progresstext_hint.setText(text);

                progresstext_upload.setText(String.valueOf(vlaue) + "%");
            }

        }

        /**
         * Messages posted after cancellation are dropped, so a cancelled send cannot show results.
         */
        private void sendMessage(Message msg) {
            if (!isCancelled()) {
                myHandler.sendMessage(msg);
            }
        }

        /**
         * On each progress tick it checks for cancellation and, if cancelled, tells the transport
         * to stop before still publishing the tick.
         */
        class progressListener implements HttpFileTransport.OnProgressListener {

            @Override
            public void onProgressChange(int index, int vlaue) {
                if (isCancelled()) {
                    uploadCancel();
                }
                publishProgress(index, vlaue);
            }

        }

        /**
         * Parses result and message, plus tid and aid under "data". If any of them is missing, the
         * JSONException becomes failure message 10011 with sub-code 1204.
         */
        class successListener implements KupaiAsyncHttpClient.OnResultListener {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String resultInfo = new String(response);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(resultInfo);
                    String result = jsonObj.getString("result");
                    String message = jsonObj.getString("message");

                    JSONObject data = jsonObj.getJSONObject("data");
                    String tid = data.getString("tid");
                    String aid = data.getString("aid");

                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    bundle.putString("tid", tid);
                    bundle.putString("message", message);
                    bundle.putString("aid", aid);

                    Message msg = myHandler.obtainMessage();
                    msg.what = 10003;
                    msg.setData(bundle);
                    sendMessage(msg);
                } catch (JSONException e) {
                    Message msg = myHandler.obtainMessage();
                    msg.what = 10011;
                    msg.arg1 = 1204;
                    sendMessage(msg);
                    e.printStackTrace();
                }

            }

            /**
             * Any HTTP failure of the publish request becomes message 10011 with sub-code 1206.
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Message msg = myHandler.obtainMessage();
                msg.what = 10011;
                msg.arg1 = 1206;
                sendMessage(msg);
            }

        }

        /**
         * The transport asks this listener whether to stop; it answers true once running has been
         * cleared.
         */
        class cancelListener implements HttpFileTransport.OnCancelListener {

            @Override
            public boolean onCancel() {

                return !running;
            }

        }

    }

    /**
     * Flips original quality and its icon; used by the tap handler.
     */
    private void changeButtonState() {
        if (isOriginal) {
            isOriginal = false;
            kupai_select.setBackgroundResource(R.drawable.coolyou_unselected);
        } else {
            isOriginal = true;
            kupai_select.setBackgroundResource(R.drawable.coolyou_selected);
        }
    }

    /**
     * Shows the current flag without changing it; used when a draft is restored.
     */
    private void setButtonState() {

        if (isOriginal) {
            kupai_select.setBackgroundResource(R.drawable.coolyou_selected);
        } else {
            kupai_select.setBackgroundResource(R.drawable.coolyou_unselected);
        }
    }

    /**
     * Adds up the on-disk sizes of the images at their decoded URI paths, where a missing file
     * counts as 0, and shows the total in megabytes. For example, 1,572,864 bytes becomes 1.5. The
     * original-quality row is hidden when there are no images.
     */
    private void checkImageFileSize(int size) {
        if (size > 0 && mUriList != null) {
            long length = 0;
            int sizeT = mUriList.size();

            for (int i = 0; i < sizeT; i++) {
                Uri uri = mUriList.get(i);
                String filePath = Uri.decode(uri.getPath().toString());
                File tempFile = new File(filePath);
                length = length + tempFile.length();
            }

            kupai_up_original.setVisibility(View.VISIBLE);
            float len = length / 1024.0f / 1024.0f;

            originalText = String.format(getResources().getString(R.string.coolyou_kupai_up_original),
                    len);
            tv_up_original.setText(originalText);
        } else {
            kupai_up_original.setVisibility(View.GONE);
        }

    }

    /**
     * Handles three views: the location row, the original-quality row and the special chooser.
     */
    private View.OnClickListener onClickImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FileTypeUtil.hideInputMethod(mBlcokContent);
            final int id = v.getId();
            if (R.id.add_image_source == id) {
                FileTypeUtil.hideInputMethod(mBlcokContent);
                mPreLocalView.setVisibility(View.GONE);
                if (FileTypeUtil.isNetworkAvailable(KupaiSendActivity.this)) {
                    // A search starts only when idle, with the flag set and both the searching and
                    // result views hidden; any other tap cancels the search or clears the shown
                    // address.
                    if (isSearchLocation && mSearchingView.getVisibility() == View.GONE
                            && mResultView.getVisibility() == View.GONE) {
                        isSearchLocation = false;
                        mSearchingView.setVisibility(View.VISIBLE);
                        mResultView.setVisibility(View.GONE);

                        startlocation();

                    } else {
                        cancelGetLoaction();
                    }
                } else {
                    Toast.makeText(KupaiSendActivity.this,
                            getResources().getString(R.string.coolyou_network_connect_fail), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (R.id.kupai_up_original == id) {
                changeButtonState();
            }else if(R.id.block_choose == id) {
                // 如果存在预定义的专题，则跳到相应Activity
                if(mSpecialNameList != null && mSpecialNameList.size() > 0) {
                    Intent intent = new Intent(KupaiSendActivity.this,SelecteBlockAndClassifyActivity.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("BlockNameList", mSpecialNameList);
                    intent.putExtra("position", mBlockPosition);
                    intent.putExtra("fromkupai", true);
                    startActivityForResult(intent, 1);
                }
            }
        }
    };

    // 定位回调
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    String address = amapLocation.getAddress();
                    Message message = new Message();
                    message.what = 10007;
                    message.obj = address;
                    myHandler.sendMessage(message);
                } else {
                    // 定位失败通知
                    myHandler.obtainMessage(-1, amapLocation.getErrorInfo()).sendToTarget();
                    Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Only the cell just after the last image acts, which is the add-photo tile when the list is
     * below 9. The browser receives the current selection and its count.
     */
    private AdapterView.OnItemClickListener mPhotoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if (position == mUriList.size()) {
                if (mUriList.size() < 9) {
                    Intent mIntPhoto = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("fromsend", true);
                    mBundle.putInt("addphoto", mUriList.size());
                    mIntPhoto.putParcelableArrayListExtra("ImageBrowser.selectImage", mUriList);
                    mIntPhoto.putExtras(mBundle);
                    mIntPhoto.setClass(KupaiSendActivity.this, ImageBrowserActivity.class);
                    try {
                        startActivityForResult(mIntPhoto, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(KupaiSendActivity.this,
                            getResources().getString(R.string.coolyou_nomore_selected_image), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    /**
     * Switches on the result code, not the request code. 0 deletes any pending camera output file.
     * 3 applies the chosen special's name and aid. RESULT_ADD_IMAGE_RESULT appends the images the
     * browser returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int NO_SELECTED = 0;
        final int PUBLIC = 3;
        switch (resultCode) {
            case NO_SELECTED:
                if (mOutPutFileUri != null) {
                    File file = new File(mOutPutFileUri.getPath());
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    mOutPutFileUri = null;
                }
                break;    
            case PUBLIC:
                if (data != null) {
                    // The selector returns an index into mSpecialNameList, which must therefore be
                    // loaded.
                    mBlockPosition = data.getIntExtra("blockNameBack", -1);
                    specialNameText.setText(mSpecialNameList.get(mBlockPosition).subject);
                    send_aid = mSpecialNameList.get(mBlockPosition).aid;
                }
                break;
            case RESULT_ADD_IMAGE_RESULT:

                Log.d(TAG, "RESULT_ADD_IMAGE_RESULT");
                ArrayList<Uri> mTmpUriList = data.getParcelableArrayListExtra("ImageBrowser.selectImage");

                data.getBooleanExtra("fromsend", false);
                if (!mTmpUriList.isEmpty()) {
                    Log.d(TAG, "mTmpUriList:" + mTmpUriList);
                    // Appended to the existing images rather than replacing them.
                    mUriList.addAll(mTmpUriList);
                    UpdataGridView();
                }

                break;

            default:
                break;
        }
    }
    
    /**
     * Lays out the image grid in 4 columns, each (screen width − 40) / 4 pixels wide; a 1080-pixel
     * screen gives 260. The adapter is built once and later only given the new list and size. It
     * always finishes with setAddImageView, which clears earlier upload results.
     */
    private void UpdataGridView() {
        mImageCount = mUriList.size();

        FileTypeUtil.setHorizontalgvLength(this, mAddImGridView, mImageCount);

        if (mImageCount > 0) {
            mAddImGridView.setVisibility(View.VISIBLE);
            mAddImGridView.setNumColumns(4);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int allWidth = dm.widthPixels;

            int itemWidth = (allWidth - 40) / 4;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            mAddImGridView.setLayoutParams(params);
            mAddImGridView.setColumnWidth(itemWidth);
            mAddImGridView.setVerticalSpacing(8);
            mAddImGridView.setStretchMode(GridView.NO_STRETCH);

            // The first call creates and attaches the adapter; later calls reuse it and notify it
            // of changes.
            if (mGridViewAdpter == null) {
                mGridViewAdpter = new ImageGridViewNewAdapter(this, mAddImGridView, mUriList);
                mGridViewAdpter.setBitMapSize(itemWidth);
                mAddImGridView.setAdapter(mGridViewAdpter);
                setListViewHeightBasedOnChildren(mAddImGridView);
            } else {
                mGridViewAdpter.setBitMapSize(itemWidth);
                mGridViewAdpter.setImagesList(mUriList);
                mGridViewAdpter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(mAddImGridView);
            }

        }

        setAddImageView(mImageCount);
    }

    /**
     * Also resets index and sendResultList, so the next send starts from the first image with no
     * stale results. It then refreshes the count hint and the size row.
     */
    public void setAddImageView(int size) {
        index = 0;
        sendResultList.clear();
        if (size == 0) {
            mAddImGridView.setVisibility(View.GONE);
        }

        String text = String.format(getResources().getString(R.string.coolyou_kupai_selectlimit), size);
        tv_hit.setText(text);

        checkImageFileSize(size);

    }

    /**
     * Asks for a single fix in battery-saving mode, started on a separate thread; the result
     * reaches locationListener.
     */
    private void startlocation() {

        new Thread() {
            @Override
            public void run() {
                try {
                    AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                    // 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                    // 只定位一次
                    mLocationOption.setOnceLocation(true);
                    // 设置定位间隔,单位毫秒
                    mLocationOption.setInterval(5000);
                    // 给定位客户端对象设置定位参数
                    mLocationClient.setLocationOption(mLocationOption);
                    // 启动定位
                    mLocationClient.startLocation();

                } catch (NullPointerException mExpNull) {
                    mExpNull.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();

    }

    /**
     * Besides stopping the client, it drops a queued 10007 so a late fix cannot bring the result
     * view back after the user cancelled.
     */
    private void cancelGetLoaction() {
        isSearchLocation = true;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }

        if (myHandler != null && myHandler.hasMessages(10007)) {
            myHandler.removeMessages(10007);
        }

        mSearchingView.setVisibility(View.GONE);
        mResultView.setVisibility(View.GONE);
        mPreLocalView.setVisibility(View.VISIBLE);
        addressTextView.setText("");

    }

    private void uploadCancel() {
        if (fileTransport != null) {
            fileTransport.uploadCancle();
        }
    }

    /**
     * Builds the publish payload. Only images with path, size, download URL, width and height all
     * non-empty are included, and with none of them the method returns null, which SendAsyncTask
     * reports as an upload failure. aid and tagid are added only when non-empty; the device fields
     * follow the images.
     */
    private String getJsonString(ArrayList<HttpFileResponseInfo> sendResultList, String description,
            String location, String aid) {

        String jsonStr = null;

        if (sendResultList == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();

            if (!TextUtils.isEmpty(aid)) {
                json.put("aid", aid);
            }
            
            if(!TextUtils.isEmpty(mTypeid)) {
                json.put("tagid", mTypeid);
            }

            JSONArray array = new JSONArray();
            HttpFileResponseInfo info;
            int size = sendResultList.size();

            for (int i = 0; i < size; i++) {
                JSONObject imageJson = new JSONObject();
                info = sendResultList.get(i);
                if (StringUtil.isNullOrEmpty(info.path) || StringUtil.isNullOrEmpty(info.size)
                        || StringUtil.isNullOrEmpty(info.downurl) || StringUtil.isNullOrEmpty(info.width)
                        || StringUtil.isNullOrEmpty(info.height)) {
                    continue;
                }
                imageJson.put("name", info.path);
                imageJson.put("size", info.size);
                imageJson.put("url", info.downurl);
                imageJson.put("width", info.width);
                imageJson.put("height", info.height);
                imageJson.put("mobile_width", info.mWidth);
                imageJson.put("mobile_height", info.mHeight);
                array.put(imageJson);
            }

            if (array.length() > 0) {
                json.put("images", array);
                json.put("description", description);
                json.put("location", location);
                json.put("mobile_from", Util.replaceSpace(FileTypeUtil.getPhonyType()));

                String osversion = SystemProperties.get("ro.build.uiversion", "");

                // When the UI version contains this marker, the label uses characters 6 to 9 of
                // it. An incremental id longer than 14 characters is cut to the text between the
                // first '.' from index 2 and the first '.' from index 4. For example,
                // "1.2.345.67890123456" gives "345".
                if (osversion.contains("360")) {
                    osversion = "360OS " + osversion.substring(6, 10);
                    String id = SystemProperties.get("ro.build.version.incremental", "");

                    if (id.length() > 14) {
                        int start = id.indexOf(".", 2);
                        int end = id.indexOf(".", 4);
                        if (start > 0 && end > 0) {
                            id = id.substring(start + 1, end);
                        }
                    }

                    String type = SystemProperties.get("ro.build.ota.type", "");

                    // The OTA type maps to one of three fixed labels; any value other than
                    // "weekly" or "nightly" takes the third.
                    if ("weekly".equals(type)) {
                        type = "公测版";
                    } else if ("nightly".equals(type)) {
                        type = "内测版";
                    } else {
                        type = "稳定版";
                    }

                    // With no id, the label has no "." separator before the type.
                    if (id.isEmpty()) {
                        json.put("mobile_version", osversion + type);
                    } else {
                        json.put("mobile_version", osversion + "." + id + type);
                    }

                } else {
                    json.put("mobile_version", FileTypeUtil.getPhonyVersion());
                }

                json.put("bbs_version", FileTypeUtil.getVersionName(appContext));

                jsonStr = json.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    @Override
    protected void onResume() {
        // The thumbnail loader is created lazily with square thumbnails; onStop clears its memory
        // cache and drops it, so a new one is made on the next resume.
        mThumbWidth = (int) getResources().getDimension(R.dimen.coolyou_add_iamge_minithumb);

        if (mImageBrowserLoader == null) {
            mImageBrowserLoader = ImageBrowserLoader.getInstance(this, new int[]{mThumbWidth, mThumbWidth});
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        if (mImageBrowserLoader != null) {
            if (mImageBrowserLoader.getMemoryCache() != null) {
                mImageBrowserLoader.getMemoryCache().clearCache();
                mImageBrowserLoader = null;
            }
        }

        super.onStop();
    }
    
    // 清除发送时的参数
    void clearPostParm() {
        if (mTask != null) {
            if (!mTask.isCancelled()) {
                mTask.cancel(true);
                mTask = null;
            }
        }

        running = false;
        if (mPostAsyncTask != null) {
            if (!mPostAsyncTask.isCancelled()) {
                mPostAsyncTask.cancel(true);
                mPostAsyncTask = null;
            }
        }

        if (myHandler != null) {

            myHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Cancels the specials fetch, drops queued messages and releases the location client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {

            mTask.cancel(true);
            mTask = null;
        }

        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }

        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

    }

    /**
     * A result of "1" means published: it shows the success dialog, clears the cached list of own
     * posts and deletes the draft being edited. Every other result shows the server's message and
     * saves the post as a draft.
     */
    private void setResultData(String result, String tid, String aid, String message) {
        clearPostParm();

        if (result.equals("1")) {
            FileTypeUtil.showMsgDialog(appContext, R.string.coolyou_kupaisendpost_success);
            deleteMyList();
            delPostInfo();

        } else if (result.equals("-1") || result.equals("-2")) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            savePostInfo(); 
        } else {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            savePostInfo(); 
        }
    }

    // 删除我的酷拍缓存数据
    private void deleteMyList() {
        String key = "mykupailist";

        appState.clearFileCache(key);

    }

    // 发送失败
    private void getResultDataFailure(int message) {
        clearPostParm();
        FileTypeUtil.showMsgDialog(appContext, message);
        savePostInfo();
    }

    private void uploadImageFailure(String message) {
        clearPostParm();
        FileTypeUtil.showMsgDialog(appContext, message);
        savePostInfo();
    }

    // 显示位置信息
    private void showLocation(String mlocation) {
        if (!mlocation.equals("")) {
            isSearchLocation = true;

            addressTextView.setText(mlocation);
            mSearchingView.setVisibility(View.GONE);
            mPreLocalView.setVisibility(View.GONE);
            mResultView.setVisibility(View.VISIBLE);
        }

    }
    
    /** 获取专题信息 */
    private void getSpecialList(boolean isRefresh) {
        boolean isConnect = appState.isNetworkConnected();

        if (isConnect && (appState.isCacheDataFailure("sendspeciallist", 1200000) || isRefresh)) {
            // 网络正常，但本地数据需要进行更新

            if (mTask != null) {
                if (!mTask.isCancelled()) {
                    mTask.cancel(true);
                    mTask = null;
                }
            }

            mTask = new GetDataAsyncTask();
            mTask.execute();
        } else {

            Serializable readList = appState.readObject("sendspeciallist");
            // A cached object of any other type is treated like a missing cache.
            kupaiSpecialInfoList = readList != null && readList instanceof KupaiActivityInfoList ? (KupaiActivityInfoList)readList : null;

            if (kupaiSpecialInfoList == null || kupaiSpecialInfoList.kupaiSpecialInfoList == null
                    || kupaiSpecialInfoList.kupaiSpecialInfoList.size() == 0) {

                kupaiSpecialInfoList = new KupaiActivityInfoList();
                if (isConnect) {

                    if (mTask != null) {
                        if (!mTask.isCancelled()) {
                            mTask.cancel(true);
                            mTask = null;
                        }
                    }

                    mTask = new GetDataAsyncTask();
                    mTask.execute();
                }
            }
        }
    }

    /**
     * The background step only issues the request; results come back through
     * successSpecialListener as message 70001 with the list, or 70002 on any failure.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                if (!isCancelled()) {
                    AsyncHttpGetData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }

        private void sendMessage(Message msg) {
            if (!isCancelled()) {
                myHandler.sendMessage(msg);
            }
        }

        private void AsyncHttpGetData() {
            kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);

            kupaiAsyncHttpClient.setOnSuccessListener(new successSpecialListener());
            // Requests page 1 with up to 10 specials.
            kupaiAsyncHttpClient.kupaiPost(KupaiHelper.REQUEST_URL, KupaiHelper.getSpecialReqParams("specialaction",
                    REQUEST_PAGE, REQUEST_PAGE_SIZE, 1));
        }

        class successSpecialListener implements KupaiAsyncHttpClient.OnResultListener {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message mFailMsg = myHandler.obtainMessage();
                mFailMsg.what = 70002;
                sendMessage(mFailMsg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                ArrayList<KupaiActivityInfo> mdataList = new ArrayList<KupaiActivityInfo>();

                String json = new String(response);
                // An empty body, a parse error or a zero count are all reported as failure.
                if (!json.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        int count = KupaiActivityInfoList.parse(jsonObject, mdataList);

                        if (count > 0) {
                            Message mSucMsg = myHandler.obtainMessage();
                            mSucMsg.what = 70001;
                            mSucMsg.arg1 = count;
                            mSucMsg.obj = mdataList;
                            sendMessage(mSucMsg);

                        } else {
                            Message mFailMsg = myHandler.obtainMessage();
                            mFailMsg.what = 70002;
                            sendMessage(mFailMsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message mFailMsg = myHandler.obtainMessage();
                        mFailMsg.what = 70002;
                        sendMessage(mFailMsg);
                    }

                } else {
                    Message mFailMsg = myHandler.obtainMessage();
                    mFailMsg.what = 70002;
                    sendMessage(mFailMsg);

                }

            }

        }

    }

    // 更新专区列表
    private void setList(KupaiActivityInfoList list, String key) {
        if (list != null) {
            list.setCacheKey(key);
            appState.saveObject(list, key);
        }
    }

    /**
     * Appends the fetched entries to the cached list, saves it and copies it into
     * mSpecialNameList. It then shows the entry whose aid equals send_aid, keeping the earlier
     * mBlockPosition when none matches; with the default 0, that is the first entry.
     */
    private void updateBlockListData(ArrayList<KupaiActivityInfo> mInfoList) {

        if (mInfoList != null) {
            kupaiSpecialInfoList.kupaiSpecialInfoList.addAll(mInfoList);
            setList(kupaiSpecialInfoList, "sendspeciallist");
        }

        mSpecialListInfos = kupaiSpecialInfoList.getKupaiSpecialInfoList();

        mSpecialNameList = new ArrayList<KupaiActivityInfo>();

        if (mSpecialListInfos.size() > 0) {
            for (int i = 0; i < mSpecialListInfos.size(); i++) {
                mSpecialNameList.add(mSpecialListInfos.get(i));
            }

            if (mSpecialNameList != null && mSpecialNameList.size() > 0) {

                for (int i = 0; i < mSpecialNameList.size(); i++) {
                    if (mSpecialNameList.get(i).aid.equals(send_aid)) {
                        mBlockPosition = i;
                        break;
                    }
                }
            }

            specialNameText.setText(mSpecialNameList.get(mBlockPosition).subject);
        }

    }

    /**
     * A null list is ignored; otherwise the old list is emptied before the field takes the new
     * one.
     */
    public void updateUrilList(ArrayList<Uri> mImageUri) {
        if (mImageUri != null) {
            mUriList.clear();
            mUriList = mImageUri;
        }
    }

    // 删除草稿信息
    void delPostInfo() {

        if (!mDraftKey.equals("")) {

            if (mSQLDataBase == null && MainActivity.PostContentDataHelper != null) {
                mSQLDataBase = MainActivity.PostContentDataHelper.getWritableDatabase();
            }

            String[] args = {mDraftKey};
            
            if (mSQLDataBase != null) {
                mSQLDataBase.delete("postcontent", "id= ?", args);
            }

        }
    }

    /**
     * Opens the draft database on first use, then stores text, original flag, special id,
     * location, picture list, time and user id. It inserts a new row or updates the one with
     * mDraftKey, then sets the draft-badge flag and shows a toast.
     */
    @SuppressLint("SimpleDateFormat")
    void savePostInfo() {
        
        if (mSQLDataBase == null) {
            DataBaseHelper dbh = new DataBaseHelper(appContext, "postcontent_brs.db", null, 2);
            mSQLDataBase = dbh.getWritableDatabase();
        }

        ContentValues values;
        String userId, creatTime;

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        creatTime = sDateFormat.format(new Date());

        SharedPreferences myinfo = appContext.getSharedPreferences("myinfo", 0);
        // Falls back to "1" when no user id was stored.
        userId = myinfo.getString("uid", "1");
  

        values = new ContentValues();
        values.put("title", send_description);
        // The boolean is stored as 1 or 0, which is what onCreate compares against "1" when the
        // draft is reopened.
        values.put("content", isOriginal);
        values.put("postfid", send_aid);
        values.put("posttypeid", "");
        values.put("location", mPostLocation);
        // Saved in List.toString form, "[uri1, uri2]", which initView parses back.
        values.put("piclist", mUriList.toString());
        values.put("creattime", creatTime);
        values.put("uid", userId);
        values.put("iskupai", "true");

        if (mDraftKey.equals("")) {
            Log.i(TAG, mSQLDataBase.getPath());
            mSQLDataBase.insert("postcontent", null, values);
        } else {
            String[] args = {mDraftKey};
            mSQLDataBase.update("postcontent", values, "id= ?", args);
        }

        SharedPreferences.Editor edit = myinfo.edit();
        edit.putBoolean("showDraftBadge", true);
        edit.commit();
        Toast.makeText(appContext, getResources().getString(R.string.coolyou_save_postinfo, "<<" + send_description + ">>"),
                Toast.LENGTH_SHORT).show();
    }
    
    
    
 // 获取专区板块信息
    class GetSubInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            InputStream mInputStream = Util.getStream(GET_SUB_URL, false);
            String json = Util.convertStreamToString(mInputStream);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.optString("code");
                    if ("200".equals(code)) {
                        JSONArray array = obj.getJSONArray("data");
                        List<BlockInfo.SubListInfo> list = new ArrayList<BlockInfo.SubListInfo>();
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                BlockInfo.SubListInfo info = new BlockInfo.SubListInfo();
                                // Missing fields become empty strings through optString, not
                                // exceptions.
                                info.name = array.getJSONObject(i).optString("tagname");
                                info.typeid = array.getJSONObject(i).optString("tagid");
                                list.add(info);
                            }
                        }
                        Message msg = new Message();
                        msg.what = 200;
                        msg.obj = list;

                        myHandler.sendMessage(msg);

                    } else {
                        String message = obj.optString("message");
                        Message msg = new Message();
                        msg.what = 202;
                        msg.obj = message;
                        myHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    
    
    /**填充子版块GridView*/
    private class GridAdapter extends BaseAdapter {
        private Context context;
        private int selectPos = -1;
        private List<BlockInfo.SubListInfo> mSubBlockList;

        private boolean isFirst = true;

        public GridAdapter(Context context, List<BlockInfo.SubListInfo> mList) {
            this.context = context;
            mSubBlockList = mList;
        }

        @Override
        public int getCount() {
            return mSubBlockList != null ? mSubBlockList.size() : 0;
        }


        @Override
        public Object getItem(int item) {
            // Returns the position itself rather than the tag.
            return item;
        }


        @Override
        public long getItemId(int id) {
            return id;
        }

        public void setNotifyDataChange(int position) {
            selectPos = position;
            super.notifyDataSetChanged();
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tx = new TextView(context);
            tx.setText(mSubBlockList.get(position).name);
            tx.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            tx.setTextSize(12);
            tx.setHeight(27);
            tx.setMaxLines(1);
            tx.setGravity(Gravity.CENTER);
            // Drawing the selected chip is also what stores its typeid in mTypeid, so a tap takes
            // effect only once the grid redraws.
            if (position == selectPos) {
                if(theme != 0){
                    tx.setBackgroundResource(R.drawable.send_post_button_night2);
                    tx.setTextColor(getResources().getColor(R.color.coolyou_post_final_night));
                }else {
                    tx.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
                    tx.setTextColor(getResources().getColor(R.color.coolyou_post_final_day));
                }
                selectPos = position;
                mTypeid = mSubBlockList.get(selectPos).typeid;
            } else {
                if(theme != 0){
                    tx.setBackgroundResource(R.drawable.send_post_button_night2);
                    tx.setTextColor(getResources().getColor(R.color.coolyou_post_send_unselect));
                }else {
                    tx.setBackgroundResource(R.drawable.sendpost_unselect_tx_bg);
                    tx.setTextColor(getResources().getColor(R.color.coolyou_post_final_day));
                }
            }

            // On the first render, the chip whose typeid equals the preset mTypeid (from the
            // intent's tagid) is highlighted and becomes selectPos; after that match this check
            // stops.
            if (isFirst) {
                if (position <= mSubBlockList.size() && mTypeid.equals(mSubBlockList.get(position).typeid)) {
                    if (theme != 0) {
                        tx.setBackgroundResource(R.drawable.send_post_button_night2);
                        tx.setTextColor(getResources().getColor(R.color.coolyou_post_final_night));
                    } else {
                        tx.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
                        tx.setTextColor(getResources().getColor(R.color.coolyou_post_final_day));
                    }
                    isFirst = false;
                    selectPos = position;
                }
            }
            return tx;
        }
    }
    
    /**设置GridView高度*/
    @SuppressLint("NewApi")
    public void setListViewHeightBasedOnChildren(GridView mGridView) {

        if (mGridView == null) {
            return;
        }

        ListAdapter listAdapter = mGridView.getAdapter();
        if (listAdapter == null) {

            return;
        }

        int totalHeight = 0;
        int totalCount = listAdapter.getCount();

        int TOTAL__COLUMN = mGridView.getNumColumns();
        // Before layout the column count can be unknown or auto-fit and report 0 or less, so 4 is
        // assumed.
        if (TOTAL__COLUMN <= 0) {
            TOTAL__COLUMN = 4;
        }

        int temp = totalCount / TOTAL__COLUMN;

        int row = temp * TOTAL__COLUMN < totalCount ? (temp + 1) : temp;

        for (int i = 0; i < row; i++) {
            View listItem = listAdapter.getView(i, null, mGridView);
            // Measuring with 0, 0 means unconstrained, giving each item its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();

        params.height = totalHeight + mGridView.getVerticalSpacing() * (row - 1) + mGridView.getPaddingTop()
                + mGridView.getPaddingBottom();

        mGridView.setLayoutParams(params);

    }
}
