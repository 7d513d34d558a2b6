// The views of layout topup_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.topup_frag

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import com.google.android.material.textfield.TextInputLayout

/**
 * Each read calls findViewById anew and caches nothing; cdlPaymentMethod is typed as View, so any
 * widget under its id passes Class.cast, while the typed properties below throw ClassCastException
 * on a mismatch and pass null through.
 */
val Fragment.cdlPaymentMethod get() = View::class.java.cast(view?.findViewById(R.id.cdlPaymentMethod))
val Fragment.btnConfirm get() = Button::class.java.cast(view?.findViewById(R.id.btnConfirm))
/**
 * Each TextInputLayout (tilAmount, tilEmail, tilPhone) and the EditText after it are looked up by
 * separate ids; these properties do not check that the EditText sits inside that layout.
 */
val Fragment.tilAmount get() = TextInputLayout::class.java.cast(view?.findViewById(R.id.tilAmount))
val Fragment.edtAmount get() = EditText::class.java.cast(view?.findViewById(R.id.edtAmount))
val Fragment.tilEmail get() = TextInputLayout::class.java.cast(view?.findViewById(R.id.tilEmail))
val Fragment.edtEmail get() = EditText::class.java.cast(view?.findViewById(R.id.edtEmail))
val Fragment.tilPhone get() = TextInputLayout::class.java.cast(view?.findViewById(R.id.tilPhone))
val Fragment.edtPhone get() = EditText::class.java.cast(view?.findViewById(R.id.edtPhone))
val Fragment.imvBanner get() = ImageView::class.java.cast(view?.findViewById(R.id.imvBanner))
val Fragment.imvCardType get() = ImageView::class.java.cast(view?.findViewById(R.id.imvCardType))
val Fragment.llDefaultValue get() = LinearLayout::class.java.cast(view?.findViewById(R.id.llDefaultValue))
/**
 * lvPaymentMethods is cast to RecyclerView; the name alone does not give the type, since
 * lvMyBookingNow is a RecyclerView in list_history_delivery_frag and a ListView in
 * payment_pending_frag.
 */
val Fragment.lvPaymentMethods get() = RecyclerView::class.java.cast(view?.findViewById(R.id.lvPaymentMethods))
val Fragment.tvAddNewCard get() = TextView::class.java.cast(view?.findViewById(R.id.tvAddNewCard))
val Fragment.tvBonusAmount get() = TextView::class.java.cast(view?.findViewById(R.id.tvBonusAmount))
val Fragment.tvCardMask get() = TextView::class.java.cast(view?.findViewById(R.id.tvCardMask))
val Fragment.tvDescription get() = TextView::class.java.cast(view?.findViewById(R.id.tvDescription))
val Fragment.tvDiscountExtra get() = TextView::class.java.cast(view?.findViewById(R.id.tvDiscountExtra))
