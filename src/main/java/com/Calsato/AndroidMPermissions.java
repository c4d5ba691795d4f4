/*
 * Maps small integer levels (0 to 7) to Android runtime permissions and checks or requests them
 * through the current Unity activity. The same level is used as the request code, so a returning
 * result can be matched to the pending entry that RequestPermission stores in the caller-supplied
 * maps. AreRequiredPermissionsGranted does not use levels; it scans the app's declared permissions
 * against a fixed list.
 */
package com.Calsato;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class AndroidMPermissions {

	private static final String TAG = "Permissions";

	/**
	 * Levels without a mapping resolve to an empty string and report false on Android 6.0 and
	 * later; below 6.0 every level reports true because permissions are granted at install time.
	 */
	public static boolean CheckPermission(int secLevel)
	{
		String Permission = returnPermissionString(secLevel);
		// On Android 10 and later, level 7 (external-storage write) is reported as granted without
		// asking the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Permission == "android.permission.WRITE_EXTERNAL_STORAGE") {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(Permission == "")
				return false;
			return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	/**
	 * No API-level check is made here, so callers must guard for Android 6.0 and later, as
	 * Permissions does.
	 */
	public static boolean ShouldShowAnExplination(int secLevel) {
		String Permission = returnPermissionString(secLevel);

		return UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(Permission);
	}

	public static void RequestPermission(int secLevel, String objName, String callback, Map<Integer, String> objects, Map<Integer, String> callbacks)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A level already present in objects is still awaiting its result, so a repeat request
			// is dropped until Permissions.onRequestPermissionsResult removes the entry.
			if(!objects.containsKey(secLevel)) {
				String Permission = returnPermissionString(secLevel);
				UnityPlayer.currentActivity.requestPermissions(new String[]{Permission}, secLevel);
				objects.put(secLevel, objName);
				callbacks.put(secLevel, callback);
			}
		}
	}

	public static boolean AreRequiredPermissionsGranted(Activity activity) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean granted = true;
			try {
				String packageName = activity.getPackageName();
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName,
						PackageManager.GET_PERMISSIONS);
				// Only permissions that are both declared in the manifest and listed in
				// isRequiredPermission are checked. For example, with CAMERA and INTERNET
				// declared, only CAMERA counts, and one denied match makes the result false. If
				// the package lookup fails, the error is logged and true is returned.
				for (String permission : packageInfo.requestedPermissions) {
					if (isRequiredPermission(permission)) {
						if (ContextCompat.checkSelfPermission(activity, permission)
								!= PackageManager.PERMISSION_GRANTED) {
							granted = false;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Could not find package " + e);
			}
			return granted;
		}
		return true;
	}

	public static boolean isRequiredPermission(String permission) {
		return (permission.equals("android.permission.READ_PHONE_STATE") ||
				permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
				permission.equals("android.permission.READ_EXTERNAL_STORAGE") ||
				permission.equals("android.permission.CAMERA"));
	}

	/**
	 * Example: level 3 yields ACCESS_FINE_LOCATION and level 8 yields the empty string.
	 */
	private static String returnPermissionString(int secLevel)
	{
		String returnVal = "";
		switch(secLevel)
		{
			case 0:
				returnVal= Manifest.permission.CAMERA;
				break;
			case 1:
				returnVal= Manifest.permission.RECORD_AUDIO;
				break;
			case 2:
				returnVal= Manifest.permission.READ_CONTACTS;
				break;
			case 3:
				returnVal= Manifest.permission.ACCESS_FINE_LOCATION;
				break;
			case 4:
				returnVal = Manifest.permission.READ_PHONE_STATE;
				break;
			case 5:
				returnVal = Manifest.permission.BODY_SENSORS;
				break;
			case 6:
				returnVal = Manifest.permission.SEND_SMS;
				break;
			case 7:
				returnVal = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
		}
		return returnVal;
	}

}
