/*
 * Plays a movie in a full-window overlay above the Unity activity, with an optional separate audio
 * track, and reports completion or a skip back to Unity through MoviePlayerController. A Builder
 * collects the options, and running the built object adds a FrameLayout holding a SurfaceView and
 * creates the two MediaPlayers. Once the surface exists, surfaceCreated loads and prepares the
 * players, and the callback listener starts playback when the needed players are prepared, sizes
 * the view when the video size arrives, and tears everything down on completion or error. The
 * players, mState and the current Instance are static, so starting a new movie releases the old
 * one, and the static onPause and onResume release the movie and rebuild it from the beginning.
 * Taps and the Back key on the overlay can skip the movie.
 */
package com.CaltaTec;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.budgestudios.StrawberryShortcakeDressUpDreams.CustomUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class MoviePlayer implements Runnable, SurfaceHolder.Callback, MediaController.MediaPlayerControl
{
    /**
     * Values of mState: initialize sets PREPARING, the first onPrepared moves to
     * STAGE_ONE_PREPARED, prepared() passes through PREPARED to PLAYING, release() returns to NONE
     * and onPause sets WINDOW_CLOSED.
     */
    public static final int STATE_ERROR              = -1;
    public static final int STATE_NONE               = 0;
    public static final int STATE_DO_PREPARE         = 1;
    public static final int STATE_PREPARING          = 2;
    public static final int STATE_STAGE_ONE_PREPARED = 3;
    public static final int STATE_PREPARED           = 4;
    public static final int STATE_PLAYING            = 5;
    public static final int STATE_PAUSED             = 6;
    public static final int STATE_WINDOW_CLOSED      = 7;
    public static final int STATE_PLAYBACK_COMPLETED = 8;

    /**
     * Values for Builder.ScaleType, each turned into a view size by scale(); any other value
     * behaves like SCALE_TYPE_NONE.
     */
    private static final int SCALE_TYPE_NONE        = 0;
    private static final int SCALE_TYPE_FIT_BEST    = 1;
    private static final int SCALE_TYPE_FIT_HEIGHT  = 2;
    private static final int SCALE_TYPE_FIT_WIDTH   = 3;
    private static final int SCALE_TYPE_FULLSCREEN  = 4;

    private SurfaceView     mSurfaceView;
    private SurfaceHolder   mSurfaceHolder;
    /**
     * Both players are static and shared by every MoviePlayer object, so release() on any object
     * clears the pair that is currently playing.
     */
    private static MediaPlayer mAudioPlayer;
    private static MediaPlayer mVideoPlayer;
    private boolean mPlayPauseToggle = true;
    private int                 mVideoWidth;
    private int                 mVideoHeight;
    /**
     * Set once by run() and not cleared by release(), so run() sets up each object only once;
     * later rebuilds go through onResume calling initialize() directly.
     */
    private boolean             mInitialized = false;
    private static MoviePlayer  Instance;
    private Activity            mContext;
    /**
     * Becomes true when the skip delay has run out and is not cleared again, so it stays true for
     * this object even after onResume rebuilds it.
     */
    private boolean mCanSkip = false;
    private CountDownTimer timer;
    private FrameLayout         mFrameLayout;
    /**
     * Static although the constructor writes it, so building a second MoviePlayer changes the flag
     * used by the one already playing.
     */
    private static boolean      mUseSeparateAudioFile;
    public static int           LastVideoSeek;
    public static int           LastAudioSeek;

    public static int mState = STATE_NONE;

    private String mVideoPath;
    private String mAudioPath;
    private int mScaleType;
    private int mOrientation;
    private boolean mSkipEnabled;
    private boolean mSkipToggleEnabled;
    private boolean mSkipVisible;
    private boolean mUseFullscreenTransparentSkipButton;
    private boolean mActionEnabled;
    private boolean mActionToggleEnabled;
    private boolean mActionVisible;
    private String mActionKey;
    private boolean mNativeControlsEnabled;
    private boolean mNativeControlsToggleEnabled;
    private boolean mLoadFromDocuments;
    private int mSkipDelay;
    private boolean mSkipOnException;
    private boolean mUseSkipButton;
    private float mVolume;

    private MoviePlayer(Builder b) {
        this.mVideoPath           = b.mVideoPath;
        this.mAudioPath           = b.mAudioPath;
        this.mScaleType           = b.mScaleType;
        this.mOrientation         = b.mOrientation;
        this.mSkipEnabled         = b.mSkipEnabled;
        this.mSkipToggleEnabled   = b.mSkipToggleEnabled;
        this.mSkipVisible         = b.mSkipVisible;
        this.mUseFullscreenTransparentSkipButton = b.mUseFullscreenTransparentSkipButton;
        this.mActionEnabled       = b.mActionEnabled;
        this.mActionToggleEnabled = b.mActionToggleEnabled;
        this.mActionVisible       = b.mActionVisible;
        this.mActionKey           = b.mActionKey;
        this.mNativeControlsEnabled        = b.mNativeControlsEnabled;
        this.mNativeControlsToggleEnabled  = b.mNativeControlsToggleEnabled;
        this.mLoadFromDocuments   = b.mLoadFromDocuments;
        // Writes the static flag shared by all objects, not a field of this one.
        this.mUseSeparateAudioFile = b.mUseSeparateAudioFile;
        this.mSkipDelay            = b.mSkipDelay;
        this.mUseSkipButton        = b.mUseSkipButton;
        this.mVolume               = b.mVolume;
    }

    public static class Builder{
        private String mVideoPath;
        private String mAudioPath;
        private int mScaleType;
        private int mOrientation;
        private boolean mSkipEnabled;
        private boolean mSkipToggleEnabled;
        private boolean mSkipVisible;
        private boolean mActionEnabled;
        private boolean mActionToggleEnabled;
        private boolean mActionVisible;
        private String mActionKey;
        private boolean mNativeControlsEnabled;
        private boolean mNativeControlsToggleEnabled;
        private boolean mUseFullscreenTransparentSkipButton;
        private boolean mLoadFromDocuments;
        private boolean mUseSeparateAudioFile;
        private int mSkipDelay;
        private boolean mUseSkipButton;
        private float mVolume;

        /**
         * Separate audio is on by default, so AudioPath must be supplied unless
         * UseSeparateAudioFile(false) is called, because surfaceCreated opens mAudioPath whenever
         * the flag is true.
         */
        public Builder(String VideoPath) {

            mVideoPath               = VideoPath;
            mScaleType               = SCALE_TYPE_NONE;
            mOrientation             = 3;
            mSkipEnabled             = true;
            mSkipToggleEnabled       = false;
            mSkipVisible             = true;
            mActionEnabled           = false;
            mActionToggleEnabled     = false;
            mActionVisible           = true;
            mNativeControlsEnabled             = false;
            mNativeControlsToggleEnabled       = false;
            mUseFullscreenTransparentSkipButton     = true;
            mLoadFromDocuments       = false;
            mUseSeparateAudioFile    = true;
            mUseSkipButton           = true;
            mSkipDelay               = 0;
            // Passed to MediaPlayer.setVolume for both channels of both players, where 1f is full
            // volume and 0f is silence.
            mVolume               	 = 1f;
        }
        public Builder AudioPath(String val) {
            mAudioPath = val;
            return this;
        }
        public Builder ScaleType(int val) {
            mScaleType = val;
            return this;
        }
        public Builder Orientation(int val) {
            mOrientation = val;
            return this;
        }
        public Builder SkipEnabled(boolean val) {
            mSkipEnabled = val;
            return this;
        }
        public Builder UseSkipButton(boolean val) {
            mUseSkipButton = val;
            return this;
        }
        public Builder SkipToggleEnabled(boolean val) {
            mSkipToggleEnabled = val;
            return this;
        }
        public Builder SkipVisible(boolean val) {
            mSkipVisible = val;
            return this;
        }
        public Builder UseFullscreenTransparentSkipButton(boolean val) {
            mUseFullscreenTransparentSkipButton = val;
            return this;
        }
        public Builder ActionEnabled(boolean val) {
            mActionEnabled = val;
            return this;
        }
        public Builder ActionToggleEnabled(boolean val) {
            mActionToggleEnabled = val;
            return this;
        }
        public Builder ActionVisible(boolean val) {
            mActionVisible = val;
            return this;
        }
        public Builder mActionKey(String val) {
            mActionKey = val;
            return this;
        }
        public Builder NativeControlsEnabled(boolean val) {
            mNativeControlsEnabled = val;
            return this;
        }
        public Builder NativeControlsToggleEnabled(boolean val) {
            mNativeControlsToggleEnabled = val;
            return this;
        }
        public Builder LoadFromDocuments(boolean val) {
            mLoadFromDocuments = val;
            return this;
        }
        public Builder UseSeparateAudioFile(boolean val){
            mUseSeparateAudioFile = val;
            return this;
        }
        /**
         * Milliseconds, used as the CountDownTimer length; zero or a negative value lets the movie
         * be skipped as soon as playback starts.
         */
        public Builder SkipDelay(int val){
        	mSkipDelay = val;
        	return this;
        }
        public Builder SetVolume(float val){
        	mVolume = val;
        	return this;
        }
        public MoviePlayer Build() {
            return new MoviePlayer(this);
        }
    }

    /**
     * Builds views on the Unity activity, so it must run on that activity's UI thread. A second
     * call on the same object does nothing.
     */
    public void run()
    {
        if (mInitialized) {
            return;
        }
        else {
            // The previous movie must be released first: initialize() overwrites the static
            // players, and without this the old pair would be replaced while still holding its
            // resources.
            if (Instance != null) {
                Instance.release();
            }
            initialize();
            Instance = this;
            mInitialized = true;
        }
    }

    private void initialize() {

        // The activity is looked up again on each call, so a rebuild from onResume attaches to the
        // activity that is current then.
        mContext = UnityPlayer.currentActivity;

        mFrameLayout = new FrameLayout(mContext);

        //size and dimensions

        Window window   = mContext.getWindow();
        // The window's own attribute object is set to MATCH_PARENT and used as the layout params,
        // so the overlay covers the whole content area on top of Unity's view.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // A single listener handles both taps anywhere on the overlay and its key events.
        SkipOnBackOnKeyListener listener = new SkipOnBackOnKeyListener();
        mFrameLayout.setOnClickListener( listener );
        mFrameLayout.setOnKeyListener( listener );

        //add contents,
        window.addContentView(mFrameLayout, params);
        // The overlay takes the key focus, so its key listener gets Back and the volume keys.
        mFrameLayout.setFocusableInTouchMode(true);
        mFrameLayout.requestFocus();

        mSurfaceView = new SurfaceView(mContext);
        // Puts the video surface in the media-overlay layer, above other surface views in the
        // window, so Unity's rendering does not cover it.
        mSurfaceView.setZOrderMediaOverlay(true);
        mFrameLayout.addView(mSurfaceView);
        //and surfaceholder
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        // create media players
        mAudioPlayer = new MediaPlayer();
        // Both players are always created; the audio player stays idle unless a separate audio
        // file is used.
        mVideoPlayer = new MediaPlayer();

        mVideoPlayer.setVolume(mVolume, mVolume);
        mAudioPlayer.setVolume(mVolume, mVolume);
        // surfaceCreated loads the media only in this state, so the surface must be created after
        // this point for playback to start.
        mState = STATE_PREPARING;
    }

    private void removeFrameLayout() {

        // release() can run more than once, for example from onPause and then onResume, so a
        // layout that is already detached is left alone.
        if(mFrameLayout != null && mFrameLayout.getParent() != null) {
            ViewGroup vg = (ViewGroup)(mFrameLayout.getParent());
            vg.removeView(mFrameLayout);
        }
    }


    /**
     * Records the requested state and pauses or resumes both players through the static helpers.
     */
    private void togglePlay(boolean toggle) {
        mPlayPauseToggle = toggle;
        if (toggle)
        {
            resumeVideo();
        }
        else
        {
            pauseVideo();
        }
    }

    public void surfaceChanged(SurfaceHolder sh, int f, int w, int h) {
        // do nothing
    }

    public void surfaceCreated(SurfaceHolder sh) {

        // Recreating the surface while the movie is already playing does not reload it, because
        // the state is no longer PREPARING.
        if (mState == STATE_PREPARING) {
            try {

                AssetFileDescriptor afdd = MoviePlayerController.getAssetFileDescriptor(mVideoPath );
                mVideoPlayer.setDataSource(afdd.getFileDescriptor(), afdd.getStartOffset(), afdd.getLength());
                // setDataSource keeps its own reference to the file, so the asset descriptor can
                // be closed right away.
                afdd.close();

                mVideoPlayer.setDisplay(mSurfaceHolder);
                mVideoPlayer.setScreenOnWhilePlaying(true);

                // arrange callbacks
                MediaPlayerCallbackListener listener = new MediaPlayerCallbackListener();
                mVideoPlayer.setOnPreparedListener(listener);
                mVideoPlayer.setOnCompletionListener(listener);
                mVideoPlayer.setOnErrorListener(listener);
                // Completion and size changes are handled only for the video player, so the
                // video's end decides when the movie is finished.
                mVideoPlayer.setOnVideoSizeChangedListener(listener);

                if (mUseSeparateAudioFile) {

                    AssetFileDescriptor afdda = MoviePlayerController.getAssetFileDescriptor(mAudioPath );
                    mAudioPlayer.setDataSource(afdda.getFileDescriptor(), afdda.getStartOffset(), afdda.getLength());
                    afdda.close();
                    // Uses the music stream, which is the stream the overlay's volume keys adjust.
                    mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    mAudioPlayer.setOnPreparedListener(listener);
                    mAudioPlayer.setOnErrorListener(listener);

                    // Listeners are attached before prepareAsync so that the onPrepared callback
                    // cannot be missed.
                    mAudioPlayer.prepareAsync();
                }

                mVideoPlayer.prepareAsync();

            }
            catch (Exception e)
            {

                // A failed setup releases everything and tells Unity the movie was skipped, as a
                // media error does.
                release();
                if( Instance != null ) {
                    Instance = null;
                }
                MoviePlayerController.UnitySendMovieSkipped();

                e.printStackTrace();

            }
        }
    }

    /**
     * Called by the listener once every needed player is prepared. The null checks cover a
     * release() that happened between preparation and this call.
     */
    public void prepared() {

        mState = STATE_PREPARED;

        if (mVideoPlayer != null) {
            mVideoPlayer.start();
        }
        if (mUseSeparateAudioFile && mAudioPlayer != null) {
            mAudioPlayer.start();
        }
        mState = STATE_PLAYING;

        setUpSkipTimer();
    }

    /**
     * Starts counting after playback begins. With SkipDelay(3000), onFinish runs about 3000 ms
     * after start and sets mCanSkip, and taps before then are ignored by skipVideo.
     */
    private void setUpSkipTimer() {
        if (mSkipDelay > 0) {
            timer = new CountDownTimer(mSkipDelay, mSkipDelay) {

                 public void onTick(long millisUntilFinished) {

                 }

                 public void onFinish() {
                     mCanSkip = true;
                 }
              }.start();
        }
        else {
            mCanSkip = true;
        }
    }

    public void surfaceDestroyed(SurfaceHolder sh) {
        // do nothing
    }

    /**
     * Can run more than once and on any object. It removes the overlay, frees the shared players,
     * clears the static references, resets the video size and returns the state to NONE.
     */
    private void release() {

        removeFrameLayout();

        // reset() before release() returns the player to idle, so the release does not happen in
        // the middle of playback.
        if (mVideoPlayer != null) {
            mVideoPlayer.reset();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.reset();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        mState = STATE_NONE;

        mSurfaceHolder = null;

        mVideoWidth = 0;
        mVideoHeight = 0;

        Instance = null;

    }

    /**
     * The state is set to WINDOW_CLOSED even when nothing was playing. onResume uses this value to
     * decide whether to rebuild. A released movie stays the Instance, so onResume can rebuild it.
     */
    public static void onPause()
    {
        if (mState != STATE_NONE && Instance != null) {
            MoviePlayer paused = Instance;
            Instance.release();
            Instance = paused;
            }
        mState = STATE_WINDOW_CLOSED;

    }

    /**
     * Rebuilds the movie only when the activity has focus and onPause left WINDOW_CLOSED. Without
     * focus, the movie is released instead, which clears Instance so that a later call rebuilds
     * nothing.
     */
    public static void onResume()
    {
        if (CustomUnityPlayerActivity.HasFocus) {
            if( mState == STATE_WINDOW_CLOSED ) {
                if (Instance != null) {
                    // initialize() creates new players and sets PREPARING, and the new surface
                    // reloads the files with no seek, so playback starts again from the beginning.
                    Instance.initialize();
                }
            }

        } else {
            if (Instance != null) {
                Instance.release();
            }
        }

    }

    /**
     * Static helpers that act on the shared players. The audio player is touched only when a
     * separate audio file is in use, because otherwise it was never prepared.
     */
    private static void pauseVideo()
    {
        mState = STATE_PAUSED;
        mVideoPlayer.pause();
        if (mUseSeparateAudioFile) {
            mAudioPlayer.pause();
        }
    }

    private static void resumeVideo()
    {
        mState = STATE_PLAYING;
        mVideoPlayer.start();
        if (mUseSeparateAudioFile) {
            mAudioPlayer.start();
        }
    }

    /**
     * Works out the view size from the real screen size, the video size and the scale type, then
     * applies it through resize().
     */
    private void scale()
    {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        float screenWidth  = 0;
        float screenHeight = 0;

        // getRealSize includes the system bars; older versions only offer the application display
        // size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point screenSize = new Point();
            display.getRealSize(screenSize);
            screenWidth  = (float) screenSize.x;
            screenHeight = (float) screenSize.y;
        } else {
            screenWidth  = (float) display.getWidth();
            screenHeight = (float) display.getHeight();
        }

        float screenProportion = screenWidth / screenHeight;
        float videoProportion   = (float) mVideoWidth / (float) mVideoHeight;

        // Example with a 1920x1080 screen (proportion 1.777) and a 640x480 video (1.333). FIT_BEST
        // takes the else branch: height = 1080 and width = 1080 * 1.333 = 1440, so the whole video
        // fits. FULLSCREEN gives 1920x1440. FIT_HEIGHT gives 1440x1080, and FIT_WIDTH gives
        // 1920x1440. NONE keeps the video's own 640x480. The view is centred, so any overflow is
        // cropped equally on both sides.
        switch(mScaleType) {
            case SCALE_TYPE_FIT_BEST: {
                // For a wide video, for example 2.39 on the 1920x1080 screen, FIT_BEST takes this
                // branch: width stays 1920 and height becomes 1920 / 2.39 ≈ 803, while FULLSCREEN
                // keeps height 1080 and widens to 1080 * 2.39 ≈ 2581.
                if (videoProportion >= screenProportion)
                    screenHeight = screenWidth / videoProportion;
                else {
                    screenWidth = screenHeight * videoProportion;
                }
                break;
            }
            case SCALE_TYPE_FIT_HEIGHT: {
                screenWidth  = screenHeight * videoProportion;
                break;
            }
            case SCALE_TYPE_FIT_WIDTH: {
                screenHeight = screenWidth  / videoProportion;
                break;
            }
            case SCALE_TYPE_FULLSCREEN: {
                if (videoProportion >= screenProportion)
                    screenWidth  = screenHeight * videoProportion;
                else {
                    screenWidth  = screenHeight * screenProportion;
                    screenHeight = screenWidth  / videoProportion;
                }
                break;
            }
            // An unknown scale type falls back to NONE, which keeps the video's own size.
            case SCALE_TYPE_NONE:
            default: {
              screenWidth  = mVideoWidth;
              screenHeight = mVideoHeight;
              break;
            }
        }

        // The float sizes are truncated toward zero when cast to int, for example 803.3 becomes
        // 803.
        resize((int)screenWidth, (int)screenHeight);
    }

    private void resize(int w, int h)
    {
        if (mSurfaceView != null)
        {
            // The surface view was added to a FrameLayout without explicit params, so it holds
            // FrameLayout params, and this cast and the gravity setting apply.
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
            mParams.width   = w;
            mParams.height  = h;
            mParams.gravity = Gravity.CENTER;
            mSurfaceView.setLayoutParams(mParams);
        }
    }

    private void updateContentView()
    {
    }

    /**
     * MediaController support reports fixed capabilities and zero positions; only isPlaying,
     * pause, seekTo and start reach the players.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mVideoPlayer.isPlaying();
    }

    /**
     * Unlike pauseVideo and resumeVideo, these methods act on the audio player even when no
     * separate audio file is used.
     */
    @Override
    public void pause() {
        mVideoPlayer.pause();
        mAudioPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mVideoPlayer.seekTo(pos);
        mAudioPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mVideoPlayer.start();
        mAudioPlayer.start();
    }

    /**
     * Tap skips take effect only after the skip delay. Unity is told before release() runs.
     */
    private void skipVideo() {

        if (mCanSkip) {
            MoviePlayerController.UnitySendMovieSkipped();
            release();
            Instance = null;
        }

    }

    /**
     * Handles Back, the volume keys and taps while the overlay holds focus.
     */
    public class SkipOnBackOnKeyListener implements View.OnKeyListener, View.OnClickListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Each press acts once, on key down; its key up is consumed too.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                // Key-up and repeat actions are consumed without acting, so one press acts once.
                return true;
            }
            // The volume keys adjust the music stream that the audio player uses and show the
            // system volume UI.
            AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;

                // Back checks only mSkipEnabled, not mCanSkip, so it skips even during the skip
                // delay.
                case KeyEvent.KEYCODE_BACK:

                    if( mSkipEnabled ) {
                        release();
                        MoviePlayerController.UnitySendMovieSkipped();
                    }
                    break;
            }

            // Every key is consumed, so Back does not reach the activity even when skipping is
            // disabled.
            return true;
        }


        @Override
        public void onClick(View v) {
            // A tap skips only when skipping is enabled and one of the two skip-button options is
            // on. skipVideo then also requires the delay to have passed.
            if( mSkipEnabled && (mUseSkipButton || mUseFullscreenTransparentSkipButton)) {
                skipVideo();
            }
        }
    }

    /**
     * One listener object serves both players. Its callbacks drive the staged start, the resizing
     * and the teardown.
     */
    public class MediaPlayerCallbackListener implements MediaPlayer.OnCompletionListener,
                                                 MediaPlayer.OnPreparedListener,
                                                 MediaPlayer.OnErrorListener,
                                                 MediaPlayer.OnVideoSizeChangedListener{
        /**
         * Registered only on the video player. The state set here is immediately replaced by NONE
         * in release(), and Unity is told the movie completed only after the teardown.
         */
        public void onCompletion(MediaPlayer mp) {
            mState = STATE_PLAYBACK_COMPLETED;
            // destroy
            release();
            Instance = null;

            MoviePlayerController.UnitySendMovieCompleted();
        }

        /**
         * With separate audio, whichever player finishes preparing first moves the state to
         * STAGE_ONE_PREPARED, and the second one starts playback. Without separate audio, the
         * video player's single callback starts it straight away.
         */
        public void onPrepared( MediaPlayer mp) {
            // staged prepare
            if (mState == STATE_PREPARING){
                mState = STATE_STAGE_ONE_PREPARED;
                if (!mUseSeparateAudioFile) {
                    prepared();
                }
            }
            else if (mState == STATE_STAGE_ONE_PREPARED ) {
                mState = STATE_PREPARED;
                prepared();
            }
        }

        /**
         * Either player's error ends the movie as a skip. Returning true marks the error as
         * handled, so MediaPlayer does not call onCompletion as well.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mState = STATE_ERROR;
            // destroy
            release();
            Instance = null;

            MoviePlayerController.UnitySendMovieSkipped();

            return true;
        }

        /**
         * The video size is stored before scale() runs, because scale() reads it to work out the
         * view size.
         */
        public void onVideoSizeChanged( MediaPlayer mp, int width, int height) {
              mVideoWidth  = width;
              mVideoHeight = height;
              scale();
        }

    }

}
