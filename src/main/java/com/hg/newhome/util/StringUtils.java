package com.hg.newhome.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class StringUtils {

    /**
     * The password as the server receives it: the lower-case hex MD5 digest of its UTF-8 bytes, or
     * "" when there is no password.
     */
    public static String getEncrypt(String password) {
        if (password == null) {
            return "";
        }
        try {
            // MD5 gives 16 bytes, so the result is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints a negative byte unsigned, e.g. 10
                // as "0a" and -1 as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** A new random UUID, in its usual text form. */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * An empty string answers true, and null throws. Character.isDigit also accepts digits of
     * scripts other than Latin.
     */
    public static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A time (ms) as a list shows it beside now: the clock time on now's day, month and day in now's
     * year, the full date before that. now is not changed.
     */
    public static String getTime(long millis, Calendar now) {
        // The clone keeps now's time zone and leaves now unchanged.
        Calendar time = (Calendar) now.clone();
        time.setTimeInMillis(millis);
        String pattern;
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (time.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The output uses now's zone, so the printed clock matches the days compared above.
        format.setTimeZone(now.getTimeZone());
        return format.format(new Date(millis));
    }
}
