package assistant;

import app.device.command.ResultReporter;

/** What querySupportAi has learned of the watch's AI assistant; the reporter answers that query once. */
public final class AiState {
    public ResultReporter listener;
    public boolean answered;
    public byte provider;
    public byte[] features;
}
