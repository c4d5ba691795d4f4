/*
 * Maps the configuration orientation and the default display's rotation to a small integer code: 1
 * portrait, 2 portrait upside down, 3 landscape left, 4 landscape right, 0 when neither applies.
 */
package com.Core;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationInfo {
    /**
     * Each constant carries the integer that GetScreenOrientation returns.
     */
    enum eUnityOrientations{
        PORTRAIT(1),
        PORTRAIT_UPSIDE_DOWN(2),
        LANDSCAPE_LEFT(3),
        LANDSCAPE_RIGHT(4),
        UNKNOWN(0);

        private final int value;
        private eUnityOrientations(int value){
            this.value = value;
        }

        int value(){
            return value;
        }
    }

    public static int GetScreenOrientation(Context _context){
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        int orientation = _context.getResources().getConfiguration().orientation;

        // In portrait, rotations 0 and 270 both give 1, while 90 and 180 give 2.
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            switch (d.getRotation()) {
                case Surface.ROTATION_0:
                    return eUnityOrientations.PORTRAIT.value();

                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    return eUnityOrientations.PORTRAIT_UPSIDE_DOWN.value();

                case Surface.ROTATION_270:
                    return eUnityOrientations.PORTRAIT.value();
            }
        }
        else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            // In landscape, rotations 0 and 90 give 3, while 180 and 270 give 4.
            switch (d.getRotation()) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    return eUnityOrientations.LANDSCAPE_LEFT.value();

                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    return eUnityOrientations.LANDSCAPE_RIGHT.value();
            }
        }

        // Reached when the configuration is neither portrait nor landscape, or the rotation
        // matches no case.
        return eUnityOrientations.UNKNOWN.value();
    }
}
