/*
 * A bottom-sheet form that creates or edits a Budget and reports the result to a
 * BudgetEditListener. That listener is the parent fragment or, if there is none, the host context.
 * newInstance passes the budget as an argument, and onViewCreated reads it, treats a missing one
 * as a new budget, fills the fields and wires the buttons. Categories arrive asynchronously from
 * CategoryViewModel and turn the budget's stored tags into chips. The maximum comes back through
 * onAmountEntered and category picks through onItemSelected; saveBudget converts the chips back
 * into stored tags, calls the listener and closes the sheet.
 */
package almetix.haze.itsme.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.CurrencyLookup;
import almetix.haze.itsme.data.db.Budget;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.CategoryViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BudgetEditFragment extends BottomSheetDialogFragment implements PickerDialogFragment.PickerListener, TransactionDialog.TransactionListener {

    /**
     * Null until onViewCreated; after that it holds either the budget being edited or a fresh
     * Budget for a new entry.
     */
    private Budget budget = null;

    private TextView maxField;
    private ChipGroup chipGroup;
    /**
     * Starts empty so that lookups in saveBudget and the category picker work before categories
     * load; setCategories replaces it.
     */
    private Category[] categories = new Category[0];

    /**
     * Set in onAttach and cleared in onDetach. The save and delete handlers call it, so they need
     * the fragment to be attached.
     */
    private BudgetEditListener listener;

    public interface BudgetEditListener
    {
        void onBudgetSaved(Budget budget, boolean isNew);

        void onBudgetDeleted(Budget budget);
    }

    /**
     * A null budget is stored as it is and later puts the form into create mode.
     */
    public static BudgetEditFragment newInstance(Budget budget)
    {
        BudgetEditFragment f=new BudgetEditFragment();
        Bundle b=new Bundle();
        b.putSerializable("editing_budget", budget);
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Expands the sheet fully when it first appears, so the whole form is visible instead of
        // only the collapsed peek height.
        d.setOnShowListener(BudgetEditFragment::expandSheet);
        CategoryViewModel c = ViewModelProviders.of(this).get(CategoryViewModel.class);
        // The fragment itself is the lifecycle owner, so category updates arrive while it is
        // started, and each delivery goes through onCategoriesLoaded to setCategories.
        c.getAllCategories().observe(this,this::onCategoriesLoaded);
        return d;
    }

    private static void expandSheet(DialogInterface d)
    {
        // This id is the sheet container supplied by the Material bottom-sheet dialog; if it is
        // not found, the sheet stays in its default state.
        FrameLayout bottomSheet = ((BottomSheetDialog)d).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet!=null) {
            (BottomSheetBehavior.from(bottomSheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the finance theme layered over the current context, so the form's widgets
        // take that theme's styles.
        LayoutInflater i=inflater.cloneInContext(new ContextThemeWrapper(requireContext(), R.style.AppTheme_Finance));
        return i.inflate(R.layout.fragment_budget_edit, container, false);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (getArguments() != null)
            budget = (Budget) getArguments().getSerializable("editing_budget");
        // Edit mode depends only on whether an argument budget exists; otherwise a new Budget is
        // created, so later code can always write into one.
        final boolean editMode = budget != null;
        if (budget == null) budget = new Budget();
        // The save and remove handlers capture this reference, so they act on this exact object.
        final Budget finalBudget=budget;

        TextView nameField= rootView.findViewById(R.id.textBudgetName);
        maxField= rootView.findViewById(R.id.textBudgetMax);
        TextView currencyField = rootView.findViewById(R.id.textBudgetCurrency);
        Spinner typeSpinner = rootView.findViewById(R.id.spinnerBudgetType);
        chipGroup = rootView.findViewById(R.id.chipGroupItems);
        CheckBox includeAllBox= rootView.findViewById(R.id.checkBoxEverything);



        // The order of these labels sets spinner positions 0 to 3, which the edit branch below and
        // saveBudget both map to MONTHLY, WEEKLY, DAILY and NO_LIMITS; reordering the labels means
        // changing both mappings.
        ArrayAdapter<String> typeSpinnerArrayAdapter = new ArrayAdapter<>(rootView.getContext(), R.layout.item_spinner_largetext,new String[]{"Monthly","Weekly","Daily","No Limits"} );
        typeSpinnerArrayAdapter.setDropDownViewResource(R.layout.item_dropdownlist_singleline);
        typeSpinner.setAdapter(typeSpinnerArrayAdapter);



        if (editMode)
        {
            nameField.setText(budget.getBudgetName());
            // MONTHLY, and any period not tested below, stays at position 0.
            int selectedIndex = 0;
            if (budget.getType() == Budget.BudgetPeriod.WEEKLY) selectedIndex = 1;
            else if (budget.getType() == Budget.BudgetPeriod.DAILY) selectedIndex = 2;
            else if (budget.getType() == Budget.BudgetPeriod.NO_LIMITS) selectedIndex = 3;
            typeSpinner.setSelection(selectedIndex);
            currencyField.setText(budget.getCurrencyCode());
            // String.valueOf gives the double's text, so 250 shows as "250.0", which saveBudget
            // parses back.
            maxField.setText(String.valueOf(budget.getMaxValue()));
            includeAllBox.setChecked(budget.getIncludeEverything());
            // When include-everything is set, the chip group and both add buttons are hidden, in
            // the same way as toggleCategoryVisibility.
            if (budget.getIncludeEverything()) {
                chipGroup.setVisibility(View.GONE);
                rootView.findViewById(R.id.buttonAddCategory).setVisibility(View.GONE);
                rootView.findViewById(R.id.buttonAddTag).setVisibility(View.GONE);
            }
        }else{
            TextView headText=rootView.findViewById(R.id.textHead);
            headText.setText("New Budget");
        }

        // showCalculator consumes every touch, so the field is filled from the calculator and not
        // from typing.
        maxField.setOnTouchListener(this::showCalculator);

        // The currency field follows the same pattern and is filled only by the picker.
        currencyField.setOnTouchListener((v, event) -> BudgetEditFragment.this.showCurrencyPicker(currencyField, v,  event));
        includeAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleCategoryVisibility(rootView, buttonView, isChecked));

        rootView.findViewById(R.id.buttonAddTag).setOnClickListener(v -> showAddTagDialog(rootView, v));

        rootView.findViewById(R.id.buttonAddCategory).setOnClickListener(this::showCategorySelector);
        rootView.findViewById(R.id.buttonSave).setOnClickListener( v -> saveBudget(finalBudget, nameField, typeSpinner, currencyField, includeAllBox, editMode, v));
        // Remove is also wired in create mode, where it hands the unsaved new Budget to the
        // listener.
        rootView.findViewById(R.id.buttonRemove).setOnClickListener(v -> deleteBudget(finalBudget, rootView, v));
    }

    private void deleteBudget(Budget finalBudget, View rootView, View v) {
        // The listener carries out the actual removal; this fragment only reports it, shows a
        // toast and closes.
        listener.onBudgetDeleted(finalBudget);
        Toast.makeText(rootView.getContext(),"Budget deleted !",Toast.LENGTH_LONG).show();
        this.dismiss();
    }

    private void saveBudget(Budget finalBudget, TextView nameField, Spinner typeSpinner, TextView currencyField, CheckBox includeAllBox, boolean editMode, View v) {
        // The maximum comes only from the calculator, so empty text means none was entered yet.
        if (maxField.getText().toString().isEmpty()) {
            Toast.makeText(v.getContext(), "Please set the maximum amount", Toast.LENGTH_SHORT).show();
            return;
        }
        finalBudget.setBudgetName(nameField.getText().toString());
        // Uses the same index mapping as the spinner labels, and position 0 or any other position
        // gives MONTHLY.
        Budget.BudgetPeriod type = Budget.BudgetPeriod.MONTHLY;
        if (typeSpinner.getSelectedItemPosition() == 1) type = Budget.BudgetPeriod.WEEKLY;
        else if (typeSpinner.getSelectedItemPosition() == 2) type = Budget.BudgetPeriod.DAILY;
        else if (typeSpinner.getSelectedItemPosition() == 3) type = Budget.BudgetPeriod.NO_LIMITS;
        finalBudget.setType(type);
        // onAmountEntered fills the field via String.valueOf(double).
        finalBudget.setMaxValue(Double.parseDouble(maxField.getText().toString()));
        finalBudget.setCurrencyCode(currencyField.getText().toString().trim());
        // Category chips are stored as "@<id>", tag chips as lowercase text without '#'
        List<String> tagsList = new ArrayList<>();
        // Example: chips "#food" and "groceries", with a category "Groceries" of id 7, give the
        // tags "food" and "@7". A chip that matches no category is dropped.
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            String val = ((Chip) chipGroup.getChildAt(i)).getText().toString();
            if (!val.trim().equals("")) {
                if (!val.startsWith("#")) {
                    for (Category c : this.categories) {
                        // Only the category name is trimmed; the chip text is compared as it is,
                        // with case ignored.
                        if (c.getName().trim().equalsIgnoreCase(val)) {
                            tagsList.add("@" + String.valueOf(c.getId()));
                            Log.d(getClass().toString(),"Cat Found :"+c.getName());
                            break;
                        }
                    }
                    continue;
                }
                tagsList.add(val.substring(1).toLowerCase());
            }
        }
        finalBudget.setTags(tagsList.toArray(new String[0]));
        finalBudget.setIncludeEverything(includeAllBox.isChecked());
        // isNew is the inverse of editMode, which lets the listener tell an insert from an update.
        listener.onBudgetSaved(finalBudget,!editMode);
        dismiss();
    }

    private void showCategorySelector(View v) {
        // The picked name comes back through onItemSelected.
        PickerDialogFragment f = PickerDialogFragment.newCategoryInstance(this.categories);
        f.show(this.getChildFragmentManager(), "category_selector");
    }

    private void showAddTagDialog(View rootView, View v) {
        MaterialAlertDialogBuilder d = new MaterialAlertDialogBuilder(rootView.getContext());
        d.setTitle("Add New Tag");

        EditText tagEditText = new EditText(rootView.getContext());
        tagEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        tagEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout layout = new LinearLayout(rootView.getContext());
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, rootView.getContext().getResources().getDisplayMetrics());
        layout.setPadding(paddingPx, 0, paddingPx, 0);
        layout.addView(tagEditText);
        d.setView(layout);
        // The typed text gets a "#" prefix, so saveBudget later stores it as a plain tag and does
        // not look it up as a category.
        d.setPositiveButton("Add", (dialog, which) -> addTag(tagEditText, dialog, which));
        d.setNegativeButton("Cancel", BudgetEditFragment::dismissDialog);
        d.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        // Cancelling closes only this small tag dialog; the sheet stays open.
        dialog.cancel();
    }

    private void addTag(EditText editText, DialogInterface dialog, int which)
    {
        addChip("#" + editText.getText().toString(), chipGroup);
    }

    /**
     * Only visibility changes here; existing chips stay in the group and saveBudget still converts
     * them into tags.
     */
    private void toggleCategoryVisibility(View rootView, CompoundButton buttonView, boolean isChecked) {
        chipGroup.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.buttonAddCategory).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.buttonAddTag).setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Returning true consumes every touch, and acting only on ACTION_UP opens one picker per tap
     * rather than one on each down and up event.
     */
    private boolean showCurrencyPicker(final TextView currencyField, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            com.a.a.b picker = com.a.a.b.b("Select Currency");
            picker.a((name, code, symbol, drawable) -> setCurrency(picker, currencyField, code, name, symbol, drawable));
            picker.a(BudgetEditFragment.this.getChildFragmentManager(), "CURRENCY_PICKER");
        }
        return true;
    }

    private static void setCurrency(com.a.a.b picker, TextView currencyField, String code, String name, String symbol, int drawable)
    {
        picker.a();
        // Only the currency code is kept; the name, symbol and drawable are ignored.
        currencyField.setText(code);
    }

    private boolean showCalculator(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Shown on the child fragment manager, and the entered amount comes back through
            // onAmountEntered.
            TransactionDialog f= TransactionDialog.newPriceOnly(true, "Set Budget");
            f.show(BudgetEditFragment.this.getChildFragmentManager(), "mini_calculator");
        }
        return true;
    }

    @Override
    public void onAmountEntered(double amount, long categoryId, long accIdSource, long accIdDest, TransactionDialog.TransactionType type) {
        // Apart from the edit-mode prefill, this is the only writer of the field, so its text is
        // always a String.valueOf(double) that saveBudget can parse.
        maxField.setText(String.valueOf(amount));
    }

    /**
     * Transfers are ignored here; only onAmountEntered updates the form.
     */
    @Override
    public void onTransferEntered(double amount, long categoryId, long accIdSource, long accIdDest, TransactionDialog.TransactionType type) {

    }

    @Override
    public void onItemSelected(String selectedValue, PickerDialogFragment.PickerType type) {
        // A chip is added only when CurrencyLookup.findByName finds the selected value among the
        // loaded categories. Otherwise the selection is ignored.
        if (CurrencyLookup.findByName(selectedValue, this.categories)!=null)

            addChip(selectedValue, chipGroup);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // Whichever of the parent fragment or the context is used must implement
        // BudgetEditListener, or the cast throws ClassCastException at attach time.
        if (parent!=null) listener= (BudgetEditListener) parent;
        else listener= (BudgetEditListener) context;
    }

    @Override
    public void onDetach() {
        // Dropped so that the detached fragment holds no reference to its host.
        listener=null;
        super.onDetach();
    }

    private static void removeChip(ChipGroup g,Chip chip,View v)
    {
        g.removeView(chip);
    }

    private void addChip(String str, final ChipGroup g) {
        // Creating a chip needs a context, so after detach this call does nothing.
        if (getContext() == null) return;
        // saveBudget matches and stores the lowercased text, so the user's original case is not
        // kept; blank text adds no chip.
        final String str2 = str.toLowerCase();
        if (str2.trim().equals("")) return;
        Chip chip = new Chip(this.getContext());
        chip.setText(str2);
        chip.setCloseIconVisible(true);
        chip.setClickable(true);
        chip.setCheckable(false);
        g.addView(chip);
        // The close icon removes only this chip from its group.
        chip.setOnCloseIconClickListener(v -> removeChip(g, chip, v));
    }



    /**
     * LiveData delivers a List, while the rest of the fragment works on an array.
     */
    private void onCategoriesLoaded(List<Category> categories)
    {
        setCategories(categories.toArray(new Category[0]));
    }

    private void setCategories(Category[] categories)
    {
        this.categories = categories;

        if (budget != null && budget.getTags() != null) {
            String str;
            for (String tag : budget.getTags()) {
                if (tag.trim().equals("")) continue;
                if (tag.startsWith("@")) {
                    // Looks the name up in the array just delivered, so this step must run after
                    // the categories are assigned.
                    str = CurrencyLookup.getNameById(Long.parseLong(tag.substring(1)), categories);
                } else str = ("#" + tag);
                addChip(str, chipGroup);
            }
        }

        // Adding chips changes the sheet's height, so the sheet is expanded again; if there is no
        // dialog yet, requireNonNull throws and the exception is only printed.
        try
        {
            Dialog d = getDialog();
            Objects.requireNonNull(d);
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                (BottomSheetBehavior.from(bottomSheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
