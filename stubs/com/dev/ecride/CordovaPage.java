/*
 * Stand-in for the app's Cordova page and web view (its engine doesn't run under Robolectric): calls plugins
 * through Cordova's PluginManager built from the app's config.xml and takes the result the web view receives.
 */
package com.dev.ecride;

import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.mockito.ArgumentCaptor;
import org.robolectric.RuntimeEnvironment;

public final class CordovaPage {
    private final CordovaWebView webView = mock(CordovaWebView.class);
    private final PluginManager pluginManager;

    public CordovaPage() {
        AppCompatActivity activity = mock(AppCompatActivity.class, delegatesTo(RuntimeEnvironment.getApplication()));
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), parser.getPluginEntries());
    }

    /** cordova.exec(service, action, args) as the page calls it; returns the result the web view receives. */
    public PluginResult exec(String service, String action, String args) {
        // The service name doubles as the callback id here, whereas cordova.exec gives every call
        // its own id, so results from several calls to one service can't be told apart.
        pluginManager.exec(service, action, service, args);
        return lastResult(service);
    }

    /** The last result the web view received. */
    public PluginResult lastResult(String service) {
        ArgumentCaptor<PluginResult> result = ArgumentCaptor.forClass(PluginResult.class);
        verify(webView, timeout(10000).atLeastOnce()).sendPluginResult(result.capture(), eq(service));
        return result.getValue();
    }
}
