/*
 * Turns a Material card into a finance panel by inflating the finance card layout and setting its
 * corner radius and elevation in device-independent units. It then wires two controls to the
 * DualBarChart inside that layout: a toggle button calls the chart's toggle, and a three-entry
 * spinner maps the selected position to a chart mode. The chart is looked up by id on each event
 * rather than kept in a field.
 */
package almetix.haze.itsme.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.material.card.MaterialCardView;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.DateRange;

public class IncomeExpenseCard extends MaterialCardView {

    private DateRange history = new DateRange(7);
    /**
     * Starts at -1 and changes only through setSpecificAccountId.
     */
    private long specificAccountId = -1;
    Paint paint;

    public IncomeExpenseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.card_finance, this);
        // applyDimension scales dp by screen density, so 8 dp at density 2.0 gives a 16 px radius,
        // and the 3 dp elevation below gives 6 px.
        this.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics()));
        this.setCardElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()));

        findViewById(R.id.buttonToggle).setOnClickListener(this::onToggleClick);

        Spinner modeSpinner = findViewById(R.id.spinner_mode);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                R.layout.item_singleline_text,
                new String[]{"Income & Expenses", "Income Only", "Expense Only"}
        );
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        modeSpinner.setAdapter(adapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int which, long id) {
                DualBarChart chart = findViewById(R.id.dualBarChart);
                // Position 0 maps to INCOME_EXPENSE, 1 to INCOME_ONLY and any other position to
                // EXPENSE_ONLY, so the string array above must keep this order.
                chart.setMode(which == 0 ? DualBarChart.ChartMode.INCOME_EXPENSE :
                        (which==1 ? DualBarChart.ChartMode.INCOME_ONLY : DualBarChart.ChartMode.EXPENSE_ONLY));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        paint = new Paint();
        int color = Color.parseColor("#FFFFFF");
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private void onToggleClick(View view) {
        DualBarChart chart = findViewById(R.id.dualBarChart);
        chart.toggle();
    }

    /**
     * Only stores the value; this call does not redraw the card.
     */
    public void setSpecificAccountId(long specificAccountId) {
        this.specificAccountId = specificAccountId;
    }
}
