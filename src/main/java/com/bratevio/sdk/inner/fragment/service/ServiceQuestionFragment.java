/*
 * Lists recharge help topics in the same layout and list id as the account topic screen, filled
 * from getQuestRecharge through a ProPayAdapter. onViewCreated creates the adapter before it
 * starts the request. The reply is parsed with Gson and given to the adapter on the main thread.
 * Tapping an item opens QAActivity with its id as the "id" extra.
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
import com.bratevio.sdk.inner.adapter.ProPayAdapter;
import com.bratevio.sdk.inner.base.ProPayInfoList;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 充值问题列表界面
 *
 */
public class ServiceQuestionFragment extends Fragment {
    private View rootView;
    private ListView listView;

    private List items = new ArrayList<>();

    private ProPayAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_acc", "layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(uiUtils.getResId("com_bratevio_service_pro_list", "id"));

        // The order matters, because the success handler uses the adapter that initList creates.
        initList();
        loadPayList();
    }

    private void loadPayList() {

        NetworkManager.getInstance().getQuestRecharge(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {

                ProPayInfoList result = new Gson().fromJson(response.toString(), ProPayInfoList.class);
                // This local list is what the adapter receives, and parsing runs on the callback's
                // thread before the hop to the main thread.
                final List items = result.getList();
                LogUtil.e("paylist:" + items);

                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });


            }

            // On failure nothing changes and no dialog or message is shown, so the list stays
            // empty or keeps its earlier rows.
            @Override
            public void onFailure(int errorCode, String errorMsg, String rawMsg) {

            }
        });
    }

    private void initList() {
        adapter = new ProPayAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setOnPayClickListener(new ProPayAdapter.OnPayClickListener() {

            @Override
            public void onPayItemClick(String id, int position) {
                //提交问题
                Intent intent = new Intent();
                intent.putExtra("id", id);
                // Only the id reaches QAActivity, and the position is not passed on.
                intent.setClass(getActivity(), QAActivity.class);
                startActivity(intent);
            }
        });
    }
}
