package unnamed

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A server pop-up placed "bottom": DynamicDialog's view in a bottom sheet. */
class DynamicBottomSheet(
    mContext: Activity,
    model: PopUpModel,
    message: String?,
    listenerDeepLink: (String?) -> Unit,
    listenerInApp: () -> Unit,
    listenerClose: () -> Unit
) : BottomSheetDialog(mContext) {

    init {
        setContentView(DynamicDialog(mContext, model, message, listenerDeepLink, listenerInApp, listenerClose).createView())
    }
}
