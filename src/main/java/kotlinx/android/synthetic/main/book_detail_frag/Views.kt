// The views of layout book_detail_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.book_detail_frag

import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.gojo.customer.R
import com.mivitra.mapprovider.map.QUpMap

/**
 * Cast to QUpMap; a different view class under this id throws ClassCastException on read.
 */
val Fragment.map get() = QUpMap::class.java.cast(view?.findViewById(R.id.map))
val Fragment.bottom_sheet get() = View::class.java.cast(view?.findViewById(R.id.bottom_sheet))
val Fragment.delivery_details get() = View::class.java.cast(view?.findViewById(R.id.delivery_details))
val Fragment.cdt_bottom get() = View::class.java.cast(view?.findViewById(R.id.cdt_bottom))
val Fragment.cdt_details_full get() = View::class.java.cast(view?.findViewById(R.id.cdt_details_full))
/**
 * Names such as cst_pin and map also exist in book_frag's package; importing both packages into
 * one file makes the bare name ambiguous where it is used.
 */
val Fragment.cst_pin get() = View::class.java.cast(view?.findViewById(R.id.cst_pin))
/**
 * LottieAnimationView comes from the Lottie library; the layout must hold that class or a subclass
 * under this id.
 */
val Fragment.imvAnimate get() = LottieAnimationView::class.java.cast(view?.findViewById(R.id.imvAnimate))
val Fragment.imvBookId get() = ImageView::class.java.cast(view?.findViewById(R.id.imvBookId))
val Fragment.imvSOS get() = ImageView::class.java.cast(view?.findViewById(R.id.imvSOS))
val Fragment.imvShareLocation get() = ImageView::class.java.cast(view?.findViewById(R.id.imvShareLocation))
val Fragment.ll_SOS get() = LinearLayout::class.java.cast(view?.findViewById(R.id.ll_SOS))
val Fragment.ll_book_id get() = LinearLayout::class.java.cast(view?.findViewById(R.id.ll_book_id))
/**
 * Each access walks the view tree again; keep it in a local for repeated use within one method.
 */
val Fragment.tvStatusBalance get() = TextView::class.java.cast(view?.findViewById(R.id.tvStatusBalance))
val Fragment.tvWaitingForAccept get() = TextView::class.java.cast(view?.findViewById(R.id.tvWaitingForAccept))
val Fragment.tv_SOS get() = TextView::class.java.cast(view?.findViewById(R.id.tv_SOS))
val Fragment.tv_book_id get() = TextView::class.java.cast(view?.findViewById(R.id.tv_book_id))
val Fragment.tv_meet get() = TextView::class.java.cast(view?.findViewById(R.id.tv_meet))
val Fragment.tv_status get() = TextView::class.java.cast(view?.findViewById(R.id.tv_status))
val Fragment.tv_time get() = TextView::class.java.cast(view?.findViewById(R.id.tv_time))
/**
 * Chronometer extends TextView, so text calls still work, and base, start and stop are reachable
 * too.
 */
val Fragment.tv_time_waiting get() = Chronometer::class.java.cast(view?.findViewById(R.id.tv_time_waiting))
val Fragment.tv_waiting get() = TextView::class.java.cast(view?.findViewById(R.id.tv_waiting))
val Fragment.viewImage get() = View::class.java.cast(view?.findViewById(R.id.viewImage))
/**
 * Like every property here, it reads through the fragment's current view, so the value changes
 * when the view is recreated.
 */
val Fragment.v1 get() = View::class.java.cast(view?.findViewById(R.id.v1))
