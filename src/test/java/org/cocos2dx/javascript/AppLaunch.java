package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android starts the launcher activity, and, given -Daction=NAME -Dargs='JSON array',
 * the call goes to the CordovaBridge plugin that Cordova registered, as the page's cordova.exec
 * sends it. Left out of the plain test run: mvn -q test -Dtest=AppLaunch -Daction=... -Dargs=...
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    /** Keeps the plugin's result, which Cordova drops while the page has set no bridge mode. */
    public static class Call extends CallbackContext {
        public PluginResult result;

        Call(CordovaWebView webView) {
            super("CordovaBridge", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }
    }

    public static MXCordovaActivity startLobby() {
        return Robolectric.buildActivity(MXCordovaActivity.class).setup().get();
    }

    public static SystemWebView webView(Activity lobby) {
        return lobby.findViewById(100);
    }

    public static Call exec(Activity lobby, String action, String args) throws Exception {
        CordovaWebView cordovaWebView = webView(lobby).getCordovaWebView();
        Call call = new Call(cordovaWebView);
        cordovaWebView.getPluginManager().getPlugin("CordovaBridge").execute(action, new JSONArray(args), call);
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void run() throws Exception {
        MXCordovaActivity lobby = startLobby();
        System.out.println("page loaded: " + shadowOf(webView(lobby)).getLastLoadedUrl());
        String action = System.getProperty("action");
        if (action == null) {
            return;
        }
        Call call = exec(lobby, action, System.getProperty("args", "[]"));
        System.out.println("result: " + (call.result == null ? "none yet"
                : PluginResult.StatusMessages[call.result.getStatus()] + " " + call.result.getMessage()));
        System.out.println("page loaded: " + shadowOf(webView(lobby)).getLastLoadedUrl());
        System.out.println("script run in the page: " + shadowOf(webView(lobby)).getLastEvaluatedJavascript());
        Intent started = shadowOf(lobby).getNextStartedActivity();
        System.out.println("activity started: " + (started == null ? "none" : started));
    }
}
