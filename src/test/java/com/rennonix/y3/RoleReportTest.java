/*
 * Checks that each role message the game sends becomes one role report on the server with the
 * matching type and one "submit" event in sdkEvents. A question sent next through
 * NetworkManager.submitQuest then carries that report's server id and role name. Reports are read
 * from the server's roleReports list by index, and questions from its questions map by id.
 */
package com.rennonix.y3;

import static org.junit.Assert.assertEquals;


import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.manager.NetworkManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** Job 4: the game's role reports reach the server, the listener hears of it, questions carry the role. */
public class RoleReportTest extends AppTestBase {

    /**
     * Builds a role message: serverName is "S" plus the id, roleId is "r" plus the id, and
     * roleLevel is always "7", with one extra key when given. role("100", "勇者0", null, null) gives
     * serverId 100 and roleName 勇者0.
     */
    private static String role(String server, String name, String extraKey, String extraValue) throws Exception {
        JSONObject json = new JSONObject().put("serverId", server).put("serverName", "S" + server)
                .put("roleId", "r" + server).put("roleName", name).put("roleLevel", "7");
        return (extraKey == null ? json : json.put(extraKey, extraValue)).toString();
    }

    private void waitForSubmits(final int count) {
        waitFor(count + " submits", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the number of "submit" events equals count exactly.
                return Collections.frequency(sdkEvents, "submit") == count;
            }
        });
    }

    @Test
    public void eachInterfaceReportsItsTypeAndQuestionsCarryTheRole() throws Exception {
        loginAsVisitor();
        // Each case holds the interface, the expected report type, and an optional extra key and
        // value; upDataNative takes its type from dataType: create 2, enter 3, levelup 4.
        String[][] cases = {
                {"roleCreateNative", "2", null, null},
                {"roleEnterNative", "3", null, null},
                {"roleUpNative", "4", null, null},
                {"upDataNative", "2", "dataType", "create"},
                {"upDataNative", "3", "dataType", "enter"},
                {"upDataNative", "4", "dataType", "levelup"},
        };
        for (int i = 0; i < cases.length; i++) {
            final int reports = server.roleReports.size();
            // A fresh server id per case (100, 101, ...) ties each question to the report just
            // made.
            String sid = String.valueOf(100 + i);
            game(cases[i][0], role(sid, "勇者" + i, cases[i][2], cases[i][3]));
            // One submit per earlier case plus this one, so the i-th case waits for i + 1.
            waitForSubmits(i + 1);
            assertEquals(reports + 1, server.roleReports.size());
            Map<String, String> report = server.roleReports.get(reports);
            assertEquals(cases[i][0], cases[i][1], report.get("type"));
            assertEquals(sid, report.get("serverid"));
            assertEquals("勇者" + i, report.get("rolename"));
            assertEquals("7", report.get("rolelevel"));

            final int questions = server.questions.size();
            final String[] answer = new String[1];
            // The callback stores the question id, or "fail " plus the message; answer[0] stays
            // null until either runs.
            NetworkManager.getInstance().submitQuest(null, "1", "卡關", "打不過", new ResultCallback<JSONObject>() {
                public void onSuccess(JSONObject data) {
                    answer[0] = data.optString("id");
                }

                public void onFailure(int code, String msg, String extra) {
                    answer[0] = "fail " + msg;
                }
            });
            waitFor("question", new Callable<Boolean>() {
                public Boolean call() {
                    return answer[0] != null;
                }
            });
            assertEquals(questions + 1, server.questions.size());
            // On failure the key is the "fail ..." text, the lookup gives null, and the next line
            // fails.
            Map<String, String> question = server.questions.get(answer[0]);
            assertEquals(sid, question.get("sid"));
            assertEquals("勇者" + i, question.get("role"));
        }
    }

    @Test
    public void messageMissingAKeySendsNothing() throws Exception {
        loginAsVisitor();
        int reports = server.roleReports.size();
        // Putting null into a JSONObject removes the key, so this message has no roleName.
        game("roleEnterNative", new JSONObject(role("9", "x", null, null)).put("roleName", null).toString());
        // This upDataNative message carries no dataType.
        game("upDataNative", role("9", "x", null, null));
        game("roleCreateNative", role("8", "ok", null, null));
        waitForSubmits(1);
        // The extra idle gives any late work from the two bad messages a chance to run before
        // counting.
        idle();
        assertEquals(reports + 1, server.roleReports.size());
        assertEquals("ok", server.roleReports.get(reports).get("rolename"));
    }
}
