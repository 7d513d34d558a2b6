// The views of layout book_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.book_frag

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.gojo.customer.R
import com.mivitra.mapprovider.map.QUpMap
import com.ncorti.slidetoact.SlideToActView

/**
 * Same name as map in book_detail_frag's package but a separate extension; which one a caller gets
 * depends only on the import.
 */
val Fragment.map get() = QUpMap::class.java.cast(view?.findViewById(R.id.map))
val Fragment.vehicle_frame get() = FrameLayout::class.java.cast(view?.findViewById(R.id.vehicle_frame))
/**
 * SlideToActView comes from the com.ncorti.slidetoact library; the read throws ClassCastException
 * if the layout puts another class under btn_one_tab_ride.
 */
val Fragment.btn_one_tab_ride get() = SlideToActView::class.java.cast(view?.findViewById(R.id.btn_one_tab_ride))
val Fragment.btnChangePickUp get() = Button::class.java.cast(view?.findViewById(R.id.btnChangePickUp))
val Fragment.btnRequest get() = Button::class.java.cast(view?.findViewById(R.id.btnRequest))
/**
 * Though named btn_, it is cast to LottieAnimationView, so it carries animation calls rather than
 * Button ones.
 */
val Fragment.btn_adjust_fare get() = LottieAnimationView::class.java.cast(view?.findViewById(R.id.btn_adjust_fare))
val Fragment.cst_confirm get() = View::class.java.cast(view?.findViewById(R.id.cst_confirm))
/**
 * Cast to ConstraintLayout, so its members are reachable; a layout change to another container
 * class breaks this read.
 */
val Fragment.cst_home get() = ConstraintLayout::class.java.cast(view?.findViewById(R.id.cst_home))
val Fragment.cst_pin get() = View::class.java.cast(view?.findViewById(R.id.cst_pin))
val Fragment.cv_banner get() = View::class.java.cast(view?.findViewById(R.id.cv_banner))
val Fragment.imvBack get() = ImageView::class.java.cast(view?.findViewById(R.id.imvBack))
val Fragment.imvLocation get() = ImageView::class.java.cast(view?.findViewById(R.id.imvLocation))
val Fragment.imvVehicle get() = ImageView::class.java.cast(view?.findViewById(R.id.imvVehicle))
val Fragment.pinView get() = ImageView::class.java.cast(view?.findViewById(R.id.pinView))
/**
 * ProgressBar, so visibility and progress calls apply directly.
 */
val Fragment.progressETA get() = ProgressBar::class.java.cast(view?.findViewById(R.id.progressETA))
val Fragment.lb_luggage get() = TextView::class.java.cast(view?.findViewById(R.id.lb_luggage))
val Fragment.lb_passenger get() = TextView::class.java.cast(view?.findViewById(R.id.lb_passenger))
/**
 * LinearLayout, which gives direct access to its orientation and child management.
 */
val Fragment.list_place_destination get() = LinearLayout::class.java.cast(view?.findViewById(R.id.list_place_destination))
val Fragment.llPayment get() = LinearLayout::class.java.cast(view?.findViewById(R.id.llPayment))
val Fragment.ll_time get() = LinearLayout::class.java.cast(view?.findViewById(R.id.ll_time))
val Fragment.scene_overseas get() = View::class.java.cast(view?.findViewById(R.id.scene_overseas))
/**
 * FrameLayout, a ViewGroup, so its children can be added or removed through this reference.
 */
val Fragment.scene_root get() = FrameLayout::class.java.cast(view?.findViewById(R.id.scene_root))
val Fragment.tab_bg get() = View::class.java.cast(view?.findViewById(R.id.tab_bg))
val Fragment.tab_menu get() = View::class.java.cast(view?.findViewById(R.id.tab_menu))
val Fragment.tvDestination get() = TextView::class.java.cast(view?.findViewById(R.id.tvDestination))
val Fragment.tvDynamicDescription get() = TextView::class.java.cast(view?.findViewById(R.id.tvDynamicDescription))
val Fragment.tvPickUp get() = TextView::class.java.cast(view?.findViewById(R.id.tvPickUp))
/**
 * tvPromo also exists in account_tab's package; both extend Fragment, so a file importing both
 * with wildcards sees an ambiguous name.
 */
val Fragment.tvPromo get() = TextView::class.java.cast(view?.findViewById(R.id.tvPromo))
val Fragment.tvSetTime get() = TextView::class.java.cast(view?.findViewById(R.id.tvSetTime))
/**
 * A missing view, e.g. before onCreateView, gives null, which the platform type does not flag at
 * compile time.
 */
val Fragment.tvSkip get() = TextView::class.java.cast(view?.findViewById(R.id.tvSkip))
val Fragment.tvTripPreview get() = TextView::class.java.cast(view?.findViewById(R.id.tvTripPreview))
val Fragment.tv_change_package get() = TextView::class.java.cast(view?.findViewById(R.id.tv_change_package))
val Fragment.tv_luggage get() = TextView::class.java.cast(view?.findViewById(R.id.tv_luggage))
val Fragment.tv_option get() = TextView::class.java.cast(view?.findViewById(R.id.tv_option))
val Fragment.tv_package get() = TextView::class.java.cast(view?.findViewById(R.id.tv_package))
val Fragment.tv_passenger get() = TextView::class.java.cast(view?.findViewById(R.id.tv_passenger))
/**
 * Here tv_time is a TextView, while book_detail_frag's tv_time is a Chronometer; the imported
 * package decides which type a caller gets.
 */
val Fragment.tv_time get() = TextView::class.java.cast(view?.findViewById(R.id.tv_time))
val Fragment.tv_time_pickup get() = TextView::class.java.cast(view?.findViewById(R.id.tv_time_pickup))
/**
 * A plain View cast never fails for a found view, since every view is a View; only absence yields
 * null.
 */
val Fragment.v13 get() = View::class.java.cast(view?.findViewById(R.id.v13))
val Fragment.v14 get() = View::class.java.cast(view?.findViewById(R.id.v14))
val Fragment.v15 get() = View::class.java.cast(view?.findViewById(R.id.v15))
val Fragment.vLinePickUp get() = View::class.java.cast(view?.findViewById(R.id.vLinePickUp))
val Fragment.view_all get() = View::class.java.cast(view?.findViewById(R.id.view_all))
/**
 * Looked up on every read; nothing is cached between reads.
 */
val Fragment.viewInstruction get() = View::class.java.cast(view?.findViewById(R.id.viewInstruction))
