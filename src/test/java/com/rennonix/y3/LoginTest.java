/*
 * Drives the game's login flows end to end: the game calls loginNative, the SDK's dialog is
 * clicked or a sign-in result is fed in through ControlUI, and each login must reach the game as a
 * loginNativeCallBack JSON whose user id and token match the server's account. The tests cover a
 * login asked before init, visitor, email, Google and Facebook logins, automatic login on the next
 * start, a failed automatic login, and logout. A static counter gives each test its own Android
 * id, and restart simulates a new process while shared preferences stay.
 */
package com.rennonix.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.base.GoogleUserInfo;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.facebook.FacebookActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {
    /**
     * Static because JUnit makes a new instance per test; it counts across the class, giving ids
     * "device1", "device2" and so on.
     */
    private static int devices;

    /** Each test runs on a device of its own, so its visitor account is new. */
    @Before
    public void newDevice() {
        devices++;
        // JUnit runs AppTestBase's @Before first, so this replaces the fixed Android id set there.
        device();
    }

    private static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device" + devices);
    }

    @Test
    public void loginAskedBeforeInitIsReplayedAfterIt() {
        // Only create() runs, so the SDK init has not finished when the game asks for a login; the
        // request must be kept and replayed once the rest of the lifecycle runs.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertFalse(ControlCenter.getInstance().isInitialized());
        EgretNativeAndroid.current.externalInterfaces.get("loginNative").callback("");
        controller.start().postCreate(null).resume().visible();
        waitFor("the login dialog", new Callable<Boolean>() {
            public Boolean call() {
                return loginDialog() != null;
            }
        });
        assertTrue(ControlCenter.getInstance().isInitialized());
        // Exactly one dialog shows the replayed request opened the login once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void visitorLoginFromDialogReachesGameAndEmptyFieldsAreRefused() throws Exception {
        launch();
        game("loginNative", "");
        Dialog dialog = loginDialog();
        for (String option : new String[] {"visitor", "email", "google", "facebook"}) {
            assertNotNull(option, view(dialog, "com_bratevio_login_" + option));
        }
        view(dialog, "com_bratevio_login_email").performClick();
        // An empty account or an empty password must each bring the refusal toast and leave the
        // dialog open.
        String[][] refused = {{"", "pass123"}, {"a@mail.test", ""}};
        for (String[] r : refused) {
            ((EditText) view(dialog, "com_bratevio_login_username")).setText(r[0]);
            ((EditText) view(dialog, "com_bratevio_login_password")).setText(r[1]);
            view(dialog, "com_bratevio_login_submit").performClick();
            idle();
            assertEquals("請輸入帳號和密碼", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // The pause lets any request a refused submit might have sent come back; the event list
        // must still be empty.
        Thread.sleep(300);
        idle();
        assertEquals("no request, no login", "[]", sdkEvents.toString());
        JSONObject cb = click(dialog, "com_bratevio_login_visitor");
        Map<String, String> account = server.accounts.get(cb.getString("userId"));
        assertEquals(account.get("token"), cb.getString("token"));
        // The server stored this test's device id, so the account was made for this device.
        assertEquals("device" + devices, account.get("deviceid"));
    }

    @Test
    public void emailLoginWithUpgradedAccountAndFailedAutoLogin() throws Exception {
        launch();
        game("loginNative", "");
        String uid = click(loginDialog(), "com_bratevio_login_visitor").getString("userId");
        String email = "a" + uid + "@mail.test";
        // result() clears the shared Done before each call, so the wait below watches only this
        // call.
        NetworkManager.getInstance().upgradeAccount(email, "pass123", "pass123", result());
        waitFor("upgrade", done);
        assertEquals("ok", done.result);
        // The member centre's switch account.
        ControlCenter.getInstance().logout();
        idle();
        Dialog dialog = loginDialog();
        view(dialog, "com_bratevio_login_email").performClick();
        ((EditText) view(dialog, "com_bratevio_login_username")).setText(email);
        ((EditText) view(dialog, "com_bratevio_login_password")).setText("pass123");
        JSONObject cb = click(dialog, "com_bratevio_login_submit");
        assertEquals(uid, cb.getString("userId"));
        assertEquals(server.accounts.get(uid).get("token"), cb.getString("token"));

        // The password changes elsewhere; the next start's auto-login fails and opens LOGIN_MAIN.
        NetworkManager.getInstance().changePassword("pass123", "pass456", "pass456", result());
        waitFor("password change", done);
        assertEquals("ok", done.result);
        // Shared preferences survive restart, so the saved email login with the old password is
        // tried automatically and fails; sdkEvents was cleared, so -200 is the only event after
        // the restart.
        restart();
        // Clearing the dialog record means loginDialog can only find a dialog opened after the
        // restart.
        ShadowDialog.reset();
        game("loginNative", "");
        waitFor("the login dialog", new Callable<Boolean>() {
            public Boolean call() {
                return loginDialog() != null;
            }
        });
        assertEquals("[result:-200]", sdkEvents.toString());
    }

    @Test
    public void savedLoginTypeLogsInAgainOnNextStart() throws Exception {
        launch();
        game("loginNative", "");
        String uid = click(loginDialog(), "com_bratevio_login_visitor").getString("userId");
        restart();
        ShadowDialog.reset();
        game("loginNative", "");
        assertEquals(uid, waitCallback(0).getString("userId"));
        // No dialog at all means the login came from the saved login type alone.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void googleReachesSignInAndItsResultLogsIn() throws Exception {
        launch();
        game("loginNative", "");
        view(loginDialog(), "com_bratevio_login_google").performClick();
        // Without Google Play services the click ends in result -200 and this toast; the sign-in
        // outcome is then fed in through onGoogleLogin.
        waitFor("google result", new Callable<Boolean>() {
            public Boolean call() {
                return sdkEvents.contains("result:-200");
            }
        });
        assertEquals("GooglePlay Service is not available", ShadowToast.getTextOfLatestToast());
        ControlUI.getInstance().onGoogleLogin(new GoogleUserInfo("Ann", "A", "Ann", "ann@gmail.test",
                "g" + devices, "idtoken", "code", null, null));
        JSONObject cb = waitCallback(0);
        Map<String, String> account = server.accounts.get(cb.getString("userId"));
        // The Google id is per test, so the account is new and bound to it.
        assertEquals("g" + devices, account.get("googleid"));
        assertEquals(account.get("token"), cb.getString("token"));
    }

    @Test
    public void facebookReachesSignInAndItsResultLogsIn() throws Exception {
        launch();
        game("loginNative", "");
        view(loginDialog(), "com_bratevio_login_facebook").performClick();
        idle();
        // The click must start FacebookActivity; its outcome is then passed to onFacebookLogin as
        // the sign-in would.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        ControlUI.getInstance().onFacebookLogin("fb" + devices, "fbtoken");
        JSONObject cb = waitCallback(0);
        Map<String, String> account = server.accounts.get(cb.getString("userId"));
        assertEquals("fb" + devices, account.get("fbid"));
        assertEquals("fb" + devices, cb.getString("fbId"));
        assertEquals(account.get("token"), cb.getString("token"));
    }

    @Test
    public void logoutGivesExactlyOneFreshSession() throws Exception {
        launch();
        game("loginNative", "");
        String uid = click(loginDialog(), "com_bratevio_login_visitor").getString("userId");
        ShadowDialog.reset();
        game("logoutNative", "");
        // After logout the same uid logs in again without a dialog, as the second callback.
        assertEquals(uid, waitCallback(1).getString("userId"));
        Thread.sleep(300);
        idle();
        // After a pause there must still be only two callbacks and one login per session, with
        // neither form of the toast checked below.
        assertEquals(2, callbacks().size());
        assertEquals("[login:" + uid + ", logout, login:" + uid + "]", sdkEvents.toString());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowToast.showedToast("請先登錄！") || ShadowToast.showedToast("请先登錄！"));
    }

    // ---- helpers ----

    private final Done done = new Done();

    private static class Done implements Callable<Boolean> {
        /**
         * volatile so a result written on another thread is seen by waitFor's polling.
         */
        volatile String result;

        public Boolean call() {
            return result != null;
        }
    }

    private ResultCallback<JSONObject> result() {
        done.result = null;
        return new ResultCallback<JSONObject>() {
            public void onSuccess(JSONObject o) {
                done.result = "ok";
            }

            public void onFailure(int code, String msg, String extra) {
                // The failure message is kept so the "ok" assertion shows why a call failed.
                done.result = msg;
            }
        };
    }

    private Dialog loginDialog() {
        // The latest dialog counts only while showing and holding the visitor button; otherwise
        // null, so waits keep polling.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && view(d, "com_bratevio_login_visitor") != null ? d : null;
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(uiUtils.getResId(id, "id"));
    }

    /** Clicks a view of the login dialog and waits for the login to reach the game. */
    private JSONObject click(Dialog dialog, String id) throws Exception {
        // Counting first means the wait is for the callback this click causes, not an earlier one.
        int n = callbacks().size();
        view(dialog, id).performClick();
        return waitCallback(n);
    }

    private JSONObject waitCallback(final int index) throws Exception {
        waitFor("loginNativeCallBack", new Callable<Boolean>() {
            public Boolean call() {
                return callbacks().size() > index;
            }
        });
        return new JSONObject(callbacks().get(index));
    }

    private List<String> callbacks() {
        List<String> out = new ArrayList<String>();
        for (String s : jsCalls()) {
            if (s.startsWith("loginNativeCallBack#")) {
                // Keeps only login callbacks and strips the prefix, so "loginNativeCallBack#{...}"
                // yields "{...}".
                out.add(s.substring("loginNativeCallBack#".length()));
            }
        }
        return out;
    }

    /** A new process: the activity goes away, the SDK starts over, the launcher starts the game. */
    private void restart() throws Exception {
        controller.pause().stop().destroy();
        // newProcess resets the SDK singletons and sets the Android id back to its fixed value, so
        // device() restores this test's id before relaunch.
        newProcess();
        device();
        sdkEvents.clear();
        launch();
    }
}
