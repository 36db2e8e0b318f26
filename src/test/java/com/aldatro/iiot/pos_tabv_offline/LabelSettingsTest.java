/*
 * Tests the label settings screen in three cases. The first is a format list loaded over HTTPS
 * from a VendorServer that serves stubs/server/files. The second is a custom PRN file picked from
 * storage and copied into the cache. The third is the storage permission request. setUp clears the
 * static AppData label fields so each test starts with no saved design, and tearDown stops the
 * server if a test started one. Results arrive asynchronously, so tests wait with waitFor. Save
 * writes the choice to AppData, which a freshly built screen reads back.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.PRNFile;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.VendorServer;

/** Label formats (BarcodeSettingsActivity): a format from the server's list, a custom PRN file, the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class LabelSettingsTest {
    private static final String TEMPLATE = "N\nA10,10,0,3,1,1,N,\"@name@\"\nP1\n";
    private HttpsServer server;

    @Before
    public void setUp() {
        AppData.isCustomDesign = false;
        AppData.customPRNPath = "";
        AppData.defaultLabelDesign = "";
        AppData.shopName = "";
    }

    @After
    public void tearDown() {
        // Only the server test starts one; stopping with a delay of 0 ends it at once.
        if (server != null) server.stop(0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, idling the main looper and then sleeping 20 ms, about ten
        // seconds, and stops early once the condition holds; the final assertTrue fails the test
        // on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void choosingAServerFormatStoresItsTemplateAndImage() throws Exception {
        Path files = Paths.get("stubs/server/files");
        server = VendorServer.start(443, files);
        BarcodeSettingsActivity activity = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        assertEquals("No PRN was selected", activity.selectedPRN.getText().toString());
        // Both the single row and its image must be present before the row is used.
        waitFor(() -> activity.formatsList.getChildCount() == 1
                && ((ImageView) activity.formatsList.getChildAt(0).findViewById(R.id.prnImage)).getDrawable() != null);
        View row = activity.formatsList.getChildAt(0);
        assertEquals("Label 50x25", ((TextView) row.findViewById(R.id.prnName)).getText().toString());

        // Clicking a format fetches its template and image; the stored template must equal the
        // server's file, yet defaultLabelDesign stays empty until Save.
        row.performClick();
        waitFor(() -> activity.prnPreviewImage.getDrawable() != null);
        assertEquals(new String(Files.readAllBytes(files.resolve("minipos/prn_files/label_50x25.prn"))), PRNFile.getPRNData(activity));
        assertNotNull(PRNFile.getPRNImage(activity));
        assertEquals("Label 50x25", activity.selectedPRN.getText().toString());
        assertEquals("", AppData.defaultLabelDesign);

        // Save writes both the design and the shop name to AppData; a new screen shows them, so
        // they are read on creation.
        activity.shopName.setText("Corner Shop");
        activity.saveButton.performClick();
        assertEquals("Label 50x25", AppData.defaultLabelDesign);
        assertEquals("Corner Shop", AppData.shopName);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        BarcodeSettingsActivity reopened = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        assertEquals("Label 50x25", reopened.selectedPRN.getText().toString());
        assertEquals("Corner Shop", reopened.shopName.getText().toString());
    }

    @Test
    public void customPrnFileFromStorageIsPreviewedAndSaved() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BarcodeSettingsActivity activity = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.listLayout.getVisibility());
        // Switching to a custom design swaps the server list for the PRN file panel.
        activity.isCustomDesign.performClick();
        assertEquals(View.VISIBLE, activity.prnLayout.getVisibility());
        assertEquals(View.GONE, activity.listLayout.getVisibility());

        activity.browsePRNButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Registering a stream for the content Uri lets the screen read the picked file through
        // the ContentResolver; it copies it into the cache directory and previews its text.
        Uri picked = Uri.parse("content://com.example.documents/document/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(TEMPLATE.getBytes()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String path = activity.prnPathText.getText().toString();
        assertTrue(path, path.startsWith(activity.getCacheDir().getPath()));
        assertEquals(TEMPLATE, activity.prnPreviewText.getText().toString());

        // Save sets the custom flag and path; the reopened screen shows the file panel and the
        // same text read from that cached path.
        activity.saveButton.performClick();
        assertTrue(AppData.isCustomDesign);
        assertEquals(path, AppData.customPRNPath);
        BarcodeSettingsActivity reopened = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.prnLayout.getVisibility());
        assertEquals(TEMPLATE, reopened.prnPreviewText.getText().toString());
    }

    @Test
    public void unreadableStorageAsksPermissionThenOpensPickerOrRefuses() throws Exception {
        // With storage removed, browsing requests WRITE_EXTERNAL_STORAGE instead of opening the
        // picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BarcodeSettingsActivity activity = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        activity.isCustomDesign.performClick();
        activity.browsePRNButton.performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Drops any activity already started, so the later null check sees only what the
        // permission results start.
        shadowOf(activity).clearNextStartedActivities();
        // No stand-in serves the format list here, so the request fails.
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        // The format list cannot load, which hides the progress bar and shows this toast.
        assertEquals("Unable to load PRN formats", ShadowToast.getTextOfLatestToast());

        // An empty results array and an explicit denial both refuse, and only a grant opens the
        // chooser; the same request code goes into all three calls.
        activity.onRequestPermissionsResult(30, asked, new int[0]);
        assertEquals("Unable to access storage. Permission denied!", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(30, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Unable to access storage. Permission denied!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(30, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
