/*
 * Dagger generates the graph from the four listed modules. AndroidSupportInjectionModule supplies
 * what dagger.android needs to inject activities and fragments, and extending AndroidInjector lets
 * the component inject the application itself.
 */
package unnamed

import android.app.Application
import com.ralvalix.pegasus.BaseApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

/** The app's object graph; BaseApplication builds it with DaggerAppComponent. */
@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class,
        AppModule::class,
        ActivityBindingModule::class,
        ViewModelModule::class
    ]
)
interface AppComponent : AndroidInjector<BaseApplication> {

    @Component.Builder
    interface Builder {
        /**
         * The Application given here becomes injectable in every module without a provider; build
         * throws if it was never set.
         */
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }
}
