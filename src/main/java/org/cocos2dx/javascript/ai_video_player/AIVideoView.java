/*
 * A TextureView placed by pixel margins inside a FrameLayout; it starts as a 150 by 150 view in
 * the top-left corner, and updateRect later moves and resizes it.
 */
package org.cocos2dx.javascript.ai_video_player;

import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

public class AIVideoView extends TextureView {
    private static final String TAG = "MX_VideoView";
    public static final int MSG_SIG_SET_RECT = 0;

    public AIVideoView(Context context) {
        super(context);

        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams (
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = 0;
        lParams.topMargin = 0;
        lParams.width = 150;
        lParams.height = 150;
        lParams.gravity = Gravity.TOP | Gravity.LEFT;
        setLayoutParams(lParams);
        setVisibility(VISIBLE);
        init();
    }

    public void init() {

    }

    /**
     * Builds new layout params on each call, so the constructor's gravity is not kept. x and y
     * become the left and top margins, and w and h the size.
     */
    public void updateRect(int x, int y, int w, int h) {
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams (
                w, h);
        lParams.leftMargin = x;
        lParams.topMargin = y;
        lParams.width = w;
        lParams.height = h;
        setLayoutParams(lParams);
    }
}
