package file;

/**
 * Where files the watch sends (GPS tracks, history and log files, upload answers) would go. This
 * app registers no file handler, so the dispatcher logs each such file as dropped.
 */
public final class FileReceiver {
    public static final FileReceiver instance = new FileReceiver();

    private FileReceiver() {
    }
}
