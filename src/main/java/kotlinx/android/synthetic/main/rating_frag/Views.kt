// The views of layout rating_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.rating_frag

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

val Fragment.btnSubmit get() = Button::class.java.cast(view?.findViewById(R.id.btnSubmit))
val Fragment.cgRating get() = LinearLayout::class.java.cast(view?.findViewById(R.id.cgRating))
val Fragment.edtComment get() = EditText::class.java.cast(view?.findViewById(R.id.edtComment))
val Fragment.rdgTips get() = RadioGroup::class.java.cast(view?.findViewById(R.id.rdgTips))
val Fragment.rdb5 get() = RadioButton::class.java.cast(view?.findViewById(R.id.rdb5))
val Fragment.rdb10 get() = RadioButton::class.java.cast(view?.findViewById(R.id.rdb10))
val Fragment.rdb15 get() = RadioButton::class.java.cast(view?.findViewById(R.id.rdb15))
val Fragment.rtbDriver get() = RatingBar::class.java.cast(view?.findViewById(R.id.rtbDriver))
val Fragment.scroll get() = ScrollView::class.java.cast(view?.findViewById(R.id.scroll))
val Fragment.tvRank get() = TextView::class.java.cast(view?.findViewById(R.id.tvRank))
val Fragment.tvTipChooses get() = TextView::class.java.cast(view?.findViewById(R.id.tvTipChooses))
val Fragment.tvTitleAddTip get() = TextView::class.java.cast(view?.findViewById(R.id.tvTitleAddTip))
val Fragment.view2 get() = View::class.java.cast(view?.findViewById(R.id.view2))
val Fragment.viewTips get() = View::class.java.cast(view?.findViewById(R.id.viewTips))
