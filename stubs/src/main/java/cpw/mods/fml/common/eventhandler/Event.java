// Stand-in for Forge: the base of events, cancelable where the class says so.
package cpw.mods.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    public boolean isCancelable() { return getClass().isAnnotationPresent(Cancelable.class); }
    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new IllegalArgumentException("Attempted to cancel a uncancelable event");
        canceled = cancel;
    }
}
