/*
 * A content provider serves files from the app cache directory, read-only, for URIs under the
 * authority given to SetAuthority. SetAuthority must run before openFile, because it builds the
 * static UriMatcher that openFile consults. The matcher and m_Authority are static and shared with
 * EmailSharingManager, which builds the URIs. openFile maps a matched URI back to a cache file and
 * refuses any file that resolves outside the cache; the other provider methods are stubs.
 */
package com.DalveLix.Email;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SharingCachedFileProvider extends ContentProvider {

	public static String m_Authority = "";
	private static UriMatcher uriMatcher;
	private static final String CLASS_NAME = "SharingCachedFileProvider";
	
	public static void SetAuthority(String authority) {
		SharingCachedFileProvider.m_Authority = authority;
		// A new matcher on each call drops the rules for any earlier authority.
		SharingCachedFileProvider.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		SharingCachedFileProvider.uriMatcher.addURI(m_Authority, "*", 1);
		SharingCachedFileProvider.uriMatcher.addURI(m_Authority, "*/*", 1);
	}
	
	@Override
	public ParcelFileDescriptor openFile  (Uri uri, String mode) throws FileNotFoundException
	{
		Log.v(CLASS_NAME + " - openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());
		
		switch(uriMatcher.match(uri)) {
			case 1:
				String path = uri.getPath();
				String[] splits = path.split(m_Authority + File.separator);
				File cacheDir = getContext().getCacheDir();
				String newPath = cacheDir + splits[splits.length-1];
				File file = new File(newPath);
				
				if (!isInsideDirectory(cacheDir, file)) {
					Log.v(CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
					throw new FileNotFoundException("Unsupported uri: " + uri.toString());
				}
				
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			default:
				break;
		}
		
		// Otherwise unsupported
		Log.v(CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
		throw new FileNotFoundException("Unsupported uri: " + uri.toString());
	}
	
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling such as cache2 counting as inside cache; an
			// IOException counts as outside.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	// To share cached files we don't need to implement any of the following methods, but the Android system still requires them.
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
	
	@Override
	public Uri insert(Uri uri, ContentValues values) { return null; }
	
	@Override
	public String getType(Uri uri) { return null; }
	
	@Override
	public boolean onCreate() { return true; }
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
}
