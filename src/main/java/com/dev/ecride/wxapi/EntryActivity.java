/*
 * Receives WeChat SDK callback intents, both at creation and on redelivery, and routes them to
 * onReq or onResp through an IWXAPI built from the app id that WechatVEI last stored. Payment
 * responses settle the Cordova callback that WechatVEI kept after a successful send: success on
 * ERR_OK, otherwise an error carrying the SDK error code. The activity then finishes.
 */
package com.dev.ecride.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velratra.wechat.WechatVEI;

public class EntryActivity extends Activity implements IWXAPIEventHandler{
    private static final String TAG = "EntryActivity";

    private IWXAPI api ;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent rather than the one
        // that first created the activity.
        setIntent(intent);
        // api is assigned in onCreate, which the framework always runs on an instance before
        // onNewIntent.
        api.handleIntent(intent, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // users_APPID is read only here, so it holds whatever sendPaymentRequest last stored; the
        // true flag asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this, WechatVEI.users_APPID, true);//注意:appid为空可能会报错
        api.handleIntent(getIntent(), this);
    }

    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "baseReq:" + baseReq.toString());
        Log.e(TAG, "baseReq type" + baseReq.getType());
        Toast.makeText(this, "openid = " + baseReq.openId, Toast.LENGTH_SHORT).show();
    }
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp = " + baseResp.toString());
        // 支付回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);
            // With no pending plugin callback, the payment result is only logged, but the activity
            // still finishes.
            if (WechatVEI.currentCallbackContext != null) {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    WechatVEI.currentCallbackContext.success();
                } else {
                    WechatVEI.currentCallbackContext.error(baseResp.errCode);
                }
            }
            // Only payment responses close the activity; other response types leave it open.
            finish();
        }
    }


    protected void startMainActivity() {
        Log.d(TAG, "startMainActivity");
        Intent intent = new Intent();
        // NEW_TASK is required because the start goes through the application context, which has
        // no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().startActivity(intent);
    }
}
