// Stands in for the watch SDK's mutable holder of one value (the network proxy's TCP client, a task's owner).
package holder;

public final class ValueHolder {
    public Object value;
}
