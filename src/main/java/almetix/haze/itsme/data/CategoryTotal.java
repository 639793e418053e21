/*
 * Holds one category's color, label, total, share and min and max values, and orders instances by
 * total from largest to smallest, so sorting a list of them puts the biggest total first.
 */
package almetix.haze.itsme.data;

public class CategoryTotal implements Comparable {

    public int color;
    public String label;
    public double total;
    public double percentage;
    public double minValue;
    public double maxValue;

    public CategoryTotal(int color, String label, double total, double percentage) {
        this.color = color;
        this.label = label;
        this.total = total;
        this.percentage = percentage;
    }

    // Sorts by total in descending order
    public int compareByTotal(CategoryTotal other) {
        return Double.compare(other.total, total);
    }

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException if the argument is not a CategoryTotal.
        CategoryTotal other = (CategoryTotal)o;
        return compareByTotal(other);
    }
}
