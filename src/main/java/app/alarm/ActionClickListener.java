package app.alarm;

import com.symevel.medpls.alarm.DoseAlarmActivity;

import kotlin.jvm.functions.Function0;

/**
 * Button action for the dose alarm screen. Kind 0 records the dose as taken; any other kind
 * records it as skipped.
 */
public final class ActionClickListener implements Function0<kotlin.Unit> {
    public final int kind;
    public final DoseAlarmActivity activity;
    public final String doseName;

    public ActionClickListener(DoseAlarmActivity doseAlarmActivity, String str, int i) {
        this.kind = i;
        this.activity = doseAlarmActivity;
        this.doseName = str;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (this.kind) {
            case 0:
                DoseAlarmActivity doseAlarmActivity = this.activity;
                // The alarm index is read from the activity at click time, not when the listener
                // is built.
                doseAlarmActivity.recordDose(doseAlarmActivity.shownRevision, this.doseName, "taken");
                return kotlin.Unit.INSTANCE;
            default:
                DoseAlarmActivity doseAlarmActivity2 = this.activity;
                doseAlarmActivity2.recordDose(doseAlarmActivity2.shownRevision, this.doseName, "skipped");
                return kotlin.Unit.INSTANCE;
        }
    }
}
