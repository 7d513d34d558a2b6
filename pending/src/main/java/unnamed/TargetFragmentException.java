/*
 * A fragment violation raised when a fragment's target fragment is requested; the message names
 * that fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class TargetFragmentException extends FragmentViolation {
    public TargetFragmentException(Fragment fragment) {
        super(     fragment,   RuntimeChecks.concat("Attempting to get target fragment from fragment ", fragment));
        RuntimeChecks.checkParameterNotNull(fragment, "fragment");
             }
}
