/*
 * Offers static helpers for consuming an owned Google Play product and for locating, checking or
 * deleting files kept per app package on external storage. Consumption takes two asynchronous
 * steps: it queries the inventory through the Unity purchasing plugin's IabHelper, then consumes
 * the product from inside that query's callback. The file helpers all resolve their paths through
 * GetPackageFile.
 */
package com.PrinoLin;

import android.os.Environment;
import android.util.Log;

import com.unity.purchasing.googleplay.GooglePlayPurchasing;
import com.unity.purchasing.googleplay.IabHelper;
import com.unity.purchasing.googleplay.IabResult;
import com.unity.purchasing.googleplay.Inventory;
import com.unity.purchasing.googleplay.Purchase;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPurchasingGooglePlayExtensions {
    private static final String TAG = "PrinoLin";
    private static final String BUDGE_GAME_FILES_DIRECTORY_NAME = ".BudgeGameFiles";

    /**
     * Returns at once without a plugin instance, and consumes nothing if the query fails or the
     * product isn't owned.
     */
    private static void ConsumePurchase(final String productID) {
        GooglePlayPurchasing plugin = GooglePlayPurchasing.instance(null);
        if (plugin != null) {
            IabHelper helper = plugin.helper;
            helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        Log.e(TAG, "Failed to query inventory.");
                        return;
                    }
                    // A null purchase means the product is not owned, so nothing is consumed.
                    Purchase purchase = inventory.getPurchase(productID);
                    if (purchase != null) {
                        IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener() {
                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                Log.d(TAG, "Consumed purchase.");
                            }
                        };
                        helper.consumeAsync(purchase, listener);
                    }
                }
            });
        }
    }

    private static void DeletePackageFile(String fileName) {
        // The boolean from delete is discarded, so a missing file or failed deletion goes
        // unreported.
        GetPackageFile(fileName).delete();
    }

    /**
     * For package com.example.game and "save.dat", this builds
     * external-storage/.BudgeGameFiles/com.example.game/save.dat without creating any directory.
     */
    private static File GetPackageFile(String fileName) {
        String packageName = UnityPlayer.currentActivity.getPackageName();
        File sd = Environment.getExternalStorageDirectory();
        File budgeDir = new File(sd, BUDGE_GAME_FILES_DIRECTORY_NAME);
        File packageDir = new File(budgeDir, packageName);

        return new File(packageDir, fileName);
    }

    private static boolean PackageFileExists(String fileName) {
        return GetPackageFile(fileName).exists();
    }
}
