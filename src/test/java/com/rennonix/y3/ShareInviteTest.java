package com.rennonix.y3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.bratevio.sdk.inner.platform.ControlCenter;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 6 to 9: Facebook share and invite, LINE invite, open URL. */
public class ShareInviteTest extends AppTestBase {

    private String lastJs() {
        return jsCalls().get(jsCalls().size() - 1);
    }

    @Test
    public void shareShowsDialogForLinkAndSuccessReachesGame() throws Exception {
        // INTERNET is a normal permission: a device grants it at install time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        loginAsVisitor();
        game("fbShareNative", "https://game.example/event?id=7");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Bundle args = NativeProtocol.getMethodArgumentsFromIntent(started.intent);
        assertEquals("feed", args.getString("action"));
        assertEquals("https://game.example/event?id=7", args.getBundle("params").getString("link"));
        Intent result = NativeProtocol.createProtocolResultIntent(started.intent, new Bundle(), null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("fbShareNativeCallBack#{\"ret\":1}", lastJs());
    }

    @Test
    public void inviteOpensFriendFinderAfterFacebookLoginAndReportsIt() throws Exception {
        loginAsVisitor();
        AccessToken.setCurrentAccessToken(null);
        game("fbInviteNative", "來玩|一起打怪");
        // No Facebook token: the Facebook login comes first; the host returns a token.
        ShadowActivity.IntentForResult fbLogin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), fbLogin.intent.getComponent().getClassName());
        Object request = fbLogin.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("public_profile", "user_friends", "email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Class<?> resultClass = Class.forName("com.facebook.login.LoginClient$Result");
        Method tokenResult = resultClass.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent loginResult = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(activity).receiveResult(fbLogin.intent, Activity.RESULT_OK, loginResult);
        idle();

        ShadowActivity.IntentForResult finder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, finder.intent.getAction());
        assertEquals("https://fb.gg/me/friendfinder/" + FacebookSdk.getApplicationId(), finder.intent.getDataString());
        final int invites = server.invites.size();
        shadowOf(activity).receiveResult(finder.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("fbInviteNativeCallBack#{\"ret\":1}", lastJs());
        waitFor("invite report", new Callable<Boolean>() {
            public Boolean call() {
                return server.invites.size() == invites + 1;
            }
        });
        Map<String, String> invite = server.invites.get(invites);
        assertEquals("來玩", invite.get("title"));
        assertEquals("一起打怪", invite.get("message"));
        assertEquals("fb-user", invite.get("fbuid"));
        assertEquals("fb-token", invite.get("token"));
        assertEquals(FacebookSdk.getApplicationId(), invite.get("fbappid"));
        assertEquals(ControlCenter.getInstance().getSessionData().userInfo.getUid(), invite.get("uid"));

        // With a token the friend finder opens at once; a cancel reaches the game as ret 0.
        game("fbInviteNative", "來玩|再來");
        finder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("https://fb.gg/me/friendfinder/" + FacebookSdk.getApplicationId(), finder.intent.getDataString());
        Object callbacks = getField(CallbackManagerImpl.class,
                getField(ControlCenter.class, ControlCenter.getInstance(), "callbackManager"), "callbacks");
        Object registered = ((Map<?, ?>) callbacks).get(finder.requestCode);
        ((FacebookCallback<?>) getField(registered.getClass(), registered, "val$callback")).onCancel();
        idle();
        assertEquals("fbInviteNativeCallBack#{\"ret\":0}", lastJs());
        assertEquals(invites + 1, server.invites.size());
    }

    @Test
    public void inviteWithBadMessageShowsTipAndWithoutLoginFails() {
        launch();
        game("fbInviteNative", "來玩|一起打怪");
        assertEquals("fbInviteNativeCallBack#{\"ret\":0}", lastJs());
        game("fbInviteNative", "");
        assertEquals("传入参数有误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        game("fbInviteNative", "Hi|");
        assertEquals("传入的参数少于两个", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lineInviteStartsLineWithEncodedText() {
        launch();
        game("inviteLineNative", "一起玩 Y3 & win!");
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/%E4%B8%80%E8%B5%B7%E7%8E%A9+Y3+%26+win%21", line.getDataString());
    }

    @Test
    public void openNativeUrlStartsView() {
        launch();
        game("openNativeUrl", "https://game.example/news?id=3");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news?id=3", view.getDataString());
    }
}
