package com.velratra.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dev.ecride.CordovaPage;
import com.tencent.mm.WechatApp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's JavaScript paying through Cordova, with WeChat's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WechatVEITest {
    /**
     * A single-quoted JSON array holding one payment object with six keys; EntryActivityTest
     * reuses it.
     */
    public static final String PAYMENT = "[{'appid':'wx42','partnerid':'1900','prepayid':'wx2026',"
            + "'noncestr':'n0nce','timestamp':'1765876800','sign':'C0FFEE'}]";

    private static PluginResult pay(String args) {
        return new CordovaPage().exec("WechatVEI", "sendPaymentRequest", args);
    }

    @Test
    public void paymentReachesWechatAndKeepsTheCallbackOpen() throws Exception {
        WechatApp.install();

        PluginResult result = pay(PAYMENT);

        // NO_RESULT with keepCallback set means the real answer comes later, from the pay entry
        // activity.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), result.getStatus());
        assertTrue(result.getKeepCallback());
        PayReq r = WechatApp.receivedPayRequest();
        // PAYMENT has no package key, so the plugin itself supplies "Sign=WXPay".
        assertEquals("wx42 1900 wx2026 n0nce 1765876800 C0FFEE Sign=WXPay",
                String.join(" ", r.appId, r.partnerId, r.prepayId, r.nonceStr, r.timeStamp, r.sign, r.packageValue));
    }

    @Test
    public void missingKeyIsInvalid() throws Exception {
        WechatApp.install();
        // Renaming 'sign' to 'signature' leaves the object without its sign key.
        assertError(WechatVEI.ERROR_INVALID_PARAMETERS, pay(PAYMENT.replace("'sign'", "'signature'")));
    }

    @Test
    public void requestTheSdkRefusesFails() throws Exception {
        WechatApp.install();
        // An empty sign makes the SDK refuse to send, so WeChat receives no request.
        assertError(WechatVEI.ERROR_SEND_REQUEST_FAILED, pay(PAYMENT.replace("C0FFEE", "")));
        assertNull(WechatApp.receivedPayRequest());
    }

    @Test
    public void wechatNotInstalledFails() {
        // Without install, the WeChat package is absent.
        assertError(WechatVEI.ERROR_WECHAT_NOT_INSTALLED, pay(PAYMENT));
    }

    @Test
    public void unknownActionIsInvalid() {
        PluginResult result = new CordovaPage().exec("WechatVEI", "sendAuthRequest", PAYMENT);
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), result.getStatus());
    }

    private static void assertError(String message, PluginResult result) {
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // The expected text is quoted because getMessage returns the string JSON-encoded.
        assertEquals('"' + message + '"', result.getMessage());
    }
}
