// The start: plays Android and the app's Dart side around the app's own code, and prints what the app shows.
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.symevel.medpls.MainActivity
import com.symevel.medpls.alarm.DoseAlarmActivity
import com.symevel.medpls.alarm.DoseAlarmService
import io.flutter.plugin.common.MethodChannel
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.TimeZone
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val app = RuntimeEnvironment.getApplication()

    /** The Dart side's dose records, by occurrence key. */
    private val doses = LinkedHashMap<String, MutableMap<String, String>>()

    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** An alarm as Dart sends it, with one dose per medicine at its time (Karachi). */
    private fun alarm(id: Int, at: Long, vararg medicines: Pair<String, String>): Map<String, Any?> {
        val time = SimpleDateFormat("yyyy-MM-dd_HHmm").apply { timeZone = TimeZone.getTimeZone("Asia/Karachi") }.format(at)
        val keys = medicines.mapIndexed { i, (medicine, dosage) ->
            "dose${id}${i}_$time".also {
                doses[it] = mutableMapOf("key" to it, "state" to "open", "patient" to "Amina", "medicine" to medicine, "dosage" to dosage)
            }
        }
        return mapOf("id" to id, "uid" to "u1", "triggerAt" to at, "occurrences" to keys)
    }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun show(screen: DoseAlarmActivity) {
        println("Alarm screen:")
        views(screen.requireViewById<View>(android.R.id.content)).filter { it is TextView && it !is Button }.forEach { println("  " + (it as TextView).text) }
    }

    private fun tap(screen: DoseAlarmActivity, label: String) {
        views(screen.window.decorView).filterIsInstance<Button>().first { it.text == label }.performClick()
        idle()
    }

    @Test
    fun start() {
        // The alarm tone lasts an hour, so the looping player never re-posts while the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        // Android opens the launcher; the far end of its Flutter engine is the Dart side, played here.
        val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor.peer
        val actions = MethodChannel(dart, "medpls/alarm_actions")
        actions.setMethodCallHandler { call, result ->
            when (call.method) {
                "loadItems" -> result.success(mapOf("items" to call.argument<List<String>>("occurrences")!!.map { doses[it] }))
                "recordDose" -> {
                    doses[call.argument<String>("key")]!!["state"] = call.argument<String>("state")!!
                    result.success(mapOf("outcome" to "recorded"))
                }
                else -> result.notImplemented()
            }
        }
        actions.invokeMethod("isolateReady", null)
        val now = System.currentTimeMillis()
        val alarms = MethodChannel(dart, "medpls/alarms")
        alarms.invokeMethod("putSettings", mapOf("clockMode" to "12"))
        alarms.invokeMethod("setUid", mapOf("uid" to "u1"))
        alarms.invokeMethod("putAlarms", mapOf("alarms" to listOf(
            alarm(1, now + 60_000, "Metformin" to "500 mg", "Aspirin" to "75 mg"),
            alarm(2, now + 3 * 3_600_000, "Vitamin D" to "1 capsule", "Omeprazole" to "20 mg"),
        )))
        idle()

        // The first alarm comes due: AlarmManager delivers the earliest broadcast it holds; Android starts the service asked for.
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm())
        idle()
        val service = Robolectric.buildService(DoseAlarmService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idle()
        val ring = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(53342)
        println("Notification: " + ring.extras.getString(Notification.EXTRA_TITLE))
        println("  " + ring.extras.getCharSequence(Notification.EXTRA_TEXT).toString().replace("\n", "\n  "))

        // Its full-screen intent opens the alarm screen; the user takes one dose and skips the other.
        val screen = Robolectric.buildActivity(DoseAlarmActivity::class.java, shadowOf(ring.fullScreenIntent).savedIntent).setup().get()
        idle()
        show(screen)
        tap(screen, "Taken")
        tap(screen, "Skip")
        show(screen)
        println("Statuses: " + screen.statuses)

        // Nothing is left open: Android hands the screen's DONE to the service, and the screen closes.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        idle(3)
        println("Ringing: ${DoseAlarmService.activeAlarm != null}; screen closed: ${screen.isFinishing}; alarms still set: ${alarmManager.scheduledAlarms.size}")
    }
}
