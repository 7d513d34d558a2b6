/*
 * Opens the pickup instruction link: it starts an ACTION_VIEW intent from the fragment, with a URI
 * built from a fixed custom scheme followed by the stored url.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View

class InstructionLinkClickListener(private val url: String?, private val fragment: BookTransportFragment2) :
    (View) -> Unit {
    override fun invoke(p1: View) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("com.gojo.customer.instruction:$url")
        )
        fragment.startActivity(intent)
    }

}
