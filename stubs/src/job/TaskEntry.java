// Stands in for an unidentified scheduler's entry (TaskRunner kinds 6 and 7): the task it runs now and what to do
// when one starts.
package job;

public final class TaskEntry {
    public TaskSpec current;
    public final Runnable onStart;

    public TaskEntry(Runnable onStart) {
        this.onStart = onStart;
    }
}
