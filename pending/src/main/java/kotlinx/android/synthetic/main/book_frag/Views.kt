// The views of layout book_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.book_frag

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.mivitra.mapprovider.map.QUpMap

val Fragment.map get() = QUpMap::class.java.cast(view?.findViewById(R.id.map))
val Fragment.btn_one_tab_ride get() = Button::class.java.cast(view?.findViewById(R.id.btn_one_tab_ride))
val Fragment.cst_confirm get() = View::class.java.cast(view?.findViewById(R.id.cst_confirm))
val Fragment.cst_home get() = View::class.java.cast(view?.findViewById(R.id.cst_home))
val Fragment.cst_pin get() = View::class.java.cast(view?.findViewById(R.id.cst_pin))
val Fragment.cv_banner get() = View::class.java.cast(view?.findViewById(R.id.cv_banner))
val Fragment.imvBack get() = ImageView::class.java.cast(view?.findViewById(R.id.imvBack))
val Fragment.pinView get() = View::class.java.cast(view?.findViewById(R.id.pinView))
val Fragment.progressETA get() = ProgressBar::class.java.cast(view?.findViewById(R.id.progressETA))
val Fragment.scene_overseas get() = View::class.java.cast(view?.findViewById(R.id.scene_overseas))
val Fragment.tab_bg get() = View::class.java.cast(view?.findViewById(R.id.tab_bg))
val Fragment.tab_menu get() = View::class.java.cast(view?.findViewById(R.id.tab_menu))
val Fragment.tvDynamicDescription get() = TextView::class.java.cast(view?.findViewById(R.id.tvDynamicDescription))
val Fragment.tvPromo get() = TextView::class.java.cast(view?.findViewById(R.id.tvPromo))
val Fragment.tvSkip get() = TextView::class.java.cast(view?.findViewById(R.id.tvSkip))
val Fragment.tvTripPreview get() = TextView::class.java.cast(view?.findViewById(R.id.tvTripPreview))
val Fragment.tv_time_pickup get() = TextView::class.java.cast(view?.findViewById(R.id.tv_time_pickup))
val Fragment.vehicle_frame get() = View::class.java.cast(view?.findViewById(R.id.vehicle_frame))
val Fragment.viewInstruction get() = View::class.java.cast(view?.findViewById(R.id.viewInstruction))
