/*
 * Registers each screen's view model in a Dagger multibinding map keyed by the view model's class,
 * so that one factory can build any of them on request. Each @Binds method below adds one entry:
 * Dagger constructs the parameter's concrete class as the value, the ViewModelKey on the method is
 * the key, and the ViewModel return type fixes the map's value type. ViewModelKey holds a KClass,
 * which Dagger turns into the Java class used as the map key. Nothing here is called directly;
 * Dagger reads these annotations when it generates the component that includes this module.
 */
package unnamed

import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap
import kotlin.reflect.KClass

/** Key of the view-model map that ViewModelFactory takes. */
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
@MapKey
annotation class ViewModelKey(val value: KClass<out ViewModel>)

/** Every view model the screens ask ViewModelFactory for, by class. */
@Module
abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AboutViewModel::class)
    abstract fun bindAboutViewModel(viewModel: AboutViewModel): ViewModel

    /**
     * Declaration order has no effect on the map, so a new binding can go anywhere in this class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(CardAddViewModel::class)
    abstract fun bindCardAddViewModel(viewModel: CardAddViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BookAddressViewModel::class)
    abstract fun bindBookAddressViewModel(viewModel: BookAddressViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BookUpdateViewModel::class)
    abstract fun bindBookUpdateViewModel(viewModel: BookUpdateViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BookingViewModel::class)
    abstract fun bindBookingViewModel(viewModel: BookingViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CancelViewModel::class)
    abstract fun bindCancelViewModel(viewModel: CancelViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ChatPresenter::class)
    abstract fun bindChatPresenter(viewModel: ChatPresenter): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CorporateInfoViewModel::class)
    abstract fun bindCorporateInfoViewModel(viewModel: CorporateInfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CorporateViewModel::class)
    abstract fun bindCorporateViewModel(viewModel: CorporateViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DeliveryCompletedPresenter::class)
    abstract fun bindDeliveryCompletedPresenter(viewModel: DeliveryCompletedPresenter): ViewModel

    /**
     * VehicleTypeTabs.bind takes a DeliveryViewModel; when that instance comes through the
     * factory, this entry is what builds it.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DeliveryViewModel::class)
    abstract fun bindDeliveryViewModel(viewModel: DeliveryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EmergencyAddViewModel::class)
    abstract fun bindEmergencyAddViewModel(viewModel: EmergencyAddViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EmergencyViewModel::class)
    abstract fun bindEmergencyViewModel(viewModel: EmergencyViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EventsViewModel::class)
    abstract fun bindEventsViewModel(viewModel: EventsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FeedDetailViewModel::class)
    abstract fun bindFeedDetailViewModel(viewModel: FeedDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FleetCodeViewModel::class)
    abstract fun bindFleetCodeViewModel(viewModel: FleetCodeViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FoodViewModel::class)
    abstract fun bindFoodViewModel(viewModel: FoodViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(HistoryViewModel::class)
    abstract fun bindHistoryViewModel(viewModel: HistoryViewModel): ViewModel

    /**
     * WalletFragment is typed on HomeViewModel and reads the rate list, the booking form and the
     * currency from it.
     */
    @Binds
    @IntoMap
    @ViewModelKey(HomeViewModel::class)
    abstract fun bindHomeViewModel(viewModel: HomeViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(InboxDetailViewModel::class)
    abstract fun bindInboxDetailViewModel(viewModel: InboxDetailViewModel): ViewModel

    /**
     * VehicleListAdapter reads and writes the picked vehicle id through this view model's
     * vehicleTypeState.
     */
    @Binds
    @IntoMap
    @ViewModelKey(IntercityViewModel::class)
    abstract fun bindIntercityViewModel(viewModel: IntercityViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LauncherViewModel::class)
    abstract fun bindLauncherViewModel(viewModel: LauncherViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LocationViewModel::class)
    abstract fun bindLocationViewModel(viewModel: LocationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MyBookDetailViewModel::class)
    abstract fun bindMyBookDetailViewModel(viewModel: MyBookDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(NoteViewModel::class)
    abstract fun bindNoteViewModel(viewModel: NoteViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PackageInfoDetailViewModel::class)
    abstract fun bindPackageInfoDetailViewModel(viewModel: PackageInfoDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PaymentPendingPresenter::class)
    abstract fun bindPaymentPendingPresenter(viewModel: PaymentPendingPresenter): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PlaceDetailViewModel::class)
    abstract fun bindPlaceDetailViewModel(viewModel: PlaceDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PlacesViewModel::class)
    abstract fun bindPlacesViewModel(viewModel: PlacesViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PointViewModel::class)
    abstract fun bindPointViewModel(viewModel: PointViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileEditViewModel::class)
    abstract fun bindProfileEditViewModel(viewModel: ProfileEditViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfilePresenter::class)
    abstract fun bindProfilePresenter(viewModel: ProfilePresenter): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileViewModel::class)
    abstract fun bindProfileViewModel(viewModel: ProfileViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PromoViewModel::class)
    abstract fun bindPromoViewModel(viewModel: PromoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RateDetailPresenter::class)
    abstract fun bindRateDetailPresenter(viewModel: RateDetailPresenter): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RateViewModel::class)
    abstract fun bindRateViewModel(viewModel: RateViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RatingViewModel::class)
    abstract fun bindRatingViewModel(viewModel: RatingViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReceiptPresenter::class)
    abstract fun bindReceiptPresenter(viewModel: ReceiptPresenter): ViewModel

    /**
     * This key is separate from the ReferralViewModel key below; the two are different classes
     * with different entries.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ReferralPresenter::class)
    abstract fun bindReferralPresenter(viewModel: ReferralPresenter): ViewModel

    /**
     * This class is named by its full package because it is not imported into this package. Its
     * key is that exact class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(com.ralvalix.pegasus.ui.referral.ReferralViewModel::class)
    abstract fun bindReferralViewModel(viewModel: com.ralvalix.pegasus.ui.referral.ReferralViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ServerViewModel::class)
    abstract fun bindServerViewModel(viewModel: ServerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SignInViewModel::class)
    abstract fun bindSignInViewModel(viewModel: SignInViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TermViewModel::class)
    abstract fun bindTermViewModel(viewModel: TermViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ThirdPartyViewModel::class)
    abstract fun bindThirdPartyViewModel(viewModel: ThirdPartyViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TopUpViewModel::class)
    abstract fun bindTopUpViewModel(viewModel: TopUpViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TransactionViewModel::class)
    abstract fun bindTransactionViewModel(viewModel: TransactionViewModel): ViewModel

    /**
     * A view model class that has no method here has no key in the map, so the factory cannot find
     * it by its class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(UpdateViewModel::class)
    abstract fun bindUpdateViewModel(viewModel: UpdateViewModel): ViewModel
}
