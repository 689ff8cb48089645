/*
 * Wraps a map from string keys to lists of raw Gson JsonObject values, leaving the fields of each
 * event unparsed for callers to read.
 */
package id.co.melleno.mone.api.model;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class CalendarEventList {
    private Map<String, List<JsonObject>> events;

    public Map<String, List<JsonObject>> getEvents() {
        return events;
    }

    public void setEvents(Map<String, List<JsonObject>> events) {
        this.events = events;
    }
}
