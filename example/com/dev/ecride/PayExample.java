package com.dev.ecride;

import com.dev.ecride.wxapi.WXPayEntryActivity;
import com.tencent.mm.WechatApp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Example that plays the hosts' part: the Cordova page pays with the JSON in -Dpayment, the WeChat stand-in
 * receives the pay request and answers WXPayEntryActivity with -DerrCode. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void pay() throws Exception {
        WechatApp.install();
        PluginResult result = new CordovaPage().exec("WechatVEI", "sendPaymentRequest", "[" + System.getProperty("payment") + "]");
        System.out.println("plugin result: " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());

        PayReq request = WechatApp.receivedPayRequest();
        if (request == null) {
            System.out.println("WeChat received no pay request");
            return;
        }
        System.out.println("WeChat received a pay request:\n  appId = " + request.appId + "\n  partnerId = " + request.partnerId
                + "\n  prepayId = " + request.prepayId + "\n  nonceStr = " + request.nonceStr + "\n  timeStamp = "
                + request.timeStamp + "\n  packageValue = " + request.packageValue + "\n  sign = " + request.sign);

        PayResp resp = new PayResp();
        resp.errCode = Integer.parseInt(System.getProperty("errCode", "0"));
        resp.prepayId = request.prepayId;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                WechatApp.send(WXPayEntryActivity.class.getName(), resp::toBundle)).setup().get();
        ShadowLog.getLogsForTag("EntryActivity").forEach(log -> System.out.println("WXPayEntryActivity log: " + log.msg));
        System.out.println("WXPayEntryActivity finished: " + entry.isFinishing());
    }
}
