// The views of layout book_transport_bottom_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.book_transport_bottom_frag

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

/**
 * Cast to Button; a view of another class under this id throws ClassCastException when read.
 */
val Fragment.btn_cancel_transport get() = Button::class.java.cast(view?.findViewById(R.id.btn_cancel_transport))
/**
 * The card properties are plain View, so a CardView or any other class in the layout reads without
 * a cast failure.
 */
val Fragment.cardDriverInfo get() = View::class.java.cast(view?.findViewById(R.id.cardDriverInfo))
val Fragment.cardNote get() = View::class.java.cast(view?.findViewById(R.id.cardNote))
val Fragment.cardTrack get() = View::class.java.cast(view?.findViewById(R.id.cardTrack))
val Fragment.cardTripInfo get() = View::class.java.cast(view?.findViewById(R.id.cardTripInfo))
val Fragment.imvDriverAvatar get() = ImageView::class.java.cast(view?.findViewById(R.id.imvDriverAvatar))
/**
 * imvVehicle also exists in book_frag's and intercity_payment_frag's packages as an ImageView;
 * only the import picks which extension applies.
 */
val Fragment.imvVehicle get() = ImageView::class.java.cast(view?.findViewById(R.id.imvVehicle))
val Fragment.imv_call get() = ImageView::class.java.cast(view?.findViewById(R.id.imv_call))
val Fragment.imv_chat get() = ImageView::class.java.cast(view?.findViewById(R.id.imv_chat))
/**
 * Both line and line2 are plain View, so only View members reach them without a further cast.
 */
val Fragment.line get() = View::class.java.cast(view?.findViewById(R.id.line))
val Fragment.line2 get() = View::class.java.cast(view?.findViewById(R.id.line2))
val Fragment.tvAddServices get() = TextView::class.java.cast(view?.findViewById(R.id.tvAddServices))
/**
 * findViewById returns the first match in depth-first order, so a duplicate id elsewhere in the
 * tree hides this one.
 */
val Fragment.tvBookType get() = TextView::class.java.cast(view?.findViewById(R.id.tvBookType))
val Fragment.tvDestinationTransport get() = TextView::class.java.cast(view?.findViewById(R.id.tvDestinationTransport))
val Fragment.tvEditAddServices get() = TextView::class.java.cast(view?.findViewById(R.id.tvEditAddServices))
val Fragment.tvEditDestination get() = TextView::class.java.cast(view?.findViewById(R.id.tvEditDestination))
val Fragment.tvEditExDestination get() = TextView::class.java.cast(view?.findViewById(R.id.tvEditExDestination))
val Fragment.tvEditNote get() = TextView::class.java.cast(view?.findViewById(R.id.tvEditNote))
val Fragment.tvExDestination get() = TextView::class.java.cast(view?.findViewById(R.id.tvExDestination))
val Fragment.tvMethod get() = TextView::class.java.cast(view?.findViewById(R.id.tvMethod))
val Fragment.tvNote get() = TextView::class.java.cast(view?.findViewById(R.id.tvNote))
/**
 * tvPickUp shares its name with book_frag's; intercity_payment_frag spells it tvPickup, a
 * different identifier because Kotlin names are case-sensitive.
 */
val Fragment.tvPickUp get() = TextView::class.java.cast(view?.findViewById(R.id.tvPickUp))
val Fragment.tvPickupInstruction get() = TextView::class.java.cast(view?.findViewById(R.id.tvPickupInstruction))
val Fragment.tvShare get() = TextView::class.java.cast(view?.findViewById(R.id.tvShare))
val Fragment.tvStars get() = TextView::class.java.cast(view?.findViewById(R.id.tvStars))
val Fragment.tvSubStatus get() = TextView::class.java.cast(view?.findViewById(R.id.tvSubStatus))
val Fragment.tv_more get() = TextView::class.java.cast(view?.findViewById(R.id.tv_more))
val Fragment.tv_tip get() = TextView::class.java.cast(view?.findViewById(R.id.tv_tip))
/**
 * Each read searches from the fragment's root view; repeated reads in one method repeat the
 * search.
 */
val Fragment.tv_tip_value get() = TextView::class.java.cast(view?.findViewById(R.id.tv_tip_value))
val Fragment.tv_type_rate get() = TextView::class.java.cast(view?.findViewById(R.id.tv_type_rate))
val Fragment.v_addl_service get() = View::class.java.cast(view?.findViewById(R.id.v_addl_service))
val Fragment.v_book_type get() = View::class.java.cast(view?.findViewById(R.id.v_book_type))
val Fragment.v_tip get() = View::class.java.cast(view?.findViewById(R.id.v_tip))
/**
 * Returns a platform type, so assigning it to a non-null local or calling members before the view
 * exists throws NullPointerException at that point.
 */
val Fragment.viewCallChat get() = View::class.java.cast(view?.findViewById(R.id.viewCallChat))
