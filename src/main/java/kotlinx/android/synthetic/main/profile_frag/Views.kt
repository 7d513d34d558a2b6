// The views of layout profile_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.profile_frag

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * Each getter below runs findViewById again on every read and caches nothing, so a reference held
 * after onDestroyView still points at the old widget, and reading one in a loop repeats the tree
 * search; keep it in a local instead.
 */
val Fragment.llProviderParent get() = LinearLayout::class.java.cast(view?.findViewById(R.id.llProviderParent))
/**
 * The same name is declared in the signin_frag package, so a file that imports both packages must
 * alias one of them.
 */
val Fragment.btnFacebook get() = Button::class.java.cast(view?.findViewById(R.id.btnFacebook))
/**
 * Class.cast lets null through but throws ClassCastException when the id belongs to a view of
 * another type; cdlSocial and ctlPersonalInfo are typed only as View, so any widget under their
 * ids passes.
 */
val Fragment.cdlSocial get() = View::class.java.cast(view?.findViewById(R.id.cdlSocial))
val Fragment.ctlPersonalInfo get() = View::class.java.cast(view?.findViewById(R.id.ctlPersonalInfo))
val Fragment.llSocial get() = LinearLayout::class.java.cast(view?.findViewById(R.id.llSocial))
val Fragment.rvProvider get() = RecyclerView::class.java.cast(view?.findViewById(R.id.rvProvider))
val Fragment.tvCorporateInfo get() = TextView::class.java.cast(view?.findViewById(R.id.tvCorporateInfo))
val Fragment.tvDefaultTip get() = TextView::class.java.cast(view?.findViewById(R.id.tvDefaultTip))
val Fragment.tvDeleteAccount get() = TextView::class.java.cast(view?.findViewById(R.id.tvDeleteAccount))
val Fragment.tvLogout get() = TextView::class.java.cast(view?.findViewById(R.id.tvLogout))
val Fragment.tvProviderInfo get() = TextView::class.java.cast(view?.findViewById(R.id.tvProviderInfo))
val Fragment.tvProviderName get() = TextView::class.java.cast(view?.findViewById(R.id.tvProviderName))
val Fragment.tvSocial get() = TextView::class.java.cast(view?.findViewById(R.id.tvSocial))
val Fragment.tvTipValue get() = TextView::class.java.cast(view?.findViewById(R.id.tvTipValue))
val Fragment.tvYourPlace get() = TextView::class.java.cast(view?.findViewById(R.id.tvYourPlace))
val Fragment.view3 get() = View::class.java.cast(view?.findViewById(R.id.view3))
val Fragment.viewProvider get() = View::class.java.cast(view?.findViewById(R.id.viewProvider))
