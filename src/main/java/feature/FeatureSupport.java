package feature;

/** kind 1: the watch's supported functions (0x25) and whether it has a display of its own. */
public final class FeatureSupport {
    public final int kind;
    public boolean display;
    public Object functions;

    public FeatureSupport(int kind) {
        this.kind = kind;
    }
}
