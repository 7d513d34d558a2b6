package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.gojo.customer.R
import javax.inject.Inject

/**
 * One inbox message, opened from the inbox list or a notification ("notification", the message)
 * or from a link ("inboxId"): its subject and picture, and its content loaded from the server.
 */
class InboxDetailFragment @Inject constructor() : BaseFragment<InboxDetailViewModel>(R.layout.inbox_detail_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        val item = intent.getSerializableExtra("notification") as? InboxItem
        item?.let {
            view.findViewById<TextView>(R.id.tvSubject).text = it.subject
            if (!it.image.isNullOrEmpty()) {
                Glide.with(this).load(it.image).into(view.findViewById<ImageView>(R.id.imvImage))
            }
        }
        val inboxId = item?._id ?: intent.getStringExtra("inboxId")
        viewModel!!.detail.observe(viewLifecycleOwner) { detail ->
            view.findViewById<TextView>(R.id.tvSubject).text = detail.subject
            view.findViewById<TextView>(R.id.tvContent).text =
                HtmlCompat.fromHtml(detail.content ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
        if (!inboxId.isNullOrEmpty()) viewModel!!.loadDetail(inboxId)
    }
}
