package almetix.haze.itsme.data.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Loads the activity LiveData once in the constructor, and every getItems caller shares that same
 * observable list.
 */
public class ItemViewModel extends AndroidViewModel {

    private ActivityRepository repository; //Defines our repository which will fetch data from the activity table
    private LiveData<List<ActivityItem>> items; //LiveData list of the user activities (Based on our query)

    public ItemViewModel(Application application) {
        super(application);

        this.repository = new ActivityRepository(application);
        this.items = this.repository.getActivities();
    }

    public LiveData<List<ActivityItem>> getItems() {
        return this.items;
    }
}
