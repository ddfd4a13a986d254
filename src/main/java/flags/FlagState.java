package flags;

/** A feature switch the watch reports. */
public final class FlagState {
    public boolean enabled;
}
