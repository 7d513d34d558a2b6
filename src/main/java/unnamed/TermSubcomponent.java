/*
 * Declares a Dagger subcomponent, built from TermModule, that injects TermActivity, with a factory
 * through which Dagger's Android injection creates it.
 */
package unnamed;

import com.ralvalix.pegasus.ui.term.TermActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = TermModule.class)
public interface TermSubcomponent extends AndroidInjector<TermActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<TermActivity> {
    }
}
