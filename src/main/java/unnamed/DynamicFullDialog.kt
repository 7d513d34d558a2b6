package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A server pop-up placed "full": DynamicDialog's view over the whole screen. The defaults give the
 * no-argument constructor the system re-creates it with; its pop-up and listeners are not kept, so
 * a re-created one closes.
 */
class DynamicFullDialog(
    private val mContext: Activity? = null,
    private val model: PopUpModel? = null,
    private val message: String? = null,
    private val listenerDeepLink: (String?) -> Unit = {},
    private val listenerInApp: () -> Unit = {},
    private val listenerClose: () -> Unit = {}
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DynamicDialog(mContext!!, model!!, message, listenerDeepLink, listenerInApp, listenerClose).createView()

    fun dismissDialog() {
        dismissAllowingStateLoss()
    }
}
