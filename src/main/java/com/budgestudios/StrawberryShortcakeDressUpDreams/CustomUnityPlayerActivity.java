/*
 * Adds three hand-offs to the Unity player activity, each after the superclass call: window focus
 * goes to the static HasFocus flag, pause and resume go to MoviePlayer, and permission results go
 * to Permissions.
 */
package com.budgestudios.StrawberryShortcakeDressUpDreams;

import com.CaltaTec.MoviePlayer;
import com.Calsato.Permissions;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: Unity's activity, which also hands its focus, pause/resume and
 * permission results to the plug-ins.
 */
public class CustomUnityPlayerActivity extends UnityPlayerActivity {
    /**
     * Static, so it holds the latest focus change of any instance; false until the first change.
     */
    public static boolean HasFocus = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HasFocus = hasFocus;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoviePlayer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoviePlayer.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsTest and ExampleGame rely on this path to get permission answers sent to
        // Unity.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
