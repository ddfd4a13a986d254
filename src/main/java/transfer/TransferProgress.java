package transfer;

import app.device.command.ResultReporter;

/**
 * Where file-transfer progress of the current link is reported; set when the link comes up.
 */
public final class TransferProgress {
    public static final TransferProgress instance = new TransferProgress();

    public ResultReporter listener;
}
