package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** A server pop-up placed "full": DynamicDialog's view over the whole screen. */
class DynamicFullDialog(
    private val mContext: Activity,
    private val model: PopUpModel,
    private val message: String?,
    private val listenerDeepLink: (String?) -> Unit,
    private val listenerInApp: () -> Unit,
    private val listenerClose: () -> Unit
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DynamicDialog(mContext, model, message, listenerDeepLink, listenerInApp, listenerClose).createView()

    fun dismissDialog() {
        dismissAllowingStateLoss()
    }
}
