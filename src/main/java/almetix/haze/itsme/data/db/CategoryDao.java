/*
 * Declares category operations: an observed list, an insert, a blocking list read and a delete of
 * every row.
 */
package almetix.haze.itsme.data.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface CategoryDao {

    LiveData<List<Category>> observeAll();

    void insert(Category category);

    List<Category> getAll();

    void deleteAll();
}
