// The views of layout account_tab that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.account_tab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

/**
 * Looked up again on every read, with nothing cached, so hold the result in a local when using it
 * several times in a row.
 */
val Fragment.imvAvatarProfile get() = ImageView::class.java.cast(view?.findViewById(R.id.imvAvatarProfile))
/**
 * Class.cast passes null through but throws ClassCastException if the view under this id is not an
 * ImageView.
 */
val Fragment.imvCopy get() = ImageView::class.java.cast(view?.findViewById(R.id.imvCopy))
val Fragment.imvVIP get() = ImageView::class.java.cast(view?.findViewById(R.id.imvVIP))
/**
 * Class.cast returns a Java platform type, so Kotlin lets callers use the result without a null
 * check; doing so before onCreateView or after onDestroyView throws NullPointerException.
 */
val Fragment.tvAbout get() = TextView::class.java.cast(view?.findViewById(R.id.tvAbout))
val Fragment.tvEmergency get() = TextView::class.java.cast(view?.findViewById(R.id.tvEmergency))
val Fragment.tvInbox get() = TextView::class.java.cast(view?.findViewById(R.id.tvInbox))
val Fragment.tvMemberShip get() = TextView::class.java.cast(view?.findViewById(R.id.tvMemberShip))
val Fragment.tvMyActivity get() = TextView::class.java.cast(view?.findViewById(R.id.tvMyActivity))
val Fragment.tvPayment get() = TextView::class.java.cast(view?.findViewById(R.id.tvPayment))
val Fragment.tvPromo get() = TextView::class.java.cast(view?.findViewById(R.id.tvPromo))
val Fragment.tvQuests get() = TextView::class.java.cast(view?.findViewById(R.id.tvQuests))
/**
 * findViewById returns the first view with this id in the fragment's view tree, so a repeated id
 * inside an included layout yields only one of them.
 */
val Fragment.tvRefer get() = TextView::class.java.cast(view?.findViewById(R.id.tvRefer))
val Fragment.tvSupport get() = TextView::class.java.cast(view?.findViewById(R.id.tvSupport))
val Fragment.tvSupportId get() = TextView::class.java.cast(view?.findViewById(R.id.tvSupportId))
val Fragment.tvTagNew get() = TextView::class.java.cast(view?.findViewById(R.id.tvTagNew))
val Fragment.tvTextPersonal get() = TextView::class.java.cast(view?.findViewById(R.id.tvTextPersonal))
val Fragment.tvTextViewProfile get() = TextView::class.java.cast(view?.findViewById(R.id.tvTextViewProfile))
/**
 * The property name matches the R.id name exactly, underscores included.
 */
val Fragment.tv_language get() = TextView::class.java.cast(view?.findViewById(R.id.tv_language))
/**
 * Typed as plain View, so only View members are reachable without a further cast.
 */
val Fragment.view3 get() = View::class.java.cast(view?.findViewById(R.id.view3))
val Fragment.view5 get() = View::class.java.cast(view?.findViewById(R.id.view5))
val Fragment.view6 get() = View::class.java.cast(view?.findViewById(R.id.view6))
val Fragment.viewInbox get() = View::class.java.cast(view?.findViewById(R.id.viewInbox))
val Fragment.viewMember get() = View::class.java.cast(view?.findViewById(R.id.viewMember))
val Fragment.viewMyActivity get() = View::class.java.cast(view?.findViewById(R.id.viewMyActivity))
val Fragment.viewPayment get() = View::class.java.cast(view?.findViewById(R.id.viewPayment))
/**
 * Every property here is an extension on any Fragment, not only the one showing account_tab; on
 * another fragment the id may be absent and the read gives null.
 */
val Fragment.viewQuests get() = View::class.java.cast(view?.findViewById(R.id.viewQuests))
