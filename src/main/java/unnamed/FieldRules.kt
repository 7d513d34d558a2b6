package unnamed

import com.gojo.customer.R
import java.io.Serializable

/** How a field of the package info form is shown and checked. */
class FieldRules : Serializable {
    var fieldKey: String? = null
    var fieldType: String? = null
    var titleLabel: String? = null
    var placeholder: String? = null
    var errorMessage: String? = null
    var keyboardType: String? = null
    var characterLimit: Int? = null
    var selectionMin: Int? = null
    var selectionMax: Int? = null
    var threshold: Int? = null
    var showDivider: Boolean? = null
    var icon: String? = null
}

/** The drawable named by the rules' icon, 0 when none is named or no such drawable exists. */
val FieldRules.iconRes: Int
    get() = icon?.let { name ->
        try {
            R.drawable::class.java.getField(name).getInt(null)
        } catch (e: Exception) {
            0
        }
    } ?: 0
