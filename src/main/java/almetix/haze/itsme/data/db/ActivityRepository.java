package almetix.haze.itsme.data.db;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * ActivityRepository exposes the stored activities from the database.
 */
public class ActivityRepository {

    private ActivityDao dao;
    private LiveData<List<ActivityItem>> activities;

    ActivityRepository(Application application) {
        ItsMeRoomDatabase db = ItsMeRoomDatabase.getDatabase(application);
        dao = db.getActivityDao();
        // Fetched once; getActivities returns this same LiveData to every caller.
        activities = dao.getActivities();
    }

    LiveData<List<ActivityItem>> getActivities() {
        return activities;
    }
}
