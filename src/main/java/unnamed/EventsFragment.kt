package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.gojo.customer.R
import javax.inject.Inject

/** The list of quests (events) the user can join, a web page of the events site; its links open in it, or the app's screens they name. */
class EventsFragment @Inject constructor() : BaseFragment<EventsViewModel>(R.layout.events_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.wvContent)
        ClickBinder.setupWebView(webView)
        webView.webViewClient = object : WebViewClient() {
            // the page's links to the app's own screens (a quest's detail, its leaderboard) open them
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val intent = getDeeplinkIntent(url?.trim(), requireActivity())
                if (intent == null || intent.action == Intent.ACTION_VIEW) return false
                startActivity(intent)
                return true
            }
        }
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
