/*
 * Sends game reports to the server through ServerApiClient.postAsync: a role report built from an
 * EnterGameBean, plus share and invite reports tagged with the logged-in user's id. Only the role
 * report looks at the reply, and it informs the listener on the main thread. Share and invite
 * replies go to a bare JsonResponseCallback.
 */
package com.bratevio.sdk.inner.service;

import com.bratevio.sdk.inner.base.EnterGameBean;
import com.bratevio.sdk.inner.base.UserInfo;
import com.bratevio.sdk.inner.okhttp.JsonResponseCallback;
import com.bratevio.sdk.inner.platform.ControlCenter;

import org.json.JSONObject;

/**
 * Role, share and invite reports. All calls are asynchronous.
 */
public class GameService {

    public void enterGame(EnterGameBean bean) {
        ServerApiClient.postAsync("role_report", ServerApiClient.signedParams("uid", bean.getUserId(), "type", bean.getType(),
                "serverid", bean.getServerId(), "servername", bean.getServerName(), "roleid", bean.getRoleId(),
                "rolename", bean.getRoleName(), "rolelevel", bean.getRoleLevel(), "paylevel", bean.getPayLevel(),
                "extension", bean.getExtension()), new JsonResponseCallback() {
            @Override
            public void onResult(final int resultCode, final String message, JSONObject content) {
                final ControlCenter controlCenter = ControlCenter.getInstance();
                controlCenter.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success fires the submit-extra-data notification; any failure reaches
                        // the listener as code -500 with the server's message.
                        if (resultCode == SUCCESS) {
                            controlCenter.notifySubmitExtraData();
                        } else {
                            controlCenter.notifyResult(-500, message);
                        }
                    }
                });
            }
        });
    }

    public void reportShare() {
        // The share report carries only the current uid besides appid and sign.
        ServerApiClient.postAsync("report_share", ServerApiClient.signedParams("uid", currentUid()), new JsonResponseCallback());
    }

    public void reportInvite(String fbAppId, String token, String title, String message, String userId) {
        ServerApiClient.postAsync("report_invite", ServerApiClient.signedParams("uid", currentUid(), "fbappid", fbAppId,
                "fbuid", userId, "token", token, "title", title, "message", message), new JsonResponseCallback());
    }

    /**
     * Before any login, userInfo is null, and the report is sent with an empty uid instead.
     */
    private static String currentUid() {
        UserInfo userInfo = ControlCenter.getInstance().getSessionData().userInfo;
        return userInfo == null ? "" : userInfo.getUid();
    }
}
