/*
 * Connects image saving to Unity. It supplies a gallery directory path, starts a media scan of a
 * saved file, and inserts images into the MediaStore. Each result goes to the Unity object named
 * through InitCallback as a "SaveResult" message of SUCCESS or FAILURE. Scan state lives in static
 * fields, so a second ScanImage call before the first scan completes replaces the file, path and
 * connection that the first scan's callbacks read.
 */
package com.SolnoVo;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;

public class NativeImageManager {
    public static File m_File;
    public static String m_ImagePath;
    public static MediaScannerConnection m_Scanner;
    /**
     * Empty until InitCallback is called; messages sent before then target an object with an empty
     * name.
     */
    public static String m_CallbackName = "";

    public static void InitCallback(String callbackName){
        m_CallbackName = callbackName;
    }

    public static String GetPhotoGalleryPath(){
        String path;

        // Query system version to get correct path to photo gallery
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later this is the app-specific Pictures directory; older versions use the
            // public DCIM/Camera folder, with a trailing slash.
            path = UnityPlayer.currentActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
        }

        return path;
    }

    public static void ScanImage(String imagePath) {
        m_File = new File(imagePath);
        m_ImagePath = imagePath;

        m_Scanner = new MediaScannerConnection(UnityPlayer.currentActivity, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // Scanning can start only once the connection is up; a null MIME type lets the
                // scanner infer it from the file extension.
                m_Scanner.scanFile(m_ImagePath, null /* mimeType */);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Success is judged only by whether the file still exists, not by the uri the scan
                // returned.
                if (m_File.exists()) {
                    UnityPlayer.UnitySendMessage(m_CallbackName, "SaveResult", "SUCCESS");
                    Log.i("ExternalStorage", " Scanned " + m_ImagePath + ":");
                    Log.i("ExternalStorage", " -> uri=" + uri);
                    m_Scanner.disconnect();
                } else {
                    UnityPlayer.UnitySendMessage(m_CallbackName, "SaveResult", "FAILURE");
                    m_Scanner.disconnect();
                }
            }
        });

        // connect returns at once; the callbacks above run later.
        m_Scanner.connect();
    }

    public static void SavePhotoToLibrary(String iconImagePath) {
        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        try {
            // insertImage returns null when the image could not be stored.
            String url = MediaStore.Images.Media.insertImage(resolver, iconImagePath,"","");
            UnityPlayer.UnitySendMessage (m_CallbackName, "SaveResult", url != null ? "SUCCESS" : "FAILURE");
        }
        catch(FileNotFoundException e)
        {
            UnityPlayer.UnitySendMessage (m_CallbackName, "SaveResult", "FAILURE");
            e.printStackTrace();
        }
    }
}
