/*
 * Holds one alarm or timed power-on/off entry as a serializable, cloneable bean filled through
 * setters. The repeat string is read as a binary number with one bit per day, matching the
 * DAY_AND_VALUE constants: SUN 1, SAT 2, FRI 4 up to MON 64. So EVERY_DAY_VALUE 127 sets all seven
 * bits, WORK_DAY_VALUE 124 is 64+32+16+8+4 (Monday to Friday) and WEEKEND_DAY_VALUE 3 is 1+2.
 * Setting repeat recomputes type through handlerType, and timeHour and timeMinute parse the time
 * string each time they are called.
 */
package com.garrafen.support.jdplay.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements Cloneable so that Object.clone, called from clone(), copies the fields instead of
 * throwing CloneNotSupportedException.
 */
public class AlarmEntity implements Serializable, Cloneable {

    /**
     * 闹钟类型
     * 重复
     */
    public static final String TYPE_REPEAT = "repeat";
    /**
     * 绝对时间
     */
    public static final String TYPE_ABSOLUTE = "absolute";
    /**
     * 相对时间
     */
    public static final String TYPE_RELATIVE = "relative";

    /**
     * 星期天
     */
    public static final int DAY_AND_VALUE_SUN = 1;

    /**
     * 星期六
     */
    public static final int DAY_AND_VALUE_SAT = 2;

    /**
     * 星期五
     */
    public static final int DAY_AND_VALUE_FRI = 4;

    /**
     * 星期四
     */
    public static final int DAY_AND_VALUE_THU = 8;

    /**
     * 星期三
     */
    public static final int DAY_AND_VALUE_WED = 16;

    /**
     * 星期二
     */
    public static final int DAY_AND_VALUE_TUE = 32;

    /**
     * 星期一
     */
    public static final int DAY_AND_VALUE_MON = 64;
    /**
     * 不重复
     */
    public static final int NO_DAY_VALUE = 0;

    /**
     * 每天重复
     */
    public static final int EVERY_DAY_VALUE = 127;
    /**
     * 工作日
     */
    public static final int WORK_DAY_VALUE = 124;
    /**
     * 周末
     */
    public static final int WEEKEND_DAY_VALUE = 3;

    /**
     * 重复字段的长度
     */
    public static final int REPEAT_LENGHT = 11;

    /**
     * 闹钟
     */
    public static final int ALARM_TYPE_ALARM = 1;
    /**
     * 定时开机
     */
    public static final int ALARM_TYPE_POWER_ON = 2;
    /**
     * 定时关机
     */
    public static final int ALARM_TYPE_POWER_OFF = 3;


    /**
     * 格式化时间
     */
    public static final String FORMAT_TIME = "HH:mm:ss";

    /**
     * An explicit value, so serialized instances are matched against this number rather than
     * against a hash computed from the class.
     */
    private static final long serialVersionUID = -706021054645645481L;

    /**
     * 闹钟id
     */
    private String id;

    /**
     * 闹钟类型
     */
    private String type = "absolute";

    /**
     * 重复，用位图表示数据。最低7位有效（对应一周7天），从低到高位：sun,sat,fri,thu,wed,tue,mon。
     * 如：0010001(sun,fri)，0010011(sun,sat,fri)。
     */
    private String repeat = "00000000000";

    /**
     * 总次数
     */
    private long interval;

    private String range;

    /**
     * 时间 2011-11-03
     */
    private String date;

    /**
     * 时间 12:30:00
     */
    private String time;

    /**
     * 事件
     */
    private String event;

    /**
     * 闹铃全路径url
     */
    private String url;

    /**
     * 闹铃名称
     */
    private String alarmName;


    /**
     * 效果
     */
    private int effect;

    /**
     * 闹钟类型：
     * 1、闹钟：1
     * 2、定时开机（线控发开机或声控发开机）：2
     * 3、定时关机（线控发关机或声控发关机）：3
     */
    private int alarmType = 1;
    /**
     * 最近的闹钟日历
     */
    public int recentAlarmDayValue;

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRepeat() {
        return repeat;
    }

    /**
     * Null or empty input is ignored and keeps both the previous repeat and the previous type; any
     * other value immediately recomputes type from the new bits.
     */
    public void setRepeat(String repeat) {
        if (TextUtils.isEmpty(repeat)) {
            return;
        }
        this.repeat = repeat;
        handlerType();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    /**
     * Parses every character of repeat as base 2, not only the low seven day bits, so a 1 anywhere
     * makes the alarm TYPE_REPEAT. For example "00000010001" is 17 (Sunday and Friday) and gives
     * repeat, while the default "00000000000" is 0 and gives TYPE_ABSOLUTE. TYPE_RELATIVE is never
     * chosen here and can only come from setType. Characters other than 0 and 1 make parseInt
     * throw NumberFormatException.
     */
    public void handlerType() {
        int repeatAlarm = Integer.parseInt(repeat, 2);
        if (repeatAlarm == 0) {
            type = TYPE_ABSOLUTE;
        } else {
            type = TYPE_REPEAT;
        }
    }

    /**
     * 获取时
     *
     * @return -1为时间数据异常
     */
    public int timeHour() {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        // A new formatter per call means no SimpleDateFormat instance is shared, since that class
        // is not thread-safe. "12:30:00" parses to 12:30 on the epoch date and gives 12;
        // unparsable text throws ParseException, which is logged and leaves hour at -1.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME);
        int hour = -1;
        try {
            // Calendar.getInstance uses the same default time zone the formatter parsed in, so
            // HOUR_OF_DAY reads back the hour exactly as written.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(time));
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * 获取分
     *
     * @return -1为时间数据异常
     */
    public int timeMinute() {
        // Returns the MINUTE field: "12:30:00" gives 30. Empty or unparsable time
        // gives -1, as in timeHour.
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME);
        int minute = -1;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(time));
            minute = calendar.get(Calendar.MINUTE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }


    /**
     * Shallow copy; every field is a String or a primitive, so setters called on the copy leave
     * the original unchanged.
     */
    @Override
    public AlarmEntity clone() throws CloneNotSupportedException {
        return (AlarmEntity) super.clone();
    }

}
