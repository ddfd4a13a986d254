package background;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import app.device.command.ResultReporter;
import app.device.protocol.PacketQueue;
import app.transfer.BackgroundTasks;
import config.Globals;
import file.FilePayload;
import util.DebugLogger;

/**
 * One upload of a watch-face background (or photo) file to the watch. The images are encoded into
 * {@link #data}; a start frame (0x6E: file type, size as 4 bytes LE, CRC16 of the file) announces
 * it, and the watch then asks for packages of {@link #packageLength} bytes (0xB7 type 1 with the
 * package index, empty for the next one). Each package goes out as 0xB7 {1, index hi, index lo,
 * bytes}. The watch ends the upload with 0xB7 type 2 (done) or 5 (cancelled). Errors use the codes
 * of WatchSession.describeFileError: 1 no file, 2 timeout, 4 transfer error, 5 cancelled. The
 * watch answers the start frame with 0x6E/0xF3 {0} to accept it (the first package follows) or
 * {code} to refuse it with its own error code.
 */
public abstract class BackgroundTransInitiator {
    public static final int START_COMMAND = 110;
    public static final int DATA_COMMAND = -73;

    public Bitmap[] bitmaps;
    // Seconds without an answer from the watch before the upload fails with FILE_TIMEOUT.
    public int timeout;
    public ResultReporter callback;
    public byte[] data;
    public int packageLength = 240;
    public int packageCount;
    // Run instead of reporting completion, when a caller chains several files.
    public Runnable onSent;

    private int nextIndex;
    private int lastProgress = -1;

    public static File cacheDir() {
        return Globals.appContext.getCacheDir();
    }

    /** The type byte of the start frame: the watch's compression code of the file. */
    protected abstract int fileType();

    /** The bytes the watch gets for one image. */
    protected abstract byte[] encode(Bitmap bitmap);

    /** Encodes the images in order (the full image, then the thumbnail when there is one) and sends them as one file. */
    public void startTransfer() {
        send(encodeBitmaps());
    }

    /** The file of the images: each encoded, in order. */
    protected byte[] encodeBitmaps() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    byte[] encoded = encode(bitmap);
                    out.write(encoded, 0, encoded.length);
                }
            }
        }
        return out.toByteArray();
    }

    public synchronized void send(byte[] file) {
        data = file;
        BackgroundTasks.instance.current = this;
        if (data == null || data.length == 0) {
            fail(1);
            return;
        }
        packageCount = data.length / packageLength + 1;
        nextIndex = 0;
        lastProgress = -1;
        if (callback != null) {
            callback.reportTransferStarting();
        }
        restartTimer();
        byte[] start = new byte[7];
        start[0] = (byte) fileType();
        System.arraycopy(DebugLogger.intToBytes(data.length), 0, start, 1, 4);
        System.arraycopy(DebugLogger.crc16(data), 0, start, 5, 2);
        DebugLogger.info("watch face file: type=" + fileType() + " size=" + data.length);
        PacketQueue.send(0, false, DebugLogger.buildPacket(START_COMMAND, start));
    }

    public synchronized void onPayload(FilePayload payload) {
        if (BackgroundTasks.instance.current != this) {
            return;
        }
        if (payload.complete) {
            finish();
            return;
        }
        byte[] bytes = payload.data;
        // A payload that is not a 0xB7 request answers the start frame: 0 accepts the file.
        if (payload.type != 0) {
            if (bytes != null && bytes.length > 0 && bytes[0] != 0) {
                fail(bytes[0]);
            } else {
                sendPackage(0);
            }
            return;
        }
        int index = bytes != null && bytes.length >= 2 ? DebugLogger.combineBytes(bytes[0], bytes[1]) : nextIndex;
        sendPackage(index);
    }

    private void sendPackage(int index) {
        int offset = index * packageLength;
        int length = Math.min(packageLength, data.length - offset);
        restartTimer();
        if (length <= 0) {
            return;
        }
        byte[] body = new byte[length + 3];
        body[0] = 1;
        body[1] = (byte) (index >> 8);
        body[2] = (byte) index;
        System.arraycopy(data, offset, body, 3, length);
        nextIndex = index + 1;
        PacketQueue.send(0, false, DebugLogger.buildPacket(DATA_COMMAND, body));
        int progress = (int) ((offset + length) * 100L / data.length);
        if (progress != lastProgress && callback != null) {
            lastProgress = progress;
            callback.reportTransferProgress(progress);
        }
    }

    /** Stops waiting for the watch; nothing is reported. */
    public synchronized void cancel() {
        BackgroundTasks tasks = BackgroundTasks.instance;
        if (tasks.current != this) {
            return;
        }
        if (tasks.timer != null) {
            tasks.timer.cancel();
            tasks.timer = null;
        }
        tasks.current = null;
    }

    public synchronized void fail(int code) {
        cancel();
        DebugLogger.error("watch face file failed: " + code);
        if (callback != null) {
            callback.reportTransferError(code);
        }
    }

    /** The user stops the upload: the watch is told (0xB7 type 5) and the upload ends as cancelled. */
    public synchronized void abort() {
        if (BackgroundTasks.instance.current != this) {
            return;
        }
        PacketQueue.send(0, false, DebugLogger.buildPacket(DATA_COMMAND, new byte[]{5}));
        fail(5);
    }

    private void finish() {
        cancel();
        if (onSent != null) {
            onSent.run();
        } else if (callback != null) {
            callback.reportTransferCompleted();
        }
    }

    private void restartTimer() {
        BackgroundTasks tasks = BackgroundTasks.instance;
        if (tasks.timer != null) {
            tasks.timer.cancel();
        }
        tasks.timer = new Timer("watch-face-timeout", true);
        tasks.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (BackgroundTransInitiator.this) {
                    if (BackgroundTasks.instance.current == BackgroundTransInitiator.this) {
                        fail(2);
                    }
                }
            }
        }, Math.max(timeout, 1) * 1000L);
    }
}
