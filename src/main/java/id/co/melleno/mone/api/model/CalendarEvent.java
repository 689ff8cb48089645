/*
 * Wraps a map from string keys to CalendarEventList objects, exposed through a plain getter and
 * setter with no checks.
 */
package id.co.melleno.mone.api.model;

import java.util.Map;

public class CalendarEvent {
    private Map<String, CalendarEventList> eventList;

    public Map<String, CalendarEventList> getEventList() {
        return eventList;
    }

    public void setEventList(Map<String, CalendarEventList> eventList) {
        this.eventList = eventList;
    }
}
