/*
 * Runs the user-center screens. onCreate binds the views, fetches the account through
 * NetworkManager.getUsername behind a loading dialog, stores it as a UserInfo in ControlCenter's
 * session data and shows the username. It then puts four fragments into a NoScrollViewPager: page
 * 0 is the user center and pages 1 to 3 are upgrade account, bind phone and change password.
 * onClick(int), the UserCenterFragment.OnCenterClickListener callback, switches the page and
 * title. currentIndex, shared by both onClick methods, decides whether back finishes the activity
 * or returns to page 0.
 */
package com.bratevio.sdk.inner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.adapter.FragmentListPagerAdapter;
import com.bratevio.sdk.inner.base.UserInfo;
import com.bratevio.sdk.inner.fragment.NoScrollViewPager;
import com.bratevio.sdk.inner.fragment.account.BindPhoneFragment;
import com.bratevio.sdk.inner.fragment.account.ChangePasswordFragment;
import com.bratevio.sdk.inner.fragment.account.UpgradeAccountFragment;
import com.bratevio.sdk.inner.fragment.account.UserCenterFragment;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心Activity
 */
public class UserActivity extends FragmentActivity implements View.OnClickListener, UserCenterFragment.OnCenterClickListener {
    private LinearLayout com_bratevio_center_back;
    private RelativeLayout com_bratevio_center_close;
    private TextView com_bratevio_center_title;
    private ImageView com_bratevio_center_defult;
    private TextView com_bratevio_center_acc;

    private NoScrollViewPager viewPager;

    private List<Fragment> list; //fragment数据源
    private FragmentListPagerAdapter adapter;

    int currentIndex = 0; //记录切换到哪个页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(uiUtils.getResId("com_bratevio_sdk_user_activity","layout"));

        initView();
        // initView must run first, because the callback writes to com_bratevio_center_acc.
        initData();
        setFragment();
    }

    private void initView(){
        viewPager=findViewById(uiUtils.getResId("com_bratevio_center_viewpage","id"));
        com_bratevio_center_back=findViewById(uiUtils.getResId("com_bratevio_center_back","id"));
        com_bratevio_center_title=findViewById(uiUtils.getResId("com_bratevio_center_title","id"));
        com_bratevio_center_acc=findViewById(uiUtils.getResId("com_bratevio_center_acc","id"));
        com_bratevio_center_close=findViewById(uiUtils.getResId("com_bratevio_center_close","id"));
        com_bratevio_center_defult=findViewById(uiUtils.getResId("com_bratevio_center_defult","id"));

        com_bratevio_center_back.setOnClickListener(this);
        com_bratevio_center_close.setOnClickListener(this);
    }

    private void initData(){
        // The loading dialog opened here is dismissed in both callback branches, always on the UI
        // thread.
        ControlUI.getInstance().showLoading(this,"獲取賬號信息中...");
        NetworkManager.getInstance().getUsername(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // The account fields sit under "data"; optJSONObject returns null when that key is
                // missing or is not an object.
                final JSONObject data=json.optJSONObject("data");
                if (data == null) {
                    // A missing data object is treated as a failure with code -1000, so the dialog
                    // is dismissed and the fixed message is shown as a toast.
                    onFailure(-1000, "獲取賬號信息出錯。", "");
                    return;
                }
                final UserInfo userInfo=new UserInfo();
                // optString yields "" for absent keys, so every UserInfo field is an empty string
                // rather than null when the response omits it; the uid is read from "xdduid".
                final String uid=data.optString("xdduid");
                final String username=data.optString("username");
                String email=data.optString("email");
                String isbind=data.optString("isbind");
                String areaCode=data.optString("areaCode");
                String phoneNumber=data.optString("phoneNumber");
                userInfo.setUid(uid);
                userInfo.setEmail(email);
                userInfo.setUsername(username);
                userInfo.setIsbind(isbind);
                userInfo.setAreaCode(areaCode);
                userInfo.setPhoneNumber(phoneNumber);
                // The shared session is updated on the callback's thread, before the UI update is
                // posted.
                ControlCenter.getInstance().getSessionData().userInfo=userInfo;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        // Shows the username after a fixed label, e.g. "帳號：" followed by the name.
                        com_bratevio_center_acc.setText("帳號："+username);
                    }
                });

            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String errorDetail) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        // Shows errorMessage exactly as passed, either the network layer's message
                        // or the fixed text from the missing-data path.
                        Toast.makeText(UserActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    //设置Fragment
    private void setFragment(){
        list=new ArrayList<>();
        list.add(new UserCenterFragment());
        list.add(new UpgradeAccountFragment());
        list.add(new BindPhoneFragment());
        // List order fixes the page indexes that onClick(int) maps to titles, 0 through 3.
        list.add(new ChangePasswordFragment());

        adapter=new FragmentListPagerAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(adapter);
        // currentIndex is still 0 here, so the screen opens on the user center page.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onClick(View v) {
        if (v==com_bratevio_center_back){
            // Back finishes only on page 0; elsewhere it has the same effect as onClick(0),
            // returning to the center page and its title.
            if (currentIndex==0){
                finish();
            }else {
                currentIndex=0;
                viewPager.setCurrentItem(0);
                com_bratevio_center_title.setText("個人中心");
            }
        }else if (v==com_bratevio_center_close){
            finish();
        }
    }

    @Override
    public void onClick(int page) {
        //实现个人中心到功能页面的切换
        LogUtil.e("789");
        currentIndex=page;
        viewPager.setCurrentItem(page);
        // Only pages 0 to 3 set a title; any other value still moves the pager and sets
        // currentIndex but leaves the previous title.
        if (currentIndex==0){
            com_bratevio_center_title.setText("個人中心");
        }else if (currentIndex==1){
            com_bratevio_center_title.setText("升級賬號");
        }else if (currentIndex==2){
            com_bratevio_center_title.setText("綁定手機號");
        }else if (currentIndex==3){
            com_bratevio_center_title.setText("修改密碼");
        }
    }
}
