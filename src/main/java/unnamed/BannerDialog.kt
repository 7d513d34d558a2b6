/*
 * Shows one banner at a time and leaves the choice of banner to the host. The host passes the
 * listeners, then calls bind with the image, the banner, the total count and the position. The
 * dialog only reports presses back as offsets. Once its view exists it asks with -2 for the
 * current banner, so a bind made before the view was created is still shown.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.gojo.customer.R

/**
 * The rotating banner ad over a screen. Navigation goes back to the activity as an index offset:
 * -1 previous, 1 next, 0 closed, -2 the view is ready for the current banner.
 */
class BannerDialog : DialogFragment() {

    private var onNavigate: ((Int) -> Boolean)? = null
    private var onAction: ((Int) -> Unit)? = null
    private var imageUrl: String? = null
    private var banner: Banner? = null
    private var count = 0
    private var index = 0
    private var referEnabled = false

    fun setOnNavigateListener(listener: (Int) -> Boolean) {
        onNavigate = listener
    }

    fun setOnActionListener(listener: (Int) -> Unit) {
        onAction = listener
    }

    /** Banner actions (they lead to the referral screen) show only while referral is open to the user. */
    fun setReferEnabled(enabled: Boolean) {
        referEnabled = enabled
    }

    fun bind(imageUrl: String, banner: Banner, count: Int, index: Int) {
        this.imageUrl = imageUrl
        this.banner = banner
        this.count = count
        this.index = index
        updateViews()
    }

    /**
     * Does nothing until the view exists; both bind and the -2 request in onViewCreated lead here.
     * Prev and next appear only with two or more banners, and the action button only when referral
     * is on and the banner's action is not 0.
     */
    fun updateViews() {
        val view = view ?: return
        val image = view.findViewById<ImageView>(R.id.imvBanner)
        imageUrl?.let { Glide.with(this).load(it).into(image) }
        val visibility = if (count > 1) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btnBannerPrev).visibility = visibility
        view.findViewById<View>(R.id.btnBannerNext).visibility = visibility
        view.findViewById<View>(R.id.btnBannerAction).visibility =
            if (referEnabled && (banner?.action ?: 0) != 0) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.banner_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnBannerPrev).setOnClickListener { onNavigate?.invoke(-1) }
        view.findViewById<Button>(R.id.btnBannerNext).setOnClickListener { onNavigate?.invoke(1) }
        view.findViewById<Button>(R.id.btnBannerClose).setOnClickListener { onNavigate?.invoke(0) }
        // Without a bound banner the action code sent is 0.
        view.findViewById<Button>(R.id.btnBannerAction).setOnClickListener { onAction?.invoke(banner?.action ?: 0) }
        // Sent after the click listeners are set, so the host can bind right away.
        onNavigate?.invoke(-2)
    }
}
