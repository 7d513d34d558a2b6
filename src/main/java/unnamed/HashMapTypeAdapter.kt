/*
 * deserialize hands the element to readObject, which maps each entry through read. read recurses
 * into objects, which become HashMaps, and arrays, which become Lists; other values become null,
 * Boolean, String or a number.
 */
package unnamed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads JSON objects into HashMaps, nested ones too, keeping whole numbers as Int or Long rather
 * than Gson's Double (5 stays 5).
 */
class HashMapTypeAdapter : JsonDeserializer<HashMap<String, Any?>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): HashMap<String, Any?> =
        readObject(json)

    /**
     * asJsonObject throws when the element is not an object, so the top level must be one.
     */
    private fun readObject(json: JsonElement): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        for ((key, value) in json.asJsonObject.entrySet()) {
            map[key] = read(value)
        }
        return map
    }

    private fun read(json: JsonElement): Any? = when {
        json.isJsonNull -> null
        json.isJsonObject -> readObject(json)
        json.isJsonArray -> json.asJsonArray.map { read(it) }
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        json.asJsonPrimitive.isString -> json.asString
        else -> {
            val number = json.asNumber
            val asDouble = number.toDouble()
            when {
                // Fractional values stay Double (2.5). Whole values within Int range become Int
                // (5), and larger ones become Long (3000000000).
                asDouble % 1.0 != 0.0 -> asDouble
                asDouble >= Int.MIN_VALUE && asDouble <= Int.MAX_VALUE -> number.toInt()
                else -> number.toLong()
            }
        }
    }
}
