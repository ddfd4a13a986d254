// Stands in for an unidentified library's relay that TaskRunner kinds 5 and 8 post to: it delivers a value, and
// may pass it on to the next relay.
package relay;

public abstract class Relay {
    public Relay next;

    public abstract void deliver(Object value);
}
