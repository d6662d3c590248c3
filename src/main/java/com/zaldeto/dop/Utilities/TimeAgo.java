/*
 * Turns timestamps shaped like yyyy-MM-ddTHH:mm:ss, with an optional fraction and a Z or numeric
 * offset, into a Spanish relative phrase or an expired flag. Both methods split out the date and
 * time, read the zone from the text after the 19th character, and parse in that zone with
 * SimpleDateFormat.
 */
package com.zaldeto.dop.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class TimeAgo {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getFriendlyDate(String used_date) {
        String[] separated = used_date.split("T|\\+|\\.");
        PrettyTime p = new PrettyTime(new Locale("es"));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "mx"));
        // substring(19) keeps the tail after the seconds, and the regex drops a leading fraction
        // and a trailing Z, so ".000+06:00" becomes "GMT+06:00" and "Z" becomes "GMT". Input
        // shorter than 19 characters throws here.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT" + used_date.substring(19).replaceAll("^\\.\\d+|Z$", "")));

        String dateInString = separated[0]+" "+separated[1];
        String direction = "";
        try {

            Date date = formatter.parse(dateInString);
            direction = p.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Empty string when parsing failed.
        return direction;
    }

    public static boolean isExpired(String exp) {
        boolean values = false;
        String[] separated = exp.split("T|\\+|\\.");
        PrettyTime p = new PrettyTime(new Locale("es"));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "mx"));
        formatter.setTimeZone(TimeZone.getTimeZone("GMT" + exp.substring(19).replaceAll("^\\.\\d+|Z$", "")));

        String dateInString = separated[0]+" "+separated[1];

        try {

            Date date = formatter.parse(dateInString);
            Date now = new Date();
            if(date.before(now)) {
                values = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // False both when the moment is still ahead and when parsing failed.
        return values;
    }

}
