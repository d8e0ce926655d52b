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

/** Plays the hosts' part: the Cordova page pays with -Dpayment; the WeChat stand-in answers with -DerrCode. */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void pay() throws Exception {
        WechatApp.install();
        CordovaPage page = new CordovaPage();
        // exec takes a JSON array of arguments, so the property is wrapped in brackets; an unset
        // property becomes the text "[null]".
        print("plugin result", page.exec("WechatVEI", "sendPaymentRequest", "[" + System.getProperty("payment") + "]"));
        PayReq request = WechatApp.receivedPayRequest();
        // This is null when the plugin started no activity, for example when WeChat is not
        // installed or the arguments were refused.
        if (request == null) {
            System.out.println("WeChat received no pay request");
            return;
        }
        System.out.println("WeChat received pay request " + request.prepayId + " with " + request.packageValue);

        PayResp resp = new PayResp();
        // errCode is 0 when the property is unset.
        resp.errCode = Integer.parseInt(System.getProperty("errCode", "0"));
        Robolectric.buildActivity(WXPayEntryActivity.class,
                WechatApp.send(WXPayEntryActivity.class.getName(), resp::toBundle)).setup();
        print("plugin result after WeChat's answer", page.lastResult("WechatVEI"));
    }

    private static void print(String what, PluginResult result) {
        // getStatus returns the ordinal, so values() maps it back to the status name.
        System.out.println(what + ": " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
    }
}
