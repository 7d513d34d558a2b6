@file:JvmName("ShortcutIcons")

package unnamed

import com.gojo.customer.R

/** The launcher-shortcut icon for a service key ("transport", "food", ...). */
fun iconResource(keyName: String?): Int = R.drawable.ic_shortcut
