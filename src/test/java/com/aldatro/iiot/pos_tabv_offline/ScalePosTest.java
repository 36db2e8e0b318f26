/*
 * Runs the POS billing screen with the scale saved as a Wi-Fi scale on a loopback server socket.
 * The test plays the scale's part, writing CRLF-ended readings, and checks that the weight text
 * shows each one. It also checks that clicking a weighable product sets its cart quantity from the
 * reading, and that closing the socket shows weight_not_available. POSActivity and AppData keep
 * static state between tests, so the test resets it first. tearDown closes the scale held by
 * ScaleJunction and clears the Wi-Fi scale settings.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.ScaleSettingsTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.interfaces.ScaleJunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Billing with the saved scale (a Wi-Fi scale on a loopback socket): the reading shows, a weighable
 * product takes it as its quantity, and a lost scale shows weight_not_available.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalePosTest {

    private POSActivity pos;

    @After
    public void tearDown() {
        ScaleJunction.getInstance(pos).closeScale();
        AppData.defaultScaleConnection = "Internal Port";
        AppData.wifiScale = AppData.wifiScalePort = "";
    }

    private static void send(OutputStream scale, String reading) throws Exception {
        // Each reading goes out as one US-ASCII line ended by CR LF, then is flushed so the
        // screen's reader gets it at once.
        scale.write((reading + "\r\n").getBytes(StandardCharsets.US_ASCII));
        scale.flush();
    }

    @Test
    public void weighableProductTakesTheScaleReading() throws Exception {
        POSActivity.cartModelArrayList = null;
        POSActivity.selectedPriceGroup = null;
        POSActivity.selectedCategory = "All Categories";
        POSActivity.weightData = 0;
        AppData.defaultBillType = "DineIn (Non-AC)";
        AppData.customerCode = AppData.customerName = AppData.floorName = AppData.tableName = "";
        // One organization, one category and one product give the products grid a single item, at
        // position 0.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertOrganization();
        db.insertCategory("Dry Fruits", "Active");
        db.insertProduct("P4", "Cashew", "8904", "", "Dry Fruits", "Kg", "1", "0", "", "0", 0,
                800, 900, 800, 800, 800, 0, 0, 0, 0, 0, 0, 0, 0, null);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppData.defaultScaleConnection = "Wi-Fi";
            AppData.wifiScale = "127.0.0.1";
            AppData.wifiScalePort = String.valueOf(server.getLocalPort());
            // AppData points at the server before the screen is built, so the screen connects
            // while it starts and accept returns that connection.
            pos = Robolectric.buildActivity(POSActivity.class).setup().get();
            try (Socket client = server.accept()) {
                OutputStream scale = client.getOutputStream();
                send(scale, "  1.250 kg");
                // The reading "  1.250 kg" shows as 1.25: it is parsed as a number, dropping the
                // padding, the unit and the trailing zeros.
                waitFor(() -> pos.weightDataText.getText().toString().equals("1.25"));
                pos.productsGridView.performItemClick(null, 0, 0);
                assertEquals(1.25f, POSActivity.cartModelArrayList.get(0).getQuantity(), 0);

                send(scale, "  0.800 kg");
                waitFor(() -> pos.weightDataText.getText().toString().equals("0.8"));
                // Clicking the same product with 0.800 on the scale replaces the quantity rather
                // than adding a row, leaving one row with quantity 0.8.
                pos.productsGridView.performItemClick(null, 0, 0);
                assertEquals(1, POSActivity.cartModelArrayList.size());
                assertEquals(0.8f, POSActivity.cartModelArrayList.get(0).getQuantity(), 0);
            }
            // Leaving the inner try closed the scale's socket, so the screen sees the connection
            // end, shows weight_not_available and sets weightData back to 0.
            waitFor(() -> pos.weightDataText.getText().toString().equals(pos.getString(R.string.weight_not_available)));
            assertEquals(0f, POSActivity.weightData, 0);
        }
    }
}
