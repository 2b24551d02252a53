/*
 * Formats a Date as text using Joda-Time formatters that are built once as static constants; Joda
 * formatters are immutable, so each static instance serves every call.
 */
package com.quarator.android.target.support;

import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {

    /**
     * ISO 8601 date-time with milliseconds
     */
    private static final DateTimeFormatter formatterISO = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").withOffsetParsed();
    /**
     * The day is printed with two digits and the month as full text, because Joda prints text for
     * four or more M, followed by the year; withOffsetParsed affects parsing only.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMMMM yyyy").withOffsetParsed();

    private static final DateTimeFormatter dayOfWeekFormatter = DateTimeFormat.forPattern("EEEE").withOffsetParsed();

    /**
     * Prints the date's instant in the formatter's zone, which is the JVM default because none is
     * set; a null date throws on getTime.
     */
    public static String format(Date date) {
        return formatter.print(date.getTime());
    }
}
