// Stands in for an unidentified scheduler's task owner (TaskRunner kind 7): whether it is still active.
package job;

public interface TaskOwner {
    boolean isActive();
}
