/*
 * Converts calendar boundaries into Unix timestamps in seconds and formats millisecond timestamps
 * as text. Each boundary helper builds a Calendar in the default time zone and moves it to the
 * wanted day, week or month. It then divides timeInMillis by 1000, so any leftover milliseconds
 * are dropped rather than rounded. The string-taking helpers parse "yyyy-MM-dd" or "yyyy-MM" and
 * return 0 when parsing fails. getWeekData is the only method that takes milliseconds; it builds
 * on getTodayStartTime and parseTimeInMillisToString.
 */
package com.selvarex.decode.utils

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateUtils {
    fun getAmPm(): Int {
        val gl = GregorianCalendar()
        return gl[Calendar.AM_PM] // 获取是AM（上午） 还是 PM（下午）0：上午 1：下午
    }


    /**
     * Takes seconds. Integer division truncates, so 100000 s gives 1 day and anything under 86400
     * gives 0.
     */
    fun getDayCounts(time: Long): Int {
        //秒数除以一天的秒数，就换算出天数
        return (time / 60 / 60 / 24).toInt()
    }

    /**
     * Accepts fractional days: "1.5" gives 1.5 × 86400 = 129600 seconds. An empty string counts as
     * 0, while text that is not a number makes toFloat throw NumberFormatException.
     */
    fun getDaysToSec(days: String): Long {
        val value = if (TextUtils.isEmpty(days)) "0" else days
        return (value.toFloat() * 24 * 60 * 60).toLong()
    }

    /**
     * 获取今日内的开始时间戳(秒)
     */
    fun getTodayStartTime(): Long {
        val start = Calendar.getInstance()
        start[Calendar.HOUR_OF_DAY] = 0
        start[Calendar.SECOND] = 0
        start[Calendar.MINUTE] = 0
        start[Calendar.MILLISECOND] = 0
        return start.timeInMillis / 1000
    }

    /**
     * 获取今日内的结束时间戳(秒)
     */
    val todayEndTime: Long
        get() {
            val start = Calendar.getInstance()
            // Hour 24 rolls the lenient calendar over to midnight of the next day. The end is
            // therefore exclusive and, on an ordinary day, equals getTodayStartTime() + 86400.
            start[Calendar.HOUR_OF_DAY] = 24
            start[Calendar.SECOND] = 0
            start[Calendar.MINUTE] = 0
            start[Calendar.MILLISECOND] = 0
            return start.timeInMillis / 1000
        }

    /**
     * 获取当前周开始时间
     */
    val currentWeekStartTime: Long
        get() {
            val currentDate = GregorianCalendar()
            // This indexed set sets year, month, date, hour, minute and second in one call,
            // resetting the time to 00:00:00. Milliseconds are kept but vanish in the division by
            // 1000.
            currentDate[currentDate[Calendar.YEAR], currentDate[Calendar.MONTH], currentDate[Calendar.DATE], 0, 0] =
                0
            // mondayPlus is zero or negative, so adding it steps back to this week's Monday.
            currentDate.add(Calendar.DATE, mondayPlus)
            return currentDate.timeInMillis / 1000
        }

    /**
     * 获取今天到本周一相差的天数
     */
    private val mondayPlus: Int
        get() {
            val cd = Calendar.getInstance()
            val dayOfWeek = cd[Calendar.DAY_OF_WEEK]
            // Weeks run Monday to Sunday. Calendar numbers Sunday 1 through Saturday 7, so
            // Wednesday (4) gives 2 − 4 = −2. Sunday is special-cased to −6 rather than +1 so that
            // it falls back to the preceding Monday.
            return if (dayOfWeek == Calendar.SUNDAY) {
                -6
            } else Calendar.MONDAY - dayOfWeek
        }

    /**
     * 传入日期获取当前周的开始时间戳
     */
    fun getWeekStartTime(dateTime: String): Long {
        return try {
            val date: Date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(dateTime)
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(date)
            // The offset comes from the parsed date, not from today, so the week returned is the
            // one containing dateTime.
            val mondayPlus: Int = getMondayPlus(calendar)

            val currentDate: GregorianCalendar = GregorianCalendar()
            currentDate.set(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DATE],
                0,
                0,
                0
            )
            currentDate.add(Calendar.DATE, mondayPlus)
            currentDate.timeInMillis / 1000
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse failure ends here, so callers receive 0 instead of an exception.
            0
        }
    }

    fun getWeekEndTime(dateTime: String): Long {
        return try {
            val date: Date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(dateTime)
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(date)
            val mondayPlus: Int = getMondayPlus(calendar)

            val currentDate: GregorianCalendar = GregorianCalendar()
            currentDate.set(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DATE],
                23,
                59,
                59
            )
            // The Monday offset plus 6 lands on Sunday. With the 23:59:59 set above, the result is
            // the last whole second of that week.
            currentDate.add(Calendar.DATE, mondayPlus + 6)
            currentDate.timeInMillis / 1000
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 获取指定日期到所在周周一相差的天数
     */
    private fun getMondayPlus(cd: Calendar): Int {
        val dayOfWeek = cd[Calendar.DAY_OF_WEEK] // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        return if (dayOfWeek == Calendar.SUNDAY) {
            -6
        } else Calendar.MONDAY - dayOfWeek
    }

    /**
     *  根据时间进行判断如果是一周内的就显示周几  否则显示日期时间
     */
    fun getWeekData(time: Long): String {
        // getTodayStartTime is in seconds, so it is scaled to milliseconds before comparing with
        // time. Any time later than 7 × 86,400,000 ms before today's midnight, future times
        // included, takes the weekday branch.
        if ((getTodayStartTime() * 1000 - time) < (1000 * 60 * 60 * 24 * 7)) { //周内
            val c: Calendar = Calendar.getInstance()
            c.setTime(Date(time))

            when (c.get(Calendar.DAY_OF_WEEK)) {
                Calendar.MONDAY -> {
                    return "周一"
                }

                Calendar.TUESDAY -> {
                    return "周二"
                }

                Calendar.WEDNESDAY -> {
                    return "周三"
                }

                Calendar.THURSDAY -> {
                    return "周四"
                }

                Calendar.FRIDAY -> {
                    return "周五"
                }

                Calendar.SATURDAY -> {
                    return "周六"
                }

                Calendar.SUNDAY -> {
                    return "周日"
                }
            }
        }

        // Older times fall back to format 3, "yyyy-MM-dd HH:mm".
        return parseTimeInMillisToString(time, 3)
    }


    /**
     * 获取当前月开始时间戳(秒)
     */
    val currentMonthStartTime: Long
        get() {
            val lastDate = Calendar.getInstance()
            lastDate[lastDate[Calendar.YEAR], lastDate[Calendar.MONTH], lastDate[Calendar.DATE], 0, 0] =
                0
            // getActualMinimum of DAY_OF_MONTH is 1, so this moves to the first of the month after
            // the time was zeroed above.
            lastDate[Calendar.DATE] = lastDate.getActualMinimum(Calendar.DAY_OF_MONTH)
            return lastDate.timeInMillis / 1000
        }

    /**
     * 获取当前月结束时间戳（秒）
     */
    val currentMonthEndTimes: Long
        get() {
            val end = Calendar.getInstance()
            end[end[Calendar.YEAR], end[Calendar.MONTH], end[Calendar.DATE], 0, 0] = 0
            // getActualMaximum follows the month's length, for example 28 or 29 in February and 30
            // in April.
            end[Calendar.DATE] = end.getActualMaximum(Calendar.DAY_OF_MONTH)
            end[Calendar.HOUR_OF_DAY] = 23
            end[Calendar.SECOND] = 59
            end[Calendar.MINUTE] = 59
            return end.timeInMillis / 1000
        }


    fun getDayStartTime(dateTime: String): Long {
        return try {
            val date: Date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(dateTime)
            val start: Calendar = Calendar.getInstance()
            start.setTime(date)
            start[Calendar.HOUR_OF_DAY] = 0
            start[Calendar.SECOND] = 0
            start[Calendar.MINUTE] = 0
            start[Calendar.MILLISECOND] = 0
            start.timeInMillis / 1000
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun getDayEndTime(dateTime: String): Long {
        return try {
            val date: Date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(dateTime)
            val start: Calendar = Calendar.getInstance()
            start.setTime(date)
            start[Calendar.HOUR_OF_DAY] = 23
            start[Calendar.SECOND] = 59
            start[Calendar.MINUTE] = 59
            // Milliseconds are not reset here, but parse yields a date at 0 ms, and the division
            // by 1000 drops them anyway.
            start.timeInMillis / 1000
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * @param dateTime格式为yyyy-MM
     * 获取开始时间
     */
    fun getMonthStartTime(dateTime: String): Long {
        return try {
            // Parsing only year and month already puts the date on day 1 at midnight; the fields
            // below set it again explicitly.
            val date: Date = SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(dateTime)
            val cale: Calendar = Calendar.getInstance()
            // 获取当前月第一天：
            cale.setTime(date)
            cale[Calendar.DAY_OF_MONTH] = cale.getActualMinimum(Calendar.DATE)
            cale[Calendar.HOUR_OF_DAY] = 0
            cale[Calendar.SECOND] = 0
            cale[Calendar.MINUTE] = 0
            cale[Calendar.MILLISECOND] = 0
            cale.timeInMillis / 1000
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /***
     *
     * @param dateTime格式为yyyy-MM
     *
     * 获取结束时间
     */
    fun getMonthEndTime(dateTime: String): Long {
        return try {
            val date: Date = SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(dateTime)
            val cale: Calendar = Calendar.getInstance()
            // 获取当前月最后一天：
            cale.setTime(date)
            // The maximum is taken for the parsed month, so a February input yields the 28th or
            // the 29th depending on the year.
            cale[Calendar.DAY_OF_MONTH] = cale.getActualMaximum(Calendar.DATE)
            cale[Calendar.HOUR_OF_DAY] = 23
            cale[Calendar.SECOND] = 59
            cale[Calendar.MINUTE] = 59
            cale.timeInMillis / 1000
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun getCurrYearFirst(): Long {
        val start = Calendar.getInstance()
        // Day 0 of January is 31 December of the previous year, and hour 24 rolls that forward a
        // day. The lenient calendar therefore ends up at 00:00:00 on 1 January of the current
        // year.
        start[start[Calendar.YEAR], Calendar.JANUARY, 0, 24, 0] = 0
        return start.timeInMillis / 1000
    }

    /**
     * 获取时间字符串
     *
     * @param type  格式类型 1-12
     */
    fun parseTimeInMillisToString(time: Long, type: Int): String {
        var format: SimpleDateFormat? = null
        when (type) {
            1 -> format = SimpleDateFormat("MM-dd", Locale.CHINA)
            2 -> format = SimpleDateFormat("MM", Locale.CHINA)
            3 -> format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            4 -> format = SimpleDateFormat("HH:mm", Locale.CHINA)
            5 -> format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            6 -> format = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
            7 -> format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            8 -> format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            9 -> format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
            10 -> format = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA)
            11 -> format = SimpleDateFormat("yy-MM-dd", Locale.CHINA)
            12 -> format = SimpleDateFormat("yy-MM", Locale.CHINA)
            else -> {}
        }
        // Only types 1 to 12 choose a pattern. Any other type leaves format null, and the !!
        // throws NullPointerException.
        return format!!.format(Date(time))
    }

    fun getDaysToSec(days: Int): Long {
        // Whole days only: 2 gives 172800 seconds.
        return (days * 24 * 60 * 60).toLong()
    }

}
