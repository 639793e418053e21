/*
 * Finds Category entries by id or by name in an array or list, giving back the id, the name or the
 * entry itself, with -1, "UNKNOWN" or null when nothing matches.
 */
package almetix.haze.itsme.data;

import almetix.haze.itsme.data.db.Category;

import java.util.List;

public class CurrencyLookup {

    public static long getIdByName(String name, Category[] categories) {
        if (categories != null) {
            for (Category category : categories) {
                // Both sides are trimmed and lowercased, so " food " matches a category named
                // "Food"; the first match wins.
                if (category.getName().trim().toLowerCase().equals(name.trim().toLowerCase()))
                    return category.getId();
            }
        }
        // Returned both when no name matches and when the array is null.
        return -1;
    }

    public static Category findById(long id, List<Category> categories) {
        for (Category category : categories) {
            if (category.getId() == id)
                return category;
        }
        return null;
    }

    public static String getNameById(long id, Category[] categories) {
        if (categories != null) {
            for (Category category : categories) {
                if (category.getId() == id)
                    return category.getName();
            }
        }
        // Returned both for an unknown id and for a null array.
        return "UNKNOWN";
    }

    public static Category findByName(String name, Category[] categories) {
        for (Category category : categories) {
            if (category.getName().trim().toLowerCase().equals(name.trim().toLowerCase()))
                return category;
        }
        return null;
    }
}
