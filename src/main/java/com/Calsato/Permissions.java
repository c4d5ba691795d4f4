/*
 * Static entry point for permission work: each call checks the API level, delegates to
 * AndroidMPermissions on Android 6.0 and later, and otherwise answers as if the permission were
 * granted. It owns the pending-request state, two maps keyed by level that hold the Unity object
 * and method to notify. RequestPermission fills them, and onRequestPermissionsResult empties them
 * once the outcome is sent.
 */
package com.Calsato;

import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class Permissions {

    private static final String TAG = "Permissions";

    //Save Permission managements
    private static Map<Integer,String> CallbackObjects = new HashMap<Integer,String>();
    /**
     * Both maps always gain and lose the same keys together, so get on one is valid whenever the
     * other contains the level.
     */
    private static Map<Integer,String> CallbackFunctions = new HashMap<Integer,String>();

    public static boolean CheckPermission(int secLevel)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AndroidMPermissions.CheckPermission(secLevel);
        }
        return true;
    }

    public static boolean ShouldShowAnExplination(int secLevel) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AndroidMPermissions.ShouldShowAnExplination(secLevel);
        }
        return false;
    }

    public static void RequestPermission(int secLevel, String objName, String callback)
    {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndroidMPermissions.RequestPermission(secLevel,objName,callback,CallbackObjects,CallbackFunctions);
        }
        else
        {
            // Below 6.0 the callback fires at once with GRANTED and no system dialog is shown.
            UnityPlayer.UnitySendMessage(objName, callback, "GRANTED");
        }
    }

    public static void onRequestPermissionsResult(int secLevel,String[] Permissions,int[] results)
    {
        // Results for a request code with no pending entry are ignored. Only the first result is
        // read because each request asks for one permission, and an empty results array counts as
        // DENIED.
        if(CallbackObjects.containsKey(secLevel)) {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                UnityPlayer.UnitySendMessage(CallbackObjects.get(secLevel), CallbackFunctions.get(secLevel), "GRANTED");
            } else {

                UnityPlayer.UnitySendMessage(CallbackObjects.get(secLevel), CallbackFunctions.get(secLevel), "DENIED");
            }
            CallbackObjects.remove(secLevel);
            CallbackFunctions.remove(secLevel);
        }
    }

    public static boolean AreRequiredPermissionsGranted() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return  AndroidMPermissions.AreRequiredPermissionsGranted(UnityPlayer.currentActivity);
        }
        return true;
    }
}
