package com.aldatro.iiot.pos_tabv_offline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;

import com.aldatro.iiot.constants.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1800dp")
public class SummaryScratchTest {
    static void shot(View window, String name) throws Exception {
        int w = window.getWidth() > 0 ? window.getWidth() : 800;
        window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(window.getWidth(), Math.max(window.getHeight(), 100), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/summary/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        AppData.employeeRightsGroup = "Admin"; org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SummarySeed.seed();
        Activity a = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        a.findViewById(R.id.filterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = ((android.view.ViewGroup) a.findViewById(R.id.summaryScrollView)).getChildAt(0);
        shot(content, "summary");
        shot(a.getWindow().getDecorView(), "summary_window");
        Activity d = Robolectric.buildActivity(DBSettingsActivity.class).setup().get();
        d.findViewById(R.id.clearTransactions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(d.getWindow().getDecorView(), "dbsettings");
        d.findViewById(R.id.backup).performClick();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "backup_dialog");
        Activity bs = Robolectric.buildActivity(BillSettingsActivity.class).setup().get();
        shot(((android.view.ViewGroup) bs.findViewById(android.R.id.content)).getChildAt(0), "billsettings");
    }
}
