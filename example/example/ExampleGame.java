package example;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.BelreVik.BelreVik;
import com.BelreVik.BelreVikCallbacks;
import com.BelreVik.PurchasingExtensions;
import com.Calsato.Permissions;
import com.DalveLix.NativePopup.NativePopup;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.budgestudios.StrawberryShortcakeDressUpDreams.CustomUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part: Android starts the game's activity, then the game's C# calls the plug-ins
 * through the JNI bridge. Each message that Unity receives and each billing callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private int printed = 0;

    @Test
    public void play() throws Exception {
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();

        NativePopup.ShowPopup("Rate us", "Do you like the game?", "Cancel", "Yes|Later", "\\|", "PopupReceiver", false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printUnityMessages();

        Permissions.RequestPermission(0, "PermissionReceiver", "OnCameraPermission");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        printUnityMessages();

        System.out.println("Country code: " + callPrivateStatic(PurchasingExtensions.class, "GetCountryCode"));
        System.out.println("Price: " + callPrivateStatic(PurchasingExtensions.class, "FormatCurrencyString", 0.99));

        BillingClient.products.add(new ProductDetails("gem_pack", "inapp"));
        BelreVik billing = new BelreVik();
        billing.SetupCallbacks(new PrintingCallbacks());
        billing.StartConnection(null);
        billing.RequestProducts("gem_pack");
        billing.Purchase("gem_pack", "example-payload");
        printUnityMessages();
    }

    private void printUnityMessages() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        for (; printed < logs.size(); printed++) {
            System.out.println("Unity received " + logs.get(printed).msg);
        }
    }

    private static Object callPrivateStatic(Class<?> cls, String name, Object... args) throws Exception {
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static class PrintingCallbacks implements BelreVikCallbacks {
        public void InitializationComplete() { System.out.println("Billing: InitializationComplete"); }
        public void ListOfProductDetailsReceived(List<ProductDetails> list) { System.out.println("Billing: ListOfProductDetailsReceived " + list.size()); }
        public void PurchaseUpdateStarted() { System.out.println("Billing: PurchaseUpdateStarted"); }
        public void PurchaseSucceeded(Purchase purchase, ProductDetails productDetails) { System.out.println("Billing: PurchaseSucceeded " + purchase.getProducts()); }
        public void PurchaseUpdateFinished() { System.out.println("Billing: PurchaseUpdateFinished"); }
        public void PurchaseConsumed(String productId) { System.out.println("Billing: PurchaseConsumed " + productId); }
        public void PurchaseFailed(String productId, int reason) { System.out.println("Billing: PurchaseFailed " + productId + " " + reason); }
        public void PurchaseRestored(Purchase purchase) { System.out.println("Billing: PurchaseRestored " + purchase.getProducts()); }
        public void RestoreFailure() { System.out.println("Billing: RestoreFailure"); }
        public void RestoreSuccess() { System.out.println("Billing: RestoreSuccess"); }
    }
}
