/*
 * Checks what happens when a screen needs storage and the user refuses it for good, with Dexter's
 * DexterActivity driven by hand under Robolectric. Each test taps a control that needs storage: a
 * download on a category row, then a share on the downloads list. denyForeverAndGoToSettings
 * builds the DexterActivity that was started, denies both storage permissions and presses the
 * dialog's positive button. It returns the intent the screen then starts. The first test checks
 * that this intent opens the app-details Settings page for the package. The second registers a
 * Settings activity under another class name and checks that the intent resolves to it.
 */
package com.quaneto.tamillovevideostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.quaneto.tamillovevideostatus.downloads.DownloadsAudio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A download tap without storage permission asks for it; a permanent denial leads to Settings. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

    private ActivityController<DexterActivity> dexter;

    @After
    public void endDexterRequest() {
        // Dexter's request state is static: never leave it pending for the next test.
        if (dexter != null) {
            dexter.destroy();
        }
    }

    @Test
    public void permanentDenialOffersAppSettings() throws Exception {
        // Storage is never granted in this test, so the download tap has to ask for it.
        TestDatabase.use("""
                {"new": {"Test": {"1": {"i": "file:/a.jpg", "s": "Anbe Vaa", "m": "Kadhal Nilavu",
                  "v": "http://localhost/1.mp4", "a": "http://localhost/1.mp3", "n": "test_1", "md": "Arun Kumar"}}}}""");
        Context app = RuntimeEnvironment.getApplication();
        CategoryCollectionActivity category = Robolectric.buildActivity(CategoryCollectionActivity.class,
                new Intent(app, CategoryCollectionActivity.class).putExtra("foldername", "Test")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = category.findViewById(R.id.recyclerview_category_collection);
        rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.linearlayout_downloads_category_collection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No request reached the DownloadManager, because permission was never granted.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        Intent settings = denyForeverAndGoToSettings(category);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data must be this app's package: URI so that Settings opens this app's page.
        assertEquals(Uri.parse("package:com.quaneto.tamillovevideostatus"), settings.getData());
    }

    @Test
    public void downloadsSettingsOpenWhereSettingsHasNoInstalledAppDetails() throws Exception {
        // Lays out storage and creates a saved mp3 so the downloads list has exactly one row to
        // share.
        TestDevice.storageAsOnDevice();
        TestDevice.saved("song.mp3").createNewFile();
        Context app = RuntimeEnvironment.getApplication();
        // This device's Settings app shows app details under another class name.
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetailsActivity");
        // The activity and a filter matching the details action, the default category and the
        // package scheme are registered, so resolving the settings intent can find this class.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
        DownloadsAudio downloads = Robolectric.buildActivity(DownloadsAudio.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = downloads.findViewById(R.id.recylerView_downloads_audio);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_downloads_audio_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = denyForeverAndGoToSettings(downloads);
        // Passes only if the returned intent resolves through the filter to the registered class.
        assertEquals(details.getClassName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
    }

    /** The screen has asked for storage; the user denies it for good and taps "GoTo Settings". */
    private Intent denyForeverAndGoToSettings(Activity screen) {
        // The first started activity has to be DexterActivity, which shows that the tap asked for
        // permission.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());

        // The user denies both with "don't ask again" (no rationale is due, as Robolectric reports by default).
        dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup();
        // Both storage permissions must arrive in a single request.
        String[] asked = shadowOf(dexter.get()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // Answers that request directly with both permissions denied; DexterActivity is then
        // expected to finish itself.
        dexter.get().onRequestPermissionsResult(42, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dexter.get().isFinishing());

        // The screen answers the permanent denial with an AlertDialog titled "Need permission".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Need permission", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent started by the positive button, which each caller checks.
        return shadowOf(screen).getNextStartedActivity();
    }
}
