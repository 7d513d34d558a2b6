/*
 * Shows a pop-up chosen by PopUpModel: toast types are shown through ClickBinder and return at
 * once, and any other type opens one of three dialog kinds picked by position. The dialog that was
 * opened is kept so a later show or dismiss can close it. Each dialog gets the same deep-link and
 * in-app callbacks plus a dismiss callback that routes back into this presenter.
 */
package unnamed

import androidx.fragment.app.FragmentActivity as BaseActivity

class DialogPresenter(
    private val mContext: BaseActivity,
    private val mModel: PopUpModel,
    private val message: String?,
    private val listenerDeepLink: (String?) -> Unit,
    private val listenerInApp: () -> Unit,
) {
    /**
     * Typed Any so dismiss can pick the right close call with type checks; it stays null after a
     * toast.
     */
    private var dialog: Any? = null

    fun show() {
        // Any dialog from an earlier show is closed before a new one replaces it.
        if (dialog != null) {
            dismiss()
        }

        // Toasts return early, so no dialog is stored for them and dismiss will not affect them.
        when (mModel.type) {
            "success_toast" -> {
                ClickBinder.showSuccessToast(mContext, message ?: "", true)
                return
            }
            "warning_toast" -> {
                ClickBinder.showWarningToast(mContext, message ?: "", true)
                return
            }
        }

        // Null or unknown positions fall to the else branch and open the same centered
        // DynamicDialog as "center".
        when (mModel.position) {
            "center" -> {
                // The { dismiss() } callback lets the dialog close itself through the presenter's
                // dismiss.
                dialog = DynamicDialog(mContext, mModel, message, listenerDeepLink, listenerInApp, { dismiss() }).apply {
                    this.show()
                }
            }
            "bottom" -> {
                dialog = DynamicBottomSheet(mContext, mModel, message, listenerDeepLink, listenerInApp, { dismiss() }).apply {
                    this.show()
                }
            }
            "full" -> {
                dialog = DynamicFullDialog(mContext, mModel, message, listenerDeepLink, listenerInApp, { dismiss() }).apply {
                    // This kind is shown through the activity's supportFragmentManager with an
                    // empty tag.
                    this.show(mContext.supportFragmentManager, "")
                }
            }
            else -> {
                dialog = DynamicDialog(mContext, mModel, message, listenerDeepLink, listenerInApp, { dismiss() }).apply {
                    this.show()
                }
            }
        }
    }

    fun dismiss() {
        // Each dialog kind closes through its own method; when dialog is null or a toast was
        // shown, no branch matches and nothing happens.
        when (dialog) {
            is DynamicFullDialog -> {
                (dialog as DynamicFullDialog).dismissDialog()
            }
            is DynamicBottomSheet -> {
                (dialog as DynamicBottomSheet).cancel()
            }
            is DynamicDialog -> {
                (dialog as DynamicDialog).dismissDialog()
            }
        }
    }
}
