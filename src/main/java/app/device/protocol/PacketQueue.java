package app.device.protocol;

import app.device.command.ResultReporter;
import link.CommandWriter;
import sync.Dispatcher;
import util.DebugLogger;

import java.util.ArrayDeque;

/**
 * The watch's BLE write queue. Frames go to the connected link's CommandWriter one at a time, in
 * the order they were sent; the next one is handed on only after the writer reports the previous
 * one written through onFrameWritten. Commands, the dispatcher's follow-up requests and the GATT
 * callbacks call in from different threads, so every access holds the queue's lock.
 */
public final class PacketQueue {
    private static final PacketQueue instance = new PacketQueue();

    /**
     * Told once, through reportFrameWritten, when the next frame sent after it is set has been
     * written. removeBond sets it.
     */
    public ResultReporter callback;

    private final ArrayDeque<Object[]> frames = new ArrayDeque<>();
    private boolean writing;

    public static PacketQueue getInstance() {
        return instance;
    }

    /**
     * Queues one frame. type only labels the frame in the log (0 for a command). An urgent frame
     * goes before the frames still waiting. A null frame is ignored.
     */
    public static void send(int type, boolean urgent, byte[] frame) {
        if (frame == null) {
            return;
        }
        PacketQueue queue = instance;
        synchronized (queue) {
            // The waiting callback belongs to this frame and is told when it has been written.
            Object[] entry = {frame, queue.callback};
            queue.callback = null;
            if (urgent) {
                // The frame being written keeps its place at the head.
                Object[] head = queue.writing ? queue.frames.pollFirst() : null;
                queue.frames.addFirst(entry);
                if (head != null) {
                    queue.frames.addFirst(head);
                }
            } else {
                queue.frames.addLast(entry);
            }
            DebugLogger.debug("queue type=" + type + " frame=" + DebugLogger.toHex(frame));
        }
        queue.writeNext();
    }

    /**
     * Called by the writer when the frame it was given has been written, ok telling whether every
     * part was accepted. The frame's callback is told, then the next frame goes out.
     */
    public void onFrameWritten(boolean ok) {
        Object[] done;
        synchronized (this) {
            // A late report for a frame that clear dropped is ignored.
            if (!this.writing) {
                return;
            }
            done = this.frames.pollFirst();
            this.writing = false;
        }
        if (done != null && done[1] != null) {
            ((ResultReporter) done[1]).reportFrameWritten(ok);
        }
        writeNext();
    }

    /**
     * Starts the next waiting frame if none is being written.
     */
    public void flush() {
        writeNext();
    }

    /**
     * Drops the waiting frames, for instance when the link goes down.
     */
    public synchronized void clear() {
        this.frames.clear();
        this.writing = false;
        this.callback = null;
    }

    // The frame being written stays at the head of the queue until onFrameWritten removes it.
    private void writeNext() {
        byte[] frame;
        CommandWriter writer;
        synchronized (this) {
            if (this.writing || this.frames.isEmpty()) {
                return;
            }
            writer = Dispatcher.instance.writer;
            if (writer == null) {
                // No link: nothing can be written, so nothing is kept for a later one.
                DebugLogger.warn("no link, dropped " + this.frames.size() + " frame(s)");
                this.frames.clear();
                return;
            }
            frame = (byte[]) this.frames.peekFirst()[0];
            this.writing = true;
        }
        writer.write(frame);
    }
}
