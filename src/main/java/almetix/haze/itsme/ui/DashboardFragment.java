/*
 * Dashboard screen that lists items from ItemViewModel in a RecyclerView and has a floating button
 * that opens NewFinanceRecordActivity. onCreateView inflates the layout and keeps the root view.
 * onActivityCreated runs after it, finds the list and the button in that view, and starts
 * observing both view models.
 */
package almetix.haze.itsme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import almetix.haze.itsme.NewFinanceRecordActivity;
import almetix.haze.itsme.R;
import almetix.haze.itsme.data.db.FinanceViewModel;
import almetix.haze.itsme.data.db.ItemViewModel;

import java.util.Arrays;
import java.util.List;

public class DashboardFragment extends Fragment {
    private ItemViewModel itemViewModel;

    private View rootView;

    public static DashboardFragment newInstance() {

        return new DashboardFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated needs it after this method returns.
        rootView=inflater.inflate(R.layout.fragment_dashboard, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_activities);
        final WordAdapter adapter = new WordAdapter(this.getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        rootView.findViewById(R.id.fabDashboard).setOnClickListener(this::openNewRecord);


        // The view model is scoped to this fragment, so it outlives a recreation of the fragment's
        // view.
        itemViewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
        // The adapter receives each item list update while this fragment's view is active.
        itemViewModel.getItems().observe(getViewLifecycleOwner(), adapter::setWords);

        FinanceViewModel f = ViewModelProviders.of(this).get(FinanceViewModel.class);
        // Finance records are only printed to standard output as a nested array string; nothing on
        // screen uses them.
        f.getAllRecords().observe(getViewLifecycleOwner(),DashboardFragment::logList);


    }


    private static void logList(List<?> b)
    {
        System.out.println(Arrays.deepToString(b.toArray()));
    }

    private void openNewRecord(View view) {
        Intent intent =new Intent(getContext(),NewFinanceRecordActivity.class);
        this.startActivityForResult(intent,1);
    }
}
