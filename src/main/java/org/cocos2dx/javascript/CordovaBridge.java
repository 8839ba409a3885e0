/*
 * Exposes native Android services to the web layer as a Cordova plugin: execute() dispatches on
 * the action string to file reads and writes, folder creation and deletion, permission checks and
 * requests, audio recording, page navigation through the web engine, switching to the classroom
 * activity, and logging. All state lives in static fields, so bindActivity must run before
 * bindWebEngine (which casts the bound activity) and before any action that touches the activity.
 * Values stored by "set-course-info" are read back by native code through the static getters. A
 * permission request keeps its callback in a static field until the host forwards the result to
 * onRequestPermissionsResult.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ionicframework.cordova.webview.IonicWebViewEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.cocos2dx.javascript.bridgeutils.BridgeUtil_File;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaBridge extends CordovaPlugin {
    // 面向Cordova的Native层tag
    private static final String TAG = "CordovaPlugin";

    /**
     * Returned as is by the "get-package-version" action.
     */
    private String CLIENT_VERSION = "1.0.4"; // 客户端版本号
    // cordova 配置
    private static Activity mContext;
    /**
     * Null until bindWebEngine runs; the UI-thread actions check for null and then do nothing, but
     * they still report success.
     */
    private static IonicWebViewEngine mWebEngine = null;
    /**
     * Holds at most one pending permission request; a second request before the result arrives
     * replaces the first, whose callback then never fires.
     */
    private static CallbackContext mCallbackContextRequestPermission = null;
    /**
     * One recorder shared by the "start-record" and "stop-record" actions.
     */
    private static AudioRecordUtil mAudioRecordUtil = new AudioRecordUtil();

    // 设置作业相关信息
    private static String mCourseInfo = "";
    /**
     * Holds the raw strings; getSquareMode and getWideMode compare them with "1". They start
     * empty, so both getters return false until "set-course-info" runs.
     */
    private static String mSquareMode = "";
    private static String mWideMode = "";

    // 设置当前的 Java activity运行上下文
    public static void bindActivity(Activity context) {
        mContext = context;
    }
    // 设置当前的 IonicWebViewEngine 上下文
    public static void bindWebEngine(IonicWebViewEngine engine) {
        // The activity must already be bound, because it is cast to MXCordovaActivity here; a null
        // or different activity throws.
        mWebEngine = engine;
        ((MXCordovaActivity)mContext).bindWebEngine(engine);
        // initSentry has an empty body, so this call has no effect.
        initSentry("");
    }

    // 初始化 哨兵（当前为空实现）
    public static void initSentry(String dsn){
    }

    /**
     * Every branch returns true, including unknown actions. Arguments are read by position from
     * args, and a missing index throws JSONException back to Cordova.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {


        if(action.equals("get-file-content")){

            String filePath = args.getString(0);
            // Null from readFileContent means the read failed; an empty file yields "" and
            // succeeds.
            String content = readFileContent(filePath);
            if (content == null) {
                callbackContext.error("read file content failed");
            } else {
                callbackContext.success(content);
            }

        }else if(action.equals("write-content")){
            String filePath = args.getString(0);
            String content  = args.getString(1);
            // FileWriter truncates an existing file or creates a new one; a missing parent
            // directory raises IOException and reports failure.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath))) {
                out.write(content);
                out.close();
                Log.d(TAG,"write content success,"+ filePath);
                callbackContext.success();
            }catch (IOException ex){
                callbackContext.error("write content failed");
            }
        }else if(action.equals("set-homework-info")) {
            final String infoJsonStr  = args.getString(0);
            // The web engine is only touched on the UI thread; the callback succeeds right away,
            // before the Runnable has run.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mWebEngine != null){
                        mWebEngine.setHomeworkInfo(infoJsonStr);
                    }
                }
            });
            callbackContext.success();
        }else if(action.equals("enter-lobby")){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mWebEngine != null){
                        mWebEngine.redirectToLobbyPage();
                    }
                }
            });
            callbackContext.success();
        }else if(action.equals("enter-homework")){

            final String infoJsonStr  = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mWebEngine != null){
                        mWebEngine.redirectToHomeworkPage(infoJsonStr);
                    }
                }
            });
            callbackContext.success();
        }else if(action.equals("enter-classroom")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // After the existing AppActivity instance is brought to the top, finish()
                    // closes this Cordova activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//如果栈中已经有该Activity的实例，就会将该实例移动到栈顶并通过onNewIntent()方法来传递Intent对象
                    intent.setClass(mContext, AppActivity.class);
                    mContext.startActivity(intent);
                    mContext.finish();
                }
            });
        }else if(action.equals("create-folder")){
            String folderPath = args.getString(0);
            File destDir = new File(folderPath);
            boolean result = true;
            // An existing path, whether file or folder, counts as success without creating
            // anything; mkdirs also creates missing parent folders.
            if (!destDir.exists()) {
                result = destDir.mkdirs();
            }
            if(result){
                callbackContext.success("create folder success");
            }else{
                callbackContext.error("create folder error");
            }

        }else if(action.equals("unlink")){
            String unlinkPath = args.getString(0);
            boolean result = BridgeUtil_File.DeleteFolder(unlinkPath);
            Log.d(TAG, "unlink folder over result"+ result);

            callbackContext.success("unlink folder over");

        }else if(action.equals("if-exists")){
            String path = args.getString(0);
            // Absence is reported through the error callback, so callers must read an error here
            // as "does not exist".
            if(BridgeUtil_File.FileOrFolderExists(path)){
                callbackContext.success("if exists file = true" );
            }else{
                callbackContext.error("if exists file = false");
            }
        }
        else if(action.equals("set-course-info")){
            // Three positional strings; the two mode flags count as on only when equal to "1".
            String courseInfo  = args.getString(0);
            String squareMode  = args.getString(1);
            String wideMode  = args.getString(2);

            mCourseInfo = courseInfo;
            mSquareMode = squareMode;
            mWideMode = wideMode;

            callbackContext.success("set token success!");
        }
        else if(action.equals("check-permission")){
            String kind  = args.getString(0);
            Log.e(TAG, "checkPermission: kind-"+kind);

            // Any kind other than "camera" or "audio" falls back to checking the camera
            // permission.
            String str_permission = Manifest.permission.CAMERA;
            if(kind.equals("camera")){
                str_permission = Manifest.permission.CAMERA;
            }
            else if(kind.equals("audio")){
                str_permission = Manifest.permission.RECORD_AUDIO;
            }

            // Both outcomes use success: "0" for not granted and "1" for granted.
            if (ActivityCompat.checkSelfPermission(mContext, str_permission) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限
                callbackContext.success("0");
            } else {
                // 有权限
                callbackContext.success("1");
            }
        }
        else if(action.equals("request-permission")){
            String kind  = args.getString(0);
            String[] str_permission = new String[1];
            if(kind.equals("camera")){
                str_permission[0] = Manifest.permission.CAMERA;
            }
            else if(kind.equals("audio")){
                str_permission[0] = Manifest.permission.RECORD_AUDIO;
            }
            // No reply is sent now; the callback is stored so onRequestPermissionsResult can
            // answer it once the system dialog returns.
            ActivityCompat.requestPermissions(mContext,str_permission,16);
            Log.e(TAG, "requestPermission: kind-"+kind);
            mCallbackContextRequestPermission = callbackContext;
        }
        else if(action.equals("goto-settings")){

            Log.e(TAG, "gotoSettings");


            PermissionPageUtils permissionUtil = new PermissionPageUtils(mContext);
            permissionUtil.jumpPermissionPage();

            callbackContext.success("success");
        }
        else if(action.equals("start-record")){

            Log.e(TAG, "startRecord");
            mAudioRecordUtil.start(mWebEngine);
            callbackContext.success("success");
        }
        else if(action.equals("stop-record")){

            Log.e(TAG, "stopRecord");
            mAudioRecordUtil.stop();
            callbackContext.success("success");
        }else if(action.equals("get-native-version")) {

            Log.e(TAG, "getNativeVersion");

            // Constant reply, not derived from CLIENT_VERSION.
            callbackContext.success("2");
        }else if(action.equals("get-package-version")){

            Log.e(TAG, "getPackageVersion");
            callbackContext.success(CLIENT_VERSION);
        }else if(action.equals("init-sentry")){

            // 不需要处理
            callbackContext.success("1");
        }
        else if(action.equals("log")){
            // Exactly six string arguments are expected; fewer throws JSONException.
            String parms1 = args.getString(0);
            String parms2 = args.getString(1);
            String parms3 = args.getString(2);
            String parms4 = args.getString(3);
            String parms5 = args.getString(4);
            String parms6 = args.getString(5);
            Log.e(TAG, "【"+parms1+"】【"+parms2+"】【"+parms3+"】【"+parms4+"】【"+parms5+"】【"+parms6+"】");
            callbackContext.success("1");
        }
        return true;
    }

    // ----------------------- 下面是java 接口 -------------
    // 获得课程信息
    public static String getCourseInfo(){
        return mCourseInfo;
    }
    // 获得是否强制使用 1: 1
    public static boolean getSquareMode(){
        // For example, squareMode "1" from "set-course-info" gives true, while "true" or "0" gives
        // false.
        return mSquareMode.equals("1");
    }
    // 获得是否强制使用 16: 9
    public static boolean getWideMode(){
        return mWideMode.equals("1");
    }
    // Android 权限的hook，用于做权限申请
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (mCallbackContextRequestPermission != null){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                mCallbackContextRequestPermission.success("1");
            }
            else{
                mCallbackContextRequestPermission.success("0");
            }
            mCallbackContextRequestPermission = null;
        }
    }
    // 读取本地的文件内容（各行直接拼接），读取失败时返回 null
    public static String readFileContent(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        StringBuffer sbf = new StringBuffer();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempStr;
            // readLine strips line terminators, so the lines "a" and "b" come back as "ab".
            while ((tempStr = reader.readLine()) != null) {
                sbf.append(tempStr);
            }
            // On success the reader is closed here and again in finally; closing an already closed
            // BufferedReader has no effect.
            reader.close();
            return sbf.toString();
        } catch (IOException e) {
            // A missing file also lands here as FileNotFoundException and leads to the null
            // return.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }
}
