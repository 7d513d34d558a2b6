// The views of layout intercity_payment_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.intercity_payment_frag

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

/**
 * btnRequest also exists in book_frag's package, both as Button; importing both packages' names
 * into one file makes the bare name ambiguous where it is used.
 */
val Fragment.btnRequest get() = Button::class.java.cast(view?.findViewById(R.id.btnRequest))
/**
 * CheckBox cast, so isChecked and change listeners are reachable directly.
 */
val Fragment.cb_seat_max get() = CheckBox::class.java.cast(view?.findViewById(R.id.cb_seat_max))
/**
 * ImageView cast; a view of another class under imvExpand throws ClassCastException when read.
 */
val Fragment.imvExpand get() = ImageView::class.java.cast(view?.findViewById(R.id.imvExpand))
val Fragment.imvVehicle get() = ImageView::class.java.cast(view?.findViewById(R.id.imvVehicle))
/**
 * ProgressBar under pgETA; book_frag's counterpart is named progressETA.
 */
val Fragment.pgETA get() = ProgressBar::class.java.cast(view?.findViewById(R.id.pgETA))
val Fragment.tvAddPromo get() = TextView::class.java.cast(view?.findViewById(R.id.tvAddPromo))
val Fragment.tvAdditional get() = TextView::class.java.cast(view?.findViewById(R.id.tvAdditional))
val Fragment.tvChangeAddress get() = TextView::class.java.cast(view?.findViewById(R.id.tvChangeAddress))
val Fragment.tvChangeTime get() = TextView::class.java.cast(view?.findViewById(R.id.tvChangeTime))
val Fragment.tvChangeVehicle get() = TextView::class.java.cast(view?.findViewById(R.id.tvChangeVehicle))
/**
 * tvDestination also exists in book_frag's package; which extension runs depends on the import,
 * while both look up R.id.tvDestination.
 */
val Fragment.tvDestination get() = TextView::class.java.cast(view?.findViewById(R.id.tvDestination))
val Fragment.tvEditAddl get() = TextView::class.java.cast(view?.findViewById(R.id.tvEditAddl))
val Fragment.tvEditFlight get() = TextView::class.java.cast(view?.findViewById(R.id.tvEditFlight))
val Fragment.tvEditNote get() = TextView::class.java.cast(view?.findViewById(R.id.tvEditNote))
val Fragment.tvFlightNumber get() = TextView::class.java.cast(view?.findViewById(R.id.tvFlightNumber))
val Fragment.tvFreeAllowance get() = TextView::class.java.cast(view?.findViewById(R.id.tvFreeAllowance))
val Fragment.tvMethod get() = TextView::class.java.cast(view?.findViewById(R.id.tvMethod))
val Fragment.tvNote get() = TextView::class.java.cast(view?.findViewById(R.id.tvNote))
/**
 * tvPickup uses a lower-case u, a different name from tvPickUp in other packages, and each looks
 * up the R.id of its exact spelling.
 */
val Fragment.tvPickup get() = TextView::class.java.cast(view?.findViewById(R.id.tvPickup))
val Fragment.tvTime get() = TextView::class.java.cast(view?.findViewById(R.id.tvTime))
val Fragment.tvTotal get() = TextView::class.java.cast(view?.findViewById(R.id.tvTotal))
/**
 * The increase and decrease controls are TextViews, so click listeners attach to them as to any
 * view.
 */
val Fragment.tv_decrease_luggage get() = TextView::class.java.cast(view?.findViewById(R.id.tv_decrease_luggage))
val Fragment.tv_decrease_seat get() = TextView::class.java.cast(view?.findViewById(R.id.tv_decrease_seat))
val Fragment.tv_increase_luggage get() = TextView::class.java.cast(view?.findViewById(R.id.tv_increase_luggage))
val Fragment.tv_increase_seat get() = TextView::class.java.cast(view?.findViewById(R.id.tv_increase_seat))
val Fragment.tv_seat get() = TextView::class.java.cast(view?.findViewById(R.id.tv_seat))
val Fragment.tv_seat_value get() = TextView::class.java.cast(view?.findViewById(R.id.tv_seat_value))
val Fragment.tv_value_luggage get() = TextView::class.java.cast(view?.findViewById(R.id.tv_value_luggage))
/**
 * Each read repeats the search from the fragment's root view; nothing is cached.
 */
val Fragment.tv_vehicle get() = TextView::class.java.cast(view?.findViewById(R.id.tv_vehicle))
val Fragment.v1 get() = View::class.java.cast(view?.findViewById(R.id.v1))
val Fragment.v2 get() = View::class.java.cast(view?.findViewById(R.id.v2))
val Fragment.viewAdditional get() = View::class.java.cast(view?.findViewById(R.id.viewAdditional))
/**
 * Returns a platform type: a read before onCreateView or after onDestroyView gives null, which
 * only fails at the first member call.
 */
val Fragment.viewFlight get() = View::class.java.cast(view?.findViewById(R.id.viewFlight))
