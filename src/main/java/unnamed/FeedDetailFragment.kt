/*
 * Shows a web page in a WebView inside a swipe-to-refresh layout, in one of two modes chosen by
 * the activity intent's "hydra" flag. In hydra mode, pull-to-refresh is off, the toolbar is
 * hidden, and nothing loads until the view model's user session emits. Each emission then builds a
 * URL from the host, the country, the session token and either the booking id or the stored pickup
 * and destination. Otherwise the injected url, or an events or leaderboard URL, loads at once, and
 * a layout listener allows refresh only while the page is scrolled to the top. A WebViewClient
 * switches between the content and empty views and sends dial, mail and deep links to native
 * screens, while the JSBridge object lets the page close the screen, share links or post a
 * booking-created event. The bookId set by loadDetailUrl filters bus events and reloads, and
 * openHomeAndFinish is the shared exit for back, close and failed bookings.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.events.EventsActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe
import java.net.URLEncoder
import javax.inject.Inject

class FeedDetailFragment @Inject constructor() : BaseFragment<FeedDetailViewModel>() {
    /**
     * Read from the "eventId" intent extra; it goes into the events URLs and is passed to every
     * shareLink call.
     */
    private var eventId: String? = null
    /**
     * Set only in loadDetailUrl, so in non-hydra mode it stays null and reloadIfCurrent(null)
     * still reloads.
     */
    private var bookId: String? = null

    /**
     * When non-empty in non-hydra mode, it is loaded as is; loadDetailUrl overwrites it with the
     * URL it builds.
     */
    @JvmField
    @Inject
    var url: String? = null

    /**
     * The last URL handed to loadUrl in either mode.
     */
    private var currentUrl: String? =null

    /**
     * Kept so onDestroyView can remove it; it is set only in non-hydra mode.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.feed_detail_frag
    }

    /**
     * onDetailEvent passes bookId itself, so that call always matches.
     */
    fun reloadIfCurrent(bookingId: String?) {
        if (bookId == bookingId) {
            requireView().findViewById<WebView>(ViewIds.wvContent).reload()
        }
    }

    override fun onDestroyView() {
        layoutListener?.let {
            // The view is already out of the window here; its listener stays on the window's observer.
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        // Cleared so a later onDestroyView does not try to remove the same listener again.
        layoutListener = null
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        val w = requireView().findViewById<WebView>(ViewIds.wvContent)
        ClickBinder.configureWebView(w)
        // Nullable when there is no activity; every check uses == true, so null counts as false.
        // The WebViewClient below captures this value.
        val multi = activity?.intent?.getBooleanExtra("hydra", false)
        requireView().findViewById<WebView>(ViewIds.wvContent).webViewClient =
            object : WebViewClient() {
                // Every page start shows the WebView and hides the empty view, undoing an earlier
                // error, so a reload after a failure brings the content back.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    val viewWebContent = getView()?.findViewById<WebView>(ViewIds.wvContent)
                    if (viewWebContent != null)  viewWebContent.showView()
                    val viewEmpty = getView()?.findViewById<View>(ViewIds.viewEmpty)
                    if (viewEmpty != null)   viewEmpty.hideView()
                    super.onPageStarted(view, url, favicon)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Failures of sub-resources or of maps.googleapis.com URLs keep the page visible; a
                    // request with no URL also keeps it, since the comparison is false only for a non-maps URL.
                    if (request?.isForMainFrame == true &&
                        request.url?.toString()?.startsWith("https://maps.googleapis.com/") == false) {
                        val viewWebContent = getView()?.findViewById<WebView>(ViewIds.wvContent)
                        if (viewWebContent != null) viewWebContent.setViewInvisible()
                        showEmptyState()
                    }
                }

                // Returning true stops the WebView from loading url, and false lets it load. Dial
                // and mail links are tried first, then deep links. An ACTION_VIEW deep link loads
                // inside the WebView in hydra mode; otherwise it opens in the browser and the
                // activity finishes. Other intents start natively. With no activity or no deep
                // link, the page loads normally.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    activity?.let {
                        if (!url.isNullOrEmpty()) {
                           if(it.handleDialOrMailLink(url))  return true
                        }
                        val deepLink = getDeeplinkIntent(url?.trim(), it)
                        deepLink?.let { nativeIntent ->
                            if (nativeIntent.action == Intent.ACTION_VIEW) {
                                if (multi == true) return false
                                ClickBinder.openInBrowser(requireContext(), url)
                                it.finish()
                            } else {
                                startActivity(nativeIntent)
                            }
                            return true
                        }
                    }
                    return false
                }
            }

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed)
            .setOnRefreshListener {
                onRefresh()
            }

        // Scripts on the page reach the JsBridge methods through this global name.
        requireView().findViewById<WebView>(ViewIds.wvContent)
            .addJavascriptInterface(JsBridge(), "JSBridge")
        this.eventId = activity?.intent?.getStringExtra("eventId")
        val showLeaderBoard = activity?.intent?.getBooleanExtra("toLeaderBoard", false)
        // Hydra mode: the URL comes only from loadDetailUrl, which runs on each session emission.
        if (multi == true) {
            val swFeed = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed)
            swFeed.isEnabled = false
            setToolbarVisibility(View.GONE)
            val params = swFeed.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ClickBinder.statusBarHeight(requireActivity())
            viewModel!!.userSession().observe(viewLifecycleOwner) { onDataChanged(it) }
        } else {
            // Runs on every layout pass of the tree, so the refresh state follows the WebView's
            // scroll position.
            val listener = ViewTreeObserver.OnGlobalLayoutListener { updateRefreshEnabled() }
            layoutListener = listener
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).viewTreeObserver.addOnGlobalLayoutListener(listener)
            // Falls back to an empty string, giving "userId=&eventId=…" in the query.
            val userId = viewModel!!.userId() ?: ""
            val urlEvents: String?
            if (!eventId.isNullOrEmpty()) {
                setToolbarVisibility(View.GONE)
                val params =
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = ClickBinder.statusBarHeight(requireActivity())
            }
            urlEvents = if (url?.isNotEmpty() == true) {
                url
            } else {
                if (showLeaderBoard == true) viewModel!!.eventsBaseUrl() + "leaderboard" +
                        "?userId=" + userId +
                        "&eventId=" + eventId +
                        "&userType=passenger"
                else viewModel!!.eventsBaseUrl() + "events-detail" +
                        "?userId=" + userId +
                        "&eventId=" + eventId +
                        "&userType=passenger"
            }
            currentUrl = urlEvents
            if (currentUrl.isNullOrEmpty()) {
                activity?.finish()
            } else  {
                requireView().findViewById<WebView>(ViewIds.wvContent).loadUrl(currentUrl!!)
            }
        }
    }

    /**
     * Pull-to-refresh works only when scrollY is 0, so the gesture does not compete with scrolling
     * up inside the page.
     */
    private fun updateRefreshEnabled() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).isEnabled =
            requireView().findViewById<WebView>(ViewIds.wvContent).scrollY == 0
    }

    /**
     * The spinner is cleared at once instead of when the reload finishes.
     */
    private fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).isRefreshing =
            false
        requireView().findViewById<WebView>(ViewIds.wvContent)?.reload()
    }

    private fun onDataChanged(qd: UserSession?) {
        loadDetailUrl(qd)
    }

    @Subscribe
    fun onDetailEvent(data: BookUpdateEvent) {
        val w = data.booking
        // Ignores bookings other than the one this screen shows.
        if (w.bookId != bookId) return
        // Status -5 is ignored, and -1 shows the event's message with openHomeAndFinish as its
        // callback. Any other status reloads the page.
        when (w.updateStatus) {
            -5 -> {
                // Nothing to do for this status.
            }
            -1 -> {
                activity?.let {
                    showSnackbarMessage(it, w.msg.orEmpty()) {
                        openHomeAndFinish()
                    }
                }
            }
            else -> {
                reloadIfCurrent(bookId)
            }
        }
    }

    private fun showEmptyState() {
        val viewEmpty = getView()?.findViewById<View>(ViewIds.viewEmpty)
        if (viewEmpty != null)  viewEmpty.showView()
        getView()?.findViewById<ImageView>(ViewIds.imvEmpty)
            ?.setBackgroundResource(R.drawable.bg_empty_webview)
        getView()?.findViewById<TextView>(ViewIds.tvNoTransaction)
            ?.text = getString(R.string.website_error)
    }

    /**
     * Example: host "h", country "ID", token "t" and bookId "b1" give
     * "h/booking-detail?f=ID&app_token=t&bookId=b1". With no bookId and a stored pickup, the
     * result is "h?f=ID&app_token=t&app_pickup=…".
     */
    private fun loadDetailUrl(qd: UserSession?) {
        val appHost = viewModel!!.hostUrl()
        val country = viewModel!!.countryCode()
        val bookIds = activity?.intent?.getStringExtra("bookId")
        bookId = bookIds
        url = if (!bookIds.isNullOrEmpty()) {
            "$appHost/booking-detail"
        } else {
            "$appHost"
        }

        url += "?f=$country&app_token=${qd?.token}"

        // Pickup and destination are added only when there is no booking id.
        val searchPickup = viewModel!!.locationStore().pickup()

        if (bookIds.isNullOrEmpty() && searchPickup != null) {
            // The object's string form is Base64-encoded and then URL-encoded. Base64.DEFAULT adds
            // line breaks and '=' padding, which URLEncoder escapes, so the value stays one query
            // parameter.
            var data = "${searchPickup.searchDetailObject}"
            val byte = data.toByteArray(Charsets.UTF_8)
            val output = Base64.encode(byte, Base64.DEFAULT)
            data = String(output, Charsets.UTF_8)
            val encode = URLEncoder.encode(data, "UTF-8")
            url += "&app_pickup=$encode"
        }

        val searchDestination = viewModel!!.locationStore().destination()
        if (bookIds.isNullOrEmpty() && searchDestination != null) {
            var data = "${searchDestination.searchDetailObject}"
            val byte = data.toByteArray(Charsets.UTF_8)
            val output = Base64.encode(byte, Base64.DEFAULT)
            data = String(output, Charsets.UTF_8)
            val encode = URLEncoder.encode(data, "UTF-8")
            url += "&app_destination=$encode"
        }

        if (!bookIds.isNullOrEmpty()) {
            url += "&bookId=${bookIds}"
        }
        currentUrl = url
        requireView().findViewById<WebView>(ViewIds.wvContent).loadUrl(currentUrl!!)
        // The app token stays out of the log.
        Logger.printLog(TAG, "FeedDetail", currentUrl?.substringBefore("&app_token="))
    }

    /**
     * WebView history comes first. Returning true in both branches tells the host that back was
     * handled.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<WebView>(ViewIds.wvContent).canGoBack()) {
            requireView().findViewById<WebView>(ViewIds.wvContent).goBack()
        } else {
            openHomeAndFinish()
        }
        return true
    }

    /**
     * Hydra mode only finishes. Otherwise it opens HomeActivity when this activity was started for
     * a result, or EventsActivity with request code 1, and then finishes.
     */
    private fun openHomeAndFinish(){
        val intentCaller = activity?.callingActivity
        if (activity?.intent?.getBooleanExtra("hydra", false) == true) {
            activity?.finish()
        } else {
            if (intentCaller != null) {
                val intentHome = Intent(
                    requireActivity(),
                    HomeActivity::class.java
                )
                startActivity(intentHome)
            } else {
                val intentEvent = Intent(
                    requireActivity(),
                    EventsActivity::class.java
                )
                startActivityForResult(intentEvent, 1)
            }
            activity?.finish()
        }    }

    /**
     * An inner class, so it can reach viewModel, eventId and openHomeAndFinish.
     */
    inner class JsBridge {
        @Suppress("UNUSED")
        @JavascriptInterface
        fun showMessageInNative(message: String) {
            // The message must be JSON for BridgeMessage. A null action, or an action not listed
            // below, does nothing.
            val data: BridgeMessage = Gson().fromJson(message, BridgeMessage::class.java)
            val action = data.action ?: return

            when (action) {
                "closeVoucherScreen",
                "closeEventUIView",
                "close" -> {
                    openHomeAndFinish()
                }
                "shareEventUIView" -> {
                    // A non-empty share URL gets the appId, the referral code and
                    // "userType=passenger" appended; a null or empty one is passed to shareLink
                    // unchanged.
                    var shareUrl = data.shareUrl
                    val fKey = viewModel!!.referralCode()
                    if (!shareUrl.isNullOrEmpty()) {
                        shareUrl += "&appId=YOUR_APP_ID&referralCode=${fKey}&userType=passenger"
                    }
                    activity?.let { it.dismissDialog() }

                    viewModel!!.shareLink(
                        shareUrl,
                        eventId,
                        activity = requireActivity()
                    )
                }

                "shareLeaderboardView" -> {
                    var shareUrl = data.shareUrl
                    if (!shareUrl.isNullOrEmpty()) {
                        val fKey = viewModel!!.referralCode()
                        shareUrl += "&appId=YOUR_APP_ID&referralCode=${fKey}"
                        // Unlike the event share, userType is added only if it is not already
                        // there, and "leaderboard" goes to shareLink as the third argument.
                        shareUrl += if (!shareUrl.contains("userType=passenger")) {
                            "&userType=passenger"
                        } else ""
                    }

                    activity?.let { it.dismissDialog() }

                    viewModel!!.shareLink(
                        shareUrl,
                        eventId,
                        "leaderboard",
                        requireActivity()
                    )
                }

                "booking_created" -> {
                    // The event carries no data from the page's message.
                    val event = BookingCreatedEvent()
                    eventBus.post(event)
                }
            }
        }

    }

    /**
     * Used as the tag for the Logger call in loadDetailUrl.
     */
    companion object {
        const val TAG = "FeedDetailFragment"
    }
}
