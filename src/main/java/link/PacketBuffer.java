package link;

/**
 * Intake state of the watch's notifications: active once notifications are enabled on the link,
 * cleared when it drops. Notifications that arrive while inactive are not parsed.
 */
public final class PacketBuffer {
    public boolean active;
}
