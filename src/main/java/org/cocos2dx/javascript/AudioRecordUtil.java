/*
 * Opens the recorder in start and reads it on a new worker thread until stop clears mIsRecording.
 * Each buffer's volume is posted to the main looper, where the script runs in the engine given to
 * start. stop waits for the worker to end before it stops and releases the recorder, so the loop
 * is never reading a released recorder. A second start while recording, or a stop while idle,
 * returns at once.
 */
package org.cocos2dx.javascript;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ionicframework.cordova.webview.IonicWebViewEngine;

// Records from the microphone and hands each buffer's volume to the page as the document event
// "recordvolume".
public class AudioRecordUtil {
    private static final String TAG = "AudioRecordUtil";
    private static final int SAMPLE_RATE = 16000;

    /**
     * WebView calls must run on the main thread, so each script is posted here rather than run on
     * the worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AudioRecord mAudioRecord = null;
    private Thread mThread = null;
    /**
     * Written by stop on the caller's thread and read by the worker on each pass; volatile makes
     * the write seen so the loop ends.
     */
    private volatile boolean mIsRecording = false;

    public void start(final IonicWebViewEngine engine) {
        if (mIsRecording) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        mAudioRecord = audioRecord;
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize];
                while (mIsRecording) {
                    int read = audioRecord.read(buffer, 0, bufferSize);
                    // A read of 0 or a negative error code posts nothing and the loop tries again.
                    if (read <= 0) {
                        continue;
                    }
                    // Volume in decibels: 10 * log10 of the samples' mean square.
                    long sum = 0;
                    for (int i = 0; i < read; i++) {
                        // Each square fits an int (at most 32768 squared, 1073741824), and the sum
                        // is kept in a long.
                        sum += buffer[i] * buffer[i];
                    }
                    // Samples all 100 give 10 * log10(10000) = 40.0; full scale is about 90.3; an
                    // all-zero buffer gives -Infinity, which goes into the script as written.
                    final double volume = 10 * Math.log10((double) sum / read);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            engine.evaluateJavascript("cordova.fireDocumentEvent('recordvolume', {volume: " + volume + "});", null);
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    public void stop() {
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        try {
            // join returns only once the worker has finished its current read and seen the cleared
            // flag; if the wait is interrupted, it is logged and the recorder is stopped and
            // released anyway.
            mThread.join();
        } catch (InterruptedException e) {
            Log.w(TAG, "stop interrupted", e);
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
    }
}
