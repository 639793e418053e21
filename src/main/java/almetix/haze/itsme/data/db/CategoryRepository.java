/*
 * Gets the category DAO from the app database and creates one observed, name-sorted category list
 * at construction, so every caller of getAllCategories shares the same LiveData.
 */
package almetix.haze.itsme.data.db;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

public class CategoryRepository
{
    private CategoryDao dao;
    private LiveData<List<Category>> allCategories;

    CategoryRepository(Application application)
    {
        ItsMeRoomDatabase db = ItsMeRoomDatabase.getDatabase(application);
        dao = db.getCategoryDao();
        allCategories = dao.observeAll();
    }

    LiveData<List<Category>> getAllCategories()
    {
        return allCategories;
    }
}
