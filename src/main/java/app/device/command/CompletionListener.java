package app.device.command;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final WatchBridge service;
    public final String routeName;

    public CompletionListener(WatchBridge watchBridge, String routeName) {
        this.service = watchBridge;
        this.routeName = routeName;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        WatchBridge service = this.service;
        service.postEvent("siaranSelesai", this.routeName);
        service.stopBroadcast();
    }
}
