/*
 * Runs NetworkManager calls against the test server and checks that what comes back matches what
 * was sent. The first test logs in as a visitor, reads the username, submits a question with a
 * picture, finds it again in the question list and its reply thread, and downloads the picture.
 * The second uses its own OkHttp client and a bare callback to check that bodies which are not
 * Base64, or which break off, still reach the caller. Each answer lands in a one-slot array that a
 * polling wait watches.
 */
package com.bratevio.sdk.inner.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.okhttp.OkHttpCallbackWrapper;
import com.bratevio.sdk.inner.okhttp.OkHttpUtils;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.luck.picture.lib.entity.LocalMedia;
import com.rennonix.y3.AppTestBase;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Issue 3: NetworkManager against the SDK server stand-in; the replies come from the data sent. */
public class NetworkManagerTest extends AppTestBase {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Waits for the one answer of a NetworkManager call. */
    private static JSONObject await(final JSONObject[] answer) {
        // waitFor pumps the main looper for up to 15 seconds until the slot is filled; the
        // assertion then makes a failed call fail the test with its code and message.
        waitFor("answer", new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals("", answer[0].optString("failure"));
        return answer[0];
    }

    private static ResultCallback<JSONObject> into(final JSONObject[] answer) {
        // Both outcomes fill the slot, so a failure ends the wait at once; it becomes {"failure":
        // "code msg"}, e.g. "500 error".
        return new ResultCallback<JSONObject>() {
            public void onSuccess(JSONObject data) {
                answer[0] = data;
            }

            public void onFailure(int code, String msg, String extra) {
                answer[0] = new JSONObject(Collections.singletonMap("failure", code + " " + msg));
            }
        };
    }

    @Test
    public void usernameAndQuestionWithPictureComeBackFromTheServer() throws Exception {
        loginAsVisitor();
        String uid = ControlCenter.getInstance().getSessionData().userInfo.getUid();
        NetworkManager net = NetworkManager.getInstance();

        JSONObject[] user = new JSONObject[1];
        net.getUsername(into(user));
        JSONObject userData = await(user).getJSONObject("data");
        assertEquals(uid, userData.getString("xdduid"));
        assertEquals(server.accounts.get(uid).get("username"), userData.getString("username"));
        assertEquals("0", userData.getString("isbind"));

        // The picture goes to a real file so the upload sends these exact bytes, which are
        // compared with the download at the end.
        File png = temp.newFile("shot.png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(PNG);
        out.close();
        LocalMedia media = new LocalMedia();
        media.setPath(png.getAbsolutePath());
        JSONObject[] sent = new JSONObject[1];
        net.submitQuest(Collections.singletonList(media), "2", "儲值未到帳", "買了鑽石沒收到", into(sent));
        // The id in this reply is what the list and the detail lookups are checked against.
        String qid = await(sent).getString("id");

        JSONObject[] mine = new JSONObject[1];
        net.getMyQuestList(1, into(mine));
        JSONObject item = await(mine).getJSONArray("list").getJSONObject(0);
        assertEquals(qid, item.getString("id"));
        assertEquals("儲值未到帳", item.getString("title"));
        assertEquals("0", item.getString("status"));

        JSONObject[] detail = new JSONObject[1];
        net.getQuestReplyDetail(qid, into(detail));
        JSONObject thread = await(detail);
        assertEquals("儲值未到帳", thread.getString("title"));
        JSONObject first = thread.getJSONArray("reply").getJSONObject(0);
        assertEquals("買了鑽石沒收到", first.getString("content"));
        assertEquals("0", first.getString("auid"));
        String pic = first.getString("pic");
        assertNotNull(pic);
        // Fetching the returned picture address with the SDK's own client and comparing bytes
        // shows the upload came back unchanged.
        Response response = OkHttpUtils.CLIENT.newCall(new Request.Builder().url(pic).build()).execute();
        assertArrayEquals(PNG, response.body().bytes());
        response.close();
    }

    /** A 200 reply to the request, carrying this body. */
    private static Response reply(Request request, ResponseBody body) {
        // OkHttp's Response.Builder refuses to build without a request, protocol, code and
        // message, so all four are set.
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").body(body).build();
    }

    /** A reply of this body to any request, as a server would send it. */
    private static Interceptor answer(final String body) {
        return new Interceptor() {
            // It never calls chain.proceed, so no request leaves the process.
            public Response intercept(Chain chain) {
                return reply(chain.request(), ResponseBody.create(null, body));
            }
        };
    }

    @Test
    public void bodiesThatAreNotBase64OrBreakOffStillReachTheCaller() throws Exception {
        // Application interceptors run in the order added, so Base64Interceptor receives the fixed
        // reply from the second one.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Base64Interceptor())
                .addInterceptor(answer("<html>a=b</html>")).build();
        Response page = client.newCall(new Request.Builder().url(server.baseUrl()).build()).execute();
        assertEquals("<html>a=b</html>", page.body().string());

        // Ten bytes announced, three sent: reading the body fails, and the caller still hears of it.
        final Object[] result = new Object[2];
        OkHttpCallbackWrapper callback = new OkHttpCallbackWrapper() {
            public void onResult(int statusCode, String statusMsg, JSONObject content) {
                result[0] = statusCode;
                result[1] = content;
            }
        };
        // The three-argument create announces a length of ten over a three-byte source, so
        // OkHttp's read fails with an IOException because the lengths disagree.
        Response cut = reply(new Request.Builder().url(server.baseUrl()).build(),
                ResponseBody.create(null, 10, new Buffer().writeUtf8("{\"c")));
        // onResponse is driven directly with no call; the wrapper must turn the read failure into
        // FAILURE with null content.
        callback.onResponse(null, cut);
        assertEquals(OkHttpCallbackWrapper.FAILURE, result[0]);
        assertEquals(null, result[1]);
    }
}
