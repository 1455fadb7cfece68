package app.alarm;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.symevel.medpls.alarm.DoseAlarmService;

/**
 * Speaks the alarm text again when a timeout fires, at most four times in all for the service.
 */
public final class SpeechTimeoutTask implements Runnable {
    public final DoseAlarmService service;
    public final TextToSpeech tts;
    public final boolean useFirst;
    public final String first;
    public final String second;

    public SpeechTimeoutTask(DoseAlarmService doseAlarmService, TextToSpeech textToSpeech, boolean z, String str, String str2) {
        this.service = doseAlarmService;
        this.tts = textToSpeech;
        this.useFirst = z;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final void run() {
        DoseAlarm activeAlarm = DoseAlarmService.activeAlarm;
        String tag = this.useFirst ? this.first : this.second;
        DoseAlarmService doseAlarmService = this.service;
        MediaPlayer mediaPlayer = doseAlarmService.player;
        // A stale task does nothing once the service has switched to another TextToSpeech or has
        // no player.
        if (doseAlarmService.speech == this.tts && mediaPlayer != null) {
            int i = doseAlarmService.retryCount;
            // A speak is allowed only while retryCount is 0 to 3.
            if (i < 4) {
                doseAlarmService.retryCount = i + 1;
                doseAlarmService.speaking = true;
                // Lowers the alarm sound to at most 0.15 while speaking. For example, volume 0.8
                // becomes 0.15, and 0.1 stays 0.1.
                mediaPlayer.setVolume(Math.min(doseAlarmService.volume, 0.15f), Math.min(doseAlarmService.volume, 0.15f));
                TextToSpeech textToSpeech = this.tts;
                // Queue mode 0 drops any pending speech. Each attempt gets its own utterance id,
                // built from the incremented count.
                textToSpeech.speak(tag, 0, null, androidx.datastore.preferences.protobuf.StringConcat.concat(doseAlarmService.retryCount, "doseflow-dose-"));
            }
        }
    }
}
