package unnamed

import androidx.fragment.app.Fragment
import com.gojo.customer.R

/** The map page of the location picker: a frame the map client draws into. */
class MapFragment : Fragment(R.layout.map_frag)
