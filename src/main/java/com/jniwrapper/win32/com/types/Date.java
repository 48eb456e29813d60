package com.jniwrapper.win32.com.types;

import com.jniwrapper.DoubleFloat;

import java.util.TimeZone;

/**
 * OLE automation date (DATE): a double holding the days since midnight of 30 December 1899, with
 * the time of day as the fraction. For days before that date the fraction still counts forward,
 * so -1.25 is 29 December 1899, 6:00. The value carries no time zone; it is local time.
 */
public class Date extends DoubleFloat
{
    /**
     * Milliseconds from 30 December 1899 to 1 January 1970.
     */
    private static final long EPOCH_OFFSET = 25569L * 86400000L;
    private static final double MILLIS_PER_DAY = 86400000.0;

    public Date()
    {
    }

    /**
     * @param date the moment to store, taken in the default time zone
     */
    public Date(java.util.Date date)
    {
        super(toOleDate(date));
    }

    public Object clone()
    {
        Date result = new Date();
        result.setValue(getValue());
        return result;
    }

    private static double toOleDate(java.util.Date date)
    {
        long millis = date.getTime();
        double days = (millis + TimeZone.getDefault().getOffset(millis) + EPOCH_OFFSET) / MILLIS_PER_DAY;
        if (days >= 0)
        {
            return days;
        }
        double wholeDays = Math.floor(days);
        return wholeDays - (days - wholeDays);
    }
}
