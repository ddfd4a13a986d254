package assistant;

import app.device.command.CallbackRegisterTask;

/** The firmware version the watch reports (0x5A type 1); the first report answers queryFrimwareVersion. */
public final class DeviceVersionHolder {
    public static final DeviceVersionHolder instance = new DeviceVersionHolder();

    public CallbackRegisterTask callback;
    public boolean answered;
    public String version;

    public void set(String text) {
        this.version = text;
        if (this.callback != null && !this.answered) {
            this.answered = true;
            this.callback.session.report("queryFrimwareVersion", text);
        }
    }
}
