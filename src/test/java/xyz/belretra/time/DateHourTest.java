/*
 * Pins down DateHour's public behaviour: field validation, construction from a day of year or a
 * signed day count, weekdays and weeks, leap years, ordering, comparators, arithmetic, diff and
 * the text form. assertRejects checks the exception message as well as its type, so the exact
 * messages are part of what is tested. Several sweeps over thousands of days check one method
 * against another, or against java.time.
 */
package xyz.belretra.time;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import xyz.belretra.collection.Pair;

class DateHourTest {
    private static void assertRejects(String message, Executable call){
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, call);
        assertEquals(message, e.getMessage());
    }

    @Test
    void constructorChecksEveryField(){
        DateHour d = new DateHour(2024, 3, 5, 9);
        // 65 = 31 for January + 29 for a leap February + 5.
        assertEquals(65, d.getDayOfYear());
        assertEquals(9, d.getHour());
        assertRejects("month<1", () -> new DateHour(2024, 0, 1, 0));
        assertRejects("month>12", () -> new DateHour(2024, 13, 1, 0));
        assertRejects("day<1", () -> new DateHour(2024, 1, 0, 0));
        assertRejects("day>31", () -> new DateHour(2024, 1, 32, 0));
        // The message for a day that is too large names the month's real length: 28 for 2023's
        // February, 30 for April, 31 for January.
        assertRejects("day>28", () -> new DateHour(2023, 2, 29, 0));
        assertRejects("day>30", () -> new DateHour(2024, 4, 31, 0));
        assertRejects("hour<0", () -> new DateHour(2024, 1, 1, -1));
        assertRejects("hour>23", () -> new DateHour(2024, 1, 1, 24));
    }

    @Test
    void createFromDayOfYear(){
        // Day 60 of leap 2024 is 31 + 29, the last day of February. Day 366 is accepted only in a
        // leap year, and the message for 2023 names 365.
        assertEquals(new DateHour(2024, 2, 29, 5), DateHour.create(2024, 60, 5));
        assertEquals(new DateHour(2024, 12, 31, 0), DateHour.create(2024, 366, 0));
        assertRejects("dayOfYear<1", () -> DateHour.create(2024, 0, 0));
        assertRejects("dayOfYear>365", () -> DateHour.create(2023, 366, 0));
        assertRejects("hour>23", () -> DateHour.create(2023, 1, 24));
    }

    @Test
    void createFromTotalDaysIsInverseOfGetTotalDays(){
        // Day count 0 is (0, 1, 1), and 366 reaches year 1 because year 0 has 366 days.
        assertEquals(new DateHour(0, 1, 1, 7), DateHour.create(0, 7));
        assertEquals(new DateHour(1, 1, 1, 0), DateHour.create(366, 0));
        assertEquals(new DateHour(-1, 12, 31, 0), DateHour.create(-1, 0));
        // -1096 passes the three 365-day years -1, -2 and -3 (1095 days) and lands on the last day
        // of year -4.
        assertEquals(new DateHour(-4, 12, 31, 0), DateHour.create(-1096, 0));
        assertRejects("hour<0", () -> DateHour.create(5, -1));
        // Sweeping ±30000 days crosses many leap cycles on both sides of zero, checking that
        // create(t, 0) and getTotalDays are inverses.
        for( int t=-30000; t<=30000; t++ ){
            assertEquals(t, DateHour.create(t, 0).getTotalDays(), "total " + t);
        }
    }

    @Test
    void calendarFields(){
        DateHour d = new DateHour(2024, 12, 31, 23);
        assertEquals(2024, d.getYear());
        assertEquals(12, d.getMonth());
        assertEquals(31, d.getDay());
        assertEquals(366, d.getDayOfYear());
        DateHour m = DateHour.create(2023, 60, 0);
        assertEquals(3, m.getMonth());
        assertEquals(1, m.getDay());
    }

    @Test
    void dayOfWeekAndItsName(){
        DateHour d = new DateHour(2024, 3, 5, 9);
        // Weekdays run from Monday 0 to Sunday 6. Numbers outside 0..6 give "?" instead of
        // throwing.
        assertEquals(1, d.getDayOfWeek());
        assertEquals("вт", d.getShortNameDayOfWeek());
        assertEquals("пн", DateHour.getShortNameDayOfWeek(0));
        assertEquals("вс", DateHour.getShortNameDayOfWeek(6));
        assertEquals("?", DateHour.getShortNameDayOfWeek(7));
        assertEquals("?", DateHour.getShortNameDayOfWeek(-1));
    }

    @Test
    void dayOfWeekFollowsTheDayBefore(){
        // Starting from year -400, each added day must advance the weekday by exactly one up to
        // 1582, so the weekday sequence has no jumps in those years.
        assertEquals(5, new DateHour(1, 1, 1, 0).getDayOfWeek());
        assertEquals(3, new DateHour(1582, 10, 4, 0).getDayOfWeek());
        DateHour d = new DateHour(-400, 1, 1, 0);
        int wd = d.getDayOfWeek();
        DateHour end = new DateHour(1582, 12, 31, 0);
        while( d.compareTo(end)<0 ){
            d = d.addDays(1);
            wd = (wd+1) % 7;
            assertEquals(wd, d.getDayOfWeek(), d.getYear() + " day " + d.getDayOfYear());
        }
        // Gregorian years agree with java.time.
        for( LocalDate l = LocalDate.of(1583, 1, 1); l.getYear()<2100; l = l.plusDays(1) ){
            DateHour g = new DateHour(l.getYear(), l.getMonthValue(), l.getDayOfMonth(), 0);
            // java.time numbers Monday as 1, so subtracting 1 maps it to DateHour's Monday 0.
            assertEquals(l.getDayOfWeek().getValue()-1, g.getDayOfWeek(), l.toString());
        }
    }

    @Test
    void leapYearsAndLengths(){
        // 1500 is leap while 1700 and 1900 are not, so the expected rule is every fourth year in
        // early years, with the century exception later. Years 0 and -4 are leap and -1 is not, so
        // the rule continues below zero.
        assertTrue(DateHour.isLeapYear(1500));
        assertFalse(DateHour.isLeapYear(1700));
        assertFalse(DateHour.isLeapYear(1900));
        assertTrue(DateHour.isLeapYear(2000));
        assertTrue(DateHour.isLeapYear(2024));
        assertFalse(DateHour.isLeapYear(2023));
        assertTrue(DateHour.isLeapYear(0));
        assertTrue(DateHour.isLeapYear(-4));
        assertFalse(DateHour.isLeapYear(-1));
        assertEquals(366, DateHour.getDaysOfYear(1500));
        assertEquals(365, DateHour.getDaysOfYear(1900));
        assertEquals(29, DateHour.getMonthLength(2024, 2));
        assertEquals(28, DateHour.getMonthLength(2023, 2));
        assertEquals(30, DateHour.getMonthLength(2023, 11));
        // An invalid month returns -1 rather than throwing.
        assertEquals(-1, DateHour.getMonthLength(2023, 0));
        assertEquals(-1, DateHour.getMonthLength(2023, 13));
    }

    @Test
    void weeksAndWeekRanges(){
        // (2025, 1, 5) is in week 0 and (2025, 1, 6) starts week 1, so week 0 is the partial week
        // before that day.
        assertEquals(0, new DateHour(2025, 1, 5, 0).getWeek());
        assertEquals(1, new DateHour(2025, 1, 6, 0).getWeek());
        assertEquals(new DateHour(2025, 1, 6, 0), DateHour.createWeek(2025, 1));
        // Ranges are half-open. Week 0 starts on the year's first day, and the last week ends on
        // the next year's first day instead of running to its Sunday.
        assertRange(2025, 1, 1, 2025, 1, 6, DateHour.createWeekRange(2025, 0));
        assertRange(2025, 1, 6, 2025, 1, 13, DateHour.createWeekRange(2025, 1));
        int last = new DateHour(2025, 12, 31, 0).getWeek();
        assertRange(2025, 12, 29, 2026, 1, 1, DateHour.createWeekRange(2025, last));
    }

    private static void assertRange(int y1, int m1, int d1, int y2, int m2, int d2, Pair<DateHour,DateHour> p){
        assertEquals(new DateHour(y1, m1, d1, 0), p.getFirst());
        assertEquals(new DateHour(y2, m2, d2, 0), p.getSecond());
    }

    @Test
    void equalityAndOrder(){
        DateHour a = new DateHour(2024, 3, 5, 9);
        // Day 65 of 2024 is the same value as (2024, 3, 5), so equality and hashing must not
        // depend on how the value was built.
        DateHour b = DateHour.create(2024, 65, 9);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new DateHour(2024, 3, 5, 10));
        assertNotEquals(a, null);
        assertEquals(0, a.compareTo(b));
        assertTrue(a.compareTo(new DateHour(2024, 3, 5, 10)) < 0);
        assertTrue(a.compareTo(new DateHour(2024, 3, 4, 23)) > 0);
        assertTrue(a.compareTo(new DateHour(2025, 1, 1, 0)) < 0);
        // Any value compares after null.
        assertTrue(a.compareTo(null) > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void comparators(){
        DateHour morning = new DateHour(2024, 3, 5, 9);
        DateHour evening = new DateHour(2024, 3, 5, 20);
        DateHour next = new DateHour(2024, 3, 6, 0);
        // The second argument is the result for an operand that is not a DateHour (7 for date).
        // With null there, full throws ClassCastException instead.
        Comparator<Object> full = DateHour.createComparator(DateHour.ComparatorType.DateAndHour, null);
        Comparator<Object> date = DateHour.createComparator(DateHour.ComparatorType.Date, 7);

        List<DateHour> list = Arrays.asList(null, next, evening, morning);
        list.sort(full);
        // full puts null last and orders same-day values by hour.
        assertEquals(Arrays.asList(morning, evening, next, null), list);
        // date ignores the hour and returns exactly -1, 0 or 1, with null after any value.
        assertEquals(0, date.compare(morning, evening));
        assertEquals(-1, date.compare(evening, next));
        assertEquals(-1, date.compare(morning, null));
        assertEquals(0, date.compare(null, null));
        assertEquals(7, date.compare(morning, "x"));
        assertThrows(ClassCastException.class, () -> full.compare(morning, "x"));
        assertRejects("cmpType==null", () -> DateHour.createComparator(null, 0));
    }

    @Test
    void arithmetic(){
        DateHour d = new DateHour(2023, 12, 31, 20);
        assertEquals(new DateHour(2024, 1, 1, 20), d.addDays(1));
        // 61 = 1 + 31 + 29 days, reaching (2024, 3, 1) because 2024's February has 29 days.
        assertEquals(new DateHour(2024, 3, 1, 20), d.addDays(61));
        assertEquals(new DateHour(2023, 12, 30, 20), d.addDays(-1));
        assertEquals(new DateHour(2022, 12, 31, 20), d.subDays(365));
        // Both directions step across the boundary between year -1 and year 0 with no gap.
        assertEquals(new DateHour(0, 1, 1, 0), new DateHour(-1, 12, 31, 0).addDays(1));
        assertEquals(new DateHour(-1, 12, 31, 0), new DateHour(0, 1, 1, 0).subDays(1));
        for( int n : new int[]{ 0, 1, 365, 366, 1000, 3000 } ){
            DateHour from = new DateHour(-5, 3, 1, 0);
            assertEquals(from.getTotalDays()+n, from.addDays(n).getTotalDays(), "+" + n);
            assertEquals(from.getTotalDays()-n, from.subDays(n).getTotalDays(), "-" + n);
        }

        // Hours carry into days: 20 + 10 = 30 gives the next day at hour 6, and 20 + 30 = 50 gives
        // two days on at hour 2.
        assertEquals(new DateHour(2024, 1, 1, 6), d.addHours(10));
        assertEquals(new DateHour(2023, 12, 31, 22), d.addHours(2));
        assertEquals(new DateHour(2024, 1, 2, 2), d.addHours(30));
        assertEquals(new DateHour(2023, 12, 31, 15), d.subHours(5));
        // Subtraction borrows a day: 20 - 23 = -3 gives the previous day at hour 21. subHours(-2)
        // adds.
        assertEquals(new DateHour(2023, 12, 30, 21), d.subHours(23));
        assertEquals(new DateHour(2023, 12, 29, 20), d.subHours(48));
        assertEquals(new DateHour(2023, 12, 31, 22), d.subHours(-2));
        // Arithmetic returns new values and leaves d unchanged.
        assertEquals(new DateHour(2023, 12, 31, 20), d, "unchanged");

        DateHour jan31 = new DateHour(2023, 1, 31, 0);
        // Months change only the month number and let the day overflow: 31 January + 1 month is 31
        // February 2023, which is 3 days past 28 and so becomes (2023, 3, 3).
        assertEquals(new DateHour(2023, 3, 3, 0), jan31.addMonths(1));
        assertEquals(new DateHour(2022, 12, 31, 0), jan31.subMonths(1));
        assertEquals(new DateHour(2023, 3, 30, 0), new DateHour(2023, 4, 30, 0).addMonths(-1));
    }

    @Test
    void diff(){
        DateHour d = new DateHour(2024, 3, 5, 10);
        // diff returns a DateHour used as a signed duration. A zero difference equals the
        // no-argument DateHour, and 2 days 1 hour equals create(2, 1).
        assertEquals(new DateHour(), d.diff(d));
        assertEquals(DateHour.create(2, 1), d.diff(new DateHour(2024, 3, 3, 9)));
        // A negative difference keeps the hour within 0..23: -2 days -1 hour is create(-2, 0)
        // minus one hour, which borrows into day count -3.
        assertEquals(DateHour.create(-2, 0).subHours(1), new DateHour(2024, 3, 3, 9).diff(d));
        // 366 because 2024 is a leap year.
        assertEquals(DateHour.create(366, 0), new DateHour(2025, 1, 1, 0).diff(new DateHour(2024, 1, 1, 0)));
        assertEquals(DateHour.create(-366, 0), new DateHour(2024, 1, 1, 0).diff(new DateHour(2025, 1, 1, 0)));
        assertRejects("t==null", () -> d.diff(null));
    }

    @Test
    void textForm(){
        // The text form is year/month/day, the weekday short name with a dot, then a two-digit
        // hour. Adding 2 hours to hour 23 of the last day rolls the year, day and weekday.
        assertEquals("2024/03/05 вт. 09", new DateHour(2024, 3, 5, 9).toString());
        DateHour d = new DateHour(2023, 12, 31, 23);
        assertEquals("2023/12/31 вс. 23", d.toString());
        assertEquals("2024/01/01 пн. 01", d.addHours(2).toString());
    }
}
