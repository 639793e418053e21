/*
 * Checks the Converters helpers in two ways. String arrays join with "_break_" between the
 * elements and split back into the same elements. A null or empty array joins to an empty string.
 * Budget periods convert to their exact constant names and back, and lowercase names are refused.
 */
package almetix.haze.itsme.data.db;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ConvertersTest {

    @Test
    public void valuesJoinAndSplitBack() {
        String[] tags = {"@3", "rent", "two words"};
        // Three values give two separators. The space inside "two words" survives the round trip,
        // because only the separator splits.
        assertEquals("@3_break_rent_break_two words", Converters.joinValues(tags));
        assertArrayEquals(tags, Converters.splitValues(Converters.joinValues(tags)));
        assertArrayEquals(new String[]{"one"}, Converters.splitValues(Converters.joinValues(new String[]{"one"})));
        assertEquals("", Converters.joinValues(null));
        assertEquals("", Converters.joinValues(new String[0]));
    }

    @Test
    public void periodsConvertByName() {
        assertEquals("WEEKLY", Converters.enumToString(Budget.BudgetPeriod.WEEKLY));
        for (Budget.BudgetPeriod period : Budget.BudgetPeriod.values())
            assertEquals(period, Converters.stringToEnum(Converters.enumToString(period)));
        assertThrows(IllegalArgumentException.class, () -> Converters.stringToEnum("weekly"));
    }
}
