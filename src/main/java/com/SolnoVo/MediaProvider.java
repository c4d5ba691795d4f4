/*
 * Copies an image file into the shared MediaStore image collection and reports the outcome to an
 * optional proxy. addImageToMediaStore(String) first starts a media scan through
 * NativeImageManager. It then builds the row's metadata, reuses an existing row with the same
 * display name or inserts a new one, streams the file's bytes into it, and on Q and later clears
 * the pending flag. An IOException removes the row and is then printed. The proxy, if set through
 * setProxy, hears success only when the bytes were written.
 */
package com.SolnoVo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class MediaProvider {
    /**
     * Stays null until setProxy is called; without a proxy the public method reports nothing.
     */
    private MediaProviderProxy mProxy = null;

    public void addImageToMediaStore(String imagePath) {
        boolean res = false;
        File file = new File(imagePath);

        try {
            // The scan completes later and reports through NativeImageManager's own message,
            // separately from the MediaStore copy below.
            NativeImageManager.ScanImage(imagePath);

            res = addImageToMediaStore(UnityPlayer.currentActivity, file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after an exception as well; res then stays false, so the proxy gets
            // OnAddImageFailed.
            if(mProxy != null) {
                if (res) {
                    mProxy.OnAddImageSucceeded();
                } else {
                    mProxy.OnAddImageFailed();
                }
            }
        }
    }

    private static ContentValues getContentValues(Context context, File file) throws IOException {
        ContentValues values = new ContentValues();

        if (file.exists()) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The MIME type is looked up through the app's FileProvider; getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths.
            values.put(MediaStore.Images.Media.MIME_TYPE, context.getContentResolver()
                    .getType(FileProvider.getUriForFile(context, getFileProviderAuthority(
                            context), file)));

            // lastModified is in milliseconds: DATE_TAKEN keeps them, while MediaStore keeps
            // DATE_ADDED and DATE_MODIFIED in seconds.
            long now = file.lastModified();
            // For a lastModified of 5,432 ms, both columns get 5.
            values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.DATE_TAKEN, now);
                // The column exists from Q on. The entry stays pending, hidden from other apps,
                // until addImageToMediaStore has written its bytes.
                values.put(MediaStore.Images.Media.IS_PENDING, true);
            }
        } else {
            // A missing file aborts before any MediaStore row is queried or touched.
            throw new IOException("file");
        }

        return values;
    }

    private static String getFileProviderAuthority(Context context) {
        // Built from the package name, so the authority differs per application id.
        return context.getPackageName() + ".BudgeFileProvider";
    }

    private static Uri getImageContentUri(Context context, String fileName) {
        Uri uri = null;
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME};
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{fileName};
        String sortOrder = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            // Each match overwrites uri, so when several images share the name, the last one in
            // BUCKET_DISPLAY_NAME order is reused.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            cursor.close();
        }
        // Null when the query yields no cursor or no match, which makes the caller insert a new
        // row.
        return uri;
    }

    private static boolean addImageToMediaStore(Context context, File file) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        OutputStream out = null;

        try {
            ContentValues values = getContentValues(context, file);
            uri = getImageContentUri(context, file.getName());
            if (uri == null) {
                // insert may return null; the method then skips writing and returns false.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // An existing row gets fresh metadata, including IS_PENDING on Q and later, before
                // its bytes are rewritten.
                resolver.update(uri, values, null, null);
            }

            if (uri != null) {
                // Mode "wt" truncates, so none of an existing row's previous bytes remain.
                out = resolver.openOutputStream(uri, "wt");
                if (out != null) {
                    writeToStream(file, out);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // values still holds the full metadata, so it is emptied and only
                        // IS_PENDING is updated.
                        values.clear();
                        values.put(MediaStore.Images.Media.IS_PENDING, false);
                        resolver.update(uri, values, null, null);
                    }
                    return true;
                }
            }
        } catch (IOException e) {
            // Remove the incomplete entry if writing failed
            if (uri != null) {
                // This also deletes a row that existed before and was found by name, not only one
                // inserted here.
                resolver.delete(uri, null, null);
            }
            // Rethrown so the public method prints it and reports failure.
            throw e;
        } finally {
            if (out != null) {
                // If close throws, that IOException replaces a pending return of true, so the
                // caller reports failure.
                out.close();
            }
        }

        // Reached when no row could be obtained or no output stream opened.
        return false;
    }

    private void setProxy(MediaProviderProxy proxy) {
        mProxy = proxy;
    }

    private static void writeToStream(File source, OutputStream output) throws IOException {
        if (source.exists()) {
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];

            InputStream in = new FileInputStream(source);

            try {
                int len;
                while ((len = in.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
            } finally {
                // Only the input is closed here; the output stream belongs to the caller.
                in.close();
            }
        } else {
            throw new IOException("file");
        }
    }
}
