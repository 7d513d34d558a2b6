/*
 * Holds the data of one booking's receipt as a Serializable bean with public fields, getters and
 * setters, and turns its payment and status values into icons and display text. The static helpers
 * on the class delegate to the Companion, which matches transactionStatus, the canceller and
 * firstRqPaymentType against the string constants and integer codes declared here and returns
 * drawable or string resource ids. Status and canceller strings are lowercased with Locale.US
 * before matching. Equality and hashing use only bookId. A few getters derive their result from
 * fields: the driver name to show, the destination time zone, whether fees or services are active,
 * and short address forms.
 */
package unnamed;

import android.content.Context;

import com.gojo.customer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Java serialization writes every non-transient field, so any type added to a field here must
 * itself be Serializable, or writing a receipt throws NotSerializableException at runtime.
 */
public final class BookingReceipt implements Serializable {
    /**
     * getStatusIcon and getStatusLabel compare these values against transactionStatus after
     * lowercasing it with Locale.US, so an incoming "CASH" or "Cash" still matches CASH.
     */
    public static final String APPLE_PAY = "applepay";
    public static final String CANCELED = "canceled";
    /**
     * The CANCELED_BY_* and CANCELED_* values are matched against the lowercased canceller only
     * inside getStatusLabel's canceled branch, where each one picks its own cancel label.
     */
    public static final String CANCELED_BY_API = "api";
    public static final String CANCELED_BY_CC = "cc";
    public static final String CANCELED_BY_CORPORATE_ADMIN = "corpad";
    public static final String CANCELED_BY_DISPATCH = "dispatch";
    public static final String CANCELED_BY_DMC = "dmc";
    public static final String CANCELED_BY_DRIVER = "driver";
    public static final String CANCELED_BY_MDISPATCHER = "mdispatcher";
    public static final String CANCELED_BY_MERCHANT = "merchant";
    public static final String CANCELED_BY_PARTNER = "partner";
    public static final String CANCELED_BY_PASSENGER = "passenger";
    public static final String CANCELED_BY_WB = "webbooking";
    public static final String CANCELED_OPERATOR = "operator";
    public static final String CANCELED_TIMEOUT = "timeout";
    public static final String CASH = "cash";
    public static final String CASH_BY_RECIPIENT = "cashbyrecipient";
    public static final String CASH_BY_SENDER = "cashbysender";
    public static final String COMPLETED_WITHOUT_SERVICE = "completedWithoutService";
    public static final String CORPORATE_CARD = "corporatecard";
    public static final String CREDIT = "credit";
    public static final String DIRECT_INVOICING = "directbilling";
    public static final String EXTERNAL_WALLET = "externalwallet";
    public static final String FLEET_CARD = "fleetcard";
    public static final String INCIDENT = "incident";
    public static final String MDISPATCHER_CARD = "mdispatchercard";
    public static final String NO_SHOW = "noshow";
    public static final String PAX_WALLET = "paxwallet";
    public static final String PAY_DMC_CARD = "creditcardexternal";
    public static final String PREPAID = "prepaid";
    public static final String QR_CODE = "qrcode";
    public static final String TNG_WALLET = "tngewallet";
    public static final String VIPPS = "vippsewallet";
    /**
     * The one shared Companion instance; getStatusLabel, getPaymentIcon and getDefaultPaymentIcon
     * on the class all call through it.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Final and not set here, so its single assignment is the static block at the end of the
     * class, run once when the class is initialised.
     */
    public static final String CAB_HAILING;

    public boolean addNote;
    public double addOnPrice;
    public ArrayList<AddService> additionalServices;
    public boolean airportActive;
    public double airportSurcharge;
    public String avatar;
    public String bookFrom;
    public String bookId;
    /**
     * Stored as an int, not a boolean: isBookingFeeActive treats only the value 1 as active, so 0,
     * 2 or -1 all read as inactive.
     */
    public int bookingFeeActive;
    public String canceller;
    public double cashReceived;
    /**
     * Starts as an empty string, so isFood returns false for a receipt whose service type was
     * never set.
     */
    public String carTypeService = "";
    public double changedAmount;
    public String commissionType;
    public String completedTime;
    /**
     * The card whose getCardType supplies the brand for the icon fallback in getStatusIcon and
     * getPaymentIcon; when it is null, those methods pass a null card type on.
     */
    public PaymentCard2 creditInfo;
    public double creditTransactionFee;
    public String currencyISO;
    public String currencyISOCharged;
    public String customerName;
    /**
     * Boxed and starting at Boolean.FALSE; the setter stores whatever it gets, null included, so
     * unboxing the getter's result can throw NullPointerException.
     */
    public Boolean dispatchRideSharing = Boolean.FALSE;
    public boolean delivery;
    public DeliveryInfo deliveryInfo;
    public String destination;
    public Location2.AddressDetails destinationAddressDetails;
    /**
     * The empty default and the placeholder "---" both count as no first name in
     * getDriverFirstOrFullName.
     */
    public String driverFirstName = "";
    public String driverLastName = "";
    public String driverName;
    public int driverRate;
    public List<Destination> extraDestination;
    public double fare;
    /**
     * The payment type first requested, as an integer code; getPaymentIcon reads it, and null
     * sends that method straight to the card-brand icon.
     */
    public Integer firstRqPaymentType;
    public double fleetServiceFee;
    public ArrayList<AddService> fleetServices;
    public double heavyTraffic;
    public boolean heavyTrafficActive;
    public boolean isCorporateBooking;
    /**
     * An int set by setMinimum(int); it is separate from the double minimum and from the boolean
     * isMinimumTotal.
     */
    public int isMinimum;
    public boolean isMinimumTotal;
    public boolean isPending;
    public boolean hideFare;
    public String iconUrl;
    public String typeBooking;
    public double itemValue;
    public boolean meetDriverActive;
    public double meetDriverFee;
    public double minimum;
    public boolean otherFeeActive;
    public double otherFees;
    /**
     * Starts non-null, and setOtherFeesDetails rejects null, so this field stays non-null unless
     * it is assigned directly.
     */
    public String otherFeesDetails = "";
    public String packageRateName = "";
    public String paidBy;
    /**
     * Boxed so it can be null as well as hold an amount; callers unboxing it must check for null
     * first.
     */
    public Double paidByOtherMethod;
    public Double paidByWallet;
    public double partnerCommission;
    /**
     * Non-null by default, and setPaymentStatus rejects null, unlike the other string setters.
     */
    public String paymentStatus = "";
    public int paymentType;
    public String pickUpZoneId;
    public String pickup;
    public Location2.AddressDetails pickupAddressDetails;
    public String plateNumber;
    public int pointsEarned;
    public int pricingType;
    public double promoAmount;
    public boolean rating;
    public String ratingComment;
    /**
     * A non-empty value is the only thing isIncident checks.
     */
    public String receiptComment;
    public double remainingAmount;
    public boolean rideSharing;
    public String routeFromZone = "";
    public String routeFromZoneId = "";
    public String routeName = "";
    public String routeToZone = "";
    public String routeToZoneId = "";
    public double rushHour;
    public boolean rushHourActive;
    /**
     * A master switch read by both isServiceActive and getFleetServiceActive; either list only
     * counts when this is true.
     */
    public boolean serviceActive;
    public double serviceFee;
    public double subTotal;
    public double surchargeParameter;
    public double tax;
    public boolean taxActive;
    public double techFee;
    public boolean techFeeActive;
    public double techFeeValue;
    /**
     * When null, getTimeZoneDestination returns the device's default zone id instead.
     */
    public String timeZoneDestination;
    public double tip;
    public boolean tipActive;
    public double tipAfterCompleted;
    public double tipFee;
    public double tollFee;
    public boolean tollFeeActive;
    public double total;
    public double totalAfterCompleted;
    public double totalCharged;
    public double totalOrder;
    public double transactionFee;
    /**
     * The raw status string that getStatusIcon lowercases and maps to an icon; its case does not
     * matter for matching.
     */
    public String transactionStatus;
    public double transferredAmount;
    public Double transferredChangeByWallet;
    public String vehicleImageRequest = "";
    public int vehicleRate;
    public String vehicleType;
    public String walletName;
    /**
     * Defaults to an empty string rather than null; setBookingNotes can still store null.
     */
    public String bookingNotes = "";

    // The Companion helpers as calls on the class, the form Kotlin callers use.
    /** The icon of a booking's payment type (the codes of getPaymentIcon); a card shows its brand (cardType). */
    public static int getCardIcon(int paymentType, boolean branded, String cardType) {
        // Codes not listed, such as 0, 2 or negatives, fall to the card-brand icon for cardType.
        // For each listed code, the icon is the one getPaymentIcon picks for the same
        // firstRqPaymentType.
        switch (paymentType) {
            case 1: return R.drawable.ic_cash;
            case 5: return R.drawable.ic_direct;
            case 6: return R.drawable.ic_extenal;
            case 7: return R.drawable.ic_pre_paid;
            case 8: return R.drawable.ic_qr_code;
            // Code 13 is the only case where the branded flag changes the result here, outside the
            // card-brand default.
            case 13: return branded ? R.drawable.ic_wallet_brand : R.drawable.ic_wallet;
            case 14: return R.drawable.ic_tng_wallet;
            case 20: return R.drawable.ic_vipps;
            default: return AppUtilsKt.getCardBrandIcon(cardType, branded);
        }
    }

    public static String getStatusLabel(Context context, String status, String canceller, String walletName) {
        // Passes a null card number, so credit and corporate card statuses get their fixed label
        // strings instead of a masked number.
        return Companion.getStatusLabel(context, status, canceller, walletName, null);
    }

    public static int getPaymentIcon(BookingReceipt receipt, boolean branded) {
        // Picks the icon from firstRqPaymentType, whereas getDefaultPaymentIcon below picks it
        // from transactionStatus; the two can differ for the same receipt.
        return Companion.getPaymentIcon(receipt, branded);
    }

    /** The icon shown first: the one of the transaction status (getStatusIcon). */
    public static int getDefaultPaymentIcon(BookingReceipt receipt, boolean branded) {
        return Companion.getStatusIcon(receipt, branded);
    }

    public static final class Companion {
        /**
         * No state; every method works only on its arguments.
         */
        public Companion() {
        }

        /** getStatusLabel without a card number. */
        public final String getStatusLabelWithDefaults(Context context, String status, String canceller, String walletName) {
            return getStatusLabel(context, status, canceller, walletName, null);
        }

        /**
         * The marker argument is not read; this constructor only runs the plain one so the static
         * Companion field can be created.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Maps the lowercased transactionStatus to a drawable id. Four statuses, including
         * CANCELED, NO_SHOW and INCIDENT, yield 0, which Android never assigns to a resource and
         * so reads as no icon. A null or unlisted status uses the card brand from creditInfo.
         */
        public final int getStatusIcon(BookingReceipt receipt, boolean branded) {
            // Throws NullPointerException for a null receipt before any field is read.
            Intrinsics.checkNotNullParameter(receipt, "receipt");
            String status = receipt.getTransactionStatus();
            // Stays null unless a creditInfo is found after the switch; the switch returns early
            // for every listed status.
            String cardType = null;
            if (status != null) {
                Locale US = Locale.US;
                Intrinsics.checkNotNullExpressionValue(US, "US");
                String lowerStatus = status.toLowerCase(US);
                Intrinsics.checkNotNullExpressionValue(lowerStatus, "this as java.lang.String).toLowerCase(locale)");
                switch (lowerStatus) {
                    case BookingReceipt.TNG_WALLET:
                        return R.drawable.ic_tng_wallet;
                    // Returns 0, not a drawable id, so callers must handle a missing icon for
                    // canceled receipts.
                    case BookingReceipt.CANCELED:
                        return 0;
                    case BookingReceipt.PAX_WALLET:
                        // The branded flag picks between the branded and plain wallet drawables;
                        // no other status case reads it.
                        if (branded) {
                            return R.drawable.ic_wallet_brand;
                        }
                        return R.drawable.ic_wallet;
                    case BookingReceipt.CASH_BY_SENDER:
                        return R.drawable.ic_cash;
                    case BookingReceipt.FLEET_CARD:
                        return R.drawable.ic_extenal;
                    case BookingReceipt.NO_SHOW:
                        return 0;
                    case BookingReceipt.QR_CODE:
                        return R.drawable.ic_qr_code;
                    case BookingReceipt.CASH:
                        return R.drawable.ic_cash;
                    case BookingReceipt.PREPAID:
                        return R.drawable.ic_pre_paid;
                    case BookingReceipt.APPLE_PAY:
                        return 0;
                    case BookingReceipt.CASH_BY_RECIPIENT:
                        return R.drawable.ic_cash;
                    case BookingReceipt.DIRECT_INVOICING:
                        return R.drawable.ic_direct;
                    case BookingReceipt.INCIDENT:
                        return 0;
                    case BookingReceipt.VIPPS:
                        return R.drawable.ic_vipps;
                    // Values such as "credit" or "corporatecard" have no case here and fall
                    // through to the card-brand lookup below.
                    default:
                        break;
                }
            }
            PaymentCard2 creditInfo = receipt.getCreditInfo();
            // A missing creditInfo leaves cardType null, and that null is passed to the brand
            // lookup as is.
            if (creditInfo != null) {
                cardType = creditInfo.getCardType();
            }
            return AppUtilsKt.getCardBrandIcon(cardType, branded);
        }

        /**
         * Walks firstRqPaymentType through codes 20, 1, 14, 5, 7, 6, 8 and 13, returning that
         * code's drawable; any other value, or null, uses the card brand. Example: code 13 with
         * branded true returns ic_wallet_brand; code 99 goes to the card brand from creditInfo.
         */
        public final int getPaymentIcon(BookingReceipt receipt, boolean branded) {
            Intrinsics.checkNotNullParameter(receipt, "receipt");
            Integer firstRqPaymentType = receipt.getFirstRqPaymentType();
            // Code 20 is tested before the nested chain, so it returns before any other comparison
            // runs.
            if (firstRqPaymentType != null && firstRqPaymentType.intValue() == 20) {
                return R.drawable.ic_vipps;
            }
            // Each level repeats the null test, so a null code fails every match and reaches the
            // card fallback innermost; only a value of exactly 1 skips the chain and reaches the
            // cash return at the end.
            if (firstRqPaymentType == null || firstRqPaymentType.intValue() != 1) {
                if (firstRqPaymentType == null || firstRqPaymentType.intValue() != 14) {
                    if (firstRqPaymentType == null || firstRqPaymentType.intValue() != 5) {
                        if (firstRqPaymentType == null || firstRqPaymentType.intValue() != 7) {
                            if (firstRqPaymentType == null || firstRqPaymentType.intValue() != 6) {
                                if (firstRqPaymentType == null || firstRqPaymentType.intValue() != 8) {
                                    if (firstRqPaymentType == null || firstRqPaymentType.intValue() != 13) {
                                        // creditInfo may be null here, in which case a null card
                                        // type is passed on.
                                        PaymentCard2 creditInfo = receipt.getCreditInfo();
                                        return AppUtilsKt.getCardBrandIcon(creditInfo == null ? null : creditInfo.getCardType(), branded);
                                    } else if (branded) {
                                        return R.drawable.ic_wallet_brand;
                                    } else {
                                        return R.drawable.ic_wallet;
                                    }
                                } else {
                                    return R.drawable.ic_qr_code;
                                }
                            } else {
                                return R.drawable.ic_extenal;
                            }
                        } else {
                            return R.drawable.ic_pre_paid;
                        }
                    } else {
                        return R.drawable.ic_direct;
                    }
                } else {
                    return R.drawable.ic_tng_wallet;
                }
            }
            // Reached only when firstRqPaymentType is exactly 1, since every other path returns
            // inside the chain.
            return R.drawable.ic_cash;
        }

        // Bit 16 of the mask means the card number was left out.
        public static String getStatusLabel$default(Companion companion, Context context, String status, String canceller, String walletName, String cardNumber, int mask, Object marker) {
            // Other mask bits leave cardNumber as passed, so a caller without bit 16 set forwards
            // its own value, null included.
            if ((mask & 16) != 0) {
                cardNumber = null;
            }
            return companion.getStatusLabel(context, status, canceller, walletName, cardNumber);
        }

        /**
         * Returns display text for a transaction status. label is an Object holding either an
         * Integer string-resource id, resolved through context at the end, or a literal String: a
         * masked card number or the wallet name. A null or unlisted status gives the
         * completed-status string.
         */
        public final String getStatusLabel(Context context, String status, String canceller, String walletName, String cardNumber) {
            // Starts as walletName; every status branch overwrites it except externalwallet with a
            // non-empty walletName. Example: status "externalwallet" with walletName "MyWallet"
            // returns "MyWallet".
            Object label = walletName;
            // Only context is checked for null; status, canceller, walletName and cardNumber may
            // all be null.
            Intrinsics.checkNotNullParameter(context, "context");
            String lowerStatus;
            // A null status skips the switch, and label becomes the completed-status resource
            // below.
            if (status == null) {
                lowerStatus = null;
            } else {
                Locale US = Locale.US;
                Intrinsics.checkNotNullExpressionValue(US, "US");
                lowerStatus = status.toLowerCase(US);
                Intrinsics.checkNotNullExpressionValue(lowerStatus, "this as java.lang.String).toLowerCase(locale)");
            }
            if (lowerStatus != null) {
                switch (lowerStatus) {
                    case BookingReceipt.CREDIT: {
                        // Example: card number "4111111111111234" gives "*1234", which becomes the
                        // label.
                        String maskedCard = maskCardNumber(cardNumber);
                        label = maskedCard;
                        // maskCardNumber returns null for null and "" for "", so both missing and
                        // empty card numbers fall back to the personal-card string.
                        if (maskedCard == null || maskedCard.length() == 0) {
                            label = R.string.personal_card;
                        }
                        break;
                    }
                    case BookingReceipt.VIPPS:
                        label = R.string.vipps;
                        break;
                    case BookingReceipt.NO_SHOW:
                        label = R.string.noshow;
                        break;
                    case BookingReceipt.QR_CODE:
                        label = R.string.qr_code;
                        break;
                    case BookingReceipt.PAX_WALLET:
                        label = R.string.wallet;
                        break;
                    case BookingReceipt.COMPLETED_WITHOUT_SERVICE:
                        label = R.string.status_completed;
                        break;
                    case BookingReceipt.TNG_WALLET:
                        label = R.string.tng_ewallet;
                        break;
                    case BookingReceipt.CASH_BY_SENDER:
                        label = R.string.cash_by_sender;
                        break;
                    case BookingReceipt.PREPAID:
                        label = R.string.complete_pre_paid;
                        break;
                    case BookingReceipt.CANCELED: {
                        // Stays null when there is no canceller, which keeps the default passenger
                        // label chosen next.
                        String lowerCanceller = null;
                        if (canceller != null) {
                            Locale US2 = Locale.US;
                            Intrinsics.checkNotNullExpressionValue(US2, "US");
                            lowerCanceller = canceller.toLowerCase(US2);
                            Intrinsics.checkNotNullExpressionValue(lowerCanceller, "this as java.lang.String).toLowerCase(locale)");
                        }
                        // Passenger, operator and unknown cancellers share the passenger label.
                        int cancelLabel = R.string.canceled_by_passenger;
                        // A canceller matching none of the cases below, for example "passenger" or
                        // "operator", hits default and keeps the passenger label.
                        if (lowerCanceller != null) {
                            switch (lowerCanceller) {
                                case BookingReceipt.CANCELED_BY_CORPORATE_ADMIN:
                                    cancelLabel = R.string.corp_cancel;
                                    break;
                                case BookingReceipt.CANCELED_BY_DRIVER:
                                    cancelLabel = R.string.canceled_by_driver;
                                    break;
                                case BookingReceipt.CANCELED_TIMEOUT:
                                    cancelLabel = R.string.canceled_by_timeout;
                                    break;
                                case BookingReceipt.CANCELED_BY_PARTNER:
                                    cancelLabel = R.string.canceled_by_partner;
                                    break;
                                case BookingReceipt.CANCELED_BY_WB:
                                    cancelLabel = R.string.canceled_by_wb;
                                    break;
                                case BookingReceipt.CANCELED_BY_MERCHANT:
                                    cancelLabel = R.string.canceled_by_merchant;
                                    break;
                                case BookingReceipt.CANCELED_BY_CC:
                                    cancelLabel = R.string.canceled_by_cc;
                                    break;
                                case BookingReceipt.CANCELED_BY_API:
                                    cancelLabel = R.string.canceled_by_api;
                                    break;
                                case BookingReceipt.CANCELED_BY_DMC:
                                    cancelLabel = R.string.canceled_by_dmc;
                                    break;
                                case BookingReceipt.CANCELED_BY_DISPATCH:
                                    cancelLabel = R.string.cancel_by_dispatch;
                                    break;
                                case BookingReceipt.CANCELED_BY_MDISPATCHER:
                                    cancelLabel = R.string.cancel_by_mdispatch;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Only this branch picks its resource from the canceller; every other
                        // status ignores that argument.
                        label = cancelLabel;
                        break;
                    }
                    case BookingReceipt.CASH:
                        label = R.string.cash;
                        break;
                    case BookingReceipt.MDISPATCHER_CARD:
                        label = R.string.completed_mdispatcher_card;
                        break;
                    case BookingReceipt.INCIDENT:
                        label = R.string.incident;
                        break;
                    case BookingReceipt.EXTERNAL_WALLET:
                        // An empty or null walletName is replaced by the generic wallet string;
                        // otherwise label is still the walletName set before the switch.
                        if (walletName == null || walletName.length() == 0) {
                            label = R.string.wallet;
                        }
                        break;
                    case BookingReceipt.CORPORATE_CARD: {
                        // Same masking as the credit case, but the fallback is the corporate-card
                        // string.
                        String maskedCard = maskCardNumber(cardNumber);
                        label = maskedCard;
                        if (maskedCard == null || maskedCard.length() == 0) {
                            label = R.string.corporate_card;
                        }
                        break;
                    }
                    case BookingReceipt.CASH_BY_RECIPIENT:
                        label = R.string.cash_by_recipient;
                        break;
                    case BookingReceipt.APPLE_PAY:
                        label = R.string.apple_pay;
                        break;
                    case BookingReceipt.DIRECT_INVOICING:
                        label = R.string.completed_direct;
                        break;
                    case BookingReceipt.FLEET_CARD:
                        label = R.string.fleet_card;
                        break;
                    // Any status not listed, including cases that never lowercase to a listed
                    // value, reads as completed.
                    default:
                        label = R.string.status_completed;
                        break;
                }
            } else {
                label = R.string.status_completed;
            }
            // Resource ids were autoboxed to Integer when assigned to the Object label, so this
            // test tells them apart from literal strings.
            if (label instanceof Integer) {
                String string = context.getString(((Number) label).intValue());
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(resId)");
                return string;
            }
            // label is a non-null String here: every branch that could have left it null (no card
            // number, no wallet name) replaced it with a resource id.
            return label.toString();
        }

        // Keeps only the last four characters, prefixed with an asterisk.
        public static final String maskCardNumber(String cardNumber) {
            // Null and strings of four characters or fewer come back unchanged, so "" stays "" and
            // "1234" stays "1234"; longer input keeps its last four characters behind one
            // asterisk, for example "12345" gives "*2345".
            return (cardNumber == null || cardNumber.length() <= 4) ? cardNumber : Intrinsics.stringPlus("*", StringsKt.takeLast(cardNumber, 4));
        }
    }

    /**
     * Returns the CAB_HAILING constant; it has no other behaviour.
     */
    public static final String access$getCAB_HAILING$cp() {
        return CAB_HAILING;
    }

    /**
     * Accepts null, which replaces the FALSE default.
     */
    public final void setDispatchRideSharing(Boolean dispatchRideSharing) {
        this.dispatchRideSharing = dispatchRideSharing;
    }

    /**
     * Two receipts are equal when their bookIds are equal, whatever their amounts or status; two
     * receipts that both have a null bookId also compare equal.
     */
    public boolean equals(Object other) {
        return (other instanceof BookingReceipt) && Intrinsics.areEqual(((BookingReceipt) other).bookId, this.bookId);
    }

    /**
     * Matches equals: the same bookId gives the same hash, and a null bookId hashes to 0, like
     * every other receipt without an id.
     */
    public int hashCode() {
        String bookId = this.bookId;
        return bookId != null ? bookId.hashCode() : 0;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final String getBookFrom() {
        return this.bookFrom;
    }

    public final String getBookId() {
        return this.bookId;
    }

    public final String getCanceller() {
        return this.canceller;
    }

    public final double getCashReceived() {
        return this.cashReceived;
    }

    public final String getCarTypeService() {
        return this.carTypeService;
    }

    public final double getChangedAmount() {
        return this.changedAmount;
    }

    public final String getCompletedTime() {
        return this.completedTime;
    }

    public final PaymentCard2 getCreditInfo() {
        return this.creditInfo;
    }

    public final double getCreditTransactionFee() {
        return this.creditTransactionFee;
    }

    public final String getCurrencyISO() {
        return this.currencyISO;
    }

    public final String getCurrencyISOCharged() {
        return this.currencyISOCharged;
    }

    public final boolean getDelivery() {
        return this.delivery;
    }

    public final DeliveryInfo getDeliveryInfo() {
        return this.deliveryInfo;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final Location2.AddressDetails getDestinationAddressDetails() {
        return this.destinationAddressDetails;
    }

    public final Boolean getDispatchRideSharing() {
        return this.dispatchRideSharing;
    }

    public final String getDriverName() {
        return this.driverName;
    }

    public final String getDriverFirstName() {
        return this.driverFirstName;
    }

    /**
     * Prefers the first name, then the full name; each counts as missing when it is null, empty or
     * a dash placeholder. Example: first name "---" and driverName "Ana Lee" return "Ana Lee";
     * first name "" and driverName "--- ---" return null.
     */
    public final String getDriverFirstOrFullName() {
        String firstName = this.driverFirstName;
        // A usable first name returns at once, so driverName is never read when driverFirstName is
        // set.
        String shownFirstName = (firstName == null || firstName.length() == 0) || Intrinsics.areEqual(this.driverFirstName, "---") ? null : this.driverFirstName;
        if (shownFirstName != null) {
            return shownFirstName;
        }
        String fullName = this.driverName;
        // The full-name placeholder checked here has two dash groups, unlike the single group for
        // the first name.
        String shownFullName = (fullName == null || fullName.length() == 0) || Intrinsics.areEqual(this.driverName, "--- ---") ? null : this.driverName;
        return shownFullName;
    }

    public final String getDriverLastName() {
        return this.driverLastName;
    }

    public final int getDriverRate() {
        return this.driverRate;
    }

    public final List<Destination> getExtraDestination() {
        return this.extraDestination;
    }

    public final double getFare() {
        return this.fare;
    }

    public final Integer getFirstRqPaymentType() {
        return this.firstRqPaymentType;
    }

    public final double getFleetServiceFee() {
        return this.fleetServiceFee;
    }

    public final ArrayList<AddService> getFleetServices() {
        return this.fleetServices;
    }

    public final double getHeavyTraffic() {
        return this.heavyTraffic;
    }

    public final boolean getHeavyTrafficActive() {
        return this.heavyTrafficActive;
    }

    public final boolean isCorporateBooking() {
        return this.isCorporateBooking;
    }

    public final boolean getHideFare() {
        return this.hideFare;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final double getItemValue() {
        return this.itemValue;
    }

    public final boolean getMeetDriverActive() {
        return this.meetDriverActive;
    }

    public final double getMeetDriverFee() {
        return this.meetDriverFee;
    }

    public final double getMinimum() {
        return this.minimum;
    }

    public final boolean getOtherFeeActive() {
        return this.otherFeeActive;
    }

    public final double getOtherFees() {
        return this.otherFees;
    }

    public final String getOtherFeesDetails() {
        return this.otherFeesDetails;
    }

    public final String getPackageRateName() {
        return this.packageRateName;
    }

    public final String getPaidBy() {
        return this.paidBy;
    }

    public final Double getPaidByOtherMethod() {
        return this.paidByOtherMethod;
    }

    public final Double getPaidByWallet() {
        return this.paidByWallet;
    }

    public final double getPartnerCommission() {
        return this.partnerCommission;
    }

    public final String getPaymentStatus() {
        return this.paymentStatus;
    }

    public final int getPaymentType() {
        return this.paymentType;
    }

    public final String getPickUpZoneId() {
        return this.pickUpZoneId;
    }

    public final String getPickup() {
        return this.pickup;
    }

    public final Location2.AddressDetails getPickupAddressDetails() {
        return this.pickupAddressDetails;
    }

    public final String getPlateNumber() {
        return this.plateNumber;
    }

    public final int getPointsEarned() {
        return this.pointsEarned;
    }

    public final int getPricingType() {
        return this.pricingType;
    }

    public final double getPromoAmount() {
        return this.promoAmount;
    }

    public final boolean getRating() {
        return this.rating;
    }

    public final String getRatingComment() {
        return this.ratingComment;
    }

    public final String getReceiptComment() {
        return this.receiptComment;
    }

    public final double getRemainingAmount() {
        return this.remainingAmount;
    }

    public final boolean getRideSharing() {
        return this.rideSharing;
    }

    public final String getRouteFromZone() {
        return this.routeFromZone;
    }

    public final String getRouteFromZoneId() {
        return this.routeFromZoneId;
    }

    public final String getRouteName() {
        return this.routeName;
    }

    public final String getRouteToZone() {
        return this.routeToZone;
    }

    public final String getRouteToZoneId() {
        return this.routeToZoneId;
    }

    public final double getRushHour() {
        return this.rushHour;
    }

    public final boolean getRushHourActive() {
        return this.rushHourActive;
    }

    public final double getServiceFee() {
        return this.serviceFee;
    }

    public final double getSubTotal() {
        return this.subTotal;
    }

    public final double getSurchargeParameter() {
        return this.surchargeParameter;
    }

    public final double getTax() {
        return this.tax;
    }

    public final boolean getTaxActive() {
        return this.taxActive;
    }

    public final double getTechFee() {
        return this.techFee;
    }

    public final boolean getTechFeeActive() {
        return this.techFeeActive;
    }

    public final double getTechFeeValue() {
        return this.techFeeValue;
    }

    public final String getTimeZoneDestination() {
        // A stored zone id wins, even an empty one, because only null triggers the fallback.
        String zone = this.timeZoneDestination;
        if (zone != null) {
            return zone;
        }
        // The device's default zone, read at call time, so its value follows changes to the system
        // time zone.
        String id = TimeZone.getDefault().getID();
        Intrinsics.checkNotNullExpressionValue(id, "getDefault().id");
        return id;
    }

    public final double getTip() {
        return this.tip;
    }

    public final boolean getTipActive() {
        return this.tipActive;
    }

    public final double getTipAfterCompleted() {
        return this.tipAfterCompleted;
    }

    public final double getTipFee() {
        return this.tipFee;
    }

    public final double getTollFee() {
        return this.tollFee;
    }

    public final boolean getTollFeeActive() {
        return this.tollFeeActive;
    }

    public final double getTotal() {
        return this.total;
    }

    public final double getTotalAfterCompleted() {
        return this.totalAfterCompleted;
    }

    public final double getTotalCharged() {
        return this.totalCharged;
    }

    public final double getTotalOrder() {
        return this.totalOrder;
    }

    public final double getTransactionFee() {
        return this.transactionFee;
    }

    public final String getTransactionStatus() {
        return this.transactionStatus;
    }

    public final double getTransferredAmount() {
        return this.transferredAmount;
    }

    public final Double getTransferredChangeByWallet() {
        return this.transferredChangeByWallet;
    }

    public final String getTypeBooking() {
        return this.typeBooking;
    }

    public final int getVehicleRate() {
        return this.vehicleRate;
    }

    public final String getVehicleType() {
        return this.vehicleType;
    }

    public final String getWalletName() {
        return this.walletName;
    }

    public final boolean getAddNote() {
        return this.addNote;
    }

    public final void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    public final double getAddOnPrice() {
        return this.addOnPrice;
    }

    public final void setAddOnPrice(double addOnPrice) {
        this.addOnPrice = addOnPrice;
    }

    public final ArrayList<AddService> getAdditionalServices() {
        return this.additionalServices;
    }

    public final void setAdditionalServices(ArrayList<AddService> additionalServices) {
        this.additionalServices = additionalServices;
    }

    public final boolean getAirportActive() {
        return this.airportActive;
    }

    public final void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    public final double getAirportSurcharge() {
        return this.airportSurcharge;
    }

    public final void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final boolean isBookingFeeActive() {
        // Only an exact value of 1 counts as active.
        return this.bookingFeeActive == 1;
    }

    public final void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive;
    }

    public final void setCanceller(String canceller) {
        this.canceller = canceller;
    }

    public final void setCashReceived(double cashReceived) {
        this.cashReceived = cashReceived;
    }

    public final void setCarTypeService(String carTypeService) {
        this.carTypeService = carTypeService;
    }

    public final void setChangedAmount(double changedAmount) {
        this.changedAmount = changedAmount;
    }

    public final void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public final void setCorporateBooking(boolean isCorporateBooking) {
        this.isCorporateBooking = isCorporateBooking;
    }

    public final void setCreditInfo(PaymentCard2 creditInfo) {
        this.creditInfo = creditInfo;
    }

    public final void setCreditTransactionFee(double creditTransactionFee) {
        this.creditTransactionFee = creditTransactionFee;
    }

    public final void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public final void setCurrencyISOCharged(String currencyISOCharged) {
        this.currencyISOCharged = currencyISOCharged;
    }

    public final void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public final void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public final void setDestination(String destination) {
        this.destination = destination;
    }

    public final void setDestinationAddressDetails(Location2.AddressDetails addressDetails) {
        this.destinationAddressDetails = addressDetails;
    }

    public final void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public final void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public final void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public final void setDriverRate(int driverRate) {
        this.driverRate = driverRate;
    }

    public final void setExtraDestination(List<Destination> extraDestination) {
        this.extraDestination = extraDestination;
    }

    public final void setFare(double fare) {
        this.fare = fare;
    }

    public final void setFirstRqPaymentType(Integer firstRqPaymentType) {
        this.firstRqPaymentType = firstRqPaymentType;
    }

    /**
     * True only when serviceActive is set and fleetServices is a non-empty list; a null or empty
     * list means false even with the flag on.
     */
    public final boolean getFleetServiceActive() {
        if (this.serviceActive) {
            ArrayList<AddService> services = this.fleetServices;
            if (services != null && !services.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public final void setFleetServiceFee(double fleetServiceFee) {
        this.fleetServiceFee = fleetServiceFee;
    }

    public final void setFleetServices(ArrayList<AddService> fleetServices) {
        this.fleetServices = fleetServices;
    }

    public final void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    public final void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public final void setHideFare(boolean hideFare) {
        this.hideFare = hideFare;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setItemValue(double itemValue) {
        this.itemValue = itemValue;
    }

    /**
     * Returns the raw flag, unlike isServiceActive, which also needs a non-empty
     * additionalServices list.
     */
    public final boolean getServiceActive() {
        return this.serviceActive;
    }

    public final void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    /**
     * Same rule as getFleetServiceActive but reads additionalServices; the two can disagree when
     * only one list has entries.
     */
    public final boolean isServiceActive() {
        if (this.serviceActive) {
            ArrayList<AddService> services = this.additionalServices;
            if (services != null && !services.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public final void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public final void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public final void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public final void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public final void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }

    public final void setOtherFeesDetails(String otherFeesDetails) {
        // Throws NullPointerException for null, so this field can only be set to a real string
        // through the setter.
        Intrinsics.checkNotNullParameter(otherFeesDetails, "<set-?>");
        this.otherFeesDetails = otherFeesDetails;
    }

    public final void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    public final void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public final void setPaidByOtherMethod(Double paidByOtherMethod) {
        this.paidByOtherMethod = paidByOtherMethod;
    }

    public final void setPaidByWallet(Double paidByWallet) {
        this.paidByWallet = paidByWallet;
    }

    public final void setPartnerCommission(double partnerCommission) {
        this.partnerCommission = partnerCommission;
    }

    public final void setPaymentStatus(String paymentStatus) {
        // Rejects null like setOtherFeesDetails; every other string setter here stores null
        // without complaint.
        Intrinsics.checkNotNullParameter(paymentStatus, "<set-?>");
        this.paymentStatus = paymentStatus;
    }

    public final void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Returns the isPending field; setPending is the matching setter.
     */
    public final boolean isPending() {
        return this.isPending;
    }

    public final void setPending(boolean isPending) {
        this.isPending = isPending;
    }

    public final void setPickUpZoneId(String pickUpZoneId) {
        this.pickUpZoneId = pickUpZoneId;
    }

    public final void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public final void setPickupAddressDetails(Location2.AddressDetails addressDetails) {
        this.pickupAddressDetails = addressDetails;
    }

    public final void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public final void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public final void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public final void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public final void setRating(boolean rating) {
        this.rating = rating;
    }

    public final void setRatingComment(String ratingComment) {
        this.ratingComment = ratingComment;
    }

    public final void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public final void setRemainingAmount(double remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public final void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    public final void setRouteFromZone(String routeFromZone) {
        this.routeFromZone = routeFromZone;
    }

    public final void setRouteFromZoneId(String routeFromZoneId) {
        this.routeFromZoneId = routeFromZoneId;
    }

    public final void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public final void setRouteToZone(String routeToZone) {
        this.routeToZone = routeToZone;
    }

    public final void setRouteToZoneId(String routeToZoneId) {
        this.routeToZoneId = routeToZoneId;
    }

    public final void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public final void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public final void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public final void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public final void setSurchargeParameter(double surchargeParameter) {
        this.surchargeParameter = surchargeParameter;
    }

    public final void setTax(double tax) {
        this.tax = tax;
    }

    public final void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public final void setTechFee(double techFee) {
        this.techFee = techFee;
    }

    public final void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public final void setTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }

    public final void setTip(double tip) {
        this.tip = tip;
    }

    public final void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public final void setTipAfterCompleted(double tipAfterCompleted) {
        this.tipAfterCompleted = tipAfterCompleted;
    }

    public final void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    public final void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public final void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public final void setTotal(double total) {
        this.total = total;
    }

    public final void setTotalAfterCompleted(double totalAfterCompleted) {
        this.totalAfterCompleted = totalAfterCompleted;
    }

    public final void setTotalCharged(double totalCharged) {
        this.totalCharged = totalCharged;
    }

    public final void setTotalOrder(double totalOrder) {
        this.totalOrder = totalOrder;
    }

    public final void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    public final void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public final void setTransferredAmount(double transferredAmount) {
        this.transferredAmount = transferredAmount;
    }

    public final void setTransferredChangeByWallet(Double transferredChangeByWallet) {
        this.transferredChangeByWallet = transferredChangeByWallet;
    }

    public final void setTypeBooking(String typeBooking) {
        this.typeBooking = typeBooking;
    }

    public final void setVehicleRate(int vehicleRate) {
        this.vehicleRate = vehicleRate;
    }

    public final void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public final void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public final String shortAddress1(Location2.AddressDetails value) {
        Intrinsics.checkNotNullParameter(value, "value");
        String streetNumber = value.getStreetNumber();
        // Both the street number and the route must be non-empty; if either is missing, null is
        // returned rather than a partial address. Example: street number "12" with route "Main St"
        // gives "12 Main St" outside Norway.
        if ((streetNumber == null || streetNumber.length() == 0) || value.getRoute() == null || value.getRoute().length() == 0) {
            return null;
        }
        // Norwegian addresses put the street number after the route.
        return value.isNorway() ? Intrinsics.stringPlus(value.getRoute(), Intrinsics.stringPlus(" ", value.getStreetNumber())) : Intrinsics.stringPlus(value.getStreetNumber(), Intrinsics.stringPlus(" ", value.getRoute()));
    }

    public final String shortAddress2(Location2.AddressDetails value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // A non-empty point of interest is returned as is; otherwise this falls back to
        // shortAddress1, which can itself return null.
        return (value.getPointOfInterest() == null || value.getPointOfInterest().length() == 0) ? shortAddress1(value) : value.getPointOfInterest();
    }

    public final String getBookingNotes() {
        return this.bookingNotes;
    }

    public final void setBookingNotes(String bookingNotes) {
        this.bookingNotes = bookingNotes;
    }

    public final boolean isIncident() {
        String comment = this.receiptComment;
        // Null or empty receiptComment means false; any other text, even a single space, means
        // true.
        return !(comment == null || comment.length() == 0);
    }

    public final String getVehicleImageRequest() {
        return this.vehicleImageRequest;
    }

    public final void setVehicleImageRequest(String vehicleImageRequest) {
        this.vehicleImageRequest = vehicleImageRequest;
    }

    public final boolean isFood() {
        // Case-insensitive, so "Food", "MART" and "mart" all count; a null carTypeService compares
        // unequal to both and gives false.
        return StringsKt.equals("food", this.carTypeService, true) || StringsKt.equals("mart", this.carTypeService, true);
    }

    public final boolean isMinimumTotal() {
        return this.isMinimumTotal;
    }

    public final void setMinimumTotal(boolean isMinimumTotal) {
        this.isMinimumTotal = isMinimumTotal;
    }

    /**
     * Returns the int flag, despite the boolean-style name, and is separate from isMinimumTotal,
     * which returns a boolean.
     */
    public final int isMinimum() {
        return this.isMinimum;
    }

    /**
     * Overloads setMinimum(double): Java picks by argument type, so setMinimum(5) sets this
     * isMinimum flag while setMinimum(5.0) sets the minimum amount.
     */
    public final void setMinimum(int isMinimum) {
        this.isMinimum = isMinimum;
    }

    static {
        // The only assignment of CAB_HAILING, run once when the class is initialised.
        CAB_HAILING = "Car-hailing";
    }
}
