/*
 * Tests AIVideoPlayer's states against Robolectric's ShadowMediaPlayer, which the IjkMediaPlayer
 * stub drives. Each test joins a fresh player to an AIVideoView and hands it a surface. It then
 * calls the player and advances the main looper's clock, so preparation, progress ticks and
 * completion happen on schedule. The assertions read the current and target states, the position,
 * the listener events in order and the error codes.
 */
package org.cocos2dx.javascript.ai_video_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AIVideoPlayerTest {
    private static final String CLIP = "https://video.example.com/clip.mp4";
    private static final String BROKEN = "https://video.example.com/broken.mp4";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The recorder's listener appends one name per callback here, so the order of calls can be
     * compared.
     */
    private final List<String> events = new ArrayList<>();
    private AIVideoView view;

    @Before
    public void setUp() {
        // A 10 s clip that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(CLIP)),
                new ShadowMediaPlayer.MediaInfo(10000, 100));
        // Setting BROKEN as the data source throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(BROKEN)), new IOException("unreadable"));
    }

    /** Joins a player to a view as a caller does; the clip opens when Android hands the view its surface. */
    private AIVideoPlayer player(String url) {
        AIVideoPlayer player = new AIVideoPlayer();
        player.setContext(context);
        player.setVideoRemoteUrl(url);
        // Replaced on each call; surfaceAvailable and the surface tests use the latest view.
        view = new AIVideoView(context);
        view.setSurfaceTextureListener(player.getSurfaceTextureListener());
        surfaceAvailable();
        return player;
    }

    private void surfaceAvailable() {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    private static void advance(long millis) {
        // Moves the shadow clock forward and runs what falls due, which is when ShadowMediaPlayer
        // finishes preparing and plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AIVideoPlayer.OnProgressStateListener recorder() {
        return new AIVideoPlayer.OnProgressStateListener() {
            public void onCompletion() { events.add("completion"); }
            public void onPause(long position) { events.add("pause"); }
            public void onProgressing(long position) { events.add("progress"); }
            public void onStart(long position) { events.add("start"); }
            public void onStop() { events.add("stop"); }
        };
    }

    @Test
    public void startAndPauseBeforePreparedAreAppliedOncePrepared() {
        AIVideoPlayer started = player(CLIP);
        started.start();
        // Before preparation ends, start only records a target; the state stays PREPARING until
        // the 100 ms have passed.
        assertEquals(AIVideoPlayer.STATE_PREPARING, started.getCurrentState());
        advance(200);
        assertEquals(AIVideoPlayer.STATE_PLAYING, started.getCurrentState());

        AIVideoPlayer paused = player(CLIP);
        paused.start();
        paused.pause();
        advance(200);
        // A pause after start keeps the prepared clip from playing: the state stops at PREPARED
        // and the target is PAUSED.
        assertEquals(AIVideoPlayer.STATE_PREPARED, paused.getCurrentState());
        assertEquals(AIVideoPlayer.STATE_PAUSED, paused.getTargetState());
    }

    @Test
    public void seekBeforePreparedIsAppliedThenPlaybackStarts() {
        AIVideoPlayer player = player(CLIP);
        player.seekTo(4000);
        player.start();
        advance(200);
        assertEquals(AIVideoPlayer.STATE_PLAYING, player.getCurrentState());
        // The seek made while preparing is applied on preparation, and playback then runs from
        // there, so the position is at least 4000.
        assertTrue(player.getCurrentPosition() >= 4000);
    }

    @Test
    public void progressListenerFollowsPlayback() {
        AIVideoPlayer player = player(CLIP);
        player.setOnProgressStateListener(recorder());
        // 10 px for 10 s: a tick every 1000 ms after the first.
        player.setProgressWidth(10);
        player.start();
        // After 2200 ms the test expects the start event and two progress events before the pause
        // and the stop.
        advance(2200);
        player.pause();
        player.stop();
        assertEquals(List.of("start", "progress", "progress", "pause", "stop"), events);

        events.clear();
        player = player(CLIP);
        player.setOnProgressStateListener(recorder());
        player.start();
        // 11000 ms runs past the 10 s clip, so completion is the last event and the state is
        // PLAYBACK_COMPLETED.
        advance(11000);
        assertEquals("completion", events.get(events.size() - 1));
        assertEquals(AIVideoPlayer.STATE_PLAYBACK_COMPLETED, player.getCurrentState());
    }

    @Test
    public void resumesAfterPauseAndReopensAtTheLastPosition() {
        AIVideoPlayer player = player(CLIP);
        player.setEnableSeekLastPlayPosition(true);
        player.start();
        advance(3100);
        player.onPause();
        assertEquals(AIVideoPlayer.STATE_PAUSED, player.getCurrentState());
        player.onResume();
        assertEquals(AIVideoPlayer.STATE_PLAYING, player.getCurrentState());

        long position = player.getCurrentPosition();
        // With seeking to the last position enabled, a destroyed surface makes the player IDLE,
        // and the next surface reopens the clip at exactly the saved position.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(view.getSurfaceTexture());
        assertEquals(AIVideoPlayer.STATE_IDLE, player.getCurrentState());
        surfaceAvailable();
        advance(200);
        assertEquals(position, player.getCurrentPosition());
    }

    @Test
    public void aSourceThatFailsToOpenIsAnError() {
        final List<Integer> errors = new ArrayList<>();
        AIVideoPlayer player = new AIVideoPlayer();
        player.setContext(context);
        player.setVideoRemoteUrl(BROKEN);
        player.setOnErrorListener((mp, what, extra) -> errors.add(what));
        // No view here: the listener is called directly. The failing source leaves both states at
        // ERROR, and the error listener is expected to get the code 1 once.
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        assertEquals(AIVideoPlayer.STATE_ERROR, player.getCurrentState());
        assertEquals(AIVideoPlayer.STATE_ERROR, player.getTargetState());
        assertEquals(List.of(1), errors);
    }
}
