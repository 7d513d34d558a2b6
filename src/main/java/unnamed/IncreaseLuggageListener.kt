/*
 * Click handler that steps the luggage count up. It passes the shown count to computeCapacityStep
 * with 1 and true, writes back the returned count, and recolours both tabs from the returned flag.
 */
package unnamed

import android.view.View
import android.widget.TextView

internal class IncreaseLuggageListener(
    private val contentView: View,
    private val fragment: BookingFragment,
    private val tvIncreaseLuggage: TextView,
    private val tvDecreaseLuggage: TextView
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        // The label must hold a plain integer, because toInt throws NumberFormatException
        // otherwise.
        val numb = contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_content_mess_luggage).text
            .toString().toInt()
        val result = fragment.viewModel.computeCapacityStep(numb, 1, true)
        contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_content_mess_luggage).text =
            result.first.toString()
        fragment.setTabTextColors(result.second, tvIncreaseLuggage, tvDecreaseLuggage)
    }
}
