/*
 * Turns incoming booking, chat, payment, wallet and call events into changes in the local booking
 * store and notifications for the user. Most handlers follow the same path. They check their
 * arguments, look up the stored Booking by id through AppDataSource and stop silently when it is
 * absent. They then change the booking's status or fields on both the in-memory object and the
 * store, pick a localized text from Context, and hand the booking and text to AppNotifier. The
 * handler keeps no state of its own. The two calendar helpers add and remove a device calendar
 * event whose title is built from the booking id. Events that end a booking (cancel, no-show,
 * completion, merchant rejection, incident) also log the booking id through AnalyticsTracker when
 * a tracker instance exists.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.gojo.customer.R;
import com.ralvalix.pegasus.data.source.QUpVoipImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

/**
 * Has no fields except INSTANCE, so every result depends only on the arguments passed in and on
 * what the AppDataSource store returns. Two events for the same booking each read, change and
 * write the stored Booking separately.
 */
public final class BookingNotificationHandler {
    /**
     * The one shared instance used to reach these methods; the class keeps no per-call data, so
     * sharing it carries no state between calls.
     */
    public static final BookingNotificationHandler INSTANCE = new BookingNotificationHandler();

    public final void notifyChatMessage(MessageReceive messageReceive, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        // Each checkNotNullParameter call throws at once, naming the parameter, when a caller
        // passes null. The later steps can therefore use these objects without further checks.
        Intrinsics.checkNotNullParameter(messageReceive, "model");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        String bookId = messageReceive.getBookId();
        // A chat message for a booking that is not in the store is dropped: nothing is saved and
        // no notification is shown.
        if (appDataSource.getBook(bookId) == null) {
            return;
        }
        String message;
        // getMessageType decides what text the notification shows. A result of 0 shows the
        // chat_image text, 1 shows the chat_voice text, and any other value shows the raw body.
        // The stored message below always keeps the raw body either way.
        int messageType = StringUtilsKt.getMessageType(messageReceive.getBody());
        if (messageType == 0) {
            message = context.getString(R.string.chat_image);
        } else if (messageType != 1) {
            message = messageReceive.getBody();
        } else {
            message = context.getString(R.string.chat_voice);
        }
        Intrinsics.checkNotNullExpressionValue(message, "when (model.body.checkPh…el.body\n                }");
        String id = messageReceive.getId();
        // The sent time is the current clock in epoch milliseconds, written as a decimal string,
        // not a time carried by the incoming message.
        ChatMessage chatMessage = new ChatMessage(bookId, id, false, messageReceive.getBody(), String.valueOf(new Date().getTime()), 3);
        // The message is written to the store before the notification is shown, so the store
        // already holds it by the time the notification appears.
        appDataSource.addMessage(chatMessage, bookId);
        appNotifier.showMessagesNotification(bookId, message, chatMessage);
    }

    /**
     * Unlike the other handlers, booking is not checked for null at entry. A null booking is
     * handled by the early return below instead of an exception.
     */
    public final void notifyBookAccepted(Booking booking, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        if (booking == null) {
            return;
        }
        CharSequence bookId = booking.getBookId();
        // Only a booking with a non-empty id is saved and announced. For example, an id of null or
        // "" ends the call with nothing stored and nothing shown.
        if ((bookId == null || bookId.length() == 0) ? false : true) {
            // Stores the received booking as given with saveBook, without first looking up an
            // existing entry as the other handlers do.
            appDataSource.saveBook(booking);
            // A status of 4 selects the request_reservation_accepted text; every other status
            // selects request_accepted.
            String message = context.getString(booking.getStatus() == 4 ? R.string.request_reservation_accepted : R.string.request_accepted);
            Intrinsics.checkNotNullExpressionValue(message, "context.getString(\n     …          }\n            )");
            appNotifier.showBookTimeoutNotification(booking, message);
        }
    }

    public final void notifyInboxMessage(InboxItem inboxItem, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(inboxItem, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        String subject = inboxItem.getSubject();
        // Only a null subject is replaced; an empty subject string passes through unchanged. The
        // fallback fills the single placeholder of the new_inbox template with the app_name text.
        if (subject == null) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String template = context.getString(R.string.new_inbox);
            Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.string.new_inbox)");
            String format = String.format(template, Arrays.copyOf(new Object[]{context.getString(R.string.app_name)}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            subject = format;
        }
        // The unread-inbox flag is set in the store before the notification, whether or not the
        // subject came from the item.
        appDataSource.setHasUnreadInbox(true);
        appNotifier.showInboxNotification(inboxItem, subject, inboxItem.getImage());
    }

    public final void notifyNoShow(BookNowShowResponse bookNowShowResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookNowShowResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        // A no-show for a booking missing from the store ends here, with no delete, no
        // notification and no analytics call.
        Booking book = appDataSource.getBook(bookNowShowResponse.getBookId());
        if (book == null) {
            return;
        }
        String bookId = book.getBookId();
        Intrinsics.checkNotNull(bookId);
        // The booking is deleted before the receipt is checked. If ticketDetail is null, the
        // booking is already gone from the store but no notification is shown.
        appDataSource.deleteBook(bookId);
        BookingReceipt ticketDetail = bookNowShowResponse.getTicketDetail();
        if (ticketDetail == null) {
            return;
        }
        String message;
        // When the response says the user is charged, the text includes the receipt total
        // formatted in the receipt's currency. Otherwise the plain booking_no_show text is used.
        if (bookNowShowResponse.getCharge()) {
            message = context.getString(R.string.message_noshow_charged,
                    PriceFormatter.instance.formatCurrency(ticketDetail.getCurrencyISO(), ticketDetail.getTotal()));
        } else {
            message = context.getString(R.string.booking_no_show);
        }
        Intrinsics.checkNotNullExpressionValue(message, "if (response.charge) {\n …ooking_no_show)\n        }");
        // Marks the receipt as settled by "noshow" before it is passed to the notifier, which
        // receives the changed receipt.
        ticketDetail.setPaidBy("noshow");
        appNotifier.showReceiptActivityNotification(ticketDetail, message);
        // Analytics is optional: a null tracker ends the method after the notification has already
        // been shown.
        AnalyticsTracker companion = AnalyticsTracker.Companion.getInstance();
        if (companion == null) {
            return;
        }
        companion.logNotification(bookNowShowResponse.getBookId());
    }

    public final void notifyRawResponse(PopUpModel popUpModel, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(popUpModel, "response");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        // Passes the model straight to the notifier. It reads nothing from the store and changes
        // nothing in it.
        appNotifier.showPopUpNotification(context, popUpModel);
    }

    public final void notifyDriverStartedTrip(PlaceholderProvider placeholderProvider, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(placeholderProvider, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        // The trip-start event acts only on a booking found in the store; otherwise nothing
        // changes.
        Booking book = appDataSource.getBook(placeholderProvider.getBookId());
        if (book == null) {
            return;
        }
        // Delivery bookings get the driver_started_order text and all others get
        // driver_start_trip, whatever status is chosen below.
        String message = book.isDelivery() ? context.getString(R.string.driver_started_order) : context.getString(R.string.driver_start_trip);
        Intrinsics.checkNotNullExpressionValue(message, "when {\n            book.…)\n            }\n        }");
        DeliveryInfo deliveryInfo = book.getDeliveryInfo();
        // true when any merchant of the order is cash-on-pickup
        Boolean isMerchantCop;
        ArrayList<DeliveryInfo.DeliveryParty> merchants;
        // isMerchantCop ends in one of three states. It is null when the booking has no delivery
        // info or no merchant list. It is true when at least one merchant reports isCOP. It is
        // false otherwise, including for an empty merchant list.
        if (deliveryInfo != null && (merchants = deliveryInfo.getMerchants()) != null) {
            boolean anyCop = false;
            // merchants is an ArrayList and so always a Collection; the emptiness test just skips
            // the loop for an empty list, leaving anyCop false.
            if (!(merchants instanceof Collection) || !merchants.isEmpty()) {
                Iterator<DeliveryInfo.DeliveryParty> iterator = merchants.iterator();
                while (iterator.hasNext()) {
                    // Stops at the first merchant that reports isCOP, since one is enough to make
                    // the flag true.
                    if (iterator.next().isCOP()) {
                        anyCop = true;
                        break;
                    }
                }
            }
            isMerchantCop = anyCop;
        } else {
            isMerchantCop = null;
        }
        // Stays null when the booking has no delivery info, and that null later sends the booking
        // to status 1.
        Boolean isShopForYou = deliveryInfo == null ? null : deliveryInfo.isShopForYou();
        // The tests run in order. A food booking gets status 11 whatever its flags. Otherwise
        // status 7 needs isShopForYou exactly TRUE and isMerchantCop exactly FALSE, since areEqual
        // does not treat null as FALSE. For example, a shop-for-you order with an empty merchant
        // list gets 7, while one with no merchant list (flag null) gets 1.
        if (book.isFood()) {
            // The store and the in-memory booking get the same status, so the booking passed to
            // the notifier matches what was saved.
            appDataSource.updateBookStatus(placeholderProvider.getBookId(), 11);
            book.setStatus(11);
        } else if (Intrinsics.areEqual(isShopForYou, Boolean.TRUE) && Intrinsics.areEqual(isMerchantCop, Boolean.FALSE)) {
            appDataSource.updateBookStatus(placeholderProvider.getBookId(), 7);
            book.setStatus(7);
        } else {
            appDataSource.updateBookStatus(placeholderProvider.getBookId(), 1);
            book.setStatus(1);
        }
        // Removes the calendar event whose title is the title_reminder text for this booking id,
        // the same title addCalendarReminder writes.
        removeCalendarReminder(context, placeholderProvider.getBookId());
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyDispatchStopped(BookStopDispatchResponse stopDispatchResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(stopDispatchResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        Booking book = appDataSource.getBook(stopDispatchResponse.getBookId());
        if (book == null) {
            return;
        }
        // The stopped-dispatch flag is set on the object and in the store, so the notifier's copy
        // and the saved record agree.
        book.setStoppedDispatch(Boolean.TRUE);
        appDataSource.updateStoppedDispatch(stopDispatchResponse.getBookId(), true);
        // Uses the notify_move_to_market text, the same resource that notifyMarketplaceMove shows.
        String message = context.getString(R.string.notify_move_to_market);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.notify_move_to_market)");
        appNotifier.showBookWaitNotification(book, message);
    }

    public final void notifyPayByTng(BookResponse.PaymentTicket paymentTicket, AppNotifier appNotifier, Context context, boolean inForeground) {
        Intrinsics.checkNotNullParameter(paymentTicket, "response");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        String message = context.getString(R.string.passenger_pay_by_tng);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.passenger_pay_by_tng)");
        // Nothing is stored here; inForeground is passed through unchanged to the notifier.
        appNotifier.showPaymentNotification(paymentTicket, message, inForeground);
    }

    public final void notifyTopUpResult(TopUpTnGResponse topUpTnGResponse, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(topUpTnGResponse, "response");
        Intrinsics.checkNotNullParameter(appNotifier, "notificationManager");
        Intrinsics.checkNotNullParameter(context, "context");
        String message;
        // The status comparison ignores case, so "SUCCESS" and "Success" both count as success.
        // Any other status, including null, takes the failure branches.
        if (StringsKt.equals("success", topUpTnGResponse.getStatus(), true)) {
            CharSequence transactionId = topUpTnGResponse.getTransactionId();
            // A success without a transaction id uses the text with no id. For example,
            // transactionId "T42" gives the topup_success_pax text filled with "T42".
            if (transactionId == null || transactionId.length() == 0) {
                message = context.getString(R.string.topup_success_pax_noid);
            } else {
                message = context.getString(R.string.topup_success_pax, topUpTnGResponse.getTransactionId());
            }
        } else if (Intrinsics.areEqual(topUpTnGResponse.getFrom(), "cc")) {
            message = context.getString(ErrorCode.getErrorRes(topUpTnGResponse.getReturnCode()));
        } else {
            message = context.getString(R.string.topup_failed_noid);
        }
        Intrinsics.checkNotNullExpressionValue(message, "if (\"success\".equals(res…)\n            }\n        }");
        CharSequence errorMessage = topUpTnGResponse.getErrorMessage();
        // A non-empty error message is appended in parentheses to whichever text was chosen. For
        // example, message "Top-up failed" with error "Declined" becomes "Top-up failed
        // (Declined)".
        if (!(errorMessage == null || errorMessage.length() == 0)) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            message = String.format(Locale.getDefault(), "%s (%s)", Arrays.copyOf(new Object[]{message, errorMessage}, 2));
            Intrinsics.checkNotNullExpressionValue(message, "format(locale, format, *args)");
        }
        appNotifier.showWalletNotification(topUpTnGResponse, message);
    }

    public final void notifyIncomingCall(IncomingCallResponse incomingCallResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(incomingCallResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        long currentTimeMillis = System.currentTimeMillis();
        String timestamp = incomingCallResponse.getTimestamp();
        // calls older than 30 seconds are ignored
        if (currentTimeMillis - (timestamp == null ? 0L : Long.parseLong(timestamp)) >= 30000L) {
            return;
        }
        // The VoIP service is started before the incoming-call notification is shown, and only for
        // calls that passed the age check.
        QUpVoipImpl.Companion.startVoIPService(context, appDataSource);
        String message = context.getString(R.string.voip_is_calling, incomingCallResponse.getName());
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…s_calling, response.name)");
        appNotifier.showIncomingCall(message, incomingCallResponse.getCallId(), incomingCallResponse.getName());
    }

    public final void notifyRemainingAmount(BookDetailData bookDetailData, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDetailData, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        String bookId = bookDetailData.getBookId();
        Booking book = appDataSource.getBook(bookId);
        // An update for a booking missing from the store changes nothing, neither booking nor
        // receipt.
        if (book == null) {
            return;
        }
        // The booking-level remaining amount is stored through a full updateBook, not a
        // single-field update.
        book.setRemainingAmount(bookDetailData.getRemainingAmount());
        appDataSource.updateBook(book);
        BookingReceipt receipt = appDataSource.getReceipt(bookId);
        // The receipt is optional. When one exists, a null ticket remaining amount is stored as
        // 0.0 and the total is replaced from the response.
        if (receipt != null) {
            Double remainingAmountInTicket = bookDetailData.getRemainingAmountInTicket();
            receipt.setRemainingAmount(remainingAmountInTicket == null ? 0.0d : remainingAmountInTicket.doubleValue());
            receipt.setTotal(bookDetailData.getTotal());
            appDataSource.updateReceipt(receipt);
        }
        // Four texts depending on changedEstimateFare and whether the remaining amount is exactly
        // 0.0. With a changed fare, 0.0 gives eta_change_and_sufficient and any other amount gives
        // eta_change_and_insufficient with the formatted amount. Without a change, 0.0 gives
        // no_remaining_amount and others give notification_remaining_amount_updated. For example,
        // an unchanged fare with remaining 12.5 gives the updated text with 12.5 formatted in the
        // booking's currency.
        String message = bookDetailData.getChangedEstimateFare() ? bookDetailData.getRemainingAmount() == 0.0d ? context.getString(R.string.eta_change_and_sufficient, bookId) : context.getString(R.string.eta_change_and_insufficient, bookId, PriceFormatter.instance.formatCurrency(book.getCurrencyISO(), bookDetailData.getRemainingAmount())) : bookDetailData.getRemainingAmount() == 0.0d ? context.getString(R.string.no_remaining_amount, bookId) : context.getString(R.string.notification_remaining_amount_updated, PriceFormatter.instance.formatCurrency(book.getCurrencyISO(), bookDetailData.getRemainingAmount()), bookId);
        Intrinsics.checkNotNullExpressionValue(message, "if (response.changedEsti…          }\n            }");
        appNotifier.showBookDetailMessage(context, message, bookDetailData);
    }

    public final void notifyWalletBalance(UpdatedBalanceResponse updatedBalanceResponse, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(updatedBalanceResponse, "response");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        // The text is fixed; nothing from the response goes into the message or the store.
        String message = context.getString(R.string.notify_updated_wallet_balance);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…y_updated_wallet_balance)");
        appNotifier.showBalanceUpdateNotification(message);
    }

    public final void notifyBookingChanged(PushPayload pushPayload, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(pushPayload, "model");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        // The whole payload is handed to the notifier, which builds the rich notification itself;
        // nothing is stored.
        appNotifier.showRichNotification(pushPayload);
    }

    /**
     * Needs a booking with both a pickup time and a pickup location; checkNotNull throws if either
     * is null. minutes is how long before the event start the reminder is set.
     */
    public final void addCalendarReminder(Context context, int minutes, Booking booking) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        DateFormatter dateFormatter = DateFormatter.instance;
        String pickUpTime = booking.getPickUpTime();
        Intrinsics.checkNotNull(pickUpTime);
        // The event start is the pickup time parsed by DateFormatter, in epoch milliseconds.
        contentValues.put("dtstart", Long.valueOf(dateFormatter.parseDate(pickUpTime).getTime()));
        // The title is the title_reminder text for the booking id. removeCalendarReminder finds
        // events by exactly this title, so the two must keep building it the same way.
        contentValues.put("title", context.getString(R.string.title_reminder, booking.getBookId()));
        contentValues.put("description", booking.getNote());
        Location2 pickup = booking.getPickup();
        Intrinsics.checkNotNull(pickup);
        contentValues.put("eventLocation", AddressUtilsKt.address(pickup));
        // The event is stamped with the device's current default time zone id.
        contentValues.put("eventTimezone", TimeZone.getDefault().getID());
        contentValues.put("calendar_id", (Integer) 1);
        contentValues.put("availability", (Integer) 0);
        // The duration string "+P0H" gives the event no length, so it is a single point at the
        // pickup time.
        contentValues.put("duration", "+P0H");
        contentValues.put("hasAlarm", Boolean.TRUE);
        // The values are built first, but nothing is written without the write-calendar
        // permission, and the method returns silently.
        if (PermissionUtils.isPermissionMissing(context, "android.permission.WRITE_CALENDAR")) {
            return;
        }
        Uri eventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
        // A null URI means the provider did not create the event, so no reminder is added.
        if (eventUri == null) {
            return;
        }
        // Any exception while reading the event id or inserting the reminder is swallowed. The
        // event then stays in the calendar without a reminder.
        try {
            String lastPathSegment = eventUri.getLastPathSegment();
            // The event id is the last path segment of the returned URI. A missing segment gives
            // 0, and the reminder is then written for event id 0.
            long eventId = lastPathSegment == null ? 0L : Long.parseLong(lastPathSegment);
            ContentValues reminderValues = new ContentValues();
            reminderValues.put("event_id", Long.valueOf(eventId));
            reminderValues.put("method", (Integer) 1);
            reminderValues.put("minutes", Integer.valueOf(minutes));
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the calendar event whose title matches the one addCalendarReminder writes for this
     * booking id. Without read-calendar permission, or when the query returns no cursor, it does
     * nothing.
     */
    public final void removeCalendarReminder(Context context, String bookId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        String[] projection = {"_id"};
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        // The selection argument is built from the same title_reminder text and booking id, so an
        // exact title match finds the event.
        String[] selectionArgs = {context.getString(R.string.title_reminder, bookId)};
        if (PermissionUtils.isPermissionMissing(context, "android.permission.READ_CALENDAR")) {
            return;
        }
        Cursor cursor = contentResolver.query(uri, projection, "((title = ?))", selectionArgs, null);
        if (cursor == null) {
            return;
        }
        // Only the first matching row is deleted. If the same title was added twice, the other
        // events stay. An empty result deletes nothing.
        if (cursor.moveToFirst()) {
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, cursor.getLong(cursor.getColumnIndex("_id")));
            Intrinsics.checkNotNullExpressionValue(eventUri, "withAppendedId(CalendarC…t.Events.CONTENT_URI, id)");
            context.getContentResolver().delete(eventUri, null, null);
        }
        // The cursor is closed on both the found and not-found paths once it has been obtained.
        cursor.close();
    }

    public final void notifyRideSharingMatched(BookMatchedResponse bookMatchedResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookMatchedResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        List<BookMatchedResponse.Match> data = bookMatchedResponse.getData();
        // A null or empty match list ends the call with no notification.
        if (data == null) {
            return;
        }
        if (data.isEmpty()) {
            return;
        }
        Iterator<BookMatchedResponse.Match> iterator = data.iterator();
        while (iterator.hasNext()) {
            // Each match is handled on its own. Ids not in the store are skipped, and every found
            // booking gets its own notification with the same text.
            Booking book = appDataSource.getBook(iterator.next().getBookId());
            if (book != null) {
                String message = context.getString(R.string.book_ride_sharing_matched);
                Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…ook_ride_sharing_matched)");
                appNotifier.showBookTimeoutNotification(book, message);
            }
        }
    }

    public final void notifyMerchantAccepted(MerchantAcceptResponse merchantAcceptResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(merchantAcceptResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        MerchantAcceptResponse.Info info = merchantAcceptResponse.getInfo();
        // Without info there is no booking id to act on, so the event is ignored.
        if (info == null) {
            return;
        }
        String bookId = info.getBookId();
        // A null id is turned into "" instead of ending the call, so getBook always receives a
        // non-null string.
        if (bookId == null) {
            bookId = "";
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        DeliveryInfo deliveryInfo = book.getDeliveryInfo();
        ArrayList<DeliveryInfo.DeliveryParty> merchants = deliveryInfo == null ? null : deliveryInfo.getMerchants();
        // Only the first merchant in the list is marked accepted. A booking with no delivery info
        // or an empty merchant list is still saved and announced, just without that change.
        DeliveryInfo.DeliveryParty deliveryParty = (merchants == null || merchants.isEmpty()) ? null : merchants.get(0);
        if (deliveryParty != null) {
            deliveryParty.setAccepted(Boolean.TRUE);
        }
        // The full booking is saved even when no merchant flag changed.
        appDataSource.updateBook(book);
        String message = context.getString(R.string.merchant_accepted_order);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri….merchant_accepted_order)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyMerchantRejected(MerchantDenyResponse merchantDenyResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(merchantDenyResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        MerchantDenyResponse.Info info = merchantDenyResponse.getInfo();
        if (info == null) {
            return;
        }
        BookingReceipt ticketDetail = info.getTicketDetail();
        // The receipt is checked before the booking lookup, so a rejection without ticket details
        // leaves the stored booking in place and shows nothing.
        if (ticketDetail == null) {
            return;
        }
        String bookId = info.getBookId();
        if (bookId == null) {
            bookId = "";
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        String storedBookId = book.getBookId();
        Intrinsics.checkNotNull(storedBookId);
        // The id used for deletion comes from the stored booking, and it must be non-null.
        appDataSource.deleteBook(storedBookId);
        String message = context.getString(R.string.merchant_reject_order_pax);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…erchant_reject_order_pax)");
        appNotifier.showReceiptActivityNotification(ticketDetail, message);
        AnalyticsTracker companion = AnalyticsTracker.Companion.getInstance();
        if (companion == null) {
            return;
        }
        // The analytics call logs the response's top-level booking id, not the id read from info.
        companion.logNotification(merchantDenyResponse.getBookId());
    }

    public final void notifyMarketplaceMove(MoveToMarketResponse moveToMarketResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(moveToMarketResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        Booking book = appDataSource.getBook(moveToMarketResponse.getBookId());
        if (book == null) {
            return;
        }
        // The marketplace flag is set on the object and in the store before the notification is
        // shown.
        book.setMarketplace(true);
        appDataSource.updateMarketplace(moveToMarketResponse.getBookId(), true);
        String message = context.getString(R.string.notify_move_to_market);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.notify_move_to_market)");
        appNotifier.showMoveToMpNotification(context, message, book);
    }

    public final void notifyTryDispatch(BookNoDriverResponse bookNoDriverResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookNoDriverResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        Booking book = appDataSource.getBook(bookNoDriverResponse.getBookId());
        if (book == null) {
            return;
        }
        // Only a booking whose status is 4 is reset to 0, in memory and in the store. Bookings in
        // any other status keep theirs, and the try_dispatch notification is shown in every case.
        if (book.getStatus() == 4) {
            book.setStatus(0);
            String bookId = book.getBookId();
            Intrinsics.checkNotNull(bookId);
            appDataSource.updateBookStatus(bookId, 0);
        }
        String message = context.getString(R.string.try_dispatch);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.try_dispatch)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyDriverAccepted(Boolean isCCAssigned, BookDriverAcceptResponse bookDriverAcceptResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDriverAcceptResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverAcceptResponse.Info info = bookDriverAcceptResponse.getInfo();
        if (info == null) {
            return;
        }
        // Both info and a stored booking are required; otherwise nothing is changed or shown.
        Booking book = appDataSource.getBook(info.getBookId());
        if (book == null) {
            return;
        }
        Boolean anotherAccepted = info.getAnotherAccepted();
        // The text is chosen by the first matching rule. A TRUE isCCAssigned gives
        // order_assigned_by_cc. Next, delivery bookings give driver_accepted_order. Next, a TRUE
        // anotherAccepted gives another_driver_accepted. Otherwise the booking's current status
        // decides: 1 or 6 gives another_driver_accepted, 5 gives driver_accepted for intercity and
        // another_driver_accepted otherwise, and any other status gives driver_accepted. The
        // status read here is the stored one, before the status update further down.
        String message = Intrinsics.areEqual(isCCAssigned, Boolean.TRUE) ? context.getString(R.string.order_assigned_by_cc, info.getBookId()) : book.isDelivery() ? context.getString(R.string.driver_accepted_order) : Intrinsics.areEqual(anotherAccepted, Boolean.TRUE) ? context.getString(R.string.another_driver_accepted) : book.getStatus() == 1 ? context.getString(R.string.another_driver_accepted) : book.getStatus() == 5 ? book.isIntercity() ? context.getString(R.string.driver_accepted) : context.getString(R.string.another_driver_accepted) : book.getStatus() == 6 ? context.getString(R.string.another_driver_accepted) : context.getString(R.string.driver_accepted);
        Intrinsics.checkNotNullExpressionValue(message, "if (isCCAssigned == true…          }\n            }");
        BookDriverAcceptResponse.Time time = info.getTime();
        // Offered and on-the-way-to-merchant times are copied only when the response carries a
        // time block.
        if (time != null) {
            book.setOfferedTime(time.getOffered());
            book.setOtwMerchantTime(time.getOtwMerchant());
        }
        DriverInfo drvInfo = info.getDrvInfo();
        // The fields from first name to travel mode are copied unconditionally, so a null in the
        // response overwrites what was stored. The fields after them are copied only when present
        // and non-empty.
        if (drvInfo != null) {
            book.setLiked(drvInfo.getLiked());
            book.setPlateNumber(drvInfo.getPlateNumber());
            book.setDriverFirstName(drvInfo.getFirstName());
            book.setDriverLastName(drvInfo.getLastName());
            book.setDriverAvatar(drvInfo.getAvatar());
            book.setDriverPhone(drvInfo.getPhone());
            // The current clock in milliseconds is appended to the avatar URL, so the stored
            // string differs on every acceptance.
            book.setVehicleAvatar(drvInfo.getVehicleAvatar() + "?&amp;" + System.currentTimeMillis());
            book.setVhcPhone(drvInfo.getVhcPhone());
            book.setVehicleMakeName(drvInfo.getVehicleMakeName());
            book.setVehicleModelName(drvInfo.getVehicleModelName());
            // Make and model are joined with a space after null values are dropped. For example,
            // "A" and "B" give "A B", "A" and null give "A", and two nulls give "".
            book.setVehicleModeAndMake(String.join(" ", CollectionsKt.listOfNotNull(drvInfo.getVehicleMakeName(), drvInfo.getVehicleModelName())));
            book.setTravelMode(drvInfo.getTravelMode());
            // A blank colour, permit number, expiry date, fleet id, case number, user id, vehicle
            // id or company name keeps the value already stored instead of clearing it.
            CharSequence vhcColor = drvInfo.getVhcColor();
            if (!(vhcColor == null || vhcColor.length() == 0)) {
                book.setVhcColor(drvInfo.getVhcColor());
            }
            CharSequence evpNumber = drvInfo.getEvpNumber();
            if (!(evpNumber == null || evpNumber.length() == 0)) {
                book.setDriverEvpNumber(drvInfo.getEvpNumber());
            }
            CharSequence evpExpiryDate = drvInfo.getEvpExpiryDate();
            if (!(evpExpiryDate == null || evpExpiryDate.length() == 0)) {
                book.setDriverEvpExpiryDate(drvInfo.getEvpExpiryDate());
            }
            CharSequence fleetId = drvInfo.getFleetId();
            if (!(fleetId == null || fleetId.length() == 0)) {
                book.setFleetId(drvInfo.getFleetId());
            }
            CharSequence caseNumber = drvInfo.getCaseNumber();
            if (!(caseNumber == null || caseNumber.length() == 0)) {
                book.setCaseNumber(drvInfo.getCaseNumber());
            }
            CharSequence userId = drvInfo.getUserId();
            if (!(userId == null || userId.length() == 0)) {
                book.setDriverUserId(drvInfo.getUserId());
            }
            CharSequence fleetId2 = drvInfo.getFleetId();
            if (!(fleetId2 == null || fleetId2.length() == 0)) {
                book.setFleetId(drvInfo.getFleetId());
            }
            CharSequence vhcId = drvInfo.getVhcId();
            if (!(vhcId == null || vhcId.length() == 0)) {
                book.setVhcId(drvInfo.getVhcId());
            }
            CharSequence companyName = drvInfo.getCompanyName();
            if (!(companyName == null || companyName.length() == 0)) {
                book.setCompanyName(drvInfo.getCompanyName());
            }
            // Rating, VoIP account, destinations and the chat-while-on-board flag are overwritten
            // only when the response carries a value.
            if (drvInfo.getRating() != null) {
                book.setRating(drvInfo.getRating());
            }
            if (drvInfo.getVoipAccount() != null) {
                book.setVoipAccount(drvInfo.getVoipAccount());
            }
            if (drvInfo.getDestinations() != null) {
                book.setDestinations(drvInfo.getDestinations());
            }
            if (drvInfo.getAllowChatWhilePob() != null) {
                // Stores the flag as a primitive: only an exact TRUE gives true, any other
                // non-null value gives false.
                book.setAllowChatWhilePob(Intrinsics.areEqual(drvInfo.getAllowChatWhilePob(), Boolean.TRUE));
            }
        }
        CharSequence currencySymbol = info.getCurrencySymbol();
        // The currency symbol, token and currency code from info replace the stored ones only when
        // non-empty.
        if (!(currencySymbol == null || currencySymbol.length() == 0)) {
            book.setCurrencySymbol(info.getCurrencySymbol());
        }
        CharSequence token = info.getToken();
        if (!(token == null || token.length() == 0)) {
            book.setToken(info.getToken());
        }
        CharSequence currencyISO = info.getCurrencyISO();
        if (!(currencyISO == null || currencyISO.length() == 0)) {
            book.setCurrencyISO(info.getCurrencyISO());
        }
        if (info.getDispatch3rd() != null) {
            Boolean dispatch3rd = info.getDispatch3rd();
            Intrinsics.checkNotNull(dispatch3rd);
            book.setDispatch3rd(dispatch3rd);
        }
        // The reminder is added only when the stored status, before it is replaced below, is 4.
        if (book.getStatus() == 4) {
            Double paxAppAlert = info.getPaxAppAlert();
            // Minutes come from info's value when present, otherwise from the response-level
            // value, and the cast to int drops the fraction. For example, 15.9 gives a 15-minute
            // reminder.
            addCalendarReminder(context, (int) (paxAppAlert == null ? bookDriverAcceptResponse.getPaxAppAlert() : paxAppAlert.doubleValue()), book);
        }
        if (info.getIntercityInfo() != null) {
            IntercityInfo intercityInfo = info.getIntercityInfo();
            Intrinsics.checkNotNull(intercityInfo);
            book.setIntercityInfo(intercityInfo);
        }
        if (info.getOfferedInfo() != null) {
            OfferedInfo offeredInfo = info.getOfferedInfo();
            Intrinsics.checkNotNull(offeredInfo);
            book.setOfferedInfo(offeredInfo);
        }
        BookDriverAcceptResponse.Request request = info.getRequest();
        // The estimate defaults to 0 whenever request, estimate or its value is missing, so a
        // previous estimate is always overwritten.
        long estimateValue = 0L;
        if (request != null) {
            BookDriverAcceptResponse.Estimate estimate = request.getEstimate();
            if (estimate != null) {
                Long requestEstimateValue = estimate.getEstimateValue();
                if (requestEstimateValue != null) {
                    estimateValue = requestEstimateValue;
                }
            }
        }
        book.setEstimateValue(estimateValue);
        Integer status = info.getStatus();
        // A missing status in info throws here. That happens after the booking was changed in
        // memory but before updateBook, so nothing is saved and no notification is shown.
        Intrinsics.checkNotNull(status);
        book.setStatus(status);
        // All the changes above reach the store in this single save, right before the
        // notification.
        appDataSource.updateBook(book);
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyAnotherDriverAccepted(AnotherAcceptEvent anotherAcceptEvent, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(anotherAcceptEvent, "model");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        String bookId = anotherAcceptEvent.getBookId();
        // Driver details are optional. Without them the booking is saved unchanged and the
        // notification is still shown.
        DriverInfo drvInfo = anotherAcceptEvent.getDrvInfo();
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        // The same field copy as in notifyDriverAccepted, with the same null and empty rules,
        // except that no VoIP account is copied. The booking status is not changed here.
        if (drvInfo != null) {
            book.setLiked(drvInfo.getLiked());
            book.setPlateNumber(drvInfo.getPlateNumber());
            book.setDriverFirstName(drvInfo.getFirstName());
            book.setDriverLastName(drvInfo.getLastName());
            book.setDriverAvatar(drvInfo.getAvatar());
            book.setDriverPhone(drvInfo.getPhone());
            book.setVehicleAvatar(drvInfo.getVehicleAvatar() + "?&amp;" + System.currentTimeMillis());
            book.setVhcPhone(drvInfo.getVhcPhone());
            book.setVehicleMakeName(drvInfo.getVehicleMakeName());
            book.setVehicleModelName(drvInfo.getVehicleModelName());
            book.setVehicleModeAndMake(String.join(" ", CollectionsKt.listOfNotNull(drvInfo.getVehicleMakeName(), drvInfo.getVehicleModelName())));
            book.setTravelMode(drvInfo.getTravelMode());
            CharSequence vhcColor = drvInfo.getVhcColor();
            if (!(vhcColor == null || vhcColor.length() == 0)) {
                book.setVhcColor(drvInfo.getVhcColor());
            }
            CharSequence evpNumber = drvInfo.getEvpNumber();
            if (!(evpNumber == null || evpNumber.length() == 0)) {
                book.setDriverEvpNumber(drvInfo.getEvpNumber());
            }
            CharSequence evpExpiryDate = drvInfo.getEvpExpiryDate();
            if (!(evpExpiryDate == null || evpExpiryDate.length() == 0)) {
                book.setDriverEvpExpiryDate(drvInfo.getEvpExpiryDate());
            }
            CharSequence fleetId = drvInfo.getFleetId();
            if (!(fleetId == null || fleetId.length() == 0)) {
                book.setFleetId(drvInfo.getFleetId());
            }
            CharSequence caseNumber = drvInfo.getCaseNumber();
            if (!(caseNumber == null || caseNumber.length() == 0)) {
                book.setCaseNumber(drvInfo.getCaseNumber());
            }
            CharSequence userId = drvInfo.getUserId();
            if (!(userId == null || userId.length() == 0)) {
                book.setDriverUserId(drvInfo.getUserId());
            }
            CharSequence fleetId2 = drvInfo.getFleetId();
            if (!(fleetId2 == null || fleetId2.length() == 0)) {
                book.setFleetId(drvInfo.getFleetId());
            }
            CharSequence vhcId = drvInfo.getVhcId();
            if (!(vhcId == null || vhcId.length() == 0)) {
                book.setVhcId(drvInfo.getVhcId());
            }
            CharSequence companyName = drvInfo.getCompanyName();
            if (!(companyName == null || companyName.length() == 0)) {
                book.setCompanyName(drvInfo.getCompanyName());
            }
            if (drvInfo.getRating() != null) {
                book.setRating(drvInfo.getRating());
            }
            if (drvInfo.getDestinations() != null) {
                book.setDestinations(drvInfo.getDestinations());
            }
            if (drvInfo.getAllowChatWhilePob() != null) {
                book.setAllowChatWhilePob(Intrinsics.areEqual(drvInfo.getAllowChatWhilePob(), Boolean.TRUE));
            }
        }
        appDataSource.updateBook(book);
        String message = context.getString(R.string.another_driver_accepted);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri….another_driver_accepted)");
        // The result is shown through the home notification rather than the booking notification
        // used by the other driver events.
        appNotifier.showHomeNotification(message, book);
    }

    public final void notifyDriverArrived(BookDriverArrivedResponse bookDriverArrivedResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        boolean updated;
        Intrinsics.checkNotNullParameter(bookDriverArrivedResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverArrivedResponse.Info info = bookDriverArrivedResponse.getInfo();
        String bookId;
        // The booking id comes from info when info exists, even if info's id is null; the
        // top-level id is used only when info is absent.
        if (info != null) {
            BookDriverArrivedResponse.Info currentInfo = bookDriverArrivedResponse.getInfo();
            bookId = currentInfo == null ? null : currentInfo.getBookId();
        } else {
            bookId = bookDriverArrivedResponse.getBookId();
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        // Chauffeur bookings also mark the matching pickup point. Other bookings only get their
        // status changed.
        if (book.isChauffeur()) {
            ArrayList<DoPoint> puPoints = book.getPuPoints();
            DoPoint doPoint = null;
            if (puPoints != null) {
                for (DoPoint point : puPoints) {
                    BookDriverArrivedResponse.Info currentInfo = bookDriverArrivedResponse.getInfo();
                    // Points are matched by order number with areEqual, which treats two nulls as
                    // equal. So when the response has no order, the first point with no order
                    // matches.
                    if (Intrinsics.areEqual(point.getOrder(), currentInfo == null ? null : currentInfo.getOrder())) {
                        doPoint = point;
                        break;
                    }
                }
            }
            if (doPoint != null) {
                doPoint.setStatus("arrived");
                ArrayList<DoPoint> puPoints2 = book.getPuPoints();
                if (puPoints2 != null) {
                    // The updated point is put back into the booking's pickup list through
                    // PointUtils.replacePoint before the booking is saved.
                    PointUtils.replacePoint(puPoints2, doPoint);
                }
            }
            book.setStatus(6);
            // The chauffeur path saves the whole booking because the pickup points changed as well
            // as the status.
            updated = appDataSource.updateBook(book);
        } else {
            book.setStatus(6);
            Intrinsics.checkNotNull(bookId);
            // checkNotNull throws if the id used for the lookup was null.
            updated = appDataSource.updateBookStatus(bookId, 6);
        }
        // The notification is shown only when the store reports that the save succeeded; a failed
        // write leaves the user unnotified.
        if (!updated) {
            return;
        }
        String message = context.getString(R.string.driver_arrived);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.driver_arrived)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyBuyerArrived(BookDriverArrivedBuyerResponse bookDriverArrivedBuyerResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDriverArrivedBuyerResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverArrivedBuyerResponse.Info info = bookDriverArrivedBuyerResponse.getInfo();
        if (info == null) {
            return;
        }
        String bookId = info.getBookId();
        if (bookId == null) {
            bookId = "";
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        // The stored status is set using the response's top-level booking id, while the lookup
        // used info's id. The whole booking, already at status 6, is then saved under its own id.
        appDataSource.updateBookStatus(bookDriverArrivedBuyerResponse.getBookId(), 6);
        book.setStatus(6);
        appDataSource.updateBook(book);
        String message = context.getString(R.string.driver_arrived_buyer);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.driver_arrived_buyer)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyMerchantArrived(BookDriverArrivedMerchantResponse bookDriverArrivedMerchantResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDriverArrivedMerchantResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverArrivedMerchantResponse.Info info = bookDriverArrivedMerchantResponse.getInfo();
        if (info == null) {
            return;
        }
        String bookId = info.getBookId();
        if (bookId == null) {
            bookId = "";
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        // Same pattern as the buyer and sender events, but with status 7: the status is written by
        // the top-level id, then the full booking is saved.
        appDataSource.updateBookStatus(bookDriverArrivedMerchantResponse.getBookId(), 7);
        book.setStatus(7);
        appDataSource.updateBook(book);
        String message = context.getString(R.string.driver_arrived_merchant);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri….driver_arrived_merchant)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyRecipientArrived(BookDriverArrivedRecipientResponse bookDriverArrivedRecipientResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDriverArrivedRecipientResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverArrivedRecipientResponse.Info info = bookDriverArrivedRecipientResponse.getInfo();
        // A missing info or info id leads to a lookup with "".
        String str = "";
        if (info != null) {
            String bookId = info.getBookId();
            if (bookId != null) {
                str = bookId;
            }
        }
        Booking book = appDataSource.getBook(str);
        if (book == null) {
            return;
        }
        DeliveryInfo deliveryInfo = book.getDeliveryInfo();
        DeliveryInfo.DeliveryParty arrivedRecipient = null;
        if (deliveryInfo != null) {
            ArrayList<DeliveryInfo.DeliveryParty> recipients = deliveryInfo.getRecipients();
            if (recipients != null) {
                for (DeliveryInfo.DeliveryParty recipient : recipients) {
                    BookDriverArrivedRecipientResponse.Info currentInfo = bookDriverArrivedRecipientResponse.getInfo();
                    // The recipient is matched by order number using areEqual, so a null order in
                    // both the recipient and the response also counts as a match.
                    if (Intrinsics.areEqual(recipient.getOrder(), currentInfo == null ? null : currentInfo.getOrder())) {
                        arrivedRecipient = recipient;
                        break;
                    }
                }
            }
        }
        if (arrivedRecipient != null) {
            // The recipient is marked before the time fields are chosen, so allRecipientArrived
            // below already sees this arrival.
            arrivedRecipient.setStatus("arrived");
        }
        BookDriverArrivedRecipientResponse.Info info2 = bookDriverArrivedRecipientResponse.getInfo();
        String time = info2 == null ? null : info2.getTime();
        DeliveryInfo deliveryInfo2 = book.getDeliveryInfo();
        // Throws if the booking has no delivery info. This is only reached after the recipient
        // search above, which tolerated a missing one.
        Intrinsics.checkNotNull(deliveryInfo2);
        ArrayList<DeliveryInfo.DeliveryParty> recipients2 = deliveryInfo2.getRecipients();
        Integer recipientCount = recipients2 == null ? null : recipients2.size();
        // Food bookings and single-recipient orders store the time as the first recipient's
        // arrival. With more recipients, the time goes to the second field only once
        // allRecipientArrived reports true; otherwise no time is stored.
        if (book.isFood()) {
            book.setArrivedRecipient1Time(time);
        } else if (recipientCount != null && recipientCount.intValue() == 1) {
            book.setArrivedRecipient1Time(time);
        } else if (book.allRecipientArrived()) {
            book.setArrivedRecipient2Time(time);
        }
        // As in the other arrival handlers, status 8 is written by the top-level id before the
        // full booking is saved.
        appDataSource.updateBookStatus(bookDriverArrivedRecipientResponse.getBookId(), 8);
        book.setStatus(8);
        appDataSource.updateBook(book);
        String message = context.getString(R.string.driver_arrived_recipient);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…driver_arrived_recipient)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifySenderArrived(BookDriverArrivedSenderResponse bookDriverArrivedSenderResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDriverArrivedSenderResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverArrivedSenderResponse.Info info = bookDriverArrivedSenderResponse.getInfo();
        if (info == null) {
            return;
        }
        String bookId = info.getBookId();
        if (bookId == null) {
            bookId = "";
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        // Status 6 is written by the top-level id, then the full booking is saved under its own
        // id.
        appDataSource.updateBookStatus(bookDriverArrivedSenderResponse.getBookId(), 6);
        book.setStatus(6);
        appDataSource.updateBook(book);
        String message = context.getString(R.string.driver_arrived_sender);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.driver_arrived_sender)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyIntercityCanceled(TripCancelResponse tripCancelResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(tripCancelResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        TripCancelResponse.Info info = tripCancelResponse.getInfo();
        if (info == null) {
            return;
        }
        Booking book = appDataSource.getBook(info.getBookId());
        if (book == null) {
            return;
        }
        IntercityInfo intercityInfo = book.getIntercityInfo();
        if (intercityInfo != null) {
            // The intercity status is reset to 0 and the booking is saved at status 5, even when
            // it has no intercity info.
            intercityInfo.setStatus(0);
        }
        book.setStatus(5); // confirmed (the reservation stands again)
        appDataSource.updateBook(book);
        IntercityInfo intercityInfo2 = book.getIntercityInfo();
        if (intercityInfo2 == null) {
            // Without intercity info the booking is still saved, but no notification is shown.
            return;
        }
        String routeFromZone = intercityInfo2.getRouteFromZone();
        if (routeFromZone == null) {
            routeFromZone = "";
        }
        String routeToZone = intercityInfo2.getRouteToZone();
        // Missing zone names are shown as empty strings in the canceled_trip text.
        String message = context.getString(R.string.canceled_trip, routeFromZone, routeToZone != null ? routeToZone : "");
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…celed_trip, zone1, zone2)");
        appNotifier.showBookUpdateNotification(book, message);
    }

    public final void notifyBookingCanceled(BookCancelResponse bookCancelResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        String message;
        Intrinsics.checkNotNullParameter(bookCancelResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookCancelResponse.Info info = bookCancelResponse.getInfo();
        if (info == null) {
            return;
        }
        Booking book = appDataSource.getBook(info.getBookId());
        if (book == null) {
            return;
        }
        String bookId = info.getBookId();
        // The booking and its calendar event are removed before the receipt is checked. A
        // cancellation without ticket details therefore removes everything but shows no
        // notification.
        appDataSource.deleteBook(bookId);
        removeCalendarReminder(context, bookId);
        BookingReceipt ticketDetail = info.getTicketDetail();
        if (ticketDetail == null) {
            return;
        }
        // The receipt is filled with addresses and driver details from the booking object read
        // before deletion, which is still in memory.
        ticketDetail.setDeliveryInfo(info.getDeliveryInfo());
        Location2 pickup = book.getPickup();
        // A stored booking without a pickup location makes checkNotNull throw, after the booking
        // was already deleted.
        Intrinsics.checkNotNull(pickup);
        String address = AddressUtilsKt.address(pickup);
        ticketDetail.setPickup(address);
        Location2 destination = book.getDestination();
        if (destination != null) {
            ticketDetail.setDestination(AddressUtilsKt.address(destination));
        }
        List<Location2> extraDestinations = book.getExtraDestinations();
        if (extraDestinations != null) {
            // Each extra destination becomes a Destination carrying only its address text.
            ArrayList<Destination> destinations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(extraDestinations, 10));
            for (Location2 location2 : extraDestinations) {
                destinations.add(new Destination(location2.getAddress(), null, null, 6, null));
            }
            ticketDetail.setExtraDestination(destinations);
        }
        CharSequence driverFirstName = book.getDriverFirstName();
        String driverName;
        // An empty or null first name is used as the display name unchanged. Otherwise first and
        // last names are joined with a space.
        if (driverFirstName == null || driverFirstName.length() == 0) {
            driverName = book.getDriverFirstName();
        } else {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            driverName = String.format("%s %s", Arrays.copyOf(new Object[]{book.getDriverFirstName(), book.getDriverLastName()}, 2));
            Intrinsics.checkNotNullExpressionValue(driverName, "format(format, *args)");
        }
        ticketDetail.setDriverFirstName(book.getDriverFirstName());
        ticketDetail.setDriverLastName(book.getDriverLastName());
        ticketDetail.setDriverName(driverName);
        ticketDetail.setCanceller(info.getCanceller());
        ticketDetail.setTransactionStatus("canceled");
        // The canceller is lowercased with the US locale, so "Driver" and "DRIVER" match "driver"
        // whatever the device language.
        String canceller = info.getCanceller();
        String lowerCase;
        if (canceller == null) {
            lowerCase = null;
        } else {
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            lowerCase = canceller.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
        }
        // Each known canceller sets its text and jumps past the end of this block, skipping the
        // paidBy and charge handling. A null or unknown canceller falls through to that handling.
        // For example, "operator" gives book_canceled and leaves the receipt's fees untouched.
        resolveMessage:
        {
            if (lowerCase != null) {
                switch (lowerCase) {
                    case "corpad":
                        message = context.getString(R.string.booking_canceled_by_corpadmin, bookId, address);
                        break resolveMessage;
                    case "driver":
                        message = context.getString(R.string.book_canceled_by_driver, bookId, address);
                        break resolveMessage;
                    // "timeout" and "webbooking" share the book_canceled_by_wb text.
                    case "timeout":
                        message = context.getString(R.string.book_canceled_by_wb, bookId, address);
                        break resolveMessage;
                    case "webbooking":
                        message = context.getString(R.string.book_canceled_by_wb, bookId, address);
                        break resolveMessage;
                    case "merchant":
                        message = context.getString(R.string.merchant_reject_order_pax);
                        break resolveMessage;
                    case "operator":
                        message = context.getString(R.string.book_canceled);
                        break resolveMessage;
                    case "cc":
                        // The same canceller text depends on the receipt: delivery receipts get
                        // order_canceled_by_cc and others get booking_canceled_by_cc.
                        message = ticketDetail.getDelivery() ? context.getString(R.string.order_canceled_by_cc, bookId, address) : context.getString(R.string.booking_canceled_by_cc, bookId, address);
                        break resolveMessage;
                    case "api":
                        message = context.getString(R.string.booking_canceled_by_api, bookId, address);
                        break resolveMessage;
                    case "dmc":
                        message = context.getString(R.string.booking_canceled_by_dmc, bookId, address);
                        break resolveMessage;
                    default:
                        break;
                }
            }
            // Reached only for a null or unrecognized canceller; such receipts are marked as paid
            // by "driver".
            ticketDetail.setPaidBy("driver");
            if (info.getCharge()) {
                ticketDetail.setTechFee(info.getTechFee());
                // Subtotal and fare are both the total minus the tech fee. For example, a total of
                // 10.0 and a tech fee of 1.5 give 8.5 for each.
                ticketDetail.setSubTotal(ticketDetail.getTotal() - ticketDetail.getTechFee());
                ticketDetail.setFare(ticketDetail.getTotal() - ticketDetail.getTechFee());
                PriceFormatter formatUtils = PriceFormatter.instance;
                String currencyISO = ticketDetail.getCurrencyISO();
                // A charged cancellation needs a currency code on the receipt; checkNotNull throws
                // otherwise.
                Intrinsics.checkNotNull(currencyISO);
                message = context.getString(R.string.confirm_cancel_book_charge, formatUtils.formatCurrency(currencyISO, ticketDetail.getTotal()));
            } else {
                message = context.getString(R.string.booking_cancel);
            }
        }
        Intrinsics.checkNotNullExpressionValue(message, "when (info.canceller?.lo…}\n            }\n        }");
        appNotifier.showReceiptActivityNotification(ticketDetail, message);
        AnalyticsTracker companion = AnalyticsTracker.Companion.getInstance();
        if (companion == null) {
            return;
        }
        // Logs the id from info after the notification has been shown.
        companion.logNotification(bookId);
    }

    public final void notifyPaymentFailed(RequestChangeMethodResponse paymentData, AppDataSource appDataSource, AppNotifier appNotifier, Context context, boolean inForeground) {
        Intrinsics.checkNotNullParameter(paymentData, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        // A payment failure for a booking missing from the store is ignored.
        Booking book = appDataSource.getBook(paymentData.getBookId());
        if (book == null) {
            return;
        }
        String message;
        int returnCode = paymentData.getReturnCode();
        // Return codes map to texts as follows: 113 depends on the client secret; 201 gives
        // tng_payment_fail; 515 gives pre_auth_pax_error with both amounts; 519 gives
        // warning_wallet_balance; 544 and 546 give complete_payment_with_wallet; 527 gives
        // error_527; 528 gives card_auth_required; 543 gives the e-wallet extra-amount text. Any
        // other code gives error_complete_payment.
        if (returnCode != 113) {
            if (returnCode != 201) {
                if (returnCode != 515) {
                    if (returnCode != 519) {
                        if (returnCode != 546) {
                            if (returnCode == 527) {
                                message = context.getString(R.string.error_527);
                            } else if (returnCode == 528) {
                                message = context.getString(R.string.card_auth_required, book.getBookId());
                            } else if (returnCode == 543) {
                                message = context.getString(R.string.error_pay_extra_amount_by_ewallet, paymentData.getPreAuthAmount(), paymentData.getTotalAmount());
                            } else if (returnCode != 544) {
                                message = context.getString(R.string.error_complete_payment);
                            } else {
                                message = context.getString(R.string.complete_payment_with_wallet);
                            }
                        } else {
                            message = context.getString(R.string.complete_payment_with_wallet);
                        }
                    } else {
                        message = context.getString(R.string.warning_wallet_balance);
                    }
                } else {
                    message = context.getString(R.string.pre_auth_pax_error, paymentData.getPreAuthAmount(), paymentData.getTotalAmount());
                }
            } else {
                message = context.getString(R.string.tng_payment_fail);
            }
        } else {
            // For code 113, a non-empty client secret gives the card_auth_required text with the
            // booking id. A missing or empty one gives driver_payment_fail.
            CharSequence clientSecret = paymentData.getClientSecret();
            if (clientSecret == null || clientSecret.length() == 0) {
                message = context.getString(R.string.driver_payment_fail);
            } else {
                message = context.getString(R.string.card_auth_required, book.getBookId());
            }
        }
        Intrinsics.checkNotNullExpressionValue(message, "when (response.returnCod…mplete_payment)\n        }");
        // The chosen text is also written into the response's msg before the response goes to the
        // notifier.
        paymentData.setMsg(message);
        appNotifier.showPaymentCompletedNotification(book, message, inForeground, paymentData);
    }

    public final void notifyCashCollected(BookDriverCollectedCashResponse bookDriverCollectedCashResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDriverCollectedCashResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverCollectedCashResponse.Info info = bookDriverCollectedCashResponse.getInfo();
        if (info == null) {
            return;
        }
        String bookId = info.getBookId();
        if (bookId == null) {
            bookId = "";
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        // Cash collection moves the booking to status 7: first by the top-level id, then by saving
        // the whole booking.
        appDataSource.updateBookStatus(bookDriverCollectedCashResponse.getBookId(), 7);
        book.setStatus(7);
        appDataSource.updateBook(book);
        String message = context.getString(R.string.driver_collected_cash);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.driver_collected_cash)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyGoodsCollected(BookDriverCollectGoodsResponse bookDriverCollectGoodsResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDriverCollectGoodsResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDriverCollectGoodsResponse.Info info = bookDriverCollectGoodsResponse.getInfo();
        if (info == null) {
            return;
        }
        String bookId = info.getBookId();
        if (bookId == null) {
            bookId = "";
        }
        Booking book = appDataSource.getBook(bookId);
        if (book == null) {
            return;
        }
        BookDriverCollectGoodsResponse.Info info2 = bookDriverCollectGoodsResponse.getInfo();
        String time = info2 == null ? null : info2.getTime();
        // Only food bookings record the goods-collection time.
        if (book.isFood()) {
            book.setBookedRecipientTime(time);
        }
        DeliveryInfo deliveryInfo = book.getDeliveryInfo();
        if (deliveryInfo != null) {
            ArrayList<DeliveryInfo.DeliveryParty> recipients = deliveryInfo.getRecipients();
            if (recipients != null) {
                // Every recipient is marked "booked", not only a matching one.
                Iterator<DeliveryInfo.DeliveryParty> iterator = recipients.iterator();
                while (iterator.hasNext()) {
                    iterator.next().setStatus("booked");
                }
            }
        }
        // Status 8 is written by the top-level id, then the full booking with its recipient
        // changes is saved.
        appDataSource.updateBookStatus(bookDriverCollectGoodsResponse.getBookId(), 8);
        book.setStatus(8);
        appDataSource.updateBook(book);
        String message = context.getString(R.string.driver_collected_goods);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.driver_collected_goods)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyBookingCompleted(BookCompletedResponse bookCompletedResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context, boolean inForeground) {
        Intrinsics.checkNotNullParameter(bookCompletedResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        // The store's cleanup runs first whenever it is needed, even if this event then ends early
        // for lack of a ticket.
        if (appDataSource.needsCleanup()) {
            appDataSource.cleanup();
        }
        BookCompletedResponse.BookingInfo info = bookCompletedResponse.getInfo();
        Integer paymentBy = null;
        BookingReceipt ticket = info == null ? null : info.getTicket();
        // A completion without ticket data is ignored, and the stored booking is kept.
        if (ticket == null) {
            return;
        }
        BookCompletedResponse.BookingInfo info1 = bookCompletedResponse.getInfo();
        ticket.setAvatar(info1 == null ? null : info1.getAvatar());
        String bookId = ticket.getBookId();
        Intrinsics.checkNotNull(bookId);
        // The notifier gets a new Booking holding only the id, not the stored one, which is
        // deleted on the next line.
        Booking book = new Booking(bookId);
        appDataSource.deleteBook(bookId);
        String message;
        // Delivery receipts and ride receipts use separate text sets, and in each a pending
        // payment is checked first.
        if (ticket.getDelivery()) {
            if (ticket.isPending()) {
                message = context.getString(R.string.order_payment_pending_pax, bookId);
            } else {
                BookCompletedResponse.BookingInfo info2 = bookCompletedResponse.getInfo();
                if (info2 != null) {
                    paymentBy = info2.getPaymentBy();
                }
                // A paymentBy of 0 gives order_completed_by_cc; a null or any other value gives
                // the plain order_completed text.
                if (paymentBy == null || paymentBy.intValue() != 0) {
                    message = context.getString(R.string.order_completed);
                } else {
                    message = context.getString(R.string.order_completed_by_cc, bookId);
                }
            }
        } else if (ticket.isPending()) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String template = context.getString(R.string.book_payment_pending_pax);
            Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.stri…book_payment_pending_pax)");
            message = String.format(template, Arrays.copyOf(new Object[]{bookId}, 1));
            Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
        } else {
            BookCompletedResponse.BookingInfo info2 = bookCompletedResponse.getInfo();
            Integer completedPaymentBy;
            // payment by 0 means the booking was completed by the call center
            boolean completedByCc = info2 != null && (completedPaymentBy = info2.getPaymentBy()) != null && completedPaymentBy.intValue() == 0;
            if (completedByCc) {
                message = context.getString(R.string.booking_completed_by_cc);
            } else if (ticket.getChangedAmount() > 0.0d) {
                appDataSource.setHasExcessAmount(true);
                message = context.getString(R.string.inform_excess_pax, PriceFormatter.instance.formatCurrency(ticket.getCurrencyISO(), ticket.getChangedAmount()));
            } else if (ticket.getTransferredAmount() > 0.0d) {
                appDataSource.setHasExcessAmount(true);
                message = context.getString(R.string.inform_excess_pax, PriceFormatter.instance.formatCurrency(ticket.getCurrencyISO(), ticket.getTransferredAmount()));
            } else {
                message = context.getString(R.string.book_completed);
            }
        }
        Intrinsics.checkNotNullExpressionValue(message, "when {\n            recei…}\n            }\n        }");
        appNotifier.showBookCompletedNotification(book, ticket, message, inForeground);
        AnalyticsTracker companion = AnalyticsTracker.Companion.getInstance();
        if (companion == null) {
            return;
        }
        // Logs the receipt's booking id once the notification has been shown.
        companion.logNotification(bookId);
    }

    public final void notifyOrderDelivered(BookDeliveredResponse bookDeliveredResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDeliveredResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDeliveredResponse.Info info = bookDeliveredResponse.getInfo();
        String str = "";
        if (info != null) {
            String bookId = info.getBookId();
            if (bookId != null) {
                str = bookId;
            }
        }
        // A missing info or id leads to a lookup with "".
        Booking book = appDataSource.getBook(str);
        if (book == null) {
            return;
        }
        DeliveryInfo deliveryInfo = book.getDeliveryInfo();
        DeliveryInfo.DeliveryParty deliveryParty = null;
        if (deliveryInfo != null) {
            ArrayList<DeliveryInfo.DeliveryParty> recipients = deliveryInfo.getRecipients();
            if (recipients != null) {
                for (DeliveryInfo.DeliveryParty recipient : recipients) {
                    BookDeliveredResponse.Info currentInfo = bookDeliveredResponse.getInfo();
                    // Only the recipient whose order number equals the response's is marked
                    // "delivered"; if none matches, the status change still happens.
                    if (Intrinsics.areEqual(recipient.getOrder(), currentInfo == null ? null : currentInfo.getOrder())) {
                        deliveryParty = recipient;
                        break;
                    }
                }
            }
        }
        if (deliveryParty != null) {
            deliveryParty.setStatus("delivered");
        }
        // Status 8 is written by the top-level id, then the full booking is saved.
        appDataSource.updateBookStatus(bookDeliveredResponse.getBookId(), 8);
        book.setStatus(8);
        appDataSource.updateBook(book);
        String message = context.getString(R.string.driver_delivered);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.driver_delivered)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyDispatchTimeout(BookDispatchTimeOutResponse bookDispatchTimeOutResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookDispatchTimeOutResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookDispatchTimeOutResponse.Info info = bookDispatchTimeOutResponse.getInfo();
        String str = "";
        if (info != null) {
            String bookId = info.getBookId();
            if (bookId != null) {
                str = bookId;
            }
        }
        Booking book = appDataSource.getBook(str);
        if (book == null) {
            return;
        }
        String bookId2 = book.getBookId();
        Intrinsics.checkNotNull(bookId2);
        // The dispatch timeout is saved in the store by the stored booking's id. The
        // stopped-dispatch FALSE below is set only on the object passed to the notifier and is not
        // saved here.
        appDataSource.updateDispatchTimeout(bookId2, true);
        book.setStoppedDispatch(Boolean.FALSE);
        String message = context.getString(R.string.timeout_dispatch);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.timeout_dispatch)");
        appNotifier.showBookTimeoutNotification(book, message);
    }

    public final void notifyDriverTopUpForPax(DriverTopUpForPaxModel driverTopUpForPaxModel, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(driverTopUpForPaxModel, "response");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        DriverTopUpForPaxModel.Info info = driverTopUpForPaxModel.getInfo();
        if (info == null) {
            return;
        }
        PriceFormatter formatUtils = PriceFormatter.instance;
        String currencyISO = info.getCurrencyISO();
        // A missing changed amount is shown as 0.0 formatted in the given currency.
        Double changedAmount = info.getChangedAmount();
        String message = context.getString(R.string.driver_top_up_for_pax_by_wallet,
                formatUtils.formatCurrency(currencyISO, changedAmount == null ? 0.0d : changedAmount.doubleValue()));
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(\n     …dAmount ?: 0.0)\n        )");
        appNotifier.showWalletMessage(message);
    }

    public final void notifyBookingEdited(BookUpdateResponse bookUpdateResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        Intrinsics.checkNotNullParameter(bookUpdateResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookUpdateResponse.Info info = bookUpdateResponse.getInfo();
        if (info == null) {
            return;
        }
        Booking book = appDataSource.getBook(info.getBookId());
        if (book == null) {
            return;
        }
        Booking dt = info.getDt();
        // Without the edited booking data the event ends with nothing saved and no notification.
        if (dt == null) {
            return;
        }
        // The merge keeps stored values unless the edit carries a usable one. Null objects, null
        // or empty strings, empty delivery lists and a payment type of 0 all leave the stored
        // value in place.
        List<Location2> extraDestinations = dt.getExtraDestinations();
        if (extraDestinations != null) {
            book.setExtraDestinations(extraDestinations);
        }
        Location2 destination = dt.getDestination();
        // A location replaces the stored one only when it has geo data. A location with an address
        // but no geo is ignored.
        if ((destination == null ? null : destination.getGeo()) != null) {
            book.setDestination(destination);
        }
        Location2 pickup = dt.getPickup();
        if ((pickup == null ? null : pickup.getGeo()) != null) {
            book.setPickup(pickup);
        }
        CharSequence vehicleTypeRequest = dt.getVehicleTypeRequest();
        if (!(vehicleTypeRequest == null || vehicleTypeRequest.length() == 0)) {
            book.setVehicleTypeRequest(dt.getVehicleTypeRequest());
        }
        CharSequence note = dt.getNote();
        if (!(note == null || note.length() == 0)) {
            book.setNote(dt.getNote());
        }
        CharSequence vehicleType = dt.getVehicleType();
        if (!(vehicleType == null || vehicleType.length() == 0)) {
            book.setVehicleType(dt.getVehicleType());
        }
        if (dt.getStoppedDispatch() != null) {
            book.setStoppedDispatch(dt.getStoppedDispatch());
        }
        CharSequence pickUpTime = dt.getPickUpTime();
        if (!(pickUpTime == null || pickUpTime.length() == 0)) {
            book.setPickUpTime(dt.getPickUpTime());
        }
        if (dt.getTip() != null) {
            book.setTip(dt.getTip());
        }
        if (dt.getPromoInfo() != null) {
            book.setPromoInfo(dt.getPromoInfo());
        }
        if (dt.getBookAddServices() != null) {
            book.setBookAddServices(dt.getBookAddServices());
        }
        // Payment type is a primitive, so 0 counts as not sent. For example, an edit with payment
        // type 0 keeps the stored type.
        if (dt.getPaymentType() != 0) {
            book.setPaymentType(dt.getPaymentType());
        }
        if (dt.getPaxNumber() != null) {
            book.setPaxNumber(dt.getPaxNumber());
        }
        if (dt.getLuggageNumber() != null) {
            book.setLuggageNumber(dt.getLuggageNumber());
        }
        BookEta bookETA = dt.getBookETA();
        if (bookETA != null) {
            book.setBookETA(bookETA);
        }
        if (dt.getPuPoints() != null) {
            book.setPuPoints(dt.getPuPoints());
        }
        if (dt.getDoPoints() != null) {
            book.setDoPoints(dt.getDoPoints());
        }
        // Delivery info is merged part by part into the stored object, or into a new one when none
        // exists. Pickup, the non-empty merchant and recipient lists, and the cash-on-delivery
        // flag each replace only their own part.
        if (dt.getDeliveryInfo() != null) {
            DeliveryInfo deliveryInfo = book.getDeliveryInfo();
            if (deliveryInfo == null) {
                deliveryInfo = new DeliveryInfo();
            }
            DeliveryInfo deliveryInfo2 = dt.getDeliveryInfo();
            DeliveryInfo.DeliveryParty pickup2 = deliveryInfo2 == null ? null : deliveryInfo2.getPickup();
            if (pickup2 != null) {
                deliveryInfo.setPickup(pickup2);
            }
            DeliveryInfo deliveryInfo3 = dt.getDeliveryInfo();
            ArrayList<DeliveryInfo.DeliveryParty> merchants = deliveryInfo3 == null ? null : deliveryInfo3.getMerchants();
            if (!(merchants == null || merchants.isEmpty())) {
                deliveryInfo.setMerchants(merchants);
            }
            DeliveryInfo deliveryInfo4 = dt.getDeliveryInfo();
            ArrayList<DeliveryInfo.DeliveryParty> recipients = deliveryInfo4 == null ? null : deliveryInfo4.getRecipients();
            if (!(recipients == null || recipients.isEmpty())) {
                deliveryInfo.setRecipients(recipients);
            }
            DeliveryInfo deliveryInfo5 = dt.getDeliveryInfo();
            Boolean cashOnDelivery = deliveryInfo5 == null ? null : deliveryInfo5.getCashOnDelivery();
            if (cashOnDelivery != null) {
                deliveryInfo.setCashOnDelivery(cashOnDelivery);
            }
            book.setDeliveryInfo(deliveryInfo);
        }
        if (dt.isMultiPoints() != null) {
            book.setMultiPoints(dt.isMultiPoints());
        }
        // Instructions are merged the same way: content and images are each replaced only when
        // present, and other stored instruction data is kept.
        Instructions instructions = dt.getInstructions();
        if (instructions != null) {
            Instructions instructions2 = book.getInstructions();
            if (instructions2 == null) {
                instructions2 = new Instructions();
            }
            if (instructions.getContent() != null) {
                instructions2.setContent(instructions.getContent());
            }
            if (instructions.getImages() != null) {
                instructions2.setImages(instructions.getImages());
            }
            book.setInstructions(instructions2);
        }
        CharSequence walletName = dt.getWalletName();
        if (!(walletName == null || walletName.length() == 0)) {
            book.setWalletName(dt.getWalletName());
        }
        CharSequence iconUrl = dt.getIconUrl();
        if (!(iconUrl == null || iconUrl.length() == 0)) {
            book.setIconUrl(dt.getIconUrl());
        }
        CharSequence localToken = dt.getLocalToken();
        if (!(localToken == null || localToken.length() == 0)) {
            book.setLocalToken(dt.getLocalToken());
        }
        CharSequence crossToken = dt.getCrossToken();
        if (!(crossToken == null || crossToken.length() == 0)) {
            book.setCrossToken(dt.getCrossToken());
        }
        CharSequence gateway = dt.getGateway();
        if (!(gateway == null || gateway.length() == 0)) {
            book.setGateway(dt.getGateway());
        }
        CharSequence cardMask = dt.getCardMask();
        if (!(cardMask == null || cardMask.length() == 0)) {
            book.setCardMask(dt.getCardMask());
        }
        CharSequence cardType = dt.getCardType();
        if (!(cardType == null || cardType.length() == 0)) {
            book.setCardType(dt.getCardType());
        }
        CharSequence cardHolder = dt.getCardHolder();
        if (!(cardHolder == null || cardHolder.length() == 0)) {
            book.setCardHolder(dt.getCardHolder());
        }
        // All merged fields are saved at once, before the booking_edited_by_cc notification
        // carrying info's booking id.
        appDataSource.updateBook(book);
        String message = context.getString(R.string.booking_edited_by_cc, info.getBookId());
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…dited_by_cc, info.bookId)");
        appNotifier.showBookUpdateNotification(book, message);
    }

    public final void notifyIncident(BookIncidentResponse bookIncidentResponse, AppDataSource appDataSource, AppNotifier appNotifier, Context context) {
        String message;
        Intrinsics.checkNotNullParameter(bookIncidentResponse, "response");
        Intrinsics.checkNotNullParameter(appDataSource, "dbSource");
        Intrinsics.checkNotNullParameter(appNotifier, "notification");
        Intrinsics.checkNotNullParameter(context, "context");
        BookIncidentResponse.Info info = bookIncidentResponse.getInfo();
        if (info == null) {
            return;
        }
        Booking book = appDataSource.getBook(info.getBookId());
        if (book == null) {
            return;
        }
        String bookId = book.getBookId();
        Intrinsics.checkNotNull(bookId);
        // The booking is deleted first. The in-memory copy is still used to choose the text and is
        // passed to the notifier.
        appDataSource.deleteBook(bookId);
        // Delivery bookings get order_incident with the booking id; other bookings get the fixed
        // booking_incident text.
        if (book.isDelivery()) {
            String orderBookId = book.getBookId();
            Intrinsics.checkNotNull(orderBookId);
            message = context.getString(R.string.order_incident, orderBookId);
        } else {
            message = context.getString(R.string.booking_incident);
        }
        Intrinsics.checkNotNullExpressionValue(message, "if (book.isDelivery()) {…oking_incident)\n        }");
        appNotifier.showBookCancelledNotification(book, message);
        AnalyticsTracker companion = AnalyticsTracker.Companion.getInstance();
        if (companion == null) {
            return;
        }
        // Logs info's booking id after the cancellation notification has been shown.
        companion.logNotification(info.getBookId());
    }
}
