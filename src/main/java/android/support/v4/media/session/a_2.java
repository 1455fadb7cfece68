package android.support.v4.media.session;

import alarms.AlarmStore;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import app.alarm.DoseAlarm;
import com.symevel.medpls.alarm.DoseAlarmReceiver;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import refresh.RefreshScheduler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** Static helpers: alarm scheduling and store upkeep, plus the plugins' and Firestore's small helpers. */
public final class a_2 {
    /** The application context (firebase_messaging's ContextHolder). */
    public static Context applicationContext;

    /** The FIRE broadcast for an alarm id, the same one DoseAlarmReceiver cancels. */
    public static PendingIntent fireIntent(Context context, int id) {
        Intent intent = new Intent(context, DoseAlarmReceiver.class)
                .setAction("com.example.doseflow.alarm.FIRE")
                .putExtra("doseflow.alarm_id", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Registers the alarm with AlarmManager, exact when the app may. */
    public static void scheduleAlarm(Context context, DoseAlarm alarm) {
        AlarmManager am = context.getSystemService(AlarmManager.class);
        PendingIntent pi = fireIntent(context, alarm.getId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.getTriggerAtMillis(), pi);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.getTriggerAtMillis(), pi);
        }
    }

    /** The earliest stored trigger time still ahead, or null. */
    public static Long nextTriggerAt(Context context) {
        long now = System.currentTimeMillis();
        Long next = null;
        for (DoseAlarm alarm : new AlarmStore(context).loadAlarms()) {
            long at = alarm.getTriggerAtMillis();
            if (at > now && (next == null || at < next)) next = at;
        }
        return next;
    }

    /** Drops settled occurrences from the stored alarms; an alarm left with none is removed and cancelled. */
    public static void removeSettled(Context context, Set<String> settled) {
        AlarmStore store = new AlarmStore(context);
        synchronized (store) {
            List<DoseAlarm> kept = new ArrayList<>();
            for (DoseAlarm alarm : store.loadAlarms()) {
                List<String> open = new ArrayList<>(alarm.getOccurrences());
                open.removeAll(settled);
                if (!open.isEmpty()) {
                    kept.add(open.size() == alarm.getOccurrences().size() ? alarm
                            : new DoseAlarm(alarm.getId(), alarm.getUid(), alarm.getTriggerAtMillis(), open, alarm.getSound(), alarm.getSnooze()));
                } else {
                    context.getSystemService(AlarmManager.class).cancel(fireIntent(context, alarm.getId()));
                }
            }
            store.saveAlarms(kept);
        }
    }

    /** Signed out: forget the uid and stop the refresh job. */
    public static void signOut(Context context) {
        new AlarmStore(context).clearActiveUid();
        RefreshScheduler.INSTANCE.clearRefresh(context);
    }

    /** The billing plugin's form of a BillingResult, as its Dart side reads it. */
    public static java.util.Map<String, Object> billingResultToMap(billing.BillingResult result) {
        java.util.Map<String, Object> info = new java.util.HashMap<>();
        info.put("responseCode", result.getResponseCode());
        info.put("debugMessage", result.getDebugMessage());
        return info;
    }

    /** Firestore's Assert.fail: an internal invariant was broken. */
    public static AssertionError fail(String format, Object... args) {
        throw new AssertionError("INTERNAL ASSERTION FAILED: " + String.format(format, args));
    }

    /** Firestore's hardAssert: fails when the invariant does not hold. */
    public static void hardAssert(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError("INTERNAL ASSERTION FAILED: " + message);
        }
    }

    /**
     * Copies a picked document into the cache dir under its display name (one folder per URI, so
     * equal names don't clash) and returns the copy's path.
     */
    public static String copyToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("No name found for file.");
        File dir = new File(context.getCacheDir(), UUID.nameUUIDFromBytes(uri.toString().getBytes()).toString());
        File file = new File(dir, name);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new SecurityException("File name leaves the cache directory: " + name);
        }
        dir.mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("No stream for " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getAbsolutePath();
    }
}
