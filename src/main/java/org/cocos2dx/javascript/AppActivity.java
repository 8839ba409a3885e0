package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.javascript.ai_video_player.AIVideoManager;
import org.cocos2dx.lib.Cocos2dxActivity;

// The classroom: the cocos2d-x activity, over whose layout AIVideoManager shows videos.
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AIVideoManager.init(this, mFrameLayout);
    }
}
