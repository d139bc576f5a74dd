/*
 * Displays a swipeable gallery in which each page is a zoomable PhotoView whose bitmap Glide loads
 * from one entry of imagePaths. Tapping a page finishes the host activity, while a long press
 * raises a bottom popup offering to save that image. The popup, its content view and its slide-in
 * animation are built on the first long press and then reused; only the save button's handler is
 * replaced each time, so it targets the pressed page. Saving first checks storage permissions and
 * asks for them when they are missing.
 */
package com.bratevio.sdk.inner.adapter;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.bratevio.sdk.inner.utils.ImageSaveUtils;
import com.bratevio.sdk.inner.utils.PermissionUtils;
import com.luck.picture.lib.photoview.PhotoView;

import java.util.List;

public  class MyImageAdapter extends PagerAdapter {
    public static final String TAG = MyImageAdapter.class.getSimpleName();
    private List<String> imagePaths;
    private Activity activity;

    private PopupWindow popupWindow;

    // 弹出提示窗口内容控件
    private View popupView;
    // 设置动画
    private TranslateAnimation slideAnimation;
    public MyImageAdapter(List<String> imagePaths, Activity activity) {
        this.imagePaths = imagePaths;
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are created on demand for each position, so position must lie within imagePaths;
        // getCount reports 0 for a null list, so no page is requested then.
        String path = imagePaths.get(position);
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        PhotoView photoView = new PhotoView(activity);
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(activity)
                .asBitmap().load(path).into(photoView);

        // The same view is returned as the page key, which isViewFromObject compares by identity
        // and destroyItem removes from the container.
        container.addView(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });


        //长按保存图片
        photoView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showSavePopup(photoView,path);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            return photoView;
        }



    @Override
    public int getCount() {
        return imagePaths != null ? imagePaths.size() : 0;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone after notifyDataSetChanged,
        // so visible pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    /**
     * 显示保存图片的popup window
     */
    private void showSavePopup(View photoView, String path) {

        // Built once; later calls skip straight to reusing the same window and views.
        if (popupWindow == null) {
            popupView = LayoutInflater.from(activity).inflate(uiUtils.getResId("com_bratevio_save_pic","layout"), null);
            // 点击取消按钮
            TextView cancel = popupView.findViewById(uiUtils.getResId("com_bratevio_image_canel","id"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            // 创建PopupWindow对象，其中：
            // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
            // 第三个参数是PopupWindow的高度
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置PopupWindow的背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置PopupWindow能否获得焦点
            popupWindow.setFocusable(true);
            // 设置PopupWindow是否能响应外部点击事件
            popupWindow.setOutsideTouchable(true);

            // 设置动画
            slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            // Together with the translation above, the content starts a full parent height below
            // its place and slides up into it over 200 ms, speeding up as it goes.
            slideAnimation.setInterpolator(new AccelerateInterpolator());
            slideAnimation.setDuration(200);

        }

        // Dismisses a window left open before showing it again at the bottom.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // 弹出提示，保存图片
        TextView save = popupView.findViewById(uiUtils.getResId("com_bratevio_image_save_pic","id"));

        // The handler is replaced on every call because it captures this call's photoView; a
        // listener set once would keep saving the first page that was pressed.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }


                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                // Both storage permissions must be granted; otherwise the request result decides
                // between saving and showing a toast.
                if (PermissionUtils.checkPermission(activity, permissions)) {
                    // 具有权限
                    //保存图片
                    ImageSaveUtils.saveImage(activity, photoView);
                }else{
                    PermissionUtils.requestPermissions(activity,permissions,new PermissionUtils.PermissionListener() {
                        @Override
                        public void onGranted() {
                            //保存图片
                            ImageSaveUtils.saveImage(activity, photoView);

                        }

                        @Override
                        public void onDenied() {
                            ControlCenter.getInstance().showToastOn(activity, "請允許權限才能保存圖片");

                        }
                    });

                }


            }
        });

        // 显示popup window
        popupWindow.showAtLocation(photoView, Gravity.BOTTOM, 0, 0);
        // The content view is animated directly on each showing; the window's animation style is
        // set after showAtLocation, so it applies from the next showing onward.
        popupView.startAnimation(slideAnimation);
        popupWindow.setAnimationStyle(uiUtils.getResId("PopupAnimation1","style"));
    }
}
