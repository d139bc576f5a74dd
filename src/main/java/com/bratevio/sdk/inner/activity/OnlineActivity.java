/*
 * Shows the SDK server's online-service page in a WebView, with JavaScript and DOM storage turned
 * on before the page loads. The address is OkHttpUtils.host() with a fixed route appended. The
 * back row finishes the activity, and onDestroy takes the WebView out of its parent and then
 * destroys it.
 */
package com.bratevio.sdk.inner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bratevio.sdk.inner.okhttp.OkHttpUtils;
import com.bratevio.sdk.inner.ui.uiUtils;

/**
 * 在线客服: the SDK server's online-service page in a WebView.
 */
public class OnlineActivity extends Activity implements View.OnClickListener {
    private LinearLayout com_bratevio_service_online_back;
    private WebView com_bratevio_service_online_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layouts and ids are looked up by name through uiUtils.getResId, so the resources must
        // exist under exactly these names.
        setContentView(uiUtils.getResId("com_bratevio_sdk_service_online", "layout"));

        com_bratevio_service_online_back = findViewById(uiUtils.getResId("com_bratevio_service_online_back", "id"));
        com_bratevio_service_online_web = findViewById(uiUtils.getResId("com_bratevio_service_online_web", "id"));
        com_bratevio_service_online_back.setOnClickListener(this);

        WebSettings settings = com_bratevio_service_online_web.getSettings();
        // Set before loadUrl so that scripts already run on the first load.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links on the page open inside this WebView, not in a browser.
        com_bratevio_service_online_web.setWebViewClient(new WebViewClient());
        // The route is appended with no separator of its own, so host() has to end with a slash
        // for the address to be valid.
        com_bratevio_service_online_web.loadUrl(OkHttpUtils.host() + "index.php?r=sdk/online");
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, but the identity check keeps any other click from
        // closing the screen.
        if (v == com_bratevio_service_online_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached before destroy, so it is not destroyed while still in the window.
        ViewGroup parent = (ViewGroup) com_bratevio_service_online_web.getParent();
        if (parent != null) {
            parent.removeView(com_bratevio_service_online_web);
        }
        // The WebView is destroyed before super.onDestroy, while the activity is still valid.
        com_bratevio_service_online_web.destroy();
        super.onDestroy();
    }
}
