// The views of layout note_frag that the code reaches under their ids (written by hand for the kotlinx.android.synthetic
// plugin, which no longer exists). Each is the fragment's view of that id, or null while the fragment has no view.
package kotlinx.android.synthetic.main.note_frag

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gojo.customer.R

val Fragment.cst_note get() = View::class.java.cast(view?.findViewById(R.id.cst_note))
val Fragment.edtInstructions get() = EditText::class.java.cast(view?.findViewById(R.id.edtInstructions))
val Fragment.imvImageDetail get() = ImageView::class.java.cast(view?.findViewById(R.id.imvImageDetail))
val Fragment.llImageDetail get() = LinearLayout::class.java.cast(view?.findViewById(R.id.llImageDetail))
val Fragment.llImages get() = LinearLayout::class.java.cast(view?.findViewById(R.id.llImages))
val Fragment.ns_instruction get() = View::class.java.cast(view?.findViewById(R.id.ns_instruction))
val Fragment.tvInstruction get() = TextView::class.java.cast(view?.findViewById(R.id.tvInstruction))
val Fragment.tvInstructions get() = TextView::class.java.cast(view?.findViewById(R.id.tvInstructions))
