package unnamed

import com.ralvalix.pegasus.ui.book.update.BookUpdateActivity
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.intercity.IntercityActivity
import com.ralvalix.pegasus.ui.location2.Location2Activity
import com.ralvalix.pegasus.ui.messages.MessagesActivity
import com.ralvalix.pegasus.ui.package_info_detail.PackageInfoDetailActivity
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity
import com.ralvalix.pegasus.ui.payment_completed.rate_detail_frag.RateDetailActivity
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import com.ralvalix.pegasus.ui.places.detail.PlaceDetailActivity
import com.ralvalix.pegasus.ui.profile.edit.ProfileEditActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.rating.RatingActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import com.ralvalix.pegasus.ui.sign.SignInActivity
import com.ralvalix.pegasus.ui.third_party.ThirdPartyActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import com.ralvalix.pegasus.ui.wallet.transaction_history.TransactionHistoryActivity
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector

// The intent extras each activity's subcomponent hands to the activity and its fragment, read
// under the keys that the activity's intent builders write.

/** TermActivity and its fragment inject no extras. */
@Module
class TermModule

/** PersonalInfoActivity and PersonalProfileFragment inject no extras. */
@Module
class PersonalInfoModule

@Module
object MessagesModule {
    @JvmStatic
    @Provides
    fun provideBookId(activity: MessagesActivity): String = activity.intent.getStringExtra("bookId") as String
}

@Module
object BookUpdateModule {
    @JvmStatic
    @Provides
    fun provideBookId(activity: BookUpdateActivity): String = activity.intent.getStringExtra("bookId") as String

    @JvmStatic
    @Provides
    fun provideMode(activity: BookUpdateActivity): Int = activity.intent.getIntExtra("type", 0)
}

@Module
object Location2Module {
    @JvmStatic
    @Provides
    fun provideAddressRequest(activity: Location2Activity): AddressRequest =
        activity.intent.getSerializableExtra("searchCase") as AddressRequest
}

@Module
object AddCardModule {
    @JvmStatic
    @Provides
    fun provideCardModel(activity: AddCardActivity): IntentAddCardModel? =
        activity.intent.getSerializableExtra("cardData") as? IntentAddCardModel
}

@Module
object EmergencyAddModule {
    /** Adding a new contact starts the screen without one. */
    @JvmStatic
    @Provides
    fun provideContact(activity: EmergencyAddActivity): EmergencyContact =
        activity.intent.getSerializableExtra("contact") as? EmergencyContact ?: EmergencyContact()
}

@Module
object FeedDetailModule {
    @JvmStatic
    @Provides
    fun provideUrl(activity: FeedDetailActivity): String? = activity.intent.getStringExtra("feedData")
}

@Module
object PackageInfoDetailModule {
    @JvmStatic
    @Provides
    fun providePosition(activity: PackageInfoDetailActivity): Int = activity.intent.getIntExtra("POSITION", 0)

    @JvmStatic
    @Provides
    fun provideBook(activity: PackageInfoDetailActivity): Book? =
        activity.intent.getSerializableExtra("MODELBOOK") as? Book

    @JvmStatic
    @Provides
    fun provideReceipt(activity: PackageInfoDetailActivity): BookingReceipt? =
        activity.intent.getSerializableExtra("MODELRRECEIPT") as? BookingReceipt
}

@Module
object PaymentPendingModule {
    @JvmStatic
    @Provides
    fun provideBookingModel(activity: PaymentPendingActivity): BookingListResponse? =
        activity.intent.getSerializableExtra("OutStandingResponse") as? BookingListResponse
}

@Module
object PlaceDetailModule {
    @JvmStatic
    @Provides
    fun providePlace(activity: PlaceDetailActivity): Location2? =
        activity.intent.getSerializableExtra("pickup") as? Location2

    @JvmStatic
    @Provides
    fun providePlaceType(activity: PlaceDetailActivity): Location2.PlaceType =
        activity.intent.getSerializableExtra("searchType") as Location2.PlaceType
}

@Module
object ProfileEditModule {
    @JvmStatic
    @Provides
    fun provideSource(activity: ProfileEditActivity): Int = activity.intent.getIntExtra("from", 1)
}

@Module
object RateDetailModule {
    @JvmStatic
    @Provides
    fun provideBookingId(activity: RateDetailActivity): String = activity.intent.getStringExtra("bookId") ?: ""
}

@Module
object RatingModule {
    @JvmStatic
    @Provides
    fun provideRatingArgs(activity: RatingActivity): RatingArgs? =
        activity.intent.getSerializableExtra("MODEL") as? RatingArgs
}

@Module
object ReceiptModule {
    @JvmStatic
    @Provides
    fun provideReceipt(activity: ReceiptActivity): BookingReceipt =
        activity.intent.getSerializableExtra("model") as BookingReceipt
}

@Module
object SignInModule {
    @JvmStatic
    @Provides
    fun provideMessage(activity: SignInActivity): String? = activity.intent.getStringExtra("msg")
}

@Module
object ThirdPartyModule {
    @JvmStatic
    @Provides
    fun provideParams(activity: ThirdPartyActivity): ThirdPartyActivity.ThirdPartyParams =
        activity.intent.getSerializableExtra("TopUpGCashResponse") as ThirdPartyActivity.ThirdPartyParams
}

@Module
object TopupModule {
    @JvmStatic
    @Provides
    fun provideWalletInfo(activity: TopupActivity): WalletInfo? =
        activity.intent.getSerializableExtra("WalletInfoResponse") as? WalletInfo
}

@Module
object TransactionHistoryModule {
    @JvmStatic
    @Provides
    fun provideCanTopUp(activity: TransactionHistoryActivity): Boolean? =
        activity.intent.getSerializableExtra("topUpAble") as? Boolean
}

@Module
object PromoModule {
    /** Opened without a request (the promo link, the profile), the screen lists promos as from home. */
    @JvmStatic
    @Provides
    fun providePromoRequest(activity: PromoActivity): PromoRequest =
        activity.intent.getSerializableExtra("promoRequest") as? PromoRequest ?: PromoRequest("home", "", null, null)
}

@Module
object PaymentCompletedModule {
    @JvmStatic
    @Provides
    fun provideArgs(activity: PaymentCompletedActivity): PaymentCompletedActivity.Payment =
        PaymentCompletedActivity.getPaymentExtra(activity.intent) as PaymentCompletedActivity.Payment
}

/** IntercityActivity adds IntercityFragment with its constructor: the fragment is injected when attached. */
@Module
abstract class IntercityModule {
    @ContributesAndroidInjector
    abstract fun contributeIntercityFragment(): IntercityFragment

    @Module
    companion object {
        /** The pickup the landing step resolves to a zone when no route is cached. */
        @JvmStatic
        @Provides
        fun provideInitialRoute(activity: IntercityActivity): String = activity.intent.getStringExtra("pickupGeo") ?: ""
    }
}
