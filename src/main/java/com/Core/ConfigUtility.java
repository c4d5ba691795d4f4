package com.Core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Utility class for getting values from <meta-data> in the android manifest.
 */

public class ConfigUtility {
    /**
     * Gets the String value of a meta-data identified by the key param.
     * If a NullPointerException is caught an empty string is returned.
     * */
    public static String GetStringForKey(String key) {
        String strValue;
        try {
            Bundle bundle = GetBundle();
            // A null bundle from GetBundle throws NullPointerException here, which the catch turns
            // into the fallback value.
            strValue = bundle.getString(key);
        } catch (NullPointerException nullException) {
            Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + nullException.getMessage());
            // A key that is absent from an existing bundle does not throw; getString returns null
            // in that case, not "".
            strValue = "";
        }

        return strValue;
    }

    /**
     * Gets the Int value of a meta-data identified by the key param.
     * If a NullPointerException is caught Int.MAX_VALUE is returned.
     * */
    public static int GetIntForKey(String key) {
        int intValue;
        try {
            Bundle bundle = GetBundle();
            // A missing key in an existing bundle yields 0, so callers cannot rely on MAX_VALUE
            // alone to detect absence.
            intValue = bundle.getInt(key);
        } catch (NullPointerException nullException) {
            Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + nullException.getMessage());
            intValue = Integer.MAX_VALUE;
        }

        return intValue;
    }


    /**
     * Gets the Float value of a meta-data identified by the key param.
     * If a NullPointerException is caught Float.MAX_VALUE is returned.
     * */
    public static float GetFloatForKey(String key) {
        float floatValue;
        try {
            Bundle bundle = GetBundle();
            // As with ints, a missing key yields 0.0f, and MAX_VALUE appears only when no bundle
            // could be read.
            floatValue = bundle.getFloat(key);
        } catch (NullPointerException nullException) {
            Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + nullException.getMessage());
            floatValue = Float.MAX_VALUE;
        }

        return floatValue;
    }

    /**
     * Gets the Boolean value of a meta-data identified by the key param.
     * If a NullPointerException is caught false is returned.
     * */
    public static boolean GetBoolForKey(String key){
        // Initialised to false so that the catch path returns false without an assignment.
        boolean bValue = false;

        try{
            Bundle bundle = GetBundle();
            // A missing key also yields false, so absent and false cannot be told apart.
            bValue = bundle.getBoolean(key);
        } catch (NullPointerException e){
            Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + e.getMessage());
        }

        return bValue;
    }

    /**
     * Returns null on failure instead of throwing; every public getter depends on dereferencing
     * that null to reach its fallback.
     */
    private static Bundle GetBundle() {
        try {
            Activity activity = UnityPlayer.currentActivity;
            // GET_META_DATA is required, otherwise metaData is not filled in.
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return app.metaData;

        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e("CORE - Config for key", "Failed to load meta-data, NameNotFound: " + nameNotFoundException.getMessage());
        } catch (NullPointerException nullException) {
            Log.e("CORE - Config for key", "Failed to load meta-data, NullPointer: " + nullException.getMessage());
        }

        return null;
    }
}
