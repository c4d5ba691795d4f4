/*
 * Builds the game's activity through create, start and resume, and checks that it becomes
 * UnityPlayer.currentActivity. It then checks that the static HasFocus flag follows window focus
 * gains and losses.
 */
package com.budgestudios.StrawberryShortcakeDressUpDreams;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {
    @Test
    public void startBecomesUnitysActivityAndFollowsFocus() {
        ActivityController<CustomUnityPlayerActivity> controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        // setup() runs onCreate, where the UnityPlayerActivity base assigns currentActivity;
        // assertSame checks identity.
        assertSame(controller.get(), UnityPlayer.currentActivity);
        controller.windowFocusChanged(true);
        assertTrue(CustomUnityPlayerActivity.HasFocus);
        controller.windowFocusChanged(false);
        assertFalse(CustomUnityPlayerActivity.HasFocus);
    }
}
