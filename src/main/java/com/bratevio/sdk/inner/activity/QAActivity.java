/*
 * Shows one help article whose id arrives as the "id" intent extra. onCreate binds the views, then
 * initData fetches the article through NetworkManager and, on the UI thread, puts the title and an
 * HTML body into two TextViews. The body's link spans are swapped for ClickableSpans that open
 * each URL with ACTION_VIEW. Inline images are loaded asynchronously by UrlImageGetter into
 * CenteredBitmapDrawable placeholders, which refresh the text once a bitmap arrives. Back just
 * finishes this screen, while close also sends the broadcast that ServiceActivity's CloseReceiver
 * listens for, so that screen finishes as well.
 */
package com.bratevio.sdk.inner.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

/**
 * 问题详情
 */
public class QAActivity extends Activity implements View.OnClickListener {
    /**
     * Back and close controls; both are wired to this activity's onClick, which tells them apart
     * by reference.
     */
    private LinearLayout com_bratevio_service_qa_back;
    private RelativeLayout com_bratevio_service_qa_close;
    private TextView com_bratevio_sdk_service_qa_title;
    private TextView com_bratevio_sdk_service_qa_content;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name through uiUtils.getResId rather than by a generated R
        // constant.
        setContentView(uiUtils.getResId("com_bratevio_sdk_service_qa","layout"));

        // initView must run before the id check, because both branches write to the title view it
        // assigns.
        initView();
        String id=getIntent().getStringExtra("id");
        // A null or empty id skips the request entirely and leaves a prompt in the title asking
        // the user to re-enter.
        if (!TextUtils.isEmpty(id)){
            initData(id);
        }else {
            com_bratevio_sdk_service_qa_title.setText("缺失文章id，請重新進入！");
        }
    }

    private void initView(){
        com_bratevio_sdk_service_qa_title=findViewById(uiUtils.getResId("com_bratevio_sdk_service_qa_title","id"));
        com_bratevio_sdk_service_qa_content=findViewById(uiUtils.getResId("com_bratevio_sdk_service_qa_content","id"));
        com_bratevio_service_qa_back=findViewById(uiUtils.getResId("com_bratevio_service_qa_back","id"));
        com_bratevio_service_qa_close=findViewById(uiUtils.getResId("com_bratevio_service_qa_close","id"));
        com_bratevio_service_qa_back.setOnClickListener(this);
        com_bratevio_service_qa_close.setOnClickListener(this);

        //配置图片框架默认参数
        ImageLoaderConfiguration config=ImageLoaderConfiguration.createDefault(this);
        // The ImageLoader singleton is configured with defaults here, before UrlImageGetter first
        // asks it to load anything; this runs on every onCreate.
        ImageLoader.getInstance().init(config);

    }

    private void initData(String id){
        // Both callback branches post their view work through runOnUiThread, so the callbacks can
        // safely arrive on a worker thread.
        NetworkManager.getInstance().getQuestInfo(id, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                //取得标题和内容
                String title=data.optString("title");
                // optString returns "" for a missing key, so a missing title or body shows as
                // empty text rather than throwing.
                String  content=data.optString("content");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com_bratevio_sdk_service_qa_title.setText(title);
                        // This first render has no image getter; the link-rewritten builder
                        // replaces it at the end of this runnable.
                        com_bratevio_sdk_service_qa_content.setText(Html.fromHtml(content));

                        //将资讯内容中的超链接转换成可对应的文本，确保应用程序可连接至网页
                        UrlImageGetter urlImageGetter = new UrlImageGetter(com_bratevio_sdk_service_qa_content);
                        // Parsing again with urlImageGetter makes each img tag call getDrawable,
                        // which returns an empty placeholder at once and fills it later.
                        CharSequence charSequence = Html.fromHtml(content, urlImageGetter, null);
                        // Copied into a SpannableStringBuilder so the link spans can be removed
                        // and replaced in place.
                        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
                        URLSpan[] urlArray = builder.getSpans(0, charSequence.length(), URLSpan.class);
                        for (URLSpan urlSpan : urlArray) {
                            int start = builder.getSpanStart(urlSpan);
                            int end = builder.getSpanEnd(urlSpan);
                            // The original start, end and flags are reused so the new span covers
                            // exactly the same characters; a link on characters 5 to 12 stays on 5
                            // to 12.
                            int flag = builder.getSpanFlags(urlSpan);
                            // Captured per iteration so each ClickableSpan opens its own link
                            // rather than the last one.
                            String subUrl = urlSpan.getURL();
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(subUrl));
                                    // ACTION_VIEW with the URL as data lets the system choose a
                                    // handler such as a browser.
                                    intent.setAction(Intent.ACTION_VIEW);
                                    startActivity(intent);
                                }
                            };
                            builder.setSpan(clickableSpan, start, end, flag);
                            // Removing the URLSpan leaves only the ClickableSpan on that range, so
                            // a tap runs just this handler.
                            builder.removeSpan(urlSpan);
                        }
                        com_bratevio_sdk_service_qa_content.setLinksClickable(true);
                        // LinkMovementMethod is what routes taps on the text to ClickableSpans;
                        // setLinksClickable alone would not.
                        com_bratevio_sdk_service_qa_content.setMovementMethod(LinkMovementMethod.getInstance());
                        com_bratevio_sdk_service_qa_content.setText(builder);

                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String errorDetail) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the title changes to an error prompt; the content view
                        // stays empty.
                        com_bratevio_sdk_service_qa_title.setText("網絡請求出錯，請重新進入該頁面！");
                    }
                });
            }
        });
    }

    /**
     * Draws its bitmap at the top, centred horizontally in the canvas: offset = (canvasWidth -
     * bmpWidth) / 2, so a 400-pixel bitmap on a 1080-pixel canvas starts at 340. A wider bitmap
     * gives a negative offset and is cut evenly on both sides, and nothing is drawn until the
     * bitmap is set.
     */
    public class CenteredBitmapDrawable extends BitmapDrawable {

        /**
         * Filled in by UrlImageGetter's load listener instead of through BitmapDrawable's own
         * bitmap.
         */
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                final int bmpWidth = bitmap.getWidth();
                int canvasWidth = canvas.getWidth();
                int offset = (canvasWidth - bmpWidth) / 2;
                canvas.drawBitmap(bitmap, offset, 0, getPaint());
            }
        }
    }

    /**
     * Image getter for Html.fromHtml that returns an empty CenteredBitmapDrawable immediately and
     * completes it when the image has loaded.
     */
    public class UrlImageGetter implements Html.ImageGetter {
        TextView textView;

        public UrlImageGetter(TextView target) {
            textView = target;
        }

        @Override
        public Drawable getDrawable(String source) {
            CenteredBitmapDrawable drawable = new CenteredBitmapDrawable();
            // source is the img tag's src value; loading is asynchronous, so the drawable is
            // returned before any bitmap exists.
            ImageLoader.getInstance().loadImage(source,new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    drawable.bitmap = loadedImage;
                    // The placeholder starts with empty bounds and takes no space, so the bounds
                    // are set from the bitmap's real size, e.g. 400 by 300.
                    drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                    textView.invalidate();
                    // Setting the same text again makes the TextView lay itself out again, so the
                    // image spans pick up their new bounds.
                    textView.setText(textView.getText());
                }
            });
            return drawable;
        }
    }

    @Override
    public void onClick(View v) {
        if (v==com_bratevio_service_qa_back){
            finish();
        }else if(v==com_bratevio_service_qa_close){
            Intent intent=new Intent();
            // Uses the same action string ServiceActivity registers its CloseReceiver for, so
            // sending it makes that activity finish too.
            intent.setAction("com.bratevio.sdk.inner.fragment.activity.service");
            sendBroadcast(intent);

            finish();
        }
    }
}
