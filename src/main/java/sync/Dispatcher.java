package sync;

import link.CommandWriter;

/**
 * Hands outgoing frames to the current link: writer is the connection's CommandWriter, set by
 * WatchSession.connect and cleared by Platform.release; null while there is no link.
 */
public final class Dispatcher {
    public static final Dispatcher instance = new Dispatcher();

    public CommandWriter writer;
}
