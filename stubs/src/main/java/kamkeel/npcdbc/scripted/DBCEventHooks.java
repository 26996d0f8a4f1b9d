// Stand-in for NPCDBC: DBCEventHooks, hands player events to scripts (none here); returns whether the event was cancelled.
package kamkeel.npcdbc.scripted;

public class DBCEventHooks {
    public static boolean onKnockoutEvent(DBCPlayerEvent.KnockoutEvent event) { return event.cancelled; }
}
