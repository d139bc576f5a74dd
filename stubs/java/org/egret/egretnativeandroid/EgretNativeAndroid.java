/*
 * Stand-in for the Egret Native engine (a whole HTML5 game engine, not rebuilt here). It keeps the
 * JS interfaces the shell registers so a host can play the game's part, and records and logs what
 * the shell sends to the JS side. The GL check and initialize succeed; the game view is a plain
 * FrameLayout.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** The engine most recently created, so a host can reach the game's side of it. */
    public static EgretNativeAndroid current;

    public final Config config = new Config();
    /** JS interface name to the shell's callback, as registered with setExternalInterface. */
    public final Map<String, INativePlayer.INativeInterface> externalInterfaces =
            new HashMap<String, INativePlayer.INativeInterface>();
    /** Each call that reached the JS side, as "name#value". */
    public final List<String> jsCalls = new ArrayList<String>();
    public String gameUrl;
    public String state = "created";

    private final FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        current = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        state = "running";
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String value) {
        jsCalls.add(name + "#" + value);
        Log.i("EgretNativeAndroid", "to JS " + name + ": " + value);
        System.out.println("[to JS] " + name + ": " + value);
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "running";
    }

    public void exitGame() {
        state = "exited";
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }
}
