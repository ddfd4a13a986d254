// Stands in for an unidentified scheduler's task description (TaskRunner kinds 6 and 7): the step run before it
// starts, its owner and its key (null when it has none).
package job;

import holder.ValueHolder;

public final class TaskSpec {
    public final Runnable prepare;
    public final ValueHolder ownerHolder;
    private final Object key;

    public TaskSpec(Runnable prepare, ValueHolder ownerHolder, Object key) {
        this.prepare = prepare;
        this.ownerHolder = ownerHolder;
        this.key = key;
    }

    public Object key() {
        return key;
    }
}
