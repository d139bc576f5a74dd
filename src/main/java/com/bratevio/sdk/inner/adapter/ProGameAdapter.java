/*
 * Lists selectable games, one row per ProGameInfo showing its title, in the same row layout as the
 * account list. Recycled rows keep their holder in the view tag, and every bind sets a fresh click
 * handler on the title so a reused row reports the game now shown there, with its id and position.
 * The listener is read at click time and may be set after the rows exist.
 */
package com.bratevio.sdk.inner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.ProGameInfo;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProGameAdapter extends BaseAdapter {



    private List<ProGameInfo> games = new ArrayList<>();

    private LayoutInflater inflater;
    protected ProGameSelectListener clickListener;

    public ProGameAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    public void setGames(List<ProGameInfo> games) {
        this.games = games;
    }


    @Override
    public int getCount() {

        // Counts the list last passed to setGames, which is stored as given without copying.
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProGameViewHolder holder;
        if(convertView== null){
            holder = new ProGameViewHolder();
            convertView=inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_pro_item","layout"),parent,false);
            holder.titleView =  convertView.findViewById(uiUtils.getResId("com_bratevio_pro_title","id"));

            convertView.setTag(holder);

        }else{
            // The tag set when the row was first inflated holds its holder.
            holder=(ProGameViewHolder) convertView.getTag();
        }
        ProGameInfo game = games.get(position);

        holder.titleView.setText(game.getTitle());
        // Replacing the handler on every bind matters because convertView rows are reused across
        // positions.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){
                    clickListener.onGameSelected(game.getId(),position);

                }

            }
        });
        return convertView;
    }



    public void setOnSelectListener(ProGameSelectListener clickListener) {
        this.clickListener = clickListener;
    }


    static class ProGameViewHolder {
        private TextView titleView;

    }
    public interface ProGameSelectListener{
        void onGameSelected(String id,int position);
    }

}
