package xyz.belretra.time;

import java.util.Comparator;

import xyz.belretra.collection.BasicPair;
import xyz.belretra.collection.Pair;
import xyz.belretra.text.template.BasicTemplate;

/**
 * Дата + час
 */
public class DateHour implements Comparable<DateHour> {
    // Значине года
    protected int year;
    // Значение дня в году - начиная с 0
    protected int day;
    // Значение часа в дне
    protected int hour;

    /**
     * Конструктор по умолчанию
     */
    public DateHour(){
        // Zero value for every field: year 0, day index 0 (01 January), hour 0. diff() returns
        // this value when both dates are equal.
        year = 0;
        day = 0;
        hour = 0;
    }

    /**
     * Конструктор по дате и часу
     * @param year год
     * @param month месяц, от 1 до 12
     * @param day день в месяце, от 1 до 31
     * @param hour час, от 0 до 23
     */
    public DateHour(int year, int month, int day, int hour){
        if( month<1 ){
            throw new IllegalArgumentException("month<1");
        }
        if( month>12 ){
            throw new IllegalArgumentException("month>12");
        }
        if( day<1 ){
            throw new IllegalArgumentException("day<1");
        }
        if( day>31 ){
            throw new IllegalArgumentException("day>31");
        }
        // Month is already known to be 1..12 here, so getMonthLength never returns -1. This check
        // rejects dates such as February 30 or April 31.
        int ml = getMonthLength(year, month);
        if( day>ml ){
            throw new IllegalArgumentException("day>"+ml);
        }
        if( hour<0 ){
            throw new IllegalArgumentException("hour<0");
        }
        if( hour>23 ){
            throw new IllegalArgumentException("hour>23");
        }

        this.year = year;
        // Converts to a 0-based day of year: the lengths of the earlier months plus day-1. For 1
        // March of a leap year this gives 31+29+0 = 60.
        int d=0;
        if( month==1 ){
            d = day-1;
        } else {
            for( int i=1; i<month; i++ ){
                d += getMonthLength(year, i);
            }

            d += day-1;
        }
        this.day = d;
        this.hour = hour;
    }

    /**
     * Конструктор по дню, году и часу
     * @param year год
     * @param dayOfYear день в году, начиная с 1. 1 соответствует 01 января, 2 - 02 января, ...
     * @param hour час, от 0 до 23
     */
    public static DateHour create(int year, int dayOfYear, int hour){
        if( dayOfYear < 1 ){
            throw new IllegalArgumentException("dayOfYear<1");
        }
        int max = getDaysOfYear(year);
        if( dayOfYear > max ){
            throw new IllegalArgumentException("dayOfYear>"+max);
        }
        if( hour<0 ){
            throw new IllegalArgumentException("hour<0");
        }
        if( hour>23 ){
            throw new IllegalArgumentException("hour>23");
        }
        DateHour dh = new DateHour();
        dh.year = year;
        // dayOfYear is 1-based, but the field is stored 0-based.
        dh.day = dayOfYear-1;
        dh.hour = hour;
        return dh;
    }

    /**
     * Конструктор по общему количеству дней и времени
     * @param days Кол-во дней от базовой даты - 01 января 0 года
     * @param hour час, от 0 до 23
     * @return дата и время
     */
    public static DateHour create(int days, int hour){
        if( hour<0 ){
            throw new IllegalArgumentException("hour<0");
        }
        if( hour>23 ){
            throw new IllegalArgumentException("hour>23");
        }

        // A total of 0 days is 01 January of year 0.
        if( days == 0 ){
            return DateHour.create(0, 1, hour);
        }

        if( days>0 ){
            // Walks forward from year 0, subtracting whole year lengths until the remainder fits
            // in the current year. A year is subtracted only when days is at least its length, so
            // days never goes below 0. Year 0 is a leap year, so days=366 gives 01 January of year
            // 1.
            int y=0;
            int yl = getDaysOfYear(y);
            while( days < 0 || days >= yl ){
                days-=yl; y++;
                yl = getDaysOfYear(y);
            }
            return DateHour.create(y, days+1, hour);
        }

        // Negative totals count back from year -1. For days=-1: d = 365-1 = 364, which is 31
        // December of year -1. This matches getTotalDays() for that date.
        days = -days;
        int y=-1;
        while( true ){
            int yl = getDaysOfYear(y);
            int d = yl - days;
            if( d>=0 && d<yl ){
                return DateHour.create(y, d+1, hour);
            }
            y--;
            days -= yl;
        }
    }

    public static DateHour createWeek(int year, int week){
        // Week 0 starts on 01 January itself, whatever weekday it is. Later weeks start on a
        // Monday.
        DateHour d = new DateHour(year, 1, 1, 0);
        if( week==0 ){ return d; }

        int wd = d.getDayOfWeek();
        // The week-1 Monday lies 7-wd days after 01 January. If 01 January is a Wednesday (wd=2),
        // week 1 starts at +5 days, on 6 January.
        return d.addDays(week * 7 - wd);
    }

    /**
     * The pair is a half-open range: the second date is the first day after the week. Week 0 ends
     * at the Monday that starts week 1.
     */
    public static Pair<DateHour,DateHour> createWeekRange(int year, int week){
        if(week==0){
            DateHour dBegin = DateHour.createWeek(year, week);
            int wd = dBegin.getDayOfWeek();
            int d = 7-wd;
            DateHour dNext = dBegin.addDays(d);
            return new BasicPair<DateHour, DateHour>(dBegin, dNext);
        }

        DateHour dBegin = DateHour.createWeek(year, week);
        int totDays = DateHour.getDaysOfYear(year);
        int dayBegin = dBegin.getDayOfYear();
        int nd = dayBegin + 7;
        if( nd <= totDays ){
            return new BasicPair<DateHour, DateHour>(dBegin, dBegin.addDays(7));
        }
        // The last week is cut at the year end, so its end is 01 January of the next year. With
        // dayBegin=362 in a 365-day year, 4 days are added and the end is day 366.
        return new BasicPair<DateHour, DateHour>(dBegin, dBegin.addDays((totDays-dayBegin)+1));
    }

    //<editor-fold desc="дата">
    /**
     * Возвращает год
     * @return год
     */
    public int getYear(){ return year; }

    /**
     * Возвращает день в году, начиная с 1. 1 соответствует 01 января, 2 - 02 января, ...
     * @return день года, от 1 до 366
     */
    public int getDayOfYear(){ return day+1; }

    /**
     * Возвращает час
     * @return час, от 0 до 23
     */
    public int getHour(){ return hour; }

    /**
     * These lazily cached values depend only on year and day. Both are set only while the object
     * is being built, so the caches stay valid.
     */
    protected Integer month = null;

    /**
     * Возвращает месяц года
     * @return месяц, от 1 до 12
     */
    public int getMonth(){
        if( month!=null ){ return month; }
        int m=1;
        // Walks month start offsets from 0. In a non-leap year, day index 59 (31+28) is the first
        // day of March.
        int mBegin=0,mEnd=getMonthLength(year, m)-1;
        if( day>=mBegin && day<=mEnd ){ month=m; return month; }
        for( m=2; m<=12; m++ ){
            int pml = getMonthLength(year, m-1);
            int ml = getMonthLength(year, m);
            mBegin+=pml;
            mEnd = mBegin+ml-1;
            if( day>=mBegin && day<=mEnd ){ month=m; return month; }
        }
        return month;
    }

    protected Integer dayOfMonth = null;

    /**
     * Возвращает день в месяце
     * @return день в месяце, от 1 до 31
     */
    public int getDay(){
        if( dayOfMonth!=null ){ return dayOfMonth; }
        int m=1;
        int mBegin=0,mEnd=getMonthLength(year, m)-1;
        if( day>=mBegin && day<=mEnd ){ dayOfMonth=day-mBegin+1; return dayOfMonth; }
        for( m=2; m<=12; m++ ){
            int pml = getMonthLength(year, m-1);
            int ml = getMonthLength(year, m);
            mBegin+=pml;
            mEnd = mBegin+ml-1;
            if( day>=mBegin && day<=mEnd ){ dayOfMonth=day-mBegin+1; return dayOfMonth; }
        }
        return dayOfMonth;
    }

    protected Integer dayOfWeek = null;

    /**
     * Возвращает день недели
     * @return день недели: 0 - понедельник, ..., 6 - воскресенье
     */
    public int getDayOfWeek(){
        if( dayOfWeek!=null ){ return dayOfWeek; }

        // Uses the same 1582 split as isLeapYear(). Later years use the Gregorian century rules,
        // earlier ones the every-4th-year rule.
        if( year>1582 ){
            // January and February count as months 11 and 12 of the previous year (a=1). March
            // becomes m=1.
            int a = (14 - getMonth()) / 12;
            int y = year - a;
            int m = getMonth() + 12 * a - 2;
            // 7000 is a multiple of 7, added so % gives 0..6 while the sum is above -7000. For
            // 2024-01-01: y=2023, m=11, and the sum 2542+7000 gives 9542 % 7 = 1, so d1=1
            // (Monday).
            int d1 = (7000 + (getDay() + y + (y / 4) - (y / 100) + (y / 400) + (31 * m) / 12)) % 7;

            // d1: 0 - воскресенье; d2: 0 - понедельник
            int d2 = 0;
            // Converts from Sunday=0 to Monday=0, which is the same as (d1+6)%7.
            switch( d1 ) {
                case 0: d2 = 6; break;
                case 1: d2 = 0; break;
                case 2: d2 = 1; break;
                case 3: d2 = 2; break;
                case 4: d2 = 3; break;
                case 5: d2 = 4; break;
                case 6: d2 = 5; break;
            }
            dayOfWeek = d2;
        } else {
            int a = (14 - getMonth()) / 12;
            int y = year - a;
            int m = getMonth() + 12 * a - 2;
            // This branch drops the /100 and /400 terms and shifts the result by 2 days.
            int d1 = (7000 + (getDay() + y + Math.floorDiv(y, 4) + (31 * m) / 12)-2) % 7;

            int d2 = 0;
            switch( d1 ) {
                case 0: d2 = 6; break;
                case 1: d2 = 0; break;
                case 2: d2 = 1; break;
                case 3: d2 = 2; break;
                case 4: d2 = 3; break;
                case 5: d2 = 4; break;
                case 6: d2 = 5; break;
            }
            dayOfWeek = d2;
        }
        return dayOfWeek;
    }

    /**
     * Указывает - является ли указанный год високосным.
     * @param year год
     * @return true - високосный, false - нет
     */
    public static boolean isLeapYear(int year){
        // Up to 1582, every year divisible by 4 is a leap year, including 0 and negative ones,
        // since -4 % 4 == 0.
        if( year>1582 ){
            return (year%4 == 0 && year%100 != 0) || year%400 == 0;
        }else{
            return year%4 == 0;
        }
    }

    /**
     * Возвращает количество дней в году
     * @param year год
     * @return 365 или 366
     */
    public static int getDaysOfYear(int year){
        if( isLeapYear(year) ){
            return 366;
        }
        return 365;
    }

    /**
     * Возвращает количество дней в месяце года
     * @param year год
     * @param month месяц, начиная с 1
     * @return 28, 29, 30, 31 дней; -1 для неверного месяца
     */
    public static int getMonthLength(int year, int month){
        boolean ly = isLeapYear(year);
        switch( month ){
            case 1: return 31;
            case 2: return ly ? 29 : 28;
            case 3: return 31;
            case 4: return 30;
            case 5: return 31;
            case 6: return 30;
            case 7: return 31;
            case 8: return 31;
            case 9: return 30;
            case 10: return 31;
            case 11: return 30;
            case 12: return 31;
        }
        return -1;
    }
    //</editor-fold>

    @Override
    public int hashCode() {
        int hash = 0;
        // All valid field combinations hash to distinct values, because day < 366 and hour < 24.
        // Equal objects get equal hashes.
        hash+=year*366*24;
        hash+=day*24;
        hash+=hour;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if( obj!=null && obj instanceof DateHour ){
            DateHour d = (DateHour)obj;
            if( d.year!=year )return false;
            if( d.day!=day )return false;
            if( d.hour!=hour )return false;
            return true;
        }
        // Object.equals here is identity, so null and other types are not equal.
        return super.equals(obj);
    }

    //<editor-fold desc="недели">
    protected Integer week = null;
    /**
     * Возвращает недели года.
     *
     * Отсчет является относительным от 01-01 для заданного года.
     *
     * @return номер недели в году, от 0.
     *
     * Номер 0 соответствует неделе, в которой 01-01 года.
     */
    public int getWeek(){
        if( week!=null ){ return week; }
        DateHour d = new DateHour(getYear(), 1, 1, 0);
        int wd = d.getDayOfWeek();
        // Week number = (day index + weekday of 01 January) / 7, which matches createWeek(). If 01
        // January is a Wednesday (wd=2), 6 January (day 5) gives 7/7 = 1.
        int w = (day + wd)/7;
        if( w<0 ){ w=0; }
        week = w;
        return week;
    }
    //</editor-fold>

    @Override
    public int compareTo(DateHour o) {
        // null sorts below any date.
        if( o==null ) return 1;
        if( year<o.year ) return -1;
        if( year>o.year ) return 1;

        if( day<o.day ) return -1;
        if( day>o.day ) return 1;

        if( hour<o.hour ) return -1;
        if( hour>o.hour ) return 1;

        return 0;
    }

    /**
     * Тип сравнения
     */
    public enum ComparatorType {
        /**
         * Сравнивает год, день в году и час
         */
        DateAndHour,

        /**
         * Сравнивает только год и день в году
         */
        Date
    }

    public static Comparator createComparator(final ComparatorType cmpType, final Integer defaultValue){
        if( cmpType==null )throw new IllegalArgumentException("cmpType==null");
        switch( cmpType ){
            case Date:
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if( o1==null && o2==null )return 0;
                        // These comparators place nulls after dates, the reverse of compareTo().
                        if( o1!=null && o2==null )return -1;
                        if( o1==null && o2!=null )return 1;

                        if( o1 instanceof DateHour && o2 instanceof DateHour ){
                            DateHour d1 = (DateHour)o1;
                            DateHour d2 = (DateHour)o2;
                            if( d1.getYear()<d2.getYear() )return -1;
                            if( d1.getYear()>d2.getYear() )return 1;

                            if( d1.getDayOfYear()<d2.getDayOfYear() )return -1;
                            if( d1.getDayOfYear()>d2.getDayOfYear() )return 1;

                            return 0;
                        }

                        // For pairs that are not both DateHour, defaultValue is returned as the
                        // result. If it is null, a ClassCastException is thrown instead.
                        if( defaultValue==null ){
                            throw new ClassCastException("can't cast to DateHour");
                        } else {
                            return defaultValue;
                        }
                    }
                };
            default:
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if( o1==null && o2==null )return 0;
                        if( o1!=null && o2==null )return -1;
                        if( o1==null && o2!=null )return 1;

                        if( o1 instanceof DateHour && o2 instanceof DateHour ){
                            return ((DateHour)o1).compareTo((DateHour)o2);
                        }

                        if( defaultValue==null ){
                            throw new ClassCastException("can't cast to DateHour");
                        } else {
                            return defaultValue;
                        }
                    }
                };
        }
    }
    //<editor-fold desc="addSub">
    /**
     * Создает новую дату+время на количество указанных дней позже
     * @param days Кол-во дней
     * @return Дата+время
     */
    public DateHour addDays(int days) {
        if( days<0 ){ return subDays(-days); }

        int y = year, d = day;
        while( true ) {
            int max = getDaysOfYear(y)-1;
            int nd = days+d;
            if( nd<=max ){
                return DateHour.create(y,nd+1,hour);
            }
            // The first pass uses up the rest of the current year and jumps to day 0 of the next
            // year. Later passes remove whole years. Day index 364 of a 365-day year plus 1 gives
            // 01 January of the next year.
            if( d>0 ){
                int l = max-d+1;
                y++;
                days-=l;
                d=0;
            } else {
                days-= (max+1);
                y++;
            }
        }
    }

    /**
     * Создает новую дату+время на количество указанных часов позже
     * @param hours Кол-во часов
     * @return Дата+время
     */
    public DateHour addHours(int hours) {
        if( hours<0 ){ return subHours(-hours); }
        // Returns the same instance, not a new one.
        if( hours==0 ){ return this; }

        int h = hour + hours;
        if( h<=23 ){
            return DateHour.create(year, day+1, h);
        }

        // The overflow of hours becomes days. Hour 20 plus 10 gives 30, which is +1 day and hour
        // 6.
        int addD = h / 24;
        h = h % 24;

        DateHour dh = this.addDays(addD);
        // addDays() builds a new object here (addD > 0), so setting its hour leaves this object
        // unchanged.
        dh.hour = h;
        return dh;
    }

    /**
     * Создает новую дату + время на заданное количество месяцев позже
     * @param month Кол-во месяцев
     * @return Дата + время
     */
    public DateHour addMonths(int month){
        if( month==0 ){ return this; }
        if( month>0 ){
            DateHour d=this;
            // Each step adds the length of the current month, so the day of month can shift. 31
            // January plus 1 month in a non-leap year is day index 61, which is 3 March.
            for( int i=0; i<month; i++ ){
                int y = d.getYear();
                int m = d.getMonth();
                int days = getMonthLength(y, m);
                d = d.addDays(days);
            }
            return d;
        }

        DateHour d=this;
        for( int i=0; i<-month; i++ ){
            int y = d.getYear();
            int m = d.getMonth();
            // Going back, each step subtracts the length of the previous month. For January that
            // is December of the year before.
            if( --m==0 ){
                y--;
                m = 12;
            }
            int days = getMonthLength(y, m);
            d = d.subDays(days);
        }
        return d;
    }

    /**
     * Создает новую дату + время на заданное количество месяцев раньше
     * @param month Кол-во месяцев
     * @return Дата + время
     */
    public DateHour subMonths(int month){ return addMonths(-month); }

    /**
     * Создает новую дату+время на количество указанных часов раньше
     * @param hours Кол-во часов
     * @return Дата+время
     */
    public DateHour subHours(int hours) {
        if( hours<0 ){ return addHours(-hours); }
        if( hours==0 ){ return this; }

        int h = hour - hours;
        if( h>=0 ){
            return DateHour.create(year, day+1, h);
        }

        int subD = hours/24;
        int subH = hours%24;

        h = hour-subH;
        // Borrows one day when the remaining hours go below 0. Hour 2 minus 5 hours gives the
        // previous day at hour 21.
        if( h<0 ){
            subD++;
            h = 24 + h;
        }

        DateHour dh = this.subDays(subD);
        dh.hour = h;
        return dh;
    }

    /**
     * Создает новую дату+время на количество указанных дней раньше
     * @param days Кол-во дней
     * @return Дата+время
     */
    public DateHour subDays(int days) {
        if( days<0 ){ return addDays(-days); }
        int y = year, d = day;
        while( true ){
            // Once d is 0, days may turn negative. The target index in year y is then -days: day 0
            // minus 1 day becomes y-1 with days = 1-365, giving index 364.
            int nd = d-days;
            int max = getDaysOfYear(y) -1;
            if( nd>=0 && nd<=max ){
                return DateHour.create(y, nd+1, hour);
            }
            if( d>0 ){
                days-=d;
                d=0;
            } else {
                y-=1;
                days -= getDaysOfYear(y);
            }
        }
    }
    //</editor-fold>
    //<editor-fold desc="days of week">
    public static String getShortNameDayOfWeek(int d){
        switch(d){
            case 0: return "пн";
            case 1: return "вт";
            case 2: return "ср";
            case 3: return "чт";
            case 4: return "пт";
            case 5: return "сб";
            case 6: return "вс";
        }
        return "?";
    }

    public String getShortNameDayOfWeek(){
        return getShortNameDayOfWeek(getDayOfWeek());
    }
    //</editor-fold>
    //<editor-fold desc="кол.дней">
    protected Integer totalDays = null;
    /**
     * Возвращает общее число суток от 01 января 0 года
     *
     * @return Общее число суток, на 01 января 0 года число суток будет 0 (ноль)
     */
    public int getTotalDays() {
        if( totalDays!=null ){ return totalDays; }

        // Negative years: add the lengths of year..-1, subtract the day index, then negate. Year
        // -1 with index 364 gives -(365-364) = -1.
        boolean neg = year<0;
        int y = year;
        int tot = 0;
        if( y!=0 ) {
            if( neg ){
                for( y=year; y<0; y++ ){
                    tot += getDaysOfYear(y);
                }
                tot -= day;
                tot = -tot;
            } else {
                // Positive years: add the lengths of years 0..year-1, then add the day index.
                for( y=year-1; y>=0; y-- ){
                    tot += getDaysOfYear(y);
                }
                tot += day;
            }
        } else {
            tot = day;
        }

        totalDays = tot;
        return totalDays;
    }
    //</editor-fold>
    //<editor-fold desc="diff">
    public DateHour diff(DateHour t){
        if( t==null )throw new IllegalArgumentException("t==null");
        int cmp = this.compareTo(t);
        if( cmp==0 ){ return new DateHour(); }
        boolean neg = cmp<0;
        // The span is encoded as a DateHour through create(days, 0), counting from 01 January of
        // year 0. The hour difference is always this.hour - t.hour, whatever the order, and
        // addHours() carries it into days.
        if( this.year==t.year ){
            DateHour d1 = neg ? t : this;
            DateHour d2 = neg ? this : t;
            int dd = d1.day - d2.day;
            int hh = this.hour - t.hour;
            return DateHour.create(neg ? -dd : dd,0).addHours(hh);
        }

        DateHour dh1 = neg ? t : this;
        DateHour dh2 = neg ? this : t;
        int d1 = dh1.getTotalDays();
        int d2 = dh2.getTotalDays();
        int dd = d1 - d2;

        int hh = this.hour - t.hour;
        return DateHour.create(neg ? -dd : dd,0).addHours(hh);
    }
    //</editor-fold>
    //<editor-fold desc="toString">
    private BasicTemplate.Context<DateHour> defTemplate;
    /**
     * Built once per instance on the first toString(). The method is synchronized so that
     * concurrent calls build it only once.
     */
    private synchronized BasicTemplate.Context<DateHour> getDefTemplate(){
        if( defTemplate!=null ){ return defTemplate; }

        BasicTemplate tmpl = new BasicTemplate("${year}/${month}/${day} ${shortNameDayOfWeek}. ${hour}");
        defTemplate = tmpl.context(DateHour.class)
                .align()
                .useJavaScript()
                .build();

        return defTemplate;
    }

    @Override
    public String toString() {
        return getDefTemplate().eval(this);
    }
    //</editor-fold>
}
