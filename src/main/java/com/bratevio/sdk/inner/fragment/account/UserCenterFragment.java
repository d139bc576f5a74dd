/*
 * Shows the account-center menu and turns row and icon taps into numeric requests for the host
 * activity: 1 to upgrade, 2 to bind a phone, 3 to change the password. The session's isbind value
 * gates these choices: "0" allows the upgrade and blocks the password change. The host must
 * implement OnCenterClickListener, which onAttach stores in the static listener and onDetach
 * clears. The switch row instead asks for confirmation and then logs out.
 */
package com.bratevio.sdk.inner.fragment.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.ui.uiUtils;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private RelativeLayout updataRl;
    private RelativeLayout bindpRl;
    private RelativeLayout changePsdRl;
    private RelativeLayout swichRl;
    private ImageView updateIv;
    private ImageView bindpIv;
    private ImageView changPsdIv;

    /**
     * Receives the request code chosen in onClick; the host activity implements it.
     */
    public interface OnCenterClickListener {
        public abstract void onClick(int type);
    }

    /**
     * Static, so it is shared by all instances and holds the host activity most recently attached,
     * until that fragment detaches.
     */
    public static OnCenterClickListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_user_center", "layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updataRl = view.findViewById(uiUtils.getResId("com_bratevio_center_updata", "id"));
        bindpRl = view.findViewById(uiUtils.getResId("com_bratevio_center_bindp", "id"));
        changePsdRl = view.findViewById(uiUtils.getResId("com_bratevio_center_changepsd", "id"));
        swichRl = view.findViewById(uiUtils.getResId("com_bratevio_center_swich", "id"));
        updateIv = view.findViewById(uiUtils.getResId("com_bratevio_center_updata_iv", "id"));
        bindpIv = view.findViewById(uiUtils.getResId("com_bratevio_center_bindp_iv", "id"));
        changPsdIv = view.findViewById(uiUtils.getResId("com_bratevio_center_changepsd_iv", "id"));

        updataRl.setOnClickListener(this);
        bindpRl.setOnClickListener(this);
        changePsdRl.setOnClickListener(this);
        swichRl.setOnClickListener(this);

        updateIv.setOnClickListener(this);
        bindpIv.setOnClickListener(this);
        changPsdIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == updataRl || v == updateIv) {
            LogUtil.e("123");
            // getIsbind() must be non-null here. Only "0" sends the upgrade request, and any other
            // value shows the already-upgraded toast.
            if (ControlCenter.getInstance().getSessionData().userInfo.getIsbind().equals("0")) {
                if (listener != null) {
                    listener.onClick(1);
                }
            } else {
                ControlCenter.getInstance().showToastOn(getActivity(), "賬號已升級，無需再次升級");
            }
        } else if (v == bindpRl || v == bindpIv) {
            // Binding a phone is offered whatever the isbind value.
            if (listener != null) {
                listener.onClick(2);
            }
        } else if (v == changePsdRl || v == changPsdIv) {
            // The password change is refused while isbind is "0", the reverse of the upgrade
            // check.
            if (ControlCenter.getInstance().getSessionData().userInfo.getIsbind().equals("0")) {
                ControlCenter.getInstance().showToastOn(getActivity(), "當前帳號類型無法修改密碼，請先升級帳號。");
            } else {
                if (listener != null) {
                    listener.onClick(3);
                }
            }
        } else if (v == swichRl) {
            showUnregisterDialog();
        }
    }

    /**
     * Confirm sits on the neutral button and cancel on the positive one; only confirm logs out.
     */
    public void showUnregisterDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("提示");
        dialog.setMessage("你確定要註銷本賬號嗎？");
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Logs out before finishing the host activity, so getActivity() must still return
                // the attached activity when the button is pressed.
                ControlCenter.getInstance().logout();
                getActivity().finish();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OnCenterClickListener.
        listener = (OnCenterClickListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
