/*
 * Tests ConfigUtility, which reads typed values from the manifest meta-data, and OrientationInfo,
 * which turns configuration and display rotation into a number. Host.metaData gives the live
 * bundle, so values put in it are read back at once. Missing keys give null, 0, 0f and false.
 */
package com.Core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndOrientationTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Host.start();
    }

    @Test
    public void configReadsManifestMetaData() {
        // Comes from the manifest; EmailTest uses the same authority for the cached file provider.
        assertEquals("com.budgestudios.StrawberryShortcakeDressUpDreams.SharingCachedFileProvider", ConfigUtility.GetStringForKey("AUTHORITIES"));
        Bundle metaData = Host.metaData();
        metaData.putInt("lives", 3);
        metaData.putFloat("speed", 1.5f);
        metaData.putBoolean("music", true);
        assertEquals(3, ConfigUtility.GetIntForKey("lives"));
        assertEquals(1.5f, ConfigUtility.GetFloatForKey("speed"), 0f);
        assertTrue(ConfigUtility.GetBoolForKey("music"));

        assertNull(ConfigUtility.GetStringForKey("absent"));
        assertEquals(0, ConfigUtility.GetIntForKey("absent"));
        assertEquals(0f, ConfigUtility.GetFloatForKey("absent"), 0f);
        assertFalse(ConfigUtility.GetBoolForKey("absent"));
    }

    @Test
    public void orientationFollowsConfigurationAndRotation() {
        // Portrait at rotation 0 gives 1, and turning the display 180 degrees gives 2.
        assertEquals(1, OrientationInfo.GetScreenOrientation(activity));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        assertEquals(2, OrientationInfo.GetScreenOrientation(activity));

        RuntimeEnvironment.setQualifiers("land");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // In landscape, rotation 90 gives 3 and rotation 270 gives 4.
        assertEquals(3, OrientationInfo.GetScreenOrientation(activity));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(4, OrientationInfo.GetScreenOrientation(activity));
    }
}
