/*
 * Hosts a drawing screen: it picks the day or night theme from stored preferences, sizes the
 * drawing area from the display, and connects the toolbar buttons to the drawing view through
 * Handler messages. Colour choices from a popup grid and the save request go to the view's
 * saveHandler, a picked gallery image's Uri goes to its addImageHandler, and teardown goes to its
 * destroyHandler. The activity's own saveHandler is passed to the view during onCreate; it ends
 * the screen when it receives message 3 carrying a file path, and returns that path as a Uri.
 * After a gallery pick, the view's margins are set so the image sits centred in the drawing area.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.GridViewAdapter;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TuyaView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class TuyaActivity extends BaseActivity {
    /**
     * Result code passed to setResult when a saved drawing is returned, with the file's Uri in a
     * one-element list under the "ImageBrowser.selectImage" extra.
     */
    public static final int RESULT_ADD_IMAGE_RESULT = 100;
    private TuyaView mTuyaView = null;
    private FrameLayout back;
    private FrameLayout save;
    private LinearLayout tuyaSetLayout;
    private LinearLayout mPopupLayout;
    private PopupWindow mPopupWindow;
    private ImageView paintBrush;
    private GridView mGridView;
    private Context mContext;
    /**
     * Bitmap decoded from the picked gallery image only to read its size; onDestroy recycles it.
     */
    private Bitmap returnBitmap;
    /**
     * Size of the drawing area in pixels, filled in onCreate; these fields are static, so each new
     * instance overwrites them.
     */
    public static int mImageViewWith;
    public static int mImageViewHight;
    private RelativeLayout clearLayout;
    private RelativeLayout paintLayout;
    private RelativeLayout backgroungLayout;
    private LinearLayout titleBar;
    public static Boolean ifHasBackground = false;
    /**
     * Handler given to the drawing view; it finishes the activity when it receives what 3 with a
     * file path string.
     */
    public Handler saveHandler;
    public static final int ColorType = 1;
    /**
     * Sent to the view's destroyHandler from onDestroy.
     */
    public static final int BITMAP_DESTROY = 2000;
    /**
     * What code used both for colour messages to the view's saveHandler and for the picked-image
     * Uri sent to its addImageHandler.
     */
    public static final int SEND_COLOR = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that inflated views take its attributes; any
        // non-zero stored "theme" value selects the night style.
        SharedPreferences prefs = getSharedPreferences("mytheme",
                Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_activity_tuya);
        mContext = this;
        // The handler is built before the view lookup because it is passed to the drawing view a
        // few lines below; building it later would hand the view null.
        handerSaveBitmap();
        titleBar = (LinearLayout) findViewById(R.id.title_linearLayout);
        Util.setStatusBarTransparent(this, titleBar);
        DisplayMetrics dm = new DisplayMetrics();
        // The drawing height subtracts 119 dp from the screen height; at density 3.0 on a 1080 x
        // 1920 screen that gives 1920 - 357 = 1563 pixels, the area used in the fitting example
        // further down.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Activity宽度
        mImageViewWith = dm.widthPixels;
        // Activity高度
        mImageViewHight = dm.heightPixels
                - (int) (119.0F * dm.density);
        mTuyaView = (TuyaView) findViewById(R.id.tuyaview);
        mTuyaView.setSaveHander(saveHandler);
        back = (FrameLayout) findViewById(R.id.tuya_back);
        save = (FrameLayout) findViewById(R.id.tuya_confirm);
        tuyaSetLayout = (LinearLayout) findViewById(R.id.tuya_set);
        clearLayout = (RelativeLayout) findViewById(R.id.tuya_clear);
        paintLayout = (RelativeLayout) findViewById(R.id.tuya_paint);
        backgroungLayout = (RelativeLayout) findViewById(R.id.tuya_background);
        paintBrush = (ImageView) findViewById(R.id.tuya_paint_brush);

        back.setOnClickListener(onClickListener);
        save.setOnClickListener(onClickListener);
        clearLayout.setOnClickListener(onClickListener);
        paintLayout.setOnClickListener(onClickListener);
        backgroungLayout.setOnClickListener(onClickListener);

        mPopupLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.coolyou_tuya_menu, null);
        mGridView = (GridView) mPopupLayout.findViewById(R.id.menuGridChange);
        GridViewAdapter mGridViewAdapter = new GridViewAdapter(this);
        mGridView.setAdapter(mGridViewAdapter);
        // The popup spans the full width and wraps its grid's height.
        mPopupWindow = new PopupWindow(mPopupLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // A background drawable, here fully transparent, is needed for setOutsideTouchable to
        // dismiss the popup on outside touches; being focusable lets it take the back key.
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        // Touches that reach the popup's root layout dismiss it and are consumed.
        mPopupWindow.getContentView().setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                });

        // The grid position picks the brush colour: fixed ARGB constants for positions 0, 2, 4, 5
        // and 7, resource colours for 1, 3 and 6, and the brush icon changes to match; any other
        // position does nothing.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (position)
                {
                    case 0:
                        // sendMessage also hides the popup, so each pick closes the menu.
                        sendMessage(0xFF000000);
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.coolyou_brush_black));
                        break;
                    case 1:
                        sendMessage(getResources()
                                .getColor(
                                        R.color.coolyou_tuya_backgourd_color_pink));
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.coolyou_brush_purple));
                        break;
                    case 2:
                        sendMessage(0xFFFF0000);
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.coolyou_brush_red));
                        break;
                    case 3:
                        sendMessage(getResources()
                                .getColor(
                                        R.color.coolyou_tuya_brush_color_indigo));
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.coolyou_brush_azure));
                        break;
                    case 4:
                        sendMessage(0xFF0000FF);
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.coolyou_brush_blue));
                        break;
                    case 5:
                        sendMessage(0xFF00FF00);
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.coolyou_brush_green));
                        break;
                    case 6:
                        sendMessage(getResources()
                                .getColor(
                                        R.color.coolyou_tuya_brush_color_orange));
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.coolyou_brush_orange));
                        break;
                    case 7:
                        // White uses the selector drawable instead of a brush image.
                        sendMessage(0xFFFFFFFF);
                        paintBrush.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.coolyou_selector_tuya));
                        break;


                    default:
                        break;
                }
            }
        });
    }

    /**
     * One listener serves all five toolbar views and dispatches by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tuya_back:
                    finish();
                    break;
                case R.id.tuya_confirm:
                    // Saving is requested by sending what 2 to the drawing view's handler; the
                    // activity finishes only when its own saveHandler later receives what 3.
                    Message msg = new Message();
                    msg = Message.obtain(mTuyaView.saveHandler,
                            2);
                    mTuyaView.saveHandler.sendMessage(msg);
                    break;
                case R.id.tuya_clear:
                    mTuyaView.clear();
                    break;
                case R.id.tuya_paint:
                    // Toggles the menu: it is shown when absent or hidden, and dismissed
                    // otherwise.
                    if (mPopupWindow == null
                            || !mPopupWindow.isShowing()) {
                        showPopupWindow(mPopupWindow);
                    } else
                    {
                        hidePopupWindow(mPopupWindow);
                    }
                    break;
                case R.id.tuya_background:
                    // Opens the gallery picker with request code 2; the selected image arrives in
                    // onActivityResult. Exceptions from starting the picker are printed and
                    // ignored.
                    Intent mIntPhoto = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        startActivityForResult(mIntPhoto, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Only the result code is checked, so any request that returns RESULT_OK runs this path. The
     * picked Uri is sent to the drawing view, then the image's aspect ratio is used to offset the
     * view so the image shows centred. Right and bottom margins stay 0, and if decoding throws,
     * left and top stay 0 as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri tuyaUri = null;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (resultCode) {
            case RESULT_OK:
                if (data != null)
                {
                    tuyaUri = data.getData();
                    if (tuyaUri != null)
                    {
                        Message msg = new Message();
                        msg = Message.obtain(mTuyaView.addImageHandler, SEND_COLOR);
                        msg.obj = tuyaUri;
                        mTuyaView.addImageHandler.sendMessage(msg);
                    }
                }
                try {
                    // The full image is decoded just to read its dimensions.
                    returnBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), tuyaUri);
                    int mWidth = returnBitmap.getWidth();
                    int mHeight = returnBitmap.getHeight();
                    // The ratio is height over width, compared against the same ratio of the
                    // drawing area.
                    float sacle = (float) mHeight / mWidth;//根据设定的宽度设定缩放比例
                    float mImageWidth;//设定返回图片的宽度
                    float mImageHeight;//设定返回图片的高度
                    // An image whose height-to-width ratio exceeds the drawing area's is fitted to
                    // the drawing height and centred horizontally; otherwise it is fitted to the
                    // width and centred
                    // vertically. With a 1080 x 1563 area, a 1000 x 2000 image gives scale 2.0,
                    // width 781.5 and left 149; a 2000 x 1000 image gives scale 0.5, height 540
                    // and top 511.
                    if (sacle > (float) mImageViewHight / mImageViewWith) {
                        mImageWidth = mImageViewHight / sacle;
                        left = (int) ((mImageViewWith - mImageWidth)/2);
                    } else {
                        mImageHeight = mImageViewWith * sacle;
                        top = (int) ((mImageViewHight - mImageHeight)/2);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Wrap-content params with margins; at most one of left or top is non-zero, which
                // centres the view along the axis that has spare space.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,

                        LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(left, top, right, bottom);
                mTuyaView.setLayoutParams(params);

                break;
        }
    }

    /**
     * This must run before the view receives saveHandler. Every message is passed on to the base
     * Handler, and only what 3 is acted on, with obj expected to be a path string that Uri.parse
     * accepts.
     */
    public void handerSaveBitmap() {
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                String fileUrl = (String) msg.obj;
                if (what == 3) {
                    Intent intent = new Intent();
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    Uri uri = Uri.parse(fileUrl);
                    uriList.add(uri);
                    intent.putParcelableArrayListExtra("ImageBrowser.selectImage", uriList);
                    setResult(RESULT_ADD_IMAGE_RESULT, intent);
                    finish();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * showAtLocation places the popup relative to the window holding tuyaSetLayout; with bottom
     * gravity, a y offset equal to the bar's height lifts the popup so it sits just above that
     * bar.
     */
    public void showPopupWindow(PopupWindow mPopupWindow)
    {
        mPopupWindow.showAtLocation(tuyaSetLayout, Gravity.BOTTOM, 0, tuyaSetLayout.getHeight());
    }

    /**
     * Does nothing when the popup is null or already hidden.
     */
    public void hidePopupWindow(PopupWindow mPopupWindow)
    {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Wraps the colour int as the message obj with what SEND_COLOR for the view's saveHandler,
     * then closes the colour menu.
     */
    public void sendMessage(int mColor)
    {
        Message msg = new Message();
        msg = Message.obtain(mTuyaView.saveHandler, SEND_COLOR);
        msg.obj = mColor;
        mTuyaView.saveHandler.sendMessage(msg);
        hidePopupWindow(mPopupWindow);
    }

    /**
     * Dismisses a showing popup so its window does not outlive the activity, recycles the bitmap
     * used for measuring, then sends BITMAP_DESTROY to the view's destroyHandler.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        if (returnBitmap != null && !returnBitmap.isRecycled())
        {
            returnBitmap.recycle();
        }
        Message msg = new Message();
        msg = Message.obtain(mTuyaView.destroyHandler, BITMAP_DESTROY);
        mTuyaView.destroyHandler.sendMessage(msg);
    }
}
