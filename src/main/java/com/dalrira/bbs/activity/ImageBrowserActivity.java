/*
 * Lets the user pick images from the device's media store and hands them back as file Uris, either
 * as an activity result or by starting KupaiSendActivity. A background task reads every image path
 * from MediaStore and fills a three-column grid. A popup then lets the user narrow the grid to a
 * single folder read straight from disk. The adapter reports selection changes through MyHandler,
 * which updates the title, the preview count and the confirm icon. Camera capture, beauty capture
 * and cropping run as sub-activities that share one output Uri field, which onActivityResult reads
 * back.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FolderListAdapter;
import com.dalrira.bbs.adapter.ImageBrowseNewAdapter;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.TitleBar.TitleBarIconLister;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Also listens to grid scrolling, so thumbnail loading can be locked and unlocked with the scroll
 * state.
 */
public class ImageBrowserActivity extends BaseActivity implements
        AbsListView.OnScrollListener {

    /**
     * Result code set on the returned Intent when selected images are handed back to the caller.
     */
    public static final int  RESULT_ADD_IMAGE_RESULT = 100;
    /**
     * Camera capture in the head-edit flow; a successful result is sent on to the crop screen.
     */
    private static final int CAMERA_REQUEST_CODE     = 2;
    /**
     * Camera capture whose photo is added to the selection and returned at once.
     */
    private static final int SEND_REQUEST_CODE       = 1;
    /**
     * Crop request; a successful result returns mOutPutFileUri to the caller and closes the
     * screen.
     */
    private static final int CROP_REQUEST_CODE       = 3;
    private static final int SEND_AGE_REQUEST_CODE   = 4;
    private static String TAG = "ImageBrowser";
    private ImageBrowserLoader    mImageBrowserLoader;
    private LoadThumbnailsTask    mLoadThumbnailsTask;
    private MyHandler             mhandler;
    private GridView              mPhotoView;
    private TextView              mPreViewNum;
    private TextView              mAllPhoto;
    private LinearLayout          mPreViewLayout;
    private PopupWindow           popWindow;
    private ImageBrowseNewAdapter mImageAdapter;
    private FolderListAdapter     mFolderListAdapter;
    private TitleBar              mTitleBar;
    private LinearLayout          mFolderLayout;
    private ImageView             mImageView;
    private ImageView             mImageViewAge;
    private LinearLayout          m_lin_add;
    private Cursor                mCursor;
    private Intent                mIntent;
    /**
     * Output file of the camera, beauty-capture or crop activity that is currently running. It is
     * set just before each launch and read or deleted in onActivityResult, so only one such
     * request can be tracked at a time.
     */
    private Uri                   mOutPutFileUri;
    /**
     * Image paths of the folder opened from the popup; startPhotoImgeBrowser uses it when the grid
     * is not showing all photos.
     */
    private ArrayList<String>     pathList;
    /**
     * All image paths from the media store, filled by LoadThumbnailsTask.
     */
    private ArrayList<String>     mPathList;
    /**
     * One sample file path per folder, index-aligned with mFolderList; it feeds the folder popup.
     */
    private ArrayList<String>     mFolderPathList;
    private ArrayList<String>     mFolderList;
    private ArrayList<String>     mTmpFolderList;
    private ArrayList<String>     mTmpPathList;
    /**
     * Latest selection reported through MyHandler; the preview button sends it to
     * PhotoImgeBrowserActivity.
     */
    private ArrayList<String>     SelectList;
    private int                   mScreenWidth;
    private int                   mScreenHeight;
    /**
     * Side length in pixels of a square thumbnail cell, worked out in onCreate.
     */
    private int                   mSize;
    private boolean               IsFromKuapi  = false;
    private boolean               IsfromHeadEdit = false;
    private boolean               IsFromSend = false;
    /**
     * Uris handed back on confirm or after a capture; each readable selected file is appended to
     * it.
     */
    private ArrayList<Uri>        uriList = new ArrayList<Uri>();
    /**
     * Number of images the caller already holds; it counts against maxCount.
     */
    private int                   count=0;
    private int                   maxCount=0;
    /**
     * Popup row last chosen, so the folder list can mark it the next time it opens.
     */
    private int                   pos=0;
	private String                mSpecialType = "";
	private String                mSpecialName ="";
	private String                mTagId = "";
    /**
     * Grid taps. In the all-photos grid, cell 0 takes a photo and cell 1 starts the beauty camera
     * when that intent is available; any other cell is an image. In a folder grid every cell is an
     * image. Tapping an image opens the crop screen in the head-edit flow, or the full-screen
     * browser otherwise.
     */
    private OnItemClickListener mPhotoClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            if (mImageAdapter == null) {
                return;
            }
            
            // isFolder tells the folder grid apart from the all-photos grid, which is the one
            // carrying the leading camera cells.
            boolean isFolder = mImageAdapter.getisFolder();
            
            if(isFolder == false){
            	 if (position == 0) {
                     // 拍照
                 	if(IsfromHeadEdit){
                 		// Head edit takes one photo that is cropped afterwards, so the selection
                 		// limit does not apply.
                 		startCameraShooting(false);
                 	}else{
                		ArrayList<String> pathList = mImageAdapter.getSelectedPathList();
                        // A new photo is allowed only while the selection stays below the room
                        // left. For example, maxCount 9 and count 3 leave room for 6, so with 6
                        // already selected 6 < 6 fails and the dialog is shown instead.
                        if(pathList.size() < maxCount-count){
                            startCameraShooting(true);
                        }else{
                        	FileTypeUtil.showMsgDialog(ImageBrowserActivity.this, R.string.coolyou_nomore_selected_image);
                        }
                 	}
                 } else if (position == 1) {
                     //美颜拍照
                 	if(Util.isIntentAvailable(ImageBrowserActivity.this,"com.android.camera.action.beautycapture")){
                 		startCameraAge();
                 	}else{
                 		// Without the beauty camera, cell 1 is handled the same way as an ordinary
                 		// image cell.
                 		if (mImageAdapter == null) {
                         	return;
                         }
                         if(IsfromHeadEdit ){
                 			parseAdapterUri((String)mImageAdapter.getItem(position));
                 		}else{
                 			startPhotoImgeBrowser(position,true);
                 		}
                 	}
                 } else {
                     // 跳到图片浏览
                 	if(IsfromHeadEdit ){
                 		parseAdapterUri((String)mImageAdapter.getItem(position));
                 	}else{
                 		startPhotoImgeBrowser(position,true);
                 	}
                }
            }else {
            	if(IsfromHeadEdit ){
            		parseAdapterUri((String)mImageAdapter.getItem(position));
            	}else{
            		startPhotoImgeBrowser(position,false);
            	}            	
            }
        }
    };
    /**
     * Folder popup rows. Row 0 returns to the all-photos grid and row n opens mFolderList entry
     * n-1. The current selection is carried over into the new adapter in both cases.
     */
    private OnItemClickListener mPhotoItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                long id) {
        	
        	ArrayList<String> mAllpathList = mImageAdapter.getSelectedPathList();
        	// Saved so showPopWind can mark this row the next time the popup opens.
        	pos = position;
        	if(position == 0){//全部      	
        		mPhotoView.setNumColumns(3);
        		   // Removes any "capture" and "beautycapture" entries from the shared path list
        		   // before it is given to the new all-photos adapter.
        		   mPathList.remove("capture");
                   mPathList.remove("beautycapture");
        		mImageAdapter = new ImageBrowseNewAdapter(ImageBrowserActivity.this,
                        mPathList, mSize,false,mhandler,count,IsfromHeadEdit);
                // maxNum is set on every new adapter, because each one starts without the caller's
                // limit.
                mImageAdapter.maxNum = maxCount;

                mImageAdapter.setSelectedPathList(mAllpathList);
                mPhotoView.setAdapter(mImageAdapter);
                mPhotoView.setVisibility(View.VISIBLE);
                mAllPhoto.setText(R.string.coolyou_all_photo);
        		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_all_photo));	
        	}
        	else{
        		// Shifts the row index by one to skip the leading "all" row, so row 1 opens
        		// mFolderList.get(0).
        		int positionId = position-1;
        		openFolder(positionId,mAllpathList);
        	}          	
            // The popup is dismissed whichever row was chosen.
            popWindow.dismiss();
        }
    };
    private OnClickListener       mButtonClickListener = new OnClickListener() {
                                                              
                                                              @Override
                                                              public void onClick(
                                                                      View v) {
                                                                  int id = v.getId();
                                                                  // The preview row sends only the current selection,
                                                                  // with "all" set to false; image taps send a whole
                                                                  // list with "all" true.
                                                                  if (R.id.pre_read_layout == id) {
                                                                      //预览         	                                                                         
                                                                      Intent intent = new Intent();
                                                                      intent.putStringArrayListExtra("preReadList", SelectList);
                                                                      intent.putExtra("all", false);
                                                                      intent.setClass(ImageBrowserActivity.this, PhotoImgeBrowserActivity.class);
                                                                      startActivity(intent);
                                                                      
                                                                  } else if (R.id.pre_folder_layout == id) {
                                                                      //显示图片所在目录
                                                                      showPopWind(mFolderLayout,pathToFileFolder(mPathList));
                                                                      
                                                                  } else if (R.id.add_image == id) {
                                                            	  //拍照
                                                                      Intent intent = new Intent(
                                                                              MediaStore.ACTION_IMAGE_CAPTURE);
                                                                      // 判断是否有内存卡，如果有sdcard
                                                                      File photoFile = FileTypeUtil.getCameraPath(ImageBrowserActivity.this);
                                                                      // Without a camera output path the camera is not
                                                                      // launched and a message is shown.
                                                                      if(photoFile != null){                                                                          
                                                                    	  mOutPutFileUri = Uri.fromFile(photoFile);
                                                                          intent.putExtra(
                                                                                  MediaStore.EXTRA_OUTPUT,
                                                                                  mOutPutFileUri);
                                                                          // Head edit uses the capture-then-crop code, and
                                                                          // other callers use the code that returns the photo
                                                                          // straight away. A failed launch is only logged.
                                                                          try{
	                                                                          if(IsfromHeadEdit){
	    	                                                                	startActivityForResult(intent, CAMERA_REQUEST_CODE);
	    	                                                                  }else{
	    	                                                                	startActivityForResult(intent, SEND_REQUEST_CODE);
	    	                                                                  }
                                                                          }catch(Exception e){
                                                                        	  e.printStackTrace();
                                                                          }
                                                                      }else{      
                                                                    	  FileTypeUtil.showMsgDialog(ImageBrowserActivity.this, R.string.coolyou_picture_from_camera_path_null);
                                                                    	  return;
                                                                      }
                                                                  }else if(R.id.iv_age == id){
                                                                	  // startCameraAge handles its own missing-output-path
                                                                	  // case.
                                                                	  startCameraAge();                                                                	  
                                                                      
                                                                  }
                                                              }
                                                          };
    
   
                                                                                                                       
    /**
     * Sets the theme, reads the caller's options and binds the views. It then sizes the thumbnails
     * and starts the background media scan that fills the grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"ImageBrowser, onCreate");
        // The theme has to be applied before setContentView so the inflated layout picks it up.
        // Any stored value other than 0 selects the night theme.
        int theme = getSharedPreferences("mytheme", MODE_PRIVATE).getInt("theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_image_browser_new);
        mhandler = new MyHandler(this);
        mIntent = getIntent();
        
        try {
            Bundle bundle = mIntent.getExtras();
            if (bundle != null) {
            	if(bundle.containsKey("specialtype")){
            		mSpecialType = bundle.getString("specialtype");
                	mSpecialName  = bundle.getString("specialname");
            	}
            	// A missing "tagid" gives null here, which the confirm and capture paths check for
            	// before using it.
            	mTagId = bundle.getString("tagid");
                IsFromKuapi = bundle.getBoolean("fromKupai",false);
                IsFromSend = bundle.getBoolean("fromsend",false);
                IsfromHeadEdit = bundle.getBoolean("fromHeadEdit",false);
                // maxCount is set only when extras exist: the callers' "maxCount", else 9. count is
                // the number of images the caller already holds.
                maxCount = bundle.getInt("maxCount", 9);
                count = bundle.getInt("addphoto",0);
            }
        } catch (Exception e) {
            Log.e(TAG,"get intent error");
            finish();

        }
        // The add-image and beauty-capture buttons serve as the empty-state controls, which
        // onPostExecute shows when the media store returns no images.
        mImageView = (ImageView)findViewById(R.id.add_image);
        mImageView.setOnClickListener(mButtonClickListener);
        mImageViewAge =  (ImageView)findViewById(R.id.iv_age);
        m_lin_add = (LinearLayout)findViewById(R.id.lin_add);
        mImageViewAge.setOnClickListener(mButtonClickListener);
        mPhotoView = (GridView) findViewById(R.id.image_browser_grid_view);
        mPhotoView.setOnItemClickListener(mPhotoClickListener);
        
        // 图片预览
        mPreViewNum = (TextView) findViewById(R.id.pre_read_num);
        mPreViewLayout = (LinearLayout) findViewById(R.id.pre_read_layout);
        mPreViewLayout.setOnClickListener(mButtonClickListener);

        
        // 显示文件夹
        mFolderLayout = (LinearLayout) findViewById(R.id.pre_folder_layout);
        mFolderLayout.setOnClickListener(mButtonClickListener);
        mAllPhoto = (TextView)findViewById(R.id.pre_folder);
        // The folder button stays disabled until LoadThumbnailsTask has found at least one image.
        mFolderLayout.setEnabled(false);

        // The preview row stays hidden until MyHandler reports a selection count above zero.
        mPreViewLayout.setVisibility(View.GONE);
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        mScreenWidth = outSize.x;
        mScreenHeight = outSize.y;
        // Three columns with five 5dp gaps. For a 1080px-wide screen at density 3, dipToPx gives
        // 15, so (1080 - 75) / 3 = 335px.
        mSize = (mScreenWidth - dipToPx(this, 5) * 5) / 3;

        // The loader is created with the square cell size, so its thumbnails match the grid cells.
        mImageBrowserLoader = ImageBrowserLoader.getInstance(this,
                new int[] { mSize, mSize });
        
        // 设置滚动监听器
        mPhotoView.setOnScrollListener(this);
        
        // 设置标题栏
        initTitleBar();
        
        // Starts the asynchronous media-store scan, whose onPostExecute installs the first
        // adapter.
        showFolders();
        
        if(  IsfromHeadEdit ){
        	// Head edit ends through the crop result and not through confirm, so the confirm icon
        	// is hidden.
        	mTitleBar.getRightTitleIcon().setVisibility(View.INVISIBLE);
        }
        
    }
    
    /**
     * 初始化头部
     */
    private void initTitleBar() {
        // The right icon is the confirm button. It starts disabled, and MyHandler enables it when
        // at least one image is selected.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);

        mTitleBar.setTitleRightIcon(getResources().getDrawable(R.drawable.coolyou_selecte_confirm));
        mTitleBar.getRightTitleIcon().setEnabled(false);

        // Confirm turns every selected path that exists and can be read into a file Uri.
        // IsFromSend is tested before IsFromKuapi, so when both flags are set the result is
        // returned to the caller. The Kupai path passes the special and tag extras on to
        // KupaiSendActivity. Back closes the screen, and a tap on the title scrolls the grid to
        // the top.
        mTitleBar.setTitleBarIconLister(new TitleBarIconLister() {
            @Override
            public void rightTitleBarIconOnClick() {
                Intent intent = new Intent();
                ArrayList<String> pathList = mImageAdapter.getSelectedPathList();
                Log.d(TAG, "confirm is onclick 2");
                for (String path : pathList) {
                    File f = new File(path);
                    if(f.exists() && f.canRead()){
                        uriList.add(Uri.fromFile(f));
                    }
                }
                intent.putParcelableArrayListExtra("ImageBrowser.selectImage", uriList);
                if(IsFromSend) {
                    setResult(RESULT_ADD_IMAGE_RESULT, intent);
                    finish();
                }
                else if(IsFromKuapi)
                {
                	// The special extras are added only when both the type and the name are
                	// non-empty.
                	if (!mSpecialType.equals("") && !mSpecialName.equals("")) {
            			intent.putExtra("isFromActivity", true);
            			intent.putExtra("speciaId", mSpecialType);
            			intent.putExtra("speciaName", mSpecialName);
            		}
                	if(mTagId != null && !mTagId.equals("")){
                		intent.putExtra("isFromActivity", true);
            			intent.putExtra("tagid", mTagId);
                	}
                    intent.setClass(ImageBrowserActivity.this, KupaiSendActivity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    setResult(RESULT_ADD_IMAGE_RESULT, intent);
                    finish();
                }

                Log.d(TAG, "finish");
            }

            @Override
            public void leftTitleBarIconOnClick() {
                finish();
            }
            
            @Override
            public void titleTextAreaOnClick(){
            	mPhotoView.setSelection(0);
            }
        });
    }

    /**
     * Runs on the thread pool executor instead of the default serial one.
     */
    private void showFolders() {
        Log.d(TAG,"ImageBrowser, showFolders");
        mLoadThumbnailsTask = new LoadThumbnailsTask();
        mLoadThumbnailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Builds mFolderList (parent directories) and mFolderPathList (the first file met in each
     * directory) from a list of image paths, skipping files that are missing or unreadable. For
     * example, /p/Camera/1.jpg, /q/x/2.jpg, /p/Camera/3.jpg and /r/CYImage/4.jpg give folders
     * [/p/Camera, /r/CYImage, /q/x] and samples [/p/Camera/1.jpg, /r/CYImage/4.jpg, /q/x/2.jpg].
     * With null input it returns the previous mFolderPathList unchanged.
     */
    private ArrayList<String> pathToFileFolder(ArrayList<String> path){
        if(path != null){
            mFolderPathList = new ArrayList<String>();
            mFolderList = new ArrayList<String>();
            mTmpFolderList = new ArrayList<String>();
            mTmpPathList = new ArrayList<String>();
            for(int i = 0; i < path.size(); i++){
                String curpath = path.get(i);           
                File file=new File(curpath);
                if(file != null && file.exists() && file.canRead()){
                    String folderPath = file.getParent();
                    // A directory already recorded in either list is skipped, so each folder
                    // appears once.
                    if(mFolderList.contains(folderPath) || mTmpFolderList.contains(folderPath)){
                        
                    }else{
                        // Folders whose path contains "Camera" or "CYImage" come first. All other
                        // folders follow in the order they were met. mFolderList and
                        // mFolderPathList stay index-aligned.
                        if(folderPath.contains("Camera") || folderPath.contains("CYImage")){
                            mFolderList.add(folderPath);
                            mFolderPathList.add(file.getAbsolutePath());
                        }else{
                            mTmpFolderList.add(folderPath);
                            mTmpPathList.add(file.getAbsolutePath());
                        }
                    }
                }
            }
            // The temporary lists are appended last, which puts the Camera and CYImage folders
            // ahead of all others.
            mFolderList.addAll(mTmpFolderList);
            mFolderPathList.addAll(mTmpPathList);
        }
        return mFolderPathList;
    }
    
    /**
     * Replaces the grid with the image files found directly in mFolderList.get(position), chosen
     * by file suffix, and keeps the given selection. pathList is rebuilt here, and
     * startPhotoImgeBrowser reads it while this folder is shown.
     */
    private void openFolder(int position,ArrayList<String> hasselect){
        
        mPhotoView.setNumColumns(3);
        String currentPath = mFolderList.get(position);
        File currentFile = new File(currentPath);
        mAllPhoto.setText(currentFile.getName());
		
        pathList = new ArrayList<String>();
        // listFiles returns null when the path is not a readable directory, which leaves the
        // folder grid empty.
        File[] fileArray = currentFile.listFiles();
        if(fileArray != null){
	        if(fileArray.length > 0){
	        	for(File file : fileArray){
	        		if(file != null && FileTypeUtil.isImage(FileTypeUtil.getSuffix(file.getName())))
	        			pathList.add(file.getAbsolutePath());
	        	}
	        }
        }

        if(!pathList.isEmpty()){
        	// Orders the files by the text form of their lastModified values, compared with rhs
        	// before lhs, so larger strings come first.
        	Collections.sort(pathList,new Comparator<String>(){
        		 public int compare(String lhs, String rhs){     
        			 File mlhrFile = new File(lhs);
        			 File mrhsFile = new File(rhs);
                 	return String.valueOf(mrhsFile.lastModified()).compareTo(
                 			String.valueOf(mlhrFile.lastModified()));	            
                 }
        	});
        }
        // The isFolder argument is true here, which tells the click listener that the grid has no
        // camera cells.
        mImageAdapter = new ImageBrowseNewAdapter(ImageBrowserActivity.this,
        		pathList, mSize,true,mhandler,count,IsfromHeadEdit);
        
        mImageAdapter.maxNum = maxCount;
        
        mImageAdapter.setSelectedPathList(hasselect);
        
        mPhotoView.setAdapter(mImageAdapter);
        
        mTitleBar.setTitleText(currentFile.getName());
    }

    /**
     * Shows the folder list in a popup anchored at the bottom left of the window. Under five
     * folders it wraps its content; otherwise, or for a null list, its height is three fifths of
     * the screen. For example, a 1920px screen gives 1920/5*3 = 1152px.
     */
    private void showPopWind(View parent,ArrayList<String> folderlist) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.coolyou_activity_pop_window, null);
        
        ListView mlistView = (ListView)view.findViewById(R.id.folder_list);
        mlistView.setOnItemClickListener(mPhotoItemListener);
        if(folderlist != null && folderlist.size() > 0){  
            mFolderListAdapter = new FolderListAdapter(this, folderlist, mSize);
            // Passes the saved row so the list can mark the folder now shown.
            mFolderListAdapter.setPosition(pos);
            mlistView.setAdapter(mFolderListAdapter);        	
        }
        if(folderlist != null && folderlist.size() < 5 ){        	
            popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }else{	
            popWindow = new PopupWindow(view,
                    LayoutParams.MATCH_PARENT, mScreenHeight/5*3);
        }
        // Focusable, outside-touchable and a background drawable together let a touch outside the
        // popup or a back press dismiss it.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        
        float bottom =  getResources().getDimension(R.dimen.coolyou_image_pop_pad);
        float left = getResources().getDimension(R.dimen.coolyou_image_pop_left);
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, (int)left, (int)bottom);
    }

    /**
     * Only the file-path column is read, sorted by modification date in descending order. The
     * caller has to close the returned cursor.
     */
    private Cursor queryAllImages(Activity context) {
        Log.d(TAG,"ImageBrowser, queryAllImages");
        
        String[] columns = {MediaStore.Images.Media.DATA};
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
    }
      
    
    /**
     * Holds the activity through a weak reference, so queued messages do not keep a destroyed
     * activity alive. The run ends early once that activity has been collected.
     */
    private static class MyHandler extends Handler {
        WeakReference<ImageBrowserActivity> outer;
        public MyHandler(ImageBrowserActivity activity){
            outer = new WeakReference<ImageBrowserActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ImageBrowserActivity activity = outer.get();
            if(activity == null){
                return;
            }
            switch (msg.what) {
                // What 1 is a selection update: obj is the selected path list, arg1 the number
                // selected and arg2 the number still allowed.
                case 1:
                    activity.SelectList = (ArrayList<String>) msg.obj;
                    int selectedCount = msg.arg1;
                    if(selectedCount > 0){
                        activity.mTitleBar.getRightTitleIcon().setEnabled(true);
                        activity.mPreViewLayout.setVisibility(View.VISIBLE);
                        activity.mPreViewNum.setText("("+String.valueOf(selectedCount)+")");
                    }else{
                        activity.mTitleBar.getRightTitleIcon().setEnabled(false);
                        activity.mPreViewLayout.setVisibility(View.GONE);
                    }
                    int remaining = msg.arg2;
                    // A negative remaining count disables confirm and returns before the title is
                    // changed.
                    if(remaining < 0){
                        activity.mTitleBar.getRightTitleIcon().setEnabled(false);
                        return;
                    }
                    String info= activity.getResources().getString(
                            R.string.coolyou_num_of_photo, selectedCount,remaining);
                    activity.mTitleBar.setTitleText(info);
                    break;
            }
        }
    }
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 5dp at density 1.5
     * gives 7.5 + 0.5 = 8px.
     */
    private int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * The loader is locked while the grid is being dragged or flung and unlocked once it comes to
     * rest.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mImageBrowserLoader != null) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    mImageBrowserLoader.unlock();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    mImageBrowserLoader.lock();
                    break;
                case SCROLL_STATE_FLING:
                	mImageBrowserLoader.lock();
                    break;
            }
        }
    }
    
    /**
     * Clears the loader's memory cache and cancels a scan that is still running. It then drops
     * queued handler messages so none of them run against the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mImageBrowserLoader != null && mImageBrowserLoader.getMemoryCache() != null) {
            mImageBrowserLoader.getMemoryCache().clearCache();
            mImageBrowserLoader = null;
        }
        cancelTask(mLoadThumbnailsTask,true);
        mLoadThumbnailsTask = null;
        if(mhandler !=null){
            mhandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    
    /**
     * Reads every image path from the media store off the main thread, then builds the first grid
     * on the main thread.
     */
    private class LoadThumbnailsTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
        	try{
	            // mPathList is created only after the query returns. If the query throws, the
	            // previous value, possibly null, is returned. If the cursor is null, the empty
	            // list is returned once the exception is caught.
	            mCursor = queryAllImages(ImageBrowserActivity.this);
	            mPathList = new ArrayList<String>();
	            Log.d(TAG, "ImageBrowser, LoadThumbnailsTask:mCursor.getCount()" + mCursor.getCount());
	            if (mCursor.moveToFirst()) {
	                for (int i = 0; i < mCursor.getCount(); i++) {
	                    mCursor.moveToPosition(i);
	                    String currPath = mCursor
	                            .getString(mCursor
	                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	                    mPathList.add(currPath);
	                }
	               }   
        	}catch(Exception e){
        		e.printStackTrace();
        	}finally{
        		// The cursor is closed in finally, so it is released even after an exception.
        		if (mCursor != null)
               		 mCursor.close();
        	}
            
            return mPathList;
        }
        
        @Override
        protected void onPostExecute(ArrayList<String> results) {
            // A null or empty result switches the screen to its empty state. There only the camera
            // button, plus the beauty button when that intent resolves, offers a way to add an
            // image.
            if(results != null && results.size() >0){
            	m_lin_add.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                mImageViewAge.setVisibility(View.GONE);
                mPhotoView.setNumColumns(3);
                // The first adapter is built with isFolder false, so the grid is treated as the
                // all-photos grid with camera cells at 0 and 1.
                mImageAdapter = new ImageBrowseNewAdapter(ImageBrowserActivity.this,
                			results, mSize,false,mhandler,count,IsfromHeadEdit);
                
                mImageAdapter.maxNum = maxCount;
                mPhotoView.setAdapter(mImageAdapter);
                mPhotoView.setVisibility(View.VISIBLE);
                // Enabled only here, once there are paths to group into folders.
                mFolderLayout.setEnabled(true);

            }else{
            	m_lin_add.setVisibility(View.VISIBLE);
            	mPhotoView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                if(Util.isIntentAvailable(ImageBrowserActivity.this,"com.android.camera.action.beautycapture")){
                	mImageViewAge.setVisibility(View.VISIBLE);
                }
                mFolderLayout.setEnabled(false);
            }
            mTitleBar.setTitleText(getString(R.string.coolyou_select_image));
            

        }
    }
  
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Only back closes the screen and is consumed; other keys get the default handling.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            finish();  
            return true;
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Handles the result of a capture or crop, keyed on the request code. After head-edit capture
     * it starts cropping, and after cropping it returns the cropped file Uri. After a send capture
     * it prepends the new photo to the selection and returns the result or opens
     * KupaiSendActivity. Any result other than RESULT_OK deletes the pending output file and
     * clears mOutPutFileUri.
     */
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
        if (resultCode == RESULT_OK) {         
            switch (requestCode)
            { 
            	case CAMERA_REQUEST_CODE:
            		// The crop screen is given the captured file, and startPhotoZoom points
            		// mOutPutFileUri at a fresh file for the crop output.
            		startPhotoZoom(mOutPutFileUri);
                break;
            	case CROP_REQUEST_CODE:
                    Intent backIntent = new Intent();
                    // The caller reads the cropped image from the "mOutPutFileUri" extra.
                    backIntent.putExtra("mOutPutFileUri", mOutPutFileUri);
                    setResult(RESULT_OK, backIntent);
                    finish();  
            	break;
	            case SEND_REQUEST_CODE:
	            case SEND_AGE_REQUEST_CODE:
	                ArrayList<String> list = null;
	                if ( mImageAdapter != null ) {
	                    mImageAdapter.notifyDataSetChanged();
	                    list = mImageAdapter.getSelectedPathList();
	                }
	                // Without a recorded output file there is nothing to add, so the screen stays
	                // open.
	                if ( mOutPutFileUri == null ) {
	                    return;
	                }
	                if (list == null ) {
	                    list = new ArrayList<String>();
	                    // The decoded file path of the new photo goes at index 0, ahead of any
	                    // selected images.
	                    list.add(0, Uri.decode(mOutPutFileUri.getPath().toString()));
	                } else {
	                    list.add(0, Uri.decode(mOutPutFileUri.getPath().toString()));
	                }
	                if(uriList == null){
	                    uriList = new ArrayList<Uri>();
	                }
	                if(list != null){
	                    Log.d(TAG, "confirm is onclick 2");
	                    for (String path : list) {
	                        File f = new File(path);
	                        // Only files that exist and can be read become Uris.
	                        if(f.exists() && f.canRead()){
	                            uriList.add(Uri.fromFile(f));
	                        }
	                    }
	                }
	                Intent intent = new Intent();
	                intent.putParcelableArrayListExtra("ImageBrowser.selectImage", uriList);
	                // When neither flag is set the result is returned as on the confirm path.
	                if(IsFromSend){
	                    setResult(RESULT_ADD_IMAGE_RESULT, intent);
	                }else if(IsFromKuapi){               	
	                	if (!mSpecialType.equals("") && !mSpecialName.equals("")) {
		        			intent.putExtra("isFromActivity", true);
		        			intent.putExtra("speciaId", mSpecialType);
		        			intent.putExtra("speciaName", mSpecialName);
		        		}
	                	if(mTagId != null && !mTagId.equals("")){
	                		intent.putExtra("isFromActivity", true);
	            			intent.putExtra("tagid", mTagId);
	                	}
	                    intent.setClass(this, KupaiSendActivity.class);
	                    startActivityForResult(intent, RESULT_ADD_IMAGE_RESULT);
	                }else{
	                    setResult(RESULT_ADD_IMAGE_RESULT, intent);
	                }
	                finish();  
	                break;
             default:
	                break;
             }
        }else{ 
        	// A cancelled or failed capture or crop leaves the reserved output file behind, so it
        	// is deleted here.
        	if(mOutPutFileUri != null){
        		File file = new File(mOutPutFileUri.getPath());
        		if(file != null && file.exists())
        			file.delete();
        		mOutPutFileUri = null;
        	}
        }    
        
    } 
      

	/**
	 * Cancels the task only while it is pending or running; null or finished tasks are left alone.
	 */
	public static void cancelTask(AsyncTask<?, ?, ?> task,
	        boolean mayInterruptIfRunning) {
	    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
	        task.cancel(mayInterruptIfRunning);
	    }
	}
	
	 /**
	  * Opens the system crop screen on the given image, asking for a square 1:1 crop scaled to
	  * 150x150 and written to a new camera-path file. A missing output path shows a message and
	  * keeps the current mOutPutFileUri. If launching throws, the current mOutPutFileUri is
	  * returned with RESULT_OK and the screen closes.
	  */
	 private void startPhotoZoom(Uri uri) {
	        try{
	        	Intent intent = new Intent("com.android.camera.action.CROP");
		        intent.setDataAndType(uri, "image/*");
		        intent.putExtra("crop", "true");	 	
		        intent.putExtra("aspectX", 1);	
		        intent.putExtra("aspectY", 1);	 	
		        intent.putExtra("outputX", 150);	
		        intent.putExtra("outputY", 150);
		        intent.putExtra("scale", true);	 	
		        intent.putExtra("scaleUpIfNeeded", true);
		        intent.putExtra("return-data", true);
		        File photoFile = FileTypeUtil.getCameraPath(ImageBrowserActivity.this);
		        if(photoFile == null){
		        	FileTypeUtil.showMsgDialog(ImageBrowserActivity.this, R.string.coolyou_picture_from_camera_path_null);
		        	return;
		        }
		        // The crop output replaces mOutPutFileUri, and the CROP_REQUEST_CODE result
		        // returns it.
		        mOutPutFileUri = Uri.fromFile(photoFile);
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		        startActivityForResult(intent, CROP_REQUEST_CODE);
	        }catch(Exception e){
	        	Intent backIntent = new Intent();
		        backIntent.putExtra("mOutPutFileUri", mOutPutFileUri);
		        setResult(RESULT_OK, backIntent);
		        finish();  
	        }
    }
    
    /**
     * Prefixes the adapter's path with the file scheme text and crops the parsed Uri.
     */
    private void parseAdapterUri(String adapterUri){
        String urlStr = "file:///" + adapterUri;

        Uri uri = Uri.parse(urlStr);
        
        startPhotoZoom(uri);
    }
    /**
     * ifReturn picks the result path: SEND_REQUEST_CODE adds the photo to the selection and
     * returns it, while CAMERA_REQUEST_CODE sends it to cropping. mOutPutFileUri is set before
     * launching, so onActivityResult can find the photo.
     */
    private void startCameraShooting(Boolean ifReturn){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         //判断是否有内存卡，如果有sdcard
        File photoFile = FileTypeUtil.getCameraPath(ImageBrowserActivity.this);
        if(photoFile != null){                                                                          
          mOutPutFileUri = Uri.fromFile(photoFile);
         intent.putExtra(
                 MediaStore.EXTRA_OUTPUT,
                 mOutPutFileUri);
         try{
                  if(ifReturn){
                      startActivityForResult(intent, SEND_REQUEST_CODE);
                  }else{
                      startActivityForResult(intent, CAMERA_REQUEST_CODE);
                  }
         }catch(Exception e){
             e.printStackTrace();
         }
     }else{      
       FileTypeUtil.showMsgDialog(ImageBrowserActivity.this, R.string.coolyou_picture_from_camera_path_null);
       return;
     }
    }
    /**
     * Launches the beauty camera with the same output-file setup as the normal camera. Its result
     * goes through the SEND_AGE_REQUEST_CODE case, which is the same as a send capture.
     */
    private void startCameraAge() {
        Intent intent = new Intent("com.android.camera.action.beautycapture");
        //判断是否有内存卡，如果有sdcard
        File photoFile = FileTypeUtil.getCameraPath(ImageBrowserActivity.this);
        if(photoFile != null){                                                                          
          mOutPutFileUri = Uri.fromFile(photoFile);
         intent.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
         try{
              startActivityForResult(intent, SEND_AGE_REQUEST_CODE);
         }catch(Exception e){
             e.printStackTrace();
         }
     }else{      
             FileTypeUtil.showMsgDialog(ImageBrowserActivity.this, R.string.coolyou_picture_from_camera_path_null);
     }
    }
    /**
     * Opens the full-screen browser at the tapped image. With the all-photos grid the position
     * moves back by one, and a copy of mPathList without its "capture" entry is sent. With a
     * folder grid the position and the folder's pathList are sent as they are.
     */
    private void startPhotoImgeBrowser(int position,Boolean ifHasHeader){
    	Intent intent = new Intent();    	
    	
    	if(ifHasHeader){
    		intent.putExtra("postion", position-1);	 
        	ArrayList<String> list = new ArrayList<String>();
            list.addAll(mPathList);
            list.remove("capture");
            intent.putStringArrayListExtra("preReadList", list);	 
    	}else{
    		intent.putExtra("postion", position);	 
        	intent.putStringArrayListExtra("preReadList", pathList);	
    	}       
        intent.putExtra("all", true);
        intent.setClass(this, PhotoImgeBrowserActivity.class);
        startActivity(intent);
        
    }
   
}
