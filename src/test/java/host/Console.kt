// The phone's part of a run under Robolectric (the app's host here): it starts the app from its launcher, answers
// what a device answers (permissions, location, started and bound services, activities and their results), takes a
// user's steps one a line and prints what the screen shows after each.
package host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CalendarView
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.webkit.WebView
import com.ralvalix.pegasus.BaseApplication
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.time.Duration
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

class Console(private val out: PrintStream, val server: StandInServer, private val keepGoing: Boolean = false) {

    /** One activity on the task's stack, with what started it (for its result). */
    private class Shown(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int,
                        val source: Activity?) {
        val activity: Activity get() = controller.get()
    }

    /** A request to an app outside (gallery, camera, contacts, ...) that a screen waits on. */
    private class Outside(val intent: Intent, val requestCode: Int, val source: Activity)

    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Shown>()
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private var waiting: Outside? = null
    private var toastsSeen = 0
    private var lastReal = 0L
    private var startId = 0
    /** The notifications already printed (a new one may be listed before older ones). */
    private val notificationsSeen = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<android.app.Notification, Boolean>())
    private var picked = 0
    private val vars = HashMap<String, String>()
    /** The app is in the background ("home"): a screen opened from outside brings it back. */
    private var background = false
    /** Everything printed so far: what a test reads. */
    val shown = StringBuilder()

    val top: Activity? get() = stack.lastOrNull()?.activity

    /** Grants the manifest's permissions, creates its content providers (as the device does when the process starts),
     * gives the device its location, binds the app's services and points the app at the stand-in server through its
     * own server setting (what the hidden server switch stores). */
    fun start() {
        val pm = app.packageManager
        val info = pm.getPackageInfo(app.packageName,
            PackageManager.GET_PERMISSIONS or PackageManager.GET_SERVICES or PackageManager.GET_PROVIDERS)
        @Suppress("UNCHECKED_CAST")
        info.providers?.forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>).create(it) }
        shadowOf(app).grantPermissions(*(info.requestedPermissions ?: arrayOf()))
        val (lat, lng) = (System.getProperty("host.location") ?: "1.2903,103.8520").split(",").map { it.trim().toDouble() }
        val manager = app.getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).setLastKnownLocation(provider, Location(provider).apply {
                latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
            })
        }
        // the SIM's country: the device's region (the locale's country at start, whatever language the app picks later)
        shadowOf(app.getSystemService(android.telephony.TelephonyManager::class.java))
            .setSimCountryIso(java.util.Locale.getDefault().country.lowercase())
        // bindService creates, binds and connects the app's own services (Robolectric's real bound services)
        System.setProperty("robolectric.bindRealServices", "true")
        val session = (app as BaseApplication).session
        session.saveServerConfig(server.url(), "stand-in", "", "", "", "", server.url(), server.url())
        launch()
    }

    /** The app's process ends with a test (the next test's app is another process): what androidx keeps statically for
     * the process goes with it, as Robolectric resets only Android's own: the components androidx.startup started, and
     * the process lifecycle's count of started and resumed screens and its observers. */
    fun endProcess() {
        val owner = androidx.lifecycle.ProcessLifecycleOwner.get()
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true,
                "mRegistry" to androidx.lifecycle.LifecycleRegistry(owner)))
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Opens the app from its launcher icon. */
    fun launch() = guard {
        open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
        screen()
        settle()
    }

    /** Runs one step and prints the screen after it. */
    fun step(line: String) {
        // {name}: what the last "server name ..." step answered after its colon (e.g. {code})
        val words = vars.entries.fold(line.trim()) { text, (k, v) -> text.replace("{$k}", v) }
        if (words.isEmpty() || words.startsWith("#")) return
        print("> $words")
        guard { run(words) }
    }

    /** A crash ends a test; a console run prints it and goes on. */
    private fun guard(block: () -> Unit) {
        try {
            block()
        } catch (e: Refused) {
            if (!keepGoing) throw e
            print("? ${e.message}")
        } catch (e: Throwable) {
            if (!keepGoing) throw e
            var cause: Throwable? = e
            while (cause != null) {
                print("! ${cause.javaClass.name}: ${cause.message}")
                cause.stackTrace.take(8).forEach { print("!   at $it") }
                cause = cause.cause?.takeIf { it !== cause }
            }
        }
    }

    private fun run(line: String) {
        val verb = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (verb) {
            "tap" -> menuItem(rest)?.let { item -> tapMenu(item) } ?: link(rest)?.let { (view, span) -> span.onClick(view) } ?: tap(find(rest))
            "swipe" -> swipe(find(rest.substringBeforeLast(' ')), rest.substringAfterLast(' '))
            "script" -> script(rest)
            "flutter" -> flutter(rest)
            "follow" -> follow(rest)
            "marker" -> marker(rest)
            "hold" -> find(rest).let { v -> listRow(v)?.let { touch(it, true) } ?: climb(v) { it.isLongClickable }.performLongClick() }
            "type" -> type(rest)
            // back goes to the dialog on top first, as the device's back does
            "back" -> dialogs().firstOrNull()?.onBackPressed() ?: (top ?: refuse("no screen")).onBackPressed()
            "home" -> { top?.let { stack.last().controller.pause().stop() }; background = true; foreground(false) }
            "open" -> open(Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
            "notification" -> notification(rest)
            "wait" -> { pump((rest.toDouble() * 1000).toLong()); screen(); return }
            "restart" -> { stack.reversed().forEach { close(it) }; stack.clear(); launch(); return }
            "shot" -> { shot(File(rest)); return }
            "pick" -> if (rest.startsWith("contact ")) pickContact(rest.substringAfter(' ')) else pick(File(rest))
            "server" -> {
                val args = rest.split(Regex("\\s+"))
                server.command(*args.toTypedArray())?.let { answer ->
                    print(answer)
                    if (answer.contains(": ")) vars[args[0]] = answer.substringAfterLast(": ").trim()
                }
                if (stack.isNotEmpty()) settle()
                return
            }
            "screen" -> {}
            else -> refuse("unknown step: $verb")
        }
        settle()
    }

    // ---------------------------------------------------------------------------------------------------------
    // the device

    /** Lets the main looper run for [ms] of real time (the app's clock moves with it), doing what the device does
     * between: starting and finishing activities and services. */
    fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        lastReal = System.currentTimeMillis()
        do {
            Thread.sleep(TICK)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastReal))
            lastReal = now
            device()
        } while (System.currentTimeMillis() < end)
    }

    /** After a step: a second for the answers to arrive, then the screen. */
    private fun settle() {
        pump(SETTLE)
        screen()
    }

    private fun device() {
        val instrumentation = shadowOf(app)
        // Robolectric keeps what was started newest first
        val startedServices = generateSequence { instrumentation.nextStartedService }.toList().reversed()
        for (started in startedServices) {
            if (app.packageManager.resolveService(started, 0) != null) startService(started)
        }
        val source = top
        val startedActivities = generateSequence { instrumentation.nextStartedActivityForResult }.toList().reversed()
        instrumentation.clearNextStartedActivities()
        for (request in startedActivities) open(request.intent, request.requestCode, source)
        // an activity that finished its affinity takes the task's activities below it along
        val affinityEnd = stack.indexOfLast { it.activity in DeviceTask.affinityFinished }
        stack.subList(0, maxOf(affinityEnd, 0)).forEach { if (!it.activity.isFinishing) it.activity.finish() }
        DeviceTask.affinityFinished.clear()
        browse()
        for (shown in stack.toList()) {
            if (!shown.activity.isFinishing) continue
            val wasTop = shown === stack.last()
            stack.remove(shown)
            close(shown)
            // the result goes to the screen that asked for it, wherever it stands
            val caller = stack.firstOrNull { it.activity === shown.source }
            if (shown.requestCode >= 0 && caller != null) {
                val result = shadowOf(shown.activity)
                // by the request code it was started with (screens of one class started for several requests look alike)
                shadowOf(caller.activity).callOnActivityResult(shown.requestCode, result.resultCode, result.resultIntent)
            }
            val below = stack.lastOrNull() ?: continue
            // in the background the screen below stays stopped until the app comes back
            if (wasTop && !background) below.controller.restart().resume().topActivityResumed(true)
        }
    }

    /** Delivers a started service's intent: to the instance that a bind created, else to one made for it. */
    private fun startService(intent: Intent) {
        val component = intent.component ?: return
        val bound = boundServices()[component]
        if (bound != null) {
            // a started service outlives its clients' unbinding: its record keeps a connection of its own
            @Suppress("UNCHECKED_CAST")
            (field(serviceRecords()[component]!!, "connections") as MutableSet<ServiceConnection>).add(STARTED)
            bound.onStartCommand(intent, 0, ++startId)
            return
        }
        val cls = Class.forName(component.className).asSubclass(Service::class.java)
        services.getOrPut(cls.name) { Robolectric.buildService(cls, intent).create() }.withIntent(intent).startCommand(0, ++startId)
    }

    private fun serviceRecords(): Map<*, *> {
        val real = field(shadowOf(InstrumentationRegistry.getInstrumentation()), "realBoundServices")
        return field(real!!, "records") as Map<*, *>
    }

    private fun boundServices(): Map<ComponentName, Service> =
        serviceRecords().entries.mapNotNull { (k, v) -> (field(v!!, "service") as Service?)?.let { k as ComponentName to it } }.toMap()

    private fun field(target: Any, name: String, owner: Class<*> = target.javaClass): Any? =
        owner.getDeclaredField(name).apply { isAccessible = true }.get(target)

    private fun open(intent: Intent, requestCode: Int, source: Activity?) {
        val target = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) }
        if (target == null || target.packageName != app.packageName) {
            print("outside: ${describe(intent)}")
            if (requestCode >= 0 && source != null) waiting = Outside(intent, requestCode, source)
            return
        }
        // CLEAR_TASK empties the task only together with NEW_TASK (as Android does); alone it is ignored
        val clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        if (intent.flags and clearTask == clearTask) {
            stack.reversed().forEach { close(it) }
            stack.clear()
        }
        val below = stack.lastOrNull()
        val fromBackground = background
        background = false
        if (fromBackground) foreground(true)
        if (!fromBackground) below?.controller?.pause()
        val cls = Class.forName(target.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent)
        // a screen opened for a result knows its caller, as on a device
        if (requestCode >= 0 && source != null) shadowOf(controller.get()).setCallingActivity(source.componentName)
        controller.setup()
        stack.add(Shown(controller, intent, requestCode, source))
        if (below != null && !fromBackground && !below.activity.isFinishing) below.controller.stop()
    }

    private fun close(shown: Shown) {
        val c = shown.controller
        try {
            // only what it still is: a screen paused or stopped before (covered, finishing, in the background) is
            // not paused or stopped twice (the process lifecycle counts each)
            val state = (c.get() as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState ?: Lifecycle.State.RESUMED
            if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop()
            if (!c.get().isDestroyed) c.destroy()
        } catch (e: Throwable) {
            if (!keepGoing) throw e
            print("! closing ${c.get().javaClass.simpleName}: $e")
        }
    }

    private fun describe(intent: Intent): String {
        val parts = ArrayList<String>()
        intent.action?.let { parts.add(it) }
        intent.data?.let { parts.add(it.toString()) }
        intent.type?.let { parts.add("type=$it") }
        intent.component?.let { parts.add(it.className) }
        intent.extras?.let { b -> b.keySet().sorted().forEach { k -> parts.add("$k=${describeExtra(b.get(k))}") } }
        return parts.joinToString(" ")
    }

    private fun describeExtra(value: Any?): String = when (value) {
        is Intent -> "[${describe(value)}]"
        else -> value.toString()
    }

    /** Answers the gallery, camera or contacts request that a screen waits on with this file. */
    private fun pick(file: File) {
        val request = waiting ?: refuse("no screen waits on a pick")
        waiting = null
        val output = request.intent.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)
        val data = if (output != null) {
            app.contentResolver.openOutputStream(output)!!.use { it.write(file.readBytes()) }
            Intent().setData(output)
        } else {
            Intent().setData(Uri.fromFile(file.absoluteFile))
        }
        shadowOf(request.source).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /** Answers the contacts request that a screen waits on with a contact: "NAME... PHONE" (the phone last). */
    private fun pickContact(contact: String) {
        val request = waiting ?: refuse("no screen waits on a pick")
        waiting = null
        val name = contact.substringBeforeLast(' ')
        val phone = contact.substringAfterLast(' ')
        val uri = Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, (++picked).toString())
        val row = org.robolectric.fakes.RoboCursor()
        row.setColumnNames(listOf(android.provider.ContactsContract.Contacts._ID, android.provider.ContactsContract.Contacts.DISPLAY_NAME,
            android.provider.ContactsContract.Contacts.HAS_PHONE_NUMBER, android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER))
        row.setResults(arrayOf(arrayOf<Any>(picked, name, "1", phone)))
        shadowOf(app.contentResolver).setCursor(uri, row)
        shadowOf(request.source).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    // ---------------------------------------------------------------------------------------------------------
    // the web: a page a screen's WebView is given as data is shown, and a form its script submits on load is sent:
    // the pages it leads to are fetched (only localhost resolves) and the WebView's client told, as a browser tells it

    /** What each WebView was last given as data, and the text of the page it shows since; the address it last loaded. */
    private val loads = java.util.WeakHashMap<WebView, Any>()
    private val pages = java.util.WeakHashMap<WebView, String>()
    private val urls = java.util.WeakHashMap<WebView, String>()

    private fun browse() {
        val root = top?.window?.decorView ?: return
        // a page at an address that doesn't resolve here fails to load, as a browser tells its client (shown or not yet)
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())
        for (view in (listOf(root) + dialogs().mapNotNull { it.window?.decorView }).flatMap(::all).filterIsInstance<WebView>()) {
            val url = shadowOf(view).lastLoadedUrl
            val host = url?.let { Uri.parse(it).host }
            if (host != null && urls.put(view, url) != url && runCatching { java.net.InetAddress.getByName(host) }.isFailure) {
                client(view).onReceivedError(view, request(url, "GET"), object : android.webkit.WebResourceError() {
                    override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                    override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
                })
            }
        }
        for (view in views(root).filterIsInstance<WebView>()) {
            val data = shadowOf(view).lastLoadData ?: continue
            if (loads[view] === data) continue
            loads[view] = data
            show(view, "data:", if (data.encoding == "base64") String(android.util.Base64.decode(data.data, 0)) else data.data)
        }
    }

    /** The page is shown; a form its script submits on load is sent (POST stays in the page, GET is a navigation). */
    private fun show(view: WebView, url: String, html: String) {
        pages[view] = Regex("<title>(.*?)</title>|<p>(.*?)</p>", RegexOption.DOT_MATCHES_ALL).findAll(html)
            .joinToString(": ") { m -> m.groupValues.drop(1).first { it.isNotEmpty() } }.ifEmpty { url }
        val form = Regex("<form([^>]*)>(.*?)</form>", RegexOption.DOT_MATCHES_ALL).find(html) ?: return
        if (!html.contains("submit()")) return
        fun attr(tag: String, name: String) = Regex("$name=\"([^\"]*)\"").find(tag)?.groupValues?.get(1)
        val action = attr(form.groupValues[1], "action") ?: url
        val fields = Regex("<input([^>]*)>").findAll(form.groupValues[2]).joinToString("&") {
            java.net.URLEncoder.encode(attr(it.groupValues[1], "name").orEmpty(), "UTF-8") + "=" +
                java.net.URLEncoder.encode(attr(it.groupValues[1], "value").orEmpty(), "UTF-8")
        }
        if (attr(form.groupValues[1], "method").equals("post", true)) navigate(view, "POST", action, fields)
        else if (!client(view).shouldOverrideUrlLoading(view, request("$action?$fields", "GET"))) navigate(view, "GET", "$action?$fields", null)
    }

    private fun navigate(view: WebView, method: String, url: String, body: String?) {
        print("web: $method $url")
        val client = client(view)
        client.onPageStarted(view, url, null)
        if (top?.isFinishing != false) return
        val answer = try {
            val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            connection.requestMethod = method
            connection.instanceFollowRedirects = false
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            val location = connection.getHeaderField("Location")
            if (code in 300..399 && location != null) {
                if (!client.shouldOverrideUrlLoading(view, request(location, "GET"))) navigate(view, "GET", location, null)
                return
            }
            (if (code >= 400) connection.errorStream else connection.inputStream)?.use { String(it.readBytes()) }.orEmpty()
        } catch (e: java.io.IOException) {
            client.onReceivedError(view, request(url, method), object : android.webkit.WebResourceError() {
                override fun getErrorCode() = if (e is java.net.UnknownHostException) android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                    else android.webkit.WebViewClient.ERROR_CONNECT
                override fun getDescription(): CharSequence = e.toString()
            })
            return
        }
        client.onPageFinished(view, url)
        show(view, url, answer)
    }

    private fun client(view: WebView) = shadowOf(view).webViewClient ?: android.webkit.WebViewClient()

    private fun request(url: String, method: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    // ---------------------------------------------------------------------------------------------------------
    // the user

    /** The shown view that a step names: an id name, or a shown text in quotes; dialogs first, then the screen.
     * A busy machine draws late: the user waits for it up to [WAIT] ms. */
    fun find(target: String): View {
        val until = System.currentTimeMillis() + WAIT
        while (true) {
            shown(target)?.let { return it }
            if (System.currentTimeMillis() > until) refuse("not on the screen: $target")
            pump(250)
        }
    }

    private fun shown(target: String): View? {
        val quoted = target.length >= 2 && target.startsWith("\"") && target.endsWith("\"")
        val text = if (quoted) target.substring(1, target.length - 1) else null
        for (root in roots()) {
            // a shown text before a description (a tab's text view, not the tab described by it)
            val hit = views(root).firstOrNull { v ->
                if (text != null) (v as? TextView)?.text?.toString()?.trim() == text else idName(v) == target
            } ?: views(root).firstOrNull { v -> text != null && v.contentDescription?.toString() == text }
            if (hit != null) return hit
        }
        return null
    }

    /** The top screen's options menu item that a step names (id name or title), or null. */
    private fun menuItem(target: String): android.view.MenuItem? {
        val menu = top?.let { shadowOf(it).optionsMenu } ?: return null
        val title = target.removeSurrounding("\"")
        return (0 until menu.size()).map { menu.getItem(it) }.firstOrNull {
            it.isVisible && (it.title?.toString() == title || idName(it.itemId) == target)
        }
    }

    /** Taps an options menu item as the toolbar does: the activity and then its fragments get it; a disabled one takes no touch. */
    private fun tapMenu(item: android.view.MenuItem) {
        if (item.isEnabled) top!!.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item) else print("(disabled)")
    }

    /** Taps a posted notification whose title or text is this. */
    private fun notification(target: String) {
        val text = target.removeSurrounding("\"")
        val manager = app.getSystemService(android.app.NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.lastOrNull {
            val extras = it.extras
            extras.getCharSequence(android.app.Notification.EXTRA_TITLE)?.toString() == text ||
                extras.getCharSequence(android.app.Notification.EXTRA_TEXT)?.toString() == text
        } ?: refuse("no notification: $target")
        (posted.contentIntent ?: refuse("the notification opens nothing")).send()
    }

    private fun tap(view: View) {
        // a touch focuses what takes focus
        if (view.isFocusableInTouchMode && view.isEnabled) view.requestFocus()
        var node: View? = view
        while (node != null) {
            val parent = node.parent
            if (parent is RecyclerView && !node.hasOnClickListeners()) {
                // a row that listens to no click: the list's touch listeners take the touch
                touch(node, false)
                return
            }
            // a list row that handles its own clicks takes the tap itself
            if (parent is AdapterView<*> && parent !is Spinner && !node.hasOnClickListeners()) {
                val position = parent.getPositionForView(node)
                parent.performItemClick(node, position, parent.getItemIdAtPosition(position))
                return
            }
            if (node.hasOnClickListeners() || node.isClickable || node is CompoundButton) {
                // a disabled control takes no touch
                if (node.isEnabled) node.performClick() else print("(disabled)")
                return
            }
            node = parent as? View
        }
        view.performClick()
    }

    /** The list row (a RecyclerView's child that listens to no click) a view is in, or null. */
    private fun listRow(view: View): View? {
        var node: View? = view
        while (node != null && !node.hasOnClickListeners() && !node.isLongClickable) {
            val parent = node.parent
            if (parent is RecyclerView) return node
            node = parent as? View
        }
        return null
    }

    /** A finger on a list row, as the list's touch listeners see it: down, (held), up at its centre. */
    private fun touch(row: View, hold: Boolean) {
        val list = row.parent as RecyclerView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (hold) pump(ViewConfiguration.getLongPressTimeout() + 200L)
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The link (a clickable span of a shown text) whose words a step names in quotes, or null. */
    private fun link(target: String): Pair<TextView, android.text.style.ClickableSpan>? {
        if (!(target.length >= 2 && target.startsWith("\"") && target.endsWith("\""))) return null
        val words = target.substring(1, target.length - 1)
        for (root in roots()) for (v in views(root)) {
            val text = (v as? TextView)?.text as? android.text.Spanned ?: continue
            for (span in text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java)) {
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim() == words) return v to span
            }
        }
        return null
    }

    /** A finger drawn over a view, from its middle: "up" moves a list on to its later rows, "down" pulls it; "right" goes
     * from its left end to its right one (a slider). */
    private fun swipe(view: View, direction: String) {
        val length = maxOf(view.height, view.resources.displayMetrics.heightPixels / 2).toFloat()
        val (dx, dy) = when (direction) {
            "up" -> 0f to -length
            "down" -> 0f to length
            "right" -> view.width - view.height.toFloat() to 0f
            else -> refuse("swipe up, down or right, not $direction")
        }
        val x = if (dx > 0) view.height / 2f else view.width / 2f
        val y = view.height / 2f
        val down = SystemClock.uptimeMillis()
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true)
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            pump(16)
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        val root = view.rootView
        val frame = Canvas(Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888))
        val attachInfo = field(root, "mAttachInfo", View::class.java)
        val drawingTime = attachInfo?.javaClass?.getDeclaredField("mDrawingTime")?.apply { isAccessible = true }
        repeat(40) {
            pump(16)
            drawingTime?.setLong(attachInfo, SystemClock.uptimeMillis())
            root.draw(frame)
        }
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false)
    }

    /** A link of the shown page is tapped: `follow WEBVIEW URL`; the app's page client may take it, else the page goes there. */
    private fun follow(rest: String) {
        val webView = find(rest.substringBefore(' ')) as? android.webkit.WebView ?: refuse("${rest.substringBefore(' ')} is no page")
        val url = rest.substringAfter(' ').trim()
        @Suppress("DEPRECATION")
        if (shadowOf(webView).webViewClient?.shouldOverrideUrlLoading(webView, url) != true) webView.loadUrl(url)
    }

    /** The shown page calls the app: `script WEBVIEW NAME.METHOD ARGUMENT` (the app's JavaScript interface NAME). */
    private fun script(rest: String) {
        val (target, call, argument) = rest.split(Regex("\\s+"), 3).let { Triple(it[0], it[1], it.getOrElse(2) { "" }) }
        val webView = find(target) as? android.webkit.WebView ?: refuse("$target is no page")
        val bridge = shadowOf(webView).getJavascriptInterface(call.substringBefore('.')) ?: refuse("the page has no ${call.substringBefore('.')}")
        val method = bridge.javaClass.methods.firstOrNull { it.name == call.substringAfter('.') && it.parameterCount == 1 }
            ?: refuse("no $call")
        method.invoke(bridge, argument)
    }

    /** The shown Flutter view's Dart side calls METHOD on CHANNEL with the JSON arguments; the app's answer is
     * printed when it comes (`flutter METHOD: ANSWER`). */
    private fun flutter(rest: String) {
        val (channel, method, json) = rest.split(Regex("\\s+"), 3).let { Triple(it[0], it.getOrElse(1) { "" }, it.getOrElse(2) { "null" }) }
        val fragment = (top as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments
            ?.firstOrNull { it is io.flutter.embedding.android.FlutterFragment } as io.flutter.embedding.android.FlutterFragment?
        val engine = fragment?.flutterEngine ?: refuse("no Flutter view shown")
        val answer = { text: String -> print("flutter $method: $text") }
        val arguments = channelValue(org.json.JSONTokener(json).nextValue())
        engine.dartExecutor.send(channel, io.flutter.plugin.common.MethodCall(method, arguments), object : io.flutter.plugin.common.MethodChannel.Result {
            override fun success(result: Any?) = answer(com.google.gson.Gson().toJson(result))
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = answer("error $errorCode ${errorMessage.orEmpty()}")
            override fun notImplemented() = answer("not implemented")
        })
    }

    /**
     * Taps the shown map's marker of that title, as the map SDK's click listener would. The stand-in map keeps a
     * marker's picture, not the view it was drawn from: its title is the name of the drawable it shows (`ic_add`),
     * found in its picture; of several, the one drawn last (on top).
     */
    private fun marker(title: String) {
        val activity = top as? androidx.fragment.app.FragmentActivity ?: refuse("no screen")
        fun fragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        val maps = ArrayList<com.mivitra.mapprovider.map.StandInMap>()
        fragments(activity.supportFragmentManager).filterIsInstance<com.mivitra.mapprovider.map.StandInMapFragment>()
            .filter { it.isVisible }.forEach { it.getMapAsync { map -> maps.add(map) } }
        val id = runCatching { com.gojo.customer.R.drawable::class.java.getField(title).getInt(null) }.getOrNull()
            ?: refuse("no drawable $title")
        val icon = androidx.core.content.ContextCompat.getDrawable(activity, id)!!.let { d ->
            Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888).also {
                d.setBounds(0, 0, it.width, it.height)
                d.draw(Canvas(it))
            }
        }
        val (map, marker) = maps.flatMap { map -> map.markers.map { map to it } }.lastOrNull { (_, m) ->
            m.iconRes == id || m.icon?.let { shows(it, icon) } == true
        } ?: refuse("no marker $title on the map")
        map.click(marker)
    }

    /** The picture holds the icon, pixel for pixel, somewhere. */
    private fun shows(picture: Bitmap, icon: Bitmap): Boolean {
        val w = icon.width
        val h = icon.height
        if (w > picture.width || h > picture.height) return false
        val big = IntArray(picture.width * picture.height).also { picture.getPixels(it, 0, picture.width, 0, 0, picture.width, picture.height) }
        val small = IntArray(w * h).also { icon.getPixels(it, 0, w, 0, 0, w, h) }
        for (y in 0..picture.height - h) for (x in 0..picture.width - w) {
            if ((0 until h).all { j -> (0 until w).all { i -> big[(y + j) * picture.width + x + i] == small[j * w + i] } }) return true
        }
        return false
    }

    /** A JSON value as the channel's codec hands it over: maps as HashMap, lists as ArrayList. */
    private fun channelValue(value: Any?): Any? = when (value) {
        is org.json.JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = channelValue(value.get(it)) } }
        is org.json.JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list.add(channelValue(value.get(i))) }
        org.json.JSONObject.NULL -> null
        else -> value
    }

    private fun climb(view: View, wanted: (View) -> Boolean): View {
        var node: View? = view
        while (node != null && !wanted(node)) node = node.parent as? View
        return node ?: view
    }

    private fun type(rest: String) {
        val target = if (rest.startsWith("\"")) rest.substring(0, rest.indexOf('"', 1) + 1) else rest.substringBefore(' ')
        val text = rest.substring(target.length).trim()
        when (val view = find(target)) {
            is Spinner -> {
                val adapter = view.adapter
                val index = (0 until adapter.count).firstOrNull { adapter.getItem(it).toString() == text }
                    ?: refuse("no choice \"$text\" in $target")
                view.setSelection(index)
            }
            is android.widget.DatePicker -> {
                // a date as YYYY-MM-DD
                val (y, m, d) = text.split("-").map { it.trim().toInt() }
                view.updateDate(y, m - 1, d)
            }
            // a time as HH:MM
            is android.widget.TimePicker -> text.split(":").let { view.hour = it[0].trim().toInt(); view.minute = it[1].trim().toInt() }
            // stars given on a rating bar
            is android.widget.RatingBar -> view.rating = text.toFloat()
            is EditText -> {
                view.requestFocus()
                view.setText(text)
                view.setSelection(view.text.length)
            }
            is CalendarView -> pickDay(view, java.time.LocalDate.parse(text))
            else -> refuse("$target takes no typing")
        }
    }

    /** Taps a day (YYYY-MM-DD) of a month calendar: its month is shown, then the day is clicked as a touch on it is. */
    private fun pickDay(calendar: CalendarView, day: java.time.LocalDate) {
        calendar.setDate(day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), false, true)
        pump(TICK)
        val month = views(calendar).firstOrNull {
            it.javaClass.simpleName == "SimpleMonthView" && field(it, "mYear") == day.year && field(it, "mMonth") == day.monthValue - 1
        } ?: refuse("no month shown for $day")
        month.javaClass.getDeclaredMethod("onDayClicked", Int::class.java).apply { isAccessible = true }.invoke(month, day.dayOfMonth)
    }

    // ---------------------------------------------------------------------------------------------------------
    // the screen

    // a closed screen's dialogs went with its window
    private fun dialogs(): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && (it.ownerActivity ?: owner(it.context))?.isDestroyed != true }.reversed()

    /** The screen whose window a dialog was made for (a builder's dialog names no owner activity). */
    private fun owner(context: android.content.Context?): Activity? =
        context as? Activity ?: (context as? android.content.ContextWrapper)?.let { owner(it.baseContext) }

    /** The app's process as the device's activity manager reports it: in the foreground, or in the background. */
    private fun foreground(front: Boolean) {
        val info = android.app.ActivityManager.RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), null)
        info.importance = if (front) android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            else android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setProcesses(listOf(info))
    }

    /** A popup window shown over the screen (a list of choices), or null. */
    private fun popup(): View? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    private fun roots(): List<View> {
        val out = ArrayList<View>()
        popup()?.let { out.add(it) }
        dialogs().forEach { d -> d.window?.decorView?.let { out.add(it) } }
        top?.window?.decorView?.let { out.add(it) }
        return out
    }

    private fun views(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun idName(v: View): String? = idName(v.id)

    private fun idName(id: Int): String? {
        if (id == View.NO_ID || id <= 0) return null
        return try {
            app.resources.getResourceEntryName(id)
        } catch (e: Exception) {
            null
        }
    }

    private fun line(v: View): String? {
        val id = idName(v)
        val text = when (v) {
            is EditText -> if (v.text.isNullOrEmpty()) v.hint?.let { "<$it>" } else "\"${v.text}\""
            is WebView -> pages[v]?.let { "\"$it\"" } ?: shadowOf(v).let { page ->
                page.lastLoadedUrl?.let { "<$it>" } ?: page.lastLoadDataWithBaseURL?.data?.let { "\"${android.text.Html.fromHtml(it, 0).toString().trim()}\"" }
            }
            is TextView -> v.text?.takeIf { it.isNotBlank() }?.let { "\"$it\"" }
            is ImageView -> v.contentDescription?.let { "($it)" }
            else -> null
        }
        // containers show through what they hold, unless they are a control themselves
        val control = v !is ViewGroup || v.hasOnClickListeners() || v is Checkable || v is AdapterView<*>
        if (v !is android.widget.ProgressBar && (text == null && (id == null || !control))) return null
        val flags = ArrayList<String>()
        if (v is Checkable && v.isChecked) flags.add("checked")
        if (!v.isEnabled) flags.add("disabled")
        if (v is Spinner) v.selectedItem?.let { flags.add("selected \"$it\"") }
        return listOfNotNull(id ?: "-", v.javaClass.simpleName, text, flags.takeIf { it.isNotEmpty() }?.joinToString(",", "[", "]"))
            .joinToString(" ")
    }

    /** Prints the top activity and its shown views, the open dialogs, the new toasts. */
    fun screen() {
        val activity = top
        print("== ${activity?.javaClass?.simpleName ?: "(no screen)"}")
        activity?.window?.decorView?.let { root -> views(root).mapNotNull { line(it) }.forEach { print("  $it") } }
        for (dialog in dialogs().reversed()) {
            print("  -- dialog ${dialog.javaClass.simpleName}")
            dialog.window?.decorView?.let { root -> views(root).mapNotNull { line(it) }.forEach { print("    $it") } }
        }
        popup()?.let { root ->
            print("  -- popup")
            views(root).mapNotNull { line(it) }.forEach { print("    $it") }
        }
        top?.let { shadowOf(it).optionsMenu }?.let { menu ->
            val items = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
            if (items.isNotEmpty()) print("  menu: " + items.joinToString(", ") { (idName(it.itemId) ?: "-") + " \"" + it.title + "\"" })
        }
        val manager = app.getSystemService(android.app.NotificationManager::class.java)
        val notifications = shadowOf(manager).allNotifications
        for (n in notifications.filter { notificationsSeen.add(it) }) {
            val extras = n.extras
            print("  notification: ${extras.getCharSequence(android.app.Notification.EXTRA_TITLE)} | ${extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}")
        }
        val toasts = shadowOf(app).shownToasts
        for (toast in toasts.drop(toastsSeen)) print("  toast: ${toastText(toast)}")
        toastsSeen = toasts.size
    }

    private fun toastText(toast: Toast): String {
        TOAST_TEXT.get(shadowOf(toast))?.let { return it.toString() }
        val view = toast.view ?: return ShadowToast.getTextOfLatestToast() ?: ""
        return views(view).mapNotNull { (it as? TextView)?.text?.toString() }.joinToString(" ")
    }

    private fun shot(file: File) {
        val root = top?.window?.decorView ?: refuse("no screen")
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        print("shot: $file")
    }

    private fun print(text: String) {
        out.println(text)
        shown.append(text).append('\n')
    }

    /** A step that the screen can't take (nothing of that name shown, ...): the app is not at fault. */
    class Refused(message: String) : RuntimeException(message)

    private fun refuse(message: String): Nothing = throw Refused(message)

    companion object {
        private const val TICK = 10L
        private const val SETTLE = 1200L
        private const val WAIT = 15000L
        /** The connection a started service holds on itself. */
        private val STARTED = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: android.os.IBinder?) {}
            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        private val TOAST_TEXT = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
    }
}
