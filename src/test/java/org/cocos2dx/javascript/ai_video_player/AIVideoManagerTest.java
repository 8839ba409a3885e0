/*
 * Starts the classroom activity and asks AIVideoManager for two videos in a row. It then checks
 * the views added over the cocos2d-x layout: only the second call's views remain, the video has
 * that call's URL and has been started, and clicking its back button removes them all and leaves
 * the GL view alone.
 */
package org.cocos2dx.javascript.ai_video_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AIVideoManagerTest {
    private static final String URL = "https://video.example.com/lesson.mp4";

    @Test
    public void showsTheVideoOverTheClassroomUntilTheBackButtonIsClicked() {
        AppActivity classroom = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The GL view's parent is the layout that AppActivity handed to AIVideoManager.init.
        ViewGroup layout = (ViewGroup) classroom.getGLSurfaceView().getParent();

        AIVideoManager.createVideo("https://video.example.com/first.mp4", new ImageView(classroom));
        ImageView back = new ImageView(classroom);
        AIVideoManager.createVideo(URL, back);

        // The GL view, then the background, the video and the back button of the second call only.
        assertEquals(4, layout.getChildCount());
        VideoView video = (VideoView) layout.getChildAt(2);
        assertEquals(URL, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(140, ((FrameLayout.LayoutParams) video.getLayoutParams()).leftMargin);
        // The back button is the caller's own view, added as is, not a copy.
        assertSame(back, layout.getChildAt(3));

        back.performClick();
        assertEquals(1, layout.getChildCount());
    }
}
