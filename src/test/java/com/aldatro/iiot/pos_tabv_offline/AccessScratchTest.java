package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.AccessSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.model.TransactionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessScratchTest {

    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View w = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/access/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void screens() throws Exception {
        AppData.employeeCode = "Admin"; AppData.employeeName = "Admin"; AppData.employeeRightsGroup = "root";
        db().insertTransaction(new TransactionModel(null, "B-0001", "05-03-2025 10:15:00", "Admin", "1", "1001", "001", "", "",
                "Takeaway", null, "0", "150.00", "0.00", "150.00", "Completed", "150.00", null, null, null, "0.00", "", "Received", new ArrayList<>()));
        db().insertTransaction(new TransactionModel(null, "B-0002", "05-03-2025 11:15:00", "Admin", "1", "1001", "001", "", "",
                "DineIn (AC)", null, "0", "80.00", "0.00", "80.00", "Cancelled", "80.00", null, null, null, "0.00", "", "Received", new ArrayList<>()));
        shot(Robolectric.buildActivity(MainActivity.class).setup().get(), "main");
        employee("E01", "Ravi", "ravi", "pass12", "Cashier L1");
        employee("E02", "Mala", "mala", "pass34", "Manager");
        shot(Robolectric.buildActivity(UserRightsActivity.class).setup().get(), "rights");
        shot(Robolectric.buildActivity(LoginActivity.class).setup().get(), "login");
        shot(Robolectric.buildActivity(AboutActivity.class).setup().get(), "about");
    }

    @Test
    public void standIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(a, R.id.updateCheckButton);
        for (int i = 0; i < 200 && (toast() == null); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("UPDATE TOAST: " + toast());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        System.out.println("DOWNLOADS: " + shadowOf(dm).getRequestCount());
        if (shadowOf(dm).getRequestCount() > 0) System.out.println("URI: " + shadowOf(shadowOf(dm).getRequest(1)).getUri());

        AppData.customPRNPath = ""; AppData.defaultLabelDesign = ""; AppData.shopName = "";
        BarcodeSettingsActivity b = Robolectric.buildActivity(BarcodeSettingsActivity.class).setup().get();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        shot(b, "barcode_settings");
        androidx.recyclerview.widget.RecyclerView list = b.findViewById(R.id.formatsList);
        System.out.println("PRN ITEMS: " + list.getAdapter().getItemCount());
        if (list.getChildCount() > 0) {
            list.getChildAt(0).performClick();
            for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
            System.out.println("PREVIEW: " + ((TextView) b.findViewById(R.id.selectedPRN)).getText());
            shot(b, "barcode_settings_picked");
        }
    }
}
