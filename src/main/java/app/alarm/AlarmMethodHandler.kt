package app.alarm

import alarms.AlarmStore
import android.app.AlarmManager
import android.content.Context
import android.support.v4.media.session.a_2
import codec.AlarmJsonCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import refresh.RefreshScheduler

/** The main app's alarm calls on channel "medpls/alarms": the store writes nothing else makes. */
class AlarmMethodHandler(private val context: Context) {
    private val store = AlarmStore(context)
    private val prefs = context.getSharedPreferences("doseflow_dose_alarms", Context.MODE_PRIVATE)

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // {alarms: [DoseAlarm JSON], ids 0 and up} replaces Dart's stored alarms; dropped ones are
            // cancelled. Snoozes (ids below -1, AlarmNotifier.scheduleSnooze) stay.
            "putAlarms" -> {
                val alarms = call.argument<List<Map<*, *>>>("alarms").orEmpty()
                    .mapNotNull { AlarmJsonCodec.fromJson(JSONObject(it)) }
                val ids = alarms.map { it.id }.toSet()
                synchronized(store) {
                    val (snoozes, stored) = store.loadAlarms().partition { it.id < -1 }
                    stored.filter { it.id !in ids }.forEach { cancel(it.id) }
                    store.saveAlarms(alarms + snoozes)
                }
                alarms.forEach { a_2.scheduleAlarm(context, it) }
                result.success(null)
            }
            // The settings map, stored as read by AlarmJsonCodec.settingsFromJson.
            "putSettings" -> {
                prefs.edit().putString("settings", JSONObject(call.arguments as Map<*, *>).toString()).commit()
                result.success(null)
            }
            // {uid}: a signed-in uid keeps the refresh job scheduled; null or blank signs out.
            "setUid" -> {
                val uid = call.argument<String>("uid")
                store.incrementRefreshGeneration()
                if (uid.isNullOrBlank()) {
                    a_2.signOut(context)
                } else {
                    prefs.edit().putString("active_uid", uid).commit()
                    RefreshScheduler.scheduleRefresh(context)
                }
                result.success(null)
            }
            "popPendingOpen" -> result.success(store.popPendingOpen()?.let { AlarmStore.toMap(it.toJson()) })
            "removeAlarm" -> {
                val id = call.argument<Int>("id")!!
                store.removeAlarmById(id)
                cancel(id)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun cancel(id: Int) {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(a_2.fireIntent(context, id))
    }
}
