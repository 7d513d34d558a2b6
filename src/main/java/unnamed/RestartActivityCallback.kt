/*
 * Relaunches the fragment's activity from its own intent and finishes the current instance, which
 * rebuilds the screen.
 */
package unnamed

class RestartActivityCallback(private val fragment: SignInFragment) : (String?) -> Unit {
    override fun invoke(language: String?) {
        val activity = fragment.activity
        fragment.startActivity(activity?.intent)
        fragment.activity?.finish()
    }
}
