/*
 * Binds ActivityItem titles into a RecyclerView, one inflated row with a single TextView per item.
 * setWords supplies the list and redraws every row, while getItemCount caps how many rows appear.
 */
package almetix.haze.itsme.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import almetix.haze.itsme.R;
import almetix.haze.itsme.data.db.ActivityItem;

import java.util.List;

/**
 * Word Adapter is the adapter class for filling in activity items
 * in a recycler view
 */
public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Holds the list reference passed to setWords; it is null until then.
     */
    private List<ActivityItem> words; // Cached copy of activity list items
    /**
     * Nothing in this class changes it, so getItemCount shows at most five rows: 8 items display
     * 5, and 3 items display 3.
     */
    private boolean limited = true;

    public WordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (words != null)
            return limited ? Math.min(5, words.size()) : words.size();
        else return 0;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        bindWord(holder, position);
    }

    /**
     * When words is null getItemCount returns 0, so the fallback text applies only when this is
     * called directly.
     */
    public void bindWord(WordViewHolder holder, int position) {
        if (words != null) {
            ActivityItem current = words.get(position);
            holder.wordView.setText(current.getTitle());
        } else {
            // Covers the case of data not being ready yet.
            holder.wordView.setText("No Word");
        }
    }

    public WordViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.recycler_view_item_activity, parent, false);
        return new WordViewHolder(itemView);
    }

    /**
     * Replaces the list and redraws all rows; the row count is recomputed from the new size.
     */
    public void setWords(List<ActivityItem> activityItems) {
        words = activityItems;
        notifyDataSetChanged();
    }

    class WordViewHolder extends RecyclerView.ViewHolder {
        private final TextView wordView;

        private WordViewHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.textView);
        }
    }
}
