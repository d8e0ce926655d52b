package com.dev.ecride.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dev.ecride.CordovaPage;
import com.tencent.mm.WechatApp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velratra.wechat.WechatVEITest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers, sent by the stand-in, reaching the entry activities as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * The SDK's toBundle fills the bundle, so the activity reads exactly the keys the SDK writes.
     */
    private static Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return WechatApp.send(WXPayEntryActivity.class.getName(), resp::toBundle);
    }

    /**
     * Matches whole messages logged under the tag "EntryActivity" in Robolectric's captured log.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("EntryActivity").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void payResultIsHandledAndFinishes() {
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(-2)).setup().get();

        assertEquals("com.dev.ecride", activity.getPackageName());
        // The logged errCode is the -2 passed to payResult.
        assertTrue(logged("onPayFinish, errCode = -2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payResultAnswersThePaymentCall() throws Exception {
        WechatApp.install();
        CordovaPage page = new CordovaPage();
        // The payment call must come first, with WeChat installed, so the plugin holds an open
        // callback for the pay result to answer.
        page.exec("WechatVEI", "sendPaymentRequest", WechatVEITest.PAYMENT);

        Robolectric.buildActivity(WXPayEntryActivity.class, payResult(-2)).setup();

        // The open callback ends as an error whose message is the errCode, here "-2".
        assertEquals("error(errCode)", "-2", page.lastResult("WechatVEI").getMessage());
    }

    @Test
    public void laterPayResultArrivesThroughOnNewIntent() {
        // A blank intent carries no WeChat message, so the activity is not finished and stays
        // waiting.
        ActivityController<WXPayEntryActivity> controller =
                Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup();
        assertFalse("an intent not from WeChat is not handled", controller.get().isFinishing());

        // newIntent delivers the later result to the same running activity instead of starting a
        // new one.
        controller.newIntent(payResult(0));

        assertTrue(logged("onPayFinish, errCode = 0"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void requestFromWechatShowsTheOpenId() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.openId = "o-user-7";
        req.message = new WXMediaMessage();
        // This request is sent to WXEntryActivity, not to the pay entry.
        Intent intent = WechatApp.send(WXEntryActivity.class.getName(), req::toBundle);

        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();

        assertEquals("openid = o-user-7", ShadowToast.getTextOfLatestToast());
    }
}
