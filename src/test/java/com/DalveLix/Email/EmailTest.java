/*
 * Tests EmailSharingManager, an activity started with extras that describe a mail. It starts an
 * ACTION_SEND for result, finishes, and tells the Unity object named in callbackName
 * SharingSuccess() or SharingFailed(reason). Attachments in the cache are shared through
 * SharingCachedFileProvider, whose read-only serving is checked in the last test.
 */
package com.DalveLix.Email;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    private static final String AUTHORITY = "com.budgestudios.StrawberryShortcakeDressUpDreams.SharingCachedFileProvider";
    private Activity game;
    /**
     * Read by email(); false registers no app for the send intent, so nothing can handle it.
     */
    private boolean mailAppInstalled = true;

    @Before
    public void start() {
        game = Host.start();
    }

    private File file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // Creates subfolders such as "shots" before the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private EmailSharingManager email(boolean isHTML, String attachmentPath) {
        // A mail app that handles ACTION_SEND: the host's part.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // The resolver is registered for one mime type only, so an HTML mail and a plain mail each
        // need a matching app.
        if (mailAppInstalled) shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(isHTML ? "text/html" : "text/plain"), mailApp);
        // Receivers are split at semicolons; this string becomes the two-address array checked
        // below.
        Intent intent = new Intent().putExtra("receivers", "a@example.com;b@example.com").putExtra("subject", "Hello")
                .putExtra("body", "<b>Hi</b>").putExtra("isHTML", isHTML).putExtra("hasAttachment", attachmentPath != null)
                .putExtra("attachmentPath", attachmentPath).putExtra("callbackName", "Sharing");
        // setup() runs onCreate, so the mail intent has already been started when the manager is
        // returned.
        return Robolectric.buildActivity(EmailSharingManager.class, intent).setup().get();
    }

    @Test
    public void emailSendsMailWithCachedAttachmentAndReportsSuccess() throws Exception {
        EmailSharingManager manager = email(true, file(game.getCacheDir(), "shots/pic.png").getPath());
        ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
        Intent mail = started.intent;
        assertEquals("text/html", mail.getType());
        assertArrayEquals(new String[]{"a@example.com", "b@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // An HTML body becomes styled text, so "<b>Hi</b>" reads "Hi"; trim drops any whitespace
        // the conversion adds.
        assertEquals("Hi", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        // A cache file gets a content URI under the cached provider's authority, with its path
        // relative to the cache folder.
        assertEquals(Uri.parse("content://" + AUTHORITY + "/shots/pic.png"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // RESULT_OK from the mail app finishes the manager and sends SharingSuccess().
        shadowOf(manager).receiveResult(mail, Activity.RESULT_OK, null);
        assertTrue(manager.isFinishing());
        assertEquals(Arrays.asList("Sharing.SharingSuccess()"), Host.unityMessages());
    }

    @Test
    public void emailAttachmentOutsideCacheGoesThroughTheFileProviderAndAMissingOneOrNoMailAppFails() throws Exception {
        mailAppInstalled = false;
        // With no mail app the manager finishes at once and sends SharingFailed(NO_EMAIL_APP).
        assertTrue(email(false, null).isFinishing());
        mailAppInstalled = true;
        File outside = file(game.getFilesDir(), "pic.png");
        Intent mail = shadowOf(email(false, outside.getPath())).getNextStartedActivityForResult().intent;
        assertEquals("text/plain", mail.getType());
        // A plain mail keeps the body text as given.
        assertEquals("<b>Hi</b>", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file outside the cache goes through the package's own file-provider authority instead.
        assertEquals("content://" + game.getPackageName() + ".BudgeFileProvider", attachment.getScheme() + "://" + attachment.getAuthority());
        // The mail app gets read access to the content URI through this flag.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // An attachment that does not exist finishes the manager with
        // SharingFailed(INVALID_ATTACHMENT).
        EmailSharingManager failed = email(false, new File(game.getCacheDir(), "missing.png").getPath());
        assertTrue(failed.isFinishing());
        assertEquals(Arrays.asList("Sharing.SharingFailed(NO_EMAIL_APP)", "Sharing.SharingFailed(INVALID_ATTACHMENT)"), Host.unityMessages());
    }

    @Test
    public void cachedFileProviderServesCacheFilesReadOnly() throws Exception {
        file(game.getCacheDir(), "shots/pic.png");
        file(game.getCacheDir().getParentFile(), "secret");
        // The authority is set before the provider is created for that authority.
        SharingCachedFileProvider.SetAuthority(AUTHORITY);
        SharingCachedFileProvider provider = Robolectric.setupContentProvider(SharingCachedFileProvider.class, AUTHORITY);
        ParcelFileDescriptor served = provider.openFile(Uri.parse("content://" + AUTHORITY + "/shots/pic.png"), "r");
        // The served descriptor is read-only, so a write throws IOException.
        assertThrows(IOException.class, () -> new FileOutputStream(served.getFileDescriptor()).write(1));
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(served)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // A path that climbs out of the cache with ".." is refused, even though the file exists.
        assertThrows(FileNotFoundException.class, () -> provider.openFile(Uri.parse("content://" + AUTHORITY + "/../secret"), "r"));
        // A path to a file that is not there is refused the same way.
        assertThrows(FileNotFoundException.class, () -> provider.openFile(Uri.parse("content://" + AUTHORITY + "/a/b/c"), "r"));
    }
}
