/*
 * Shows a bottom-sheet keypad that returns either a bare amount or an income, expense or transfer
 * with its category and accounts. The priceOnly argument hides everything but the keypad and a
 * title. The full mode observes account and category lists from view models and fills the spinners
 * and the category row as data arrives. The transactionType field is set by the three type buttons
 * and starts at EXPENSE through a programmatic click. It decides whether the source account is
 * read and whether the category row opens a picker. Results go to the TransactionListener chosen
 * in onAttach.
 */
package almetix.haze.itsme.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.CurrencyLookup;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.AccountViewModel;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.CategoryViewModel;

import java.util.List;

public class TransactionDialog extends BottomSheetDialogFragment implements PickerDialogFragment.PickerListener {

    /**
     * The confirm button calls onAmountEntered and btnMore calls onTransferEntered. Ids are -1
     * where they do not apply, as all three are in price-only mode.
     */
    public interface TransactionListener {

        void onAmountEntered(double amount, final long categoryId, final long accIdSource, final long accIdDest, TransactionType transactionType);

        void onTransferEntered(double amount, final long categoryId, final long accIdSource, final long accIdDest, TransactionType transactionType);
    }

    /**
     * Set by the type buttons. TRANSFER shows the source spinner and stops the category row from
     * opening a picker.
     */
    public enum TransactionType {
        INCOME,
        EXPENSE,
        TRANSFER
    }

    /**
     * Factory for the full mode. The id preselects the destination spinner once accounts load; -1
     * or an unknown id leaves the first entry selected.
     */
    public static TransactionDialog newWithAccount(long accountId) {
        TransactionDialog tf = new TransactionDialog();
        Bundle args = new Bundle();
        args.putLong("init_selected_account", accountId);
        tf.setArguments(args);
        return tf;
    }

    /**
     * Snapshots of the latest LiveData lists, used to map spinner and category names back to ids.
     * Both stay null until their first emission.
     */
    private Account[] accounts;
    private Category[] categories;

    private TransactionType transactionType;
    /**
     * Assigned only in full mode, so onItemSelected skips UI updates while it is null.
     */
    private LinearLayout categoryLayout;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private TransactionListener listener;

    /**
     * With priceOnly true, only the keypad and the title show, and confirming reports just the
     * amount. AccountDialog uses it this way to set an initial balance.
     */
    public static TransactionDialog newPriceOnly(boolean priceOnly, String title) {
        TransactionDialog tf = new TransactionDialog();
        Bundle args = new Bundle();
        args.putBoolean("priceOnly", priceOnly);
        args.putString("title", title);
        tf.setArguments(args);
        return tf;
    }

    /**
     * Rebuilds both spinners from each new account list and stores the array for name-to-id
     * lookups. Each spinner gets its own adapter over the same names. Only the destination spinner
     * is preselected: with account ids [3, 7] and initAccount 7, initIdx becomes 1, and without a
     * match it stays 0.
     */
    private void populateAccounts(long initAccount, View rootView, Spinner fromAcc, Spinner toAcc, List<Account> accs) {
        accounts = accs.toArray(new Account[0]);
        int initIdx = 0;
        String[] strList = new String[accs.size()];
        for (int i = 0; i < strList.length; i++) {
            strList[i] = accs.get(i).getName();
            if (initAccount != -1 && accs.get(i).getId() == initAccount)
                initIdx = i;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(), R.layout.item_singleline_text, strList);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(rootView.getContext(), R.layout.item_singleline_text, strList);
        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        fromAcc.setAdapter(adapter);
        toAcc.setAdapter(adapter2);
        // setSelection is skipped on an empty list, where index 0 does not exist.
        if (strList.length > 0) {
            toAcc.setSelection(initIdx);
        }
    }

    private static void expandSheet(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(v -> expandSheet(v));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context contextThemeWrapper = new ContextThemeWrapper(requireContext(), R.style.AppTheme_Finance);
        LayoutInflater inflater2 = inflater.cloneInContext(contextThemeWrapper);
        return inflater2.inflate(R.layout.fragment_minical_dialog, container, false);
    }

    /**
     * A dialog shown through a child fragment manager, as AccountDialog does, reports to that
     * parent fragment. Otherwise the host activity must implement TransactionListener, or the cast
     * throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            this.listener = (TransactionListener) parentFragment;
        } else {
            this.listener = (TransactionListener) context;
        }
    }

    /**
     * Gives Income the accent tint, resets the other two buttons to white with primary-colored
     * text, and hides the source spinner and arrow. The old type is checked before it is
     * overwritten. Leaving TRANSFER restores the first category, because selectTransfer replaced
     * the category row with "Transaction" and a grey icon.
     */
    void selectIncome(Button btnExpense, Button btnTransfer, Button btnIncome, int colorAccent, int colorPrimary, Spinner spinnerFrom, ImageView arrowTransfer, View view) {
        ViewCompat.setBackgroundTintList(btnExpense, ColorStateList.valueOf(Color.WHITE));
        ViewCompat.setBackgroundTintList(btnTransfer, ColorStateList.valueOf(Color.WHITE));
        ViewCompat.setBackgroundTintList(btnIncome, ColorStateList.valueOf(colorAccent));
        btnExpense.setTextColor(colorPrimary);
        btnTransfer.setTextColor(colorPrimary);
        btnIncome.setTextColor(Color.WHITE);
        spinnerFrom.setVisibility(View.GONE);
        arrowTransfer.setVisibility(View.GONE);
        if (transactionType == TransactionType.TRANSFER)
            if (categories != null) {
                onItemSelected(categories[0].getName(), PickerDialogFragment.PickerType.CATEGORIES);
            }
        transactionType = TransactionType.INCOME;
    }

    /**
     * Mirrors selectIncome for EXPENSE; here too the TRANSFER check has to come before the
     * assignment.
     */
    private void selectExpense(Button btnIncome, Button btnTransfer, Button btnExpense, int colorAccent, int colorPrimary, Spinner spinnerFrom, ImageView arrowTransfer, View view) {
        ViewCompat.setBackgroundTintList(btnIncome, ColorStateList.valueOf(Color.WHITE));
        ViewCompat.setBackgroundTintList(btnTransfer, ColorStateList.valueOf(Color.WHITE));
        ViewCompat.setBackgroundTintList(btnExpense, ColorStateList.valueOf(colorAccent));
        btnIncome.setTextColor(colorPrimary);
        btnTransfer.setTextColor(colorPrimary);
        btnExpense.setTextColor(Color.WHITE);
        spinnerFrom.setVisibility(View.GONE);
        arrowTransfer.setVisibility(View.GONE);
        if (transactionType == TransactionType.TRANSFER)
            if (categories != null) {
                onItemSelected(categories[0].getName(), PickerDialogFragment.PickerType.CATEGORIES);
            }
        transactionType = TransactionType.EXPENSE;
    }

    /**
     * Shows the source spinner and arrow and replaces the category row with a fixed "Transaction"
     * label and a grey tint. onCategoryTouch then ignores taps until another type is picked.
     */
    private void selectTransfer(Button btnExpense, Button btnIncome, Button btnTransfer, int colorAccent, int colorPrimary, Spinner spinnerFrom, ImageView arrowTransfer, View view) {
        transactionType = TransactionType.TRANSFER;
        ViewCompat.setBackgroundTintList(btnExpense, ColorStateList.valueOf(Color.WHITE));
        ViewCompat.setBackgroundTintList(btnIncome, ColorStateList.valueOf(Color.WHITE));
        ViewCompat.setBackgroundTintList(btnTransfer, ColorStateList.valueOf(colorAccent));
        btnExpense.setTextColor(colorPrimary);
        btnIncome.setTextColor(colorPrimary);
        btnTransfer.setTextColor(Color.WHITE);
        spinnerFrom.setVisibility(View.VISIBLE);
        arrowTransfer.setVisibility(View.VISIBLE);
        ((TextView) categoryLayout.findViewById(R.id.category_text)).setText("Transaction");
        ImageViewCompat.setImageTintList(
                ((ImageView) categoryLayout.findViewById(R.id.category_image)),
                ColorStateList.valueOf(Color.parseColor("#90a4ae")));
    }

    /**
     * Reports with whatever transactionType is current. The source comes from the selected view's
     * text and the destination from the selected item, each mapped to an account id by name.
     */
    private void onTransferEntered(View rootView, TextView textPrice, View view) {
        long idSource = -1;
        try {
            // Any failure reading the source account leaves idSource at -1; the destination is -1
            // too when nothing is selected, since then there is no account to match.
            idSource = AccountUtils.findIdByName(((TextView) ((Spinner) rootView.findViewById(R.id.spinner_from)).getSelectedView()).getText().toString(), accounts);
        } catch (Exception e) {
            //ignore
        }
        // The category id is looked up from the text the row shows, which in transfer mode is
        // "Transaction".
        listener.onTransferEntered(
                Double.parseDouble(textPrice.getText().toString()),
                CurrencyLookup.getIdByName(
                        ((TextView) rootView.findViewById(R.id.category_text)).getText().toString(),
                        categories),
                idSource,
                AccountUtils.findIdByName(String.valueOf(((Spinner) rootView.findViewById(R.id.spinner_to)).getSelectedItem()), accounts),
                transactionType
        );
        dismiss();
    }

    /**
     * In price-only mode the ids are -1 and transactionType is still null, since no type button
     * was ever clicked. Otherwise the category, accounts and type are resolved as in
     * onTransferEntered.
     */
    private void onAmountEntered(TextView textPrice, View rootView, View view) {
        Bundle bun = getArguments();
        if (bun != null && bun.getBoolean("priceOnly")) {
            listener.onAmountEntered(
                    Double.parseDouble(textPrice.getText().toString()),
                    -1L, -1L, -1L,
                    transactionType
            );
        } else {
            long idSource = -1;
            try {
                // Only a transfer shows the source spinner, so only a transfer reads it.
                if (transactionType == TransactionType.TRANSFER)
                    idSource = AccountUtils.findIdByName(((TextView) ((Spinner) rootView.findViewById(R.id.spinner_from)).getSelectedView()).getText().toString(), accounts);
            } catch (Exception e) {
                //ignore
            }
            listener.onAmountEntered(
                    Double.parseDouble(textPrice.getText().toString()),
                    CurrencyLookup.getIdByName(((TextView) rootView.findViewById(R.id.category_text)).getText().toString(), categories),
                    idSource,
                    AccountUtils.findIdByName(String.valueOf(((Spinner) rootView.findViewById(R.id.spinner_to)).getSelectedItem()), accounts),
                    transactionType
            );
        }
        dismiss();
    }

    private void onCategoriesLoaded(List<Category> list) {
        // Each emission replaces the array, so later lookups use the newest list.
        categories = list.toArray(new Category[0]);
        // Once categories arrive, the first one is shown as the default, if there is one.
        if (categories.length > 0)
            onItemSelected(categories[0].getName(), PickerDialogFragment.PickerType.CATEGORIES);
    }

    /**
     * Returns true on every path, so all touches are consumed. The picker opens only on ACTION_UP
     * and never in transfer mode, where the row shows a fixed label.
     */
    private boolean onCategoryTouch(View v, MotionEvent event) {
        if (transactionType == TransactionType.TRANSFER)
            return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PickerDialogFragment.newCategoryInstance(categories)
                    .show(getChildFragmentManager(), "category_selector");
            return true;
        }
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        // Each keypad button gets its own KeypadListener, but all of them edit this one display;
        // the button's label decides the action.
        final TextView textPrice = rootView.findViewById(R.id.textCalcHead);
        // add Listeners to the buttons
        rootView.findViewById(R.id.btn0)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn1)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn2)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn3)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn4)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn5)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn6)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn7)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn8)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btn9)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btnDot)
                .setOnClickListener(new KeypadListener(textPrice));
        rootView.findViewById(R.id.btnC)
                .setOnClickListener(new KeypadListener(textPrice));

        boolean onlyPrice = false;
        // These defaults apply only when getArguments() returns null; otherwise the title comes from the
        // bundle and is null if the key was never put.
        String title = "Set Price";
        if (getArguments() != null) {
            onlyPrice = getArguments().getBoolean("priceOnly");
            title = getArguments().getString("title");
        }
        // The confirm button is wired in both modes, and onAmountEntered checks priceOnly again
        // itself.
        rootView.findViewById(R.id.btnChange)
                .setOnClickListener(view -> onAmountEntered(textPrice, rootView, view));

        // Price-only mode hides the type, category and account sections with their dividers and
        // shows the title instead.
        if (onlyPrice) {
            rootView.findViewById(R.id.btnMore).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_accounts).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_category).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_type).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_a).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_b).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_c).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.txtTitle)).setText(title);
        } else {
            rootView.findViewById(R.id.txtTitle).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnMore)
                    .setOnClickListener(view -> onTransferEntered(rootView, textPrice, view));

            final Spinner fromSpinner = rootView.findViewById(R.id.spinner_from);
            final Spinner toSpinner = rootView.findViewById(R.id.spinner_to);
            final ImageView arrowTransfer = rootView.findViewById(R.id.image_transfer);

            // -1 means no preselected account, whether the bundle is missing or lacks the key.
            long initAccount = getArguments() != null ? getArguments().getLong("init_selected_account", -1L) : -1;
            // Observed with the fragment as lifecycle owner, so each new account list refills the
            // spinners while the fragment is active.
            ViewModelProviders.of(this).get(AccountViewModel.class).getAccounts().observe(this, (list) -> populateAccounts(initAccount, rootView, fromSpinner, toSpinner, list));

            final Button btnIncome = rootView.findViewById(R.id.btnIncome);
            final Button btnExpense = rootView.findViewById(R.id.btnExpense);
            final Button btnTransfer = rootView.findViewById(R.id.btnTransfer);

            // Theme colors are resolved once here and captured by the three button lambdas.
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            int colorAccent = typedValue.data;
            TypedValue typedValue2 = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue2, true);
            int colorPrimary = typedValue2.data;

            btnIncome.setOnClickListener(view -> selectIncome(btnExpense, btnTransfer, btnIncome, colorAccent, colorPrimary, fromSpinner, arrowTransfer, view));
            btnExpense.setOnClickListener(view -> selectExpense(btnIncome, btnTransfer, btnExpense, colorAccent, colorPrimary, fromSpinner, arrowTransfer, view));
            btnTransfer.setOnClickListener(view -> selectTransfer(btnExpense, btnIncome, btnTransfer, colorAccent, colorPrimary, fromSpinner, arrowTransfer, view));

            // Assigned before the category observer and the programmatic click, since
            // onItemSelected and selectTransfer read it.
            categoryLayout = rootView.findViewById(R.id.layout_category);
            ViewModelProviders.of(this).get(CategoryViewModel.class).getAllCategories().observe(this, (list) -> onCategoriesLoaded(list));
            categoryLayout.setOnTouchListener((view, event) -> onCategoryTouch(view, event));

            // Must run after the listeners are set. It calls selectExpense, which makes EXPENSE
            // the starting type and applies the button colors. transactionType is null until now,
            // so no category reset happens.
            btnExpense.performClick();
        }
    }

    /**
     * Called by the category picker and internally. The name is mapped to a Category, and nothing
     * changes if the layout is absent or no category matches. Otherwise the icon is tinted with
     * the category's own color.
     */
    @Override
    public void onItemSelected(String value, PickerDialogFragment.PickerType type) {
        Category category = CurrencyLookup.findByName(value, categories);
        if (categoryLayout != null && category != null) {
            ((TextView) categoryLayout.findViewById(R.id.category_text)).setText(value);
            ImageViewCompat.setImageTintList(
                    ((ImageView) categoryLayout.findViewById(R.id.category_image)),
                    ColorStateList.valueOf(category.getColor()));
        }
    }

    /**
     * Dropping the listener releases the parent fragment or activity captured in onAttach.
     */
    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Edits the amount text from keypad labels: "C" resets it to "0", a second dot is ignored, and
     * at most two decimal digits are kept.
     */
    class KeypadListener implements View.OnClickListener {
        final TextView display;

        public KeypadListener(TextView display) {
            this.display = display;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            if (!(v instanceof Button))
                return;

            String currentText = this.display.getText().toString();
            String clickedText = ((Button) v).getText().toString();

            // A bare zero is replaced rather than extended: "0" then "5" gives "5", but "0" then
            // "." keeps the zero and gives "0.". A display of "0." is kept because it contains a
            // dot.
            if (Double.valueOf(currentText) == 0 && !currentText.contains(".") && !clickedText.equals("."))
                currentText = "";

            if (clickedText.equals("C")) {
                this.display.setText("0");
                return;
            } else if (clickedText.equals(".")) {
                if (currentText.contains(".")) {
                    return;
                }
            }
            // "3." splits into just ["3"], so a first decimal digit is allowed ("3.5"). Once the
            // display reads "3.14", further digits are ignored.
            if (currentText.contains(".")) {
                String[] sections = currentText.split("\\.");
                // Check if the decimal place has already had two numbers placed after it
                if (sections.length > 1 && sections[1].length() >= 2) {
                    return;
                }
            }
            // Append tapped #
            this.display.setText(currentText + clickedText);
        }
    }
}
