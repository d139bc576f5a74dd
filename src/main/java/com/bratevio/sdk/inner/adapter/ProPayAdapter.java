/*
 * Binds a list of pay options to list rows that each show one title, and reports a tapped title to
 * a listener with the option's id and row position. Rows are recycled through a holder kept in the
 * view tag. The click handler is rebound on every bind, so it refers to the option the row now
 * shows.
 */
package com.bratevio.sdk.inner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.ProPayInfo;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProPayAdapter extends BaseAdapter {
    private List<ProPayInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    protected OnPayClickListener listener;
    public interface OnPayClickListener {
        void onPayItemClick(String id, int position);
    }

    public ProPayAdapter(Context activity) {
        inflater = LayoutInflater.from(activity);

    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show at the
     * next redraw.
     */
    public void setItems(List<ProPayInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
        ProPayHolder holder;
        if (convertView == null) {
            holder = new ProPayHolder();
            view = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_pro_item", "layout"), parent, false);
            holder.title = view.findViewById(uiUtils.getResId("com_bratevio_pro_title", "id"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ProPayHolder) view.getTag();
        }
        final ProPayInfo info = items.get(position);
        holder.title.setText(info.getTitle());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after the rows were drawn still
                // gets taps; with none set, taps are ignored.
                if (listener != null) {
                    listener.onPayItemClick(info.getId(), position);
                }
            }
        });
        return view;
    }

    public void setOnPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    static class ProPayHolder {
        private TextView title;
    }
}
