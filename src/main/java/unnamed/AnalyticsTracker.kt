package unnamed

/**
 * Counts the booking notifications the app showed (logNotification) and sends each to analytics;
 * reset forgets them on sign-out.
 */
class AnalyticsTracker {
    private val notified = LinkedHashSet<String>()

    fun logNotification(bookId: String?) {
        if (bookId == null) return
        notified.add(bookId)
        AnalyticsSender.sendEvent("notification", bookId)
    }

    fun reset() {
        notified.clear()
    }

    companion object {
        @JvmField
        val INSTANCE = AnalyticsTracker()

        fun getInstance(): AnalyticsTracker? = INSTANCE
    }
}
