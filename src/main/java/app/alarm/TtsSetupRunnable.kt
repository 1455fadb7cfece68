/*
 * Finishes text-to-speech setup on the service handler once init has reported a status. It keeps
 * the engine only if init succeeded, the service still holds this engine and a player exists. It
 * then picks a language, sets alarm speech attributes and a progress listener, and posts a timeout
 * task that it also stores on the service.
 */
package app.alarm

import android.media.AudioAttributes
import android.speech.tts.TextToSpeech

import com.symevel.medpls.alarm.DoseAlarmService

import java.util.Locale

import kotlin.jvm.internal.Ref

class TtsSetupRunnable(
    val ttsHolder: Ref.ObjectRef<TextToSpeech?>,
    val status: Int,
    val service: DoseAlarmService,
    val language: String,
    val text: String,
    val englishText: String
) : Runnable {

    override fun run() {
        val tts = ttsHolder.element ?: return
        if (status != TextToSpeech.SUCCESS || service.speech !== tts || service.player == null) {
            // Not usable now: release the engine unless the service still holds it.
            if (service.speech !== tts) tts.shutdown()
            return
        }
        val urduLocale = Locale("ur", "PK")
        // Urdu is used only when asked for and the engine reports the locale available. Example:
        // "ur" with no Urdu voice speaks English.
        val urdu = language == "ur" && tts.isLanguageAvailable(urduLocale) >= TextToSpeech.LANG_AVAILABLE
        tts.setLanguage(if (urdu) urduLocale else Locale.ENGLISH)
        tts.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        )
        tts.setOnUtteranceProgressListener(SpeechProgressListener(service, tts))
        val timeoutTask = SpeechTimeoutTask(
            service,
            tts,
            urdu,
            text,
            englishText
        )
        service.speechTimeoutTask = timeoutTask
        service.handler.post(timeoutTask)
    }
}
