package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet that shows one content fragment. The dismiss action runs whenever the sheet
 * closes; isDismissedByUser tells whether the user closed it (swipe, back, touch outside). A sheet
 * torn down for its activity's re-creation is not closed, and the re-created one, which has lost
 * its dismiss action, closes itself.
 */
class BottomSheetFragment : BottomSheetDialogFragment() {
    private var content: Fragment? = null
    private var dismissAction: (() -> Unit)? = null
    private var dismissedByUser = false

    fun setContent(fragment: Fragment) {
        content = fragment
    }

    fun setDismissAction(action: () -> Unit) {
        dismissAction = action
    }

    fun isDismissedByUser(): Boolean = dismissedByUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        dismissedByUser = false
        super.show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.bottomSheetContent }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.let { childFragmentManager.beginTransaction().replace(R.id.bottomSheetContent, it).commit() }
    }

    override fun onCancel(dialog: DialogInterface) {
        dismissedByUser = true
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Torn down with its state saved and the activity not finishing: a re-creation, no close.
        if (!isStateSaved || activity?.isFinishing != false) dismissAction?.invoke()
    }
}
