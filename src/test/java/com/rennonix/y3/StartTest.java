package com.rennonix.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rennonix.sdk_template.Login;
import com.rennonix.sdk_template.YYData;
import android.view.KeyEvent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsGameViewAndInitReachesGame() {
        launch();
        EgretNativeAndroid engine = EgretNativeAndroid.current;
        assertSame(engine.getRootFrameLayout().getParent(), activity.findViewById(android.R.id.content));
        assertEquals(YYData.gameUrl, engine.gameUrl);
        assertTrue(engine.gameUrl.startsWith("https://"));
        assertEquals(true, getField(Login.class, Login.getInstance(), "isInitSuccess"));
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        game("sendToNative", "hello");
        assertEquals("sendToJS#Get message: hello", jsCalls().get(jsCalls().size() - 1));
        controller.pause();
        assertEquals("paused", engine.state);
        controller.resume();
        assertEquals("running", engine.state);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("exited", engine.state);
    }
}
