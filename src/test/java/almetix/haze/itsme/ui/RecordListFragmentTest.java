/*
 * Checks an account page of the finance screen. It covers the record list and row titles, the
 * click through to the editor, the summary text, bar colours per chart mode, the chart toggle, and
 * the tabs after the account is deleted. The static record and save helpers build and insert
 * FinanceRecords, and the task tests reuse them. The chart is checked by drawing it onto a Canvas
 * that collects the paint colour of each drawRect call.
 */
package almetix.haze.itsme.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.MainActivity;
import almetix.haze.itsme.NewFinanceRecordActivity;
import almetix.haze.itsme.R;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.widget.DualBarChart;

import static almetix.haze.itsme.ui.FinanceFragmentTest.categoryId;
import static almetix.haze.itsme.ui.FinanceFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordListFragmentTest extends AppTestBase {

    /**
     * The arguments are positional: the type name, price, booked account, transfer source account,
     * category, fee, exchange rate and timestamp. The tests pass category -1 for transfers.
     */
    public static FinanceRecord record(String type, double price, long account, long from, long category, double fee, double rate, long time) {
        FinanceRecord r = new FinanceRecord();
        r.setTypeString(type);
        r.setPrice(price);
        r.setAccountId(account);
        r.setTransactionFrom(from);
        r.setCategoryId(category);
        r.setTransactionFee(fee);
        r.setExchangeRate(rate);
        r.setTimestamp(time);
        return r;
    }

    /**
     * Inserts the records in the order given, all inside one off call.
     */
    public static void save(FinanceRecord... records) {
        off(() -> {
            for (FinanceRecord r : records) db().getFinanceRecordDao().insert(r);
            return null;
        });
    }

    @Test
    public void accountTabListsItsRecordsWithSummaryAndChart() {
        MainActivity activity = FinanceFragmentTest.startMain();
        long food = categoryId("Food & Drink"), general = categoryId("General"), now = System.currentTimeMillis();
        // Account 1 gets four records: a transfer in from account 2 and three ordinary ones. The
        // fifth record belongs to account 2 and must not be listed.
        save(record("TRANSFER", 40, 1, 2, -1, 2, 1, now),
                record("EXPENSE", 30, 1, -2, food, 0, 1, now - 1000),
                record("EXPENSE", 10, 1, -2, general, 0, 1, now - 2000),
                record("INCOME", 100, 1, -2, general, 0, 1, now - 3000),
                record("EXPENSE", 20, 2, -2, food, 0, 1, now - 4000));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        FinanceFragment finance = (FinanceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The page for account 1 is picked by its accountId argument.
        Fragment page = finance.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getLong("accountId") == 1).findFirst().get();
        View root = page.getView();
        RecyclerView list = root.findViewById(R.id.recycler_records);
        until("wallet records", () -> list.getAdapter().getItemCount() == 4);

        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) {
            // Rows are created and bound by hand, so every item can be read without laying the
            // list out.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            titles[i] = text(row.itemView, R.id.textTitle) + " " + text(row.itemView, R.id.textPrice);
        }
        // Newest first. The transfer row names its source account and shows the price without
        // decimals; the other rows show one decimal.
        assertEquals("[Transaction from Bank $ 40, Food & Drink $ 30.0, General $ 10.0, General $ 100.0]", Arrays.toString(titles));

        // A fixed size makes the list create child views that can be clicked. Child 1 is the 30
        // expense.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        list.getChildAt(1).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFinanceRecordActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(30.0, ((FinanceRecord) editor.getSerializableExtra("financeRecord.edit")).getPrice(), 0);

        String summary = text(root, R.id.textSummary);
        // The first line is skipped. Income 140 is the 100 income plus the 40 transfer received,
        // expense 40 is 30 + 10, and the shares are 30/40 and 10/40.
        assertEquals("Income: 140\nExpense: 40\nFood & Drink: 30 (75.0%)\nGeneral: 10 (25.0%)", summary.substring(summary.indexOf('\n') + 1));

        DualBarChart chart = root.findViewById(R.id.dualBarChart);
        int green = ContextCompat.getColor(activity, R.color.colorGreenPrimary);
        // In mode 0 each day draws two bars, so half the bar count is the number of days. At least
        // six days are expected.
        int days = bars(chart).size() / 2;
        assertTrue(days >= 6);
        ((Spinner) root.findViewById(R.id.spinner_mode)).setSelection(1);
        idle();
        // Mode 1 draws one green bar per day, and mode 2 one red bar per day.
        assertEquals(Collections.nCopies(days, green), bars(chart));
        ((Spinner) root.findViewById(R.id.spinner_mode)).setSelection(2);
        idle();
        assertEquals(Collections.nCopies(days, Color.RED), bars(chart));

        root.findViewById(R.id.buttonToggle).performClick();
        assertEquals(View.GONE, chart.getVisibility());
        root.findViewById(R.id.buttonToggle).performClick();
        assertEquals(View.VISIBLE, chart.getVisibility());

        // Deleting getAll()[0] must drop that account's tab and leave two tabs. Tab 1 should then
        // show account 2.
        off(() -> {
            db().getAccountDao().delete(db().getAccountDao().getAll()[0]);
            return null;
        });
        TabLayout tabs = activity.findViewById(R.id.tabs);
        until("tabs without wallet", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        idle();
        Fragment bank = finance.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.isAdded() && !f.isDetached() && f.getUserVisibleHint()).findFirst().get();
        assertEquals(2, bank.getArguments().getLong("accountId"));
    }

    /** The colours of the bars the chart draws. */
    private static List<Integer> bars(DualBarChart chart) {
        List<Integer> colors = new ArrayList<>();
        // Lays the chart out at 700 by 160 so it has a size to draw into. Only drawRect calls are
        // recorded, so colours of other shapes are not included.
        chart.layout(0, 0, 700, 160);
        chart.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }
}
