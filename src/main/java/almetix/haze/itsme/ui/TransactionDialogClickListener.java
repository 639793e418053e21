package almetix.haze.itsme.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

/**
 * Holds everything a click needs: the dialog, three buttons, two type ints, the spinner and the
 * image. A click forwards them all, plus the clicked view.
 */
public final class TransactionDialogClickListener implements View.OnClickListener {
    private final TransactionDialog dialog;
    private final Button firstButton;
    private final Button secondButton;
    private final Button thirdButton;
    private final int firstType;
    private final int secondType;
    private final Spinner spinner;
    private final ImageView imageView;

    public TransactionDialogClickListener(TransactionDialog transactionDialog, Button button, Button button1, Button button2, int n, int n2, Spinner spinner, ImageView imageView) {
        this.dialog = transactionDialog;
        this.firstButton = button;
        this.secondButton = button1;
        this.thirdButton = button2;
        this.firstType = n;
        this.secondType = n2;
        this.spinner = spinner;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View view) {
        // Arguments are positional. The three buttons and the two ints must stay in exactly this
        // order to match the target's parameters.
        this.dialog.selectIncome(this.firstButton, this.secondButton, this.thirdButton, this.firstType, this.secondType, this.spinner, this.imageView, view);
    }
}
