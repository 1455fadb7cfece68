package app.alarm

import com.symevel.medpls.alarm.DoseAlarmActivity
import com.symevel.medpls.alarm.DoseAlarmService
import intents.AlarmIntents
import notifier.AlarmNotifier

class AlarmButtonAction(
    private val activity: DoseAlarmActivity,
    private val revision: Int,
    private val action: Int,
) : () -> Unit {

    override fun invoke() {
        when (action) {
            ACTION_SILENCE -> {
                // Silences the ringing and reopens the alarm screen with the
                // occurrences still open (all of them if none is).
                with(activity) {
                    // A press meant for an alarm no longer shown does nothing.
                    if (!isCurrentAlarm(revision)) return
                    AlarmNotifier.sendAction(this, "com.example.doseflow.alarm.SILENCE", revision)
                    // Example: statuses {a: open, b: taken} reopen the screen with only [a]; with
                    // none open all occurrences are kept.
                    val openNow = statuses.filterValues { it == "open" }.keys.toList()
                    startActivity(AlarmIntents.alarmIntent(this, alarm.copy(
                        occurrences = openNow.ifEmpty { alarm.occurrences },
                    )))
                    finish()
                }
            }
            ACTION_SNOOZE -> {
                with(activity) {
                    if (!isCurrentAlarm(revision)) return
                    // A snooze hands over only the occurrences still open.
                    val openNow = statuses.filterValues { it == "open" }.keys.toList()
                    // Nothing open means nothing to snooze; the screen stays open.
                    if (openNow.isEmpty()) return
                    // The whole active alarm is snoozed through the service;
                    // otherwise the open part is snoozed on its own.
                    val localSnooze = DoseAlarmService.activeAlarm?.id == alarm.id &&
                        openNow.size == alarm.occurrences.size
                    if (localSnooze) {
                        AlarmNotifier.sendAction(this, "com.example.doseflow.alarm.SNOOZE", revision)
                    } else {
                        AlarmNotifier.scheduleSnooze(this, alarm.copy(occurrences = openNow))
                        // The separate snooze now owns the open occurrences, so the running alarm
                        // is ended.
                        if (DoseAlarmService.activeAlarm != null) {
                            AlarmNotifier.sendAction(
                                this,
                                "com.example.doseflow.alarm.DONE",
                                revision,
                            )
                        }
                    }
                    finish()
                }
            }
            else -> {
                with(activity) {
                    if (!isCurrentAlarm(revision)) return
                    // Stops the loop while occurrences are still open,
                    // otherwise ends the alarm.
                    val hasOpen = statuses.values.any { it == "open" }
                    AlarmNotifier.sendAction(
                        this,
                        if (hasOpen || AlarmNotifier.hardEnded(alarm))
                            "com.example.doseflow.alarm.STOP"
                        else "com.example.doseflow.alarm.DONE",
                        revision,
                    )
                    finish()
                }
            }
        }
    }

    private companion object {
        /**
         * Any action value other than 0 or 1 falls through to the stop branch.
         */
        const val ACTION_SNOOZE = 1
        const val ACTION_SILENCE = 0
    }
}
