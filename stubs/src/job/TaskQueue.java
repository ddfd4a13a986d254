// Stands in for an unidentified scheduler's queue (TaskRunner kind 7): entries waiting and active, the active tasks
// by key, and how an entry is dispatched.
package job;

import java.util.HashMap;
import java.util.HashSet;

public abstract class TaskQueue {
    public final HashSet<TaskEntry> pending = new HashSet<>();
    public final HashSet<TaskEntry> active = new HashSet<>();
    public final HashMap<Object, TaskEntry> byKey = new HashMap<>();

    public abstract void dispatch(TaskEntry entry);
}
