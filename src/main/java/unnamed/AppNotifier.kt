/*
 * Builds and posts the app's system notifications for bookings, payments, receipts, wallet, inbox,
 * chat, calls and pushed campaigns, and posts matching events on the injected EventBus. Most
 * public methods set fields on the booking, post an event, build an Intent for a target screen and
 * hand it to the private showNotification pair. That pair optionally downloads an image, wraps the
 * Intent in a PendingIntent keyed by the notification id and posts it under the tag "direct_tag".
 * Payment, receipt and chat methods first check whether the app is in the foreground and may open
 * the screen directly instead, and several store the Intent in the shared pendingLaunchIntent.
 * Rich pushes, the wait/cancel booking prompts and the call notification build their own
 * notifications.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.BaseApplication
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.home.tab_inbox.inbox_detail.InboxDetailActivity
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import com.ralvalix.pegasus.ui.messages.MessagesActivity
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import com.ralvalix.pegasus.ui.voip.CallActivity

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import javax.inject.Inject

import org.linphone.core.Call

/**
 * Every notification goes through the system NotificationManager under the tag "direct_tag", so an
 * id is only unique together with that tag. A later notify with the same tag and id replaces the
 * earlier notification.
 */
class AppNotifier @Inject constructor(
    private val context: Context,
    val bus: EventBus
) {
    // Prefer the context handed out by the application, fall back to the injected one
    private fun getContext(): Context {
        var c = context

        if (c is BaseApplication) {
            // If getAppContext() returns null, the BaseApplication itself is used. The
            // activity-type checks further down (PaymentCompletedActivity, LauncherActivity,
            // MessagesActivity, AppActivity2) can only match when this returns that activity.
            c = c.getAppContext() ?: c
        }

        return c
    }

    /**
     * Fetches and decodes an image on the calling thread, blocking until the download ends, and
     * returns null on any failure. A null or malformed url makes URL() throw, which the catch
     * turns into null. BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    private fun downloadBitmap(url: String?): Bitmap? {
        var bmp: Bitmap? = null

        try {
            val url = URL(url)

            val connection = url.openConnection() as HttpURLConnection

            try {
                connection.doInput = true

                connection.connect()

                val input = connection.inputStream

                // use closes the stream even if decoding throws; disconnect in the finally block
                // then releases the connection on both paths.
                bmp = input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Throwable) {
        }

        return bmp
    }

    /**
     * Every three-argument showNotification call resolves here, because the Bitmap overload has no
     * default. The url then stays null, downloadBitmap returns null at once, and the notification
     * falls back to the text-only style.
     */
    private fun showNotification(
        id: Int,
        message: String,
        intent: Intent,
        url: String? = null
    ) {
        val imgUrl = url
        val bmp = downloadBitmap(imgUrl)

        // Set on the caller's Intent before it is wrapped, so the opened screen can tell it was
        // launched from a notification.
        intent.putExtra("is_from_notification", true)

        showNotification(id, message, intent, bmp)
    }

    /**
     * Posts the call notification under a fixed tag and id that cancelCallNotification reuses to
     * remove it. A second call therefore replaces the first call's notification rather than adding
     * another.
     */
    fun showNotificationWithIntent(
        msg: String,
        intent: Intent,
        context: Context
    ) {
        // PendingIntent identity is the request code plus Intent.filterEquals, which ignores
        // extras. Code 1 keeps the call intent apart from the code-0 intents built in
        // buildRichNotification.
        val pendingIntent = PendingIntent.getActivity(
            context, 1,
            intent, PendingFlags.flags()
        )

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val appName = context.getString(R.string.app_name)

        val bigStyle = NotificationCompat.BigTextStyle()

        bigStyle.setBigContentTitle(appName)

        bigStyle.bigText(msg)

        val notificationBuilder =
            NotificationCompat.Builder(
                context,
                "channel_01"
            )

        notificationBuilder.setContentText(msg)

        notificationBuilder.setContentTitle(appName)

        notificationBuilder.setTicker(msg)

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        notificationBuilder.setSmallIcon(R.drawable.ic_notify)

        // This passes an importance constant to setPriority. It only affects devices without
        // notification channels; on newer devices the "channel_01" channel decides importance.
        notificationBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH)

        notificationBuilder.setAutoCancel(true)

        // make it as ongoing notification so cannot swipe it to dismiss
        notificationBuilder.setOngoing(true)

        notificationBuilder.setSound(soundUri)

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)

        //attach the BigTextStyle
        notificationBuilder.setStyle(bigStyle)

        notificationBuilder.setContentIntent(pendingIntent)


        //set incoming call full screen intent
        notificationBuilder.setFullScreenIntent(
            pendingIntent,
            true
        )

        val notificationManager =
            context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

        notificationManager.notify(
            "direct_tag",
            -1961529314,
            notificationBuilder.build()
        )
    }

    /**
     * Posts a text notification, or a picture notification when bmp is non-null, under tag
     * "direct_tag" and the given id. The id is also the PendingIntent request code, so the id
     * choice by each caller decides both replacement and extras separation.
     */
    private fun showNotification(
        id: Int,
        message: String,
        intent: Intent,
        bmp: Bitmap?
    ) {
        val context = getContext()

        var pendingIntent: PendingIntent? = null

        // The notification id is the request code, so notifications with different ids keep their
        // own extras. A repost under the same id reuses its PendingIntent, and
        // PendingFlags.flags() decides whether the newer extras replace the older ones.
        pendingIntent = PendingIntent.getActivity(
            context,
            id,
            intent,
            PendingFlags.flags()
        )

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val appName = context.getString(R.string.app_name)

        val bigStyle = NotificationCompat.BigTextStyle()

        bigStyle.setBigContentTitle(appName)

        bigStyle.bigText(message)

        val notificationBuilder =
            NotificationCompat.Builder(
                context,
                "channel_01"
            )

        notificationBuilder.setContentText(message)

        notificationBuilder.setContentTitle(appName)

        notificationBuilder.setTicker(message)

        notificationBuilder.setSmallIcon(R.drawable.ic_notify)

        notificationBuilder.setAutoCancel(true)

        notificationBuilder.setSound(soundUri)

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)

        //attach the BigTextStyle
        notificationBuilder.setStyle(bigStyle)

        notificationBuilder.setContentIntent(pendingIntent)

        // With a bitmap the BigPictureStyle replaces the BigTextStyle set above, because a builder
        // keeps only its last style. The expanded view then shows the picture and no text block.
        if (bmp != null) {
            val style = NotificationCompat.BigPictureStyle()

            style.bigPicture(bmp)

            // Hides the large icon when expanded, so the bitmap is not shown twice. When
            // collapsed, setLargeIcon below still shows it as the icon.
            style.bigLargeIcon(null as Bitmap?)

            notificationBuilder.setLargeIcon(bmp)

            notificationBuilder.setStyle(style)
        }

        val notificationManager =
            context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

        notificationManager.notify(
            "direct_tag",
            id,
            notificationBuilder.build()
        )
    }

    fun showWalletMessage(msg: String) {
        val context = getContext()
        var intent: Intent
        intent = HomeActivity.createIntent(context, "Wallet")

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK;

        // The id is the current time truncated to Int, which keeps the low 32 bits. For example
        // 4_294_967_297 ms becomes 1, so the id can be small or negative. Each call gets a new id
        // and never replaces an earlier wallet notification.
        showNotification(System.currentTimeMillis().toInt(), msg, intent)
    }

    fun showInboxNotification(
        notification: InboxItem,
        msg: String,
        imgUrl: String?
    ) {
        var intent = Intent(getContext(), InboxDetailActivity::class.java)

        intent = intent.putExtra("notification", notification)

        // The event is posted before the notification is built. Listeners see it even if the image
        // download below is slow or fails.
        bus.post(InboxEvent(notification))

        // imgUrl is downloaded here on the caller's thread. A null or broken URL gives a plain
        // text notification.
        showNotification(
            (System.currentTimeMillis()).toInt(),
            msg, intent, imgUrl
        )
    }

    fun showRichNotification(model: PushPayload) {
        // The thumbnail is always attempted, and a null thumbnail URL just yields null. The main
        // image is fetched only when its URL is non-empty.
        val thumbnail = downloadBitmap(model.thumbnail)

        if (model.image.isNullOrEmpty()) {
            buildRichNotification(model, null, thumbnail)
        } else {
            val bitmap = downloadBitmap(model.image)

            buildRichNotification(model, bitmap, thumbnail)
        }
    }

    /**
     * Builds a campaign notification whose tap target comes from the payload's deeplink. If
     * getDeeplinkIntent returns null, nothing is played or posted. Sound is played directly
     * through a Ringtone, while channel "channel_03" and the builder are both set silent, so the
     * chosen sound plays once and only through this code.
     */
    private fun buildRichNotification(
        model: PushPayload,
        image: Bitmap?,
        thumbnail: Bitmap?
    ) {
        val deeplink = model.deeplink

        val context = getContext()

        // Returns at this point with no sound, channel or notification when no Intent can be built
        // for the deeplink.
        val intent = getDeeplinkIntent(deeplink, context) ?: return

        if (model.campaignId.isNullOrEmpty().not()) {
            intent.putExtra("campaignId", model.campaignId)
        }

        intent.putExtra("is_from_notification", true)

        // Request code 0 is shared by all rich notifications. Two deeplink Intents that differ
        // only in extras such as campaignId map to the same PendingIntent, and
        // PendingFlags.flags() decides which extras survive.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingFlags.flags()
        )

        var soundUri: Uri? = when (model.sound) {
            null -> {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }

            "noti_1" -> {
                Uri.parse("android.resource://" + context.packageName + "/raw/sound_1")
            }

            "noti_2" -> {
                Uri.parse("android.resource://" + context.packageName + "/raw/sound_2")
            }

            "noti_3" -> {
                Uri.parse("android.resource://" + context.packageName + "/raw/sound_3")
            }

            "noti_4" -> {
                Uri.parse("android.resource://" + context.packageName + "/raw/sound_4")
            }

            "noti_5" -> {
                Uri.parse("android.resource://" + context.packageName + "/raw/sound_5")
            }

            "silence" -> {
                null
            }

            else -> {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
        }

        // Any failure while getting or playing the ringtone is swallowed, including a null
        // Ringtone from getRingtone, so a bad sound never stops the notification from being
        // posted.
        try {
            val r = RingtoneManager.getRingtone(context.applicationContext, soundUri)

            r.play()
        } catch (_: Throwable) {
        }

        // Channels exist only on API 26+. The channel is created with no sound so it does not play
        // a second sound after the Ringtone above; re-creating an existing channel id on later
        // calls does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chanenl = NotificationChannel(
                "channel_03",
                "Notification", NotificationManager.IMPORTANCE_HIGH
            )

            chanenl.description = "Rider notification"

            chanenl.setSound(null, null)

            val notificationManager = context.getSystemService(NotificationManager::class.java)

            notificationManager.createNotificationChannel(chanenl)
        }

        // This style keeps the large icon in the expanded view, and is used for the "large" mode
        // where no large icon is set.
        val bigImageOnlyLarge = NotificationCompat.BigPictureStyle()

        bigImageOnlyLarge.bigPicture(image)

        // This style hides the large icon in the expanded view, and is used for the default mode
        // together with a collapsed-view large icon.
        val bigImage = NotificationCompat.BigPictureStyle()

        bigImage.bigPicture(image)

        bigImage.bigLargeIcon(null as Bitmap?)

        val bigStyle = NotificationCompat.BigTextStyle()

        bigStyle.setBigContentTitle(model.title)

        bigStyle.bigText(model.body)

        val notificationBuilder =
            NotificationCompat.Builder(
                context,
                "channel_03"
            )

        notificationBuilder.setContentText(model.body)

        notificationBuilder.setContentTitle(model.title)

        notificationBuilder.setTicker(model.title)

        notificationBuilder.setSmallIcon(R.drawable.ic_notify)

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)

        notificationBuilder.setAutoCancel(true)

        notificationBuilder.setSound(null)

        // Only vibration comes from defaults. DEFAULT_ALL would add the default sound on top of
        // the Ringtone played above.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)

        //attach the BigTextStyle
        notificationBuilder.setStyle(bigStyle)

        notificationBuilder.setContentIntent(pendingIntent)

        // imageMode is compared case-insensitively. "small" keeps the text style and only sets the
        // icon; "large" shows the picture with no large icon; anything else, null included, shows
        // the picture with the icon hidden when expanded. The thumbnail, when present, is the
        // icon.
        if (image != null && thumbnail != null) {
            val mode = model.imageMode?.lowercase(Locale.US)

            if (mode == "small") {
                notificationBuilder.setLargeIcon(thumbnail)
            } else if (mode == "large") {
                notificationBuilder.setLargeIcon(null as Bitmap?)
                notificationBuilder.setStyle(bigImageOnlyLarge)
            } else {
                notificationBuilder.setLargeIcon(thumbnail)
                notificationBuilder.setStyle(bigImage)
            }
        }

        // Without a thumbnail the main image doubles as the large icon. A thumbnail with no main
        // image matches neither branch and leaves a text-only notification.
        if (image != null && thumbnail == null) {
            val mode = model.imageMode?.lowercase(Locale.US)

            if (mode == "small") {
                notificationBuilder.setLargeIcon(image)
            } else if (mode == "large") {
                notificationBuilder.setLargeIcon(null as Bitmap?)
                notificationBuilder.setStyle(bigImageOnlyLarge)
            } else {
                notificationBuilder.setLargeIcon(image)
                notificationBuilder.setStyle(bigImage)
            }
        }

        val notificationManager =
            context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

        // A time-based id means each rich push is posted as a separate notification rather than
        // replacing the previous one.
        notificationManager.notify(
            "direct_tag",
            System.currentTimeMillis().toInt(),
            notificationBuilder.build()
        )
    }

    fun showBookCancelledNotification(
        book: Booking,
        message: String
    ) {
        val intent = Intent()

        // The booking passed in is mutated before the events are posted, so subscribers receive
        // the message and status -1 on the same object.
        book.msg = message
        book.updateStatus = -1

        bus.post(BookUpdateEvent(book))

        // bookId must be non-null here; the !! throws before the notification is shown otherwise.
        bus.post(BookIdEvent(book.bookId!!))

        intent.setClass(getContext(), HomeActivity::class.java)
        // The id comes from the booking's hashCode. Any other notification posted here with the
        // same booking hash, such as a wait or timeout notice, is replaced.
        showNotification(book.hashCode(), message, intent)
    }

    fun showReceiptActivityNotification(receipt: BookingReceipt, message: String) {
        // Creates a booking holding only the receipt's id to carry status -1 in the event.
        // receipt.bookId must be non-null or !! throws.
        val bookUpdate = Booking(receipt.bookId!!)
        bookUpdate.updateStatus = -1
        bus.post(BookUpdateEvent(bookUpdate))

        val eventReceipt = ReceiptEvent(receipt, message)
        bus.post(eventReceipt)

        val context = getContext()

        val intent = Intent(context, ReceiptActivity::class.java)
            .putExtra("model", receipt)

        showNotification(receipt.hashCode(), message, intent)
    }

    fun showPopUpNotification(context: Context, response: PopUpModel) {
        // In the foreground the model only goes onto the bus and no notification is shown.
        if (PermissionUtils.isAppForeground(context)) {
            bus.post(response)
        } else {
            val intent = Intent(context, HomeActivity::class.java).apply {
                putExtra("PopUpModel", response)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // A null message is shown as an empty text instead of failing.
            showNotification(response.id.hashCode(), response.message ?: "", intent)
        }
    }

    fun showBookTimeoutNotification(
        book: Booking,
        msg: String
    ) {
        book.msg = msg
        // Status -6 and timeout = true mark this update for BookUpdateEvent subscribers, while the
        // intent only carries the booking id.
        book.updateStatus = -6
        book.timeout = true

        bus.post(BookUpdateEvent(book))

        val intent = Intent(getContext(), MyBookDetailActivity::class.java)
        intent.putExtra("bookId", book.bookId)

        showNotification(book.hashCode(), msg, intent)
    }

    /**
     * Removes only the notification posted by showNotificationWithIntent, since tag and id must
     * both match.
     */
    fun cancelCallNotification() {
        val context = getContext()

        val notificationManager =
            context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

        notificationManager.cancel(
            "direct_tag",
            -1961529314
        )
    }

    fun showMissedCallNotification() {
        val context = getContext()

        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val message = context.getString(R.string.voip_missed_call)

        // A fixed id means a newer missed-call notification replaces the previous one instead of
        // stacking.
        showNotification(3045982, message, intent)
    }

    fun showWalletNotification(model: TopUpTnGResponse, msg: String) {
        val context = getContext()

        val intent = HomeActivity.createIntent(context, "Wallet")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Keyed by the top-up id's hash, so a repeated notice for the same top-up replaces the
        // earlier one.
        showNotification(model.id.hashCode(), msg, intent)

        bus.post(TransactionResult(true, TransactionResult.Status.NOTIFY))
    }

    fun showHomeNotification(message: String, book: Booking) {
        val e = BookUpdateEvent(book)

        bus.post(e)

        val intent = Intent()
        intent.setClass(getContext(), HomeActivity::class.java)
        showNotification(System.currentTimeMillis().toInt(), message, intent)
    }

    fun showPaymentCompletedNotification(
        book: Booking,
        message: String,
        silent: Boolean,
        data: RequestChangeMethodResponse
    ) {
        val context = getContext()

        val intent = PaymentCompletedActivity.createIntent(
            book.isDelivery,
            context,
            book.bookId!!,
            message,
            1,
            data
        )

        // Checks the resolved context, not the screen shown; see getContext.
        val isPaymentScreen = context is PaymentCompletedActivity

        // Opens the payment screen at once only when the app is in the foreground and the context
        // is neither the payment screen nor the launcher. Otherwise it notifies.
        if (!isPaymentScreen && context !is LauncherActivity && PermissionUtils.isAppForeground(context)) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            context.startActivity(intent)
        } else {
            // The Intent is stored for a later launch only when the event is not silent and the
            // payment screen is not already the context. The notification is posted in every case
            // of this branch.
            if (!silent && !isPaymentScreen) {
                pendingLaunchIntent = intent
            }

            showNotification(book.hashCode(), message, intent)
        }

        // The response is posted whether the screen was opened or a notification was shown.
        bus.post(data)
    }

    fun showBalanceUpdateNotification(message: String) {
        val topup = TransactionResult(true, null)
        bus.post(topup)
        val intent = Intent()
        intent.putExtra("updatedBalance", true)
        intent.setClass(getContext(), HomeActivity::class.java)
        showNotification(System.currentTimeMillis().toInt(), message, intent)
    }

    fun showBookWaitNotification(
        book: Booking,
        msg: String
    ) {
        val context = getContext()

        book.msg = msg

        val waitEvent = BookUpdateEvent(book)

        bus.post(waitEvent)

        // Builds a notification with two actions for one booking, opening the booking detail with
        // "from" 3 (wait) or 2 (cancel). The wait Intent is also the tap action.
        var pendingIntentWait: PendingIntent? = null
        var pendingIntentCancel: PendingIntent? = null
        val intentWait: Intent?
        var intentCancel: Intent

        //wait
        intentWait = Intent(getContext(), MyBookDetailActivity::class.java)

        intentWait.putExtra("bookId", book.bookId)

        intentWait.putExtra("is_from_notification", true)

        intentWait.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        intentWait.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intentWait.putExtra("from", 3)

        // Request codes derived from the booking id keep the wait and cancel PendingIntents
        // distinct per booking, because their intents differ only in extras.
        pendingIntentWait = PendingIntent.getActivity(
            context, 31 * book.bookId.hashCode() + 3, intentWait,
            PendingFlags.flags()
        )


        // cancel
        intentCancel = Intent(getContext(), MyBookDetailActivity::class.java)

        intentCancel.putExtra("bookId", book.bookId)

        intentCancel.putExtra("is_from_notification", true)

        intentCancel.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        intentCancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intentCancel.putExtra("from", 2)

        // With a booking id hash of 10, the wait code is 313 and the cancel code 314.
        // showMoveToMpNotification uses 315 and 316 for the same booking.
        pendingIntentCancel = PendingIntent.getActivity(
            context, 31 * book.bookId.hashCode() + 4, intentCancel,
            PendingFlags.flags()
        )

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val appName = context.getString(R.string.app_name)

        val bigStyle = NotificationCompat.BigTextStyle()

        bigStyle.setBigContentTitle(appName)

        bigStyle.bigText(msg)

        val notificationBuilder =
            NotificationCompat.Builder(
                context,
                "channel_01"
            )

        notificationBuilder.setContentText(msg)

        notificationBuilder.setContentTitle(appName)

        notificationBuilder.setTicker(msg)

        notificationBuilder.setSmallIcon(R.drawable.ic_notify)

        notificationBuilder.setAutoCancel(true)

        notificationBuilder.setSound(soundUri)

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)

        //attach the BigTextStyle
        notificationBuilder.setStyle(bigStyle)

        // A transparent colour resource stands in for the action icon, so the action shows as text
        // only.
        notificationBuilder.addAction(
            android.R.color.transparent,
            context.getString(R.string.wait),
            pendingIntentWait
        )

        notificationBuilder.addAction(
            android.R.color.transparent,
            context.getString(R.string.cancel_book),
            pendingIntentCancel
        )

        notificationBuilder.setContentIntent(pendingIntentWait)

        val notificationManager =
            context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

        // Posted under the booking's hashCode, the same id used by the cancel, timeout and update
        // notices, so it replaces or is replaced by them for the same booking.
        notificationManager.notify(
            "direct_tag",
            book.hashCode(),
            notificationBuilder.build()
        )
    }

    fun showBookDetailMessage(context: Context, mess: String, model: BookDetailData) {
        val event = model
        // The detail data itself is posted as the bus event.
        bus.post(event)

        val intent = Intent(context, MyBookDetailActivity::class.java)
        intent.putExtra("bookId", model.bookId)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        showNotification(System.currentTimeMillis().toInt(), mess, intent)
    }

    fun showPaymentNotification(
        model: BookResponse.PaymentTicket,
        message: String,
        silent: Boolean
    ) {
        val context = getContext()

        // Returns before notifying or posting on the bus when the ticket or its bookId is null.
        val bookId = model.ticket?.bookId ?: return

        val intent = PaymentCompletedActivity.createIntent(
            model.ticket?.delivery,
            context,
            bookId,
            message,
            2,
            model
        )

        // Unlike showPaymentCompletedNotification, only the foreground check decides here. A
        // foreground launcher context still opens the payment screen directly.
        if (!PermissionUtils.isAppForeground(context)) {
            if (!silent && context !is PaymentCompletedActivity) {
                pendingLaunchIntent = intent
            }

            showNotification(System.currentTimeMillis().toInt(), message, intent)
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            context.startActivity(intent)
        }

        bus.post(model)
    }

    /**
     * Opens the call screen at once and also posts a full-screen call notification wrapping the
     * same Intent, which cancelCallNotification later removes.
     */
    fun showIncomingCall(msg: String, ghostUid: String?, uuid: String?) {
        val context = getContext()

        val intent = CallActivity.createIntent(
            context,
            Call.State.IncomingReceived,
            ghostUid,
            uuid
        )

        context.startActivity(intent)

        showNotificationWithIntent(
            msg,
            intent,
            context
        )
    }

    fun showReceiptNotification(
        book: Booking,
        receipt: BookingReceipt,
        message: String,
        silent: Boolean
    ) {
        val context = getContext()

        book.msg = message
        book.updateStatus = -5

        bus.post(BookUpdateEvent(book))

        // A positive changedAmount always notifies with the wallet screen and never stores
        // pendingLaunchIntent or checks the foreground.
        if (receipt.changedAmount > 0) {
            val intent = HomeActivity
                .createIntent(context, "Wallet")

            showNotification(receipt.hashCode(), message, intent)
        } else {
            // pricingType 1 opens the feed detail; any other value opens the payment-completed
            // screen, which needs a non-null bookId.
            val intent = if (book.pricingType == 1) {
                FeedDetailActivity.newIntent(context, null, book.bookId, true)
            } else {
                PaymentCompletedActivity.createIntent(
                    receipt.delivery,
                    context,
                    book.bookId!!,
                    message
                )
            }

            val isPaymentScreen = context is PaymentCompletedActivity

            // notify in the background, or when the payment screen or the launcher is the resumed screen (state 3),
            // otherwise open the screen directly
            if ((isPaymentScreen || context is LauncherActivity) && (context as? AppActivity2<*>)?.state == 3 ||
                !PermissionUtils.isAppForeground(context)
            ) {
                if (!silent && !isPaymentScreen) {
                    pendingLaunchIntent = intent
                }

                showNotification(receipt.hashCode(), message, intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                context.startActivity(intent)
            }
        }
    }

    /** The booking handler's name for the completion notice (showReceiptNotification). */
    fun showBookCompletedNotification(book: Booking, receipt: BookingReceipt, message: String, silent: Boolean) =
        showReceiptNotification(book, receipt, message, silent)

    /**
     * Always posts a notification, foreground or not, and stores the Intent for a later launch
     * unless silent. Status -4 is set on the booking only after the notification is shown.
     */
    fun showDeliveryNotification(
        book: Booking,
        message: String,
        silent: Boolean
    ) {
        val context = getContext()

        val intent = if (book.pricingType == 1) {
            FeedDetailActivity.newIntent(context, null, book.bookId, true)
        } else {
            PaymentCompletedActivity.createIntent(
                book.isDelivery,
                context,
                book.bookId!!
            )
        }

        if (!silent) {
            pendingLaunchIntent = intent
        }

        showNotification(book.hashCode(), message, intent)

        book.msg = message
        book.updateStatus = -4

        bus.post(BookUpdateEvent(book))
    }

    fun showBookUpdateNotification(book: Booking, msg: String) {
        book.msg = msg

        // Only the message changes here; updateStatus keeps whatever value the booking already
        // had.
        bus.post(BookUpdateEvent(book))

        val intent = Intent(getContext(), MyBookDetailActivity::class.java)

        intent.putExtra("bookId", book.bookId)

        showNotification(book.hashCode(), msg, intent)
    }

    /**
     * Shaped like showBookWaitNotification, but the actions carry "action" 0 or 1 instead of
     * "from". The passed context builds the PendingIntents and the notification, while
     * getContext() supplies the Intent components.
     */
    fun showMoveToMpNotification(
        context: Context,
        msg: String,
        book: Booking
    ) {
        book.msg = msg
        book.movetoMP = true

        bus.post(BookUpdateEvent(book))

        var pendingIntentWait: PendingIntent? = null
        var pendingIntentCancel: PendingIntent? = null

        val intentWait: Intent?
        var intentCancel: Intent

        //wait
        intentWait = Intent(getContext(), MyBookDetailActivity::class.java)

        intentWait.putExtra("bookId", book.bookId)

        intentWait.putExtra("is_from_notification", true)

        intentWait.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        intentWait.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intentWait.putExtra("action", 0)

        // This uses the same component as showBookWaitNotification but other request codes
        // derived from the booking id, so each method and booking keeps its own PendingIntents.
        pendingIntentWait = PendingIntent.getActivity(
            context, 31 * book.bookId.hashCode() + 5, intentWait,
            PendingFlags.flags()
        )


        // cancel
        intentCancel = Intent(getContext(), MyBookDetailActivity::class.java)

        intentCancel.putExtra("bookId", book.bookId)

        intentCancel.putExtra("is_from_notification", true)

        intentCancel.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        intentCancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intentCancel.putExtra("action", 1)

        pendingIntentCancel = PendingIntent.getActivity(
            context, 31 * book.bookId.hashCode() + 6, intentCancel,
            PendingFlags.flags()
        )

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val appName = context.getString(R.string.app_name)

        val bigStyle = NotificationCompat.BigTextStyle()

        bigStyle.setBigContentTitle(appName)

        bigStyle.bigText(msg)

        val notificationBuilder =
            NotificationCompat.Builder(
                context,
                "channel_01"
            )

        notificationBuilder.setContentText(msg)

        notificationBuilder.setContentTitle(appName)

        notificationBuilder.setTicker(msg)

        notificationBuilder.setSmallIcon(R.drawable.ic_notify)

        notificationBuilder.setAutoCancel(true)

        notificationBuilder.setSound(soundUri)

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)

        //attach the BigTextStyle
        notificationBuilder.setStyle(bigStyle)

        notificationBuilder.addAction(
            android.R.color.transparent,
            context.getString(R.string.wait),
            pendingIntentWait
        )

        notificationBuilder.addAction(
            android.R.color.transparent,
            context.getString(R.string.cancel_book),
            pendingIntentCancel
        )

        // The wait PendingIntent is also the full-screen intent, so on devices that allow it the
        // booking detail can open without a tap.
        notificationBuilder.setContentIntent(pendingIntentWait)

        //set incoming call full screen intent
        notificationBuilder.setFullScreenIntent(
            pendingIntentWait,
            true
        )

        val notificationManager =
            context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

        notificationManager.notify(
            "direct_tag",
            book.hashCode(),
            notificationBuilder.build()
        )
    }

    fun showMessagesNotification(
        bookId: String,
        msg: String,
        receiveMessage: ChatMessage
    ) {
        bus.post(receiveMessage)

        val context = getContext()

        // In the background a notification is keyed by the booking id's hash, so messages for one
        // booking replace each other. In the foreground the chat screen opens directly unless it
        // is already the context, in which case only the bus post happens.
        if (!PermissionUtils.isAppForeground(context)) {
            val intent = Intent(MessagesActivity.newIntent(context, bookId))
            showNotification(bookId.hashCode(), msg, intent)
        } else if (context !is MessagesActivity) {
            val intent = Intent(MessagesActivity.newIntent(context, bookId))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }
    }

    companion object {
        /**
         * Shared across all instances. Within this class it is only written, by the payment,
         * receipt and delivery methods when the event is not silent.
         */
        var pendingLaunchIntent: Intent? = null
    }
}
