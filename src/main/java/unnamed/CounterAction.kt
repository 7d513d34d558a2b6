package unnamed

/** What a form row reports to its callback. */
enum class CounterAction {
    CLICK,
    CHANGE,
    BACK
}
