/*
 * Tests Permissions through the activity that Host.start gives. Requests are answered by calling
 * the activity's onRequestPermissionsResult. Each answer appears in Host.unityMessages as
 * "Object.Method(RESULT)".
 */
package com.Calsato;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Host;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final String[] camera = {Manifest.permission.CAMERA};
    private Activity activity;
    private Application app;

    @Before
    public void start() {
        activity = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void requestIsAnsweredThroughTheActivity() {
        Permissions.RequestPermission(0, "Camera", "OnPermission");
        // A second request while one is pending is dropped, so no "Repeat" message appears.
        Permissions.RequestPermission(0, "Repeat", "OnPermission");
        // Only the camera was requested from the activity, once.
        assertEquals(Arrays.asList(camera), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(0, camera, new int[]{PERMISSION_GRANTED});
        Permissions.RequestPermission(0, "Again", "OnPermission");
        activity.onRequestPermissionsResult(0, camera, new int[]{PERMISSION_DENIED});
        // An answer with no request pending sends nothing, so the list ends with "Again".
        activity.onRequestPermissionsResult(0, camera, new int[]{PERMISSION_DENIED});
        assertEquals(Arrays.asList("Camera.OnPermission(GRANTED)", "Again.OnPermission(DENIED)"), Host.unityMessages());
    }

    @Test
    public void checkPermissionFollowsGrantsAndLevels() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(Permissions.CheckPermission(0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Permissions.CheckPermission(0));
        // CheckPermission takes a number rather than a permission name; 7 also reports true and 9
        // false with only the camera granted.
        assertTrue(Permissions.CheckPermission(7));
        assertFalse(Permissions.CheckPermission(9));
    }

    @Test
    public void requiredPermissionsAndRationale() {
        assertFalse(Permissions.AreRequiredPermissionsGranted());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Phone state and external storage alone are not enough; the required set also needs the
        // camera.
        assertFalse(Permissions.AreRequiredPermissionsGranted());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Permissions.AreRequiredPermissionsGranted());

        assertFalse(Permissions.ShouldShowAnExplination(0));
        // The explanation follows the package manager's rationale flag for the camera.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(Permissions.ShouldShowAnExplination(0));
    }
}
