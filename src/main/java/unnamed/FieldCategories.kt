package unnamed

import java.io.Serializable

/** A delivery menu: its fields, grouped in categories. */
class FieldCategories : Serializable {
    var categories: ArrayList<Category>? = null

    class Category : Serializable {
        var name: String? = null
        var items: ArrayList<FieldItem>? = null
    }
}

/** The menu the server sends for a menu id. */
typealias MenuItems = FieldCategories
