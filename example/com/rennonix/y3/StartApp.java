package com.rennonix.y3;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.bratevio.sdk.inner.ui.uiUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (mvn -q -Pstart test): launches MainActivity as a device would, with the SDK server
 * stand-in, and plays the game's part: it asks for a login, picks the visitor login in the SDK's
 * dialog and prints what reaches the game's JS side and the SDK's results. The screen with the
 * login dialog is saved to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        System.out.println("[start] MainActivity started, game view set, SDK initialised");
        game("loginNative", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        screenshot(dialog.getWindow().getDecorView(), new File("target/start-screen.png"));
        dialog.findViewById(uiUtils.getResId("com_bratevio_login_visitor", "id")).performClick();
        waitFor("loginNativeCallBack", new Callable<Boolean>() {
            public Boolean call() {
                return jsCalls().toString().contains("loginNativeCallBack");
            }
        });
        game("roleEnterNative", "{\"serverId\":\"1\",\"serverName\":\"一服\",\"roleId\":\"9\",\"roleName\":\"勇者\",\"roleLevel\":\"1\"}");
        waitFor("onSubmitExtraDataResult", new Callable<Boolean>() {
            public Boolean call() {
                return sdkEvents.contains("submit");
            }
        });
        System.out.println("[start] reached JS: " + jsCalls());
        System.out.println("[start] SDK results: " + sdkEvents);
    }

    private void screenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        canvas.translate((720 - root.getMeasuredWidth()) / 2f, (1280 - root.getMeasuredHeight()) / 2f);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[start] screenshot: " + file.getAbsolutePath());
    }
}
