package app.alarm

import android.app.NotificationManager

import com.symevel.medpls.alarm.DoseAlarmService

import alarms.AlarmStore
import bridge.BridgeTask

class DoseRefreshCallback(
    val service: DoseAlarmService,
    val session: AlarmBridge,
    val requestId: Int,
    val pendingDoses: DoseAlarm
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val service = service
        val session = session
        val requestId = requestId
        val pendingDoses = pendingDoses
        val access = result as Map<*, *>?
        if (service.detailsLoader !== session) return
        service.detailsLoader = null
        session.mainHandler.post(BridgeTask(session, 21))
        val items = (access?.get("items") as? List<*>)?.filterIsInstance<Map<*, *>>()
        // The reply is used only if no newer alarm revision began and it still matches the active
        // alarm's dose count.
        if (items != null && DoseAlarmService.alarmRevision == requestId) {
            val current = DoseAlarmService.activeAlarm
            if (current != null && current.id == pendingDoses.id && items.size == pendingDoses.occurrences.size) {
                // Any dose not yet taken, skipped or pending keeps the alarm open, so the
                // notification and speech are refreshed.
                if (items.isNotEmpty() && items.any { it["state"] as? String !in setOf("taken", "skipped", "pending") }) {
                    // Unreadable stored settings fall back to the defaults rather than dropping
                    // the refresh.
                    val settings = AlarmStore(service).loadSettings()
                    val patients = items.mapNotNull { (it["patient"] as? String)?.trim()?.ifEmpty { null } }.toSet()
                    val openItems = items.filter { it["state"] == "open" }
                    val spokenList = openItems.mapNotNull { item ->
                        val medicine = (item["medicine"] as? String)?.trim()?.ifEmpty { null }
                            ?: return@mapNotNull null
                        // The patient is named only when the alarm covers more than one.
                        val patientPart = if (patients.size > 1) ((item["patient"] as? String)?.trim()?.ifEmpty { null })
                            ?.let { "$it:" } else null
                        val dosagePart = ((item["dosage"] as? String)?.trim()?.ifEmpty { null })?.let { "· $it" }
                        listOfNotNull(patientPart, medicine, dosagePart).joinToString(" ")
                    }.ifEmpty { null }?.joinToString("\n")
                    // The notification is updated only when at least one open item has a medicine
                    // name.
                    if (spokenList != null) service.getSystemService(NotificationManager::class.java)?.let {
                        it.notify(
                            53342,
                            service.buildNotification(pendingDoses, settings, spokenList)
                        )
                    }
                    if (settings.voiceEnabled && service.player != null)
                        // The English text is the fallback when the chosen language yields none.
                        j1.e.P(settings.voiceLanguage, items)?.let { number ->
                            service.speak(
                                number,
                                j1.e.P("en", items) ?: number,
                                settings.voiceLanguage
                            )
                        }
                    return
                }
                // Every dose is already taken, skipped or pending: close this alarm.
                android.support.v4.media.session.a_2.f(service, pendingDoses.occurrences.toSet())
                service.finishAlarm(AlarmStore(service), false)
            }
        }
    }
}
