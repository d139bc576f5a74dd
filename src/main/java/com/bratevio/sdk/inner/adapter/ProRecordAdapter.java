/*
 * Shows a list of records, each row with a title, a time, an unread marker and a status icon
 * chosen from the record's status code. Rows are recycled through a holder stored in the view tag.
 * A tap on a row's layout passes the record's read flag, id, status and position to the listener,
 * if one is set.
 */
package com.bratevio.sdk.inner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.ProRecordResult;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ProRecordResult> records = new ArrayList<>();
    protected OnRecordClickListener listener;
    public interface OnRecordClickListener {
        void onRecordClick(String isRead, String id, String status, int position);
    }

    public ProRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list by reference; getCount and getView read it directly, so it must not be
     * null.
     */
    public void setRecords(List<ProRecordResult> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        RecordHolder holder;
        // Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
        // from its tag, which is why the tag is set here.
        if (convertView == null) {
            holder = new RecordHolder();
            view = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_record_item", "layout"), parent, false);
            holder.content = view.findViewById(uiUtils.getResId("com_bratevio_record_content", "id"));
            holder.unreadIcon = view.findViewById(uiUtils.getResId("com_bratevio_record_unread", "id"));
            holder.statusIcon = view.findViewById(uiUtils.getResId("com_bratevio_record_isrecord", "id"));
            holder.time = view.findViewById(uiUtils.getResId("com_bratevio_record_time", "id"));
            holder.layout = view.findViewById(uiUtils.getResId("com_bratevio_record_rl", "id"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RecordHolder) view.getTag();
        }

        final ProRecordResult record = records.get(position);
        holder.content.setText(record.getTitle());
        holder.time.setText(record.getCtime());

        // Only a read flag equal to "1" shows the marker; any other value hides it, which also
        // clears a marker left from a recycled row. A null flag throws here.
        if (record.getIsread().equals("1")) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.GONE);
        }
        String status = record.getStatus();
        // Status "0" and "1" pick the first two icons; every other value, including an empty
        // string, gets the third.
        if (status.equals("0")) {
            holder.statusIcon.setImageResource(uiUtils.getResId("com_bratevio_sdk_service_list_states1", "mipmap"));
        } else if (status.equals("1")) {
            holder.statusIcon.setImageResource(uiUtils.getResId("com_bratevio_sdk_service_list_states2", "mipmap"));
        } else {
            holder.statusIcon.setImageResource(uiUtils.getResId("com_bratevio_sdk_service_list_states3", "mipmap"));
        }

        // Set again on each bind, so a tap reports this row's record and position rather than
        // those the recycled view showed before.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecordClick(record.getIsread(), record.getId(), record.getStatus(), position);
                }
            }
        });
        return view;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    static class RecordHolder {
        private TextView content;
        private TextView time;
        private ImageView unreadIcon;
        private ImageView statusIcon;
        private RelativeLayout layout;
    }
}
