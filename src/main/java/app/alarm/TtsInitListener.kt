/*
 * Receives the text-to-speech engine's init status and hands it, with the texts to speak, to the
 * service's handler, so setup runs on that handler's thread, not the callback's.
 */
package app.alarm

import android.speech.tts.TextToSpeech

import com.symevel.medpls.alarm.DoseAlarmService

import kotlin.jvm.internal.Ref

class TtsInitListener(
    val service: DoseAlarmService,
    val ttsHolder: Ref.ObjectRef<TextToSpeech?>,
    val language: String,
    val text: String,
    val englishText: String
) : TextToSpeech.OnInitListener {

    override fun onInit(status: Int) {
        service.handler.post(
            TtsSetupRunnable(
                ttsHolder,
                status,
                service,
                language,
                text,
                englishText
            )
        )
    }
}
