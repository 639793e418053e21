/*
 * Provides one Room database named "its_me_database" for the whole process, built on first request
 * under a class lock and exposing DAOs that Room generates. Whenever a schema change has no
 * migration, the existing tables are dropped and recreated. Each time the database is opened, a
 * background task wipes and reinserts sample activities and adds default categories when the
 * category table is empty.
 */
package almetix.haze.itsme.data.db;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

public abstract class ItsMeRoomDatabase extends RoomDatabase {

    /**
     * volatile lets other threads see the fully built instance once the locked block assigns it.
     */
    private static volatile ItsMeRoomDatabase instance;

    public static ItsMeRoomDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (ItsMeRoomDatabase.class) {
                // Checked again inside the lock so two threads racing past the first check build
                // only one database.
                if (instance == null)
                    instance = Room.databaseBuilder(context.getApplicationContext(), ItsMeRoomDatabase.class, "its_me_database")
                            .fallbackToDestructiveMigration()
                            .addCallback(roomCallback)
                            .build();
            }
        }
        return instance;
    }

    private static RoomDatabase.Callback roomCallback = new RoomDatabase.Callback() {
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            super.onOpen(db);

            // Runs the seeding off the main thread, since Room rejects queries on the main thread
            // by default.
            new PopulateDbAsyncTask(instance).execute();
        }
    };

    public abstract ActivityDao getActivityDao();

    public abstract FinanceRecordDao getFinanceRecordDao();

    public abstract CategoryDao getCategoryDao();

    public abstract AccountDao getAccountDao();

    public abstract BudgetDao getBudgetDao();

    // Seeds sample activities and, if missing, the default categories
    private static class PopulateDbAsyncTask extends AsyncTask<Void, Void, Void> {

        private final ActivityDao activityDao;
        private final CategoryDao categoryDao;

        /**
         * The DAOs are fetched once when the task is created and used later on the background
         * thread.
         */
        PopulateDbAsyncTask(ItsMeRoomDatabase database) {
            activityDao = database.getActivityDao();
            categoryDao = database.getCategoryDao();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Activities are wiped and the six samples are inserted again every time this task runs.
            activityDao.deleteAll();
            activityDao.insert(new ActivityItem("Hello World !"));
            activityDao.insert(new ActivityItem("Had a grate day"));
            activityDao.insert(new ActivityItem("Hah ! First Lecture"));
            activityDao.insert(new ActivityItem("Pizza Time :)"));
            activityDao.insert(new ActivityItem("Got monthly salary"));
            activityDao.insert(new ActivityItem("What to do now ?"));

            // Read after the activities are reset, so the category check does not depend on them.
            List<Category> categories = categoryDao.getAll();
            // Defaults are added only into an empty table, so existing categories are never touched.
            if (categories.isEmpty()) {
                // parseColor turns each hex string into the ARGB int stored with the category.
                categoryDao.insert(new Category("General", Color.parseColor("#90a4ae")));
                categoryDao.insert(new Category("Travel & Transport", Color.parseColor("#4fc3f7")));
                categoryDao.insert(new Category("Work & Office", Color.parseColor("#a1887f")));
                categoryDao.insert(new Category("Life Style", Color.parseColor("#81c784")));
                categoryDao.insert(new Category("Food & Drink", Color.parseColor("#ef5350")));
                categoryDao.insert(new Category("Fun & Entertainment", Color.parseColor("#ab47bc")));
                categoryDao.insert(new Category("Vehicle & Insurance", Color.parseColor("#fff176")));
            }
            return null;
        }
    }

}
