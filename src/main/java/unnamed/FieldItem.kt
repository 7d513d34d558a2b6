package unnamed

import java.io.Serializable

/**
 * One field of a delivery menu (a row of the package info form) or one item of an order, as the
 * server sends it: its component type, its rules, its price and the value it holds.
 */
class FieldItem : Serializable {
    var componentType: String? = null
    var rules: FieldRules? = null
    var isRequired: Boolean? = null
    var isSelected: Boolean = false
    var available: Boolean? = null
    var isFlatFee: Boolean? = null
    var price: PriceInfo? = null
    var fieldValue: Any? = null

    /** True when the item holds a value worth showing: not empty, not zero, not unchecked. */
    val validData: Boolean
        get() = when (val v = fieldValue) {
            null -> false
            is String -> v.isNotEmpty()
            is Collection<*> -> v.isNotEmpty()
            is Number -> v.toDouble() != 0.0
            is Boolean -> v
            else -> true
        }
}

/** The items of an order's menu are the same fields. */
typealias OrderItem = FieldItem
