/*
 * Resolves the launcher activity from the manifest and checks that it is LicenceActivity. It then
 * opens that screen with an ANDROID_ID set, checks the device ID label and draws the window into a
 * bitmap saved as a PNG.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: launches the manifest's launcher activity and writes a PNG of its window to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensLicenceScreenWithDeviceId() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // queryIntentActivities lists the activities in this package that match MAIN with
        // LAUNCHER, and the first one is the one checked.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        assertEquals(LicenceActivity.class.getName(), launcher.activityInfo.name);

        // The host's part: a device has an ANDROID_ID, Robolectric's has none until one is given.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The ID is set before the activity is built, because the label is filled while the screen
        // starts.
        Activity activity = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        TextView deviceCode = activity.findViewById(R.id.deviceCode);
        assertEquals("Device ID: 9774d56d682e549c", deviceCode.getText().toString());

        View window = activity.getWindow().getDecorView();
        // The decor view has its size once setup has laid it out, and NATIVE graphics mode makes
        // draw produce real pixels in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target if it is missing.
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
