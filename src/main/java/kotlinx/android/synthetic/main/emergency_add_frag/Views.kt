// The views of layout emergency_add_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.emergency_add_frag

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

val Fragment.countryView get() = View::class.java.cast(view?.findViewById(R.id.countryView))
val Fragment.cslAddContact get() = View::class.java.cast(view?.findViewById(R.id.cslAddContact))
val Fragment.edtContactName get() = EditText::class.java.cast(view?.findViewById(R.id.edtContactName))
val Fragment.edtPhoneNumber get() = EditText::class.java.cast(view?.findViewById(R.id.edtPhoneNumber))
val Fragment.imvFlag get() = ImageView::class.java.cast(view?.findViewById(R.id.imvFlag))
val Fragment.line get() = View::class.java.cast(view?.findViewById(R.id.line))
val Fragment.lvCountry get() = ListView::class.java.cast(view?.findViewById(R.id.lvCountry))
val Fragment.search_close_btn get() = ImageView::class.java.cast(view?.findViewById(R.id.search_close_btn))
val Fragment.search_src_text get() = EditText::class.java.cast(view?.findViewById(R.id.search_src_text))
val Fragment.swAlert get() = Switch::class.java.cast(view?.findViewById(R.id.swAlert))
val Fragment.tvAddFromContact get() = TextView::class.java.cast(view?.findViewById(R.id.tvAddFromContact))
val Fragment.tvCountryCode get() = TextView::class.java.cast(view?.findViewById(R.id.tvCountryCode))
val Fragment.tvDeleteContact get() = TextView::class.java.cast(view?.findViewById(R.id.tvDeleteContact))
