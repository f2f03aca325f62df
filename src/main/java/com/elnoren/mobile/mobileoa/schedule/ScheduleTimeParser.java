/*
 * Turns Chinese date and time phrases into epoch milliseconds, and formats epoch milliseconds as
 * schedule display strings. getTime chooses a date by trying these in turn: a relative day word,
 * then a next-week weekday (parseNextWeek), then a plain weekday (parseWeekday), then a month and
 * day (parseMonthDay). It then clears the time of day, and if a period word is present,
 * applyTimeOfDay sets the hour and minute. Chinese weekday numerals are resolved by
 * chineseToDayNumber against the pattern constants below. Every method is static and keeps no
 * mutable state; each call builds its own Calendar and SimpleDateFormat.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间处理，格式化。
 */
public class ScheduleTimeParser {
    /**
     * The constants are regex alternations matched against a single weekday character, one per
     * value from zero to twelve.
     */
    public static final String chineseZero = "零";
    public static final String chineseOne = "一|壹";
    public static final String chineseTwo = "二|两|貳|贰";
    public static final String chineseThree = "叁|參|三";
    public static final String chineseFour = "肆|四";
    public static final String chineseFive = "五|伍";
    public static final String chineseSix = "陸|陆|六";
    /**
     * 日 and 天 fall under seven, so 星期日 and 星期天 resolve to day 7, which is Sunday in the Monday=1
     * numbering the weekday parsers use.
     */
    public static final String chineseSeven = "柒|七|日|天";
    public static final String chineseEight = "捌|八";
    public static final String chineseNine = "九|玖";
    public static final String chineseTen = "十";
    public static final String chineseEleven = "十一";
    public static final String chineseTwelve = "十二";

    /**
     * A time that falls today shows only HH:mm, and any other day uses the no-hour resource
     * pattern. A time of exactly 00:00:00 local time also gets the no-hour pattern, even when it
     * is today, because getTime stores date-only results as midnight. Any exception, such as a bad
     * resource pattern, yields the dash placeholder.
     */
    public static String formatTime(Context context, long time) {
        try {
            Date date = new Date(time);
            SimpleDateFormat schedule_list_time_format;
            if (isToday(time)) {
                schedule_list_time_format = new SimpleDateFormat("HH:mm");
            } else {
                schedule_list_time_format = new SimpleDateFormat(
                        context.getResources()
                                .getString(R.string.schedule_list_time_format_no_hour));
            }
            Date d = new Date(time);
            if ((d.getHours() == 0) && (d.getMinutes() == 0) && (d.getSeconds() == 0)) {
                schedule_list_time_format = new SimpleDateFormat(
                        context.getResources()
                                .getString(R.string.schedule_list_time_format_no_hour));
            }
            return schedule_list_time_format.format(date);
        } catch (Exception e) {
            return "- -:- -";
        }
    }

    /**
     * Uses the with-hour resource pattern and falls back to the no-hour pattern for exact local
     * midnight. This method has no catch, so a bad pattern throws to the caller.
     */
    public static String formatDetailTime(Context context, long time) {
        SimpleDateFormat schedule_detail_time_format;
        schedule_detail_time_format =
                new SimpleDateFormat(context.getResources().getString(R.string.schedule_detail_time_format_with_hour));
        Date date = new Date(time);
        if ((date.getHours() == 0) && (date.getMinutes() == 0) && (date.getSeconds() == 0)) {
            schedule_detail_time_format = new SimpleDateFormat(
                    context.getResources().getString(R.string.schedule_detail_time_format_no_hour),
                    Locale.getDefault());
        }
        return schedule_detail_time_format.format(date);
    }

    public static String formatHourMinute(long time) {
        SimpleDateFormat schedule_detail_time_format = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        return schedule_detail_time_format.format(date);
    }

    /**
     * True only when the time and the current moment share both YEAR and DAY_OF_YEAR in the
     * default Calendar's time zone. For example, the same date in a different year gives false.
     */
    public static boolean isToday(long time) {
        try {
            Calendar pre = Calendar.getInstance();
            Date predate = new Date(System.currentTimeMillis());
            pre.setTime(predate);
            Calendar cal = Calendar.getInstance();
            Date date = new Date(time);
            cal.setTime(date);
            if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
                int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);
                if (diffDay == 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns epoch millis for the phrase, or 0 when no date and no usable time could be found.
     * For example, 明天下午3点半 becomes tomorrow at 15:30, and 下午3点 alone becomes today at 15:00.
     */
    public static long getTime(String time) {
        Calendar calendar;
        if (!StringUtils2.isEmpty(time) && time.contains("今天")) {
            //今天的情况
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 0);
            long endTime = calendar.getTimeInMillis();
        } else if (!StringUtils2.isEmpty(time) && time.contains("明天")) {
            //明天的情况
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            long endTime = calendar.getTimeInMillis();
        } else if (!StringUtils2.isEmpty(time) && time.contains("大后天")) {
            //大后天的情况
            calendar = Calendar.getInstance();
            // 大后天 is tested before 后天 because the string 大后天 also contains 后天. Reversing the order
            // would turn a three-day offset into two.
            calendar.add(Calendar.DAY_OF_YEAR, 3);
            long endTime = calendar.getTimeInMillis();
        }else if (!StringUtils2.isEmpty(time) && time.contains("后天")) {
            //后天的情况
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 2);
            long endTime = calendar.getTimeInMillis();
        } else {
            // parseNextWeek must run first, since 下周五 also contains 周五. parseWeekday would match
            // that and return the nearest Friday instead of the one in the following week.
            calendar = parseNextWeek(time);
            if (calendar == null) {
                calendar = parseWeekday(time);
            }
            if (calendar == null) {
                calendar = parseMonthDay(time);
            }
        }

        // Any date found is normalised to midnight so that applyTimeOfDay only has to set hour and
        // minute. Seconds and millis stay zero.
        if (calendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }


        // 早上 and 上午 add 0 to the spoken hour, while 下午 and 晚上 add 12. With no date, today at
        // midnight is used and isExistDate is false, so an out-of-range hour or minute makes the
        // result null, and the method returns 0.
        if (!StringUtils2.isEmpty(time) && time.contains("早上")) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 0, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 0, calendar, time);
            }
        } else if (!StringUtils2.isEmpty(time) && time.contains("上午")) {
            //上午的情况
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 0, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 0, calendar, time);
            }
        } else if (!StringUtils2.isEmpty(time) && time.contains("下午")) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 12, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 12, calendar, time);
            }
        } else if (!StringUtils2.isEmpty(time) && time.contains("晚上")) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 12, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 12, calendar, time);
            }
        }
        // A null calendar means nothing usable was recognised, and 0 signals this to the caller.
        long endTime = calendar != null ? calendar.getTimeInMillis() : 0;

        return endTime;

    }

    /**
     * 根据字符串时间获取不同的日期
     *
     * @param chString 输入字符串
     */

    public static Calendar parseWeekday(String chString) {
        // Accepts 周 or 星期 followed by one digit 1-7 or one Chinese weekday character, taking the
        // first occurrence in the string.
        String regex = "(周|星期)[1-7一二三四五六七天日]";
        Pattern pt = Pattern.compile(regex);
        // Rewriting 周 to 星期 makes every match start with the two-character prefix 星期. That lets
        // charAt(2) and substring(2) below always address the day character.
        Matcher mc = pt.matcher(chString.replace("周", "星期"));
        Calendar calendar = null;
        if (mc.find()) {
            //设置日期
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            String day = mc.group();
            Log.i("ssss", mc.group());
            //如果包含数字
            String weekday;
            int shijiweekday;
            // A digit is parsed directly. A Chinese character goes through chineseToDayNumber, so
            // 星期天 gives 7.
            if (Character.isDigit(day.charAt(2))) {
                weekday = day.substring(2);
                shijiweekday = Integer.parseInt(weekday);
                Log.i("ssss", "设置是第几天：" + weekday);
            } else {
                //如果包含汉字
                String weektemp = day.substring(2);
                weekday = chineseToDayNumber(weektemp);
                shijiweekday = Integer.parseInt(weekday);
                Log.i("ssss", "设置是第几天：" + weekday);
            }
            //当日是几天
            int dayOfWeekCount = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dayOfWeekCount = dayOfWeekCount == 0 ? 7 : dayOfWeekCount;
            Log.i("ssss", "当前是第几天：" + dayOfWeekCount);

            // The result is always a future day. For example, if today is Wednesday (3), then 星期五
            // (5) adds 2, and 星期一 (1) adds 7-3+1=5 to reach next Monday. The same weekday (3) adds
            // 7, a week later.
            if (shijiweekday > dayOfWeekCount) {
                calendar.add(Calendar.DAY_OF_YEAR, shijiweekday - dayOfWeekCount);
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, 7 - dayOfWeekCount + shijiweekday);
            }
        }
        return calendar;
    }

    public static Calendar parseNextWeek(String chString) {
        // Only the 下周 prefix is recognised here. A 下星期 phrase falls through to parseWeekday via
        // getTime.
        String regex = "(下周)[1-7一二三四五六七天日]";
        Pattern pt = Pattern.compile(regex);
        Matcher mc = pt.matcher(chString);
        Calendar calendar = null;
        if (mc.find()) {
            //设置日期
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            String day = mc.group();
            Log.i("ssss", mc.group());
            //如果包含数字
            String weekday;
            int shijiweekday;
            // 下周 is two characters, so index 2 is the day character, just as in parseWeekday.
            if (Character.isDigit(day.charAt(2))) {
                weekday = day.substring(2);
                shijiweekday = Integer.parseInt(weekday);
                Log.i("ssss", "设置是第几天：" + weekday);
            } else {
                //如果包含汉字
                String weektemp = day.substring(2);
                weekday = chineseToDayNumber(weektemp);
                shijiweekday = Integer.parseInt(weekday);
                Log.i("ssss", "设置是第几天：" + weekday);
            }
            //当日是几天
            int dayOfWeekCount = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dayOfWeekCount = dayOfWeekCount == 0 ? 7 : dayOfWeekCount;
            Log.i("ssss", "当前是第几天：" + dayOfWeekCount);
            // The offset counts to the end of this week and then into the next one. From Wednesday
            // (3), 下周一 adds 7-3+1=5 and 下周五 adds 7-3+5=9. From Sunday (7), 下周一 adds 1.
            calendar.add(Calendar.DAY_OF_YEAR, 7 - dayOfWeekCount + shijiweekday);
        }
        return calendar;
    }

    /**
     * 获取需要转换时间的小时和分钟
     *
     * @param isExistDate 是否已有日期，时间无效时决定返回原日历还是 null
     * @param addTime     加到小时上的偏移量
     * @param calendar    要设置时间的日历
     * @param chString    输入字符串
     */

    public static Calendar applyTimeOfDay(boolean isExistDate, int addTime, Calendar calendar, String chString) {
        // Sets hour and minute in place on the given calendar and returns it. Seconds are expected
        // to be zeroed already by the caller. When no hour expression is found, the calendar comes
        // back unchanged.
        boolean isValid = true;

        // Matches one or two digits, then 点, then up to two characters that are digits or 半, as in
        // 9点, 3点半 or 10点05.
        String regex = "[0-9]{1,2}[点][0-9半]{0,2}";
        Pattern pt = Pattern.compile(regex);
        Matcher mc = pt.matcher(chString);
        if (mc.find()) {
            String time = mc.group();
            Log.i("ssss", "获取时间：" + mc.group());
            String shiTemp = time.substring(0, time.indexOf("点"));
            // The offset moves afternoon and evening hours onto the 24-hour clock. With offset 12,
            // 3点 becomes 15, and 12点 becomes 24, which the range check rejects.
            int shi = Integer.parseInt(shiTemp) + addTime;
            if (shi <= 0) {
                isValid = false;
            } else if (shi >= 24) {
                isValid = false;
            }
            // For an out-of-range hour, the calendar is returned untouched if a date already
            // exists, or null otherwise. getTime then returns 0 in the null case.
            if (isValid == false) return isExistDate ? calendar : null;
            calendar.set(Calendar.HOUR_OF_DAY, shi);
            // Text after 点 means minutes were given. Any 半 in it means 30; otherwise the digits
            // are parsed. With nothing after 点, the minute becomes 0.
            if (!StringUtils2.isEmpty(time.substring(time.indexOf("点") + 1))) {
                if (time.contains("半")) {
                    calendar.set(Calendar.MINUTE, 30);
                } else {
                    String fen = time.substring(time.indexOf("点") + 1);
                    int fenNumber = Integer.parseInt(fen);
                    // Minute values from 1 to 59 are accepted. An explicit 0 or 00 takes the
                    // invalid path, the same as for an hour.
                    if (fenNumber <= 0) {
                        isValid = false;
                    } else if (fenNumber > 59) {
                        isValid = false;
                    }
                    if (isValid == false) return isExistDate ? calendar : null;
                    calendar.set(Calendar.MINUTE, fenNumber);
                }
            } else {
                calendar.set(Calendar.MINUTE, 0);
            }
        }
        return calendar;
    }

    /**
     * 获取需要转换时间的月份和天数
     *
     * @param chString 输入字符串
     */

    public static Calendar parseMonthDay(String chString) {
        // Matches a month of one or two digits, 月, a day of one or two digits, and then 号 or 日, as
        // in 3月15号.
        String regex = "[0-9]{1,2}[月][0-9]{1,2}[号日]";
        Pattern pt = Pattern.compile(regex);
        Matcher mc = pt.matcher(chString);
        Calendar calendar = null;
        if (mc.find()) {
            //设置日期
            calendar = Calendar.getInstance();
            String time = mc.group();
            Log.i("ssss", "获取日期：" + mc.group());
            String yueTemp = time.substring(0, time.indexOf("月"));
            int yue = Integer.parseInt(yueTemp);
            // A month outside 1-12 rejects the whole phrase. The value is stored zero-based
            // because Calendar.MONTH starts at 0.
            if (yue < 1) {
                return null;
            } else if (yue > 12) {
                return null;
            }
            calendar.set(Calendar.MONTH, yue - 1);
            // The 号 and 日 suffixes are handled the same way. The day digits sit between 月 and the
            // suffix, and anything outside 0-31 rejects the phrase.
            if (time.contains("号")) {
                String hao = time.substring(time.indexOf("月") + 1, time.indexOf("号"));
                int number = Integer.parseInt(hao);
                if (number < 0 || number > 31) {
                    return null;
                }
                calendar.set(Calendar.DAY_OF_MONTH, number);
            } else if (time.contains("日")) {
                String hao = time.substring(time.indexOf("月") + 1, time.indexOf("日"));
                int number = Integer.parseInt(hao);
                if (number < 0 || number > 31) {
                    return null;
                }
                calendar.set(Calendar.DAY_OF_MONTH, number);
            }
        }
        return calendar;
    }

    /**
     * 中文数字转为数字字符串，无法识别时返回 "-1"
     *
     * @param chString 输入字符串
     */
    public static String chineseToDayNumber(String chString) {
        // number builds the result text, and isFinish stops further tests once one pattern has
        // matched.
        String number = "";
        boolean isFinish = false;
        // A pattern counts as found when RegexUtil.match returns a non-empty result. Tests run
        // from zero upward, so the first value whose pattern matches wins.
        if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseZero))) {
            isFinish = true;
            number += "0";
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseOne))) {
                isFinish = true;
                number += "1";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseTwo))) {
                isFinish = true;
                number += "2";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseThree))) {
                isFinish = true;
                number += "3";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseFour))) {
                isFinish = true;
                number += "4";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseFive))) {
                isFinish = true;
                number += "5";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseSix))) {
                isFinish = true;
                number += "6";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseSeven))) {
                isFinish = true;
                number += "7";
            }
        }

        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseEight))) {
                isFinish = true;
                number += "8";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseNine))) {
                isFinish = true;
                number += "9";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseTen))) {
                isFinish = true;
                number += "10";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseEleven))) {
                isFinish = true;
                number += "11";
            }
        }
        if (isFinish == false) {
            if (!StringUtils2.isNullOrEmpty(RegexUtil.match(chString, chineseTwelve))) {
                isFinish = true;
                number += "12";
            }
        }
        // When no pattern matched, the int -1 is turned into the string "-1".
        return "" + (isFinish ? number : -1);
    }
}
