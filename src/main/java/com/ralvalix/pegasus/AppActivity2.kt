/*
 * Base class for the app's screens: it wires each screen to its injected view model, event bus,
 * location service and system receivers, and tears them down in the matching lifecycle callbacks.
 * onCreate observes the view model's loading, error, banner and favourite streams; onStart binds
 * QUpService and registers the location and locale receivers, which onStop unregisters and
 * unbinds. onResume checks location permission and settings, then loads banners, which rotate on
 * RxJava timers in a BannerDialog using indices shared through the companion object. Socket events
 * and popups posted on the bus become status strips, sign-outs, update screens or dialogs. App
 * shortcuts and cached Flutter engines are built from this class on request.
 */
package com.ralvalix.pegasus

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.gojo.customer.R
import com.google.firebase.FirebaseApp
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.ralvalix.pegasus.data.source.QUpService
import com.ralvalix.pegasus.data.source.QUpVoipImpl
import com.ralvalix.pegasus.ui.emergency.EmergencyActivity
import com.ralvalix.pegasus.ui.fleet.FleetActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import com.ralvalix.pegasus.ui.payment_method.CardActivity
import com.ralvalix.pegasus.ui.profile.ProfileActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.refer.ReferActivity
import com.ralvalix.pegasus.ui.sign.SignInActivity
import com.ralvalix.pegasus.ui.update.UpdateActivity
import com.ralvalix.pegasus.ui.voip.CallActivity
import com.mivitra.lib.library.LifecycleTracker
import com.mivitra.mapprovider.utils.LocationUtils
import com.squareup.otto.Subscribe

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.GeneratedPluginRegistrant

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.AppViewModel
import unnamed.Location2 as Address
import unnamed.AnalyticsSender
import unnamed.AppNotifier
import unnamed.AppShortcut
import unnamed.Banner
import unnamed.BannerActionEvent
import unnamed.BannerDialog
import unnamed.BaseFragment
import unnamed.ConnectResponse
import unnamed.ConnectivityReceiver
import unnamed.DialogPresenter
import unnamed.EventBus
import unnamed.ForceUpdate
import unnamed.HtmlText
import unnamed.LinphoneHelper
import unnamed.ContextWrappers as LocaleManager
import unnamed.Logger
import unnamed.PermissionUtils
import unnamed.PopUpModel
import unnamed.SchedulerProvider
import unnamed.SocketEvent
import unnamed.getDeeplinkIntent as deeplinkIntent
import unnamed.ClickBinder.createDialogBuilder as dialogBuilder
import unnamed.formatMessage
import unnamed.gone
import unnamed.dismissDialog as hideProgress
import unnamed.iconResource
import unnamed.preloadImage as loadImage
import unnamed.setClickLogger as onClick
import unnamed.showSnackbarMessages as showAlert
import unnamed.showSnackbarMessages as showConfirm
import unnamed.showErrorToastRes as showError
import unnamed.createLoadingBuilder as showProgress
import unnamed.getStatusBarHeight as statusBarHeight

import androidx.lifecycle.lifecycleScope
import dagger.android.support.DaggerAppCompatActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatDelegate
import io.reactivex.disposables.Disposable
import androidx.core.app.ActivityCompat
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.ViewModelProvider
import io.reactivex.Observable

/**
 * Subclasses pick the view model class and layout; the class is itself the ServiceConnection used
 * for every bind and unbind of QUpService, so onServiceConnected and onServiceDisconnected fire
 * for this object.
 */
abstract class AppActivity2<T2: AppViewModel> : DaggerAppCompatActivity(), ServiceConnection {

    /**
     * Companion fields live once per process, so every screen built on this class reads and writes
     * the same banner indices.
     */
    companion object {
        //Time to wait before checking location settings again
        private const val LOCATION_TIMEOUT = 5000L
        //requestCode to update location
        private const val REQUEST_LOCATION = 1170
        //requestCode of the location permission request
        private const val REQUEST_LOCATION_PERMISSION = 1108
        /**
         * Not read or written anywhere in this class.
         */
        var cachedHomeIndex = -1
        var cachedOtherIndex = -1
        /**
         * Last shown index among the home banners, or -1 before any; showNextBanner adds one, so
         * the next home screen resumes after it.
         */
        var homeBannerIndex = -1  //Current home banner index
        /**
         * Same as homeBannerIndex, for screens whose banner type is OTHER.
         */
        var otherBannerIndex = -1  //Current other banner index
        var bannerDelay = 0L
        var bannerTimestamp = 0L
    }

    /**
     * Tracks the front and last activity; forceSignOut and ensureServiceRunning use it to decide
     * whether this instance should act.
     */
    @Inject lateinit var mAppLifecycleTracker: LifecycleTracker
    @Inject lateinit var bus: EventBus
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /** The booking form: it goes with the passenger who is signed out. */
    @Inject lateinit var bookingForm: unnamed.BookingState
    /**
     * Set in onCreate and nulled in onDestroy; many methods use viewModel!!, so they must only run
     * between those two callbacks.
     */
    var viewModel: T2? = null
    /**
     * The view found under R.id.header in onCreate, or the one given to attachHeader; when null,
     * title calls fall back to the platform action bar.
     */
    var header : Header? =null
    @JvmField var tag: String = this.javaClass.simpleName
    //1 created, 2 started, 3 resumed, 5 stopped, 6 destroyed
    var state = 0
    /**
     * Guards the bus registration of the two subscribers so onDestroy unregisters them only if
     * onCreate registered them.
     */
    @JvmField var registered = false
    /**
     * Set right after bindService and cleared by unbindService or disconnection, so onStop and
     * requestLocation unbind at most once per bind.
     */
    @JvmField var bound = false
    /**
     * Bound QUpService instance, filled in by onServiceConnected; stays null until the first
     * connection.
     */
    private var service: QUpService? = null
    /**
     * Status strip created lazily by showStatusText; hideStatusBanner hides it and resets this
     * field to null.
     */
    private var statusText: TextView? = null
    /**
     * Rotation timer that advances to the next banner; it is disposed before each new banner is
     * shown so only one timer runs.
     */
    private var bannerDisposable: Disposable? = null
    /**
     * Delay before banners are reloaded after the dialog is closed; onResume cancels it when it
     * starts a load itself.
     */
    private var timerDisposable: Disposable? = null
    private var bannerDialog : BannerDialog? = null
    private var reconnectDisposable: Disposable? = null
    /**
     * Index of the banner on screen in this activity; it is copied into the per-type companion
     * index in showBanner.
     */
    private var bannerIndex = -1
    /**
     * Kept in one field so the same Runnable can be removed with removeCallbacks before a new
     * status is shown.
     */
    private val hideStatusRunnable: Runnable = Runnable { hideStatusBanner() }
    /**
     * Location requests made before the service connects; a set, so adding the same lambda twice
     * queues it once.
     */
    private val pendingLocationCallbacks = hashSetOf<(Location) -> Unit>()
    /** [state], as the notifier asks for it. */
    fun getActivityState(): Int = state
    /**
     * Defaults to 0; subclasses override this or getLayoutResId so that onCreate's setContentView
     * gets a real layout.
     */
    open val layoutRes: Int get() = 0
    open fun getLayoutResId(): Int = layoutRes
    abstract fun getViewModelClass(): Class<T2>
    /**
     * Called only after checkLocationSettings in onResume reports that settings are satisfied.
     */
    open fun onLocationReady() {}

    /**
     * Reacts to location provider changes by re-checking location settings once the changes
     * settle.
     */
    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Launcher screens skip the check.
            if (this@AppActivity2 !is LauncherActivity) {
                // Debounce: each broadcast cancels the pending check and restarts the 5 s timer.
                // For example, three broadcasts within 2 s lead to one check, 5 s after the last.
                reconnectDisposable?.let {
                    if (!it.isDisposed) it.dispose()
                }
                reconnectDisposable = Observable.timer(LOCATION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .observeOn(SchedulerProvider.ui())
                    .subscribe({
                        // The view model may already be gone if the activity was destroyed during
                        // the wait.
                        val vm = viewModel ?: return@subscribe
                        LocationUtils.checkLocationSettings(
                            this@AppActivity2, REQUEST_LOCATION,
                            vm.locationConfig()
                        ) {}
                    }) {
                        //ignore
                    }
            }
        }
    }

    /**
     * On a system locale change, sends the new language code to the server through the view model.
     */
    private val localeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (this@AppActivity2 !is LauncherActivity) {
                val language = Locale.getDefault().language
                // After onDestroy has nulled the view model, a late broadcast would find it null,
                // so one is created again here.
                if (viewModel == null) viewModel = createViewModel()
                viewModel?.pushLanguage(context, language)
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, unlike the other two receivers, which
     * follow onStart and onStop.
     */
    private val connectivityReceiver = ConnectivityReceiver()

    /*
    Remove html tag, convert string to html
     */
    override fun setTitle(title: CharSequence){
        // The title is parsed as HTML so tags are dropped from the text shown; the custom header
        // wins over the platform action bar.
        header?.let {
            it.setTitle(HtmlText.fromHtml(title.toString()))
        }?: kotlin.run { super.setTitle(HtmlText.fromHtml(title.toString())) }
    }

    fun setSubTitle(subTitle: CharSequence){
        header?.setSubTitle(subTitle)
    }

    /**
     * Replaces the header found in onCreate and makes its toolbar the support action bar, so menu
     * and home-button events reach onOptionsItemSelected.
     */
    fun attachHeader(header: Header){
        this.header = header
        setSupportActionBar(header.toolBar)
    }

    fun getToolbar(): Toolbar? {
        return header?.toolBar
    }

    fun updateHeader() {
        header?.refresh()
    }

    /*
    Set the visibility value. It can be View.VISIBLE, View.INVISIBLE, View.GONE
     */
    fun setVisibility(visibility: Int){
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE; without a header the call does nothing.
        header?.visibility = visibility
    }

    fun setHomeButtonEnabled(enable: Boolean){
        supportActionBar?.setHomeButtonEnabled(enable)
    }

    /**
     * Order matters: fragments that consume the back press stop everything; then the keyboard is
     * hidden; then ordinary screens pop while HomeActivity sends the user to the device home
     * screen instead of finishing.
     */
    override fun onBackPressed() {
        if(hasBlockingFragment())
            return
        val focusView = currentFocus
        if(focusView != null && focusView is EditText){
            hideKeyboard()
        }
        if(this !is HomeActivity){
            // Errors from the default back handling are swallowed.
            try {
                super.onBackPressed()
            } catch (e: Throwable) {
                //ignore
            }
            return
        }
        try {
            goHome()
        } catch (e: Throwable) {
            //ignore
        }
    }

    /**
     * Triggered by every value on the view model's error stream, whatever the error is.
     */
    private fun showConnectionError() {
        showError(R.string.error_connection, false)
    }

    fun showLoading() {
        showProgress()
    }

    fun dismissLoading() {
        hideProgress()
    }

    /**
     * @return true if a fragment handles the back press
     */
    fun hasBlockingFragment(): Boolean {
        // Stops at the first BaseFragment whose onBackPressed returns true; other fragment types
        // are never asked.
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is BaseFragment<*> && fragment.onBackPressed()) {
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Vector support and Firebase setup run before super.onCreate so that inflation and
        // injected code can already rely on them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FirebaseApp.initializeApp(this)
        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById(R.id.header) below can find the header.
        setContentView(getLayoutResId())
        state = 1
        viewModel = createViewModel()
        viewModel?.run {
            loading.observe(this@AppActivity2) {
                // A null loading value counts as false and dismisses the progress dialog.
                if (it == true) this@AppActivity2.showLoading() else this@AppActivity2.dismissLoading()
            }
            errors.observe(this@AppActivity2) {
                showConnectionError()
            }
            banners.observe(this@AppActivity2) { banners ->
                if (banners != null && banners.isNotEmpty()) {
                    try {
                        showNextBanner(banners, prefs().getServerImage())
                    } catch (t: Throwable) {
                        //ignore
                    }
                }
            }
            // Each new favourites response rebuilds the launcher shortcuts so home and work
            // shortcuts match the saved addresses.
            favorites().observe(this@AppActivity2) {
                updateShortcuts(it.response)
            }
        }

        header = findViewById(R.id.header)
        header?.let {
            setSupportActionBar(it.toolBar)
        }
        // The activity itself is registered for its own @Subscribe methods; the socket and popup
        // subscribers are separate objects, registered only for signed-in screens.
        bus.register(this)

        // Launcher, sign-in and fleet screens get no socket events or popups, so no sign-out or
        // status strip appears on them.
        if (!registered
            && this !is LauncherActivity
            && this !is SignInActivity
            && this !is FleetActivity) {
            registered = true

            bus.register(_eventSubscriber)
            bus.register(_popupSubscriber)
            Logger.log(tag, "register")
        }

        // Listens for the platform connectivity broadcast; what ConnectivityReceiver does with it
        // is up to that class.
        registerReceiver(connectivityReceiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        Logger.log(tag, "onCreate")
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the location settings dialog restarts location updates;
        // other request codes pass straight to super.
        if(resultCode == RESULT_OK){
            when(requestCode) {
                REQUEST_LOCATION -> {
                    service?.requestLocationUpdates()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow follows the same path as the system back button.
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()
        Logger.log(tag, "onResume")
        // Marks this screen as resumed and current for the tracker before any check below can
        // start other screens.
        state = 3
        mAppLifecycleTracker.setCurrentActivity(this)

        // Without permission, fine-location access is requested and onRequestPermissionsResult
        // continues from there; with it, the settings check runs and calls onLocationReady when
        // satisfied.
        if(PermissionUtils.isLocationPermissionDenied(this)){
            LocationUtils.requestPermission(
                this,
                REQUEST_LOCATION_PERMISSION,
                "android.permission.ACCESS_FINE_LOCATION", true)
        }else{
            //Check location settings and notify when done
            LocationUtils.checkLocationSettings(
                this,
                REQUEST_LOCATION,
                viewModel!!.locationConfig()){onLocationReady()}
        }

        // An intent saved by the notifier is started once and then cleared, so later resumes do
        // not start it again.
        if(AppNotifier.pendingLaunchIntent != null) {
            startActivity(AppNotifier.pendingLaunchIntent)
            AppNotifier.pendingLaunchIntent = null
        }

        // Runs on the IO dispatcher in a scope not tied to the lifecycle; failures while setting
        // the analytics user are ignored.
        CoroutineScope(Dispatchers.IO).launch{
            try {
                viewModel?.run {
                    AnalyticsSender.setUser(this@AppActivity2, prefs().getUserId(),
                        prefs().getUserName())
                }
            }catch (t: Throwable){
                //ignore
            }
        }

        // Null for screens without banners, so the block below does nothing for them.
        val appType = getBannerType()

        //Do nothing while a banner dialog is attached and not hidden
        if (bannerDialog != null && bannerDialog?.dialog?.isShowing != false) {
            return
        }
        appType?.run {
            // When the view model allows banners for this type, banners are reloaded for the
            // current location and the pending refresh timer is cancelled, so the two loads do not
            // overlap.
            val reloadBanners = viewModel!!.canShowBanner(this)
            if (reloadBanners) {
                applyToLocation(this)
            }
            if (reloadBanners) {
                timerDisposable?.let {
                    if (!it.isDisposed) it.dispose()
                }
            }
        }
    }

    /**
     * HomeActivity shows HOME banners on tab 0 and OTHER banners on any other tab; the listed
     * screens use OTHER; all other screens get null and show no banners.
     */
    private fun getBannerType(): Banner.Type? {
        when (this) {
            is HomeActivity -> {
                return if (getCurrentTab() == 0) Banner.Type.HOME
                else Banner.Type.OTHER
            }
            is ProfileActivity,
            is CardActivity,
            is PromoActivity,
            is ReferActivity,
            is EmergencyActivity, -> {
                return Banner.Type.OTHER
            }
        }
        return null
    }

    /**
     * Show the banner after the last shown one for this screen type
     * @param banners : All banners
     * @param imageBaseUrl : Base url of image
     */
    private fun showNextBanner(banners: List<Banner>, imageBaseUrl: String?) {
        // Starts from the shared index for this screen type, so a screen opened later shows the
        // banner after the one last seen. For example, with homeBannerIndex 1 and three banners,
        // index 2 is shown next.
        bannerIndex = when (getBannerType()) {
            Banner.Type.HOME -> homeBannerIndex
            Banner.Type.OTHER -> otherBannerIndex
            else -> -1
        }
        showBannerIndex(++bannerIndex, banners, imageBaseUrl)
    }

    private fun showBannerIndex(index: Int, banners: List<Banner>, imageBaseUrl: String?) {
        var index2 = index
        //Wrap around the list bounds
        if (index2 > banners.size - 1) index2 = 0 else if (index2 < 0) index2 = banners.size - 1
        val jsonBanner = banners[index2]
        showBanner(banners, jsonBanner, imageBaseUrl, index2)
    }

    private fun showBanner(banners: List<Banner>, jsonBanner: Banner,
                           imageBaseUrl: String?, index: Int) {
        // Both the local and the shared index are updated before any early return, so even a
        // disabled banner type advances the rotation.
        bannerIndex = index
        //Remember the banner index for this screen type
        when (getBannerType()) {
            Banner.Type.HOME -> homeBannerIndex = bannerIndex
            Banner.Type.OTHER -> otherBannerIndex = bannerIndex
            else -> {}
        }
        // The banner's image path is appended to the server image base from prefs.
        val imageUrl = imageBaseUrl + jsonBanner.imageUrl
        val bannerEnabled = viewModel!!.isBannerAllowed(getBannerType())
        // Any running rotation timer is stopped first, so disabling banners also stops the
        // rotation.
        bannerDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
        if (!bannerEnabled) {
            return
        }

        val referralSetting = viewModel!!.prefs().getReferralSetting()
        // Referral actions in the dialog need the referral setting to allow referrals and the
        // default card to be unexpired.
        val referEnabled = referralSetting != null && referralSetting.paxReferPax
        bannerDialog?.setReferEnabled(referEnabled && isPaymentValid)
        bannerDialog?.updateViews()

        loadImage(imageUrl) {
            // Skips the rest while the activity is stopped (5) or destroyed (6), because the image
            // may finish loading after the screen has left.
            if (state !in arrayOf(3, 1, 2))
                return@loadImage
            //if there is only one banner, no need to wait for next one
            if (banners.size > 1) {
                // The next banner is shown after this banner's duration in seconds; for example, a
                // duration of 8 advances the rotation 8 s after the image loads.
                bannerDisposable = Observable.timer(jsonBanner.duration.toLong(),
                    TimeUnit.SECONDS)
                    .observeOn(SchedulerProvider.ui())
                    .subscribe ({
                        bannerIndex += 1
                        showBannerIndex(bannerIndex, banners, imageBaseUrl) }) { }
            }
            // The dialog and its listeners are created once; later banners only rebind the
            // existing dialog.
            if (bannerDialog == null) {
                bannerDialog = BannerDialog()
                // The offset -2 rebinds the banner captured when this listener was set; 0 stops
                // the rotation and closes the dialog until the refresh timer fires; any other
                // value moves by that offset, for example -1 to the previous banner, wrapping as
                // in showBannerIndex.
                bannerDialog?.setOnNavigateListener { indexOffset: Int ->
                    when (indexOffset) {
                        -2 -> bannerDialog?.bind(imageUrl, jsonBanner, banners.size, banners.indexOf(jsonBanner))
                        0 -> {
                            bannerDisposable?.let { if(!it.isDisposed) it.dispose() }
                            scheduleBannerRefresh()
                        }
                        else -> {
                            bannerIndex += indexOffset
                            showBannerIndex(bannerIndex, banners, imageBaseUrl)
                        }
                    }
                    true
                }
                // Dialog actions are posted on the bus for whichever subscriber handles
                // BannerActionEvent.
                bannerDialog?.setOnActionListener { action: Int ->
                    bus.post(BannerActionEvent(action))
                }
                bannerDialog?.show(supportFragmentManager, "")
            }
            //Update the dialog with the loaded banner
            bannerDialog?.bind(imageUrl, jsonBanner, banners.size, banners.indexOf(jsonBanner))
        }
    }

    /**
     * Opens the device's home screen, so the app goes to the background rather than finishing
     * HomeActivity.
     */
    fun goHome() {
        val intent = Intent()
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                                   grantResults: IntArray) {
        // Only the location permission request is handled here; every other code goes to super.
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        // Granted: location updates restart. Denied with no rationale to show: the system will not
        // prompt again, so a screen explaining how to enable access in settings is opened.
        if (!PermissionUtils.isLocationPermissionDenied(this)) {
            service?.requestLocationUpdates()
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
            //Show pop-up to enable access to location
            val mockIntent = Intent(this, MockLocationActivity::class.java).apply {
                putExtra("warning", true)
            }
            startActivity(mockIntent)
        }
    }

    /*
     * Force sign out when receiving event duplicatedAccount , deletedAccount.
     */
    fun forceSignOut(msg: String?) {
        // Every screen in the task is subscribed: the one in front signs out (in the background, the one last in front).
        val front = mAppLifecycleTracker.getCurrentActivity() ?: mAppLifecycleTracker.getLastActivity()
        if (front?.let { it != this } == true) return
        // Notifications are cleared and the location service is told to stop before the alert
        // appears, whether or not the user has confirmed yet.
        cancelNotifications()
        stopLocationService()

        // A null message falls back to the duplicated-account text for the alert, but the original
        // message, which may be null, is passed to the sign-in screen.
        val body: String = msg?:run {
            getString(R.string.duplicated_account)
        }
        showAlert(body, cancelable = true) {
            // On confirm, the signed-out booking form is cleared, sign-in is started and every
            // activity in this task is finished.
            bookingForm.clear()
            startActivity(SignInActivity.createIntent(this, msg))
            finishAffinity()
        }
    }

    fun ensureServiceRunning() {
        // Acts only when the tracker has no current activity, and starts the service only if it is
        // not already running; start failures are ignored.
        if (mAppLifecycleTracker.getCurrentActivity() == null) {
            Logger.log(tag, "startServiceNotRunning")
            if (!PermissionUtils.isServiceRunning(
                    this,
                    QUpService::class.java
                )
            ) {
                try {
                    startLocationService()
                } catch (t: Throwable) {
                    //ignore
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Every screen gets its base context from LocaleManager.wrap, so resources resolve through
        // that wrapper.
        super.attachBaseContext(LocaleManager.wrap(newBase, "gojoluxury"))
    }

    /**
     * Wrapped in its own object so the bus subscription can be added and removed separately from
     * the activity's own registration.
     */
    private val _eventSubscriber: Any = object : Any() {
        @Subscribe
        fun onStatusEvent(pair: SocketEvent) {
            handleEvent(pair)
        }
    }

    private val _popupSubscriber: Any = object : Any() {
        @Subscribe
        fun onPopup(pair: PopUpModel) {
            showPopup(pair)
        }
    }

    fun hideStatusBanner() {
        // The field is cleared before the view is hidden, so later "error" events show a strip
        // only when errorCode is -1.
        val statusText = statusText
        this.statusText = null
        if (statusText != null && statusText.visibility == View.VISIBLE) {
            statusText.setVisibility(View.GONE)
        }
    }

    fun showPopup(modelPopUp: PopUpModel) {
        val message = modelPopUp.message
        // The popup text is built from the server message with the customer's name and phone
        // filled in; a deeplink chosen in the dialog is opened as an activity.
        val phone = viewModel!!.customerPhone()
        val text = formatMessage(
            message,
            userName = viewModel!!.customerName(),
            phone = phone
        )

        DialogPresenter(this, modelPopUp, text, {
            startActivity(deeplinkIntent(it, this))
        }, {
        }).show()
    }

    fun cancelNotifications() {
        // Cancels all notifications this app has posted; nothing happens if the manager cannot be
        // obtained.
        val nd = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        nd?.cancelAll()
    }

    /**
     * Maps socket events to UI: "reconnecting" and "error" update the status strip; account events
     * force a sign-out; "reconnect" carries a code in errorCode that selects a sign-out, the
     * update screen, or a short "connected" notice.
     */
    private fun handleEvent(sa: SocketEvent) {
        when (sa.event) {
            "doAnything" -> {
                cancelNotifications()
                // The event data is cast to a nullable String and used as the sign-out message.
                forceSignOut(sa.data as String?)
            }
            "reconnecting" -> {
                // A pending hide is cancelled so the strip does not vanish right after its text
                // changes.
                statusText?.removeCallbacks(hideStatusRunnable)
                showStatusText(R.string.connecting,
                    R.color.connecting)
            }
            "error" -> {
                val statusText = this@AppActivity2.statusText
                statusText?.removeCallbacks(hideStatusRunnable)
                val text = if (sa.errorCode == -1) R.string.error_can_not_connect else R.string.error_no_connection
                // A code of -1 always shows "cannot connect"; other errors are shown only when a
                // strip already exists, so a hidden strip is not reopened for them.
                if (statusText != null || sa.errorCode == -1) {
                    showStatusText(text, R.color.no_connect)
                }
            }
            "deletedAccount" -> showDeletedAccount()
            "reconnect" -> {
                // Captured before the switch, so the hide below is scheduled only if a strip was
                // showing when the event arrived.
                val statusText = this@AppActivity2.statusText
                when (sa.errorCode) {
                    //duplicated account
                    3 -> showDuplicateAccount()
                    //App needs to update to the latest version
                    7 -> {
                        if (mAppLifecycleTracker.getCurrentActivity() is UpdateActivity) {
                            //avoid showing the update screen many times
                            return
                        }
                        var packageID: String? = null
                        val obj = sa.data
                        // The package id and release notes come from either a ForceUpdate or a
                        // ConnectResponse; any other data yields nulls.
                        val whatIsNew: ArrayList<String>? = when (obj) {
                            is ForceUpdate -> {
                                packageID = obj.packageId
                                obj.whatIsNew
                            }
                            is ConnectResponse -> {
                                packageID = obj.packageId
                                obj.whatIsNew
                            }
                            else -> null
                        }
                        // The update screen is started and every activity in the task is finished,
                        // so the user cannot go back past it.
                        startActivity(UpdateActivity.newIntent(this@AppActivity2, 0, packageID, whatIsNew)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        finishAffinity()
                    }
                    //signed out with a message from the server
                    10 -> {
                        // The message in the server's ConnectResponse becomes the sign-out text; a
                        // null response falls back to the default text.
                        val response = sa.data as ConnectResponse?
                        forceSignOut(response?.msg)
                    }
                    //deleted account
                    17 -> showDeletedAccount()
                    else -> {
                        // Any other code counts as a successful reconnect, shown only when a strip
                        // already exists.
                        if (statusText != null) {
                            showStatusText(R.string.connected, R.color.connected)
                        }
                    }
                }
                // Whatever the strip shows, it is hidden after 2000 ms.
                statusText?.postDelayed(hideStatusRunnable, 2000)
            }
            "duplicatedAccount" -> showDuplicateAccount()
        }
    }

    fun showDeletedAccount() {
        // The deleted-account message has the app name formatted into it before the sign-out.
        forceSignOut(getString(R.string.deleted_customer,
            getString(R.string.app_name)));
    }

    fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            // The keyboard is closed for the focused view's window and focus is dropped, so the
            // keyboard does not reopen on that view.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }
    }

    fun showDuplicateAccount() {
        forceSignOut(getString(R.string.duplicated_account))
    }

    private fun showStatusText(text: Int, color: Int) {
        // The TextView is built once and added over the content view; its top padding equals the
        // status bar height, so the text sits below the system status bar.
        var statusText = this@AppActivity2.statusText
        if (statusText == null) {
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            statusText = TextView(this)
            statusText.setLayoutParams(layoutParams)
            val res = resources
            statusText.setPadding(0, res.statusBarHeight(), 0, 1)
            statusText.setGravity(Gravity.CENTER)
            statusText.setTextColor(ContextCompat.getColor(this, R.color.colorButtonNormalSecondT))
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            window.addContentView(statusText, layoutParams)
        }
        // Color and text are set on every call, so a strip that already exists just changes state,
        // for example from "connecting" to "connected".
        statusText.setBackgroundResource(color)
        statusText.setText(text)
        statusText.setVisibility(View.VISIBLE)
        this@AppActivity2.statusText = statusText
    }

    /*
     * @return false if the default card has expired
     */
    val isPaymentValid: Boolean
        get() {
            // True when no default card is saved or it has not expired; only an expired default
            // card gives false.
            val creditCard = viewModel!!.prefs().getCreditCard(true)
            return !(creditCard != null && creditCard.isExpireDate)

        }

    public override fun onStart() {
        super.onStart()
        // A fixed Indexable is pushed to Firebase App Indexing each time the screen starts.
        FirebaseAppIndex.getInstance(this).update(buildAppIndexable())
        Logger.log(tag, "onStart")
        state = 2

        val connectivityIntent = IntentFilter()
        connectivityIntent.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        // The location and locale receivers are registered here and unregistered in onStop, so
        // they only run while the screen is visible.
        registerReceiver(locationReceiver, connectivityIntent)

        val localeIntent = IntentFilter()
        localeIntent.addAction(Intent.ACTION_LOCALE_CHANGED)
        registerReceiver(localeReceiver, localeIntent)

        // The service is started first so that it outlives this binding; bound is set right after
        // the call, before onServiceConnected.
        startServiceIfNeeded()
        val intent = Intent(this, QUpService::class.java)
        bindService(intent, this, BIND_AUTO_CREATE)
        bound = true
    }

    fun startServiceIfNeeded() {
        // Screens shown before or outside the signed-in flow never start the location service.
        val needStartService = !(this is LauncherActivity
                || this is SignInActivity
                || this is FleetActivity
                || this is UpdateActivity)

        if (needStartService) {
            val hasService = PermissionUtils.isServiceRunning(
                this,
                QUpService::class.java
            )

            if (!hasService) {
                try {
                    startLocationService()
                } catch (t: Throwable) {
                    // A failed start is printed and not rethrown.
                    t.printStackTrace()
                }
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        Logger.log(tag, "onPause")
    }

    /**
     * The banner dialog is dismissed before state is saved, so no fragment transaction runs after
     * saving, and onResume can show banners again.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        try {
            bannerDialog?.dismiss()
            bannerDialog = null
        }catch (t: Throwable){
            //ignore
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        Logger.log(tag, "onDestroy")
        state = 6

        // Undoes onCreate: bus registrations, the connectivity receiver and all three timers are
        // released before the view model reference is dropped.
        bus.unregister(this)
        if (registered) {
            registered = false
            bus.unregister(_eventSubscriber)
            bus.unregister(_popupSubscriber)
        }

        unregisterReceiver(connectivityReceiver)
        bannerDisposable?.dispose()
        timerDisposable?.dispose()
        reconnectDisposable?.dispose()
        // From here on, methods that use viewModel!! would throw; localeReceiver re-creates the
        // view model if it is still called.
        viewModel = null
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        Logger.log(tag, "onStop")
        try {
            // Failures from receivers that were never registered are swallowed.
            unregisterReceiver(locationReceiver)
            unregisterReceiver(localeReceiver)
        } catch (ignored: Throwable) {
        }
        // Unbinds only if a bind is outstanding, so a second onStop or an earlier disconnect does
        // not unbind twice.
        if (bound) {
            bound = false
            unbindService(this)
        }
        state = 5
    }

    /*
    Let the user choose between a free call and a regular call
     */
    @SuppressLint("InflateParams")
    fun showCallOptionDialog(voipSip: String?, phoneNumber: String?, name: String?,
                             isFreeCall: Boolean, bookId: String?) {
        // Without a SIP address there is no free call, so the dialer opens directly.
        if (voipSip == null || voipSip.isEmpty()) {
            dialPhone(phoneNumber)
            return
        }

        val view = layoutInflater.inflate(R.layout.call_option_dialog, null)
        val btnFreeCall = view.findViewById<Button>(R.id.btnFreeCall)
        val btnRegularCall = view.findViewById<Button>(R.id.btnRegularCall)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        //hide regular call button if phone number is missing
        if (phoneNumber == null || phoneNumber.isEmpty() || !isFreeCall) {
            btnRegularCall.gone()
        }

        // The dialog cannot be dismissed by tapping outside, so each path below cancels it itself.
        val dialog = dialogBuilder(this).setView(view)
            .setCancelable(false)
            .show()

        btnFreeCall.onClick {
            dialog.cancel()
            // If a VoIP call is already active, the call screen is reopened with its state instead
            // of starting a second call.
            val currentCall = LinphoneHelper.getCore()?.currentCall
            //Return to the call in progress
            if (currentCall != null) {
                startActivity(CallActivity.createIntent(this, currentCall.state, callerName = name))
                return@onClick
            }
            QUpVoipImpl.startCall(this, viewModel!!.prefs(), voipSip, name, bookId)
        }

        btnRegularCall.onClick {
            dialog.cancel()
            dialPhone(phoneNumber)
        }

        btnCancel.onClick { dialog.cancel() }
    }

    /*
  Start dialer app to make regular phone call
   */
    fun dialPhone(phone: String?) {
        try {
            // A failure to start the dialer, for example when no app handles the dial intent,
            // shows an error toast instead.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (ignored: Throwable) {
            showError(R.string.device_not_support_call, true)
        }

    }

    /**
     * Stop service
     */
    fun stopLocationService() {
        // Stopping is done by sending a start command with the stopSelf extra; the service reads
        // the extra itself.
        startService(Intent(this, QUpService::class.java).putExtra("stopSelf", true))
    }

    /**
     * Start service
     */
    fun startLocationService() {
        // The startByUser extra is sent with the start command for the service to read.
        startService(Intent(this, QUpService::class.java).putExtra("startByUser", true))
    }

    fun applyToLocation(type: Banner.Type) {
        // Banners are loaded for the current location once the service delivers one, unless the
        // activity is finishing by then.
        requestLocation { location: Location ->
            if (!isFinishing) {
                viewModel!!.loadBanners(type, location)
            }
        }
    }

    /**
     * ViewModelProvider gives back the same instance for this activity's store, so the call from
     * localeReceiver does not create a second view model while the store lives.
     */
    fun createViewModel(): T2
        = ViewModelProvider(this, viewModelFactory).get(getViewModelClass())

    fun getDeeplinkIntent(deeplink: String): Intent {
        // The helper's result is asserted non-null, so a null result throws NullPointerException.
        return deeplinkIntent(deeplink, this)!!
    }

    /*
     Run the action after a short delay
      */
    fun scheduleAction(action: () -> Unit){
        // lifecycleScope cancels the delayed action if the activity is destroyed within the 100 ms
        // wait; exceptions thrown by the action are swallowed.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(100)
            try {
                action()
            } catch (t: Throwable) { }
        }
    }

    fun showKeyboard(targetView: View) {

        targetView.isFocusable = true
        targetView.isFocusableInTouchMode = true

        // Retries every 200 ms until the view takes focus, then shows the keyboard for it; there
        // is no limit on retries.
        targetView.postDelayed({
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

            if (targetView.requestFocus()) {
                imm.showSoftInput(targetView, 0)
            } else {
                showKeyboard(targetView)
            }
        }, 200)
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        bound = true
        // The binder is the service's local binder, so the service object is used directly in this
        // process.
        this.service = (service as QUpService.LocalBinder).service
        //Process pending callbacks
        if (pendingLocationCallbacks.isNotEmpty()) {
            // The set is copied so items can be removed from the original while the loop runs;
            // each queued callback then goes to the service.
            val callbacks = HashSet(pendingLocationCallbacks)
            for (c in callbacks) {
                pendingLocationCallbacks.remove(c)
                this.service!!.requestLocation(c)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        this.bound = false
    }

    /**
     * With a connected service the request goes straight to it; otherwise any stale binding is
     * dropped, the callback is queued and a new bind starts, and onServiceConnected drains the
     * queue.
     */
    fun requestLocation(location: (Location) -> Unit) {
        service?.let {
            it.requestLocation(location)
        }?:kotlin.run {
            if (bound) {
                unbindService(this)
            }
            pendingLocationCallbacks.add(location)
            val intent = Intent(this, QUpService::class.java)
            bindService(intent, this, Context.BIND_AUTO_CREATE)
        }

    }

    fun updateLocation(location: Location?) {
        // Sent only while the service is connected; without it the location is not sent.
        service?.reportLocation(location)
    }

    fun buildAppIndexable(): Indexable {
        return Indexable.Builder()
            .setName("Sample Rides")
            .setUrl("https://link.example")
            .build()
    }

    //region App shortcut
    fun updateShortcuts(favorites: List<Address>?){
        // Only on Android 8.0 (API 26) and later; stale dynamic shortcuts are removed even when
        // the new list is empty, and the remaining ones are published in sortNumber order.
        val shortcuts = viewModel!!.availableItems()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val shortcutManager = getSystemService(ShortcutManager::class.java)
            if (shortcutManager != null) {
                //Always remove all dynamic shortcuts first
                clearDynamicShortcuts(shortcutManager)

                if (shortcuts != null && shortcuts.isNotEmpty()) {
                    //Sort the shortcuts by their number field
                    val sortShortcuts = shortcuts.sortedBy { it.sortNumber }

                    publishShortcuts(shortcutManager, sortShortcuts, favorites)
                }
            }
        }
    }

    /**
     * Closes the dialog and schedules a reload after the configured wait. "min" means minutes: a
     * value of 5 gives 300000 ms; any other unit is taken as seconds, 5 giving 5000 ms; no
     * settings give 0 ms.
     */
    private fun scheduleBannerRefresh(){
        bannerDialog?.dismiss()
        bannerDialog = null
        val config = viewModel!!.prefs().getNotificationSettings()
        val timeWait = if(config != null && config.displayBannerAgainAfterType == "min")
            config.displayBannerAgainAfter * 60000
        else
            (config?.displayBannerAgainAfter ?: 0L) * 1000
        timerDisposable?.let{
            if (!it.isDisposed) it.dispose()
        }
        timerDisposable = Observable.timer(timeWait,
            TimeUnit.MILLISECONDS)
            .observeOn(SchedulerProvider.ui())
            .subscribe ({
                //request the latest banners
                val type = getBannerType()
                // The reload only runs while the screen is resumed (state 3) and still has a
                // banner type.
                if (type != null && state == 3) {
                    applyToLocation(type)
                }
            }){ }
    }

    private fun clearDynamicShortcuts(shortcutManager: ShortcutManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && shortcutManager.dynamicShortcuts.size > 0) {
            shortcutManager.removeAllDynamicShortcuts()
        }
    }

    private fun publishShortcuts(shortcutManager: ShortcutManager, shortcuts: List<AppShortcut>,
                                   favorites: List<Address>?){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Home address
            val homeFavorite = favorites?.firstOrNull {
                Address.PlaceType.fromType(it.type) == Address.PlaceType.HOME }
            //Work address
            val workFavorite = favorites?.firstOrNull {
                Address.PlaceType.fromType(it.type) == Address.PlaceType.WORK }

            val shortcutInfos = ArrayList<ShortcutInfo>()
            // Rank is the shortcut's position in the sorted list, counting skipped ones, so ranks
            // and ids can have gaps, for example 0, 2, 3.
            shortcuts.forEachIndexed { index: Int, shortcut: AppShortcut ->
                createShortcutInfo(shortcut, index, homeFavorite,
                    workFavorite)?.let {
                    shortcutInfos.add(it)
                }
            }

            if (shortcutInfos.isNotEmpty()) {
                //Publish at most four shortcuts
                if (shortcutInfos.size > 4) {
                    shortcutManager.setDynamicShortcuts(shortcutInfos.take(4))
                } else {
                    shortcutManager.setDynamicShortcuts(shortcutInfos)
                }
            }
        }
    }

    private fun createShortcutInfo(shortcut: AppShortcut, rank: Int,
                                     homeFavorite: Address?, workFavorite: Address?): ShortcutInfo? {
        // Shortcuts without a name or action are skipped.
        if (shortcut.name.isEmpty()) {
            return null
        }
        if (shortcut.action.isEmpty()) {
            return null
        }
        val uri = Uri.parse(shortcut.action.trim())
        var destination: String? = null
        // For transport links the destination query parameter decides whether a saved address is
        // filled in.
        if (uri.host == "transport") {
            //Get destination from query parameter
            destination = uri.getQueryParameter("destination")
        }
        //Replace home/work destination with the saved address
        if ("home" == destination) {
            homeFavorite?.run {
                // Every occurrence of "home" in the action is replaced with the address's
                // lngLatString, and the shortcut object itself is changed. Without a saved home
                // address the action is blanked, so buildShortcutInfo skips it.
                shortcut.action = shortcut.action.replace("home", this.lngLatString)
            } ?: kotlin.run { shortcut.action = ""
            }
        } else if ("work" == destination) {
            workFavorite?.run {
                shortcut.action = shortcut.action.replace("work", this.lngLatString)
            } ?: kotlin.run { shortcut.action = ""
            }
        }
        return buildShortcutInfo(shortcut, rank)
    }

    private fun buildShortcutInfo(shortcut: AppShortcut, rank: Int): ShortcutInfo? {
        if (shortcut.action.isEmpty()) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The shortcut id is the rank as a string, so the same position replaces the same
            // shortcut on the next update.
            ShortcutInfo.Builder(this, rank.toString())
                .setShortLabel(shortcut.name)
                .setLongLabel(shortcut.name)
                .setIcon(Icon.createWithResource(this, iconResource(shortcut.keyName)))
                .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(shortcut.action)))
                .setRank(rank)
                .build()
        } else {
            null
        }
    }
    //end region

    class  MockLocationActivity : AppCompatActivity() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = intent
            handleIntent(intent)
        }

        fun handleIntent(intent: Intent) {
            // With the warning extra, a rationale is shown whose button opens this app's settings
            // page and then finishes; otherwise the mock location dialog is shown.
            if (intent.getBooleanExtra("warning", false)) {
                val err = getString(R.string.requesting_location_access_rationale)
                showConfirm(err, R.string.go_setting,
                    true) {
                    //Open the app's settings page
                    try {
                        startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:$packageName")))
                    } catch (t: Throwable) {
                    }
                    finish()
                }
            } else {
                val mockLocationDialog = LocationUtils.MockLocationDialog
                        .newInstance(true)
                mockLocationDialog.show(supportFragmentManager, "mockLocation")
            }
        }
    }

    /*
    Flutter engine for the delivery screen
     */
    fun getDeliveryFlutterEngine(jobType: String):FlutterEngine{
        // The engine is built once and kept in FlutterEngineCache under a fixed key; jobType is
        // only used as the initial route when the engine is built, so later calls get the cached
        // engine whatever jobType they pass.
        var flutterEngine: FlutterEngine? = FlutterEngineCache.getInstance().get("deliveryAppFlutterEngine")
        if(flutterEngine==null) {
            flutterEngine=FlutterEngine(this)
            GeneratedPluginRegistrant.registerWith(flutterEngine)
            // The loader is initialised before findAppBundlePath is asked for the bundle, then the
            // deliveryOrder entrypoint in main.dart starts.
            FlutterInjector.instance().flutterLoader().startInitialization(this)
            val flutterLoader = FlutterInjector.instance().flutterLoader()
            flutterEngine.navigationChannel.setInitialRoute("?jobType=$jobType")
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(
                    flutterLoader.findAppBundlePath(),
                    "package:customer_home/main.dart", "deliveryOrder"
                )
            )
            FlutterEngineCache.getInstance().put("deliveryAppFlutterEngine",flutterEngine)
        }
        return flutterEngine!!
    }

    /*
    Flutter engine for the customer home screen
     */
    fun getMainFlutterEngine():FlutterEngine{
        // Same caching as the delivery engine, under its own key and with the customerHome
        // entrypoint and no initial route.
        var flutterEngine:FlutterEngine?=FlutterEngineCache.getInstance().get("mainAppFlutterEngine")
        if(flutterEngine==null) {
            flutterEngine=FlutterEngine(this)
            GeneratedPluginRegistrant.registerWith(flutterEngine)
            FlutterInjector.instance().flutterLoader().startInitialization(this)
            val flutterLoader = FlutterInjector.instance().flutterLoader()
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(
                    flutterLoader.findAppBundlePath(),
                    "package:customer_home/main.dart", "customerHome"
                )
            )
            FlutterEngineCache.getInstance().put("mainAppFlutterEngine",flutterEngine)
        }
        return flutterEngine!!
    }

}
