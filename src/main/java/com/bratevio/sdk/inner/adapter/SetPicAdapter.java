/*
 * Drives an image picker grid with one cell per selected LocalMedia, plus a trailing add tile
 * while fewer than maxCount items are held. The add tile checks camera and storage read
 * permissions and then asks AddPicListener to pick or shoot a picture; picture cells show a
 * thumbnail, a delete button that removes the item in place, and an optional click callback. A
 * thumbnail shows the compressed file if there is one, else the cut file, else the original. The
 * add tile and the pictures share one layout and are told apart only by position.
 */
package com.bratevio.sdk.inner.adapter;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.bratevio.sdk.inner.utils.PermissionUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetPicAdapter extends RecyclerView.Adapter<SetPicAdapter.SetPicViewHolder> {
    public static final int TYPE_CAMERA = 1;//拍照
    public static final int TYPE_PICTURE = 2;//图片
    public static final int TYPE_WEB = 3;//网页


    /**
     * Held by reference, so setMedias, clearMedias and delete clicks all act on the same list
     * object and the caller's list changes with them.
     */
    private List<LocalMedia> medias = new ArrayList<>();
    //设置最大数量
    private int maxCount = 3;

    private LayoutInflater inflater;
    protected SetPicClickListener clickListener;
    private final AddPicListener addListener;
    private Activity activity;
    public SetPicAdapter(Activity context, AddPicListener listener) {
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.addListener = listener;
    }

    public void setMedias(List<LocalMedia> medias) {
        this.medias = medias;
    }

    public List<LocalMedia> getMedias() {

        return medias == null ? new ArrayList<>() : medias;
    }

    @Override
    public int getItemCount() {
        // With maxCount 3, sizes 0, 1 and 2 give 1, 2 and 3 cells, the last being the add tile; at
        // 3 items the count is 3 and no add tile appears.
        if(medias.size()<maxCount){
            return medias.size()+1;
        }
        return medias.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) {
            return TYPE_CAMERA;
        }
        return TYPE_PICTURE;

    }

    @Override
    public SetPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_picture_select","layout"), parent, false);
        return new SetPicViewHolder(v);
    }

    // 判断是否是加号的位置
    private boolean isAddPosition(int position) {
        // The add tile is the cell just past the last media, so when the grid is full no position
        // equals medias.size() and the tile disappears.
        return position == medias.size();
    }
    /**
     * 清空所有数据
     */
    public void clearMedias() {
        this.medias.clear();
    }
    @Override
    public void onBindViewHolder(final SetPicViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_CAMERA) {
            // The add tile reuses the picture layout, with an upload image in place of a
            // thumbnail.
            holder.imageView.setImageResource(uiUtils.getResId("com_bratevio_sdk_service_uploadphoto_bg", "mipmap"));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] permissions = {Manifest.permission.CAMERA,  Manifest.permission.READ_EXTERNAL_STORAGE};
                    // With both permissions already held the picker opens at once; otherwise the
                    // request result either opens it or shows a toast.
                    if (PermissionUtils.checkPermission(activity, permissions)) {
                        // 具有权限
                        //选择图片或者拍照
                        addListener.onAddPic();
                    }else{
                        PermissionUtils.requestPermissions(activity,permissions,new PermissionUtils.PermissionListener() {
                            @Override
                            public void onGranted() {

                                //选择图片或者拍照
                                addListener.onAddPic();
                            }

                            @Override
                            public void onDenied() {

                                ControlCenter.getInstance().showToastOn(activity,"請授權再選擇圖片或拍照");
                            }
                        });

                    }



                }
            });

            // INVISIBLE, not GONE, so the tile keeps the same footprint as the picture cells.
            holder.deleteView .setVisibility(View.INVISIBLE);

        }else{
            holder.deleteView .setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because earlier deletions shift cells;
                    // the check then skips a holder that is no longer bound or lies past the end
                    // of the list.
                    int adapterPosition = holder.getAdapterPosition();
                    // 做安全校验，防止数据发生变化导致索引越界
                    if (adapterPosition != RecyclerView.NO_POSITION && medias.size() > adapterPosition) {
                        medias.remove(adapterPosition);
                        notifyItemRemoved(adapterPosition);
                        // A full grid had no add tile; it comes back at the end.
                        if (medias.size() == maxCount - 1) notifyItemInserted(medias.size());
                        // Example with 3 items, deleting index 0: the list drops to 2, item 0 is
                        // removed, the add tile is inserted at 2, and positions 0 to 1 are rebound
                        // so their handlers and thumbnails match the shifted list.
                        notifyItemRangeChanged(adapterPosition, medias.size());
                    }


                }
            });

            LocalMedia media = medias.get(position);
            int chooseModel = media.getChooseModel();
            String path;
            // Compressed wins over cut because the second branch accepts any compressed media;
            // only a cut without compression uses the cut path.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            if (media.isCompressed()) {
                // Sizes are logged in kilobytes by integer division, so a 1500-byte file shows as
                // 1k.
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }

            Log.i("原图地址::", media.getPath());
            if (media.isCut()) {
                Log.i("裁剪地址", "裁剪地址::" + media.getCutPath());
            }
            if (media.isCompressed()) {
                Log.i("压缩地址", "压缩地址::" + media.getCompressPath());
                Log.i("压缩后文件大小", "压缩后文件大小::" + (new File(media.getCompressPath()).length()/1024) + "k");
            }
            // Logging only; the loaded path does not depend on these values.
            if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                Log.i("Android Q特有地址", "Android Q特有地址::" + media.getAndroidQToPath());
            }
            if (media.isOriginal()) {
                Log.i("是否开启原图功能", "是否开启原图功能::" + true);
                Log.i("开启原图功能后地址", "开启原图功能后地址::" + media.getOriginalPath());
            }
            LogUtil.e("path:"+path);
            Glide.with(holder.itemView.getContext()).load(path).centerCrop().placeholder(uiUtils.getResId("com_bratevio_sdk_color_f6","color")).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);



            // 设置点击事件
            if(clickListener!= null){
                // Attached only if a listener is set when the cell binds; setting one later
                // affects only cells bound afterwards.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        clickListener.onItemClick(adapterPosition, v);
                    }
                });
            }
        }






    }

    public void setOnItemClickListener(SetPicClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface SetPicClickListener {
        void onItemClick(int position, View v);
    }

    public static class SetPicViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView deleteView;

        public SetPicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(uiUtils.getResId("com_bratevio_fiv", "id"));
            // Both ids are looked up by name at runtime, so the layout must contain views named
            // com_bratevio_fiv and com_bratevio_pic_del.
            deleteView = itemView.findViewById(uiUtils.getResId("com_bratevio_pic_del", "id"));
        }

    }

    public interface AddPicListener {
        void onAddPic();
    }
}
