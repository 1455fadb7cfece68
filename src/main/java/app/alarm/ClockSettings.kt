package app.alarm

/** The alarm settings the main app stores under "settings". */
data class ClockSettings(
    val language: String = "en",
    val clockMode: String = "phone",
    val voiceEnabled: Boolean = false,
    val voiceLanguage: String = "en",
    val snoozeMinutes: Int = 10,
    val volume: Float = 1f,
)
