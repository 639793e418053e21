/*
 * Gives UI code a lifecycle-aware holder for the observed category list. It builds a
 * CategoryRepository from the application and keeps that repository's LiveData, which lives as
 * long as the ViewModel, across configuration changes.
 */
package almetix.haze.itsme.data.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class CategoryViewModel extends AndroidViewModel {

    private CategoryRepository repository;
    private LiveData<List<Category>> allCategories;

    public CategoryViewModel(Application application) {
        super(application);
        repository = new CategoryRepository(application);
        allCategories = repository.getAllCategories();
    }

    public LiveData<List<Category>> getAllCategories() { return allCategories; }
}
