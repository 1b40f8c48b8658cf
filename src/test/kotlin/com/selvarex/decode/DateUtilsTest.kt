/*
 * Checks DateUtils against instants computed independently with java.time, all in one zone.
 * fixZone sets the JVM default TimeZone to that zone before each test, and restoreZone puts back
 * the zone captured in saved, so DateUtils and the sec helpers read wall-clock times the same way.
 * Cases with fixed dates pin exact epoch seconds. The cases about now compare against today's
 * date, read from the clock separately.
 */
package com.selvarex.decode

import com.selvarex.decode.utils.DateUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.TimeZone

/** Job 15: utils.DateUtils, in a fixed time zone (Asia/Shanghai) so the expected instants are exact. */
@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {
    private val zone = ZoneId.of("Asia/Shanghai")
    /**
     * Read when the test instance is built, before fixZone runs, so it holds the default the
     * runner had.
     */
    private val saved = TimeZone.getDefault()

    @Before
    fun fixZone() = TimeZone.setDefault(TimeZone.getTimeZone(zone))

    @After
    fun restoreZone() = TimeZone.setDefault(saved)

    /** Epoch seconds of a wall-clock time in the zone. */
    private fun sec(day: LocalDate, time: LocalTime = LocalTime.MIDNIGHT) = day.atTime(time).atZone(zone).toEpochSecond()

    private fun sec(y: Int, m: Int, d: Int, time: LocalTime = LocalTime.MIDNIGHT) = sec(LocalDate.of(y, m, d), time)

    /**
     * The last second of a day. End-of-day, end-of-week and end-of-month helpers are expected to
     * stop here, while todayEndTime is expected at the next midnight.
     */
    private val last = LocalTime.of(23, 59, 59)

    @Test
    fun helpersGiveTheDocumentedResults() {
        // 90000 seconds is 25 hours, so a count of 1 shows that partial days are dropped.
        assertEquals(1, DateUtils.getDayCounts(90000))
        // 1.5 days × 86400 = 129600 seconds. The next line expects 0 for empty input.
        assertEquals(129600L, DateUtils.getDaysToSec("1.5"))
        assertEquals(0L, DateUtils.getDaysToSec(""))
        assertEquals(172800L, DateUtils.getDaysToSec(2))
        assertEquals(sec(2024, 2, 29), DateUtils.getDayStartTime("2024-02-29"))
        assertEquals(sec(2024, 2, 29, last), DateUtils.getDayEndTime("2024-02-29"))
        val ms = sec(2024, 2, 29, LocalTime.of(8, 5, 9)) * 1000
        assertEquals("2024.02.29", DateUtils.parseTimeInMillisToString(ms, 9))
        assertEquals("2024-02-29 08:05", DateUtils.getWeekData(ms))

        // The helpers of now: today, this week, month and year.
        val today = LocalDate.now(zone)
        // Each expectation reads the clock apart from DateUtils, so a run that straddles noon or
        // midnight can see two different answers.
        assertEquals(if (LocalTime.now(zone).hour < 12) 0 else 1, DateUtils.getAmPm())
        // DayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so value − 1 indexes the
        // seven-character string. A Thursday, value 4, picks index 3.
        assertEquals("周" + "一二三四五六日"[today.dayOfWeek.value - 1], DateUtils.getWeekData(System.currentTimeMillis()))
        assertEquals(sec(today), DateUtils.getTodayStartTime())
        assertEquals(sec(today.plusDays(1)), DateUtils.todayEndTime)
        // with(MONDAY) stays inside the Monday-to-Sunday week, so on a Sunday it goes back six
        // days.
        assertEquals(sec(today.with(DayOfWeek.MONDAY)), DateUtils.currentWeekStartTime)
        assertEquals(sec(today.withDayOfMonth(1)), DateUtils.currentMonthStartTime)
        assertEquals(sec(today.withDayOfMonth(today.lengthOfMonth()), last), DateUtils.currentMonthEndTimes)
        assertEquals(sec(today.withDayOfYear(1)), DateUtils.getCurrYearFirst())
    }

    @Test
    fun weekStartAndEndOfTheGivenDate() {
        // A Thursday and a Sunday (the week's last day) belong to the week of Monday 2024-02-26.
        for (day in listOf("2024-02-29", "2024-03-03")) {
            assertEquals(day, sec(2024, 2, 26), DateUtils.getWeekStartTime(day))
            assertEquals(day, sec(2024, 3, 3, last), DateUtils.getWeekEndTime(day))
        }
        // Unparseable input gives 0 rather than throwing.
        assertEquals(0L, DateUtils.getWeekStartTime("week"))
    }

    @Test
    fun monthEnds() {
        assertEquals(sec(2024, 2, 1), DateUtils.getMonthStartTime("2024-02"))
        assertEquals(sec(2024, 2, 29, last), DateUtils.getMonthEndTime("2024-02"))
        assertEquals(0L, DateUtils.getMonthEndTime("month"))
    }

    @Test
    fun unknownFormatTypeThrows() {
        assertThrows(NullPointerException::class.java) { DateUtils.parseTimeInMillisToString(0, 13) }
    }
}
