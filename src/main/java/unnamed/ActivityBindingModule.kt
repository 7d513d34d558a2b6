/*
 * Builds the Dagger-Android injector map for screens, services and a receiver. Each
 * @ContributesAndroidInjector method makes Dagger generate a subcomponent whose factory goes into
 * the multibound map under the returned class, and the three @Binds @IntoMap methods add
 * hand-written subcomponent factories under chosen class keys. At runtime a
 * DispatchingAndroidInjector looks up an instance's class in this map and uses that factory to
 * build the injector that fills its @Inject members. The modules named in each annotation join
 * only that class's subcomponent, which is how the intent-extra providers of ActivityExtrasModules
 * reach their activity. A class with no entry fails to inject with an exception at runtime.
 */
package unnamed

import com.ralvalix.pegasus.data.source.PromoService
import com.ralvalix.pegasus.data.source.QUpService
import com.ralvalix.pegasus.data.source.QUpVoipImpl
import com.ralvalix.pegasus.ui.about.AboutActivity
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.book.detail.location.BookLocationActivity
import com.ralvalix.pegasus.ui.book.history.HistoryActivityActivity
import com.ralvalix.pegasus.ui.book.update.BookUpdateActivity
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.corporate.CorporateActivity
import com.ralvalix.pegasus.ui.corporate.info.CorporateInfoActivity
import com.ralvalix.pegasus.ui.emergency.EmergencyActivity
import com.ralvalix.pegasus.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.pegasus.ui.events.EventsActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.fleet.FleetActivity
import com.ralvalix.pegasus.ui.food.FoodActivity
import com.ralvalix.pegasus.ui.home.tab_inbox.inbox_detail.InboxDetailActivity
import com.ralvalix.pegasus.ui.intercity.IntercityActivity
import com.ralvalix.pegasus.ui.intercity.calendar.CalendarActivity
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import com.ralvalix.pegasus.ui.location2.Location2Activity
import com.ralvalix.pegasus.ui.messages.MessagesActivity
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.ralvalix.pegasus.ui.package_info_detail.PackageInfoDetailActivity
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity
import com.ralvalix.pegasus.ui.payment_completed.rate_detail_frag.RateDetailActivity
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import com.ralvalix.pegasus.ui.places.PlacesActivity
import com.ralvalix.pegasus.ui.places.detail.PlaceDetailActivity
import com.ralvalix.pegasus.ui.profile.ProfileActivity
import com.ralvalix.pegasus.ui.profile.edit.ProfileEditActivity
import com.ralvalix.pegasus.ui.profile.personal_info.PersonalInfoActivity
import com.ralvalix.pegasus.ui.rating.RatingActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import com.ralvalix.pegasus.ui.refer.history.ReferralHistoryActivity
import com.ralvalix.pegasus.ui.referral.ReferralActivity
import com.ralvalix.pegasus.ui.server.ServerActivity
import com.ralvalix.pegasus.ui.sign.SignInActivity
import com.ralvalix.pegasus.ui.term.TermActivity
import com.ralvalix.pegasus.ui.third_party.ThirdPartyActivity
import com.ralvalix.pegasus.ui.transport.TransportActivity
import com.ralvalix.pegasus.ui.update.UpdateActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import com.ralvalix.pegasus.ui.wallet.transaction_history.TransactionHistoryActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.payment_method.CardActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.refer.ReferActivity
import com.ralvalix.pegasus.ui.point.PointActivity
import com.ralvalix.pegasus.ui.pointhistory.PointHistoryActivity
import com.ralvalix.pegasus.ui.trip.option.act.OptionActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuInboxActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuPaymentActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MyBookActivity
import com.ralvalix.pegasus.ui.delivery.DeliveryActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import dagger.Binds
import dagger.Module
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

/**
 * One injector per activity, service and receiver that injects. TermActivity, PersonalInfoActivity
 * and RateFragment keep their own subcomponents.
 */
@Module(subcomponents = [TermSubcomponent::class, PersonalInfoSubcomponent::class, CancelSubcomponent::class])
abstract class ActivityBindingModule {

    @Binds
    @IntoMap
    @ClassKey(TermActivity::class)
    abstract fun bindTermActivity(factory: TermSubcomponent.Factory): AndroidInjector.Factory<*>

    /**
     * Same pattern as for TermActivity: lookup goes by the class key, so PersonalInfoActivity gets
     * whatever PersonalInfoSubcomponent's injector fills in.
     */
    @Binds
    @IntoMap
    @ClassKey(PersonalInfoActivity::class)
    abstract fun bindPersonalInfoActivity(factory: PersonalInfoSubcomponent.Factory): AndroidInjector.Factory<*>

    /**
     * A RateFragment instance is injected by CancelSubcomponent's factory, because the lookup goes
     * by the class key and not by the subcomponent's name.
     */
    @Binds
    @IntoMap
    @ClassKey(RateFragment::class)
    abstract fun bindRateFragment(factory: CancelSubcomponent.Factory): AndroidInjector.Factory<*>

    /**
     * With no modules listed, AboutActivity's subcomponent offers only the bindings of its parent
     * component.
     */
    @ContributesAndroidInjector
    abstract fun contributeAboutActivity(): AboutActivity

    /**
     * AddCardModule joins only this subcomponent; its provider can read the intent because
     * Dagger-Android binds the activity instance itself into the subcomponent it builds.
     */
    @ContributesAndroidInjector(modules = [AddCardModule::class])
    abstract fun contributeAddCardActivity(): AddCardActivity

    @ContributesAndroidInjector
    abstract fun contributeBookLocationActivity(): BookLocationActivity

    /**
     * BookUpdateModule's String and Int bindings exist only inside this subcomponent, so other
     * activities never see its bookId or mode.
     */
    @ContributesAndroidInjector(modules = [BookUpdateModule::class])
    abstract fun contributeBookUpdateActivity(): BookUpdateActivity

    @ContributesAndroidInjector
    abstract fun contributeCalendarActivity(): CalendarActivity

    @ContributesAndroidInjector(modules = [CancelActivityModule::class])
    abstract fun contributeCancelActivity(): CancelActivity

    @ContributesAndroidInjector
    abstract fun contributeCorporateActivity(): CorporateActivity

    @ContributesAndroidInjector
    abstract fun contributeCorporateInfoActivity(): CorporateInfoActivity

    @ContributesAndroidInjector
    abstract fun contributeEmergencyActivity(): EmergencyActivity

    @ContributesAndroidInjector(modules = [EmergencyAddModule::class])
    abstract fun contributeEmergencyAddActivity(): EmergencyAddActivity

    @ContributesAndroidInjector
    abstract fun contributeEventsActivity(): EventsActivity

    @ContributesAndroidInjector(modules = [FeedDetailModule::class])
    abstract fun contributeFeedDetailActivity(): FeedDetailActivity

    @ContributesAndroidInjector
    abstract fun contributeFleetActivity(): FleetActivity

    @ContributesAndroidInjector
    abstract fun contributeFoodActivity(): FoodActivity

    @ContributesAndroidInjector
    abstract fun contributeHistoryActivityActivity(): HistoryActivityActivity

    @ContributesAndroidInjector
    abstract fun contributeInboxDetailActivity(): InboxDetailActivity

    @ContributesAndroidInjector(modules = [IntercityModule::class])
    abstract fun contributeIntercityActivity(): IntercityActivity

    @ContributesAndroidInjector
    abstract fun contributeLauncherActivity(): LauncherActivity

    /**
     * Location2Module reads its extra with a non-null cast, so injecting Location2Activity throws
     * when the starting intent lacks an AddressRequest under searchCase.
     */
    @ContributesAndroidInjector(modules = [Location2Module::class])
    abstract fun contributeLocation2Activity(): Location2Activity

    @ContributesAndroidInjector(modules = [MessagesModule::class])
    abstract fun contributeMessagesActivity(): MessagesActivity

    /**
     * Two modules join this subcomponent; a binding provided by both would be a duplicate-binding
     * error at compile time.
     */
    @ContributesAndroidInjector(modules = [MyBookDetailModule::class, MyBookDetailFragmentsModule::class])
    abstract fun contributeMyBookDetailActivity(): MyBookDetailActivity

    @ContributesAndroidInjector(modules = [NoteActivityModule::class])
    abstract fun contributeNoteActivity(): NoteActivity

    @ContributesAndroidInjector(modules = [PackageInfoDetailModule::class])
    abstract fun contributePackageInfoDetailActivity(): PackageInfoDetailActivity

    @ContributesAndroidInjector(modules = [PaymentCompletedModule::class])
    abstract fun contributePaymentCompletedActivity(): PaymentCompletedActivity

    /**
     * PaymentPendingModule's provider is nullable, so this activity still injects without the
     * extra and receives null.
     */
    @ContributesAndroidInjector(modules = [PaymentPendingModule::class])
    abstract fun contributePaymentPendingActivity(): PaymentPendingActivity

    @ContributesAndroidInjector(modules = [PlaceDetailModule::class])
    abstract fun contributePlaceDetailActivity(): PlaceDetailActivity

    @ContributesAndroidInjector
    abstract fun contributePlacesActivity(): PlacesActivity

    @ContributesAndroidInjector
    abstract fun contributeProfileActivity(): ProfileActivity

    @ContributesAndroidInjector(modules = [ProfileEditModule::class])
    abstract fun contributeProfileEditActivity(): ProfileEditActivity

    @ContributesAndroidInjector(modules = [RateDetailModule::class])
    abstract fun contributeRateDetailActivity(): RateDetailActivity

    @ContributesAndroidInjector(modules = [RatingModule::class])
    abstract fun contributeRatingActivity(): RatingActivity

    /**
     * ReceiptModule's provider casts without ?, so ReceiptActivity fails to inject unless its
     * intent carries the receipt.
     */
    @ContributesAndroidInjector(modules = [ReceiptModule::class])
    abstract fun contributeReceiptActivity(): ReceiptActivity

    @ContributesAndroidInjector
    abstract fun contributeReferralActivity(): ReferralActivity

    @ContributesAndroidInjector
    abstract fun contributeReferralHistoryActivity(): ReferralHistoryActivity

    @ContributesAndroidInjector
    abstract fun contributeServerActivity(): ServerActivity

    @ContributesAndroidInjector(modules = [SignInModule::class])
    abstract fun contributeSignInActivity(): SignInActivity

    @ContributesAndroidInjector(modules = [ThirdPartyModule::class])
    abstract fun contributeThirdPartyActivity(): ThirdPartyActivity

    @ContributesAndroidInjector(modules = [TopupModule::class])
    abstract fun contributeTopupActivity(): TopupActivity

    @ContributesAndroidInjector(modules = [TransactionHistoryModule::class])
    abstract fun contributeTransactionHistoryActivity(): TransactionHistoryActivity

    @ContributesAndroidInjector
    abstract fun contributeTransportActivity(): TransportActivity

    @ContributesAndroidInjector
    abstract fun contributeUpdateActivity(): UpdateActivity

    @ContributesAndroidInjector
    abstract fun contributeHomeActivity(): HomeActivity

    @ContributesAndroidInjector
    abstract fun contributeCardActivity(): CardActivity

    /**
     * PromoModule always yields a PromoRequest, falling back to a default, so PromoActivity
     * injects whether or not it was opened with one.
     */
    @ContributesAndroidInjector(modules = [PromoModule::class])
    abstract fun contributePromoActivity(): PromoActivity

    @ContributesAndroidInjector
    abstract fun contributeReferActivity(): ReferActivity

    @ContributesAndroidInjector
    abstract fun contributePointActivity(): PointActivity

    @ContributesAndroidInjector
    abstract fun contributePointHistoryActivity(): PointHistoryActivity

    @ContributesAndroidInjector
    abstract fun contributeOptionActivity(): OptionActivity

    @ContributesAndroidInjector
    abstract fun contributeMenuInboxActivity(): MenuInboxActivity

    @ContributesAndroidInjector
    abstract fun contributeMenuPaymentActivity(): MenuPaymentActivity

    @ContributesAndroidInjector
    abstract fun contributeMyBookActivity(): MyBookActivity

    @ContributesAndroidInjector
    abstract fun contributeDeliveryActivity(): DeliveryActivity

    @ContributesAndroidInjector
    abstract fun contributeLocationActivity(): LocationActivity

    @ContributesAndroidInjector
    abstract fun contributeQUpService(): QUpService

    @ContributesAndroidInjector
    abstract fun contributePromoService(): PromoService

    @ContributesAndroidInjector
    abstract fun contributeQUpVoipImpl(): QUpVoipImpl

    @ContributesAndroidInjector
    abstract fun contributeConnectivityReceiver(): ConnectivityReceiver
}
