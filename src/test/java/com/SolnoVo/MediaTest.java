package com.SolnoVo;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.internal.os.BackgroundThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics makes Bitmap.compress write real PNG bytes, which the byte comparison and MIME
 * type checks below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Host.start();
        NativeImageManager.InitCallback("Gallery");
    }

    /**
     * Writes a 4x4 ARGB_8888 bitmap as PNG; the quality of 100 has no effect on lossless PNG.
     * Calling it twice with the same name overwrites the file.
     */
    private File png(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void photoGallerySavesAndScansImages() throws Exception {
        // The gallery path is expected to be the app-specific external Pictures directory.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), NativeImageManager.GetPhotoGalleryPath());
        // This file is never created, so both the save and the scan of it must report failure.
        String missing = new File(activity.getFilesDir(), "missing.png").getPath();
        NativeImageManager.SavePhotoToLibrary(png("photo.png").getPath());
        NativeImageManager.SavePhotoToLibrary(missing);
        // One existing PNG, then the missing path; idling after each scan keeps its result ahead
        // of the next scan's.
        for (String path : new String[]{png("scan.png").getPath(), missing}) {
            NativeImageManager.ScanImage(path);
            // Android's background thread runs the scan: the host's part.
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        }
        // The expected order is save ok, save missing, scan ok, scan missing.
        assertEquals(Arrays.asList("Gallery.SaveResult(SUCCESS)", "Gallery.SaveResult(FAILURE)",
                "Gallery.SaveResult(SUCCESS)", "Gallery.SaveResult(FAILURE)"), Host.unityMessages());
    }

    @Test
    public void addImageWritesOneMediaStoreRowAndCallsTheProxy() throws Exception {
        List<String> calls = new ArrayList<>();
        MediaProvider provider = new MediaProvider();
        // setProxy is reached by reflection, as the JNI bridge does, so it works even if the
        // method is private.
        Host.call(MediaProvider.class, provider, "setProxy", new MediaProviderProxy() {
            public void OnAddImageSucceeded() { calls.add("succeeded"); }
            public void OnAddImageFailed() { calls.add("failed"); }
        });
        File image = png("shot.png");
        provider.addImageToMediaStore(image.getPath());
        // Saved again under the same name, smaller: the row's old bytes must not remain.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        provider.addImageToMediaStore(image.getPath());
        // A path with no file behind it must end in OnAddImageFailed.
        provider.addImageToMediaStore(new File(activity.getFilesDir(), "missing.png").getPath());
        assertEquals(Arrays.asList("succeeded", "succeeded", "failed"), calls);

        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.IS_PENDING}, null, null, null)) {
            // Only one row, although two adds succeeded: re-adding the same file name must not
            // insert a second row.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("image/png", rows.getString(1));
            // DATE_MODIFIED is in seconds, while lastModified is in milliseconds, so 5432100 ms
            // must be stored as 5432.
            assertEquals(image.lastModified() / 1000, rows.getLong(2));
            // An IS_PENDING of 0 means the row was published once writing finished.
            assertEquals(0, rows.getInt(3));
            // The row's content must equal the 3-byte file exactly, so none of the longer first
            // PNG may be left over.
            try (InputStream in = activity.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)))) {
                assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
            }
        }
    }
}
