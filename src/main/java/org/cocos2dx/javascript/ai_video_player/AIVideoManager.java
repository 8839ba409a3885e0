/*
 * Plays a video from a URL in a panel laid over the cocos2d-x GL view, with a dark background
 * layer and a caller-supplied close button. init must store the activity and layout first.
 * createVideo then runs on the UI thread, removes any views left from an earlier call, adds the
 * background, the video view and the button to the layout, and keeps them in static fields.
 * Clicking the button removes those three views again, so at most one overlay set is present at a
 * time.
 */
package org.cocos2dx.javascript.ai_video_player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;

public class AIVideoManager {
    // 日志tag
    private static final String TAG = "AIVideoManager";
    /**
     * Set by init; createVideo uses it without a null check, so calling it before init throws on
     * the UI thread.
     */
    private static ResizeLayout mLayout = null;
    /**
     * Must be an AppActivity, since createVideo casts it both to AppActivity and to Activity.
     */
    private static Context mContext = null;
    private static SurfaceView mBgView = null;
    private static SurfaceView mVideoView = null;
    private static ImageView mBackBtn = null;

    public static void init(Context activity , ResizeLayout layout){
        mContext = activity;
        mLayout = layout;
    }
    @Keep
    public static void createVideo(final String remoteStringUrl , final ImageView backbtn){
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                    // 取消GL视图的置顶
                    ((AppActivity) mContext).getGLSurfaceView().setZOrderOnTop(false);
                    // 移除之前的视图
                    if(mBgView!= null){
                        // Clearing the earlier set first stops repeated calls from stacking
                        // overlays on top of each other.
                        mLayout.removeView(mBgView);
                        mBgView = null;
                    }
                    if(mVideoView!= null){
                        mLayout.removeView(mVideoView);
                        mVideoView = null;
                    }
                    if(mBackBtn!= null){
                        mLayout.removeView(mBackBtn);
                        mBackBtn = null;
                    }
                    // 设置深灰背景
                    SurfaceView BackGroundView = new SurfaceView(mContext);
                    FrameLayout.LayoutParams lParamsBg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lParamsBg.leftMargin = 0;
                    lParamsBg.topMargin = 0;
                    BackGroundView.setLayoutParams(lParamsBg);
                    BackGroundView.setBackgroundColor(Color.DKGRAY);
                    // Placing this surface on top puts it above the GL surface, whose own on-top
                    // flag was cleared just before.
                    BackGroundView.setZOrderOnTop(true);
                    mLayout.addView(BackGroundView);
                    mBgView = BackGroundView;

                    // 设置边框 140的div
                    VideoView videoView = new VideoView(mContext);
                    // getRealSize gives the full display size, including system bars. On a
                    // 1920x1080 display the video box is 1640x800 at offset 140,140, which leaves
                    // a 140-pixel border on every side.
                    Point outSize = new Point();
                    ((Activity)mContext).getWindowManager().getDefaultDisplay().getRealSize(outSize);
                    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(outSize.x - 280, outSize.y - 280);
                    lParams.leftMargin = 140;
                    lParams.topMargin = 140;
                    lParams.width = outSize.x - 280;
                    lParams.height = outSize.y - 280;
                    lParams.gravity = Gravity.TOP | Gravity.LEFT;
                    videoView.setLayoutParams(lParams);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setZOrderOnTop(true);
                    videoView.setBackgroundColor(Color.BLACK);
                    // 增加到 page
                    mLayout.addView(videoView);
                    mVideoView = videoView;

                    MediaController mediaController = new MediaController(mContext);
                    // Playback begins once the VideoView has prepared the stream; the
                    // MediaController is attached so the user gets playback controls.
                    videoView.setVideoURI(Uri.parse(remoteStringUrl));
                    mediaController.setMediaPlayer(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.start();

                    mBackBtn = backbtn;
                    // The button keeps whatever layout params the caller gave it. Adding a view
                    // that already has a parent throws, so each call needs a button that is not
                    // attached elsewhere.
                    mLayout.addView(backbtn);

                    // 设置事件，点击按钮后，关闭
                    backbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the same teardown as at the start of createVideo; nulling
                            // the fields makes the next call skip removal of views that are
                            // already gone.
                            if(mBgView!= null){
                                mLayout.removeView(mBgView);
                                mBgView = null;
                            }
                            if(mVideoView!= null){
                                mLayout.removeView(mVideoView);
                                mVideoView = null;
                            }
                            if(mBackBtn!= null){
                                mLayout.removeView(mBackBtn);
                                mBackBtn = null;
                            }
                        }
                    });
            }
        });
    }
}
