package almetix.haze.itsme.tasks;

import almetix.haze.itsme.data.CategoryTotal;

import java.math.BigDecimal;

public interface SummaryListener {

    /**
     * Called on the UI thread before onSlicesReady. Both per-day arrays have the same length, and
     * the label has the form "dd MMM - dd MMM".
     */
    void onSummaryReady(BigDecimal totalIncome, BigDecimal totalExpense, double[] incomeByDay,
                        double[] expenseByDay, String rangeLabel);

    /**
     * Called on completion of background calculations to update series on a chart
     *
     * @param set  A data set for a chart
     */
    void onSlicesReady(CategoryTotal[] set);

}
