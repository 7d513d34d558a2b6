// The views of layout payment_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.payment_frag

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.gojo.customer.R
import com.google.android.material.tabs.TabLayout

val Fragment.btn_apply get() = Button::class.java.cast(view?.findViewById(R.id.btn_apply))
val Fragment.btn_cancel get() = Button::class.java.cast(view?.findViewById(R.id.btn_cancel))
val Fragment.cb_wallet_on get() = CheckBox::class.java.cast(view?.findViewById(R.id.cb_wallet_on))
val Fragment.edt_trip_code get() = EditText::class.java.cast(view?.findViewById(R.id.edt_trip_code))
val Fragment.edt_trip_description get() = EditText::class.java.cast(view?.findViewById(R.id.edt_trip_description))
val Fragment.imv_wallet get() = ImageView::class.java.cast(view?.findViewById(R.id.imv_wallet))
val Fragment.ll_wallet_partial get() = LinearLayout::class.java.cast(view?.findViewById(R.id.ll_wallet_partial))
val Fragment.tabLayout get() = TabLayout::class.java.cast(view?.findViewById(R.id.tabLayout))
val Fragment.pager get() = ViewPager::class.java.cast(view?.findViewById(R.id.pager))
val Fragment.tvAddCard get() = TextView::class.java.cast(view?.findViewById(R.id.tvAddCard))
val Fragment.tv_wallet_balance get() = TextView::class.java.cast(view?.findViewById(R.id.tv_wallet_balance))
val Fragment.tv_wallet_description get() = TextView::class.java.cast(view?.findViewById(R.id.tv_wallet_description))
val Fragment.tv_wallet_name get() = TextView::class.java.cast(view?.findViewById(R.id.tv_wallet_name))
