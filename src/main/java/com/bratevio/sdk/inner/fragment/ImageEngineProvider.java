/*
 * Holds one static ImageEngine that loads pictures with Glide for a picture-picker library and
 * returns that same instance from getEngine. Plain and grid loads go straight into an ImageView,
 * with grid thumbnails cut to 200 by 200. Folder covers are loaded as bitmaps at 180 by 180 and
 * drawn with rounded corners. Preview loads decode a bitmap first, then choose between a normal
 * ImageView and a subsampling view from the bitmap's width and height. The folder and grid paths
 * share the placeholder helper, which looks up a drawable by name at run time.
 */
package com.bratevio.sdk.inner.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bratevio.sdk.inner.ui.uiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The Glide image engine PictureSelector uses for its grid, folders and previews.
 */
public class ImageEngineProvider {

    private static final ImageEngine ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // Unlike the folder and grid loads, this one applies no size override, crop or
            // placeholder.
            Glide.with(context).load(url).into(imageView);
        }

        /**
         * Preview: a long picture goes to the subsampling view, any other to imageView.
         */
        @Override
        public void loadImage(Context context, String url, final ImageView imageView,
                              final SubsamplingScaleImageView longImageView,
                              final OnImageCompleteCallback callback) {
            // The picture is loaded as a Bitmap so its width and height can be read before a view
            // is chosen. The target is bound to imageView, but setResource decides which of the
            // two views receives the picture.
            Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // The super call keeps ImageViewTarget's own placeholder handling before the
                    // optional callback is told that loading has started.
                    super.onLoadStarted(placeholder);
                    if (callback != null) {
                        callback.onShowLoading();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // A failed load also hides the loading indicator, so the spinner does not stay
                    // up when the picture cannot be fetched.
                    if (callback != null) {
                        callback.onHideLoading();
                    }
                }

                @Override
                protected void setResource(Bitmap resource) {
                    // Loading is hidden before the null check, so even an empty result ends the
                    // spinner.
                    if (callback != null) {
                        callback.onHideLoading();
                    }
                    if (resource == null) {
                        return;
                    }
                    boolean longImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    // Once a bitmap arrives, exactly one of the two views is left visible.
                    longImageView.setVisibility(longImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(longImage ? View.GONE : View.VISIBLE);
                    if (longImage) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                        // The decoded bitmap is passed to the subsampling view with a starting
                        // state of scale 0, centre (0, 0) and orientation 0.
                        longImageView.setImage(ImageSource.cachedBitmap(resource),
                                new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            });
        }

        @Override
        public void loadFolderImage(final Context context, String url, final ImageView imageView) {
            // The 180 by 180 override with centerCrop fills a square, and sizeMultiplier(0.5f)
            // halves the loaded size, so the cover bitmap is about 90 by 90 pixels.
            Glide.with(context).asBitmap().load(url)
                    .override(180, 180)
                    .centerCrop()
                    .sizeMultiplier(0.5f)
                    .apply(placeholder())
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overriding setResource replaces the target's default bitmap setting
                            // with a RoundedBitmapDrawable. Its corner radius of 8 is in pixels,
                            // not dp.
                            RoundedBitmapDrawable rounded =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            rounded.setCornerRadius(8);
                            imageView.setImageDrawable(rounded);
                        }
                    });
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            // Grid cells get a 200 by 200 centre-cropped image, with the placeholder shown while
            // it loads.
            Glide.with(context).load(url)
                    .override(200, 200)
                    .centerCrop()
                    .apply(placeholder())
                    .into(imageView);
        }
    };

    /**
     * PictureSelector's own grey placeholder, when its resources are in the app.
     */
    private static RequestOptions placeholder() {
        RequestOptions options = new RequestOptions();
        // The drawable id is resolved by name at run time. An id of 0 is skipped, so a placeholder
        // is only attached for a non-zero id. RequestOptions.placeholder returns the options to
        // use, which is why the result is reassigned.
        int id = uiUtils.getResId("picture_image_placeholder", "drawable");
        if (id != 0) {
            options = options.placeholder(id);
        }
        return options;
    }

    /**
     * Every caller receives the same engine instance.
     */
    public static ImageEngine getEngine() {
        return ENGINE;
    }
}
