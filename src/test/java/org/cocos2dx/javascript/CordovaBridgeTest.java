/*
 * Drives the CordovaBridge plugin through AppLaunch.exec on a lobby that is started fresh before
 * each test. Each test checks where an action's effect lands: the plugin result, files under a
 * temporary folder, the page's last loaded URL or evaluated script, the next started activity,
 * CordovaBridge's static getters, or a permission request. answer requires an OK result and
 * returns its message. Tests that expect failure call exec and compare the status with ERROR
 * instead. A permission request answers only once onRequestPermissionsResult is called on the
 * lobby.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppLaunch.exec;
import static org.cocos2dx.javascript.AppLaunch.startLobby;
import static org.cocos2dx.javascript.AppLaunch.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CordovaBridgeTest {
    /**
     * getStatus returns an int, so the enum ordinals are kept for the comparisons.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MXCordovaActivity lobby;

    @Before
    public void setUp() {
        lobby = startLobby();
    }

    /**
     * Fits only actions that answer within exec; a call with no result yet leaves result null and
     * fails here.
     */
    private String answer(String action, String args) throws Exception {
        PluginResult result = exec(lobby, action, args).result;
        assertEquals(OK, result.getStatus());
        return result.getStrMessage();
    }

    /**
     * Builds a JSON array of strings, e.g. json("a", "b") gives ["a","b"]; a newline is escaped in
     * the text and comes back as a real newline in the plugin.
     */
    private static String json(String... values) {
        return new org.json.JSONArray(Arrays.asList(values)).toString();
    }

    @Test
    public void lobbyStartsWithItsPageAndThePluginAnswers() throws Exception {
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView(lobby)).getLastLoadedUrl());
        assertEquals("1.0.4", answer("get-package-version", "[]"));
    }

    @Test
    public void writesAndReadsFiles() throws Exception {
        String path = new File(folder.getRoot(), "notes.txt").getPath();
        answer("write-content", json(path, "first\nsecond"));
        // Reading back drops the line break: "first\nsecond" is expected as "firstsecond".
        assertEquals("firstsecond", answer("get-file-content", json(path)));
        String absent = new File(folder.getRoot(), "absent.txt").getPath();
        assertEquals(ERROR, exec(lobby, "get-file-content", json(absent)).result.getStatus());

        // The parent folder does not exist, and write-content is expected to fail rather than
        // create it.
        String unwritable = new File(folder.getRoot(), "missing/notes.txt").getPath();
        assertEquals(ERROR, exec(lobby, "write-content", json(unwritable, "x")).result.getStatus());
    }

    @Test
    public void createsChecksAndUnlinksFolders() throws Exception {
        File nested = new File(folder.getRoot(), "a/b");
        // Only the temporary root exists, so create-folder must make both a and b.
        answer("create-folder", json(nested.getPath()));
        // A file inside makes the later unlink delete a folder that is not empty, through both
        // levels.
        assertTrue(new File(nested, "c.txt").createNewFile());
        answer("if-exists", json(nested.getPath()));

        File top = new File(folder.getRoot(), "a");
        answer("unlink", json(top.getPath()));
        assertFalse(top.exists());
        // A missing path answers ERROR, not an OK with a false value.
        assertEquals(ERROR, exec(lobby, "if-exists", json(top.getPath())).result.getStatus());
    }

    @Test
    public void handsHomeworkInfoAndSwitchesPages() throws Exception {
        ShadowWebView page = shadowOf(webView(lobby));
        answer("set-homework-info", json("{\"id\":7}"));
        // The info is put in as a quoted JavaScript string, so {"id":7} appears as "{\"id\":7}" in
        // the script; the Java escapes double the backslashes.
        assertEquals("cordova.fireDocumentEvent('homeworkinfo', {info: \"{\\\"id\\\":7}\"});",
                page.getLastEvaluatedJavascript());

        answer("enter-homework", json("{\"id\":7}"));
        // The info is percent-encoded in the URL: { is %7B, " is %22 and : is %3A.
        assertEquals("file:///android_asset/www/homework.html?info=%7B%22id%22%3A7%7D", page.getLastLoadedUrl());

        answer("enter-lobby", "[]");
        assertEquals("file:///android_asset/www/index.html", page.getLastLoadedUrl());
    }

    @Test
    public void entersTheClassroom() throws Exception {
        // The result of enter-classroom is not checked, so exec is used instead of answer.
        exec(lobby, "enter-classroom", "[]");
        Intent started = shadowOf(lobby).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void courseInfoIsReadBack() throws Exception {
        // The arguments are the course info, the square flag and the wide flag.
        answer("set-course-info", json("{\"course\":3}", "1", "0"));
        assertEquals("{\"course\":3}", CordovaBridge.getCourseInfo());
        assertTrue(CordovaBridge.getSquareMode());
        assertFalse(CordovaBridge.getWideMode());

        // The test expects only "1" to count as true: "0" and "true" both read as false.
        answer("set-course-info", json("", "true", "1"));
        assertFalse(CordovaBridge.getSquareMode());
        assertTrue(CordovaBridge.getWideMode());
    }

    @Test
    public void answersVersionsSentryAndLog() throws Exception {
        assertEquals("2", answer("get-native-version", "[]"));
        assertEquals("1", answer("init-sentry", "[]"));
        // log and init-sentry are expected to answer "1"; log is given six arguments.
        assertEquals("1", answer("log", json("a", "b", "c", "d", "e", "f")));
    }

    @Test
    public void checksPermissions() throws Exception {
        // The grant and the denial are made on the application, which check-permission is expected
        // to consult; "camera" maps to CAMERA and "audio" to RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("1", answer("check-permission", json("camera")));
        assertEquals("0", answer("check-permission", json("audio")));
    }

    @Test
    public void requestsPermissionsAndPassesOnAndroidsAnswer() throws Exception {
        AppLaunch.Call granted = exec(lobby, "request-permission", json("audio"));
        // No result until Android answers: the call is kept and answered when the lobby's
        // onRequestPermissionsResult is passed on to CordovaBridge.
        assertNull(granted.result);
        assertEquals(16, shadowOf(lobby).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(lobby).getLastRequestedPermission().requestedPermissions[0]);
        lobby.onRequestPermissionsResult(16, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", granted.result.getStrMessage());

        // A second request with the same code 16 must reach this new call rather than the first
        // one.
        AppLaunch.Call denied = exec(lobby, "request-permission", json("camera"));
        lobby.onRequestPermissionsResult(16, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("0", denied.result.getStrMessage());
    }

    @Test
    public void opensThisAppsSettingsPage() throws Exception {
        answer("goto-settings", "[]");
        Intent started = shadowOf(lobby).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + lobby.getPackageName(), started.getDataString());
    }

    @Test
    public void recordsAndHandsTheVolumeToThePage() throws Exception {
        final AtomicInteger reads = new AtomicInteger();
        // Every sample is 100, and each read sleeps 5 ms so the worker does not spin; reads counts
        // the calls.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 100);
                reads.incrementAndGet();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        ShadowWebView page = shadowOf(webView(lobby));
        answer("start-record", "[]");
        // Polls for up to 200 × 10 ms = 2 s, idling the main looper each time so that the volume
        // script posted by the worker runs.
        for (int i = 0; i < 200 && page.getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Samples of 100: a mean square of 10000, 40 dB.
        assertEquals("cordova.fireDocumentEvent('recordvolume', {volume: 40.0});", page.getLastEvaluatedJavascript());

        answer("stop-record", "[]");
        // stop returns only after the worker has ended, so the count must not move during the next
        // 50 ms.
        int readsWhenStopped = reads.get();
        Thread.sleep(50);
        assertEquals(readsWhenStopped, reads.get());
    }
}
