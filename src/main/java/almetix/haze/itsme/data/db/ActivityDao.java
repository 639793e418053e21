package almetix.haze.itsme.data.db;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * ActivityDao defines actions to be performed on Activity table.
 *
 * @see ActivityItem
 */
public interface ActivityDao {
    void deleteAll();

    void insert(ActivityItem activityItem);

    /**
     * Ordered by title ascending, as ActivityDaoImpl queries it.
     */
    LiveData<List<ActivityItem>> getActivities();
}
