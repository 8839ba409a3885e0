/*
 * Plays a video through IjkMediaPlayer onto the surface of a TextureView that the caller hooks up
 * with getSurfaceTextureListener. Once a context, a URI and a surface all exist, the player is
 * built and prepared asynchronously. mCurrentState records what the player is doing and
 * mTargetState records what the caller asked for; the prepared and seek-complete callbacks call
 * start when the target is PLAYING, so an early start request takes effect later. Seeks that
 * cannot run yet wait in mSeekWhenPrepared and are replayed after preparing or after the current
 * seek. While playing, a main-looper handler sends position ticks to an OnProgressStateListener,
 * and destroying the surface pauses playback and releases the player.
 */
package org.cocos2dx.javascript.ai_video_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AIVideoPlayer {
    /**
     * State codes shared by mCurrentState and mTargetState; they are compared only with ==, never
     * by order, so SEEKING and SEEKED carry higher numbers than STOP without effect.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 6;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_SEEKED = 8;
    public static final int STATE_SEEKING = 7;
    public static final int STATE_STOP = 5;
    private static final String TAG = "AIVideoPlayer";

    /**
     * start calls onStart with the position playback begins at, and each progress tick calls
     * onProgressing. pause calls onPause only if the player was really playing, stop calls onStop
     * on every call, and onCompletion fires when playback ends.
     */
    public interface OnProgressStateListener {
        void onCompletion();

        void onPause(long position);

        void onProgressing(long position);

        void onStart(long position);

        void onStop();
    }

    private Context mAppContext;
    /**
     * Last percentage reported by the buffering callback; getBufferPercentage returns it only
     * while a player exists, and 0 otherwise.
     */
    private int mCurrentBufferPercentage;

    private boolean mEnableLooping;
    private boolean mEnableMediaCodec;
    private boolean mEnableProgress;
    private boolean mEnableSeekLastPlayPosition;

    /**
     * Position saved when the surface is destroyed, if mEnableSeekLastPlayPosition is set; the
     * next prepare seeks back to it, and cleanPosition sets it back to 0.
     */
    private long mLastPlayPosition;
    /**
     * Null until openVideo builds a player and again after release; isInPlaybackState checks this
     * first.
     */
    private IMediaPlayer mMediaPlayer;

    /**
     * Listeners supplied by the caller; the internal listeners below update this object's state
     * first and then forward to them when they are set.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private OnProgressStateListener mOnProgressStateListener;
    private TextureView.SurfaceTextureListener mOnSurfaceTextureListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private String mPath;
    /**
     * Pending seek target in ms, where 0 means no seek is waiting; seekTo stores it whenever the
     * player is not in a playback state.
     */
    private long mSeekWhenPrepared;
    private Surface mSurface;
    private String mTag;
    private Uri mUri;
    /**
     * Where the player actually is; moved by openVideo, release and the player callbacks.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * What the caller last asked for; release(false) keeps it, so a request made before a reopen
     * still applies after prepare.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Last position read by a progress tick; start's error branch queues a seek to it.
     */
    private long mCurrentPlayPosition = 0;
    /**
     * Bound to the main looper, so progress callbacks run on the main thread whatever thread calls
     * start.
     */
    private Handler mProgressHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay between progress ticks in ms; recomputed in the prepared callback and never below 50.
     */
    private long mProgressUpdateTime = 50;
    /**
     * Width of the caller's progress bar; 0 or less keeps the 50 ms interval. Set it before
     * prepare for it to matter.
     */
    private int mProgressWidth = 0;
    /**
     * Sets both states to ERROR, so isInPlaybackState is false afterwards and a later start takes
     * its recovery branch. The result is true whatever the caller's listener returns.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int ext_err) {
            Log.e(AIVideoPlayer.TAG, "Error: what = " + framework_err + ", extra= " + ext_err);
            AIVideoPlayer.this.mCurrentState = STATE_ERROR;
            AIVideoPlayer.this.mTargetState = STATE_ERROR;
            if (AIVideoPlayer.this.mOnErrorListener == null || !AIVideoPlayer.this.mOnErrorListener.onError(AIVideoPlayer.this.mMediaPlayer, framework_err, ext_err)) {
                return true;
            }
            return true;
        }
    };
    /**
     * Sets PREPARED before any seek, so the seekTo calls below run at once on the player instead
     * of being stored again.
     */
    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {

            Log.e(AIVideoPlayer.TAG, "[debugvideo prepared] " + AIVideoPlayer.this.mTag + "," + AIVideoPlayer.this.mSeekWhenPrepared);
            AIVideoPlayer.this.mCurrentState = STATE_PREPARED;
            if (AIVideoPlayer.this.mOnPreparedListener != null) {
                AIVideoPlayer.this.mOnPreparedListener.onPrepared(AIVideoPlayer.this.mMediaPlayer);
            }
            // Update interval: duration per progress-bar pixel, at least 50 ms
            AIVideoPlayer.this.mProgressUpdateTime = AIVideoPlayer.this.mProgressWidth <= 0 ? 50L : mp.getDuration() / AIVideoPlayer.this.mProgressWidth;
            // For example, a 60000 ms video on a 300 px bar gives 200 ms, while a 2000 px bar
            // gives 30 ms, which is raised to 50.
            AIVideoPlayer.this.mProgressUpdateTime = AIVideoPlayer.this.mProgressUpdateTime > 50 ? AIVideoPlayer.this.mProgressUpdateTime : 50L;
            // If a saved position and a pending seek both exist, this seekTo sets
            // mSeekWhenPrepared to 0, so the test below fails and only the saved position is used.
            if (AIVideoPlayer.this.mEnableSeekLastPlayPosition && AIVideoPlayer.this.mLastPlayPosition != 0) {
                AIVideoPlayer.this.seekTo(AIVideoPlayer.this.mLastPlayPosition);
            }
            if (AIVideoPlayer.this.mSeekWhenPrepared != 0) {
                AIVideoPlayer.this.seekTo(AIVideoPlayer.this.mSeekWhenPrepared);
            }
            // Looping is applied to each new player because openVideo builds a fresh instance
            // every time.
            AIVideoPlayer.this.mMediaPlayer.setLooping(AIVideoPlayer.this.mEnableLooping);
            // If a seek was just issued, the state is SEEKING and start only records the target;
            // the seek-complete callback then starts playback.
            if (AIVideoPlayer.this.mTargetState == STATE_PLAYING) {
                AIVideoPlayer.this.start();
            }
        }
    };
    /**
     * Drives the player's lifecycle from the surface. The caller must install it on a TextureView.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // openVideo needs the URI and context as well; if either is missing, nothing opens
            // until onResume is called.
            AIVideoPlayer.this.mSurface = new Surface(surfaceTexture);
            AIVideoPlayer.this.openVideo();
            if (AIVideoPlayer.this.mOnSurfaceTextureListener != null) {
                AIVideoPlayer.this.mOnSurfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            if (AIVideoPlayer.this.mOnSurfaceTextureListener != null) {
                AIVideoPlayer.this.mOnSurfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The position is read before release(true), because release sets mMediaPlayer to
            // null. pause stops the progress ticks and, if the player was playing, fires onPause.
            // Clearing the target means the next surface prepares without starting.
            AIVideoPlayer.this.mSurface.release();
            AIVideoPlayer.this.mSurface = null;
            AIVideoPlayer.this.pause();
            if (AIVideoPlayer.this.mEnableSeekLastPlayPosition && AIVideoPlayer.this.mMediaPlayer != null) {
                AIVideoPlayer.this.mLastPlayPosition = AIVideoPlayer.this.mMediaPlayer.getCurrentPosition();
            }
            AIVideoPlayer.this.release(true);
            if (AIVideoPlayer.this.mOnSurfaceTextureListener != null) {
                AIVideoPlayer.this.mOnSurfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
                // Returning true tells TextureView that the SurfaceTexture may be released.
                return true;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
    /**
     * Stores the percentage before forwarding it, so getBufferPercentage works without a caller
     * listener.
     */
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            AIVideoPlayer.this.mCurrentBufferPercentage = percent;
            if (AIVideoPlayer.this.mOnBufferingUpdateListener != null) {
                AIVideoPlayer.this.mOnBufferingUpdateListener.onBufferingUpdate(iMediaPlayer, percent);
            }
        }
    };
    private IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            if (AIVideoPlayer.this.mOnVideoSizeChangedListener != null) {
                AIVideoPlayer.this.mOnVideoSizeChangedListener.onVideoSizeChanged(iMediaPlayer, width, height, sarNum, sarDen);
            }
        }
    };
    /**
     * Returns the caller's result, or false when no listener is set.
     */
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (AIVideoPlayer.this.mOnInfoListener != null) {
                return AIVideoPlayer.this.mOnInfoListener.onInfo(iMediaPlayer, what, extra);
            }
            return false;
        }
    };
    /**
     * Sets both states to PLAYBACK_COMPLETED, which still counts as a playback state, so a later
     * start restarts the player. disposeProgress stops the tick loop.
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            AIVideoPlayer.this.mCurrentState = STATE_PLAYBACK_COMPLETED;
            AIVideoPlayer.this.mTargetState = STATE_PLAYBACK_COMPLETED;
            if (AIVideoPlayer.this.mOnCompletionListener != null) {
                AIVideoPlayer.this.mOnCompletionListener.onCompletion(AIVideoPlayer.this.mMediaPlayer);
            }
            if (AIVideoPlayer.this.mOnProgressStateListener != null) {
                AIVideoPlayer.this.mOnProgressStateListener.onCompletion();
            }
            AIVideoPlayer.this.disposeProgress();
        }
    };
    /**
     * SEEKED counts as a playback state. A seek requested during SEEKING was stored as pending and
     * is issued here, so only one seek runs at a time. If that chained seek puts the state back to
     * SEEKING, start below only records the target, and the next completion starts playback.
     */
    private IMediaPlayer.OnSeekCompleteListener mSeekCompletelistener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            AIVideoPlayer.this.mCurrentState = STATE_SEEKED;
            Log.e(AIVideoPlayer.TAG, "[debugvideo] seek over " + AIVideoPlayer.this.mTag);
            if (AIVideoPlayer.this.mSeekWhenPrepared != 0) {
                AIVideoPlayer.this.seekTo(AIVideoPlayer.this.mSeekWhenPrepared);
            }
            if (AIVideoPlayer.this.mTargetState == STATE_PLAYING) {
                Log.e(AIVideoPlayer.TAG, "[debugvideo] seek over and start to play " + AIVideoPlayer.this.mTag);
                AIVideoPlayer.this.start();
            }
        }
    };

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        this.mOnCompletionListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        this.mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        this.mOnErrorListener = l;
    }

    public void setOnProgressStateListener(OnProgressStateListener l) {
        this.mOnProgressStateListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        this.mOnBufferingUpdateListener = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        this.mOnVideoSizeChangedListener = l;
    }

    /**
     * Read only in the prepared callback, so it must be set before the video is opened to change
     * the tick interval.
     */
    public void setProgressWidth(int width) {
        this.mProgressWidth = width;
    }

    /**
     * Returns 0 in every non-playback state, including while a seek is running.
     */
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return this.mMediaPlayer.getCurrentPosition();
        }
        return 0L;
    }

    public void setOnSurfaceTextureListener(TextureView.SurfaceTextureListener l) {
        this.mOnSurfaceTextureListener = l;
    }

    /**
     * Clears both the saved and the pending seek positions, so the next prepare plays from the
     * start.
     */
    public void cleanPosition() {
        this.mLastPlayPosition = 0L;
        this.mSeekWhenPrepared = 0L;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        this.mOnInfoListener = l;
    }

    /**
     * Required by openVideo, which does nothing while this is null.
     */
    public void setContext(Context context) {
        this.mAppContext = context;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Treats the string as a local file path; remote addresses go through setVideoRemoteUrl.
     */
    public void setVideoSource(String url) {
        this.mPath = url;
        setVideoPath(new File(url));
    }

    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return this.mSurfaceTextureListener;
    }

    public void setVideoPath(File path) {
        setVideoUri(Uri.fromFile(path));
    }

    public void setVideoRemoteUrl(String accessUrl) {
        setVideoUri(Uri.parse(accessUrl));
    }

    /**
     * Only stores the URI; a player that is already open keeps its source until the next
     * openVideo.
     */
    public void setVideoUri(Uri uri) {
        Log.e(TAG, "[debugvideo setVideoUri] " + this.mTag + " " + uri);
        this.mUri = uri;
    }

    /**
     * Any non-playback state reopens, including PREPARING and SEEKING, where openVideo releases
     * the current player and prepares a new one. In a playback state it starts only if the caller
     * wanted playback.
     */
    public void onResume() {
        if (!isInPlaybackState()) {
            Log.e(TAG, "[debugvideo onResume !isInPlaybackState] " + this.mTag);
            openVideo();
        } else if (this.mTargetState == STATE_PLAYING) {
            Log.e(TAG, "[debugvideo onResume isInPlaybackState] " + this.mTag);
            start();
        }
    }

    /**
     * pause sets the target to PAUSED, so it is set back to PLAYING afterwards to let onResume
     * restart playback.
     */
    public void onPause() {
        Log.e(TAG, "[debugvideo onPause] " + this.mTag);
        if (this.mCurrentState == STATE_PLAYING) {
            pause();
            Log.e(TAG, "[debugvideo onPause] " + this.mTag);
            this.mTargetState = STATE_PLAYING;
        }
    }

    /**
     * Does nothing unless the URI, the surface and the context are all set. release(false) drops
     * any old player but keeps mTargetState.
     */
    private void openVideo() {
        Log.e(TAG, "[debugvideo openVideo] " + this.mTag + " " + this.mUri);
        if (this.mUri != null && this.mSurface != null && this.mAppContext != null) {
            release(false);
            try {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
                // With start-on-prepared off, playback waits for an explicit start from the
                // prepared callback or from the caller.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 100L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
                // Limits which protocols the format layer may open for this source.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,crypto,file,http,https,tcp,tls,udp");
                ijkMediaPlayer.setVolume(1.0f, 1.0f);
                setEnableMediaCodec(ijkMediaPlayer, this.mEnableMediaCodec);
                this.mMediaPlayer = ijkMediaPlayer;
                this.mMediaPlayer.setOnPreparedListener(this.mPreparedListener);
                this.mMediaPlayer.setOnCompletionListener(this.mCompletionListener);
                this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
                this.mMediaPlayer.setOnBufferingUpdateListener(this.mBufferingUpdateListener);
                this.mMediaPlayer.setOnVideoSizeChangedListener(this.mVideoSizeChangedListener);
                this.mMediaPlayer.setOnSeekCompleteListener(this.mSeekCompletelistener);
                this.mMediaPlayer.setOnInfoListener(this.mInfoListener);
                this.mMediaPlayer.setDataSource(this.mAppContext, this.mUri);
                this.mMediaPlayer.setSurface(this.mSurface);
                // The audio stream type is set only below API 21 (Lollipop).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                this.mMediaPlayer.prepareAsync();
                this.mCurrentState = STATE_PREPARING;
                Log.e(TAG, "[debugvideo set preparing] " + this.mTag);
            } catch (Exception ex) {
                Log.w(TAG, "Unable to open content: " + this.mUri, ex);
                this.mCurrentState = STATE_ERROR;
                this.mTargetState = STATE_ERROR;
                this.mErrorListener.onError(this.mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * reset is called before release on the same instance. The player field and the current state
     * are cleared only if a player existed. Pass true to also drop the caller's pending request.
     */
    private void release(boolean cleartargetstate) {
        Log.e(TAG, "[debugvideo release] " + this.mTag);
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.reset();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            this.mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                this.mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * True for PREPARED, PLAYING, PAUSED, STOP, PLAYBACK_COMPLETED and SEEKED with a non-null
     * player; false for IDLE, PREPARING, SEEKING and ERROR.
     */
    private boolean isInPlaybackState() {
        return !(this.mMediaPlayer == null || this.mCurrentState == STATE_ERROR || this.mCurrentState == STATE_IDLE || this.mCurrentState == STATE_PREPARING || this.mCurrentState==STATE_SEEKING);
    }

    @SuppressLint("WrongConstant")
    public void seekTo(long position) {
        Log.e(TAG, "seekTo in video play controller" + position);
        if (isInPlaybackState()) {
            this.mMediaPlayer.seekTo(position);
            this.mCurrentState = STATE_SEEKING;
            this.mSeekWhenPrepared = 0L;
            return;
        } else {
            this.mSeekWhenPrepared = position;
            return;
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            // A repeated start returns here without touching the target state.
            if (this.mCurrentState == STATE_PLAYING) {
                Log.e(TAG, "[debugvideo start called, duplicate] " + this.mTag);
                return;
            } else if (this.mCurrentState == STATE_SEEKING) {
                Log.e(TAG, "[debugvideo start called, abort] " + this.mTag+"currentState is SEEKING");
                this.mTargetState = STATE_PLAYING;
                return;
            } else {
                Log.e(TAG, "[debugvideo start called] " + this.mTag + " mCurrentState:"+mCurrentState);
                this.mMediaPlayer.start();
                this.mCurrentState = STATE_PLAYING;

                // Clears any earlier tick loop before arming a new one, so at most one loop runs.
                disposeProgress();
                if (this.mOnProgressStateListener != null) {
                    this.mOnProgressStateListener.onStart(this.mMediaPlayer.getCurrentPosition());
                    this.mEnableProgress = true;
                    // The first tick comes after 1000 ms, then one every mProgressUpdateTime ms. The
                    // loop ends itself once the player stops playing or the listener is removed.
                    this.mProgressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked first so a tick that fires after disposeProgress does
                            // nothing.
                            if (AIVideoPlayer.this.mEnableProgress) {
                                if (AIVideoPlayer.this.mOnProgressStateListener == null || !AIVideoPlayer.this.isInPlaybackState() || !AIVideoPlayer.this.mMediaPlayer.isPlaying()) {
                                    AIVideoPlayer.this.disposeProgress();
                                    return;
                                }
                                AIVideoPlayer.this.mCurrentPlayPosition = AIVideoPlayer.this.mMediaPlayer.getCurrentPosition();
                                AIVideoPlayer.this.mOnProgressStateListener.onProgressing(AIVideoPlayer.this.mMediaPlayer.getCurrentPosition());
                                AIVideoPlayer.this.mProgressHandler.postDelayed(this, AIVideoPlayer.this.mProgressUpdateTime);
                            }
                        }
                    }, 1000L);
                }
            }
        }else if (this.mCurrentState != STATE_IDLE && this.mCurrentState != STATE_PREPARING && this.mCurrentState!=STATE_SEEKING) {
            if (this.mCurrentState == STATE_ERROR) {
                Log.e(TAG, "[debugvideo video start called but currentstate is:] "+this.mTag+ ","+this.mCurrentState);
                this.mMediaPlayer.reset();
                this.setVideoUri(this.mUri);
                this.seekTo(this.mCurrentPlayPosition);
                Log.e(TAG,"resume player ");
            }
        } else {
            Log.e(TAG, "[debugvideo video start called but currentstate is] " + this.mTag + ","+mCurrentState);
        }
        // Every path except the duplicate-start return ends here, so a start made before
        // preparation is carried out by the prepared callback.
        this.mTargetState = STATE_PLAYING;
    }

    /**
     * onStop fires and the target becomes STOP even when no player is ready; saved positions are
     * cleared only when a player was actually stopped.
     */
    public void stop() {
        disposeProgress();
        if (isInPlaybackState()) {
            this.mMediaPlayer.stop();
            this.mCurrentState = STATE_STOP;
            cleanPosition();
        }
        if (this.mOnProgressStateListener != null) {
            this.mOnProgressStateListener.onStop();
        }
        this.mTargetState = STATE_STOP;
    }

    /**
     * The target becomes PAUSED on every call, which stops the prepared and seek-complete
     * callbacks from starting playback.
     */
    public void pause() {
        disposeProgress();
        if (isInPlaybackState() && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            this.mCurrentState = STATE_PAUSED;
            if (this.mOnProgressStateListener != null) {
                this.mOnProgressStateListener.onPause(this.mMediaPlayer.getCurrentPosition());
            }
        }
        this.mTargetState = STATE_PAUSED;
    }

    /**
     * Does nothing outside a playback state, including during a seek.
     */
    public void togglePlay() {
        if (isInPlaybackState()) {
            if (this.mMediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    /**
     * Pausing here also clears the saved and pending positions, so a reopened video begins at 0.
     */
    public void toggleReplay() {
        if (isInPlaybackState()) {
            if (this.mMediaPlayer.isPlaying()) {
                pause();
                cleanPosition();
                return;
            }
            start();
        }
    }

    /**
     * Clearing the flag stops a tick that is already running, and removing all callbacks drops any
     * queued tick, since only ticks are posted to this handler.
     */
    private void disposeProgress() {
        this.mEnableProgress = false;
        this.mProgressHandler.removeCallbacksAndMessages(null);
    }

    public int getTargetState() {
        return this.mTargetState;
    }

    public int getCurrentState() {
        return this.mCurrentState;
    }

    public int getBufferPercentage() {
        if (this.mMediaPlayer != null) {
            return this.mCurrentBufferPercentage;
        }
        return 0;
    }

    public void setEnableSeekLastPlayPosition(boolean enable) {
        this.mEnableSeekLastPlayPosition = enable;
    }

    public void setEnableLooping(boolean enable) {
        this.mEnableLooping = enable;
    }

    /**
     * Affects only the current player; openVideo sets each new player to full volume.
     */
    public void setMute(boolean enable) {
        if (this.mMediaPlayer != null) {
            if (enable) {
                this.mMediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                this.mMediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * Turns three mediacodec options on or off together, as 1 or 0.
     */
    private void setEnableMediaCodec(IjkMediaPlayer ijkMediaPlayer, boolean isEnable) {
        int value = isEnable ? 1 : 0;
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", value);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", value);
    }

    /**
     * Read only by openVideo, so it takes effect on the next open.
     */
    public void setEnableMediaCodec(boolean isEnable) {
        this.mEnableMediaCodec = isEnable;
    }
}
