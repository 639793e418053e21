package almetix.haze.itsme.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

/**
 * Holds everything a click needs: the dialog, three buttons, two colour ints, the spinner and the
 * image. A click forwards them all, plus the clicked view.
 */
public final class TransactionDialogClickListener implements View.OnClickListener {
    private final TransactionDialog dialog;
    private final Button btnExpense;
    private final Button btnTransfer;
    private final Button btnIncome;
    private final int colorAccent;
    private final int colorPrimary;
    private final Spinner spinnerFrom;
    private final ImageView arrowTransfer;

    public TransactionDialogClickListener(TransactionDialog transactionDialog, Button btnExpense, Button btnTransfer, Button btnIncome, int colorAccent, int colorPrimary, Spinner spinnerFrom, ImageView arrowTransfer) {
        this.dialog = transactionDialog;
        this.btnExpense = btnExpense;
        this.btnTransfer = btnTransfer;
        this.btnIncome = btnIncome;
        this.colorAccent = colorAccent;
        this.colorPrimary = colorPrimary;
        this.spinnerFrom = spinnerFrom;
        this.arrowTransfer = arrowTransfer;
    }

    @Override
    public final void onClick(View view) {
        // Arguments are positional. The three buttons and the two colours must stay in exactly this
        // order to match the target's parameters.
        this.dialog.selectIncome(this.btnExpense, this.btnTransfer, this.btnIncome, this.colorAccent, this.colorPrimary, this.spinnerFrom, this.arrowTransfer, view);
    }
}
