// The views of layout signin_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.signin_frag

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import unnamed.VerificationCodeEditText

/**
 * Every property runs findViewById on the fragment's current view at each read, so a reference
 * kept after the view is destroyed still points at the old widget.
 */
val Fragment.btnContinue get() = Button::class.java.cast(view?.findViewById(R.id.btnContinue))
val Fragment.btnContinueVerify get() = Button::class.java.cast(view?.findViewById(R.id.btnContinueVerify))
/**
 * Also declared in profile_frag; a file that imports both packages must alias one of them.
 */
val Fragment.btnFacebook get() = Button::class.java.cast(view?.findViewById(R.id.btnFacebook))
val Fragment.cbTerm get() = CheckBox::class.java.cast(view?.findViewById(R.id.cbTerm))
/**
 * countryView, parentGroup, phoneView, verifyView, view3rd and welcomeView are typed only as View,
 * so any widget under those ids passes the cast, and callers get no type-specific methods.
 */
val Fragment.countryView get() = View::class.java.cast(view?.findViewById(R.id.countryView))
/**
 * editPhone and editPhoneWC, like tvCountry and tvCountryWC or tvFlag and tvFlagWC below, are
 * separate ids; nothing here keeps the two of a pair in step.
 */
val Fragment.editPhone get() = EditText::class.java.cast(view?.findViewById(R.id.editPhone))
val Fragment.editPhoneWC get() = EditText::class.java.cast(view?.findViewById(R.id.editPhoneWC))
/**
 * The layout must put a VerificationCodeEditText, or a subclass, under this id; a plain EditText
 * there makes Class.cast throw ClassCastException on the first read.
 */
val Fragment.edtCode get() = VerificationCodeEditText::class.java.cast(view?.findViewById(R.id.edtCode))
val Fragment.lvCountry get() = ListView::class.java.cast(view?.findViewById(R.id.lvCountry))
val Fragment.parentGroup get() = View::class.java.cast(view?.findViewById(R.id.parentGroup))
val Fragment.phoneView get() = View::class.java.cast(view?.findViewById(R.id.phoneView))
val Fragment.search_close_btn get() = ImageView::class.java.cast(view?.findViewById(R.id.search_close_btn))
val Fragment.search_src_text get() = EditText::class.java.cast(view?.findViewById(R.id.search_src_text))
val Fragment.tvCountry get() = TextView::class.java.cast(view?.findViewById(R.id.tvCountry))
val Fragment.tvCountryWC get() = TextView::class.java.cast(view?.findViewById(R.id.tvCountryWC))
val Fragment.tvFlag get() = TextView::class.java.cast(view?.findViewById(R.id.tvFlag))
val Fragment.tvFlagWC get() = TextView::class.java.cast(view?.findViewById(R.id.tvFlagWC))
val Fragment.tvPhone get() = TextView::class.java.cast(view?.findViewById(R.id.tvPhone))
val Fragment.tvTerm get() = TextView::class.java.cast(view?.findViewById(R.id.tvTerm))
val Fragment.tvTime get() = TextView::class.java.cast(view?.findViewById(R.id.tvTime))
val Fragment.tvTitleWelcome get() = TextView::class.java.cast(view?.findViewById(R.id.tvTitleWelcome))
val Fragment.tv_language get() = TextView::class.java.cast(view?.findViewById(R.id.tv_language))
val Fragment.verifyView get() = View::class.java.cast(view?.findViewById(R.id.verifyView))
val Fragment.view3rd get() = View::class.java.cast(view?.findViewById(R.id.view3rd))
val Fragment.welcomeView get() = View::class.java.cast(view?.findViewById(R.id.welcomeView))
