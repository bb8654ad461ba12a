/*
 * Shows a top-of-screen toast with an icon and text when a mute or rotation switch changes. All
 * work runs through this Handler's message queue. postMuteKeyChanged queues a change message,
 * handleMessage shows the toast on the handler's thread, and each display schedules a free message
 * ten seconds later that clears the icon drawable. One inflated view and one Toast, built in the
 * constructor, are reused for every display.
 */
package com.zenlalio.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.android.server.systeminterface.util.LoadResIDByReflect;

public class MutePanel extends Handler {
    private static final String TAG = "MutePanel";

    private static final int MSG_KEY_STATE_CHANGED  = 0;
    private static final int MSG_FREE_RESOURCES = 1;

    /**
     * Delay in milliseconds before the icon drawable is released after the latest display.
     */
    private static final int FREE_DELAY = 10000;

    private final View mView;
    private final Toast mToast;
    private final ImageView mMuteSwitchIcon;
    private final TextView mute_switch_text;
    protected Context mContext;

    public void postMuteKeyChanged(int state, int custom_toggle_value) {
        // While a change message is still pending, a newer call is dropped, so the earlier state
        // is the one shown.
        if (!hasMessages(MSG_KEY_STATE_CHANGED)) {
            // Remove free messages before posting a new one.
            removeMessages(MSG_FREE_RESOURCES);
            obtainMessage(MSG_KEY_STATE_CHANGED, state, custom_toggle_value).sendToTarget();
        }
    }

    /**
     * The implicit Handler() constructor binds to the calling thread's Looper, so the panel must
     * be built on a thread that has one.
     */
    public MutePanel(Context context) {

        mContext = context;
        mToast = new Toast(context, 2006);
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout and view IDs are looked up through LoadResIDByReflect instead of compile-time
        // resource constants.
        mView = inflater.inflate(LoadResIDByReflect.loadMuteKeySwitchId(), null);
        mMuteSwitchIcon = (ImageView) mView.findViewById(LoadResIDByReflect.loadSwitchIconId());
        mute_switch_text = (TextView)mView.findViewById(LoadResIDByReflect.loadSwitchTextId());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_KEY_STATE_CHANGED:
            onMuteKeyChanged(msg.arg1,msg.arg2);
            break;
        case MSG_FREE_RESOURCES:
            onFreeResources();
            break;
        }
    }

    protected void onMuteKeyChanged(int state, int custom_toggle_value) {
        Log.d(TAG, "onMuteKeyChanged  state = " + state);

        onShowMuteKeyStateChanged(state, custom_toggle_value);
        // Cancelling and re-posting restarts the ten-second timer, so rapid toggles keep the
        // drawable until ten seconds after the last one.
        removeMessages(MSG_FREE_RESOURCES);
        sendMessageDelayed(obtainMessage(MSG_FREE_RESOURCES), FREE_DELAY);
    }

    private void onShowMuteKeyStateChanged(int state, int custom_toggle_value) {

        setIcon(state, custom_toggle_value);
        mToast.setView(mView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.TOP, 0, 0);

        // Set on every display, just before show, so the toast uses the keyguard dialog window
        // type.
        mToast.setLayoutType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

        mToast.show();
    }

    private void setIcon(int state, int custom_toggle_value) {
        mMuteSwitchIcon.setVisibility(View.VISIBLE);
        // Value 1 means mute, where state 0 shows off and any other state shows on. Value 3 means
        // rotation, where state 1 shows off and any other state shows on. Any other value leaves
        // the icon and text as last set.
        if (custom_toggle_value == 1) {
            mMuteSwitchIcon.setImageResource(state == 0 ? LoadResIDByReflect.loadMuteOffId() : LoadResIDByReflect.loadMuteONId());
            mute_switch_text.setText( state == 0 ? LoadResIDByReflect.loadString("mute_off_text") : LoadResIDByReflect.loadString("mute_on_text") );
        } else if(custom_toggle_value == 3){

            mMuteSwitchIcon.setImageResource(state == 1 ? LoadResIDByReflect.loadRotationOffId() : LoadResIDByReflect.loadRotationONId());
            mute_switch_text.setText( state == 1 ? LoadResIDByReflect.loadString("Rotation_off_text") : LoadResIDByReflect.loadString("Rotation_on_text") );
        }
    }

    protected void onFreeResources() {
        // Drops the icon image. setIcon sets it again on the next display, but only for toggle
        // values 1 or 3.
        mMuteSwitchIcon.setImageDrawable(null);
    }
}
