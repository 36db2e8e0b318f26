package com.aldatro.iiot.pos_tabv_offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PosScratchShot extends PosActivityTest {
    static void save(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/pos/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shot() throws Exception {
        POSActivity pos = org.robolectric.Robolectric.buildActivity(POSActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pos.productsGridView.performItemClick(null, 0, 0);
        pos.productsGridView.performItemClick(null, 0, 0);
        pos.productsGridView.performItemClick(null, 2, 2);
        com.aldatro.iiot.constants.AppData.customerName = "Ravi"; com.aldatro.iiot.constants.AppData.customerCode = "CC-0001";
        pos.customerName.setText("Ravi");
        shadowOf(Looper.getMainLooper()).idle();
        save(pos.getWindow().getDecorView(), "pos");
        pos.cartList.getChildAt(0).findViewById(R.id.quantity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        save(d.getWindow().getDecorView(), "qty");
        d.dismiss();
        pos.customerNameLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.customerMobile)).setText("9876543210");
        d.findViewById(R.id.findButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(d.getWindow().getDecorView(), "customer");
    }
}
