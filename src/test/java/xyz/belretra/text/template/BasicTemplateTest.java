/*
 * Runs both evaluation modes of BasicTemplate against DateHour(2024, 3, 5, 9), which has weekday
 * 1. Each mode is also checked for the IllegalArgumentException it raises on an unresolvable slot.
 */
package xyz.belretra.text.template;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import xyz.belretra.time.DateHour;

class BasicTemplateTest {
    private static final DateHour DATE = new DateHour(2024, 3, 5, 9);

    @Test
    void propertyNamesWithoutJavaScript(){
        BasicTemplate.Context<DateHour> c = new BasicTemplate("${month}/${ day } ${x").context(DateHour.class).build();
        // The unclosed "${x" is kept as text, and " day " is trimmed to day.
        assertEquals("3/5 ${x", c.eval(DATE));
        BasicTemplate.Context<DateHour> bad = new BasicTemplate("${month+1}").context(DateHour.class).build();
        assertThrows(IllegalArgumentException.class, () -> bad.eval(DATE));
    }

    @Test
    void javaScriptExpressionsAligned(){
        BasicTemplate.Context<DateHour> c = new BasicTemplate("${year+1}-${hour-5}-${shortNameDayOfWeek.length}-${dayOfWeek/2}")
                .context(DateHour.class).align().useJavaScript().build();
        // Tracing the slots: year 2025, then 9-5=4 padded to "04", the two-letter name's length 2
        // padded to "02", and 1/2 = 0.5, which is not integral and so is left unpadded.
        assertEquals("2025-04-02-0.5", c.eval(DATE));
        BasicTemplate.Context<DateHour> bad = new BasicTemplate("${nope}").context(DateHour.class).useJavaScript().build();
        assertThrows(IllegalArgumentException.class, () -> bad.eval(DATE));
    }
}
