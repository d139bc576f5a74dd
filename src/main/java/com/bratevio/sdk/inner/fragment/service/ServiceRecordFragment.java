/*
 * Lists game help topics in the same layout and list id as the account and recharge screens,
 * filled from getQuestGame through a ProGameAdapter. onViewCreated creates the adapter and then
 * starts the request. The reply is parsed with Gson and passed to the adapter on the main thread.
 * Tapping a topic opens QAActivity with its id as the "id" extra.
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
import com.bratevio.sdk.inner.adapter.ProGameAdapter;
import com.bratevio.sdk.inner.base.ProGameInfoList;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏问题列表界面
 *
 */
public class ServiceRecordFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private List gameInfos = new ArrayList<>();
    private ProGameAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_acc", "layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(uiUtils.getResId("com_bratevio_service_pro_list", "id"));

        // initList has to run before loadGames, since the success handler calls the adapter it
        // creates.
        initList();
        loadGames();
    }

    private void loadGames() {
        NetworkManager.getInstance().getQuestGame(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {

                ProGameInfoList result = new Gson().fromJson(response.toString(), ProGameInfoList.class);
                // This parsed local list is what reaches the adapter, and it is built on the
                // callback's thread before the switch to the main thread.
                final List gameInfos = result.getList();
                LogUtil.e("gamelist:" + gameInfos);

                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.setGames(gameInfos);
                        adapter.notifyDataSetChanged();
                    }
                });

            }

            // A failed request leaves the list as it was, empty on the first load, and shows no
            // message.
            @Override
            public void onFailure(int errorCode, String errorMsg, String rawMsg) {

            }
        });
    }

    private void initList() {
        adapter = new ProGameAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setOnSelectListener(new ProGameAdapter.ProGameSelectListener() {
            @Override
            public void onGameSelected(String id, int position) {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                // QAActivity receives only the topic id, and the tapped position is dropped.
                intent.setClass(getActivity(), QAActivity.class);
                startActivity(intent);

            }
        });
    }
}
