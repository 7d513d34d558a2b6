package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.gojo.customer.R
import javax.inject.Inject

/**
 * The user's link to a company: opened with a company found by its code ("CompanyResponse"), it
 * shows the company's name and registers the user as the company's traveller; opened with the user's traveller info
 * ("TravelerInfoResponse"), it shows the name of the user's company and removes the link. Either way the screen closes
 * when done.
 */
class CorporateInfoFragment @Inject constructor() : BaseFragment<CorporateInfoViewModel>(R.layout.corporate_info_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.corporate_info))
        val company = requireActivity().intent.getSerializableExtra("CompanyResponse")
        val button = view.findViewById<Button>(R.id.btnAction)
        if (company != null) {
            view.findViewById<TextView>(R.id.tvCompanyName).text = (company as? Map<*, *>)?.get("name")?.toString()
            button.setText(R.string.register_traveler)
            button.setClickLogger { viewModel!!.registerTraveler(company) }
        } else {
            val traveler = requireActivity().intent.getSerializableExtra("TravelerInfoResponse") as? CorporateInfoResult
            view.findViewById<TextView>(R.id.tvCompanyName).text = traveler?.passengerInfo?.corporateName
            button.setText(R.string.remove)
            button.setClickLogger { viewModel!!.removeTraveler() }
        }
        viewModel!!.done.observe(viewLifecycleOwner) {
            if (it == true) activity?.finish()
        }
    }
}
