package entries

import org.json.JSONObject

/** One record read from a JSON array. */
class JsonRecord(@JvmField val json: JSONObject)
