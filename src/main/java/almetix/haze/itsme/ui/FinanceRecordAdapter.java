/*
 * Binds finance records into RecyclerView rows, resolving account names and currency symbols and
 * category names and colours from lists supplied separately. Records, categories and accounts
 * arrive through three setters, each replacing its list and rebinding every row. A transfer's
 * title, colour and amount depend on the selected account id: neutral on the all view, green and
 * converted by the exchange rate for the receiving account, red with any fee for the sending
 * account. The row count can be capped, and row clicks are reported by adapter position to an
 * OnItemClickListener, with getRecord mapping a position back to its record.
 */
package almetix.haze.itsme.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.CurrencyLookup;
import almetix.haze.itsme.data.FormatUtils;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.FinanceRecord;

import java.util.List;

public class FinanceRecordAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private List<FinanceRecord> records;
    private List<Category> categories;
    private List<Account> accounts;
    private OnItemClickListener itemClickListener;
    /**
     * -1 means no limit. For example, with 12 records and a limit of 5, getItemCount returns 5.
     */
    private int maxItems = -1;
    int greenColor;
    /**
     * -1 means no account filter. Changing it does not rebind, so the new value applies from the
     * next bind.
     */
    private long selectedAccountId = -1;

    public FinanceRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Resolved once here and reused for every green amount.
        greenColor = context.getResources().getColor(R.color.colorGreenPrimary);
    }

    @Override
    public int getItemCount() {
        // No records yet means an empty list, whatever the cap.
        if (records == null) return 0;
        return maxItems == -1 ? records.size() : Math.min(records.size(), maxItems);
    }

    public void setSelectedAccountId(long accountId) {
        selectedAccountId = accountId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createRecordViewHolder.
        bindRecord((RecordViewHolder) holder,position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @SuppressLint("SetTextI18n")
    public void bindRecord(RecordViewHolder holder, int position) {
        if (records == null) return;
        FinanceRecord record = records.get(position);
        // Without accounts or categories the holder is left as it was, and each list's arrival
        // binds the rows again. Recycled rows therefore keep their earlier content until then.
        if (this.accounts == null || this.categories == null) return;
        // Converted to an array on each bind, the form the AccountUtils lookups take.
        Account[] accounts = this.accounts.toArray(new Account[0]);
        String accountName = AccountUtils.getNameById(record.getAccountId(), accounts);

        // In a transfer, getAccountId is the receiving account and getTransactionFrom is the
        // sending one, as the tags line below shows.
        if (record.getType() == FinanceRecord.RecordType.TRANSFER) {

            String sourceAccountName = AccountUtils.getNameById(record.getTransactionFrom(), accounts);
            holder.accountView.setText("TRANSFER");
            // The shown direction and amount depend on which account tab is selected
            if (selectedAccountId < 0) {
                holder.titleView.setText("Transaction");
                holder.priceView.setTextColor(Color.GRAY);
                String fee_text = "";
                // A non-zero fee is appended after the amount with a "+" and its own formatted
                // value.
                if (record.getTransactionFee() != 0) fee_text = "+" + FormatUtils.formatAmount(record.getTransactionFee());
                holder.priceView.setText(AccountUtils.getCurrencySymbolById(record.getTransactionFrom(), accounts) + " " + FormatUtils.formatAmount(record.getPrice()) + fee_text);
            } else if (selectedAccountId == record.getAccountId()){
                holder.titleView.setText("Transaction from " + sourceAccountName);
                holder.priceView.setTextColor(greenColor);
                // The receiving side shows the converted amount; for example, price 100 with rate
                // 0.9 shows 90 in the receiving account's currency.
                holder.priceView.setText(AccountUtils.getCurrencySymbolById(record.getAccountId(), accounts) + " " + FormatUtils.formatAmount(record.getPrice() * record.getExchangeRate()));
            } else if (selectedAccountId == record.getTransactionFrom()) {
                holder.titleView.setText("Transaction to " + accountName);
                holder.priceView.setTextColor(Color.RED);
                String fee_text = "";
                if (record.getTransactionFee() != 0) fee_text = "+" + FormatUtils.formatAmount(record.getTransactionFee());
                holder.priceView.setText(AccountUtils.getCurrencySymbolById(record.getTransactionFrom(), accounts) + " " + FormatUtils.formatAmount(record.getPrice()) + fee_text);
            }
            // Transfers always get this fixed grey tint; other records take their category's
            // colour.
            ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(Color.parseColor("#90a4ae")));
            holder.tagsView.setText(AccountUtils.getNameById(record.getTransactionFrom(), accounts) + " to " + AccountUtils.getNameById(record.getAccountId(), accounts));
            holder.tagsView.setVisibility(View.VISIBLE);
        } else {
            // When the category is not found the title is blanked, but the icon keeps whatever
            // tint the holder last had.
            Category category = CurrencyLookup.findById(record.getCategoryId(), this.categories);
            if (category != null) {
                holder.titleView.setText(category.getName());
                ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(category.getColor()));
            } else {
                holder.titleView.setText("");
            }

            // Unlike transfers, the raw price is joined to the symbol here without
            // FormatUtils.formatAmount.
            holder.priceView.setText(AccountUtils.getCurrencySymbolById(record.getAccountId(), accounts) + " " + record.getPrice());
            if (record.getType() == FinanceRecord.RecordType.EXPENSE) {
                holder.priceView.setTextColor(Color.RED);
            } else {
                holder.priceView.setTextColor(greenColor);
            }
            holder.accountView.setText(AccountUtils.getNameById(record.getAccountId(), accounts));

            String tags = "";
            // Example: payee "Shop" and tags ["food", " "] give " •Shop #food"; the blank tag is
            // skipped, and an empty result hides the tags view.
            if (!record.getPayedTo().trim().equals("")) tags += " •" + record.getPayedTo();
            for (String tag: record.getTags()) {
                if (!tag.trim().equals("")) tags += " #" + tag;
            }
            if (tags.equals("")) holder.tagsView.setVisibility(View.GONE); else holder.tagsView.setVisibility(View.VISIBLE);
            holder.tagsView.setText(tags);
            holder.accountView.setText(accountName);
        }
        // Time and note are bound for every record type; a note that is only whitespace hides its
        // view.
        holder.timeView.setText(FormatUtils.formatRelativeDate(record.getTimestamp()));
        holder.noteView.setText(record.getNote());
        if (record.getNote().trim().equals("")) holder.noteView.setVisibility(View.GONE);
        else holder.noteView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the list and rebinds everything; null leaves the adapter empty.
     */
    public void setRecords(List<FinanceRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_financial_record, parent, false);
        return new RecordViewHolder(view);
    }

    public void setMaxItems(int size) {
        maxItems = size;
    }

    /**
     * The accounts list is the last one bindRecord waits for before filling rows.
     */
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView priceView;
        TextView tagsView;
        TextView accountView;
        TextView titleView, timeView, noteView;

        RecordViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.textTitle);
            noteView = itemView.findViewById(R.id.textNote);
            tagsView = itemView.findViewById(R.id.textTags);
            timeView = itemView.findViewById(R.id.textTime);
            priceView = itemView.findViewById(R.id.textPrice);
            accountView = itemView.findViewById(R.id.textAccount);
            iconView = itemView.findViewById(R.id.category_image);
        }

        @Override
        public void onClick(View view) {
            // The listener is called without a null check, so it must be set before any row can be
            // clicked.
            itemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Indexes the full record list, not the capped count. It returns null when there are no
     * records or the position is past the end.
     */
    public FinanceRecord getRecord(int position) {
        if (this.records == null || this.records.size() <= position) return null;
        return this.records.get(position);
    }
}
