/*
 * Hosts an Egret native game runtime in an Android activity and bridges it to the Login and
 * Purchase SDK singletons. onCreate checks OpenGL ES support, configures the runtime, gives both
 * SDKs a shared Handler, registers the named interfaces that JS can call, then loads
 * YYData.gameUrl and shows the runtime's layout. Each JS call reaches a callback that passes its
 * raw message string to an SDK method. Data goes back to JS when a what=10002 Message carrying a
 * "funcName#params" String reaches the Handler. Lifecycle, key and activity-result events are
 * relayed to Login and to the runtime.
 */
package com.rennonix.y3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.rennonix.sdk_template.Login;
import com.rennonix.sdk_template.Purchase;
import com.rennonix.sdk_template.YYData;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    private Login m_login = Login.getInstance();
    private Purchase m_purchase = Purchase.getInstance();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so messages posted from any thread are handled there. Both SDKs receive
     * this same Handler in onCreate.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 10002: message to be forwarded to the JS side
            if (msg.what == 10002) {
                // msg.obj must be a String: any other type throws ClassCastException here, and
                // null makes the split in JavaToTS throw NullPointerException.
                String msgData = (String)msg.obj;
                JavaToTS(msgData);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);
        // On this early return the SDKs are not initialized and no interfaces are registered.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // These config fields are all assigned before initialize is called below.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = false;
        nativeAndroid.config.useCutout = true;

        // Both SDKs share mHandler, so either one can deliver 10002 messages to JS. They are
        // initialized before the interfaces that call into them are registered.
        m_login.initSDK(this,mHandler);
        m_purchase.initSDK(this,mHandler);

        /**
         * 监听js发送给native的接口的调用，后面通过callExternalInterface()方法回调给到js
         */
        setExternalInterfaces();
        /**
         * 监听ts传给java的接口
         */
        TStoJavaListen();


        // Every interface is registered before initialize loads the game URL. If initialize fails,
        // no content view is set.
        if (!nativeAndroid.initialize(YYData.gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(nativeAndroid.getRootFrameLayout());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // msgData has the form "funcName#params"
    private void JavaToTS(String msgData) {
        // msgData must contain a '#', because plist[1] is read unguarded. Everything after the
        // first '#' is passed on, so "pay#ok#1" sends "ok#1".
        String[] plist = msgData.split("#", 2);
        // With split limit 2, the params keep any further '#', and an empty tail gives an empty
        // string.
        String funcName = plist[0];
        String params2 = plist[1];
        // print adds no newline, so these two outputs and later ones run together on one stdout
        // line.
        System.out.print("JavaToTS funcName = " + funcName);
        System.out.print("JavaToTS params2 = " + params2);
        nativeAndroid.callExternalInterface(funcName, params2);
    }

    /**
     * Each name must match the string the JS side uses when calling native. Every callback passes
     * the message unchanged to one SDK method, so any parsing is done by the SDK.
     */
    private void TStoJavaListen() {
        nativeAndroid.setExternalInterface("loginNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "loginNative Get message: " + message);
                m_login.login(message);
            }
        });

        nativeAndroid.setExternalInterface("logoutNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The log text says switchAccountNative, not logoutNative, so search the logs
                // under that text.
                Log.d(TAG, "switchAccountNative Get message: " + message);
                m_login.logoutNative(message);
            }
        });

        nativeAndroid.setExternalInterface("roleCreateNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "roleCreateNative Get message: " + message);
                m_login.roleCreateUp(message);
            }
        });

        nativeAndroid.setExternalInterface("roleEnterNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "roleEnterNative Get message: " + message);
                m_login.roleEnter(message);
            }
        });

        nativeAndroid.setExternalInterface("roleUpNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "roleUpNative Get message: " + message);
                m_login.roleLevelUp(message);
            }
        });

        nativeAndroid.setExternalInterface("upDataNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "upDataNative Get message: " + message);
                m_login.upDataNative(message);
            }
        });

        // buyNative is the only interface that goes to Purchase; all the others call Login or only
        // log.
        nativeAndroid.setExternalInterface("buyNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "buy Get message: " + message);
                m_purchase.buy(message);
            }
        });


        nativeAndroid.setExternalInterface("fbShareNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "fbShareUrlNative Get message: " + message);
                m_login.shareLinkContent(message);
            }
        });

        nativeAndroid.setExternalInterface("fbInviteNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "fbInviteNative Get message: " + message);
                m_login.inviteFriend(message);
            }
        });


        nativeAndroid.setExternalInterface("inviteLineNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "fbInviteLineNative Get message: " + message);
                m_login.inviteLine(message);
            }
        });


        // Only logs the message and calls no SDK, so JS can write to logcat through it.
        nativeAndroid.setExternalInterface("printLogNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "printLogNative Get message: " + message);
            }
        });


        nativeAndroid.setExternalInterface("openNativeUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The log text reuses printLogNative, so openNativeUrl calls appear in the logs
                // under that name.
                Log.d(TAG, "printLogNative Get message: " + message);
                m_login.openUrl(message);
            }
        });

        nativeAndroid.setExternalInterface("skipMemberCenterNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "skipMemberCenterNative Get message: " + message);
                m_login.skipMemberCenter(message);
            }
        });

        nativeAndroid.setExternalInterface("skipServiceCenterNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "skipServiceCenterNative Get message: " + message);
                m_login.skipServiceCenter(message);
            }
        });


    }

    @Override
    protected void onPause() {
        // Login is told about the pause before super.onPause, and the runtime is paused last.
        m_login.onPause();
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        // Resume follows the same order: Login first, then super, then the runtime.
        m_login.onResume();
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After exitGame the event still goes to Login and to super, so the platform's default
            // back handling also runs.
            nativeAndroid.exitGame();
        }
        m_login.onKeyDown(keyCode,event);
        return super.onKeyDown(keyCode, event);
    }

    private void setExternalInterfaces() {
        // Echoes whatever JS sends back to it through sendToJS with a prefix, so "hi" returns as
        // "Get message: hi".
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });


        // Names starting with '@' are runtime state and error channels. All three are only logged,
        // at error level.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Login is told before super.onDestroy. The runtime gets no call here.
        m_login.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to Login whatever its requestCode, before the default handling
        // in super.
        m_login.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
