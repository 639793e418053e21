/*
 * Turns a BudgetPeriod into a string and back with valueOf, and packs a String array into one
 * string joined by "_break_" and splits it back.
 */
package almetix.haze.itsme.data.db;

/**
 * Converters are used to store complex objects to Room Database.
 */
class Converters {
    /**
     * split reads this as a regex; it has no special characters, so it matches literally.
     */
    private static String SEPARATOR = "_break_";

    public static String enumToString(Budget.BudgetPeriod status) {
        return status.toString();
    }

    public static String joinValues(String[] split) {
        if (split == null || split.length == 0)
            return "";
        else {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                result.append(split[i]);
                // No separator follows the last item: ["a", "b"] becomes "a_break_b".
                if (i < split.length - 1)
                    result.append(SEPARATOR);
            }
            return result.toString();
        }
    }

    public static String[] splitValues(String values) {
        return values.split(SEPARATOR);
    }

    public static Budget.BudgetPeriod stringToEnum(String status) {
        return Budget.BudgetPeriod.valueOf(status);
    }
}
