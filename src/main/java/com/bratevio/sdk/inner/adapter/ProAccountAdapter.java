/*
 * Lists selectable accounts in an AdapterView, one row per ProAccInfo showing its title. Rows are
 * recycled through convertView with a holder kept in the view's tag, and each bind replaces the
 * title's click handler so it reports the current row's account id and position. The listener is
 * looked up when the title is clicked, so one set after the rows are drawn still receives
 * selections.
 */
package com.bratevio.sdk.inner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.ProAccInfo;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProAccountAdapter extends BaseAdapter {



    private List<ProAccInfo> accounts = new ArrayList<>();

    private LayoutInflater inflater;
    protected ProAccountSelectListener clickListener;

    public ProAccountAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    public void setAccounts(List<ProAccInfo> accounts) {
        this.accounts = accounts;
    }


    @Override
    public int getCount() {

        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ProAccInfo; the account is read from the
        // list passed to setAccounts.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProAccountViewHolder holder;
        // A null convertView means a new row; otherwise the holder saved in its tag is reused,
        // avoiding repeated findViewById lookups.
        if(convertView== null){
            holder = new ProAccountViewHolder();
            convertView=inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_pro_item","layout"),parent,false);
            holder.titleView =  convertView.findViewById(uiUtils.getResId("com_bratevio_pro_title","id"));

            convertView.setTag(holder);

        }else{
            holder=(ProAccountViewHolder) convertView.getTag();
        }
        ProAccInfo account = accounts.get(position);

        holder.titleView.setText(account.getTitle());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){
                    clickListener.onAccountSelected(account.getId(),position);

                }

            }
        });
        return convertView;
    }



    public void setOnSelectListener(ProAccountSelectListener clickListener) {
        this.clickListener = clickListener;
    }


    static class ProAccountViewHolder {
        private TextView titleView;

    }
    public interface ProAccountSelectListener{
        void onAccountSelected(String id, int position);
    }

}
