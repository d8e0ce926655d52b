/*
 * Stand-in for the WeChat app (com.tencent.mm), which can't run here: installs it the way the real OpenSDK
 * checks it, reads the pay request the SDK starts in it, and answers the app through the SDK's MMessageActV2.
 */
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

public final class WechatApp {
    private static final String PACKAGE = "com.tencent.mm";

    /** Installs WeChat with the certificate the SDK checks, read from the SDK. */
    public static void install() throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayEntry");
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The pay request the SDK last started in WeChat, or null. */
    public static PayReq receivedPayRequest() {
        // This takes whatever activity the app started next and reads it as a PayReq, without
        // checking that the intent targets WeChat as the real app would.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        PayReq request = new PayReq();
        request.fromBundle(intent.getExtras());
        return request;
    }

    /** Sends a bundle filled by the SDK to the app's entry class; returns the intent Android delivers. */
    public static Intent send(String entryClass, Consumer<Bundle> message) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = entryClass;
        args.bundle = new Bundle();
        message.accept(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
