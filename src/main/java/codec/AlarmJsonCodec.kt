package codec

import app.alarm.ClockSettings
import app.alarm.DoseAlarm
import org.json.JSONObject

/** Reads what DoseAlarm.toJson and the main app's settings writer store. */
object AlarmJsonCodec {
    /** Null for an entry that lacks a required field, so one bad entry drops only itself. */
    fun fromJson(json: JSONObject): DoseAlarm? = try {
        val occurrences = json.getJSONArray("occurrences")
        DoseAlarm(
            json.getInt("id"),
            json.getString("uid"),
            json.getLong("triggerAt"),
            List(occurrences.length()) { occurrences.getString(it) },
            if (json.isNull("sound")) null else json.getString("sound"),
            json.optBoolean("snooze", false),
        )
    } catch (_: Exception) {
        null
    }

    fun settingsFromJson(json: JSONObject?): ClockSettings {
        val d = ClockSettings()
        if (json == null) return d
        return ClockSettings(
            json.optString("language", d.language),
            json.optString("clockMode", d.clockMode),
            json.optBoolean("voiceEnabled", d.voiceEnabled),
            json.optString("voiceLanguage", d.voiceLanguage),
            json.optInt("snoozeMinutes", d.snoozeMinutes),
            json.optDouble("volume", d.volume.toDouble()).toFloat(),
        )
    }
}
