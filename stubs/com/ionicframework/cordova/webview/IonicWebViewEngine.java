// Stand-in for the app's own copy of the Ionic web view engine: Cordova's SystemWebViewEngine
// with the page members that CordovaBridge calls.
package com.ionicframework.cordova.webview;

import android.content.Context;
import android.net.Uri;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.cocos2dx.javascript.CordovaBridge;
import org.json.JSONObject;

public class IonicWebViewEngine extends SystemWebViewEngine {

    // Cordova builds the engine named by the "webview" preference through this constructor.
    public IonicWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
        CordovaBridge.bindWebEngine(this);
    }

    // The start page that config.xml names.
    private String lobbyUrl() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(webView.getContext());
        return parser.getLaunchUrl();
    }

    public void redirectToLobbyPage() {
        loadUrl(lobbyUrl(), false);
    }

    // homework.html beside the start page, with the info in its URL.
    public void redirectToHomeworkPage(String info) {
        String lobby = lobbyUrl();
        loadUrl(lobby.substring(0, lobby.lastIndexOf('/') + 1) + "homework.html?info=" + Uri.encode(info), false);
    }

    // The page now shown gets the info as the document event "homeworkinfo".
    public void setHomeworkInfo(String info) {
        evaluateJavascript("cordova.fireDocumentEvent('homeworkinfo', {info: " + JSONObject.quote(info) + "});", null);
    }
}
