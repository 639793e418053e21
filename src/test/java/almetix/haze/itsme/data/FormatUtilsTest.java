/*
 * Pins down the text FormatUtils produces for amounts and for timestamps relative to the current
 * time.
 */
package almetix.haze.itsme.data;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static almetix.haze.itsme.data.FormatUtils.formatAmount;
import static almetix.haze.itsme.data.FormatUtils.formatRelativeDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormatUtilsTest {

    @Test
    public void amountsTakeKOrMOnlyWhenWholeAndDropAZeroFraction() {
        assertEquals("999", formatAmount(999));
        // A fraction keeps two decimals, as in 12.50. Positive whole thousands become K and whole
        // millions become M, so 2.5e6, whole only in thousands, gives 2500K. 1500.25 and -5000
        // stay plain.
        assertEquals("12.50", formatAmount(12.5));
        assertEquals("3K", formatAmount(3000));
        assertEquals("1500.25", formatAmount(1500.25));
        assertEquals("2M", formatAmount(2e6));
        assertEquals("2500K", formatAmount(2.5e6));
        assertEquals("-5000", formatAmount(-5000));
    }

    @Test
    public void relativeDatesGoFromNowToMinutesHoursAndDates() {
        long now = System.currentTimeMillis(), minute = 60_000, hour = 60 * minute;
        // Up to 30 s ahead still reads Now. Past times count in minutes up to 59m, then in hours
        // from 1h to 24h, and beyond 24 h the result starts with day/month.
        assertEquals("Now", formatRelativeDate(now));
        assertEquals("Now", formatRelativeDate(now + 30_000));
        assertEquals("5m ago", formatRelativeDate(now - 5 * minute));
        assertEquals("59m ago", formatRelativeDate(now - 59 * minute));
        assertEquals("1h ago", formatRelativeDate(now - hour));
        assertEquals("24h ago", formatRelativeDate(now - 24 * hour));
        SimpleDateFormat dayAndMonth = new SimpleDateFormat("dd/MM");
        assertTrue(formatRelativeDate(now - 25 * hour).startsWith(dayAndMonth.format(now - 25 * hour)));
        // Two minutes ahead is past the Now window, so the date is shown with a ~ future suffix.
        String future = formatRelativeDate(now + 2 * minute);
        assertTrue(future, future.startsWith(dayAndMonth.format(now + 2 * minute)) && future.endsWith(" ~ future"));

        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.MARCH, 5, 12, 0);
        // A date in an earlier year shows day, month and full year.
        assertEquals("05/03/2020", formatRelativeDate(old.getTimeInMillis()));
    }
}
