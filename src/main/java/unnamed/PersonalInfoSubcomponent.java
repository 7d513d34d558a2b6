package unnamed;

import com.ralvalix.pegasus.ui.profile.personal_info.PersonalInfoActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * This is the subcomponent interface for the [PersonalInfoActivity].
 */
@Subcomponent(
    modules = {PersonalInfoModule.class}
)
public interface PersonalInfoSubcomponent extends AndroidInjector<PersonalInfoActivity> {

    /**
     * Factory interface for creating instances of [PersonalInfoSubcomponent].
     */
    @Subcomponent.Factory interface Factory extends AndroidInjector.Factory<PersonalInfoActivity> {}

}
