/*
 * Builds a new finance record, or edits one passed in the intent, from a form whose labels are
 * filled by picker dialogs rather than typed. onCreate wires LiveData observers for categories,
 * accounts and activity items, seeds the date and time with the current moment, and attaches touch
 * listeners that open dialogs; the dialogs report back through onDateSet, onTimeSet,
 * onItemSelected and onAmountEntered. focusedTextView is the shared state telling those callbacks
 * which label to fill, and the year-to-minute fields hold the pending timestamp. save reads the
 * labels back, turns names into ids against the loaded arrays, then inserts or updates through the
 * view model.
 */
package almetix.haze.itsme;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import almetix.haze.itsme.data.CurrencyLookup;
import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountViewModel;
import almetix.haze.itsme.data.db.ActivityItem;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.CategoryViewModel;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.data.db.FinanceViewModel;
import almetix.haze.itsme.data.db.ItemViewModel;
import almetix.haze.itsme.ui.PickerDialogFragment;
import almetix.haze.itsme.ui.TransactionDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This activity allows the user to add a new financial record or edit one
 */
public class NewFinanceRecordActivity extends AppCompatActivity
        implements CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener,
        PickerDialogFragment.PickerListener, TransactionDialog.TransactionListener {

    /**
     * Used by save for insert or update and by the delete menu action; the other two view models
     * only feed the lookup arrays.
     */
    FinanceViewModel recordViewModel;
    CategoryViewModel categoryViewModel;
    AccountViewModel accountViewModel;
    /**
     * Non-null only in edit mode, read from the "financeRecord.edit" extra; save changes this same
     * object in place instead of building a new one.
     */
    private FinanceRecord record = null;
    /**
     * Replaced on every category emission; save and updateLabels convert between names and ids
     * with it, and the category picker is built from it.
     */
    private Category[] categories;
    /**
     * The pending date and time that save combines: month is zero-based as Calendar expects, and
     * hour is on the 24-hour clock even though the label shows 12-hour time.
     */
    private int year, month, day, hour, minute;

    /**
     * Replaced on every account emission; all three account pickers and every name-to-id lookup
     * use it.
     */
    private Account[] accounts;
    /**
     * Target label for the next account-picker or amount-dialog result; each touch handler that
     * opens such a dialog sets it first, because the dialogs themselves report no target.
     */
    private TextView focusedTextView = null;
    /**
     * Starts as EXPENSE to match the layout set in onCreate; it picks which branch save takes and
     * whether onItemSelected recomputes the exchange rate.
     */
    private FinanceRecord.RecordType recordType = FinanceRecord.RecordType.EXPENSE;
    /**
     * Only matters with an edit record: true makes save insert the changed record instead of
     * updating the stored one.
     */
    private boolean saveAsNew = false;


    /**
     * Acts on finger lift only; the dialog's value comes back through onAmountEntered into the fee
     * label. Returning true consumes every touch event, so the text view never runs its own touch
     * handling.
     */
    private boolean onTransactionFeeTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            focusedTextView = findViewById(R.id.textTransactonFee);
            TransactionDialog.newPriceOnly(true, "Set Transaction Fee").show(getSupportFragmentManager(), "mini_calculator");
        }
        return true;
    }

    /**
     * The three select methods take their arguments in different orders, so the color passed must
     * match the position; the selected button gets the dark tint.
     */
    private void selectExpenseType(Button btnExpense, int colorPrimaryDark, Button btnTrasfer, int colorPrimary, Button btnIncome, View b) {
        setTransferLayout(false);
        recordType = FinanceRecord.RecordType.EXPENSE;
        ColorStateList stateList = ColorStateList.valueOf(colorPrimaryDark);
        ViewCompat.setBackgroundTintList(btnExpense, stateList);
        ViewCompat.setBackgroundTintList(btnTrasfer, ColorStateList.valueOf(colorPrimary));
        ViewCompat.setBackgroundTintList(btnIncome, ColorStateList.valueOf(colorPrimary));
    }

    /**
     * Transfer is the only type that shows the from/to, fee and exchange-rate fields.
     */
    private void selectTransferType(Button btnExpense, int colorPrimary, Button btnTransfer, int colorPrimaryDark, Button btnIncome, View b) {
        setTransferLayout(true);
        recordType = FinanceRecord.RecordType.TRANSFER;
        ViewCompat.setBackgroundTintList(btnExpense, ColorStateList.valueOf(colorPrimary));
        ViewCompat.setBackgroundTintList(btnTransfer, ColorStateList.valueOf(colorPrimaryDark));
        ViewCompat.setBackgroundTintList(btnIncome, ColorStateList.valueOf(colorPrimary));
    }

    /**
     * Same hiding of transfer fields as expense; only the stored type and the tints differ.
     */
    private void selectIncomeType(Button btnExpense, int colorPrimary, Button btnTransfer, Button btnIncome, int colorPrimaryDark, View b) {
        setTransferLayout(false);
        recordType = FinanceRecord.RecordType.INCOME;
        ViewCompat.setBackgroundTintList(btnExpense, ColorStateList.valueOf(colorPrimary));
        ViewCompat.setBackgroundTintList(btnTransfer, ColorStateList.valueOf(colorPrimary));
        ViewCompat.setBackgroundTintList(btnIncome, ColorStateList.valueOf(colorPrimaryDark));
    }

    /**
     * Each new category list replaces the array and reapplies the labels, so names that could not
     * be resolved before loading appear once it arrives.
     */
    private void onCategoriesLoaded(List<Category> categories) {
        this.categories = categories.toArray(new Category[]{});
        this.updateLabels();
    }


    /**
     * Same as for categories; account names depend on this array being loaded.
     */
    private void onAccountsLoaded(List<Account> accounts) {
        this.accounts = accounts.toArray(new Account[]{});
        this.updateLabels();
    }

    /**
     * Runs after every category or account emission, so in edit mode it rewrites these labels from
     * the record's ids each time either list changes. Both textAccount and textAccountTo come from
     * the account id because save stores a transfer's receiving account there and its sending
     * account in transactionFrom.
     */
    private void updateLabels() {
        if (record != null) {
            ((TextView) findViewById(R.id.textAccount)).setText(
                    AccountUtils.getNameById(record.getAccountId(), accounts)
            );
            ((TextView) findViewById(R.id.textTitle)).setText(
                    CurrencyLookup.getNameById(record.getCategoryId(), categories)
            );
            ((TextView) findViewById(R.id.textAccountFrom)).setText(
                    AccountUtils.getNameById(record.getTransactionFrom(), accounts)
            );
            ((TextView) findViewById(R.id.textAccountTo)).setText(
                    AccountUtils.getNameById(record.getAccountId(), accounts)
            );
        } else {
            // For a new record, an account name passed by the caller is preselected only when it
            // matches a loaded account, so it may appear only after the accounts list arrives.
            String currentAccountName = getIntent().getStringExtra("financeRecord.currentAccount");
            if (currentAccountName != null && AccountUtils.containsName(currentAccountName, accounts))
                ((TextView) findViewById(R.id.textAccount)).setText(
                        currentAccountName
                );

        }
    }

    /**
     * Preselects the date held by the Calendar given here, which onCreate creates once at startup,
     * not the date last chosen; the choice returns through onDateSet.
     */
    private boolean onDateTouched(Calendar calendar, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(NewFinanceRecordActivity.this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                    .setThemeCustom(R.style.DateTimePickerTheme)
                    .setDoneText("CHANGE")
                    .setCancelText("CANCEL")
                    .show(getSupportFragmentManager(), "CalenderPicker");
        }
        return true;
    }

    /**
     * Like the date picker, the start time comes from the Calendar created at startup; the result
     * returns through onTimeSet.
     */
    private boolean onTimeTouched(Calendar calendar, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            RadialTimePickerDialogFragment builder = new RadialTimePickerDialogFragment()
                    .setOnTimeSetListener(NewFinanceRecordActivity.this)
                    .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
                    .setThemeCustom(R.style.DateTimePickerTheme)
                    .setDoneText("CHANGE")
                    .setCancelText("CANCEL");
            builder.show(NewFinanceRecordActivity.this.getSupportFragmentManager(), "TimePicker");
        }
        return true;
    }

    /**
     * focusedTextView is not set because onItemSelected writes category picks straight to the
     * title label.
     */
    private boolean onCategoryTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PickerDialogFragment.newCategoryInstance(categories).show(getSupportFragmentManager(), "category_selector");
        }
        return true;
    }

    /**
     * The three account handlers share one dialog and tag and differ only in which label they mark
     * as the target.
     */
    private boolean onAccountTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            focusedTextView = findViewById(R.id.textAccount);
            PickerDialogFragment.newAccountInstance(accounts).show(getSupportFragmentManager(), "account_selector");
        }
        return true;
    }

    /**
     * Target is the sending account of a transfer.
     */
    private boolean onAccountFromTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            focusedTextView = findViewById(R.id.textAccountFrom);
            PickerDialogFragment.newAccountInstance(accounts).show(getSupportFragmentManager(), "account_selector");
        }
        return true;
    }

    /**
     * Target is the receiving account of a transfer.
     */
    private boolean onAccountToTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            focusedTextView = findViewById(R.id.textAccountTo);
            PickerDialogFragment.newAccountInstance(accounts).show(getSupportFragmentManager(), "account_selector");
        }
        return true;
    }

    /**
     * The amount returns through onAmountEntered, which writes it into the price label set here.
     */
    private boolean onPriceTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            focusedTextView = findViewById(R.id.textPrice);
            TransactionDialog.newPriceOnly(true, "Set Price").show(getSupportFragmentManager(), "mini_calculator");
        }
        return true;
    }

    /**
     * The close icon leaves without saving anything.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Also called directly from onCreate with a null dialog, so it must not touch the dialog
     * argument. For day 5 and picker month 2 the label reads "05-03-" followed by the year.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // the picker's month is zero-based
        monthOfYear += 1;
        ((TextView) findViewById(R.id.textDate)).setText(
                (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "-" +
                        (monthOfYear < 10 ? "0" + String.valueOf(monthOfYear) : String.valueOf(monthOfYear)) + "-" +
                        year
        );
        // The month is shifted back to zero-based here because save hands it to Calendar.set.
        this.year = year;
        this.month = monthOfYear - 1;
        this.day = dayOfMonth;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        String AM_PM = "AM";
        int displayHour;
        if (hourOfDay >= 12) {
            // The label uses a 12-hour clock while the fields keep 24-hour values. For example, 13
            // becomes "01 PM", 12 stays "12 PM", 9 becomes "09 AM" and 0 becomes "12 AM".
            displayHour = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;
            AM_PM = "PM";
        } else displayHour = hourOfDay == 0 ? 12 : hourOfDay;
        ((TextView) findViewById(R.id.textTime)).setText(
                (displayHour < 10 ? "0" + displayHour : displayHour) + ":" +
                        (minute < 10 ? "0" + minute : minute) + " " + AM_PM
        );
        // Kept on the 24-hour clock so save can pass it to Calendar as-is.
        this.hour = hourOfDay;
        this.minute = minute;
    }

    /**
     * Category picks always go to the title label; account picks go to whichever label the last
     * account handler marked.
     */
    @Override
    public void onItemSelected(String selectedItem, PickerDialogFragment.PickerType pickerType) {
        if (pickerType == PickerDialogFragment.PickerType.CATEGORIES)
            ((TextView) findViewById(R.id.textTitle)).setText(selectedItem);
        else if (pickerType == PickerDialogFragment.PickerType.FINANCIAL_ACCOUNTS) {
            if (focusedTextView != null) focusedTextView.setText(selectedItem);
        }
        // In transfer mode, each pick recomputes the rate from the currencies of the accounts now
        // named in the from and to labels. Any exception from these lookups is only printed, and
        // the rate label keeps its previous text.
        if (recordType == FinanceRecord.RecordType.TRANSFER) {
            try {
                String currencyFrom, currencyTo;
                currencyFrom = AccountUtils.getAccountByName(
                        ((TextView) findViewById(R.id.textAccountFrom)).getText().toString(), accounts
                ).getCurrency();
                currencyTo = AccountUtils.getAccountByName(
                        ((TextView) findViewById(R.id.textAccountTo)).getText().toString(), accounts
                ).getCurrency();
                ((TextView) findViewById(R.id.textExchangeRate)).setText(String.valueOf(CurrencyManager.getInstance().getRate(
                        currencyFrom, currencyTo
                )));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onTransferEntered(double value, long categoryId, long accIdSource, long accIdDest, TransactionDialog.TransactionType type) {

    }

    /**
     * Shared by the price and fee dialogs; the value ends up in whichever label was marked when
     * the dialog opened.
     */
    @Override
    public void onAmountEntered(double value, long categoryId, long accIdSource, long accIdDest, TransactionDialog.TransactionType type) {
        if (focusedTextView != null) focusedTextView.setText(String.valueOf(value));
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "SimpleDateFormat"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_finance_record);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
        // All view models are scoped to this activity, so the observers below end with it.
        recordViewModel = ViewModelProviders.of(this).get(FinanceViewModel.class);
        categoryViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);

        // Both observers run updateLabels, so label filling does not depend on which list arrives
        // first.
        categoryViewModel.getAllCategories().observe(this, this::onCategoriesLoaded);
        accountViewModel.getAccounts().observe(this, this::onAccountsLoaded);



        // Activity titles are offered as suggestions in this field and refreshed on every
        // emission.
        AutoCompleteTextView activityAutoTextView = findViewById(R.id.textAttachedActivitiesAuto);
        ItemViewModel activityViewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
        activityViewModel.getItems().observe(this, activityItems -> populateSuggestions(activityAutoTextView, activityItems));

        // Captured once and shared by the date and time pickers as their preselected values.
        Calendar calendar = Calendar.getInstance();

        // Calling the callbacks directly fills both the labels and the year-to-minute fields with
        // the current moment, so save has a valid timestamp even if no picker is opened.
        onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        onTimeSet(null, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        findViewById(R.id.textDate).setOnTouchListener((v, event) -> onDateTouched(calendar, v, event));
        findViewById(R.id.textTime).setOnTouchListener((v, event) -> onTimeTouched(calendar, v, event));
        findViewById(R.id.textTitle).setOnTouchListener((v, event) -> onCategoryTouched(v, event));
        findViewById(R.id.textAccount).setOnTouchListener((v, event) -> onAccountTouched(v, event));
        findViewById(R.id.textAccountFrom).setOnTouchListener((v, event) -> onAccountFromTouched(v, event));
        findViewById(R.id.textAccountTo).setOnTouchListener((v, event) -> onAccountToTouched(v, event));
        findViewById(R.id.textPrice).setOnTouchListener((v, event) -> onPriceTouched(v, event));
        findViewById(R.id.textTransactonFee).setOnTouchListener((v, event) -> onTransactionFeeTouched(v, event));

        AutoCompleteTextView tagTextView = findViewById(R.id.autoCompleteTextTags);
        ChipGroup tagChipGroup = findViewById(R.id.chipGroupTags);
        // Picking a suggestion adds it as a chip at once.
        tagTextView.setOnItemClickListener((parent, view, position, id) -> onTagSuggestionClicked(tagTextView, tagChipGroup, parent, view, position, id));

        HorizontalScrollView tagChipsScrollView = findViewById(R.id.tagChipsScrollView);

        // Typing a comma or newline ends a tag: "food," becomes the chip "food". Clearing the text
        // runs this watcher again with an empty string, which ends in neither character, so it
        // does not loop.
        tagTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike onTagKey, this path keeps the typed case; save lowercases tags later.
                if (s.toString().endsWith(",") || s.toString().endsWith("\n")) {
                    addTagChip(s.toString().substring(0, s.length() - 1), tagChipGroup);
                    tagTextView.setText("");
                    tagChipsScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }


        });

        // Handles hardware or IME key events that finish a tag; the watcher above covers
        // characters that reach the text itself.
        tagTextView.setOnKeyListener((v, keyCode, event) -> onTagKey(tagTextView, tagChipGroup, tagChipsScrollView, v, keyCode, event));

        // Theme colors are resolved at runtime so the type buttons follow the active theme.
        TypedValue primaryValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, primaryValue, true);
        final int colorPrimary = primaryValue.data;

        TypedValue primaryDarkValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, primaryDarkValue, true);
        final int colorPrimaryDark = primaryDarkValue.data;

        Button btnIncome = findViewById(R.id.btnIncome);
        Button btnExpense = findViewById(R.id.btnExpense);
        Button btnTransfer = findViewById(R.id.btnTransfer);

        // the selected type's button is tinted with the dark color, the others with the primary one
        btnIncome.setOnClickListener(v -> selectIncomeType(btnExpense, colorPrimary, btnTransfer, btnIncome, colorPrimaryDark, v));
        btnExpense.setOnClickListener(v -> selectExpenseType(btnExpense, colorPrimaryDark, btnTransfer, colorPrimary, btnIncome, v));
        btnTransfer.setOnClickListener(v -> selectTransferType(btnExpense, colorPrimary, btnTransfer, colorPrimaryDark, btnIncome, v));

        // Matches the EXPENSE default of recordType, so transfer fields start hidden.
        this.setTransferLayout(false);


        saveAsNew = getIntent().getBooleanExtra("financeRecord.saveAsNew", false);
        // Edit mode starts when this extra holds a record; saveAsNew above then decides between
        // update and insert.
        record = (FinanceRecord) getIntent().getSerializableExtra("financeRecord.edit");
        if (record != null) {

            // The account and category arrays may not be loaded yet here; updateLabels fills these
            // names again once they arrive.
            setTitle("Edit Record");
            ((TextView) findViewById(R.id.textPrice)).setText(String.valueOf(record.getPrice()));
            ((TextView) findViewById(R.id.textAccount)).setText(AccountUtils.getNameById(record.getAccountId(), accounts));
            ((TextView) findViewById(R.id.textTitle)).setText(CurrencyLookup.getNameById(record.getCategoryId(), categories));
            ((TextView) findViewById(R.id.textPayedTo)).setText(record.getPayedTo());
            ((TextView) findViewById(R.id.textNote)).setText(record.getNote());
            ((TextView) findViewById(R.id.textExchangeRate)).setText(String.valueOf(record.getExchangeRate()));
            // performClick runs the type button's listener, so layout, tint and recordType all
            // match the stored type.
            if (record.getType() == FinanceRecord.RecordType.INCOME) {
                btnIncome.performClick();
            } else if (record.getType() == FinanceRecord.RecordType.EXPENSE) {
                btnExpense.performClick();
            } else if (record.getType() == FinanceRecord.RecordType.TRANSFER) {
                // The fee is shown only for transfers, since other types hide its field.
                btnTransfer.performClick();
                ((TextView) findViewById(R.id.textTransactonFee)).setText(String.valueOf(record.getTransactionFee()));

            }

            // The label formats match those written by onTimeSet and onDateSet.
            Date date = new Date(record.getTimestamp());

            ((TextView) findViewById(R.id.textTime)).setText(new SimpleDateFormat("hh:mm a").format(date));
            ((TextView) findViewById(R.id.textDate)).setText(new SimpleDateFormat("dd-MM-yyyy").format(date));

            // The fields are rebuilt from the timestamp so saving without opening a picker keeps
            // the stored date and time.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(record.getTimestamp());

            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

            // Blank stored tags are skipped; addTagChip would also drop them.
            for (String tag : record.getTags()) {
                if (!tag.trim().equals("")) {
                    addTagChip(tag, tagChipGroup);
                }
            }

        }

    }

    /**
     * Acts only on ACTION_DOWN, so a key press adds one chip and not two. The tag is lowercased
     * here, and returning true consumes the comma or enter so it never reaches the text; other
     * keys return false and type normally.
     */
    private boolean onTagKey(AutoCompleteTextView tagTextView, ChipGroup tagChipGroup, HorizontalScrollView tagChipsScrollView, View v, int keyCode, KeyEvent event) {


        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            String tag = tagTextView.getText().toString();
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_COMMA || keyCode == KeyEvent.KEYCODE_ENTER) {
                addTagChip(tag.toLowerCase(), tagChipGroup);
                tagTextView.setText("");
                tagChipsScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu exists only in edit mode, so the delete action below always has a
        // record.
        if (record != null)
            getMenuInflater().inflate(R.menu.new_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deletion goes through the view model and closes the activity right away.
        if (item.getItemId() == R.id.action_delete) {

            recordViewModel.delete(record);
            Toast.makeText(this, "Record deleted !", Toast.LENGTH_SHORT).show();
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Transfers replace the single account, category and payee fields with from/to accounts, fee
     * and exchange rate; each branch sets all six visibilities.
     */
    private void setTransferLayout(boolean isTransfer) {
        if (isTransfer) {
            findViewById(R.id.txtLayoutAccount).setVisibility(View.GONE);
            findViewById(R.id.txtLayoutCategory).setVisibility(View.GONE);
            findViewById(R.id.txtLayoutPayedTo).setVisibility(View.GONE);
            findViewById(R.id.layout_fromto).setVisibility(View.VISIBLE);
            findViewById(R.id.txtLayoutTransFee).setVisibility(View.VISIBLE);
            findViewById(R.id.txtLayoutExchangeRate).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtLayoutAccount).setVisibility(View.VISIBLE);
            findViewById(R.id.txtLayoutCategory).setVisibility(View.VISIBLE);
            findViewById(R.id.txtLayoutPayedTo).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_fromto).setVisibility(View.GONE);
            findViewById(R.id.txtLayoutTransFee).setVisibility(View.GONE);
            findViewById(R.id.txtLayoutExchangeRate).setVisibility(View.GONE);

        }
    }


    /**
     * Any validation failure is thrown as an Exception whose message goes into a Snackbar anchored
     * on the given view, and the activity stays open.
     */
    public void save(View v) {

        try {
            Calendar calendar = Calendar.getInstance();
            // Seconds are set to 0 but milliseconds are not cleared, so the stored timestamp
            // carries the current millisecond part.
            calendar.set(year, month, day, hour, minute, 0);

            // In edit mode the loaded record is reused so its identity goes to update, or to
            // insert when saveAsNew is set.
            FinanceRecord record = this.record == null ? new FinanceRecord() : this.record;

            if (recordType == FinanceRecord.RecordType.TRANSFER) {
                long sendingAccountId = AccountUtils.findIdByName(
                        ((TextView) findViewById(R.id.textAccountFrom)).getText().toString(), accounts
                );
                long receivingAccountId = AccountUtils.findIdByName(
                        ((TextView) findViewById(R.id.textAccountTo)).getText().toString(), accounts
                );
                // -1 is the lookup's not-found result; the two accounts must also differ.
                if (sendingAccountId == -1) throw new Exception("Sending account not found");
                if (receivingAccountId == -1) throw new Exception("Receiving account not found");
                if (receivingAccountId == sendingAccountId)
                    throw new Exception("Can't transfer within same account");
                // A blank or non-numeric rate falls back to 1.0 only when the rate view itself is
                // not VISIBLE; otherwise the save is rejected.
                double exchangeRate = 1.0;
                try {
                    exchangeRate = Double.parseDouble(
                            ((TextView) findViewById(R.id.textExchangeRate)).getText().toString().trim());
                } catch (NumberFormatException ex) {
                    if (findViewById(R.id.textExchangeRate).getVisibility() == View.VISIBLE)
                        throw new Exception("Invalid Exchange Rate");
                }
                // The receiving account goes in accountId and the sending one in transactionFrom,
                // the layout updateLabels reads back.
                record.setExchangeRate(exchangeRate);
                record.setTransactionFrom(sendingAccountId);
                record.setAccountId(receivingAccountId);
                // A blank or non-numeric fee throws NumberFormatException, which the outer catch
                // turns into the Snackbar message.
                record.setTransactionFee(Double.parseDouble(
                        ((TextView) findViewById(R.id.textTransactonFee)).getText().toString()
                ));
            } else {
                // The category name is resolved to an id against the loaded categories.
                long categoryId = CurrencyLookup.getIdByName(
                        ((TextView) findViewById(R.id.textTitle)).getText().toString(), categories
                );
                if (categoryId == -1) throw new Exception("Category not found");
                long accountId = AccountUtils.findIdByName(
                        ((TextView) findViewById(R.id.textAccount)).getText().toString(), accounts
                );
                if (accountId == -1) throw new Exception("Account not found");
                record.setCategoryId(categoryId);
                record.setAccountId(accountId);
                record.setPayedTo(((TextView) findViewById(R.id.textPayedTo)).getText().toString());
            }

            // Chips are read back in display order, lowercased, with blanks dropped: chips "Food"
            // and " " give ["food"].
            ArrayList<String> tags = new ArrayList<>();
            ChipGroup tagChipGroup = findViewById(R.id.chipGroupTags);

            for (int i = 0; i < tagChipGroup.getChildCount(); i++) {
                Chip chip = ((Chip) tagChipGroup.getChildAt(i));
                String tag = chip.getText().toString();
                if (!tag.trim().equals("")) tags.add(tag.toLowerCase());
            }
            record.setTags(tags.toArray(new String[0]));

            record.setNote(((TextView) findViewById(R.id.textNote)).getText().toString());

            // The price must parse as a double; an empty label fails the save.
            record.setPrice(Double.parseDouble(
                    ((TextView) findViewById(R.id.textPrice)).getText().toString()));

            record.setTimestamp(calendar.getTimeInMillis());
            record.setType(recordType);
            // an edited record is updated in place unless it should be stored as a copy
            if (this.record == null || saveAsNew) recordViewModel.insert(record);
            else recordViewModel.update(record);
            // Reached only when nothing threw, so a failed save keeps the form as entered.
            finish();
        } catch (Exception e) {
            Snackbar.make(v, "Invalid record : " + e.getMessage(), Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The chip is removed from the group that owns it; save reads only the chips still present.
     */
    private static void removeChip(ChipGroup parent, Chip chip, View v) {
        parent.removeView(chip);
    }

    /**
     * Blank names are ignored, but there is no duplicate check, so the same tag can appear as
     * several chips.
     */
    private void addTagChip(String tagName, ChipGroup tagChipGroup) {
        if (tagName.trim().equals("")) return;
        Chip chip = new Chip(this);
        chip.setText(tagName);
        chip.setCloseIconVisible(true);
        chip.setClickable(true);
        chip.setCheckable(false);
        tagChipGroup.addView(chip);

        chip.setOnCloseIconClickListener(v -> removeChip(tagChipGroup, chip, v));
    }

    /**
     * The input text is cleared before the chip is added from the adapter's item at the clicked
     * position.
     */
    private void onTagSuggestionClicked(AutoCompleteTextView tagTextView, ChipGroup tagChipGroup, AdapterView<?> parent, View view, int position, long id) {

        tagTextView.setText("");
        addTagChip(parent.getItemAtPosition(position).toString(), tagChipGroup);
    }

    /**
     * The adapter is rebuilt from item titles on every emission; an empty list leaves no
     * suggestions.
     */
    private void populateSuggestions(AutoCompleteTextView activityAutoTextView, List<ActivityItem> activityItems) {

        String[] activities = new String[activityItems.size()];

        for (int i = 0; i < activities.length; i++) {
            activities[i] = activityItems.get(i).getTitle();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.simple_dropdown_item_1line, activities);
        activityAutoTextView.setAdapter(adapter);

    }
}
