package unnamed;

import com.ralvalix.pegasus.ui.profile.personal_info.PersonalInfoActivity;

import dagger.Subcomponent;

/**
 * This is the subcomponent interface for the [PersonalInfoActivity].
 */
@Subcomponent(
    modules = {PersonalInfoModule.class}
)
public interface PersonalInfoSubcomponent extends v84<PersonalInfoActivity> {

    /**
     * Factory interface for creating instances of [PersonalInfoSubcomponent].
     */
    @Subcomponent.Factory interface Factory extends v84.a<PersonalInfoActivity> {}

}
