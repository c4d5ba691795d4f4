/*
 * Launched with extras from its starting intent, this activity builds an ACTION_SEND email
 * (receivers, subject, plain or HTML body, optional attachment) and opens an email app. The
 * outcome goes to the Unity object named by the callbackName extra. Attachments inside the app
 * cache get a content URI served by SharingCachedFileProvider; any other file goes through
 * FileProvider or a file URI, depending on the Android version. Failure paths send SharingFailed
 * with a reason and finish right away; success is reported after the email app returns.
 */
package com.DalveLix.Email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.Core.ConfigUtility;
import com.unity3d.player.UnityPlayer;

import androidx.core.content.FileProvider;

import java.io.File;

public class EmailSharingManager extends Activity 
{
	/**
	 * The ConfigUtility value under this key becomes the provider authority, set before any
	 * cached-attachment URI is built.
	 */
	public final String SHARING_AUTHORITY_KEY = "AUTHORITIES";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ShowEmail();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Sends SharingSuccess without reading requestCode, resultCode or data, then closes this
		// activity.
		UnityPlayer.UnitySendMessage(getIntent().getExtras().getString("callbackName"), "SharingSuccess", "");
		finish();
	}
	
	void ShowEmail()
	{
		Bundle extras = getIntent().getExtras();
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		boolean isHTML = extras.getBoolean("isHTML");
		String mimeType = "text/plain";
		if(isHTML)
			mimeType = "text/html";
		emailIntent.setType(mimeType);
		
		String receivers = extras.getString("receivers");
		String[] emails = receivers.split(";"); 
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
		
		String subject = extras.getString("subject");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		String body = extras.getString("body");
		// Html.fromHtml turns markup into styled text, so the email app gets spans rather than raw
		// tags.
		CharSequence emailBody = isHTML ? Html.fromHtml(body) : body;
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		
		boolean hasAttachment = extras.getBoolean("hasAttachment");
		
		if(hasAttachment) {
			// Stays true unless a URI is attached below, which covers a file that does not exist.
			boolean cannotAttach = true;
			String attachmentPath = extras.getString("attachmentPath");
			File toShare = new File(attachmentPath);
			
	        if(toShare.exists()) {
	        	Uri fileUri = null;
	        	String cachePath = UnityPlayer.currentActivity.getCacheDir().getAbsolutePath();
	        	if(toShare.getAbsolutePath().contains(cachePath)) {
		            //If the attachment is in the cache, it is served through our own ContentProvider
		        	SharingCachedFileProvider.SetAuthority(ConfigUtility.GetStringForKey(SHARING_AUTHORITY_KEY));
		            String path = toShare.getAbsolutePath().replace(cachePath + File.separator, "");
		            fileUri = Uri.parse("content://" + SharingCachedFileProvider.m_Authority + File.separator + path);
	            } 
	            	// Android 7 and later refuse a file:// URI in an intent, so the file goes through
	            	// the app's FileProvider there.
	            	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
	            	fileUri = FileProvider.getUriForFile(this, getPackageName() + ".BudgeFileProvider", toShare);
	            	else
	            	fileUri = Uri.parse("file://" + toShare.getAbsolutePath());
					
				if(fileUri != null) {
					cannotAttach = false;
					emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					// Lets the receiving app read the content URI without its own permission.
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
	        }
	        
			// A missing file reports failure and finishes, like every other path.
			if(cannotAttach) {
				UnityPlayer.UnitySendMessage(extras.getString("callbackName"), "SharingFailed", "INVALID_ATTACHMENT");
				finish();
				return;
			}
		}
		
		// With no app to handle the intent, it reports failure and finishes.
		if (emailIntent.resolveActivity(getPackageManager()) != null) {
		    startActivityForResult(emailIntent, 0);
		} 
		else {
			Log.d("EmailSharingManager", "No app to handle email intent!");
			UnityPlayer.UnitySendMessage(extras.getString("callbackName"), "SharingFailed", "NO_EMAIL_APP");
			finish();
		}
		
	}
}
