/*
 * Converts units to pixels, formats amounts and timestamps as short strings for display, and sets
 * margins on views whose layout supports them.
 */
package almetix.haze.itsme.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FormatUtils {

    public static float dimensionToPixels(Context context, int unit, float value) {
        // For example, the unit TypedValue.COMPLEX_UNIT_DIP with a value of 16 gives 16 multiplied
        // by the screen density.
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static String formatAmount(double val) {
        String str;
        String symbol = "";
        double divVal;
        // The M suffix applies only to whole millions: 2,000,000 gives "2.00" and then "2M", while
        // 2,500,000 falls to the next branch.
        if(val >= 1e6 && Math.ceil((divVal = (val/1e6))) == Math.floor(divVal)) {
            str = String.format(Locale.ENGLISH,"%.2f",divVal);
            symbol = "M";
        }
        else if(val >= 1e3) {
            // Only whole thousands get K: 2,500,000 becomes "2500K", while 1,500 stays "1500.00";
            // negative values always use the plain format.
            if(Math.floor((divVal = (val/1e3))) == Math.ceil(divVal)) {
                str = String.format(Locale.ENGLISH,"%.2f",divVal);
                symbol = "K";
            }
            else
                str = String.format(Locale.ENGLISH,"%.2f",val);
        }
        else
            str = String.format(Locale.ENGLISH,"%.2f",val);
        // Drops a zero fraction, so "1500.00" becomes "1500", but "1234.50" is kept as it is.
        if(str.endsWith(".00"))
            str = str.substring(0, str.length()-3);
        return str + symbol;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeDate(long time) {

        Calendar c = Calendar.getInstance();
        long currentTime = c.getTimeInMillis();
        long diff = currentTime - time;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long hours = TimeUnit.MILLISECONDS.toHours(diff);

        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM");
        // The year is added only when the time falls in a different calendar year from now.
        if (date.getYear() != new Date(currentTime).getYear())
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // A time in the future gets the date plus " ~ future"; under a minute gives "Now".
        if (minutes < 0)
            return simpleDateFormat.format(date) + " ~ future";
        else if (minutes == 0)
            return "Now";
        else if (minutes < 60)
            return String.valueOf(minutes) + "m ago";
        else {
            // Up to and including 24 hours shows hours, so 90 minutes gives "1h ago" and 25 hours
            // gives the plain date.
            if (hours <= 24) {
                return String.valueOf(hours) + "h ago";
            } else {
                return simpleDateFormat.format(date);
            }
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left untouched; the values are pixels.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
