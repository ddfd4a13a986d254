package app.transfer;

import java.util.Timer;

import background.BackgroundTransInitiator;

/**
 * The one watch-face upload that may run at a time, and the timer that fails it when the watch
 * stops answering. The dispatcher hands the watch's transfer answers to {@link #current}.
 */
public final class BackgroundTasks {
    public static final BackgroundTasks instance = new BackgroundTasks();

    public Timer timer;

    public BackgroundTransInitiator current;

    private BackgroundTasks() {
    }
}
