/*
 * A bottom sheet lists either categories or accounts, whichever array its factory stored in the
 * arguments. Clicking a row sends the row's shown name and the list kind to a PickerListener,
 * which is the parent fragment when nested and otherwise the host activity, then closes the sheet.
 * The sheet is inflated under the finance theme. Its add button only opens a "coming soon" alert.
 */
package almetix.haze.itsme.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.features.Feature;
import almetix.haze.itsme.features.FeatureMessages;

public class PickerDialogFragment extends BottomSheetDialogFragment {

    /**
     * Resolved in onAttach and cleared in onDetach; a host that does not implement PickerListener
     * makes the cast throw.
     */
    private PickerListener listener;
    private Category[] categories;
    private Account[] accounts;

    /**
     * Only one of the two arrays is set, and that choice decides the kind of list and the
     * PickerType reported. They travel in the arguments, so a recreated picker still has them.
     */
    static public PickerDialogFragment newCategoryInstance(Category[] categories) {
        PickerDialogFragment fragment = new PickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("categories", categories);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mirror of newCategoryInstance for accounts; the category key stays unset, so it reads back
     * as null.
     */
    static public PickerDialogFragment newAccountInstance(Account[] accounts) {
        PickerDialogFragment fragment = new PickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("accounts", accounts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist, so the picker has to come from one of the factories; the key
        // that was not stored reads back as null.
        categories = (Category[]) getArguments().getSerializable("categories");
        accounts = (Account[]) getArguments().getSerializable("accounts");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cloned inflater wraps the context in the finance theme, so the sheet's views are
        // styled by AppTheme_Finance whatever the host's theme is.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(requireContext(), R.style.AppTheme_Finance));
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            listener = (PickerListener) parentFragment;
        } else {
            listener = (PickerListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.Adapter adapter = null;
        // Categories win when both are set; with neither, no adapter is set and the list stays
        // empty.
        if (this.categories != null) {
            adapter = new PickerItemAdapter(this.categories);
            list.setAdapter(adapter);
        }
        else if (this.accounts != null) {
            adapter = new PickerItemAdapter(this.accounts);
            list.setAdapter(adapter);
        }
        // If the layout has no add button, the failure is printed and the list still works.
        try {
            getView().findViewById(R.id.buttonAdd).setOnClickListener(button -> onAddClick(button));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onAddClick(View view) {
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(FeatureMessages.getInstance().getComingSoonMessage())
                .setMessage(FeatureMessages.getInstance().getUnavailableMessage(Feature.multipleCategories))
                .setPositiveButton("OK", null).show();
    }

    @Override
    public void onDetach() {
        // Clearing the listener first makes any later row click a no-op, and the sheet then stays
        // open.
        listener = null;
        super.onDetach();
    }

    public enum PickerType {
        CATEGORIES,
        FINANCIAL_ACCOUNTS
    }

    public interface PickerListener {
        void onItemSelected(String name, PickerType type);
    }

    /**
     * Only one of its two arrays is filled, by the constructor used; that choice decides the row
     * count and how rows are bound.
     */
    private class PickerItemAdapter extends RecyclerView.Adapter {

        private Category[] categories;
        private Account[] accounts;

        PickerItemAdapter(Category[] categories) {
            this.categories = categories;
        }

        PickerItemAdapter(Account[] accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getItemCount() {
            // Counts whichever array was given, and is 0 if neither was.
            return this.categories != null ? this.categories.length : (this.accounts != null ? this.accounts.length : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PickerItemViewHolder) holder,position);
        }

        public void bindItem(PickerItemViewHolder vh, int position) {
            if (this.categories != null) {
                vh.titleView.setText(this.categories[position].getName());
                // Only category rows get a tinted icon; account rows keep the icon as the layout
                // defines it.
                ImageViewCompat.setImageTintList(vh.iconView, ColorStateList.valueOf(this.categories[position].getColor()));
            } else if (this.accounts != null) {
                vh.titleView.setText(this.accounts[position].getName());
            }
        }

        public PickerItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new PickerItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
    }

    private class PickerItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView iconView;

        PickerItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_list_dialog_item, parent, false));
            titleView = this.itemView.findViewById(R.id.text);
            iconView = this.itemView.findViewById(R.id.category_image);
            // Set once per holder; the handler reads the holder's current title, so recycled rows
            // report their latest content.
            this.itemView.setOnClickListener(view -> onItemClick(view));
        }

        /**
         * Reports the shown name, not an id or position, and takes the kind from the outer
         * fragment's arrays. The sheet is dismissed only when a listener is attached.
         */
        private void onItemClick(View view) {
            if (listener != null) {
                if (categories != null) {
                    listener.onItemSelected(titleView.getText().toString(), PickerType.CATEGORIES);
                } else if (accounts != null) {
                    listener.onItemSelected(titleView.getText().toString(), PickerType.FINANCIAL_ACCOUNTS);
                }
                PickerDialogFragment.this.dismiss();
            }
        }
    }
}
