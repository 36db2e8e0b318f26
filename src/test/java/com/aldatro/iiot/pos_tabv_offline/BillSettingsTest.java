/*
 * Round-trips the bill settings screen. The test checks the defaults on first open, edits and
 * saves every field, then reopens the screen and checks the same values are shown and mirrored
 * into AppData. shown() flattens the nine text fields, four check boxes, twelve switches and the
 * checked width into one string, so a single comparison covers the whole screen.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.aldatro.iiot.constants.AppData;
import com.github.angads25.toggle.widget.LabeledSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillSettingsTest {
    /**
     * TEXTS and VALUES are parallel: VALUES[i] is typed into TEXTS[i], and the shown string lists
     * them in this order.
     */
    static final int[] TEXTS = {R.id.billPrefix, R.id.headerText1, R.id.headerText2, R.id.footerText1, R.id.footerText2,
            R.id.feedBeforePrint, R.id.feedAfterPrint, R.id.feedBeforePrintKOT, R.id.feedAfterPrintKOT};
    static final String[] VALUES = {"INV", "Shop A", "Road 1", "Thanks", "Visit again", "3", "4", "1", "2"};
    static final int[] CHECKS = {R.id.printHeader1, R.id.printHeader2, R.id.printFooter1, R.id.printFooter2};
    /**
     * This order sets which digit of the shown string belongs to which switch. The seventh digit
     * is printBillType.
     */
    static final int[] SWITCHES = {R.id.printLogo, R.id.printOrganizationDetails, R.id.printCustomerDetails,
            R.id.printAmountWords, R.id.printQRCode, R.id.printGSTSummary, R.id.printBillType, R.id.printTaxColumn,
            R.id.printInvoice, R.id.printToken, R.id.printKOT, R.id.cashReception};

    /** Text fields, then check boxes and switches as 0/1, then the checked width. */
    private static String shown(BillSettingsActivity a) {
        StringBuilder s = new StringBuilder();
        for (int id : TEXTS) s.append(((EditText) a.findViewById(id)).getText()).append(",");
        for (int id : CHECKS) s.append(((CheckBox) a.findViewById(id)).isChecked() ? 1 : 0);
        for (int id : SWITCHES) s.append(((LabeledSwitch) a.findViewById(id)).isOn() ? 1 : 0);
        for (int id : new int[]{R.id.width2Inch, R.id.width3Inch, R.id.width4Inch})
            if (((RadioButton) a.findViewById(id)).isChecked()) s.append(",").append(((RadioButton) a.findViewById(id)).getText());
        return s.toString();
    }

    @Test
    public void saveStoresEveryFieldShowsItOnReopenAndSetsAppData() {
        BillSettingsActivity activity = Robolectric.buildActivity(BillSettingsActivity.class).setup().get();
        // By default every text is empty, every box and switch is off except printBillType, and
        // the width is 3 Inch.
        assertEquals(",,,,,,,,,0000000000100000,3 Inch", shown(activity));

        // Each value is padded with spaces, and the expected string has none, so saving must trim
        // them.
        for (int i = 0; i < TEXTS.length; i++) ((EditText) activity.findViewById(TEXTS[i])).setText(" " + VALUES[i] + " ");
        // performClick toggles a box, so header1 and footer2 go from off to on.
        activity.findViewById(R.id.printHeader1).performClick();
        activity.findViewById(R.id.printFooter2).performClick();
        // Each click toggles its switch. printBillType starts on, so this click turns it off,
        // which the AppData check below confirms.
        for (int id : new int[]{R.id.printLogo, R.id.printCustomerDetails, R.id.printQRCode, R.id.printBillType, R.id.printTaxColumn,
                R.id.printToken, R.id.printKOT})
            activity.findViewById(id).performClick();
        activity.findViewById(R.id.width2Inch).performClick();
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // 1001 covers the boxes. 101010010110 has logo, customer details, QR code, tax column,
        // token and KOT on.
        String expected = "INV,Shop A,Road 1,Thanks,Visit again,3,4,1,2,1001101010010110,2 Inch";
        // A freshly built activity reads from storage, so a match proves the save persisted.
        assertEquals(expected, shown(Robolectric.buildActivity(BillSettingsActivity.class).setup().get()));
        assertEquals("2 Inch|INV|Shop A|Road 1|Thanks|Visit again|3|4|1|2", String.join("|", AppData.defaultPrinterWidth,
                AppData.billPrefix, AppData.headerText1, AppData.headerText2, AppData.footerText1, AppData.footerText2,
                AppData.beforeFeed, AppData.afterFeed, AppData.beforeFeedKot, AppData.afterFeedKot));
        assertTrue(AppData.isPrintHeader1 && !AppData.isPrintHeader2 && !AppData.isPrintFooter1 && AppData.isPrintFooter2);
        assertTrue(AppData.isPrintLogo && AppData.isPrintCustomerDetails && AppData.isPrintQRCode && AppData.isPrintTaxColumn);
        assertFalse(AppData.isPrintOrganization || AppData.isPrintAmountWords || AppData.isPrintGSTSummary || AppData.isPrintBillType);
        assertTrue(AppData.printToken && AppData.printKOT && !AppData.printInvoice && !AppData.cashReception);
    }
}
