/*
 * Drives the user centre end to end under Robolectric. A visitor logs in, and the game's
 * skipMemberCenterNative request makes the host activity start UserActivity. The test builds that
 * intent into a live activity, clicks views looked up by resource name, and checks titles, toasts
 * and the account map the inherited server object keeps under uid. The fields centreController,
 * centre and uid are shared by the helpers, so loginAsVisitor (directly or through openCentre) has
 * to run before anything reads uid. Each click idles the main looper so posted UI work lands
 * before the assertions, and later replies are awaited through waitFor with a Callable.
 */
package com.rennonix.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.sdk.inner.activity.UserActivity;
import com.bratevio.sdk.inner.fragment.account.BindPhoneFragment;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

public class MemberCentreTest extends AppTestBase {
    /**
     * Kept beside centre so a test can drive pause, stop and destroy itself and leave the centre
     * while a request is still out; each open replaces both.
     */
    private ActivityController<UserActivity> centreController;
    private UserActivity centre;
    /**
     * The userId from the latest loginNativeCallBack, set by the loginAsVisitor override and used
     * as the key into server.accounts.
     */
    private String uid;

    @After
    public void newAccounts() {
        server.accounts.clear();
        server.smsCodes.clear();
    }

    @Test
    public void centreShowsServerAccountNameBackAndCloseFinish() {
        openCentre();
        // The label is the fixed prefix followed by the username the server holds for this
        // account; openCentreLoggedIn already waited for it to move past the bare prefix.
        assertEquals("帳號：" + server.accounts.get(uid).get("username"), text("com_bratevio_center_acc"));
        // Back on a sub-page returns to the menu; on the menu it finishes, as close does anywhere.
        click("com_bratevio_center_bindp");
        assertEquals("綁定手機號", text("com_bratevio_center_title"));
        click("com_bratevio_center_back");
        assertEquals("個人中心", text("com_bratevio_center_title"));
        assertFalse(centre.isFinishing());
        click("com_bratevio_center_back");
        assertTrue(centre.isFinishing());
        // The login from the first openCentre is kept because activity is no longer null, so this
        // builds a new UserActivity and centre now points at it.
        openCentre();
        click("com_bratevio_center_bindp");
        click("com_bratevio_center_close");
        assertTrue(centre.isFinishing());
    }

    @Test
    public void upgradeFormRefusesMismatchedOrInvalidPasswords() {
        openCentre();
        click("com_bratevio_center_updata");
        assertEquals("升級賬號", text("com_bratevio_center_title"));
        // Both passwords are six characters, so the mismatch is the one rule this submit breaks.
        submitUpgrade("ann@example.com", "abc123", "abc124");
        assertEquals("密碼不一致！", ShadowToast.getTextOfLatestToast());
        // The passwords match but are three characters long, which breaks the 6 to 16 rule named
        // in the toast.
        submitUpgrade("ann@example.com", "abc", "abc");
        assertEquals("密碼必須為6-16位字母或數字！", ShadowToast.getTextOfLatestToast());
        // No request: the loading dialog that precedes it never showed.
        assertNull(getField(ControlUI.class, ControlUI.getInstance(), "loadingDialog"));
        // isbind still "0" on the server confirms that neither refused submit changed the account.
        assertEquals("0", server.accounts.get(uid).get("isbind"));
    }

    @Test
    public void upgradeThenSwitchAccountAndTheEmailLogsIn() {
        openCentre();
        // A visitor account cannot change its password before the upgrade.
        click("com_bratevio_center_changepsd");
        assertEquals("當前帳號類型無法修改密碼，請先升級帳號。", ShadowToast.getTextOfLatestToast());
        assertEquals("個人中心", text("com_bratevio_center_title"));

        click("com_bratevio_center_updata");
        submitUpgrade("ann@example.com", "abc123", "abc123");
        // The upgrade goes to the server and its success toast arrives later, so it is polled
        // rather than asserted right after the click.
        waitFor("upgrade toast", toast("賬戶升級成功"));
        // The server now marks the account bound and stores the new email under the same uid.
        assertEquals("1", server.accounts.get(uid).get("isbind"));
        assertEquals("ann@example.com", server.accounts.get(uid).get("email"));
        // Advances the main looper clock by one second so delayed posts due in that time run; the
        // form's return to the menu is checked after it.
        idleFor(1);
        assertEquals("個人中心", text("com_bratevio_center_title"));

        // Switch account: "取消" keeps the session; "確定" logs out, closes the centre, opens LOGIN_MAIN.
        click("com_bratevio_center_swich");
        // In this dialog the positive button is the one that keeps the session: afterwards the
        // centre is still open and no logout event was recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(centre.isFinishing());
        assertFalse(sdkEvents.contains("logout"));
        click("com_bratevio_center_swich");
        // The neutral button is the one that logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(centre.isFinishing());
        assertTrue(sdkEvents.toString(), sdkEvents.contains("logout"));
        // After logout, ControlCenter no longer reports a bound phone.
        assertFalse(ControlCenter.getInstance().isPhoneBound());
        // The newest dialog is the login dialog opened by the switch; the upgraded email and
        // password are typed into it.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(uiUtils.getResId("com_bratevio_login_email", "id")).performClick();
        ((EditText) login.findViewById(uiUtils.getResId("com_bratevio_login_username", "id"))).setText("ann@example.com");
        ((EditText) login.findViewById(uiUtils.getResId("com_bratevio_login_password", "id"))).setText("abc123");
        login.findViewById(uiUtils.getResId("com_bratevio_login_submit", "id")).performClick();
        // loginCallbacks counts loginNativeCallBack calls, so 2 means the visitor login at the
        // start plus this email login.
        waitFor("email login", new Callable<Boolean>() {
            public Boolean call() {
                return loginCallbacks() == 2;
            }
        });
        // The email login resolves to the same userId, so the upgrade kept the visitor's account
        // rather than making a new one.
        assertEquals(uid, lastLogin().optString("userId"));
        assertEquals("ann@example.com", lastLogin().optString("email"));
    }

    @Test
    public void bindPhoneListsAreaCodesSendsCodeCountsDownAndShowsBoundNumber() {
        openCentre();
        click("com_bratevio_center_bindp");
        BindPhoneFragment bind = bindFragment();
        // Opens the area-code list; the popup is read from the fragment's private morePopup field
        // by reflection.
        click("com_bratevio_user_bindp_quhaoxuanze");
        PopupWindow popup = (PopupWindow) getField(BindPhoneFragment.class, bind, "morePopup");
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        ListAdapter codes = list.getAdapter();
        String[] expected = {"澳大利亞+61", "澳門+853", "新加坡+65", "馬來西亞+60", "香港+852", "臺灣+886"};
        assertEquals(expected.length, codes.getCount());
        TextView hongKong = null;
        for (int i = 0; i < expected.length; i++) {
            View row = codes.getView(i, null, list);
            // Each row is a ViewGroup whose second child is a ViewGroup holding the label as its
            // first child; a change to the row layout breaks this cast chain.
            TextView label = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
            assertEquals(expected[i], label.getText().toString());
            // Index 4 is the 香港+852 row in expected.
            if (i == 4) hongKong = label;
        }
        // Tapping the label closes the popup and copies its text into the area-code field.
        hongKong.performClick();
        assertFalse(popup.isShowing());
        assertEquals("香港+852", text("com_bratevio_user_bindp_quhao"));

        click("com_bratevio_user_bindp_getcode");
        // With the phone field empty, the code request is refused by a toast.
        assertEquals("請輸入手機!", ShadowToast.getTextOfLatestToast());
        edit("com_bratevio_user_bindp_phone", "912345678");
        click("com_bratevio_user_bindp_getcode");
        final TextView getcode = (TextView) view("com_bratevio_user_bindp_getcode");
        // The button is disabled once the countdown starts; the sent toast is checked after that.
        waitFor("countdown starts", new Callable<Boolean>() {
            public Boolean call() {
                return !getcode.isEnabled();
            }
        });
        assertEquals("驗證碼已發送", ShadowToast.getTextOfLatestToast());
        final String first = getcode.getText().toString();
        // The pattern accepts 100 to 119 seconds, since some ticks may pass before the label is
        // read.
        assertTrue(first, first.matches("1[01][0-9]秒"));
        // Labels compare as strings; for three-digit counts a lower count sorts lower, e.g. "118秒"
        // before "119秒", so this waits for at least one tick.
        waitFor("countdown", new Callable<Boolean>() {
            public Boolean call() {
                return getcode.getText().toString().compareTo(first) < 0;
            }
        });
        ((Timer) getField(BindPhoneFragment.class, bind, "timer")).cancel();

        // "0" is not the stored code, so the server refuses and phoneNumber stays empty.
        edit("com_bratevio_user_bindp_code", "0");
        click("com_bratevio_user_bindp_bind");
        waitFor("wrong code refused", toast("驗證碼錯誤"));
        assertEquals("", server.accounts.get(uid).get("phoneNumber"));

        // The server keeps each sent code under its phone number, so the right one is read back
        // from smsCodes.
        edit("com_bratevio_user_bindp_code", server.smsCodes.get("912345678"));
        click("com_bratevio_user_bindp_bind");
        waitFor("bound", toast("手機綁定成功"));
        assertEquals("912345678", server.accounts.get(uid).get("phoneNumber"));
        // The area code is stored without the plus sign: "852" from the selected "香港+852".
        assertEquals("852", server.accounts.get(uid).get("areaCode"));
        // Once the phone is bound, the entry layout is hidden and the status layout is shown; the
        // phone line reads areaCode-phone, here 852-912345678.
        assertEquals(View.GONE, view("com_bratevio_user_bindp_ll").getVisibility());
        assertEquals(View.VISIBLE, view("com_bratevio_user_bindp_ll1").getVisibility());
        assertEquals("當前狀態：已綁定", text("com_bratevio_user_bindp_zhuangtai"));
        assertEquals("綁定手機：852-912345678", text("com_bratevio_user_bindp_shouji"));
    }

    @Test
    public void changePasswordNeedsTheRightOldPassword() {
        loginAsVisitor();
        // The visitor account is changed on the server to look upgraded, with an email, a known
        // password and isbind "1". This happens before the centre loads it, so the change-password
        // page opens instead of the visitor refusal.
        Map<String, String> acc = server.accounts.get(uid);
        acc.put("email", "bob@example.com");
        acc.put("password", "old123");
        acc.put("isbind", "1");
        // loginAsVisitor already ran, so the centre is opened without a second login.
        openCentreLoggedIn();
        click("com_bratevio_center_changepsd");
        assertEquals("修改密碼", text("com_bratevio_center_title"));

        submitChange("old123", "new456", "new457");
        assertEquals("新密碼不一致", ShadowToast.getTextOfLatestToast());
        submitChange("bad999", "new456", "new456");
        // A wrong old password reaches the server, which refuses it; the stored password is
        // unchanged and the old-password field keeps what was typed.
        waitFor("server refusal", toast("舊密碼錯誤"));
        assertEquals("old123", acc.get("password"));
        assertEquals("bad999", text("com_bratevio_user_changepsd_psd"));

        submitChange("old123", "new456", "new456");
        waitFor("changed", toast("密碼修改成功"));
        assertEquals("new456", acc.get("password"));
        // After a successful change, the new-password field is emptied.
        assertEquals("", text("com_bratevio_user_changepsd_psd1"));
        idleFor(1);
        assertEquals("個人中心", text("com_bratevio_center_title"));
    }

    @Test
    public void accountReplyWithoutDataEndsTheLoadingWithAMessage() {
        loginAsVisitor();
        // overrides replaces the get_username reply with one that has a code and message but no
        // data.
        server.overrides.put("get_username", "{\"code\":200,\"msg\":\"ok\"}");
        game("skipMemberCenterNative", "");
        // The activity is built directly because openCentreLoggedIn would wait for the account
        // label to fill, which never happens with this reply.
        centre = Robolectric.buildActivity(UserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor("message", toast("獲取賬號信息出錯。"));
        // loading() being false shows that the loading dialog was ended on this error path too.
        assertFalse(loading());
        assertEquals("帳號：", text("com_bratevio_center_acc"));
    }

    @Test
    public void leavingBeforeTheRepliesArriveStillEndsTheirWork() {
        openCentre();
        // Every reply is held back 300 ms, so the activity can be destroyed while each request is
        // still out.
        server.delayMillis = 300;
        click("com_bratevio_center_updata");
        submitUpgrade("cy@example.com", "abc123", "abc123");
        // The upgrade still lands: isbind becomes "1" on the server after the centre is gone.
        leaveThenWaitFor("upgrade", "1", "isbind");

        openCentreLoggedIn();
        click("com_bratevio_center_bindp");
        edit("com_bratevio_user_bindp_phone", "923456789");
        final TextView getcode = (TextView) view("com_bratevio_user_bindp_getcode");
        BindPhoneFragment bind = bindFragment();
        click("com_bratevio_user_bindp_getcode");
        // Leaves right after asking for a code; the old fragment's button still turns disabled
        // when the reply arrives.
        centreController.pause().stop().destroy();
        waitFor("countdown after leaving", new Callable<Boolean>() {
            public Boolean call() {
                return !getcode.isEnabled();
            }
        });
        ((Timer) getField(BindPhoneFragment.class, bind, "timer")).cancel();

        openCentreLoggedIn();
        click("com_bratevio_center_bindp");
        edit("com_bratevio_user_bindp_phone", "923456789");
        // The code sent by the request made before leaving is read back from the server.
        edit("com_bratevio_user_bindp_code", server.smsCodes.get("923456789"));
        click("com_bratevio_user_bindp_bind");
        leaveThenWaitFor("binding", "923456789", "phoneNumber");
        // ControlCenter reports a bound phone even though the activity that asked was destroyed
        // before the reply.
        assertTrue(ControlCenter.getInstance().isPhoneBound());

        openCentreLoggedIn();
        click("com_bratevio_center_changepsd");
        // The upgrade above set the password to abc123, so bad999 is refused and the stored
        // password stays abc123.
        submitChange("bad999", "new456", "new456");
        leaveThenWaitFor("refused change", "abc123", "password");
        openCentreLoggedIn();
        click("com_bratevio_center_changepsd");
        submitChange("abc123", "new456", "new456");
        leaveThenWaitFor("change", "new456", "password");
    }

    // ---- helpers ----

    /** Closes the centre while its request runs; the reply still ends the loading, and the account holds value. */
    private void leaveThenWaitFor(String what, final String value, final String field) {
        // A request must still be out when the centre is destroyed; otherwise the reply arrived
        // while it was open and the wait proves nothing.
        assertTrue(loading());
        centreController.pause().stop().destroy();
        waitFor(what + " after leaving", new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the loading dialog has ended and the server field already holds
                // the expected value.
                return !loading() && value.equals(server.accounts.get(uid).get(field));
            }
        });
    }

    private void openCentre() {
        // Logs in only on the first open in a test; later calls reuse the session, so uid stays
        // the same account.
        if (activity == null) loginAsVisitor();
        openCentreLoggedIn();
    }

    @Override
    protected void loginAsVisitor() {
        // After the base login, uid is taken from the newest login callback so the tests can find
        // this account on the server.
        super.loginAsVisitor();
        uid = lastLogin().optString("userId");
    }

    private void openCentreLoggedIn() {
        // The game's request makes the host activity start UserActivity; the next started intent
        // is checked for that target and built through setup, which takes it from create to
        // resumed and visible.
        game("skipMemberCenterNative", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        centreController = Robolectric.buildActivity(UserActivity.class, intent).setup();
        centre = centreController.get();
        // The label holds the bare prefix until the account reply arrives, so this wait returns
        // once the username is filled in.
        waitFor("account name", new Callable<Boolean>() {
            public Boolean call() {
                return !"帳號：".equals(text("com_bratevio_center_acc"));
            }
        });
    }

    private int loginCallbacks() {
        // Counts entries in jsCalls that begin with loginNativeCallBack#, one per login reported
        // to the game.
        int n = 0;
        for (String call : jsCalls()) {
            if (call.startsWith("loginNativeCallBack#")) n++;
        }
        return n;
    }

    private JSONObject lastLogin() {
        // Takes the JSON after the first '#' of the last login callback. With no such call, last
        // stays empty, new JSONObject throws, and the test fails with an AssertionError.
        String last = "";
        for (String call : jsCalls()) {
            if (call.startsWith("loginNativeCallBack#")) last = call.substring(call.indexOf('#') + 1);
        }
        try {
            return new JSONObject(last);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void submitUpgrade(String email, String psd, String psd1) {
        edit("com_bratevio_user_update_email", email);
        edit("com_bratevio_user_update_psd", psd);
        edit("com_bratevio_user_update_psd1", psd1);
        click("com_bratevio_user_update_update");
    }

    private void submitChange(String old, String psd, String psd1) {
        edit("com_bratevio_user_changepsd_psd", old);
        edit("com_bratevio_user_changepsd_psd1", psd);
        edit("com_bratevio_user_changepsd_psd2", psd1);
        click("com_bratevio_user_changepsd_change");
    }

    private BindPhoneFragment bindFragment() {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof BindPhoneFragment) return (BindPhoneFragment) f;
        }
        return null;
    }

    private View view(String id) {
        // Resource names are turned into ids with uiUtils.getResId under type id, then looked up
        // in the centre.
        return centre.findViewById(uiUtils.getResId(id, "id"));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void edit(String id, String value) {
        ((EditText) view(id)).setText(value);
    }

    private void click(String id) {
        // Idling after the click runs any work the click handler posted to the main looper before
        // the caller asserts.
        view(id).performClick();
        idle();
    }

    private static Callable<Boolean> toast(final String text) {
        // A wait condition that holds once the latest toast has exactly this text.
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by whole seconds, running the posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
