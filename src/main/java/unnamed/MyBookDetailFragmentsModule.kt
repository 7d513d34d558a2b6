package unnamed

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The booking screens MyBookDetailActivity and its detail fragment make with their constructors:
 * each gets its bookId (and fromScreen) from MyBookDetailModule when it is attached.
 */
@Module
abstract class MyBookDetailFragmentsModule {

    @ContributesAndroidInjector
    abstract fun contributeBookDetailFragment(): BookDetailFragment

    @ContributesAndroidInjector
    abstract fun contributeBookDetailFragment2(): BookDetailFragment2

    @ContributesAndroidInjector
    abstract fun contributeBookTransportFragment(): BookTransportFragment

    @ContributesAndroidInjector
    abstract fun contributeBookTransportFragment2(): BookTransportFragment2

    @ContributesAndroidInjector
    abstract fun contributeParcelOrderBottomFragment(): ParcelOrderBottomFragment

    @ContributesAndroidInjector
    abstract fun contributeFoodOrderDetailFragment(): FoodOrderDetailFragment

    @ContributesAndroidInjector
    abstract fun contributeDeliveryDetailFragment(): DeliveryDetailFragment

    @ContributesAndroidInjector
    abstract fun contributeIntercityDetailFragment(): IntercityDetailFragment
}
