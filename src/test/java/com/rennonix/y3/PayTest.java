/*
 * Checks the purchase path the game starts with buyNative. After a visitor login, the SDK creates
 * an order on the server and shows a web-pay dialog whose WebView loads the server's pay page for
 * that order. Closing the dialog reports either the paid product (the event "pay:60") or code
 * -300. Tests read sdkEvents and server.orders. The @After hook empties the orders and puts
 * payState back to "2", the state in which the web-pay dialog appears.
 */
package com.rennonix.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.PayResult;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.IListener;
import com.bratevio.sdk.inner.ui.uiUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PayTest extends AppTestBase {

    /**
     * The game's purchase message; its fields come back in the order as roleid, rolename,
     * rolelevel, serverid, price and productid.
     */
    private static final String BUY = "{\"productId\":\"gem60\",\"serverId\":\"2\",\"serverName\":\"S2\","
            + "\"roleId\":\"r7\",\"roleName\":\"Ann\",\"roleLv\":\"12\",\"price\":\"60\","
            + "\"productName\":\"60 gems\",\"extend_info\":\"cp123\"}";

    @After
    public void resetServer() {
        server.payState = "2";
        server.orders.clear();
    }

    @Test
    public void buyCreatesOrderAndUnpaidWebPayReportsMinus300() {
        loginAsVisitor();
        Dialog dialog = buyAndWaitForWebPay();
        Map<String, String> order = server.orders.values().iterator().next();
        assertEquals("r7", order.get("roleid"));
        assertEquals("Ann", order.get("rolename"));
        assertEquals("12", order.get("rolelevel"));
        assertEquals("2", order.get("serverid"));
        assertEquals("60", order.get("price"));
        assertEquals("gem60", order.get("productid"));
        // Neither the currency TWD nor the "|1.0.0" suffix on extend_info is in BUY; both are
        // added on the way to the order.
        assertEquals("TWD", order.get("currencytype"));
        assertEquals("cp123|1.0.0", order.get("extension"));
        WebView web = (WebView) dialog.findViewById(uiUtils.getResId("com_bratevio_webpay_web", "id"));
        // The web view loads the pay page with the order_id the server created.
        assertEquals(server.baseUrl() + "pay?order_id=" + order.get("order_id"), shadowOf(web).getLastLoadedUrl());

        // The order is still unpaid when the dialog closes, so the result is -300 and no pay event
        // follows.
        close(dialog);
        waitForEvent("result:-300");
        assertFalse(sdkEvents.toString(), sdkEvents.contains("pay:60"));
    }

    @Test
    public void paidOrderEndsInPayResult() {
        loginAsVisitor();
        final List<PayResult> results = new ArrayList<PayResult>();
        // A listener is added to ControlCenter's private list by reflection so the PayResult
        // object itself can be checked.
        listeners().add(new IListener() {
            public void onResult(int code, String msg) {
            }

            public void onInit() {
            }

            public void onLoginResult(LoginResult result) {
            }

            public void onLogout() {
            }

            public void onPayResult(PayResult payResult) {
                results.add(payResult);
            }

            public void onSubmitExtraDataResult() {
            }
        });
        Dialog dialog = buyAndWaitForWebPay();
        Map<String, String> order = server.orders.values().iterator().next();
        // Marking the order paid on the server before closing turns the close into the paid
        // result.
        order.put("status", "paid");
        close(dialog);
        waitForEvent("pay:60");
        assertEquals(1, results.size());
        PayResult result = results.get(0);
        assertEquals("gem60", result.getProductId());
        assertEquals("TWD", result.getCurrencyType());
        assertEquals(order.get("order_id"), result.getOrderId());
        assertEquals("cp123|1.0.0", result.getExtension());
        assertFalse(sdkEvents.toString(), sdkEvents.contains("result:-300"));
    }

    @Test
    public void playPayStateEndsInPlayUnavailable() {
        loginAsVisitor();
        // In pay state "1" no web-pay dialog opens; an order is still created, then -300 is
        // reported with a toast.
        server.payState = "1";
        game("buyNative", BUY);
        waitForEvent("result:-300");
        assertEquals(1, server.orders.size());
        assertEquals("google play services is not available in your device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingKeyStartsNothingAndSecondBuyWithin10sGetsMinus600() {
        loginAsVisitor();
        // Without roleLv no order is made; idle lets any posted work run before the count.
        game("buyNative", BUY.replace("\"roleLv\":\"12\",", ""));
        idle();
        assertEquals(0, server.orders.size());

        buyAndWaitForWebPay();
        assertFalse(sdkEvents.toString(), sdkEvents.contains("result:-600"));
        // A second buy while the first order's pay dialog is open gets -600 and creates no second
        // order.
        game("buyNative", BUY);
        waitForEvent("result:-600");
        assertEquals(1, server.orders.size());
    }

    private Dialog buyAndWaitForWebPay() {
        // The dialog showing before the buy is kept so the wait does not stop on it.
        final Dialog login = ShadowDialog.getLatestDialog();
        game("buyNative", BUY);
        waitFor("web pay dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != login && d != null && d.isShowing();
            }
        });
        assertEquals(1, server.orders.size());
        return ShadowDialog.getLatestDialog();
    }

    private void close(Dialog dialog) {
        // performClick returns true only when a click listener handled the click.
        assertTrue(dialog.findViewById(uiUtils.getResId("com_bratevio_webpay_close", "id")).performClick());
        idle();
        assertFalse(dialog.isShowing());
    }

    private void waitForEvent(final String event) {
        waitFor(event, new Callable<Boolean>() {
            public Boolean call() {
                return sdkEvents.contains(event);
            }
        });
        idle(); // the result's toast was posted before the listener heard it
    }

    @SuppressWarnings("unchecked")
    private static List<IListener> listeners() {
        return (List<IListener>) getField(ControlCenter.class, ControlCenter.getInstance(), "listeners");
    }
}
