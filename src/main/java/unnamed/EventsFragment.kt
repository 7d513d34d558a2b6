package unnamed

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.gojo.customer.R
import javax.inject.Inject

/** The list of quests (events) the user can join, a web page of the events site; links open in it. */
class EventsFragment @Inject constructor() : BaseFragment<EventsViewModel>(R.layout.events_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.wvContent)
        ClickBinder.setupWebView(webView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(viewModel!!.eventsBaseUrl() + "events" +
                "?userId=" + (viewModel!!.userId() ?: "") +
                "&userType=passenger")
    }

    override fun onBackPressed(): Boolean {
        val webView = view?.findViewById<WebView>(R.id.wvContent) ?: return false
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }
}
