/*
 * Feeds a RecyclerView with one image cell per string in paths, each loaded by Glide into the
 * cell's ImageView with center cropping, a color placeholder and full disk caching. Every position
 * reports TYPE_PICTURE, so only one layout is inflated and cells are recycled freely. A click
 * callback is attached during binding, and only when a listener has already been set.
 */
package com.bratevio.sdk.inner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

public class LeftPicAdapter extends RecyclerView.Adapter<LeftPicAdapter.LeftPicViewHolder> {
    public static final int TYPE_CAMERA = 1;//拍照
    public static final int TYPE_PICTURE = 2;//图片
    public static final int TYPE_WEB = 3;//网页


    private List<String> paths = new ArrayList<>();

    private LayoutInflater inflater;
    protected LeftPicClickListener clickListener;

    public LeftPicAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    /**
     * Stores the reference as given and notifies nothing, so the list shows the new paths once the
     * caller notifies the adapter.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }


    @Override
    public int getItemCount() {

        return paths.size();
    }




    @Override
    public int getItemViewType(int position) {
        return TYPE_PICTURE;

    }

    @Override
    public LeftPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_picture_left", "layout"), parent, false);
            return new LeftPicViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final LeftPicViewHolder holder, int position) {
        String path = paths.get(position);
        LogUtil.e("path:"+path);
        Glide.with(holder.itemView.getContext()).load(path).centerCrop().placeholder(uiUtils.getResId("com_bratevio_sdk_color_f6","color")).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.picView);

        // 设置点击事件
        if(clickListener!= null){
            // Reads the position at click time rather than capturing the bound one, so a cell that
            // has shifted still reports its current index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    clickListener.onItemClick(adapterPosition, v);
                }
            });
        }

    }

    public void setOnItemClickListener(LeftPicClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface LeftPicClickListener {
        void onItemClick(int position, View v);
    }

    public static class LeftPicViewHolder extends RecyclerView.ViewHolder {

        ImageView picView;

        public LeftPicViewHolder(View itemView) {
            super(itemView);
            // View ids are resolved by name at runtime through uiUtils, so the inflated layout
            // must contain a view named com_bratevio_fiv.
            picView = itemView.findViewById(uiUtils.getResId("com_bratevio_fiv", "id"));
        }

    }
}
