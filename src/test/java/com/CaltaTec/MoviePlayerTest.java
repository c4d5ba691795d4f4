package com.CaltaTec;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.budgestudios.StrawberryShortcakeDressUpDreams.CustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    /**
     * Host records a message as Object.Method(argument). These messages carry an empty argument.
     */
    private static final String COMPLETED = "MoviePlayerManager.MovieCompleted()";
    private static final String SKIPPED = "MoviePlayerManager.MovieSkipped()";
    private ActivityController<CustomUnityPlayerActivity> game;

    @Before
    public void start() {
        // The media engine: every file lasts one second and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() leaves the game resumed before any movie starts.
        game = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
    }

    /** Posts the player as Unity does; Android then creates the surface. */
    private FrameLayout play(MoviePlayer.Builder builder) {
        MoviePlayer player = builder.Build();
        // The player is a Runnable and runs on the UI thread, as Unity posts it.
        game.get().runOnUiThread(player);
        return surfaceCreated(player);
    }

    /** Android creates the player's surface: the host's part. */
    private static FrameLayout surfaceCreated(MoviePlayer player) {
        // Robolectric's fake holder never calls surfaceCreated by itself, so the callbacks are
        // fired here.
        SurfaceView surface = ReflectionHelpers.getField(player, "mSurfaceView");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs posted main-thread work before the state is checked.
        Host.idle();
        return ReflectionHelpers.getField(player, "mFrameLayout");
    }

    private static MoviePlayer.Builder movie() {
        return new MoviePlayer.Builder("intro.mp4").AudioPath("intro.mp3");
    }

    @Test
    public void moviePlaysWithSeparateAudioToTheEnd() {
        FrameLayout overlay = play(movie().ScaleType(1));
        assertEquals(MoviePlayer.STATE_PLAYING, MoviePlayer.mState);
        MediaPlayer audio = ReflectionHelpers.getStaticField(MoviePlayer.class, "mAudioPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(audio).getState());
        // 1000 ms is the length every file gets in start(), so completion fires here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // On completion the overlay leaves the screen and the state returns to STATE_NONE.
        assertNull(overlay.getParent());
        assertEquals(MoviePlayer.STATE_NONE, MoviePlayer.mState);
        assertEquals(Arrays.asList(COMPLETED), Host.unityMessages());
    }

    @Test
    public void videoOnlyMoviePlaysToTheEnd() {
        FrameLayout overlay = play(new MoviePlayer.Builder("intro.mp4").UseSeparateAudioFile(false));
        assertEquals(MoviePlayer.STATE_PLAYING, MoviePlayer.mState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(overlay.getParent());
        assertEquals(Arrays.asList(COMPLETED), Host.unityMessages());
    }

    /** Back as Android sends it: to the activity, which hands it to the focused view. */
    private void pressBack() {
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tapSkipsWhenEnabledAfterTheDelayAndBackSkipsAtOnce() {
        // With skip disabled, neither a tap nor back ends the movie.
        FrameLayout unskippable = play(movie().SkipEnabled(false));
        unskippable.performClick();
        pressBack();
        assertEquals(MoviePlayer.STATE_PLAYING, MoviePlayer.mState);
        assertNotNull(unskippable.getParent());

        FrameLayout overlay = play(movie().SkipDelay(500));
        // A tap before the 500 ms delay is ignored. After it, one tap skips.
        overlay.performClick();
        assertEquals(Collections.emptyList(), Host.unityMessages());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        overlay.performClick();
        assertNull(overlay.getParent());
        assertEquals(Arrays.asList(SKIPPED), Host.unityMessages());

        overlay = play(movie().SkipDelay(500));
        // Back skips at once, even inside the delay.
        pressBack();
        assertNull(overlay.getParent());
        // Host.unityMessages() keeps every message of the test, hence two.
        assertEquals(Arrays.asList(SKIPPED, SKIPPED), Host.unityMessages());
    }

    @Test
    public void mediaErrorReleasesAndSendsSkipped() {
        FrameLayout overlay = play(movie());
        // A media error releases both players and reports a skip.
        shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(MoviePlayer.class, "mVideoPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(overlay.getParent());
        assertNull(ReflectionHelpers.getStaticField(MoviePlayer.class, "mAudioPlayer"));
        assertEquals(Arrays.asList(SKIPPED), Host.unityMessages());
    }

    @Test
    public void pauseTearsThePlayingMovieDownAndResumeWithFocusPlaysItAgain() {
        FrameLayout overlay = play(movie());
        // Pausing tears the movie down without telling Unity.
        game.pause();
        assertEquals(MoviePlayer.STATE_WINDOW_CLOSED, MoviePlayer.mState);
        assertNull(overlay.getParent());
        assertEquals(Collections.emptyList(), Host.unityMessages());

        // Resume replays only with window focus. The rebuilt player needs a new surface, created
        // by hand as before.
        game.windowFocusChanged(true).resume();
        FrameLayout rebuilt = surfaceCreated(ReflectionHelpers.getStaticField(MoviePlayer.class, "Instance"));
        assertNotNull(rebuilt.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(COMPLETED), Host.unityMessages());
    }

    @Test
    public void missingAssetReleasesEverythingAndSendsSkipped() {
        // The video asset fails to open: nothing plays, the players are released, and Unity is
        // told the movie was skipped.
        FrameLayout overlay = play(new MoviePlayer.Builder("missing.mp4").AudioPath("intro.mp3"));
        assertEquals(MoviePlayer.STATE_NONE, MoviePlayer.mState);
        assertNull(overlay.getParent());
        assertNull(ReflectionHelpers.getStaticField(MoviePlayer.class, "mVideoPlayer"));
        assertEquals(Arrays.asList(SKIPPED), Host.unityMessages());
    }

    /** The surface's size once the media engine reports a 640x480 video on the 320x470 screen. */
    private String surfaceSize(MoviePlayer.Builder builder) {
        SurfaceView surface = (SurfaceView) play(builder).getChildAt(0);
        MediaPlayer video = ReflectionHelpers.getStaticField(MoviePlayer.class, "mVideoPlayer");
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(video, "mOnVideoSizeChangedListener");
        // The media engine reports no size by itself, so the listener is called with the video's
        // size.
        listener.onVideoSizeChanged(video, 640, 480);
        return surface.getLayoutParams().width + "x" + surface.getLayoutParams().height;
    }

    @Test
    public void surfaceKeepsTheVideoSizeOrFitsItOnTheScreen() {
        // A 640x480 video keeps its size by default. ScaleType(1) fits it to the 320-wide screen:
        // 320 / 640 = 0.5, so the height is 480 * 0.5 = 240.
        assertEquals("640x480", surfaceSize(movie()));
        assertEquals("320x240", surfaceSize(movie().ScaleType(1)));
    }
}
