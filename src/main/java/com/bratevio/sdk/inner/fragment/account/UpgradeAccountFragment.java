/*
 * Drives the form that attaches an email and password to the current account: onCreateView
 * inflates the layout, and onViewCreated binds the email field, two password fields with eye
 * toggles, and the upgrade button, all routed to onClick. Eye taps flip a field between masked and
 * plain text, and the button runs submit. submit checks the input, shows a loading dialog and
 * calls NetworkManager.upgradeAccount. On success it stores the email in the session's user info,
 * toasts, and one second later calls onClick(0) on UserCenterFragment's static listener. On
 * failure it toasts the server message.
 */
package com.bratevio.sdk.inner.fragment.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.bratevio.sdk.inner.utils.ImageSaveUtils;

import org.json.JSONObject;

public class UpgradeAccountFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private ImageView passwordEye;
    private ImageView confirmPasswordEye;
    private TextView upgradeButton;
    /**
     * True means the next tap on the matching eye switches that field to plain text, so the first
     * tap always reveals it.
     */
    final boolean[] passwordVisible = {true};
    final boolean[] confirmPasswordVisible = {true};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_user_update", "layout"), container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ids ending in psd and psd1 map to the password and its confirmation; eye and eye1 are
        // their toggles.
        emailInput = view.findViewById(uiUtils.getResId("com_bratevio_user_update_email", "id"));
        passwordInput = view.findViewById(uiUtils.getResId("com_bratevio_user_update_psd", "id"));
        confirmPasswordInput =  view.findViewById(uiUtils.getResId("com_bratevio_user_update_psd1", "id"));
        passwordEye = view.findViewById(uiUtils.getResId("com_bratevio_user_update_eye", "id"));
        confirmPasswordEye = view.findViewById(uiUtils.getResId("com_bratevio_user_update_eye1", "id"));
        upgradeButton = view.findViewById(uiUtils.getResId("com_bratevio_user_update_update", "id"));
        // The email field has no toggle, so only three views report clicks here.
        passwordEye.setOnClickListener(this);
        confirmPasswordEye.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(v == passwordEye){
            // A true flag sets the visible-password variation, deselects the eye and clears the
            // flag; the next tap reverses all three.
            if (passwordVisible[0]) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEye.setSelected(false);
                passwordVisible[0] = false;
            } else {
                passwordInput.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEye.setSelected(true);
                passwordVisible[0] = true;
            }
        }else if(v == confirmPasswordEye){
            if (confirmPasswordVisible[0]) {
                confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPasswordEye.setSelected(false);
                confirmPasswordVisible[0] = false;
            } else {
                confirmPasswordInput.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPasswordEye.setSelected(true);
                confirmPasswordVisible[0] = true;
            }
        }else if(v == upgradeButton){
            submit();
        }
    }
    private void submit(){
        // Values are trimmed, so whitespace-only input counts as empty, and the trimmed email is
        // both sent and stored in the session.
        final String email = emailInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // One combined message covers any empty field; the email is only checked for being
        // non-empty.
        if(TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)){
            Toast.makeText(getActivity(), "請填寫郵箱或者密碼", Toast.LENGTH_SHORT).show();
            return;
        }
        // Here the match is checked before the format, the reverse of the change-password form.
        // For "abc" against "abd", the mismatch message wins over the format message.
        if(!password.equals(confirmPassword)){
            Toast.makeText(getActivity(), "密碼不一致！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Once the two values are equal, this check alone settles validity for both.
        if(!ImageSaveUtils.isValidPassword(password)){
            Toast.makeText(getActivity(), "密碼必須為6-16位字母或數字！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!ImageSaveUtils.isValidPassword(confirmPassword)){
            Toast.makeText(getActivity(), "密碼必須為6-16位字母或數字！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is dismissed in both callbacks.
        ControlUI.getInstance().showLoading(getActivity(), "賬戶升級中...");
        NetworkManager.getInstance().upgradeAccount(email, password, confirmPassword, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // UI work is posted through runOnMainThread because views and toasts need the main
                // thread.
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        ControlCenter.getInstance().showToastOn(getActivity(), "賬戶升級成功");

                        // Updating the session's user info means later readers of it see the new
                        // email.
                        ControlCenter.getInstance().getSessionData().userInfo.setEmail(email);

                        // The Handler uses the current thread's looper, and the one-second delay
                        // leaves the success toast visible first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The static listener is read when the delay fires; if it is null,
                                // nothing happens.
                                UserCenterFragment.OnCenterClickListener listener = UserCenterFragment.listener;
                                if(listener != null){
                                    listener.onClick(0);
                                }
                            }
                        },1000);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message, String extra) {
                // Only the message reaches the user; code and extra are ignored.
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        ControlCenter.getInstance().showToastOn(getActivity(), message);
                    }
                });
            }
        });
    }

}
