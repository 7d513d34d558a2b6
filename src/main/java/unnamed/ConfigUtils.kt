package unnamed

import android.content.Context

/** The app's build settings by name (string resources); a name with no setting stands for itself. */
object ConfigUtils {

    fun getConfigValue(context: Context, name: String): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else name
    }
}
