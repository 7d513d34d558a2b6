/*
 * Binds a list of bookings, grouped under day headers, to row and header views.
 * BookingViewHolder.bind sets the fields every booking shares: order id, price and service icon.
 * It then resets the optional views and hands off to bindDelivery, bindTransport or bindIntercity,
 * depending on the booking's kind. Headers come from getHeaderId, which hashes the formatted
 * pickup day, and from HeaderViewHolder.bind, which writes that day and a today or tomorrow label.
 * refreshBook updates or reinserts one booking according to its update status, and the shared
 * HomeViewModel feeds icons, URLs, zone, retry count and payment or trip state into every bind.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gojo.customer.R;
import com.mivitra.lib.ui.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.DeliveryInfo.DeliveryParty;

/**
 * Both holder types extend BaseViewHolder, so bindItem and onBindViewHolder pass the item at a
 * position to the same bind(Object) entry point. Each holder casts the item itself.
 */
public final class BookingAdapter extends BaseListAdapter<Booking, BaseViewHolder> implements HeaderAdapter<BaseViewHolder> {
    /**
     * Read on every row bind for trip-in-progress state, base URL, service icons, service zone,
     * retry count and pending payment. Changes in it show up only after rows are rebound.
     */
    public final HomeViewModel presenter;

    /**
     * Called with the Booking captured when the row was last bound, not with whatever item now
     * sits at that position.
     */
    public final Function1<Booking, kotlin.Unit> onItemClick;

    public BookingAdapter(HomeViewModel presenter, Function1<? super Booking, kotlin.Unit> onItemClick) {
        this.presenter = presenter;

        // A callback typed for any supertype of Booking is narrowed here. It is only ever invoked
        // with the bound Booking.
        this.onItemClick = (Function1<Booking, kotlin.Unit>) onItemClick;
    }

    /**
     * Gives the same count as getItemCount, under the name this overridden method requires.
     */
    @Override
    public int getItemCount2() {
        return getItemCount();
    }

    @Override
    public long getHeaderId(int position) {
        // Position -1 gets its own id of -1 and never reaches getItem, so no item lookup runs with
        // a negative index.
        if (position == -1) {
            return -1L;
        }
        Booking book = getItem(position);
        String time = book.getPickUpTime();
        // A book without a pickup time is grouped under the day built from DateTime.now(UTC).
        // HeaderViewHolder.bind uses the same fallback, so the header text matches the id.
        if (time == null) {
            time = DateTime.now(DateTimeZone.UTC).toDate().toString();
        }
        // Rows share a header when their pickup times format to the same day string. For example,
        // two pickups on the same day give equal strings, equal hash codes and one header above
        // both rows.
        return DateFormatter.instance.formatDay(time).hashCode();
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // Same path as onBindViewHolder: the item is handed to the holder's bind, which decides
        // how to show it.
        holder.bind(getItem(position));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false so the list can attach the header view itself.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every regular row is a BookingViewHolder.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bookings_item, parent, false);
        return new BookingViewHolder(itemView);
    }

    /**
     * Takes the position before replaceItem runs, and every branch below uses that earlier
     * position. For example, a book with status -6 found at index 3 is added back at 3, and one
     * not found is added at 0.
     */
    public final void refreshBook(Booking book) {
        int pos = getPosition(book);
        replaceItem(book);
        // Status -2 adds the book at the top only when it was not already in the list (pos == -1),
        // so a known book is not added a second time.
        if (book.getUpdateStatus() == -2) {
            if (pos == -1) {
                addItem(0, book);
            }
        } else if (book.getUpdateStatus() == -1) {
            //the ended book (its id only) leaves the list
        } else if (book.getUpdateStatus() == -6) {
            // Status -6 always ends with an addItem call, at the old index when the book was
            // present and at index 0 otherwise.
            if (pos > -1) {
                addItem(pos, book);
            } else {
                addItem(0, book);
            }
        } else {
            // Any other status re-adds the book only at its old index, and only when it was
            // present and its status is not -5. Statuses -5 and absent books get no addItem call.
            if (pos > -1 && book.getUpdateStatus() != -5) {
                addItem(pos, book);
            }
        }
    }

    public static final class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object any) {
            View itemView = this.itemView;
            String time;
            // Anything that is not a Booking, or a Booking without a pickup time, is labelled with
            // the current UTC day, the same fallback getHeaderId uses.
            if (any instanceof Booking) {
                time = ((Booking) any).getPickUpTime();
                if (time == null) {
                    time = DateTime.now(DateTimeZone.UTC).toDate().toString();
                }
            } else {
                time = DateTime.now(DateTimeZone.UTC).toDate().toString();
            }
            ((TextView) itemView.findViewById(ViewIds.title_text)).setText(DateFormatter.instance.formatDay(time));
            // calNow starts as the current local time and calBook as the parsed pickup instant, so
            // the today and tomorrow checks compare calendar fields in the device zone.
            Calendar calNow = Calendar.getInstance();
            Calendar calBook = Calendar.getInstance();
            calBook.setTimeInMillis(DateFormatter.instance.parseDate(time).getTime());
            // Today's day, month and year are saved before calNow is moved forward, because the
            // today check below needs them after calNow has become tomorrow.
            int todayDayOfMonth = calNow.get(Calendar.DAY_OF_MONTH);
            int currentMonth = calNow.get(Calendar.MONTH);
            int currentYear = calNow.get(Calendar.YEAR);
            // Adding one to DATE on a lenient Calendar rolls over month and year. For example, 31
            // January becomes 1 February, which is why the tomorrow check reads MONTH and YEAR
            // from calNow after this shift.
            calNow.set(Calendar.DATE, calNow.get(Calendar.DATE) + 1);
            int tomorrowDayOfMonth = calNow.get(Calendar.DAY_OF_MONTH);
            // Shown first because only the final else hides it; a reused header that hid the label
            // for an earlier day gets it back.
            AppUtilsKt.showView(((TextView) itemView.findViewById(ViewIds.title_text_date)));
            // The day of the month, the month and the year are compared.
            if (todayDayOfMonth == calBook.get(Calendar.DAY_OF_MONTH) && currentMonth == calBook.get(Calendar.MONTH) && currentYear == calBook.get(Calendar.YEAR)) {
                ((TextView) itemView.findViewById(ViewIds.title_text_date)).setText(itemView.getContext().getString(R.string.today));
            } else if (tomorrowDayOfMonth == calBook.get(Calendar.DAY_OF_MONTH) && calNow.get(Calendar.MONTH) == calBook.get(Calendar.MONTH) && calNow.get(Calendar.YEAR) == calBook.get(Calendar.YEAR)) {
                ((TextView) itemView.findViewById(ViewIds.title_text_date)).setText(itemView.getContext().getString(R.string.tomorrow));
            } else {
                // Pickups that are neither today nor tomorrow show only the formatted day from
                // title_text.
                AppUtilsKt.hideView(((TextView) itemView.findViewById(ViewIds.title_text_date)));
            }
        }
    }

    public final class BookingViewHolder extends BaseViewHolder {
        public final View rootView;

        public BookingViewHolder(View view) {
            super(view);
            this.rootView = view;
        }

        @SuppressLint("NewApi")
        @Override
        public void bind(Object any) {
            // Every item bound by this holder is treated as a Booking; the cast fails for anything
            // else.
            final Booking book = (Booking) any;
            View itemView = this.itemView;
            Number futurePayment = null;

            ((TextView) itemView.findViewById(ViewIds.tvOrderId)).setText(String.format("#%s", book.getBookId()));

            // Pricing type 1 shows the sell price from the ETA and every other type shows the ETA
            // fare. A missing ETA leaves futurePayment null.
            if (book.getPricingType() == 1) {
                BookEta bookEta = book.getBookETA();
                if (bookEta != null) {
                    futurePayment = bookEta.getQupSellPrice();
                }
            } else {
                BookEta bookEta = book.getBookETA();
                if (bookEta != null) {
                    futurePayment = bookEta.getEtaFare();
                }
            }
            //hide price if trip in progress and traveler type is 1
            if (presenter.isTripInProgress() && book.getTravelerType() == 1) {
                // The amount view is hidden only while the presenter reports a trip in progress
                // and this booking has traveler type 1. Otherwise it is shown again, which also
                // undoes a hide left from an earlier bind.
                TextView textView = itemView.findViewById(ViewIds.tvAmount);
                AppUtilsKt.hideView(textView);
            } else {
                AppUtilsKt.showView(((TextView) itemView.findViewById(ViewIds.tvAmount)));
            }
            // The text is written even when the view is hidden, so it is already correct if a
            // later bind shows it.
            TextView textView = itemView.findViewById(ViewIds.tvAmount);
            // Shows N/A when there is no price or the currency formatter returns null.
            String amount = "N/A";
            if (futurePayment != null) {
                String formattedAmount = PriceFormatter.instance.formatCurrency(book.getCurrencyISO(), futurePayment.doubleValue());
                if (formattedAmount != null) {
                    amount = formattedAmount;
                }
            }
            textView.setText(amount);
            //bind services icon
            String baseUrl = presenter.getBaseUrl();
            String jobType = book.getJobType();
            // A null job type becomes empty because a switch on a null String throws
            // NullPointerException.
            if (jobType == null) {
                jobType = "";
            }
            // Only mart, food and delivery set the icon here. Other job types leave imvCarType for
            // the transport and intercity binders, which load their own icon.
            switch (jobType) {
                case "mart":
                    String serviceIcon = presenter.getServiceIcon("mart");
                    if (serviceIcon == null) {
                        serviceIcon = "";
                    }
                    // An empty or missing icon path uses the bundled themed drawable and skips the
                    // network load.
                    if (serviceIcon.length() == 0) {
                        ((ImageView) itemView.findViewById(ViewIds.imvCarType)).setImageDrawable(AppUtilsKt.getThemeDrawable(itemView.getContext(), R.drawable.ic_mart_default));
                    } else {
                        // The icon URL is the presenter's base URL joined to the icon path. The
                        // default drawable shows while the image loads and stays if the load
                        // fails.
                        final RequestBuilder<Drawable> builder = Glide.with(itemView.getContext()).load(baseUrl + serviceIcon);
                        builder.placeholder(R.drawable.ic_mart_default);
                        builder.error(R.drawable.ic_mart_default);

                        builder.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
                    }
                    break;
                case "food":
                    String serviceIconFood = presenter.getServiceIcon("food");
                    if (serviceIconFood == null) {
                        serviceIconFood = "";
                    }
                    if (serviceIconFood.length() == 0) {
                        ((ImageView) itemView.findViewById(ViewIds.imvCarType)).setImageDrawable(AppUtilsKt.getThemeDrawable(itemView.getContext(), R.drawable.ic_food_default));
                    } else {
                        final RequestBuilder<Drawable> picture = Glide.with(itemView.getContext()).load(baseUrl + serviceIconFood);
                        picture.placeholder(R.drawable.ic_food_default);
                        picture.error(R.drawable.ic_food_default);
                        picture.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
                    }
                    break;
                case "delivery":
                    String serviceIconDelivery = presenter.getServiceIcon("delivery");
                    if (serviceIconDelivery == null) {
                        serviceIconDelivery = "";
                    }
                    if (serviceIconDelivery.length() == 0) {
                        ((ImageView) itemView.findViewById(ViewIds.imvCarType)).setImageDrawable(AppUtilsKt.getThemeDrawable(itemView.getContext(), R.drawable.ic_parcel_default));
                    } else {
                        final RequestBuilder<Drawable> picture = Glide.with(itemView.getContext()).load(baseUrl + serviceIconDelivery);
                        picture.placeholder(R.drawable.ic_parcel_default);
                        picture.error(R.drawable.ic_parcel_default);

                        picture.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
                    }
                    break;
            }
            //end binding services icon

            AppUtilsKt.hideView(((TextView) itemView.findViewById(ViewIds.tv_order_mode)));
            // These resets, together with hiding tv_order_mode just above, run before the type
            // binders because views are reused across rows. The binders only show or decorate
            // these views when their own booking needs it, so a leftover COD tag, status icon or
            // fleet name is cleared first.
            ClickBinder.setDrawable(((TextView) itemView.findViewById(ViewIds.tvStatus)), 0, 0, 0, 0);
            AppUtilsKt.hideView(((TextView) itemView.findViewById(ViewIds.tvServiceBy)));
            AppUtilsKt.hideView(((TextView) itemView.findViewById(ViewIds.tvFleetName)));
            //detect type
            if (book.isDelivery()) bindDelivery(itemView, book, presenter);
            else if (book.isTransport()) bindTransport(itemView, book, presenter);
            else if (book.isIntercity()) bindIntercity(itemView, book, presenter);

            // Registered again on every bind so the listener captures this bind's book. A reused
            // row then reports the booking it now shows.
            AppUtilsKt.setClickLogger(rootView, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View it) {
                    onItemClick.invoke(book);
                    return Unit.INSTANCE;
                }
            });
        }

        /**
         * Binds the intercity icon, status, route and pickup time. The time text depends on how
         * far the pickup lies from now, and on status once the pickup is more than five minutes
         * past.
         */
        public final void bindIntercity(View itemView, Booking book, HomeViewModel presenter) {
            //bind image icon
            String serviceIconIntercity = presenter.getServiceIcon("intercity");
            if (serviceIconIntercity == null) {
                serviceIconIntercity = "";
            }
            if (serviceIconIntercity.length() == 0) {
                ((ImageView) itemView.findViewById(ViewIds.imvCarType)).setImageDrawable(AppUtilsKt.getThemeDrawable(itemView.getContext(), R.drawable.ic_intercity_default));
            } else {
                String baseUrl = presenter.getBaseUrl();
                final RequestBuilder<Drawable> builder = Glide.with(itemView.getContext()).load(baseUrl + serviceIconIntercity);
                builder.placeholder(R.drawable.ic_intercity_default);
                builder.error(R.drawable.ic_intercity_default);

                builder.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
            }
            //end bind image icon
            IntercityInfo intercityInfo = book.getIntercityInfo();
            Integer status = null;
            // Read once and used twice: for the status text and again to pick the time text when
            // the pickup is long past.
            int bookStatus = book.getStatus();
            //bind status
            switch (bookStatus) {
                // For these four statuses the booking's own status string resource is shown.
                case 1:
                case 2:
                case 3:
                case 6:
                    ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(itemView.getContext().getString(book.getStatusString()));
                    break;
                default:
                    // For other statuses the text comes from the intercity info. Only an info
                    // status of exactly 0 shows order accepted; a missing info or any other value
                    // shows confirm reservation.
                    status = intercityInfo == null ? null : intercityInfo.getStatus();
                    if (status == null || status != 0) {
                        ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(itemView.getContext().getString(R.string.status_confirm_reservation));
                    } else {
                        ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(itemView.getContext().getString(R.string.status_order_accepted));
                    }
                    break;
            }
            //bind destination
            ((TextView) itemView.findViewById(ViewIds.tvDestination)).setText(String.format("%s - %s", intercityInfo == null ? null : intercityInfo.getRouteFromZone(), intercityInfo == null ? null : intercityInfo.getRouteToZone()));
            //bind time
            if (book.getPickUpTime() != null && !book.getPickUpTime().isEmpty()) {
                // Milliseconds from now until pickup: positive when the pickup lies ahead,
                // negative once it has passed. An empty or missing pickup time leaves tvTime
                // untouched.
                long timeDiff = DateFormatter.instance.parseDate(book.getPickUpTime()).getTime() - System.currentTimeMillis();
                if (timeDiff > 0) {//future
                    long diffInMin = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
                    // toMinutes truncates, so 59 minutes 59 seconds ahead shows 59 and 30 seconds
                    // ahead shows 0. These near pickups are shown in red as a countdown.
                    if (diffInMin < 60) {
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.in_count_min, String.valueOf(diffInMin)));
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.red_3));
                    } else {
                        // Trip types containing preferred or requested (case-sensitive) show a
                        // window from getPickUpTimeFrom to getPickUpTime. Other trip types show
                        // one time in the pickup location's zone.
                        if (StringsKt.contains(book.getTripType(), "preferred", false) || StringsKt.contains(book.getTripType(), "requested", false)) {
                            ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(String.format("%s - %s", DateFormatter.instance.formatTime(book.getPickUpTimeFrom(), presenter.hasPendingPayment()), DateFormatter.instance.formatTime(book.getPickUpTime(), presenter.hasPendingPayment())));
                        } else {
                            //bind pickup time
                            TextView textPickupTime = itemView.findViewById(ViewIds.tvTime);
                            // A booking without a pickup location passes a null zone to the
                            // formatter.
                            textPickupTime.setText(DateFormatter.instance.formatTimeWithZone(book.getPickUpTime(), book.getPickup() == null ? null : book.getPickup().getTimezone(), presenter.hasPendingPayment()));
                        }
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                    }
                } else if (timeDiff > -60 * 5 * 1000) {//up to 5 min past
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.now));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.yellow_time));
                } else if (bookStatus == 1 || bookStatus == 2 || bookStatus == 3 || bookStatus == 6) {
                    // Past the five-minute window, statuses 1, 2, 3 and 6 still show the scheduled
                    // time. Any other status shows the timeout text in red.
                    if (StringsKt.contains(book.getTripType(), "preferred", false) || StringsKt.contains(book.getTripType(), "requested", false)) {
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(String.format("%s - %s", DateFormatter.instance.formatTime(book.getPickUpTimeFrom(), presenter.hasPendingPayment()), DateFormatter.instance.formatTime(book.getPickUpTime(), presenter.hasPendingPayment())));
                    } else {
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(DateFormatter.instance.formatTime(book.getPickUpTime(), presenter.hasPendingPayment()));
                    }
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                } else {
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.status_time_out));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.red_3));
                }
            }
        }

        /**
         * Binds a delivery row's status, time, destination and payment tag. The destination is the
         * first merchant name for food orders and the first recipient's short address otherwise.
         */
        public final void bindDelivery(View itemView, Booking book, HomeViewModel presenter) {
            //bind status
            if (book.getGetStatusOrder() != 0) {
                ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(itemView.getContext().getString(book.getGetStatusOrder()));
            } else {
                ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(itemView.getContext().getString(R.string.status_order_accepted));
            }

            //bind time
            if (book.getTimeout()) {
                // A timed-out delivery shows the timeout text only for statuses 0, 4 and 5. Any
                // other status falls through to the same reservation time or ASAP text used when
                // there is no timeout.
                if (book.getStatus() == 0 || book.getStatus() == 4 || book.getStatus() == 5) {
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.delivery_time_out));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.red_3));
                } else {
                    // Reservations show the formatted pickup time, and all other deliveries show
                    // ASAP, both in the link color.
                    if (book.isReservation()) {
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(DateFormatter.instance.formatTime(book.getPickUpTime(), presenter.hasPendingPayment()));
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                    } else {
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.asap));
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                    }
                }
            } else {
                if (book.isReservation()) {
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(DateFormatter.instance.formatTime(book.getPickUpTime(), presenter.hasPendingPayment()));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                } else {
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.asap));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                }
            }

            //bind address
            //check food if food need show merchants, else show first erancipient
            if (book.isFood()) {
                //check merchants
                DeliveryInfo deliveryInfo = book.getDeliveryInfo();
                // The merchant list may be missing or empty. In either case tvDestination is not
                // written here.
                ArrayList<DeliveryParty> merchants = deliveryInfo == null ? null : deliveryInfo.getMerchants();
                DeliveryParty firstMerchant = merchants == null || merchants.isEmpty() ? null : merchants.get(0);
                if (firstMerchant != null)
                    ((TextView) itemView.findViewById(ViewIds.tvDestination)).setText(firstMerchant.getName());
            } else {
                DeliveryInfo deliveryInfo = book.getDeliveryInfo();
                ArrayList<DeliveryParty> recipients = deliveryInfo == null ? null : deliveryInfo.getRecipients();
                boolean isListRecipientNullOrEmpty = recipients == null || recipients.isEmpty();
                // Without recipients tvDestination is not written, so the text stays whatever was
                // set before.
                if (!isListRecipientNullOrEmpty) {
                    //get destination of first recipient
                    DeliveryParty firstRecipient = CollectionsKt.first(recipients);
                    String address = null;
                    if (firstRecipient != null) {
                        // A recipient without an address gives null, which shows as just the to
                        // label. shortAddress is passed the presenter's retry count, as in
                        // bindTransport.
                        address = firstRecipient.getAddress() == null ? null : firstRecipient.getAddress().shortAddress(presenter.getRetryCount());
                    }
                    ((TextView) itemView.findViewById(ViewIds.tvDestination)).setText(String.format("%s %s", itemView.getContext().getString(R.string.to), address == null ? "" : address));
                }
            }
            //bind order mode

            //cod
            DeliveryInfo deliveryInfo = book.getDeliveryInfo();
            ArrayList<DeliveryParty> deliveryStations = deliveryInfo == null ? null : deliveryInfo.getRecipients();
            boolean isCOD = false;
            if (deliveryStations != null) {
                // COD is set when any recipient reports isCOD. A null recipient list leaves it
                // false, and the tag stays hidden from the reset in bind.
                isCOD = CollectionsKt.any(deliveryStations, new Function1<DeliveryParty, Boolean>() {
                    @Override
                    public Boolean invoke(DeliveryParty deliveryStation) {
                        return deliveryStation.isCOD();
                    }
                });
            }
            if (isCOD) {
                TextView codView = itemView.findViewById(ViewIds.tv_order_mode);
                AppUtilsKt.showView(codView);
                codView.setBackground(AppUtilsKt.getThemeDrawable(codView.getContext(), R.drawable.bg_tag_cod));
                codView.setTextColor(AppUtilsKt.getThemeColor(codView.getContext(), R.color.txt_cod));
                codView.setText(codView.getContext().getString(R.string.cod));
            }
            //cop
            DeliveryInfo deliveryInfoCOP = book.getDeliveryInfo();
            ArrayList<DeliveryParty> merchantsCOP = deliveryInfoCOP == null ? null : deliveryInfoCOP.getMerchants();
            boolean isCOP = false;
            if (merchantsCOP != null) {
                // COP is checked among the merchants, in the same way as COD among the recipients.
                isCOP = CollectionsKt.any(merchantsCOP, new Function1<DeliveryParty, Boolean>() {
                    @Override
                    public Boolean invoke(DeliveryParty deliveryStation) {
                        return deliveryStation.isCOP();
                    }
                });
            }
            // COD and COP share the tv_order_mode view. When both are set, this block runs last
            // and its background, color and text replace the COD ones.
            if (isCOP) {
                TextView cop = itemView.findViewById(ViewIds.tv_order_mode);
                AppUtilsKt.showView(cop);
                cop.setBackground(AppUtilsKt.getThemeDrawable(cop.getContext(), R.drawable.bg_tag_cop));
                cop.setTextColor(AppUtilsKt.getThemeColor(cop.getContext(), R.color.txt_cop));
                cop.setText(cop.getContext().getString(R.string.cop));
            }
        }

        /**
         * Binds the transport icon, status text and icon, fleet name, pickup time and destination
         * or package name. The time rules are close to bindIntercity's but show no pickup window,
         * and the now state uses the link color.
         */
        public final void bindTransport(View itemView, Booking book, HomeViewModel presenter) {
            //bind services icon
            String serviceIconTransport = presenter.getServiceIcon("transport");
            if (serviceIconTransport == null) {
                serviceIconTransport = "";
            }
            if (serviceIconTransport.length() == 0) {
                ((ImageView) itemView.findViewById(ViewIds.imvCarType)).setImageDrawable(AppUtilsKt.getThemeDrawable(itemView.getContext(), R.drawable.ic_transport_default));
            } else {
                String baseUrl = presenter.getBaseUrl();
                final RequestBuilder<Drawable> builder = Glide.with(itemView.getContext()).load(baseUrl + serviceIconTransport);
                builder.placeholder(R.drawable.ic_transport_default);
                builder.error(R.drawable.ic_transport_default);

                builder.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
            }
            //end bind services icon

            //bind status
            if (book.getStatusString() == 0) {
                String serviceZone = presenter.getServiceZone();
                if (serviceZone.length() > 0) {
                    ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(serviceZone);
                } else {
                    ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(itemView.getContext().getString(R.string.status_order_accepted));
                }
            } else {
                ((TextView) itemView.findViewById(ViewIds.tvStatus)).setText(itemView.getContext().getString(book.getStatusString()));
            }
            //check ride sharing
            if (book.getDispatchRideSharing()) {
                // Ride sharing is checked before pricing type 1, so a ride-sharing booking gets
                // the ride-sharing icon and never the affiliate icon or fleet name.
                TextView tvStatus = itemView.findViewById(ViewIds.tvStatus);
                ClickBinder.setDrawable(tvStatus, 0, 0, R.drawable.vt_ride_sharing, 0);
            } else if (book.getPricingType() == 1) {
                // Pricing type 1 adds the affiliate icon and shows the service-by label with the
                // fleet name. Both views were hidden by the reset in bind.
                TextView tvStatus = itemView.findViewById(ViewIds.tvStatus);
                ClickBinder.setDrawable(tvStatus, 0, 0, R.drawable.ic_affiliate, 0);
                TextView tvServiceBy = itemView.findViewById(ViewIds.tvServiceBy);
                AppUtilsKt.showView(tvServiceBy);
                TextView tvFleetName = itemView.findViewById(ViewIds.tvFleetName);
                AppUtilsKt.showView(tvFleetName);
                ((TextView) itemView.findViewById(ViewIds.tvFleetName)).setText(book.getFleetName());
            }

            //bind time
            if (book.getPickUpTime() != null && !book.getPickUpTime().isEmpty()) {
                // Same split as bindIntercity. Pickups under 60 minutes ahead show a red
                // countdown, later ones show the time in the pickup zone, up to 5 minutes past
                // shows now, and older ones show the time or the timeout text by status.
                long timeDiff = DateFormatter.instance.parseDate(book.getPickUpTime()).getTime() - System.currentTimeMillis();
                if (timeDiff > 0) {//future
                    long diffInMin = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
                    if (diffInMin < 60) {
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.in_count_min, String.valueOf(diffInMin)));
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.red_3));
                    } else {
                        //bind pickup time
                        TextView textPickupTime = itemView.findViewById(ViewIds.tvTime);
                        textPickupTime.setText(DateFormatter.instance.formatTimeWithZone(book.getPickUpTime(), book.getPickup() == null ? null : book.getPickup().getTimezone(), presenter.hasPendingPayment()));
                        ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                    }
                } else if (timeDiff > -60 * 5 * 1000) {//up to 5 min past
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.now));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                } else if (book.getStatus() == 1 || book.getStatus() == 2 || book.getStatus() == 3 || book.getStatus() == 6) {
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(DateFormatter.instance.formatTime(book.getPickUpTime(), presenter.hasPendingPayment()));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.link_color));
                } else {
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setText(itemView.getContext().getString(R.string.status_time_out));
                    ((TextView) itemView.findViewById(ViewIds.tvTime)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.red_3));
                }
            }
            // Passed to shortAddress, which shapes the destination text along with the address
            // itself.
            int retryCount = presenter.getRetryCount();
            // A package rate name takes the destination slot and hides the to label, because the
            // package name is shown on its own.
            if (book.getPackageRateName() != null && !book.getPackageRateName().isEmpty()) {
                AppUtilsKt.hideView(((TextView) itemView.findViewById(ViewIds.tvTo)));
                AppUtilsKt.showView(((TextView) itemView.findViewById(ViewIds.tvDestination)));
                ((TextView) itemView.findViewById(ViewIds.tvDestination)).setText(book.getPackageRateName());
            } else {
                AppUtilsKt.showView(((TextView) itemView.findViewById(ViewIds.tvTo)));
                // A destination with a non-empty address shows its short form after the to label.
                // The label is shown just above so a reused row that hid it shows it again.
                if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
                    ((TextView) itemView.findViewById(ViewIds.tvDestination)).setText(book.getDestination().shortAddress(retryCount));
                } else {
                    // Without a destination address, both the label and the destination are hidden
                    // so no bare to label is left on screen.
                    AppUtilsKt.hideView(((TextView) itemView.findViewById(ViewIds.tvDestination)));
                    AppUtilsKt.hideView(((TextView) itemView.findViewById(ViewIds.tvTo)));
                }
            }
        }
    }
}
