// The views of layout list_history_delivery_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.list_history_delivery_frag

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gojo.customer.R

val Fragment.btnAction get() = Button::class.java.cast(view?.findViewById(R.id.btnAction))
val Fragment.imvEmpty get() = ImageView::class.java.cast(view?.findViewById(R.id.imvEmpty))
val Fragment.llProgress get() = LinearLayout::class.java.cast(view?.findViewById(R.id.llProgress))
val Fragment.swipe_refresh_list get() = SwipeRefreshLayout::class.java.cast(view?.findViewById(R.id.swipe_refresh_list))
val Fragment.lvMyBookingNow get() = RecyclerView::class.java.cast(view?.findViewById(R.id.lvMyBookingNow))
val Fragment.pbReceipt get() = ProgressBar::class.java.cast(view?.findViewById(R.id.pbReceipt))
val Fragment.pbReceiptLM get() = ProgressBar::class.java.cast(view?.findViewById(R.id.pbReceiptLM))
val Fragment.tvNoResultLM get() = TextView::class.java.cast(view?.findViewById(R.id.tvNoResultLM))
val Fragment.tvNoTransaction get() = TextView::class.java.cast(view?.findViewById(R.id.tvNoTransaction))
val Fragment.viewEmpty get() = View::class.java.cast(view?.findViewById(R.id.viewEmpty))
