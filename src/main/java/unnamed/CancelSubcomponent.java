/*
 * A Dagger subcomponent that injects RateFragment instances and is created through its
 * AndroidInjector factory.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface CancelSubcomponent extends AndroidInjector<RateFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<RateFragment> {
    }


}
