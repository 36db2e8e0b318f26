/*
 * Checks that the summary screen's print button sends, to the saved Wi-Fi printer, exactly the
 * bytes that its private getPrintData builds from SummarySeed's bills.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.PrintSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;

import android.view.View;

import com.aldatro.iiot.constants.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The summary's print button sends its bytes to the saved printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintSummaryTest {

    @Test
    public void printSendsSummaryBytes() throws Exception {
        SummarySeed.seed();
        AppData.defaultPrinterConnection = "Wi-Fi";
        AppData.wifiPrinter = "127.0.0.1";
        AppData.defaultPrinterWidth = "3 Inch";
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        try (PrintSupport printer = new PrintSupport()) {
            // The port is set after the screen is built, yet it still reaches the job, because the
            // click reads AppData at the moment it prints.
            AppData.wifiPrinterPort = printer.port();
            activity.printButton.performClick();
            // Comparing with getPrintData keeps the receipt layout out of this test; received()
            // waits until the app closes its socket.
            assertArrayEquals((byte[]) ReflectionHelpers.callInstanceMethod(activity, "getPrintData"), printer.received());
            // The button's visibility changes in a main-looper task, so it is polled until it is
            // visible again.
            waitFor(() -> activity.printButton.getVisibility() == View.VISIBLE);
        }
    }
}
