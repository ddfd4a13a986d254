package app.device.command;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final WatchSession service;
    public final String routeName;

    public ErrorListener(WatchSession watchBridge, String routeName) {
        this.service = watchBridge;
        this.routeName = routeName;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        WatchSession service = this.service;
        String routeName = this.routeName;
        service.report("siaranGagal", routeName + " what=" + what + " extra=" + extra);
        service.stopBroadcast();
        return true;
    }
}
