package unnamed

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** The divider drawn between the rows of a list (orientation: RecyclerView.VERTICAL or HORIZONTAL). */
class DividerDecoration(context: Context?, orientation: Int) : DividerItemDecoration(context!!, orientation)
