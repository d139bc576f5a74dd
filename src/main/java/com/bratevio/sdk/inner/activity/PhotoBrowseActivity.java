package com.bratevio.sdk.inner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.bratevio.sdk.inner.adapter.MyImageAdapter;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;

/**
 * Full-screen pictures of a reply. Extras: "images" (ArrayList<String> of paths or URLs) and
 * "clickedIndex" (the page to open on). Swipe pages; a tap closes; a long press offers to save.
 */
public class PhotoBrowseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(uiUtils.getResId("com_bratevio_sdk_photo_browse", "layout"));

        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        int index = getIntent().getIntExtra("clickedIndex", 0);
        if (index < 0 || index >= images.size()) {
            index = 0;
        }

        ViewPager pager = findViewById(uiUtils.getResId("com_bratevio_photo_pager", "id"));
        pager.setAdapter(new MyImageAdapter(images, this));
        pager.setCurrentItem(index, false);
    }
}
