/*
 * Shows each Budget as a card in a RecyclerView, with a progress bar of spent against maximum, a
 * line of tags and an edit button. setBudgets replaces the list and redraws every row.
 * setCategories supplies the array used to turn "@id" tags into category names. enableCompactMode
 * switches later binds to a bare name-and-bar card. Tapping edit opens a BudgetEditFragment for
 * that budget through the fragment manager given to the constructor.
 */
package almetix.haze.itsme.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.CurrencyLookup;
import almetix.haze.itsme.data.FormatUtils;
import almetix.haze.itsme.data.db.Budget;
import almetix.haze.itsme.data.db.Category;

import java.util.List;

public class BudgetAdapter extends RecyclerView.Adapter
{
    class BudgetViewHolder extends RecyclerView.ViewHolder
    {
        MaterialCardView card;
        TextView nameView;
        TextView detailsView;
        TextView belowView;
        ProgressBar progressBar;
        Button editButton;

        BudgetViewHolder(View itemView) {
            super(itemView);
            card = (MaterialCardView)itemView;
            nameView = itemView.findViewById(R.id.textBudgetName);
            detailsView = itemView.findViewById(R.id.textBudgetDetails);
            belowView = itemView.findViewById(R.id.textBelow);
            progressBar = itemView.findViewById(R.id.progressBudget);
            editButton = itemView.findViewById(R.id.buttonEdit);
        }
    }

    private LayoutInflater inflater;
    private List<Budget> budgets;
    /**
     * Null until setCategories is called; until then category tags show as "#unloaded category".
     */
    private Category[] categories;
    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Read on every bind; set only through enableCompactMode and never cleared in this class.
     */
    private boolean compact = false;

    public BudgetAdapter(Context context, androidx.fragment.app.FragmentManager fragmentManager) {

        this.fragmentManager = fragmentManager;
        this.inflater = LayoutInflater.from(context);
    }

    private void openBudgetEditor(int position, View v)
    {
        BudgetEditFragment.newInstance(budgets.get(position)).show(fragmentManager, "budget_edit_fragment");
    }

    @Override
    public int getItemCount() {
        // The list is null before the first setBudgets call, which shows as an empty list.
        if (budgets==null) return 0;
        return budgets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBudgetHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBudget((BudgetViewHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindBudget(BudgetViewHolder holder, final int position) {
        if (budgets == null) return;
        Budget b=budgets.get(position);
        // Budgets hold doubles but ProgressBar takes ints, so both values are scaled by ten to
        // keep one decimal: a max of 150.5 and a current of 42.37 become 1505 and 423, with the
        // cast dropping the rest.
        holder.progressBar.setMax((int)(b.getMaxValue()*10));
        holder.progressBar.setProgress((int)(b.getCurrentValue()*10));
        holder.nameView.setText(b.getBudgetName());
        // Both branches set every property the other one changes, so a recycled holder never keeps
        // settings from an earlier bind.
        if (compact) {
            holder.nameView.setTextSize(14);
            holder.detailsView.setVisibility(View.GONE);
            holder.belowView.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.card.setCardElevation(0);
            FormatUtils.setMargins(holder.card,0,0,0,0);
        }
        else {
            holder.nameView.setTextSize(18);
            holder.detailsView.setVisibility(View.VISIBLE);
            holder.belowView.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            // Elevation of 3dp and margins of 8dp are converted to pixels for the current screen
            // density.
            float e=FormatUtils.dimensionToPixels(holder.card.getContext(), TypedValue.COMPLEX_UNIT_DIP, 3);
            holder.card.setCardElevation(e);
            int m= (int) FormatUtils.dimensionToPixels(holder.card.getContext(), TypedValue.COMPLEX_UNIT_DIP, 8);
            FormatUtils.setMargins(holder.card,m,m,m,m);
            StringBuilder tagBuilder = new StringBuilder();
            // Builds a space-separated hashtag line: tags "food" and "@7", with category 7 named
            // "Groceries", give " #food #groceries".
            for (String tag : b.getTags()) {
                // Tags starting with "@" hold a category id
                if (tag.startsWith("@")) {
                    if (categories==null) tag = " #unloaded category";
                    else {
                        tagBuilder.append(" #");
                        // Expects "@" followed by a decimal id, the form BudgetEditFragment
                        // writes; any other text after "@" makes Long.valueOf throw
                        // NumberFormatException.
                        tag = CurrencyLookup.getNameById(Long.valueOf(tag.substring(1)), categories).toLowerCase();
                    }
                }else
                    tagBuilder.append(" #");


                tagBuilder.append(tag);
            }
            String below= b.getType().toString()+"\n"+FormatUtils.formatAmount(b.getCurrentValue())+" / "+FormatUtils.formatAmount(b.getMaxValue())+' '+ b.getCurrencyCode();
            holder.detailsView.setText(tagBuilder.toString());
            holder.belowView.setText(below);
            // The lambda captures this bind's position, so the editor opens the budget at that
            // index.
            holder.editButton.setOnClickListener(v -> openBudgetEditor(position, v));
        }
    }

    public void setBudgets(List<Budget> budgets) {
        this.budgets = budgets;
        System.out.println("budget data changed "+budgets.size());
        this.notifyDataSetChanged();
    }

    public void setCategories(Category[] categories){
        // Does not notify the adapter, so rows show the new names only when they are next bound,
        // for example after setBudgets.
        this.categories = categories;
    }

    public BudgetViewHolder createBudgetHolder(ViewGroup parent, int viewType) {
        return new BudgetViewHolder(this.inflater.inflate(R.layout.item_finance_budget, parent, false));
    }

    void enableCompactMode()
    {
        // Affects only binds that happen afterwards; rows already on screen keep their layout
        // until they are rebound.
        this.compact = true;
    }
}
