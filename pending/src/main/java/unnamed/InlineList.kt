package unnamed

/**
 * Holds no element, a single element, or an [ArrayList] of elements.
 */
@JvmInline
internal value class InlineList<E>(private val holder: Any? = null) {

    /**
     * Adds [element]; a single element is kept as is, a second one moves both into a list.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun plus(element: E): InlineList<E> {
        // A list element would be mistaken for the list holder, so lists are refused while
        // assertions are on.
        if (Assertions.enabled() && element is List<*>) throw AssertionError()
        return when (holder) {
            null -> InlineList(element)
            is ArrayList<*> -> {
                (holder as ArrayList<E>).add(element)
                // The list is changed in place, so an earlier value sharing this holder also sees
                // the new element.
                InlineList(holder)
            }
            else -> {
                val list = ArrayList<E>(4)
                list.add(holder as E)
                list.add(element)
                InlineList(list)
            }
        }
    }
}
