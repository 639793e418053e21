package almetix.haze.itsme.data.db;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

public abstract class ItsMeRoomDatabase extends RoomDatabase {

    private static volatile ItsMeRoomDatabase instance;

    public static ItsMeRoomDatabase getDatabase(final Context context) {
        // The volatile field plus a second check inside the lock ensure only one database is built
        // across threads.
        if (instance == null) {
            synchronized (ItsMeRoomDatabase.class) {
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

            // Runs on a background thread because Room rejects queries on the main thread by
            // default.
            new PopulateDbAsyncTask(instance).execute();
        }
    };

    public abstract ActivityDao getNoteDao();

    public abstract FinanceRecordDao getAccountDao();

    public abstract CategoryDao getCategoryDao();

    public abstract AccountDao getSettingsDao();

    public abstract BudgetDao getRecordDao();

    // Seeds sample notes and, if missing, the default categories
    private static class PopulateDbAsyncTask extends AsyncTask<Void, Void, Void> {

        private final ActivityDao noteDao;
        private final CategoryDao categoryDao;

        PopulateDbAsyncTask(ItsMeRoomDatabase instance) {
            noteDao = instance.getNoteDao();
            categoryDao = instance.getCategoryDao();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Notes are wiped and the six samples are inserted again every time this task runs.
            noteDao.deleteAll();
            noteDao.insert(new ActivityItem("Hello World !"));
            noteDao.insert(new ActivityItem("Had a grate day"));
            noteDao.insert(new ActivityItem("Hah ! First Lecture"));
            noteDao.insert(new ActivityItem("Pizza Time :)"));
            noteDao.insert(new ActivityItem("Got monthly salary"));
            noteDao.insert(new ActivityItem("What to do now ?"));

            List<Category> categories = categoryDao.getAll();
            // Defaults are added only into an empty table, so existing categories are never touched.
            if (categories.isEmpty()) {
                categoryDao.deleteAll();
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
