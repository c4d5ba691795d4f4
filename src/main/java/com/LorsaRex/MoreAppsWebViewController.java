package com.LorsaRex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.unity3d.player.UnityPlayer;

/**
 * Drives a full-screen web dialog on the Unity activity's UI thread and reports to the Unity
 * object named in Open through UnitySendMessage calls to "HandleCommand".
 */
public class MoreAppsWebViewController implements Runnable
{
		private Dialog m_Dialog;
		private WebView m_WebView;
		private JavaScriptGetHTML m_JavaScriptGetHTML;
		private String m_URL;
		private String m_CallbackObjectName;
		private boolean m_WebViewCaching;
		private boolean m_DidCloseManually = false;
		private boolean m_LoadFailed = false;
		
		private static final String CALLBACK_KEY = "jcallback://";
		
		/**
		 * Only stores the arguments; run() builds the dialog later on the UI thread, so these
		 * fields must be set before it is posted.
		 */
		public void Open(String callbackObjectName, String _url, boolean webViewCaching) 
		{
			this.m_URL = _url; 
			this.m_CallbackObjectName = callbackObjectName;
			this.m_WebViewCaching = webViewCaching;
			UnityPlayer.currentActivity.runOnUiThread(this);
		}
		
		/**
		 * The dialog is torn down on the UI thread, but the fields below are cleared at once on
		 * the calling thread, so they are null before the dismiss runs.
		 */
		public void Close() 
		{
			UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (m_Dialog != null)
						{
							// Set before dismiss so the dismiss listener does not send a second
							// "command/close".
							m_DidCloseManually = true;
							m_Dialog.hide();
							m_Dialog.dismiss();
							m_Dialog = null;
						}
					}
				}
			);
			
			m_WebView = null;
			m_CallbackObjectName = null;
			m_URL = null;
			m_JavaScriptGetHTML = null;
		}
		
		/**
		 * If the dialog is already gone, this falls back to Close() to clear the remaining state.
		 */
		public void Show()
		{
			UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (m_Dialog != null)
							m_Dialog.show();
						else
							Close();
					}
				}
			);
		}
		
		public void Hide()
		{
			UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (m_Dialog != null)
							m_Dialog.hide();
						else
							Close();
					}
				}
			);
		}

		public void SendToAnalytics() 
		{
			UnityPlayer.currentActivity.runOnUiThread(
				new Runnable()
				{
					@Override
					public void run()
					{
						if (m_WebView != null)
						{
							m_WebView.loadUrl("javascript:sendToAnalytics();");
						}
					}
				}
			);
		}
		
		/**
		 * Builds the dialog; the window settings come first, then the content view, then the page
		 * load, and the layout attributes are applied last.
		 */
		@Override
		public void run() 
		{
			// Create dialog
			m_Dialog = new Dialog(UnityPlayer.currentActivity);
			// No title bar
			m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent background, so only the layout content shows.
			m_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			m_Dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
			// make the dialog fill the screen
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(m_Dialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			
			// hide the navigation bar (sticky immersive)
			m_Dialog.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			// Set the webview content
			m_Dialog.setContentView(UnityPlayer.currentActivity.getResources().getIdentifier("webviewtheme","layout",UnityPlayer.currentActivity.getPackageName()));
			
			// Web view setup
			m_WebView = (WebView) m_Dialog.findViewById(UnityPlayer.currentActivity.getResources().getIdentifier("webview","id",UnityPlayer.currentActivity.getPackageName()));
			// Consuming every long click blocks the WebView's text selection and context menu.
			m_WebView.setOnLongClickListener ( new View.OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				}
			);
			m_WebView.getSettings().setJavaScriptEnabled(true);
			// Set option for caching
			if (m_WebViewCaching == false)
				m_WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		// set no caching
			else
				m_WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);			// set default caching
			
			// set javascript interface - for getting the HTML code of end frame
			m_JavaScriptGetHTML = new JavaScriptGetHTML(this);
			// The page script calls back through the name "HTMLOUT", so it must match the script
			// in OnPageFinished.
			m_WebView.addJavascriptInterface(m_JavaScriptGetHTML, "HTMLOUT"); 

			// set client for web view -- in order to catch urls
			m_WebView.setWebViewClient(new WebViewClient() 
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					return HandleCommand(view, url);
				}
				
				@Override
				public void onPageFinished(WebView view,String url) 
				{
					OnPageFinished(view, url);
				}
				
				@Override
				public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) 
				{
					// Any load error is reported to Unity as the same error command as a failed
					// HTML capture, and the error page that still finishes loading is not shown.
					m_LoadFailed = true;
					HandleCommand("command/moreAppsError");
				}
				
			});
									
			// get and set the image button for closing the web view
			ImageButton btnClose = (ImageButton)m_Dialog.findViewById(UnityPlayer.currentActivity.getResources().getIdentifier("webview_btnClose", "id",UnityPlayer.currentActivity.getPackageName()));
			// The drawable is looked up by name at run time, so a missing resource yields an
			// invalid identifier and getDrawable fails.
			int identifier = UnityPlayer.currentActivity.getResources().getIdentifier("webview_image_button_selector", "layout",UnityPlayer.currentActivity.getPackageName());
			btnClose.setImageDrawable(UnityPlayer.currentActivity.getResources().getDrawable(identifier));
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandleCommand("command/close");
				}
			});
			
			// set the key listener, for closing the dialog on back button cliking
			m_WebView.setOnKeyListener(new View.OnKeyListener()
			{
			  @Override
			  public boolean onKey(View v, int keyCode, KeyEvent event)
			  {
			    // Back is consumed here so the dialog does not dismiss itself; Unity gets
			    // "command/close" and decides what to do.
			    if (keyCode == KeyEvent.KEYCODE_BACK)
			    {
					HandleCommand("command/close");
					return true;
			    }
			    return false;
			  }
			});
			
			// Load the more apps url to the web view
			m_LoadFailed = false;
			m_WebView.loadUrl(m_URL);
			// Set the dialog attributes
			m_Dialog.getWindow().setAttributes(layoutParams);
			//Set dismiss listener in case dialog is closed via BACK button
			m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener () {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Reached when the dialog is dismissed by anything other than Close(), such as
					// the system back handling.
					if(!m_DidCloseManually)
						HandleCommand("command/close");
				}
				
			});
		}
		
		/**
		 * Starts the second step of a load: the page HTML is pushed back through HTMLOUT.SetHTML,
		 * which then calls ContinueOnPageFinished.
		 */
		public void OnPageFinished(WebView view,String url)
		{
			if(m_WebView != null && !m_LoadFailed) {
			// get html from the frame
				m_WebView.loadUrl("javascript:HTMLOUT.SetHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			// when you get back the html, continue on another function
			}
		}
		
		// treat any specific command from the call back
		public boolean HandleCommand(WebView view, String url)
		{			
			if (url.startsWith(CALLBACK_KEY))
			{
				String command = url.substring(CALLBACK_KEY.length());	

				HandleCommand(command);

				return true;
			} 
			
			return false;
		}
		
		public void HandleCommand(String command)
		{
				// Send command back to Unity
				UnityPlayer.UnitySendMessage (m_CallbackObjectName ,"HandleCommand", command);
		}
		
		/**
		 * Runs on the JavaScript bridge thread; Show() posts the UI work to the UI thread. A
		 * missing HTML string counts as a failed load.
		 */
		public void ContinueOnPageFinished() 
		{			
			if (m_JavaScriptGetHTML != null && m_JavaScriptGetHTML.GetHTML() != null)
			{
				// send a notification that the more apps were loaded
				HandleCommand("command/moreAppsLoaded");
				// show the web view with the more apps
				Show();
			}
			else
			{
				// send a notification that the more apps were not loaded
				HandleCommand("command/moreAppsError");
			}
		} 
		
		// class used to interact with java script
		class JavaScriptGetHTML 
		{
			private String m_Html;
			private MoreAppsWebViewController m_MoreApps;
			public JavaScriptGetHTML(MoreAppsWebViewController _moreApps) 
			{  
				m_MoreApps = _moreApps;
			}  
				
			@JavascriptInterface  
			public void SetHTML(String html)
			{ 
				m_Html = html;
				if (m_MoreApps != null)
				{
					m_MoreApps.ContinueOnPageFinished();
				}
			}  
			
			public String GetHTML() {
				return m_Html;
			}
		}
}
