/*
 * Cordova plugin with a single action, sendPaymentRequest, which builds a WeChat PayReq from the
 * first JS argument and sends it through the open SDK. The work runs on the Cordova thread pool.
 * The JS callback gets an immediate error on bad input, when WeChat is missing, when registration
 * fails or when the send fails. After a successful send the callback is kept open in the static
 * currentCallbackContext, so EntryActivity can report the payment outcome later. The app id is
 * also stored statically so EntryActivity can build its own IWXAPI.
 */
package com.velratra.wechat;

import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatVEI extends CordovaPlugin {

    /**
     * Cordova plugin tag
     */
    public static final String TAG = "Cordova.Plugin.Wechat";

    /**
     * Error tag for invalid parameters
     */
    public static final String ERROR_INVALID_PARAMETERS = "Invalid parameters";

    /**
     * Error tag for invalid app id
     */
    public static final String ERROR_INVALID_APPID = "Invalid AppId";

    /**
     * Error tag for wechat is not installed
     */
    public static final String ERROR_WECHAT_NOT_INSTALLED = "Wechat is not installed";


    /**
     * Error tag for common error
     */
    public static final String ERROR_SEND_REQUEST_FAILED = "Error send request failed";

    public static final String PREFS_NAME = "Cordova.Plugin.Wechat";

    /**
     * The property key of WXAPPID
     */
    public static final String WXAPPID_PROPERTY_KEY = "WECHATAPPID";

    /**
     * Recreated on every payment request with the app id just read; being static, it is shared by
     * all plugin instances.
     */
    protected static IWXAPI wxAPI;

    protected static CordovaPreferences wx_preferences;

    /**
     * Holds only one pending payment callback, so a second successful send replaces the first and
     * EntryActivity then reports only to the newer one.
     */
    public static CallbackContext currentCallbackContext;

    /**
     * Empty until a request supplies an appid; EntryActivity reads it when it is created.
     */
    public static String users_APPID ="";

    public WechatVEI() {
    }

    @Override
    public boolean execute(String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, which Cordova treats as an unknown action.
        if (action.equals("sendPaymentRequest")) {
            // execute returns true at once, and the real result reaches JS later through
            // callbackContext from the pool thread.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    sendPaymentRequest(args, callbackContext);
                }
            });
            return true;
        }


        return false;
    }




    /**
     * Every path returns true and the runnable discards the value, so outcomes travel only through
     * callbackContext.
     */
    protected boolean sendPaymentRequest(CordovaArgs args, CallbackContext callbackContext) {
        JSONObject data;
        // retrieve the parameters for payment request
        try {


            // Throws JSONException when the first argument is missing or is not an object; the
            // catch below turns that into ERROR_INVALID_PARAMETERS.
            data = args.getJSONObject(0);

            Log.e("PARAM VALUE: ", data.toString());

            // The app id is stored before the other keys are read, so a request lacking, say,
            // partnerid still replaces users_APPID before it fails.
            users_APPID      = data.getString("appid");
            Log.e(TAG, "appID       : " + data.getString("appid"));
            Log.e(TAG, "appID       : " + data.getString("appid"));
            // These reads also check that each key exists; any missing key throws, and the request
            // ends before WeChat is touched.
            Log.e(TAG, "partnerID   : " + data.getString("partnerid"));
            Log.e(TAG, "prepayId    : " + data.getString("prepayid"));
            Log.e(TAG, "nonceStr    : " + data.getString("noncestr"));
            Log.e(TAG, "timeStamp   : " + data.getString("timestamp"));
            Log.e(TAG, "sign        : " + data.getString("sign"));


        } catch (JSONException e) {
            callbackContext.error(ERROR_INVALID_PARAMETERS);
            return true;
        }
        // A new IWXAPI is built for each call so that it always uses the app id from this request.
        wxAPI = WXAPIFactory.createWXAPI(this.cordova.getActivity(), users_APPID);
        //check the installation of wechat
        boolean wxInstalled = wxAPI.isWXAppInstalled();
        if (!wxInstalled) {
            callbackContext.error(ERROR_WECHAT_NOT_INSTALLED);
            return true;
        }
        // register app id
        boolean registered = wxAPI.registerApp(users_APPID);
        // A false return from registerApp is reported as ERROR_INVALID_APPID and nothing is sent.
        if (registered) {
            Log.e(TAG, "cordova-plugin-vei-wechat-pay has been initialized. APP_ID: " + users_APPID + ".");
        } else {
            Log.e(TAG, "Failed to register App with AppId = " + users_APPID);
            callbackContext.error(ERROR_INVALID_APPID);
            return true;
        }
        // send the request to WeChat
        PayReq payReq = new PayReq();
        try {
            payReq.appId = users_APPID;
            // These keys were already read in the first block, so they are known to be present
            // here.
            payReq.partnerId = data.getString("partnerid");        // 商家号
            payReq.prepayId = data.getString("prepayid");
            payReq.nonceStr = data.getString("noncestr");
            payReq.timeStamp = data.getString("timestamp");
            payReq.sign = data.getString("sign");

            // The fixed package value used in WeChat app-pay requests.
            payReq.packageValue = "Sign=WXPay";

            Log.e(TAG, "-appID       : " + payReq.appId);
            Log.e(TAG, "-partnerID   : " + payReq.partnerId);
            Log.e(TAG, "-prepayId    : " + payReq.prepayId);
            Log.e(TAG, "-nonceStr    : " + payReq.nonceStr);
            Log.e(TAG, "-timeStamp   : " + payReq.timeStamp);
            Log.e(TAG, "-sign        : " + payReq.sign);
            Log.e(TAG, "-packageValue: " + payReq.packageValue);

        }catch (Exception ex) {
            Log.e(TAG, "Invalid Request Parameters");
            Log.e(TAG, ex.getMessage());
            callbackContext.error(ERROR_INVALID_PARAMETERS);
            return true;
        }

        // sent only means the request reached WeChat, not that payment succeeded; the payment
        // outcome arrives later in EntryActivity.onResp.
        boolean sent = wxAPI.sendReq(payReq);
        if(sent){
            Log.e(TAG, "Payment request has been sent successfully.");
            this.sendNoResultPluginResult(callbackContext);
        } else {
            Log.e(TAG, "Payment request has been sent unsuccessfully.");
            callbackContext.error(ERROR_SEND_REQUEST_FAILED);
        }
        return true;
    }

    /**
     * Sends PluginResult with NO_RESULT status, and keeps the given callbackContext for later use
     */
    private void sendNoResultPluginResult(CallbackContext callbackContext) {
        // Stored before the result is sent, so EntryActivity.onResp can find it however quickly
        // WeChat replies.
        currentCallbackContext = callbackContext;
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        // Without keepCallback, the NO_RESULT would close the JS callback and the later success or
        // error from EntryActivity would be lost.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }
}
