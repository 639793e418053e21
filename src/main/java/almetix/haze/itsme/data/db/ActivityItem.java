/*
 * Holds an activity's title, description, timestamp and int id. Each new instance takes its id
 * from a static counter, which setId can overwrite, as the DAO does when reading rows.
 */
package almetix.haze.itsme.data.db;

/**
 * Defines an Activity Item which will later be added to Database.
 */
public class ActivityItem {
    /**
     * Shared by every instance and set to 0 when the class loads, so its ids start again from 0 in
     * each new process.
     */
    private static int idCounter = 0;
    private String title;
    private String description;
    private long timestamp;
    private int id;

    public ActivityItem(String title) {
        this.title = title;
        this.id = idCounter++;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getId() {
        return id;
    }
}
