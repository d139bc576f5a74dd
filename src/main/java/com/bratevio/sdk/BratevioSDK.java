/*
 * Gives the game one static facade whose methods each forward to the ControlCenter singleton, so
 * every call works on the same session state there. Setup comes first: wdInital passes the
 * activity, channel and app key to init2, and wdSetListener adds the listener through addListener.
 * Most methods forward unchanged, but three add logic: logout runs only with an active session,
 * pay runs on a new thread, and pause is skipped while ControlCenter has no context. The four
 * lifecycle hooks are meant to be called from the host activity's matching callbacks.
 */
package com.bratevio.sdk;

import android.app.Activity;
import android.content.Intent;

import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.FaceBookInviteListener;

import org.json.JSONObject;

/**
 * The game-facing API: a thin facade over ControlCenter.
 */
public class BratevioSDK {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final BratevioSDK instance = new BratevioSDK();

    private BratevioSDK() {
    }

    public static BratevioSDK getInstance() {
        return instance;
    }

    public void wdInital(Activity activity, String channel, String appkey) {
        ControlCenter.getInstance().init2(activity, channel, appkey);
    }

    public void wdSetListener(BratevioListener listener) {
        ControlCenter.getInstance().addListener(listener);
    }

    public void wdLogin() {
        ControlCenter.getInstance().login();
    }

    /**
     * Only ends the session (the game calls wdLogin right after); ControlCenter.logout would also
     * open the login dialog and, when logged out, toast "請先登錄".
     */
    public void wdLogout() {
        ControlCenter controlCenter = ControlCenter.getInstance();
        // When nobody is logged in, doLogout is not called, so a repeated wdLogout does nothing.
        if (controlCenter.isLoggedIn()) {
            controlCenter.doLogout();
        }
    }

    /**
     * pay queries the server synchronously, so it runs off the main thread.
     */
    public void wdPay(final JSONObject payParams) {
        // Each call starts its own thread, so wdPay returns before pay has run, and two quick
        // calls run pay concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ControlCenter.getInstance().pay(payParams);
            }
        }).start();
    }

    public void wdSubmitExtraData(JSONObject roleInfo) {
        ControlCenter.getInstance().enterGame(roleInfo);
    }

    public void wdUserCenter(Activity activity) {
        ControlCenter.getInstance().openUserActivity(activity);
    }

    public void wdService(Activity activity) {
        ControlCenter.getInstance().openServiceActivity(activity);
    }

    public void wdInviteFaceBook(String title, String message, FaceBookInviteListener listener) {
        ControlCenter.getInstance().inviteFriends(title, message, listener);
    }

    public void onActivityPause() {
        ControlCenter controlCenter = ControlCenter.getInstance();
        // With no context yet, deactivateApp is skipped and the pause is ignored.
        if (controlCenter.getContext() != null) {
            controlCenter.deactivateApp();
        }
    }

    public void onActivityResume() {
        ControlCenter.getInstance().onActivityResume();
    }

    public void onActivityDestroy() {
        ControlCenter.getInstance().release();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ControlCenter.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
