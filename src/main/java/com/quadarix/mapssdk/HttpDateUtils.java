/*
 * Converts between HTTP-style date strings and Date or epoch values. parseDate first normalises
 * the end of the string: a trailing Z becomes GMT, a one-digit offset hour is padded and the colon
 * is taken out of an offset. It then tries a fixed list of SimpleDateFormat patterns in order, all
 * with GMT and US locale, and returns the first success or null. formatDate turns seconds since
 * the epoch into the RFC 1123 form, as used by FileCache for last-modified values. The formatters
 * are built once, on the first parse, in a shared static array.
 */
package com.quadarix.mapssdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class HttpDateUtils {
    static final String TAG = HttpDateUtils.class.getSimpleName();

    private static SimpleDateFormat[] formatters;

    // Expects a date formatted like any of the below formats:
    // Sun, 06 Nov 1994 08:49:37 GMT	; RFC 822, updated by RFC 1123
    // 2017-12-22						;
    // yyyy-MM-dd'T'HH:mm:sszzzz		;
    // yyyy-MM-dd'T'HH:mm:ss z			;
    // yyyy-MM-dd'T'HH:mm:ssz			;
    // yyyy-MM-dd'T'HH:mm:ss			;
    // yyyy-MM-dd'T'HHmmss.SSSz
    static Date parseDate(String date) {
        date = date.trim();
        if (date.endsWith("Z")) {
            StringBuilder b = new StringBuilder();
            // A tail such as "10:00:00Z" becomes "10:00:00GMT", which the single-z patterns can
            // parse as a general time zone.
            date = b.append(date.substring(0, date.length()-1)).append("GMT").toString();
        }
        // Strings of 10 characters or fewer, such as a bare yyyy-MM-dd value, skip all offset
        // rewriting.
        if (date.length() > 10)
        {
            // ensure that the time zone has an offset like "+05:00"
            int tzOffsetPos = date.length()-4;
            int tzPos = date.length()-5;

            String firstPartTZ = date.substring(tzPos);
            int plusIndex = firstPartTZ.indexOf("+");
            int minusIndex = firstPartTZ.indexOf("-");
            int tzIndex = firstPartTZ.indexOf(":");

            // In the last five characters, a sign at index 0 and a colon at index 2 mean a
            // one-digit hour. A tail "+5:00" is rebuilt as the sign, "0" and "5:00", giving
            // "+05:00".
            if ( ((plusIndex == 0) || (minusIndex == 0)) && (tzIndex == 2) ) {
                String tzOffset = date.substring(tzPos, tzOffsetPos);
                StringBuilder b = new StringBuilder();
                b.append(date.substring(0, tzPos));               // Jan-28 12:45:33
                b.append(tzOffset);                               // -
                b.append("0");                                    // 0
                b.append(date.substring(tzOffsetPos));             // 5:00
                date = b.toString();
            }

            String secondPartTZ = date.substring(date.length()-6);

            plusIndex = secondPartTZ.indexOf("-");
            minusIndex = secondPartTZ.indexOf("+");
            tzIndex = secondPartTZ.indexOf(":");

            // In the last six characters, a sign (either one) at index 0 and a colon at index 3
            // mark an offset like "+05:00". Removing the colon gives "+0500" for the Z pattern.
            if ( ((plusIndex == 0) || (minusIndex == 0)) && (tzIndex == 3) ) {
                // Length above 10 keeps this index in range. A "GMT+05:00" form is left as it is,
                // because z patterns read it as a general time zone.
                if ("GMT".equals(date.substring(date.length()-9, date.length()-6))) {
                    Logger.Log(TAG, "General time zone with offset, no change");
                } else {
                    secondPartTZ = secondPartTZ.substring(0, 3) + secondPartTZ.substring(4);
                    StringBuilder sb = new StringBuilder();
                    sb.append(date.substring(0, date.length() - 6)).append(secondPartTZ);
                    date = sb.toString();
                }
            }
        }

        if (formatters == null) initFormatters();

        int count = formatters.length;
        // parse(String) need not use the whole string, so order matters: the first pattern that
        // parses wins. "yyyy-MM-dd" is last so that longer patterns can keep the time part.
        for (int i=0; i<count; i++) {
            try {
                return formatters[i].parse(date);
            } catch (ParseException | ArrayIndexOutOfBoundsException ex) {
                // try the next format
            }
        }

        // Null when no pattern accepts the normalised string.
        return null;
    }

    static String formatDate(long lastModified) {
        // The argument is in seconds: 90 becomes 90,000 ms.
        Date d = new Date(lastModified * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        // Formatting in GMT keeps the appended " GMT" suffix accurate; a new formatter is built on
        // each call.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = formatter.format(d.getTime());
        StringBuilder b = new StringBuilder();

        return b.append(date).append(" GMT").toString();
    }

    private static void initFormatters() {
        String[] formattersStr = new String[] {
                "EEE, dd MMM yyyy HH:mm:ss z",
                "EEE, dd MMM yyyy HH:mm zzzz",

                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz",
                "yyyy-MM-dd'T'HH:mm:sszzzz",
                "yyyy-MM-dd'T'HH:mm:ss z",
                "yyyy-MM-dd'T'HH:mm:ssz",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HHmmss.SSSz",

                "yyyy-MM-dd"
        };

        formatters = new SimpleDateFormat[formattersStr.length];
        // Every pattern gets GMT, so a string with no zone, such as a bare date, is read as GMT.
        TimeZone tz = TimeZone.getTimeZone("GMT");

        int count = formattersStr.length;
        for (int i=0; i<count; i++) {
            formatters[i] = new SimpleDateFormat(formattersStr[i], Locale.US);
            formatters[i].setTimeZone(tz);
        }
    }
}
