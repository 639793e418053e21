/*
 * A custom view that draws daily bars from two parallel arrays, income and expense, in one of
 * three modes. setData and setMode store their input and call invalidate. onDraw then finds the
 * largest value among the series being shown and scales every bar to the view height. Each day
 * gets an equal slot across the width, and one or two bars are placed inside it.
 */
package almetix.haze.itsme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import almetix.haze.itsme.R;

/**
 * Draws one bar per day for income, expense or both side by side, scaled to the largest value
 * shown.
 */
public class DualBarChart extends View {

    public enum ChartMode {
        INCOME_EXPENSE,
        INCOME_ONLY,
        EXPENSE_ONLY
    }

    /**
     * Both series are shown until setMode changes it.
     */
    private ChartMode mode = ChartMode.INCOME_EXPENSE;
    private double[] income;
    private double[] expense;
    Paint incomePaint;
    Paint expensePaint;

    /**
     * This is the only constructor, the one used when the view is inflated from a layout. It sets
     * up the two fill paints once, instead of in onDraw.
     */
    public DualBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        incomePaint = new Paint();
        incomePaint.setColor(ContextCompat.getColor(context, R.color.colorGreenPrimary));
        incomePaint.setStyle(Paint.Style.FILL);
        expensePaint = new Paint();
        expensePaint.setColor(Color.RED);
        expensePaint.setStyle(Paint.Style.FILL);
    }

    public void setMode(ChartMode mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Switches between VISIBLE and GONE, so a chart that is INVISIBLE becomes VISIBLE.
     */
    public void toggle() {
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the arrays it is given and redraws. The expense array is read at every index of the
     * income array, so it needs at least as many entries.
     */
    public void setData(double[] income, double[] expense) {
        this.income = income;
        this.expense = expense;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both arrays are set, or when there are no days.
        if (income == null || expense == null || income.length == 0) return;
        boolean showIncome = mode != ChartMode.EXPENSE_ONLY;
        boolean showExpense = mode != ChartMode.INCOME_ONLY;

        // Only the series being shown count toward the scale, so hiding one series lets the other
        // fill the full height.
        double max = 0;
        for (int i = 0; i < income.length; i++) {
            if (showIncome) max = Math.max(max, income[i]);
            if (showExpense) max = Math.max(max, expense[i]);
        }
        // With no positive value there is nothing to draw, and dividing by max below would fail.
        if (max <= 0) return;

        float height = getHeight();
        // For example, a width of 300 and 10 days gives a slot of 30.
        float slot = (float) getWidth() / income.length;
        // Both series share a day's slot, each taking half of it.
        float barWidth = (showIncome && showExpense) ? slot * 0.4f : slot * 0.8f;
        for (int i = 0; i < income.length; i++) {
            // A tenth of the slot is left blank before the first bar. With a slot of 30 that is 3
            // pixels, and two bars of 12 then run from 3 to 15 and from 15 to 27.
            float left = i * slot + slot * 0.1f;
            if (showIncome) {
                // The height is proportional to the value over max, measured up from the bottom.
                // With an income of 50, a max of 200 and a height of 400, the top is at 300, so
                // the bar is 100 pixels tall.
                canvas.drawRect(left, height - (float) (income[i] / max * height), left + barWidth, height, incomePaint);
                // Moves the expense bar to the right of the income bar so the two sit side by
                // side.
                left += barWidth;
            }
            if (showExpense) {
                canvas.drawRect(left, height - (float) (expense[i] / max * height), left + barWidth, height, expensePaint);
            }
        }
    }
}
