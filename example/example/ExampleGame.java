/*
 * Runs the game's activity under Robolectric, then drives the plug-ins as the game's script would:
 * a native popup, a camera permission request, the store locale helpers and a billing purchase.
 * Host.call reaches the private methods the bridge would call, and Host.idle runs queued work.
 * Host.unityMessages holds what was sent to Unity. printUnityMessages prints only the messages
 * added since its last call, so each step shows its own output. The product is added to the stub
 * BillingClient and requested before it is bought, the order BelreVikTest also uses.
 */
package example;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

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

import java.util.List;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part: Android starts the game's activity, then the game's C# calls the plug-ins
 * through the JNI bridge (host.Host calls private methods as the bridge does). Each message that
 * Unity receives and each billing callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Index of the first message in Host.unityMessages not printed yet; it only grows, so each
     * message is printed once.
     */
    private int printed = 0;

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start and resume before any plug-in is
        // called.
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();

        NativePopup.ShowPopup("Rate us", "Do you like the game?", "Cancel", "Yes|Later", "\\|", "PopupReceiver", false);
        // With the two other buttons "Yes" and "Later", the neutral button is the second, so
        // PopupAndWebViewTest's rule gives OnNativePopupOtherButton(1) here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Lets the work queued by the click run, so the popup's message is in the list before it
        // is printed.
        Host.idle();
        printUnityMessages();

        // PermissionsTest ties number 0 to the camera; the answer goes to
        // PermissionReceiver.OnCameraPermission.
        Permissions.RequestPermission(0, "PermissionReceiver", "OnCameraPermission");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result goes through the activity's override, which hands it to Permissions; that
        // sends "PermissionReceiver.OnCameraPermission(GRANTED)".
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        printUnityMessages();

        // A null target makes Host.call invoke the static method.
        System.out.println("Country code: " + Host.call(PurchasingExtensions.class, null, "GetCountryCode"));
        // The amount is formatted in the store locale's currency; BelreVikTest gets "$1.50" for
        // 1.5 under Locale.US.
        System.out.println("Price: " + Host.call(PurchasingExtensions.class, null, "FormatCurrencyString", 0.99));

        BillingClient.products.add(new ProductDetails("gem_pack", "inapp"));
        BelreVik billing = new BelreVik();
        // Callbacks are set before the connection starts, so the connect events are printed as
        // well.
        billing.SetupCallbacks(new PrintingCallbacks());
        billing.StartConnection(null);
        billing.RequestProducts("gem_pack");
        // With nothing paid in the stub client, BelreVikTest expects this to end in PurchaseFailed
        // with reason 1.
        billing.Purchase("gem_pack", "example-payload");
        printUnityMessages();
    }

    private void printUnityMessages() {
        List<String> messages = Host.unityMessages();
        for (; printed < messages.size(); printed++) {
            System.out.println("Unity received " + messages.get(printed));
        }
    }

    /**
     * Prints each billing callback by name; the product list prints only its size.
     */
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
