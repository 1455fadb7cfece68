package app.alarm

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.symevel.medpls.alarm.DoseAlarmActivity
import codec.AlarmJsonCodec
import io.flutter.plugins.urllauncher.WebViewActivity
import org.json.JSONObject

/** Receiver shared by the dose alarm and web view screens; [kind] picks what it does. */
class DoseReceiver(
    private val host: Activity,
    private val kind: Int
) : BroadcastReceiver() {

    /**
     * Each branch casts host to the activity type it expects, so kind must match the activity that
     * registered this receiver or the cast throws ClassCastException.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            KeyguardReceiver -> {
                val activity = host as DoseAlarmActivity
                // The keyguard broadcast closes the alarm screen only once some dose status is
                // "open"; otherwise the screen stays up.
                if (activity.statuses.values.any { it == "open" }) {
                    activity.finish()
                }
            }

            OpenReceiver -> {
                val payload = intent.getStringExtra("doseflow.alarm") ?: return
                val alarm = try {
                    AlarmJsonCodec.fromJson(JSONObject(payload))
                } catch (e: Exception) {
                    null
                } ?: return
                val revision = intent.getIntExtra("doseflow.alarm_revision", -1)
                val activity = host as DoseAlarmActivity
                // Equal revisions are accepted, so resending the same revision refreshes the
                // alarm; a missing revision reads as -1 and is dropped whenever shownRevision is 0 or
                // more.
                if (revision >= activity.shownRevision) {
                    activity.setAlarm(alarm, revision)
                }
            }

            else -> if ("close action" == intent.action) {
                (host as WebViewActivity).finish()
            }
        }
    }

    private companion object {
        const val KeyguardReceiver = 0
        const val OpenReceiver = 1
    }
}
