package queue;

/**
 * One packet waiting in a priority queue, with the tag it was queued under.
 */
public final class QueueItem {
    public final Object tag;
    public final byte[] data;

    public QueueItem(Object tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }
}
