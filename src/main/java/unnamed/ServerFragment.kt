/*
 * The Save button sends the chosen server and the fleet code to checkFleetInfo. The answer arrives
 * later through fleetError. A nonzero value is a string resource shown as an error toast. Zero
 * means the check passed: then all the fields are saved and the activity closes. The server list
 * in the spinner comes from the view model when the view is created.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.gojo.customer.R
import javax.inject.Inject

/**
 * The hidden developer switch: pick a server, type the fleet code and the server's settings; the
 * fleet is checked on that server, and only a valid, active fleet is saved with them.
 */
class ServerFragment @Inject constructor() : BaseFragment<ServerViewModel>(R.layout.server_frag) {

    /**
     * Reads the field as trimmed text. It needs the view to exist, so call it only while the view
     * is alive.
     */
    private fun text(id: Int): String = requireView().findViewById<EditText>(id).text.toString().trim()

    /**
     * With no selection, the server name is empty.
     */
    private fun server(): String = requireView().findViewById<Spinner>(R.id.spServer).selectedItem?.toString() ?: ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Spinner>(R.id.spServer).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, viewModel!!.serverList)
        view.findViewById<Button>(R.id.btnSave).setClickLogger {
            viewModel!!.checkFleetInfo(server(), text(R.id.edtFleetCode))
        }
        // A null value means no answer yet, so it is ignored.
        viewModel!!.fleetError.observe(viewLifecycleOwner) { message ->
            if (message == null) return@observe
            if (message != 0) {
                ClickBinder.showErrorToast(requireContext(), getString(message), true)
                return@observe
            }
            // The fields are read again at this point, so any edits made after tapping Save are
            // what gets stored.
            viewModel!!.saveServer(server(), text(R.id.edtServerName), text(R.id.edtFleetCode),
                text(R.id.edtLocationServer), text(R.id.edtClientId), text(R.id.edtClientSecret),
                text(R.id.edtReportUrl), text(R.id.edtMenuServer))
            // Closes the hosting activity once the server has been saved.
            activity?.finish()
        }
    }
}
