package unnamed

import android.os.Bundle
import android.view.View
import com.gojo.customer.R
import javax.inject.Inject

/**
 * The friends the user referred. The server's referral history (ReferralHistoryResponse) holds no
 * entries the app reads yet, so the screen shows its empty state.
 */
class ReferralHistoryFragment @Inject constructor() : BaseFragment<ReferralPresenter>(R.layout.referral_history_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.referral_history))
    }
}
