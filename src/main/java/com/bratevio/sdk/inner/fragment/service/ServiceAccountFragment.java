/*
 * Lists account help topics and opens QAActivity for the tapped one, passing its id as the "id"
 * extra. onViewCreated binds a ProAccountAdapter to the list. loadAccounts then shows a loading
 * dialog and fetches the topics, and on the main thread it hands the parsed list to the adapter
 * and closes the dialog.
 */
package com.bratevio.sdk.inner.fragment.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.activity.QAActivity;
import com.bratevio.sdk.inner.adapter.ProAccountAdapter;
import com.bratevio.sdk.inner.base.ProAccInfoList;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * 账号问题列表界面
 *
 */
public class ServiceAccountFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private ProAccountAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_acc", "layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(uiUtils.getResId("com_bratevio_service_pro_list", "id"));
        // initList must come first, because the success handler writes into adapter.
        initList();
        loadAccounts();
    }

    private void loadAccounts() {
        // The dialog is closed on the main thread after both success and failure. On failure the
        // list keeps whatever it showed, which on the first load is nothing.
        ControlUI.getInstance().showLoading(getActivity(), "獲取常見問題中...");
        NetworkManager.getInstance().getQuestAccount(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject response) {
                ProAccInfoList result = new Gson().fromJson(response.toString(), ProAccInfoList.class);
                // The list goes to the adapter as parsed from the reply, and parsing runs before
                // the switch to the main thread.
                final List accountInfos = result.getList();

                // Every successful load writes the parsed list to the log at error level.
                LogUtil.e("acclist:" + accountInfos);
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setAccounts(accountInfos);

                        adapter.notifyDataSetChanged();
                        ControlUI.getInstance().dismissLoading();

                    }
                });

            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String rawMsg) {
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                    }
                });
            }
        });
    }

    private void initList() {
        adapter = new ProAccountAdapter(getActivity());
        listView.setAdapter(adapter);

        adapter.setOnSelectListener(new ProAccountAdapter.ProAccountSelectListener() {
            @Override
            public void onAccountSelected(String id, int position) {
                // Only the topic id is passed on, and the tapped position is not used.
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.setClass(getActivity(), QAActivity.class);
                startActivity(intent);
            }
        });
    }
}
