package app.webservice;

/**
 * Plain mutable holder for an event's id, count, name, type and active flag.
 */
public final class EventInfo {

    public int eventId;
    public int eventCount;
    public String eventName;

    public short eventType;

    public boolean isActive;
}
