/*
 * Shows the user's submitted records as a paged list that load-more extends and that
 * pull-to-refresh or a broadcast restarts. Every load goes through loadRecords, which parses the
 * reply with Gson and then, on the main thread, replaces or extends records and hands it to the
 * adapter. The page field tracks the newest page asked for. Load-more raises it first, refresh and
 * the receiver reset it to 1, and a failed later page lowers it again.
 */
package com.bratevio.sdk.inner.fragment.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.activity.ProContentActivity;
import com.bratevio.sdk.inner.adapter.ProRecordAdapter;
import com.bratevio.sdk.inner.base.ProRecordList;
import com.bratevio.sdk.inner.base.ProRecordResult;
import com.bratevio.sdk.inner.fragment.LoadMoreListView;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提交记录list界面
 *
 */
public class ProRecordFragment extends Fragment implements LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ProRecordAdapter adapter;
    private List<ProRecordResult> records = new ArrayList<>();
    public int page = 1;

    private RecordReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        receiver = new RecordReceiver();
        // The action is this class's full name, so any broadcast with that action reloads page 1.
        // The receiver stays registered on the host activity until onDestroy.
        getActivity().registerReceiver(receiver, new IntentFilter("com.bratevio.sdk.inner.fragment.service.ProRecordFragment"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_pro_record", "layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(uiUtils.getResId("com_bratevio_record_list", "id"));
        refreshLayout = view.findViewById(uiUtils.getResId("com_bratevio_record_refresh", "id"));
        listView.setLoadMoreListen(this);

        refreshLayout.setOnRefreshListener(this);

        // records outlives the view, so a recreated view would otherwise show old rows and resume
        // from an old page.
        if (records != null && records.size() > 0) {
            records.clear();
            page = 1;
        }

        initAdapter();
        loadRecords(page);
    }

    public void initAdapter() {
        adapter = new ProRecordAdapter(getActivity());
        listView.setAdapter(adapter);

        adapter.setOnRecordClickListener(new ProRecordAdapter.OnRecordClickListener() {

            @Override
            public void onRecordClick(String isRead, String issueid, String state, int pos) {

                Intent intent = new Intent();
                intent.putExtra("id", issueid);
                intent.putExtra("state", state);
                intent.putExtra("isRead", isRead);
                intent.setClass(getActivity(), ProContentActivity.class);
                startActivity(intent);

                // After the detail screen is started, the tapped row's isread becomes "0" locally
                // and the list is redrawn. pos indexes records, which the adapter holds in the
                // same order.
                records.get(pos).setIsread("0");
                adapter.setRecords(records);
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * The parameter is the page this request asks for; the field of the same name may change
     * before the reply arrives.
     */
    public void loadRecords(final int page) {


        NetworkManager.getInstance().getMyQuestList(page, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {
                // A null list still lets page 1 clear records, but it adds no rows.
                List<ProRecordResult> list = new Gson().fromJson(response.toString(), ProRecordList.class).getList();

                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The rows the list shows change on the UI thread only. The list is
                        // cleared only once page 1 has succeeded, so a failed refresh keeps the
                        // old rows.
                        if (page == 1) {
                            if (records != null && records.size() > 0) records.clear();
                        }
                        if (list != null) records.addAll(list);

                        adapter.setRecords(records);
                        adapter.notifyDataSetChanged();

                        // A reply of fewer than 10 rows is taken as the last page. 7 rows ends
                        // loading with the footer text, while 10 rows or a null list allows
                        // another load.
                        if (list != null && list.size() < 10) {

                            listView.onLoadFinish("無更多提交問題");
                        } else {
                            listView.onLoadComplete();
                        }

                    }
                });


            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String rawMsg) {

                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's error message is shown in the list footer. A failed later
                        // page is asked for again by the next load.
                        if (page > 1 && ProRecordFragment.this.page == page) ProRecordFragment.this.page--;
                        listView.onLoadFail(errorMsg);
                    }
                });

            }
        });
    }


    @Override
    public void onLoadMore() {

        page++;
        loadRecords(page);
    }


    @Override
    public void onRefresh() {
        page = 1;
        loadRecords(page);
        // The spinner stops as soon as the request is sent, and the reply updates the list later.
        if (refreshLayout.isShown()) {
            refreshLayout.setRefreshing(false);
        }
    }

    // 内部类接受广播
    private class RecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("广播事件到了。");
            // Resetting the field as well makes later load-more calls continue from page 2.
            page = 1;
            loadRecords(1);
        }

    }
}
