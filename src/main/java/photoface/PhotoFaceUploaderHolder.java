package photoface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;

import app.device.command.ResultReporter;
import photo.PhotoFacePacket;
import util.DebugLogger;
import vendor.JieliTransInitiator;

/**
 * Uploads the files of a photo watch face one after the other (the thumbnail first, then the
 * photos), each as its own watch file transfer. Progress and errors of each file go to
 * {@link #callback}; completion is reported once, after the last file.
 */
public final class PhotoFaceUploaderHolder {
    public static final PhotoFaceUploaderHolder instance = new PhotoFaceUploaderHolder();

    public ResultReporter callback;
    public PhotoFacePacket packet;
    // Files still to send, files sent, all the face's files in order, and the size in bytes of each file sent.
    public final ArrayDeque<File> queue = new ArrayDeque<>();
    public final ArrayList<File> finished = new ArrayList<>();
    public final ArrayList<File> files = new ArrayList<>();
    public final ArrayList<Integer> results = new ArrayList<>();

    private PhotoFaceUploaderHolder() {
    }

    public void startUpload() {
        queue.clear();
        queue.addAll(files);
        uploadNext();
    }

    private void uploadNext() {
        File file = queue.poll();
        if (file == null) {
            DebugLogger.info("photo watch face sent: " + finished.size() + " files");
            if (callback != null) {
                callback.reportTransferCompleted();
            }
            return;
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            DebugLogger.error("photo watch face file " + file + ": " + e.getMessage());
            bytes = null;
        }
        final byte[] sent = bytes;
        JieliTransInitiator transfer = new JieliTransInitiator();
        transfer.callback = callback;
        transfer.timeout = 30;
        transfer.onSent = () -> {
            finished.add(file);
            results.add(sent.length);
            uploadNext();
        };
        transfer.send(sent);
    }
}
