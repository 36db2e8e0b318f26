/*
 * Seeds bills with SummarySeed, opens the sales summary screen and checks each figure it shows for
 * today and then for a picked range. It then checks the text of the print that the private
 * getPrintData builds from the same figures. The rows helper flattens a table or list into one
 * "cell|cell" line per row, so each section is one string assertion. setUp fixes the AppData print
 * options that shape getPrintData's layout.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.SummarySeed.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatro.iiot.adapter.TopSalesSummaryListAdapter;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.model.HotSaleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {
    SummaryActivity activity;

    @Before
    public void setUp() {
        AppData.defaultPrinterWidth = "3 Inch";
        AppData.afterFeed = "1";
        AppData.isPrintOrganization = false;
    }

    private String text(int id) {
        // Casts the found view to TextView, so each id passed in must name a text view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rows of a table or list as "cell|cell" lines, header included. */
    private String rows(int id) {
        StringBuilder out = new StringBuilder();
        ViewGroup group = activity.findViewById(id);
        // A ListView is read through its adapter, building each row with getView, so rows that are
        // off screen count too; any other group is read from its child views.
        int count = group instanceof ListView ? ((ListView) group).getAdapter().getCount() : group.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup row = group instanceof ListView ? (ViewGroup) ((ListView) group).getAdapter().getView(i, null, group)
                    : (ViewGroup) group.getChildAt(i);
            // A row holding a single child is taken as a wrapper, and its cells are read from that
            // child instead.
            if (row.getChildCount() == 1) row = (ViewGroup) row.getChildAt(0);
            for (int j = 0; j < row.getChildCount(); j++)
                out.append(j > 0 ? "|" : "").append(((TextView) row.getChildAt(j)).getText());
            out.append("\n");
        }
        return out.toString();
    }

    @Test
    public void filterFillsTheFiguresOfTheChosenRangeAndThePrintHoldsThem() {
        SummarySeed.seed();
        activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        // Both date fields open on today's date, in the format that SummarySeed uses for TODAY.
        assertEquals(TODAY, text(R.id.fromDate));
        assertEquals(TODAY, text(R.id.toDate));

        activity.findViewById(R.id.filterButton).performClick();
        assertEquals(TODAY + " ~ " + TODAY, text(R.id.filteredDate));
        // The seeded bills come to 4 and 531.00 in total. The types 118 + 236 + 177, the employees
        // 177 + 354, and taxable 450 + 31.50 + 31.50 + 18.00 each add up to 531.00. The payments
        // add up to 533.00, less 2.00 returned as tender balance.
        assertEquals("# 4", text(R.id.billCount));
        assertEquals("₹ 531.00", text(R.id.totalAmount));
        assertEquals("Type|Bills|Amount\nDelivery|1|₹ 118.00\nDineIn (AC)|1|₹ 236.00\nTakeaway|2|₹ 177.00\n", rows(R.id.billTypesTable));
        assertEquals("Payment Mode|Amount\nCash|₹ 120.00\nCard|₹ 236.00\nUPI|₹ 59.00\nOthers|₹ 118.00\n"
                + "Tender Balance Returned|₹ 2.00\n", rows(R.id.paymentsTable));
        assertEquals("# 1|# 0|# 2", text(R.id.newCustomerCount) + "|" + text(R.id.repeatCustomerCount) + "|" + text(R.id.walkInCustomerCount));
        // Each share is of the 531.00 total: 354 / 531 = 66.67% and 177 / 531 = 33.33%.
        assertEquals("Cake|₹ 354.00|66.67%\nTea|₹ 177.00|33.33%\n", rows(R.id.topItemsList));
        assertEquals("Bakery|₹ 354.00|66.67%\nDrinks|₹ 177.00|33.33%\n", rows(R.id.topCategoriesList));
        ListView topItems = activity.findViewById(R.id.topItemsList);
        // Two rows added through the adapter after the first layout must appear once the list is
        // laid out again, giving four child views.
        AccessSupport.layout(topItems);
        ((TopSalesSummaryListAdapter) topItems.getAdapter()).add(new HotSaleModel("Jam", 50f, 5f));
        AccessSupport.layout(topItems);
        ((TopSalesSummaryListAdapter) topItems.getAdapter()).add(new HotSaleModel("Bun", 40f, 4f));
        AccessSupport.layout(topItems);
        assertEquals(4, topItems.getChildCount());
        assertEquals("Employee Name|Bills|Amount\nEMP1 - Asha|2|₹ 177.00\nEMP2 - Ravi|2|₹ 354.00\n", rows(R.id.userWiseSaleTable));
        assertEquals("₹ 450.00|₹ 31.50|₹ 31.50|₹ 18.00", text(R.id.taxableAmount) + "|" + text(R.id.cgstAmount)
                + "|" + text(R.id.sgstAmount) + "|" + text(R.id.igstAmount));
        assertEquals("# 1 ₹ 59.00|# 1 ₹ 118.00|# 1 ₹ 236.00", text(R.id.voidBillCount) + " " + text(R.id.voidBillValue) + "|"
                + text(R.id.complimentBillCount) + " " + text(R.id.complimentBillValue) + "|"
                + text(R.id.creditBillCount) + " " + text(R.id.creditBillValue));

        // Each print line is checked with contains, so the fixed-width spacing inside a line
        // matters but the order of the lines and any lines between them do not.
        String print = new String((byte[]) ReflectionHelpers.callInstanceMethod(activity, "getPrintData"));
        for (String line : new String[]{"Bills : # 4  Amount : 531.00\n", "Delivery        1        118.00\n",
                "Takeaway        2        177.00\n", "Cash                    120.00\n", "Card                    236.00\n",
                "UPI                     59.00\n", "Others                  118.00\n", "Credit         # 1     236.00\n",
                "Void           # 1     59.00\n", "Compliment     # 1     118.00\n", "Taxable amount : 450.00\n",
                "  31.50     31.50     18.00     \n", "New customers       # 1\n", "Repeat customers    # 0\n",
                "WalkIn customers    # 2\n", "EMP1 - Asha       2      177.00\n", "EMP2 - Ravi       2      354.00\n",
                "Cake             354.00   66.67%\n", "Bakery           354.00   66.67%\n", "Drinks           177.00   33.33%\n"})
            assertTrue(line, print.contains(line));

        // The month argument is zero-based: 2 appears as 03 in the range text below.
        SummarySeed.pick(activity, R.id.fromDate, 2024, 2, 1);
        SummarySeed.pick(activity, R.id.toDate, 2024, 2, 2);
        activity.findViewById(R.id.filterButton).performClick();
        assertEquals("01-03-2024 ~ 02-03-2024", text(R.id.filteredDate));
        // In the picked range, the seeded data gives two Takeaway bills for 295.00, one repeat and
        // one walk-in customer, and no void bill.
        assertEquals("# 2|₹ 295.00", text(R.id.billCount) + "|" + text(R.id.totalAmount));
        assertEquals("Type|Bills|Amount\nTakeaway|2|₹ 295.00\n", rows(R.id.billTypesTable));
        assertEquals("# 0|# 1|# 1", text(R.id.newCustomerCount) + "|" + text(R.id.repeatCustomerCount) + "|" + text(R.id.walkInCustomerCount));
        assertEquals("# 0 ₹ 0.00", text(R.id.voidBillCount) + " " + text(R.id.voidBillValue));
        // The print is rebuilt after filtering, so its date line and counts follow the new range.
        print = new String((byte[]) ReflectionHelpers.callInstanceMethod(activity, "getPrintData"));
        assertTrue(print.contains("Date : 01-03-2024 ~ 02-03-2024\nBills : # 2  Amount : 295.00\n"));
        assertTrue(print.contains("Repeat customers    # 1\n"));
    }
}
