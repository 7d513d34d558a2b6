/*
 * Builds its screen in code with no layout file: a scroll view holding a vertical list, with one
 * check box per service from the extra and a Done button at the bottom. Ticking a box changes the
 * service object itself, so Done needs no copying step.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

/**
 * The additional services of a booking (OptionActivity type 3, the list in its "additionalService" extra): each one
 * checked or not; Done hands the list back under the same name.
 */
class AddServicesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity()
        // The cast is unchecked, so a missing extra, or one of another type, gives an empty list
        // and only the Done button shows.
        @Suppress("UNCHECKED_CAST")
        val services = activity.intent.getSerializableExtra("additionalService") as? ArrayList<AddService> ?: arrayListOf()
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        for (service in services) {
            list.addView(CheckBox(activity).apply {
                text = service.serviceName
                isChecked = service.active
                // Writes straight into the AddService held in the list, so the list sent back on
                // Done carries every tick made so far.
                setOnCheckedChangeListener { _, checked -> service.active = checked }
            })
        }
        list.addView(Button(activity).apply {
            setText(R.string.done)
            setOnClickListener {
                // The same list object read from the intent goes back, in its original order,
                // whether or not anything changed.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("additionalService", services))
                activity.finish()
            }
        })
        return ScrollView(activity).apply { addView(list) }
    }
}
