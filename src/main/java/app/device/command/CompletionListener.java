package app.device.command;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final WatchSession service;
    public final String routeName;

    public CompletionListener(WatchSession watchBridge, String routeName) {
        this.service = watchBridge;
        this.routeName = routeName;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        WatchSession service = this.service;
        service.report("siaranSelesai", this.routeName);
        service.stopBroadcast();
    }
}
