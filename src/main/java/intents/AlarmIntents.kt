package intents

import android.content.Context
import android.content.Intent
import app.alarm.DoseAlarm
import com.symevel.medpls.alarm.DoseAlarmActivity
import com.symevel.medpls.alarm.DoseAlarmService

/** The alarm screen's intents: each carries the alarm JSON and the service's current revision. */
object AlarmIntents {
    const val ACTION_UPDATE = "com.example.doseflow.alarm.UPDATE"

    fun alarmIntent(context: Context, alarm: DoseAlarm): Intent =
        withAlarm(Intent(context, DoseAlarmActivity::class.java), alarm)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    /** The broadcast that shows a newer alarm on an open screen. */
    fun updateIntent(context: Context, alarm: DoseAlarm): Intent =
        withAlarm(Intent(ACTION_UPDATE).setPackage(context.packageName), alarm)

    private fun withAlarm(intent: Intent, alarm: DoseAlarm): Intent = intent
        .putExtra("doseflow.alarm", alarm.toJson().toString())
        .putExtra("doseflow.alarm_revision", DoseAlarmService.alarmRevision)
}
