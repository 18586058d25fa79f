/*
 * Reads year, month, day and hour from the first four command-line arguments, builds a DateHour,
 * and prints derived values. A missing or non-numeric argument throws before anything is printed.
 */
import xyz.belretra.collection.Pair;
import xyz.belretra.time.DateHour;

/**
 * Пример вызова библиотеки: год, месяц, день и час из командной строки
 */
public class DateHourExample {
    public static void main(String[] args){
        DateHour d = new DateHour(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        Pair<DateHour,DateHour> week = DateHour.createWeekRange(d.getYear(), d.getWeek());
        System.out.println("date:        " + d);
        System.out.println("day of week: " + d.getDayOfWeek() + " (" + d.getShortNameDayOfWeek() + ")");
        // The range prints as half-open because the second value is the first day of the following
        // week.
        System.out.println("week:        " + d.getWeek() + " [" + week.getFirst() + " .. " + week.getSecond() + ")");
        System.out.println("total days:  " + d.getTotalDays());
        System.out.println("+30 hours:   " + d.addHours(30));
        System.out.println("+1 month:    " + d.addMonths(1));
    }
}
