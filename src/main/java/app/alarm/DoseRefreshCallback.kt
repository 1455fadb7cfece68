/*
 * Handles the reply to a dose-details refresh for a ringing alarm, acting only if the service
 * still holds this bridge as its details loader. It then clears that loader and posts a task to
 * the bridge's main handler. If the reply's items still match the current alarm and revision, it
 * either redraws the ringing notification with the open doses and speaks them, or, when every item
 * is taken, skipped or pending, removes the settled occurrences and finishes the alarm.
 */
package app.alarm

import android.app.NotificationManager

import com.symevel.medpls.alarm.DoseAlarmService

import alarms.AlarmStore
import bridge.BridgeTask

class DoseRefreshCallback(
    val service: DoseAlarmService,
    val bridge: AlarmBridge,
    val revision: Int,
    val alarm: DoseAlarm
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val reply = result as Map<*, *>?
        if (service.detailsLoader !== bridge) return
        service.detailsLoader = null
        bridge.mainHandler.post(BridgeTask(bridge, 21))
        val items = (reply?.get("items") as? List<*>)?.filterIsInstance<Map<*, *>>()
        // A missing or non-list items entry skips all work, and a revision change since the
        // request makes the reply stale.
        if (items != null && DoseAlarmService.alarmRevision == revision) {
            val current = DoseAlarmService.activeAlarm
            // The item count must equal the alarm's occurrence count, so a reply built for a
            // different set of doses is ignored.
            if (current != null && current.id == alarm.id && items.size == alarm.occurrences.size) {
                if (items.isNotEmpty() && items.any { it["state"] as? String !in setOf("taken", "skipped", "pending") }) {
                    // Unreadable stored settings fall back to the defaults rather than dropping
                    // the refresh.
                    val settings = AlarmStore(service).loadSettings()
                    // Blank or missing patient names are not counted, so items for "A", "B" and "
                    // " give two patients.
                    val patients = items.mapNotNull { (it["patient"] as? String)?.trim()?.ifEmpty { null } }.toSet()
                    val openItems = items.filter { it["state"] == "open" }
                    // Items with no usable medicine name add no line, so the text can be empty
                    // even when open items exist.
                    val detailsText = openItems.mapNotNull { item ->
                        val medicine = (item["medicine"] as? String)?.trim()?.ifEmpty { null }
                            ?: return@mapNotNull null
                        // The patient is named only when the alarm covers more than one.
                        val patientPart = if (patients.size > 1) ((item["patient"] as? String)?.trim()?.ifEmpty { null })
                            ?.let { "$it:" } else null
                        val dosagePart = ((item["dosage"] as? String)?.trim()?.ifEmpty { null })?.let { "· $it" }
                        // Example: with two patients, patient A, medicine X and dosage 10 mg give
                        // "A: X · 10 mg"; with one patient the line is "X · 10 mg".
                        listOfNotNull(patientPart, medicine, dosagePart).joinToString(" ")
                    }.ifEmpty { null }?.joinToString("\n")
                    // With no printable open item the current notification is left as it is.
                    if (detailsText != null) service.getSystemService(NotificationManager::class.java)?.let {
                        it.notify(
                            DoseAlarmService.RING_ID,
                            service.buildNotification(alarm, settings, detailsText)
                        )
                    }
                    // Speech runs only while a player is still set; the English text is passed as
                    // a fallback and is replaced by the main text when none can be built.
                    if (settings.voiceEnabled && service.player != null)
                        j1.e.spokenText(settings.voiceLanguage, items)?.let { text ->
                            service.speak(
                                text,
                                j1.e.spokenText("en", items) ?: text,
                                settings.voiceLanguage
                            )
                        }
                    return
                }
                // Every dose is already taken, skipped or pending: close this alarm.
                android.support.v4.media.session.a_2.removeSettled(service, alarm.occurrences.toSet())
                // The occurrences are removed before the alarm is finished.
                service.finishAlarm(AlarmStore(service), false)
            }
        }
    }
}
