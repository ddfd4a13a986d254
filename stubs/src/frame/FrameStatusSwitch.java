// Stands in for the compiler's switch map over McuFrame's frame status (indexed by ordinal: NO_FRAME, FRAME_START,
// FRAME_EXECUTE, FRAME_END): the start frame is case 1, the later frames cases 2 and 3, a single frame the default.
package frame;

public final class FrameStatusSwitch {
    public static final int[] table = {0, 1, 2, 3};

    private FrameStatusSwitch() {
    }
}
