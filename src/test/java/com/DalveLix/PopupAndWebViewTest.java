/*
 * Tests the native popup, the native web view and the more-apps web view. Each sends its answers
 * to Unity as "Object.Method(argument)". Host.idle runs the queued work before the messages are
 * read. The more-apps test reads the private m_Dialog field by reflection to reach its dialog and
 * page client.
 */
package com.DalveLix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.DalveLix.NativePopup.NativePopup;
import com.DalveLix.NativeWebView.NativeWebViewController;
import com.LorsaRex.MoreAppsWebViewController;
import com.budgestudios.StrawberryShortcakeDressUpDreams.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupAndWebViewTest {
    @Before
    public void start() {
        Host.start();
    }

    /**
     * Shows a popup and returns the alert dialog it just created.
     */
    private static AlertDialog popup(String otherButtons, String separator, boolean cancelable) {
        NativePopup.ShowPopup("Title", "Message", "Cancel", otherButtons, separator, "Popup", cancelable);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void popupSendsThePressedButtonsIndexOrCancel() {
        // Three other buttons appear as a list; clicking item 2 sends OnNativePopupOtherButton(2).
        ListView list = (ListView) shadowOf(popup("A|B|C", "\\|", false)).getView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // A single other button is the positive button, index 0.
        popup("Ok", ",", false).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With two other buttons the neutral one is the second, index 1.
        popup("Yes,No", ",", false).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // With no other buttons only cancel is left, which sends OnNativePopupCancel(0).
        popup("", ",", false).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A cancelable popup also sends one message per answer: a button, the cancel button, or back.
        popup("Ok", ",", true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        popup("Ok", ",", true).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // cancel() acts like the back key on a cancelable popup.
        popup("Ok", ",", true).cancel();
        Host.idle();
        assertEquals(Arrays.asList("Popup.OnNativePopupOtherButton(2)", "Popup.OnNativePopupOtherButton(0)",
                "Popup.OnNativePopupOtherButton(1)", "Popup.OnNativePopupCancel(0)", "Popup.OnNativePopupOtherButton(0)",
                "Popup.OnNativePopupCancel(0)", "Popup.OnNativePopupCancel(0)"), Host.unityMessages());
    }

    @Test
    public void webViewOpensOnceFullScreenAndReportsClose() {
        NativeWebViewController.ShowWebView("https://example.com/help");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second call while a view is open is ignored, so the same dialog stays.
        NativeWebViewController.ShowWebView("https://example.com/ignored");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // The dialog's window fills the screen's height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        assertEquals("https://example.com/help", shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());

        // The close button hides the dialog and sends CloseCurrentWebView().
        dialog.findViewById(R.id.webview_btnClose).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("NativeWebViewManager.CloseCurrentWebView()"), Host.unityMessages());
        NativeWebViewController.ShowWebView("https://example.com/again");
        // Once closed, a new call opens a new dialog; it is dismissed so it does not stay open.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void moreAppsSendsCommandsLoadErrorAndClose() throws Exception {
        MoreAppsWebViewController moreApps = new MoreAppsWebViewController();
        moreApps.Open("MoreApps", "https://example.com/more", false);
        Dialog dialog = ReflectionHelpers.getField(moreApps, "m_Dialog");
        WebView webView = dialog.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://example.com/more", page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "jcallback://command/x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/other"));

        client.onPageFinished(webView, "https://example.com/more");
        // When the page finishes, a javascript URL hands the page's HTML to the HTMLOUT interface;
        // the dialog stays hidden until then.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:HTMLOUT.SetHTML("));
        Object htmlOut = page.getJavascriptInterface("HTMLOUT");
        assertFalse(dialog.isShowing());
        // Receiving the HTML shows the dialog and sends command/moreAppsLoaded.
        Host.call(htmlOut.getClass(), htmlOut, "SetHTML", "<head></head>");
        assertTrue(dialog.isShowing());
        // A null page sends command/moreAppsError instead.
        Host.call(htmlOut.getClass(), htmlOut, "SetHTML", (String) null);

        // The close button, the back key and Close() together leave two command/close messages and
        // a hidden dialog.
        dialog.findViewById(R.id.webview_btnClose).performClick();
        Host.pressBack(webView);
        moreApps.Close();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("MoreApps.HandleCommand(command/x)", "MoreApps.HandleCommand(command/moreAppsLoaded)",
                "MoreApps.HandleCommand(command/moreAppsError)", "MoreApps.HandleCommand(command/close)",
                "MoreApps.HandleCommand(command/close)"), Host.unityMessages());

        // A failed load: the error page that still finishes is not captured, so it is never shown.
        moreApps.Open("MoreApps", "https://example.com/down", false);
        // Open builds a new dialog, so the field is read again.
        webView = ((Dialog) ReflectionHelpers.getField(moreApps, "m_Dialog")).findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", "https://example.com/down");
        client.onPageFinished(webView, "https://example.com/down");
        // After a load error the finished page does not start the capture, so the last loaded URL
        // is still the page itself.
        assertEquals("https://example.com/down", shadowOf(webView).getLastLoadedUrl());
    }
}
