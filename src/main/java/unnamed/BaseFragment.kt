package unnamed

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.Header
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

/**
 * The base of the app's fragments. A fragment shares the view model of the activity that hosts it,
 * is on the Otto bus while its view exists, and hands keyboard, toolbar, loading and calls to that
 * activity.
 */
abstract class BaseFragment<T : AppViewModel?>(private val contentLayoutId: Int = 0) : Fragment() {

    /** The host activity's view model; null while the fragment is not attached. */
    @Suppress("UNCHECKED_CAST")
    val viewModel: T
        @JvmName("viewModel") get() = (activity as? AppActivity2<*>)?.viewModel as T

    /** [viewModel], under the getter and presenter names the fragments also call it by. */
    fun getViewModel(): T = viewModel

    val presenter: T
        @JvmName("presenter") get() = viewModel

    fun getPresenter(): T = viewModel

    private val host: AppActivity2<*>
        get() = requireActivity() as AppActivity2<*>

    /** The fragment's layout; fragments give it as [getLayoutId] or as [getLayoutResId]. */
    open fun getLayoutId(): Int = getLayoutResId()

    open fun getLayoutResId(): Int = contentLayoutId

    /** The app's Otto bus (the host activity's). */
    val bus: EventBus
        get() = host.bus

    val eventBus: EventBus
        get() = bus

    /** A fragment a screen makes with its constructor gets its fields from the host's injector, when one is bound for it. */
    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        ((context as? HasAndroidInjector)?.androidInjector() as? DispatchingAndroidInjector<Any>)?.maybeInject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bus.register(this)
    }

    override fun onDestroyView() {
        bus.unregister(this)
        super.onDestroyView()
    }

    private val viewCache = HashMap<Int, View>()

    /** Drops the views a fragment keeps found; called from the fragment's onDestroyView. */
    open fun clearViewCache() {
        viewCache.clear()
    }

    /** Finds a view under the fragment's root and keeps it (only hits are kept); null while there is no view. */
    open fun `_$_findCachedViewById`(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    /** @return true when the fragment handles the back press itself */
    open fun onBackPressed(): Boolean = false

    fun setToolbarTitle(title: String) {
        activity?.title = title
    }

    fun setupHeader(header: Header) {
        host.attachHeader(header)
    }

    fun setHomeEnabled(enable: Boolean) {
        host.setHomeButtonEnabled(enable)
    }

    /** Shows or hides the host's header (View.VISIBLE, View.INVISIBLE or View.GONE). */
    fun setToolbarVisibility(visibility: Int) {
        host.setVisibility(visibility)
    }

    fun showToolbar() = setToolbarVisibility(View.VISIBLE)

    fun hideToolbar() = setToolbarVisibility(View.GONE)

    fun showKeyboard(targetView: View) {
        host.showKeyboard(targetView)
    }

    fun hideKeyboard() {
        (activity as? AppActivity2<*>)?.hideKeyboard()
    }

    fun showLoading() {
        host.showLoading()
    }

    fun hideLoading() {
        host.dismissLoading()
    }

    /** The device's location, from the host's location service once it is bound. */
    fun requestLocation(callback: (Location?) -> Unit) {
        host.requestLocation(callback)
    }

    /** Opens the dialer with the number. */
    fun callPhone(phone: String?) {
        host.dialPhone(phone)
    }

    /** Lets the user choose between a free (VoIP) call to the SIP account and a regular call. */
    fun startVoipCall(voipAccount: String?, phone: String?, name: String?, isFreeCall: Boolean, bookId: String?) {
        host.showCallOptionDialog(voipAccount, phone, name, isFreeCall, bookId)
    }

    /** Opens the call options for the command center (its SIP id, its number, shown under the title). */
    fun openCommandCenter(commandCenterId: String?, command: String?, title: String?, signal: Boolean) {
        startVoipCall(commandCenterId, command, title, signal, null)
    }

    /** @return true when the fragment had an expanded sheet and collapsed it */
    open fun collapseSheet(): Boolean = false

    fun updateTitle(title: String) = setToolbarTitle(title)

    /** Shows the host's header with its home (up) button. */
    fun setupToolbar() {
        showToolbar()
        setHomeEnabled(true)
    }

    fun dismissLoading() = hideLoading()

    /** Shows or hides the host's bottom tabs, if it has them (View.VISIBLE or View.GONE). */
    fun setBottomNavVisibility(visibility: Int) {
        activity?.findViewById<View>(R.id.tabLayout)?.visibility = visibility
    }

    /** Posts events on the [bus] for the screens that listen. */
    fun getEventTrigger(): EventTrigger = EventTrigger(bus)

    class EventTrigger(private val bus: EventBus) {
        fun trigger(event: Any) = bus.post(event)
    }

    fun setHeaderTitle(title: String) = setToolbarTitle(title)

    /** The host header's subtitle. */
    var subtitle: CharSequence?
        get() = host.header?.toolBar?.subtitle
        set(value) = host.setSubTitle(value ?: "")

    /** Hides the keyboard even when no view has the focus. */
    fun hideKeyboardForcibly() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireActivity().window.decorView.windowToken, 0)
    }
}
