package app.device.command;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Merged Runnable, run on the main looper. Kind 6 starts the phone alarm (test alarm, or the
 * watch asking to find the phone): the default alarm sound loops as an alarm stream and the phone
 * vibrates in a repeating pattern until WatchSession.stopAlarmSound. A sound that cannot be played
 * leaves the vibration alone. Posts phoneAlarmState = "ringing".
 */
public final class PhoneAlarmTask implements Runnable {
    public final int kind;
    public final WatchSession session;

    public PhoneAlarmTask(int kind, WatchSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6: {
                // An alarm that is already ringing is restarted, not doubled.
                if (session.alarmPlayer != null) {
                    session.alarmPlayer.release();
                    session.alarmPlayer = null;
                }
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (sound == null) {
                    sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(session.appContext, sound);
                    player.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    player.setLooping(true);
                    player.prepare();
                    player.start();
                    session.alarmPlayer = player;
                } catch (Throwable e) {
                    player.release();
                }
                Vibrator vibrator = session.getVibrator();
                if (vibrator != null) {
                    // 0.8 s on, 0.4 s off, repeated from index 0.
                    vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0L, 800L, 400L}, 0));
                }
                session.report("phoneAlarmState", "ringing");
                return;
            }
        }
    }
}
