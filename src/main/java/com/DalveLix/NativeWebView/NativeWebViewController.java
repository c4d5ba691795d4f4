/*
 * Opens a URL in a full-screen, title-less dialog that hosts a WebView, built from layout and id
 * resources looked up by name in the app package. ShowWebView runs on the caller's thread, claims
 * a static open flag, and posts a new controller to the UI thread, where run assembles the dialog
 * and loads the page. Closing the dialog clears the flag and notifies the Unity object
 * NativeWebViewManager through CloseCurrentWebView.
 */
package com.DalveLix.NativeWebView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.unity3d.player.UnityPlayer;

public class NativeWebViewController implements Runnable {

	/**
	 * Shared by all instances: while it is true, further ShowWebView calls return without doing
	 * anything. It is cleared only by the close button and the dismiss listener.
	 */
	private static Boolean m_WebViewOpened = false;

	private Context m_Context;
	private String m_URL;

	/**
	 * Lets content draw under the system bars and hides both bars; sticky immersive mode brings
	 * them back briefly on a swipe and then hides them again.
	 */
	private static final int SYSTEM_UI_FLAGS =
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
					View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public static void ShowWebView(String url) {

		if (m_WebViewOpened)
			return;
		else
			m_WebViewOpened = true;

		NativeWebViewController controller = new NativeWebViewController();
		controller.Init(UnityPlayer.currentActivity, url);
		UnityPlayer.currentActivity.runOnUiThread(controller);
	}

	public void Init(Context ctx, String url) {
		m_Context = ctx;
		m_URL = url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void run() {
		final Dialog dialog = new Dialog(m_Context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// The copied attributes are applied to the window only at the end of run, after the
		// content view and WebView are set up.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

		// getIdentifier returns 0 when a name isn't found, so these names must match resources
		// shipped with the app.
		int layoutId = m_Context.getResources().getIdentifier("webviewtheme", "layout", m_Context.getPackageName());
		dialog.setContentView(layoutId);

		int closeButtonId = m_Context.getResources().getIdentifier("webview_btnClose", "id", m_Context.getPackageName());
		ImageButton b = (ImageButton) dialog.findViewById(closeButtonId);

		int closeButtonIconId = m_Context.getResources().getIdentifier("webview_image_button_selector", "layout", m_Context.getPackageName());
		b.setImageDrawable(m_Context.getResources().getDrawable(closeButtonIconId));
		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				m_WebViewOpened = false;
				dialog.dismiss();
			}
		});

		int webViewId = m_Context.getResources().getIdentifier("webview", "id", m_Context.getPackageName());
		WebView webview = (WebView) dialog.findViewById(webViewId);

		webview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Consuming long presses stops the WebView's default long-press behaviour, such as
				// text selection.
				return true;
			}
		});

		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false keeps link navigation inside this WebView instead of handing it
				// to another app.
				return false;
			}
		});

		webview.loadUrl(m_URL);

		dialog.getWindow().setAttributes(lp);

		// >= 4.4
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAGS);
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Runs whenever the dialog closes, whether through the close button or the back
				// key, so Unity is told each time.
				m_WebViewOpened = false;
				UnityPlayer.UnitySendMessage("NativeWebViewManager", "CloseCurrentWebView", "");
			}
		});

		dialog.show();

	}

}
