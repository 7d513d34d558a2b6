package unnamed;

import dagger.Subcomponent;

/**
 * Injects RateFragment despite its name; instances are built through the nested Factory.
 */
@Subcomponent
public interface CancelSubcomponent extends ComponentInjector<RateFragment> {
    @Subcomponent.Factory
    public interface Factory extends ComponentInjector.Factory<RateFragment> {
    }


}
