package unnamed

/** What an alert dialog's buttons do. */
interface AlertDialogCallback {
    fun onPositiveAction()

    fun onNegativeAction() {}
}
