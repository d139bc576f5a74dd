/*
 * Drives a change-password form: onCreateView inflates the layout, and onViewCreated binds three
 * password fields, three eye toggles and a submit button, all sharing this fragment as their click
 * listener. onClick either flips one field between masked and plain text or runs submit. submit
 * checks the input locally, shows a loading dialog and calls NetworkManager.changePassword. Both
 * callbacks go through ControlCenter.runOnMainThread to dismiss the loading dialog and toast the
 * result. On success it also clears the fields and, one second later, calls onClick(0) on
 * UserCenterFragment's static listener.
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

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ImageView oldPasswordEye;
    private ImageView newPasswordEye;
    private ImageView confirmPasswordEye;
    private TextView changeButton;
    /**
     * Each flag pairs with one field and its eye icon. True means the next tap on that eye
     * switches the field to plain text, so the first tap after creation always reveals it,
     * whatever input type the layout starts with.
     */
    final boolean[] oldPasswordVisible = {true};
    final boolean[] newPasswordVisible = {true};
    final boolean[] confirmPasswordVisible = {true};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and every view are looked up by passing a name and a kind string ("layout" or
        // "id") to uiUtils.getResId rather than through generated R fields.
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_user_changepsd", "layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPasswordInput = view.findViewById(uiUtils.getResId("com_bratevio_user_changepsd_psd", "id"));
        newPasswordInput = view.findViewById(uiUtils.getResId("com_bratevio_user_changepsd_psd1", "id"));
        confirmPasswordInput = view.findViewById(uiUtils.getResId("com_bratevio_user_changepsd_psd2", "id"));
        oldPasswordEye = view.findViewById(uiUtils.getResId("com_bratevio_user_changepsd_eye", "id"));
        newPasswordEye = view.findViewById(uiUtils.getResId("com_bratevio_user_changepsd_eye1", "id"));
        confirmPasswordEye = view.findViewById(uiUtils.getResId("com_bratevio_user_changepsd_eye2", "id"));
        changeButton = view.findViewById(uiUtils.getResId("com_bratevio_user_changepsd_change", "id"));
        // One listener serves all four views, and onClick tells them apart by comparing
        // references.
        oldPasswordEye.setOnClickListener(this);
        newPasswordEye.setOnClickListener(this);
        confirmPasswordEye.setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == oldPasswordEye) {
            // With the flag true, the field gets the visible-password variation, the eye is
            // deselected and the flag becomes false. The next tap restores the password variation,
            // reselects the eye and sets the flag back to true.
            if (oldPasswordVisible[0]) {
                oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                oldPasswordEye.setSelected(false);
                oldPasswordVisible[0] = false;
            } else {
                oldPasswordInput.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPasswordEye.setSelected(true);
                oldPasswordVisible[0] = true;
            }
        }else if(v == newPasswordEye){
            if (newPasswordVisible[0]) {
                newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                newPasswordEye.setSelected(false);
                newPasswordVisible[0] = false;
            } else {
                newPasswordInput.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordEye.setSelected(true);
                newPasswordVisible[0] = true;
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
        }else if(v == changeButton){
            submit();
        }
    }

    private void submit(){
        // All three values are trimmed, so a field holding only spaces counts as empty, and the
        // trimmed passwords are what get sent.
        final String oldPsd = oldPasswordInput.getText().toString().trim();
        final String newPsd = newPasswordInput.getText().toString().trim();
        final String  confirmPsd = confirmPasswordInput.getText().toString().trim();
        // The old password is checked only for emptiness here; its content is sent to the server
        // as typed, minus surrounding spaces.
        if(TextUtils.isEmpty(oldPsd)){
            Toast.makeText(getActivity(), "舊密碼不能為空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new and confirm values must both pass ImageSaveUtils.isValidPassword. If either
        // fails, the format message is shown and nothing else is checked, so a mismatched pair in
        // which one value is invalid reports the format error, not the mismatch.
        if(ImageSaveUtils.isValidPassword(newPsd)&&ImageSaveUtils.isValidPassword(confirmPsd)){

        }else{
            Toast.makeText(getActivity(), "密碼必須為6-16位字母或數字！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact, case-sensitive comparison of the trimmed strings: "abc123" and "ABC123" are
        // rejected here.
        if(!newPsd.equals(confirmPsd)){
            Toast.makeText(getActivity(), "新密碼不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog opened here is closed in both onSuccess and onFailure.
        ControlUI.getInstance().showLoading(getActivity(), "修改密碼中...");
        // The confirmation is sent along with the old and new passwords.
        NetworkManager.getInstance().changePassword(oldPsd, newPsd, confirmPsd, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Views and toasts must be touched on the main thread, so all UI work in both
                // callbacks is wrapped in runOnMainThread.
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        ControlCenter.getInstance().showToastOn(getActivity(), "密碼修改成功");
                        oldPasswordInput.setText("");
                        newPasswordInput.setText("");
                        confirmPasswordInput.setText("");
                        // The Handler binds to the looper of the thread running this runnable. The
                        // one-second delay keeps the success toast on screen before the listener
                        // is called.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The static listener is read when the delay fires, not at submit
                                // time; if it is null by then, nothing happens.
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
                // Only the server's message is shown; the code and extra values play no part.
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
