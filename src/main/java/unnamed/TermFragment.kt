package unnamed

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.gojo.customer.R
import javax.inject.Inject

/**
 * The terms of use, or the privacy policy when opened by a "com.gojo.customer.privacy:" link; each
 * is a web address or the page itself.
 */
class TermFragment @Inject constructor() : BaseFragment<TermViewModel>(R.layout.term_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val privacy = activity?.intent?.data?.scheme == "com.gojo.customer.privacy"
        setToolbarTitle(getString(if (privacy) R.string.privacy_policy else R.string.terms_of_use))
        val terms = viewModel!!.terms()
        val content = (if (privacy) terms?.policy else terms?.termOfUse) ?: ""
        val webView = view.findViewById<WebView>(R.id.wvContent)
        if (content.startsWith("http")) {
            webView.loadUrl(content)
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        }
    }
}
