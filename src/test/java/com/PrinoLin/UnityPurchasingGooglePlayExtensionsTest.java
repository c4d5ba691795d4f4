/*
 * Tests the private static helpers of UnityPurchasingGooglePlayExtensions through Host.call. It
 * consumes purchases from the shared inventory of GooglePlayPurchasing and builds package files
 * under external storage.
 */
package com.PrinoLin;

import android.os.Environment;

import com.unity.purchasing.googleplay.GooglePlayPurchasing;
import com.unity.purchasing.googleplay.Inventory;
import com.unity.purchasing.googleplay.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityPurchasingGooglePlayExtensionsTest {
    private final Class<?> extensions = UnityPurchasingGooglePlayExtensions.class;

    @Before
    public void start() {
        Host.start();
    }

    @Test
    public void consumePurchaseConsumesOnlyTheOwnedProduct() throws Exception {
        // The inventory belongs to the shared purchasing instance, which the consume helper also
        // uses.
        Inventory inventory = GooglePlayPurchasing.instance(null).helper.inventory;
        inventory.addPurchase(new Purchase("coins"));
        inventory.addPurchase(new Purchase("kept"));
        Host.call(extensions, null, "ConsumePurchase", "coins");
        // A product that is not owned leaves the inventory unchanged and throws nothing.
        Host.call(extensions, null, "ConsumePurchase", "not_owned");
        assertNull(inventory.getPurchase("coins"));
        assertNotNull(inventory.getPurchase("kept"));
    }

    @Test
    public void packageFilesLieUnderTheAppsFolder() throws Exception {
        File file = (File) Host.call(extensions, null, "GetPackageFile", "save.dat");
        // The file lies in a hidden folder on external storage, below a subfolder named after the
        // package.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".BudgeGameFiles/com.budgestudios.StrawberryShortcakeDressUpDreams/save.dat"), file);
        assertFalse((Boolean) Host.call(extensions, null, "PackageFileExists", "save.dat"));
        // GetPackageFile only builds the path, so the test creates the folder and file itself.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertTrue((Boolean) Host.call(extensions, null, "PackageFileExists", "save.dat"));
        Host.call(extensions, null, "DeletePackageFile", "save.dat");
        assertFalse(file.exists());
    }
}
