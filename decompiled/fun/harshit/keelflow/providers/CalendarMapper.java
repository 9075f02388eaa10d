/*
 * Passes each Map argument to CalendarProvider$invoke$2.eventLabel$lambda$14 and returns its
 * result, as a Function1.
 */
package fun.harshit.keelflow.providers;

import kotlin.jvm.functions.Function1;

import java.util.Map;

public final class CalendarMapper implements Function1 {
    @Override
    public final Object invoke(Object arg) {
        return CalendarProvider$invoke$2.eventLabel$lambda$14((Map) arg);
    }
}
