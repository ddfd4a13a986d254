package app.device.command;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.HashMap;

import io.flutter.plugin.common.MethodChannel;

/**
 * Memutar siaran dari path lewat MediaPlayer, lalu mengirim hasilnya ke callback.
 */
public final class PlaybackTask implements Runnable {
    public final AudioManager audioManager;
    public final HashMap result;
    public final String path;
    public final String routeName;
    public final String deviceName;
    public final WatchSession service;
    public final MethodChannel.Result callback;

    public PlaybackTask(WatchSession service, String path, String routeName, AudioManager audioManager, String deviceName, HashMap hashMap, MethodChannel.Result methodResult) {
        this.service = service;
        this.path = path;
        this.routeName = routeName;
        this.audioManager = audioManager;
        this.deviceName = deviceName;
        this.result = hashMap;
        this.callback = methodResult;
    }

    @Override
    public final void run() {
        String path = this.path;
        String routeName = this.routeName;
        AudioManager audioManager = this.audioManager;
        String deviceName = this.deviceName;
        HashMap hashMap = this.result;
        WatchSession watchBridge = this.service;
        watchBridge.stopBroadcast();
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
            mediaPlayer.setOnCompletionListener(new CompletionListener(watchBridge, routeName));
            mediaPlayer.setOnErrorListener(new ErrorListener(watchBridge, routeName));
            mediaPlayer.prepare();
            mediaPlayer.start();
            watchBridge.siaranPlayer = mediaPlayer;
            watchBridge.playingMac = routeName;
            String descriptor = WatchSession.describeAudioRoute(audioManager, deviceName, mediaPlayer);
            watchBridge.report("siaranDiputar", routeName + " rute=" + descriptor);
            hashMap.put("diputar", Boolean.TRUE);
            hashMap.put("rute", descriptor);
        } catch (Throwable t) {
            // A player that did not start is released here; one that started stays for stopBroadcast.
            if (mediaPlayer != null && watchBridge.siaranPlayer != mediaPlayer) {
                mediaPlayer.release();
            }
            hashMap.put("diputar", Boolean.FALSE);
            hashMap.put("alasan", "gagal: " + t.getMessage());
        }
        this.callback.success(hashMap);
    }
}
