/*
 * Describes a date filter either as a number of days or as an explicit start and end; isRange
 * tells which form, and days stays -1 for the start and end form.
 */
package almetix.haze.itsme.data;

import java.util.Calendar;

public class DateRange {
    /**
     * Defaults to -1, which the two-calendar constructor keeps.
     */
    private int days = -1;
    private Calendar start;
    private Calendar end;

    public DateRange(int days) {
        this.days = days;
    }

    public DateRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public int getDays() {
        return days;
    }

    public boolean isRange() {
        return start != null && end != null;
    }
}
