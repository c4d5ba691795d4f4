package com.CaltaTec;

import android.content.res.AssetFileDescriptor;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/**
 * MoviePlayer's link to the game: media files come from the Unity activity's assets, and the
 * outcome goes to the Unity object "MoviePlayerManager".
 */
public class MoviePlayerController {
    /**
     * The path is relative to the assets folder. A missing file throws IOException.
     */
    public static AssetFileDescriptor getAssetFileDescriptor(String path) throws IOException {
        return UnityPlayer.currentActivity.getAssets().openFd(path);
    }

    /**
     * The object and method names must match the Unity scene. No argument is sent.
     */
    public static void UnitySendMovieSkipped() {
        UnityPlayer.UnitySendMessage("MoviePlayerManager", "MovieSkipped", "");
    }

    public static void UnitySendMovieCompleted() {
        UnityPlayer.UnitySendMessage("MoviePlayerManager", "MovieCompleted", "");
    }
}
