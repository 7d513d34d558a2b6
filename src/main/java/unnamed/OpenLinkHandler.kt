package unnamed

/**
 * Handler that starts the intent openLinkIntent builds for a possibly null link.
 */
class OpenLinkHandler(private val fragment: PlaceOrderFragment): (String?) -> Unit {

    override fun invoke(link: String?) {
        fragment.startActivity(openLinkIntent(link, fragment.requireActivity()))
    }
}
