/*
 * Shows a bottom sheet for creating or editing an account's name, currency and initial balance,
 * and reports the outcome to an AccountListener. newInstance packs the account's fields into the
 * arguments bundle and sets the listener. onViewCreated reads that bundle back to prefill the form
 * and wires the touch and click handlers. The chosen currency lives in currencyCode and
 * currencySymbol, set either from the stored code or by onCurrencySelected, and onSaveClicked will
 * not save while currencyCode is null. The initial balance is entered through a nested price-only
 * TransactionDialog, whose result comes back through onAmountEntered.
 */
package almetix.haze.itsme.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.db.Account;

public class AccountDialog extends BottomSheetDialogFragment implements TransactionDialog.TransactionListener {

    /**
     * Every dialog built here gets arguments, so it always opens in edit mode with the delete
     * button visible. acc must be non-null, since its getters are called directly.
     */
    public static AccountDialog newInstance(Account acc, AccountListener listener) {
        Bundle bun = new Bundle();
        bun.putLong("editing_account_id", acc.getId());
        bun.putString("editing_account_name", acc.getName());
        bun.putString("editing_account_ccode", acc.getCurrency());
        bun.putDouble("editing_account_init", acc.getInitialBalance());
        AccountDialog dialog = new AccountDialog();
        dialog.setListener(listener);
        dialog.setArguments(bun);
        return dialog;
    }

    /**
     * Both stay null until a currency is matched from the arguments or picked by the user; a null
     * currencyCode blocks saving.
     */
    private String currencyCode;
    private String currencySymbol;

    /**
     * Set through setListener and cleared in onDetach; onSaveClicked checks it before use.
     */
    private AccountListener listener;

    /**
     * Dismisses first, then hands the id to the listener; the id is -1 when the dialog had no
     * arguments.
     */
    private void onDeleteClicked(long idToEdit, View view) {
        dismiss();
        listener.onAccountDeleted(idToEdit);
    }

    /**
     * Runs when the dialog is shown and forces the sheet into the expanded state. The lookup by
     * the Material design_bottom_sheet id can return null, and a null container is simply skipped.
     */
    private static void expandSheet(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The checks run in order: first a name that is blank after trimming, then a missing currency
     * or listener. Each failure shows a toast and leaves the sheet open.
     */
    private void onSaveClicked(TextView textName, long idToEdit, View view) {
        if (textName.getText().toString().trim().equals("")) {
            Toast.makeText(getView().getContext(), "Account name should not be empty", Toast.LENGTH_SHORT).show();
        } else if (currencyCode == null || listener == null) {
            Toast.makeText(getView().getContext(), "Please select currency", Toast.LENGTH_SHORT).show();
        } else {
            // An unparseable balance falls back to 0 once the exception is logged: "12.5" gives
            // 12.5, while "abc" or an empty field gives 0.
            double init = 0;
            try {
                init = Double.parseDouble((((TextView) getView().findViewById(R.id.textInitialBalance)).getText().toString()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The trimmed name is sent, so "  Cash " is saved as "Cash".
            listener.onAccountSaved(idToEdit, textName.getText().toString().trim(), currencyCode, currencySymbol, init);
            dismiss();
        }
    }

    /**
     * Formats the choice as "name (code symbol)", the same shape onViewCreated uses for a stored
     * currency, and records the code and symbol for onSaveClicked.
     */
    private void onCurrencySelected(com.a.a.b picker, TextView textCurrency, String name, String code, String symbol, int dn) {
        picker.a();
        textCurrency.setText(name + " (" + code + " " + symbol + ")");
        currencyCode = code;
        currencySymbol = symbol;
    }

    /**
     * Opens the calculator only on finger lift and returns true for every event, so each touch is
     * consumed. The result arrives in onAmountEntered because TransactionDialog takes its parent
     * fragment as listener in onAttach.
     */
    private boolean onBalanceTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TransactionDialog.newPriceOnly(true, "Set Initial Balance")
                    .show(getChildFragmentManager(), "mini_calculator");
        }
        return true;
    }

    /**
     * Like onBalanceTouch, this acts only on ACTION_UP and consumes every event. The callback
     * registered on the picker forwards its four values to onCurrencySelected.
     */
    private boolean onCurrencyTouch(TextView textCurrency, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final com.a.a.b picker = com.a.a.b.b("Select Currency");
            picker.a((name, code, symbol, dn) -> {
                onCurrencySelected(picker, textCurrency, name, code, symbol, dn);
            });
            picker.a(getChildFragmentManager(), "CURRENCY_PICKER");
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(v -> expandSheet(v));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a clone of the inflater themed with AppTheme_Finance, so the layout
        // gets that theme whatever theme the host uses.
        Context contextThemeWrapper = new ContextThemeWrapper(requireContext(), R.style.AppTheme_Finance);
        LayoutInflater inflater2 = inflater.cloneInContext(contextThemeWrapper);
        return inflater2.inflate(R.layout.fragment_new_financial_account, container, false);
    }

    /**
     * Only the amount is used here. String.valueOf renders 250 as "250.0", which onSaveClicked
     * parses back to 250.
     */
    @Override
    public void onAmountEntered(double amount, long idCat, long idAccFrom, long idAccTo, TransactionDialog.TransactionType transactionType) {
        ((TextView) getView().findViewById(R.id.textInitialBalance)).setText(String.valueOf(amount));
    }

    /**
     * The price-only calculator hides the button that leads to transfers, so no call arrives here
     * from it.
     */
    @Override
    public void onTransferEntered(double amount, long idCat, long idAccFrom, long idAccTo, TransactionDialog.TransactionType transactionType) {

    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Nothing can be wired up without getView().
        if (getView() == null) {
            return;
        }

        final TextView textName = getView().findViewById(R.id.textAccountName);
        final TextView textCurrency = getView().findViewById(R.id.textCurrency);
        final Button buttonDelete = getView().findViewById(R.id.button_delete);

        // -1 marks a new account; it stays -1 when there are no arguments or the bundle lacks the
        // id key.
        long idToEdit = -1L;

        if (getArguments() != null) {
            idToEdit = getArguments().getLong("editing_account_id", -1L);
            textName.setText(getArguments().getString("editing_account_name"));
            ((TextView) getView().findViewById(R.id.textHeader)).setText("Edit Account");
            // The comparison trims and lower-cases both sides against a() of each entry in
            // com.a.a.d.a, so " usd" matches "USD". A missing key falls back to "USD".
            String code = getArguments().getString("editing_account_ccode", "USD");
            com.a.a.d curr = null;
            for (com.a.a.d c : com.a.a.d.a) {
                if (c.a().trim().toLowerCase().equals(code.trim().toLowerCase())) {
                    curr = c;
                    break;
                }
            }
            // With no match the currency fields stay null, so the user must pick a currency before
            // saving.
            if (curr != null) {
                textCurrency.setText(curr.b() + " (" + curr.a() + " " + curr.c() + ")");
                currencyCode = curr.a();
                currencySymbol = curr.c();
            }
            ((TextView) getView().findViewById(R.id.textInitialBalance)).setText(String.valueOf(getArguments().getDouble("editing_account_init")));
        } else {
            // Without arguments there is no account to delete, so the button is hidden.
            buttonDelete.setVisibility(View.GONE);
        }

        // The lambdas need an effectively final copy of idToEdit.
        final long idf = idToEdit;
        textCurrency.setOnTouchListener((v, event) -> onCurrencyTouch(textCurrency, v, event));

        getView().findViewById(R.id.textInitialBalance)
                .setOnTouchListener((v, event) -> onBalanceTouch(v, event));

        getView().findViewById(R.id.button_save).setOnClickListener(v -> onSaveClicked(textName, idf, v));

        buttonDelete.setOnClickListener(v -> onDeleteClicked(idf, v));
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // listener is cleared after super.onDetach() returns.
        listener = null;
    }

    /**
     * Implemented by whoever creates the dialog through newInstance. onAccountSaved receives the
     * id (-1 for a new account), the trimmed name, the currency code and symbol, and the parsed
     * balance.
     */
    public interface AccountListener {
        void onAccountSaved(long id, String accName, String ccode, String csymbol, double initialBalance);

        void onAccountDeleted(long idToDelete);
    }
}
