/*
 * Hosts the customer-service screens as three fragments in a NoScrollViewPager: a service center,
 * a question form and a question record, at indexes 0, 1 and 2. onService, the
 * ServiceCenterFragment.ServiceListener callback, records currentIndex, moves the pager and sets
 * the header title. Back returns to page 0 before it finishes the activity, while close finishes
 * at once. A CloseReceiver registered in onCreate and unregistered in onDestroy finishes this
 * activity when QAActivity's close broadcast arrives.
 */
package com.bratevio.sdk.inner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratevio.sdk.inner.adapter.FragmentListPagerAdapter;
import com.bratevio.sdk.inner.fragment.NoScrollViewPager;
import com.bratevio.sdk.inner.fragment.service.ProRecordFragment;
import com.bratevio.sdk.inner.fragment.service.SendQuestionFragment;
import com.bratevio.sdk.inner.fragment.service.ServiceCenterFragment;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心Activity
 */
public class ServiceActivity extends FragmentActivity implements View.OnClickListener, ServiceCenterFragment.ServiceListener {
    private LinearLayout com_bratevio_service_back;
    private RelativeLayout com_bratevio_service_close;
    private TextView com_bratevio_service_title;
    private NoScrollViewPager com_bratevio_service_viewpage;

    private List<Fragment> mFragmentList;
    private FragmentListPagerAdapter adapter;
    private CloseReceiver receiver;

    /**
     * Index of the page being shown; it starts at 0, is changed only by onService and the back
     * handler, and decides whether back finishes or returns home.
     */
    int currentIndex=0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(uiUtils.getResId("com_bratevio_sdk_service_activity","layout"));

        //注册广播接收器，接收广播事件
        receiver=new CloseReceiver();
        // Must match the action string QAActivity broadcasts from its close control.
        IntentFilter intentFilter=new IntentFilter("com.bratevio.sdk.inner.fragment.activity.service");
        registerReceiver(receiver,intentFilter);

        initView();
        // Runs after initView because it needs the pager that initView assigns.
        setFragment();
    }

    private void initView(){
        com_bratevio_service_title=findViewById(uiUtils.getResId("com_bratevio_service_title","id"));
        com_bratevio_service_back=findViewById(uiUtils.getResId("com_bratevio_service_back","id"));
        com_bratevio_service_close=findViewById(uiUtils.getResId("com_bratevio_service_close","id"));
        com_bratevio_service_viewpage=findViewById(uiUtils.getResId("com_bratevio_service_viewpage","id"));

        com_bratevio_service_back.setOnClickListener(this);
        com_bratevio_service_close.setOnClickListener(this);
    }

    //初始化Fragment
    private void setFragment(){
        mFragmentList=new ArrayList<>();
        mFragmentList.add(new ServiceCenterFragment());
        mFragmentList.add(new SendQuestionFragment());
        // List order fixes the page indexes that onService maps to titles: 0 center, 1 submit, 2
        // record.
        mFragmentList.add(new ProRecordFragment());
        adapter=new FragmentListPagerAdapter(getSupportFragmentManager(),mFragmentList);
        // With a limit of 3 and only three pages, every fragment is kept alive while switching, so
        // each page keeps its state.
        com_bratevio_service_viewpage.setOffscreenPageLimit(3);
        com_bratevio_service_viewpage.setAdapter(adapter);
        // currentIndex is still 0 here, so the screen opens on the service center page.
        com_bratevio_service_viewpage.setCurrentItem(currentIndex);
    }

    @Override
    public void onClick(View v) {
        if (v==com_bratevio_service_back){
            // Back finishes only from page 0; on any other page it goes back to the center page
            // and restores the center title.
            if (currentIndex==0){
                finish();
            }else {
                currentIndex=0;
                com_bratevio_service_viewpage.setCurrentItem(0);
                com_bratevio_service_title.setText("客服中心");
            }
        }else if (v==com_bratevio_service_close){
            finish();
        }
    }

    @Override
    public void onService(int index) {
        currentIndex=index;
        com_bratevio_service_viewpage.setCurrentItem(index);
        // Indexes 0 to 2 get their page titles; any other value, including one past the three
        // pages, gets the question-detail title.
        if (index==0){
            com_bratevio_service_title.setText("客服中心");
        }else if (index==1){
            com_bratevio_service_title.setText("提交問題");
        }else if (index==2){
            com_bratevio_service_title.setText("問題記錄");
        }else {
            com_bratevio_service_title.setText("問題詳情");
        }
    }

    /**
     * Finishes this activity when the close broadcast arrives; it is registered only between
     * onCreate and onDestroy.
     */
    private class CloseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到广播事件后执行的动作
            System.out.println("广播事件到了。");
            finish();
        }
    }
}
