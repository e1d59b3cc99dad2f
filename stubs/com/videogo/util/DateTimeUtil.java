package com.videogo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date helpers of the camera SDK. */
public class DateTimeUtil {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The current time as "yyyy-MM-dd HH:mm:ss", the form the app passes as a query date. */
    public static String getNow() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }
}
