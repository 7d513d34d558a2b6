// The views of layout payment_pending_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.payment_pending_frag

import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

val Fragment.lvMyBookingNow get() = ListView::class.java.cast(view?.findViewById(R.id.lvMyBookingNow))
val Fragment.tvPendingAmount get() = TextView::class.java.cast(view?.findViewById(R.id.tvPendingAmount))
