package unnamed

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** A pager of fragments made by createFragment, which keeps the pages it made for getFragment. */
abstract class FragmentPagerAdapterBase<T : Fragment>(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = HashMap<Int, T>()

    abstract fun createFragment(position: Int): T

    override fun getItem(position: Int): Fragment = createFragment(position)

    @Suppress("UNCHECKED_CAST")
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as T }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, item)
    }

    /** The page at the position, once the pager has made it. */
    fun getFragment(position: Int): T? = fragments[position]
}
