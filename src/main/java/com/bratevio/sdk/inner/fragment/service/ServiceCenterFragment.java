/*
 * Hosts a service center: three pages in a NoScrollViewPager linked to a TabLayout, plus buttons
 * for online chat, sending a question and viewing records. onViewCreated binds the views, builds
 * the tab titles and the page fragments, then sets the adapter and links the tab strip to the
 * pager. The send and record buttons do not navigate by themselves. Instead they call onService on
 * the static listener, which onAttach sets to the host activity and onDetach clears.
 */
package com.bratevio.sdk.inner.fragment.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bratevio.sdk.inner.activity.OnlineActivity;
import com.bratevio.sdk.inner.adapter.FragmentTitledPagerAdapter;
import com.bratevio.sdk.inner.fragment.NoScrollViewPager;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView kefuButton;
    private ImageView sendButton;
    private ImageView recordButton;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    private List<String> tabTitles;
    private List<Fragment> fragments;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_fragment","layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initTabs();
        initFragments();
        // With three pages, a limit of 3 keeps every page alive once it is created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentTitledPagerAdapter(getChildFragmentManager(),fragments,tabTitles));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindViews(View view){
        kefuButton = view.findViewById(uiUtils.getResId("com_bratevio_service_center_kefu","id"));
        sendButton = view.findViewById(uiUtils.getResId("com_bratevio_service_center_send","id"));
        recordButton = view.findViewById(uiUtils.getResId("com_bratevio_service_center_jilu","id"));
        tabLayout = view.findViewById(uiUtils.getResId("com_bratevio_service_center_tab","id"));
        viewPager = view.findViewById(uiUtils.getResId("com_bratevio_service_center_viewpage","id"));

        kefuButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    //初始化tab标题
    private void initTabs(){
        tabTitles = new ArrayList<>();
        tabTitles.add("帳號密碼");
        tabTitles.add("儲值問題");
        tabTitles.add("遊戲問題");

        // Adds one tab per title, each with its own inflated text view; only the first tab's text
        // is made focusable.
        for(int i=0;i<tabTitles.size();i++){
            TabLayout.Tab tab = tabLayout.newTab();//如果需要定义选中和未选中的背景,或者其它的,可以直接使用tab.setCustomView()方法
            View itemView = LayoutInflater.from(getActivity()).inflate(uiUtils.getResId("com_bratevio_sdk_tab_txt","layout"),null);
            TextView txt = itemView.findViewById(uiUtils.getResId("com_bratevio_sdk_tab_txt","id"));
            txt.setText(tabTitles.get(i));
            tab.setCustomView(itemView);
            if(i==0){
                txt.setFocusable(true);
            }
            tabLayout.addTab(tab);
        }
    }

    /**
     * Listed in the same order as tabTitles, because both lists are passed together to
     * FragmentTitledPagerAdapter.
     */
    private void initFragments(){
        fragments = new ArrayList<>();
        fragments.add(new ServiceAccountFragment());
        fragments.add(new ServiceQuestionFragment());
        fragments.add(new ServiceRecordFragment());
    }

    @Override
    public void onClick(View v) {
        if(v==kefuButton){
            //跳转在线客服页面
            Intent intent = new Intent();
            intent.setClass(getActivity(), OnlineActivity.class);
            startActivity(intent);
        }else if(v==sendButton){
            // The static field is copied to a local once, so the null check and the call see the
            // same listener. The send button sends index 1 and the record button sends index 2.
            ServiceListener l = listener;
            if(l!=null){
                l.onService(1);
            }
        }else if(v==recordButton){
            ServiceListener l = listener;
            if(l!=null){
                l.onService(2);
            }
        }
    }

    /**
     * Static so other fragments can reach the host without a reference to this one. It is
     * overwritten on every attach and cleared on detach.
     */
    public static ServiceListener listener;
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ServiceListener; if it doesn't, this cast throws
        // ClassCastException and attaching fails.
        listener = (ServiceListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, button presses and SendQuestionFragment's delayed call find null and do
        // nothing.
        listener = null;
    }

    /**
     * Implemented by the host activity, which receives index 1 or 2 from the buttons above, and 2
     * after a successful submit in SendQuestionFragment.
     */
    public interface ServiceListener{
        public void onService(int index);
    }
}
