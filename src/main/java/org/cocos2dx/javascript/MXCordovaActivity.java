package org.cocos2dx.javascript;

import android.os.Bundle;

import com.ionicframework.cordova.webview.IonicWebViewEngine;

import org.apache.cordova.CordovaActivity;

// The lobby: Cordova hosts the web pages, which reach native code through the CordovaBridge plugin.
public class MXCordovaActivity extends CordovaActivity {
    private IonicWebViewEngine mWebEngine = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Bound before Cordova builds the web view, whose engine binds itself through CordovaBridge.
        CordovaBridge.bindActivity(this);
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    public void bindWebEngine(IonicWebViewEngine engine) {
        mWebEngine = engine;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CordovaBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
