package com.rennonix.y3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.PayResult;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.platform.IListener;
import com.bratevio.sdk.inner.ui.UiState;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.bratevio.stub.SdkServerStub;
import com.facebook.internal.FacebookInitProvider;
import com.rennonix.sdk_template.Login;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the SDK server stand-in, points the app at it, and plays the host's and the game's part:
 * MainActivity is launched as the launcher would, and JS calls go through the interfaces that
 * MainActivity registers with the engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static SdkServerStub server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** What reached the SDK's listeners after the launch: "login:uid", "logout", "result:code", "submit", "pay:price". */
    protected final List<String> sdkEvents = new ArrayList<String>();

    @BeforeClass
    public static void startServer() {
        server = SdkServerStub.start(0);
        System.setProperty("bratevio.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new process: the SDK's singletons start over (shared preferences stay within a test). */
    @Before
    public void newProcess() throws Exception {
        setField(ControlCenter.class, null, "instance", null);
        setField(ControlUI.class, ControlUI.getInstance(), "loginDialog", null);
        setField(ControlUI.class, ControlUI.getInstance(), "loadingDialog", null);
        UiState.status = -1;
        server.overrides.clear();
        server.delayMillis = 0;
        Login login = Login.getInstance();
        setField(Login.class, login, "isInitSuccess", false);
        setField(Login.class, login, "isCallLogin", false);
        setField(Login.class, login, "m_loginParam", "");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        // A device has an Android id; an installed app is signed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};
        // On a device the system creates the manifest's providers; Facebook's initialises its SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** Launches MainActivity and waits for the SDK init to reach the game's listener. */
    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        recordSdkEvents();
        waitFor("init", new Callable<Boolean>() {
            public Boolean call() {
                return ControlCenter.getInstance().isInitialized();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void recordSdkEvents() {
        try {
            Field f = ControlCenter.class.getDeclaredField("listeners");
            f.setAccessible(true);
            ((List<IListener>) f.get(ControlCenter.getInstance())).add(new IListener() {
                public void onResult(int code, String msg) {
                    sdkEvents.add("result:" + code);
                }

                public void onInit() {
                }

                public void onLoginResult(LoginResult result) {
                    sdkEvents.add("login:" + result.getUid());
                }

                public void onLogout() {
                    sdkEvents.add("logout");
                }

                public void onPayResult(PayResult payResult) {
                    sdkEvents.add("pay:" + payResult.getPrice());
                }

                public void onSubmitExtraDataResult() {
                    sdkEvents.add("submit");
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Launches MainActivity; the game asks for a login and the player picks the visitor login. */
    protected void loginAsVisitor() {
        launch();
        game("loginNative", "");
        ShadowDialog.getLatestDialog().findViewById(uiUtils.getResId("com_bratevio_login_visitor", "id")).performClick();
        waitFor("loginNativeCallBack", new Callable<Boolean>() {
            public Boolean call() {
                return jsCalls().toString().contains("loginNativeCallBack#");
            }
        });
    }

    /** The game calls a native interface, as the engine does. */
    protected void game(String name, String message) {
        EgretNativeAndroid.current.externalInterfaces.get(name).callback(message);
        idle();
    }

    protected List<String> jsCalls() {
        return EgretNativeAndroid.current.jsCalls;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the server answers on OkHttp's threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Whether ControlUI's loading dialog is up: only a request's callback takes it down. */
    protected static boolean loading() {
        return getField(ControlUI.class, ControlUI.getInstance(), "loadingDialog") != null;
    }

    protected static Object getField(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
