/*
 * Binds chat messages into list rows, choosing a sent or received layout and showing image, audio
 * or text content for each message, along with its delivery status and time. getView reuses a
 * ViewHolder stored in the row's tag, hides every content view, then shows only those the
 * message's media type needs. Audio uses one MediaPlayer per message id, plus the id of the
 * message last toggled; togglePlayback updates that id and calls notifyDataSetChanged so visible
 * rows redraw their play or pause icons. A DurationTicker re-posts itself every 500 ms to count
 * down the remaining time, and players are released when the fragment's view is destroyed.
 */
package unnamed

import android.content.Context
import com.bumptech.glide.Glide as ImageLoader
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.gojo.customer.R
import java.util.Date
import java.util.Locale

class MessagesAdapter(
    private var mContext: Context,
    var fragment: BookChatFragment,
    private var presenter: ChatPresenter,
    val imageClick: (ChatMessage) -> Unit
) :
    ArrayAdapter<ChatMessage>(mContext, 0) {
    private val imageLoader = ImageLoader.with(mContext)
    /**
     * Players are created on first bind of an audio message and kept, keyed by message id, until
     * the chat's view is destroyed, when they are released.
     */
    private val medias = HashMap<String?, MediaPlayer>()
    /**
     * Id of the message last started or paused through togglePlayback, or null before any playback
     * or after a failed one; getView compares it with each row's id to choose the icon and the
     * duration text.
     */
    private var playingMessageId: String? = null
    /**
     * One ticker shared by all rows; pausing removes only the most recently created one from the
     * duration view.
     */
    private var progressTicker: DurationTicker? = null

    init {
        // Registers on the fragment's view lifecycle at construction, so the adapter must be built
        // while that view exists, since viewLifecycleOwner throws otherwise.
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) medias.values.forEach { it.release() }
        })
    }

    override fun getItemViewType(position: Int): Int = when {
        // A null item counts as type 0, like a sent message; the types must match the layout
        // choice in getView so a recycled convertView always has the right layout.
        getItem(position)?.isSender != false -> 0
        else -> 1
    }

    override fun getViewTypeCount(): Int = 2

    override
    fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val message = getItem(position)!!
        val view = convertView ?: when {
            message.isSender -> LayoutInflater.from(mContext)
                .inflate(R.layout.messages_item_send, parent, false)
            else -> LayoutInflater.from(mContext)
                .inflate(R.layout.messages_item_receive, parent, false)
        }.also { it.tag = ViewHolder(it) }

        val viewHolder = view.tag as ViewHolder
        val statusImageView = viewHolder.statusImage
        val contentImage = viewHolder.contentImage
        val contentText = viewHolder.contentText
        val statusText = viewHolder.statusText
        val timeText = viewHolder.timeText
        val audioView = viewHolder.audioView
        val imvPlay = viewHolder.playImage
        val tvDuration = viewHolder.durationText
        val tvContentTranslated = viewHolder.translatedText
        val twProvider = viewHolder.providerText
        val viewLine = viewHolder.lineView
        val viewText = viewHolder.textView

        // A recycled row may still carry the resend listener of a failed message, so it is cleared
        // before the status is bound.
        statusImageView?.setOnClickListener(null)
        // Statuses 1 and 3 show the sent icon and the time, 2 shows sending, and any other value
        // shows the failure state with tap-to-resend.
        when (message.status) {
            1, 3 -> {
                bindTime(message, viewHolder)
                statusImageView?.setImageResource(R.drawable.ic_chat_sent)
                statusText?.setTextColor(Color.parseColor("#9B9B9B"))
            }
            2 -> {
                statusImageView?.setImageResource(R.drawable.ic_chat_loading)
                statusText?.setText(R.string.sending)
                statusText?.setTextColor(Color.parseColor("#9B9B9B"))
            }
            else -> {
                statusImageView?.setImageResource(R.drawable.ic_chat_failure)
                statusText?.setText(R.string.not_delivery)
                statusText?.setTextColor(Color.parseColor("#de6c59"))
                statusImageView?.run {
                    showView()
                    // The icon and text switch to sending at once, before any list refresh
                    // arrives.
                    setClickLogger {
                        fragment.resendMessage(message)
                        setImageResource(R.drawable.ic_chat_loading)
                        viewHolder.statusText?.apply {
                            setText(R.string.sending)
                            setTextColor(Color.parseColor("#9B9B9B"))
                        }
                    }
                }
            }
        }
        // Empty when the message text is null; for image and audio messages this string is the
        // media source.
        val msg = message.message.orEmpty()
        contentImage?.setClickLogger {
            imageClick(message)
        }
        // A recycled row may still show views from a message of another type, so all of them are
        // hidden before the ones this message needs are shown.
        loop@ for (view in arrayOf(
            contentImage,
            contentText,
            audioView,
            imvPlay,
            tvContentTranslated,
            twProvider,
            viewLine,
            viewText
        )) {
            if (view == null) continue@loop
            view.hideView()
        }
        when {
            // If message B is playing while row A is bound, A shows 00:00 and a play icon. The
            // current message's own row keeps whatever duration the ticker last wrote.
            playingMessageId != message.id -> {
                tvDuration?.text = TimeFormatter.format(0, "mm:ss")
                imvPlay?.setImageResource(R.drawable.ic_play)
            }
            medias[playingMessageId!!]?.isPlaying == false -> imvPlay?.setImageResource(R.drawable.ic_play)
            else -> imvPlay?.setImageResource(R.drawable.ic_pause)
        }
        // 0: image, 1: audio, anything else: text
        when (msg.getMediaType()) {
            0 -> contentImage?.apply {
                showView()
                imageLoader.load(msg).applyDefaults().into(this)
            }
            1 -> {
                // Each audio message gets its own player on first bind, and the map keeps it
                // across rebinds.
                if (medias[message.id] == null) medias[message.id] = MediaPlayer()
                if (audioView != null) {
                    imvPlay?.showView()
                    audioView.showView()
                    imvPlay?.setClickLogger {
                        // If another message is playing, its player is stopped first. When that
                        // message is played again, togglePlayback resets and prepares it, so it
                        // starts from the beginning.
                        if (playingMessageId != null && message.id != playingMessageId) {
                            medias[playingMessageId!!]?.stop()
                        }
                        medias[message.id]!!.togglePlayback(
                            msg,
                            message.id,
                            viewHolder.playImage!!,
                            viewHolder.durationText!!
                        )
                    }
                }
            }
            else -> {
                viewText?.showView()
                contentText?.showView()
                contentText?.text = message.message
                when {
                    // Only received messages are translated. When translated is null, the cached
                    // translation branch is checked instead of sending a request.
                    presenter.isTranslationEnabled() && !message.isSender -> when {
                        message.translated == false -> {
                            val currentLocale = Locale.getDefault().language
                            timeText?.text = context.getString(R.string.translating)
                            // The request is sent after two seconds and skipped if the fragment
                            // has been detached; its result is observed on the fragment's view
                            // lifecycle.
                            contentText?.postDelayed({
                                if (!fragment.isAdded) return@postDelayed
                                presenter.requestTranslation(currentLocale, message.message.orEmpty(), message.id)
                                    .observe(fragment.viewLifecycleOwner) {
                                        val response = it?.response
                                        when {
                                            response != null -> {
                                                // Marks the message as translated and caches the
                                                // result, so later binds take the cached branch
                                                // without a new request.
                                                message.translated = true
                                                message.translatedMessage = response
                                                bindTranslation(response, viewHolder)
                                                bindTime(message, viewHolder)
                                            }
                                        }
                                    }
                            }, 2_000L)
                        }
                        message.translatedMessage != null -> {
                            bindTranslation(message.translatedMessage!!, viewHolder)
                        }
                    }
                }
            }
        }
        return view
    }

    private fun bindTime(data: ChatMessage, messageViewHolder: ViewHolder) {
        // The message time must be non-null. The result goes to both the status and time views
        // because a layout may contain either one.
        val currentTimeInMillis = DateFormatter.formatOneline(
            DateFormatter.toDisplayDate(Date(data.time!!.toLong())),
            presenter.timeFormat()
        )
        messageViewHolder.statusText?.text = currentTimeInMillis
        messageViewHolder.timeText?.text = currentTimeInMillis
    }

    private fun bindTranslation(
        it: TranslatedMessage,
        messageViewHolder: ViewHolder
    ) {
        // Translation views are shown only when sameLanguage is exactly false; true or null leaves
        // them hidden.
        if (it.sameLanguage == false) {
            messageViewHolder.translatedText?.showView()
            messageViewHolder.providerText?.showView()
            messageViewHolder.lineView?.showView()
            messageViewHolder.translatedText?.text = it.output
            messageViewHolder.providerText?.text =
                context.getString(R.string.translated_by, it.provider)
        }
    }

    /**
     * Every field is nullable because findViewById returns null when the inflated layout lacks
     * that id.
     */
    inner class ViewHolder(row: View) {
        val statusImage: ImageView? = row.findViewById(R.id.imvStatus)
        val contentImage: ImageView? = row.findViewById(R.id.imv_content)
        val contentText: TextView? = row.findViewById(R.id.tvContent)
        val statusText: TextView? = row.findViewById(R.id.tvStatus)
        val timeText: TextView? = row.findViewById(R.id.tvTime)
        val audioView: View? = row.findViewById(R.id.viewAudio)
        val playImage: ImageView? = row.findViewById(R.id.imvPlay)
        val durationText: TextView? = row.findViewById(R.id.tvDuration)
        val translatedText: TextView? = row.findViewById(R.id.tvContentTranslated)
        val providerText: TextView? = row.findViewById(R.id.tvProvider)
        val lineView: View? = row.findViewById(R.id.viewLine)
        val textView: View? = row.findViewById(R.id.viewText)
    }

    /**
     * Pauses when the player is playing. Otherwise it prepares the source if this message is not
     * the current one, starts playback and starts the ticker. Any failure clears the current id
     * and refreshes the rows.
     */
    private fun MediaPlayer.togglePlayback(
        uri: String,
        messageId: String?,
        imvPlay: ImageView,
        tvDuration: TextView
    ) {
        when {
            isPlaying -> {
                progressTicker?.let { tvDuration.removeCallbacks(it) }
                pause()
                imvPlay.setImageResource(R.drawable.ic_play)
            }
            else -> try {
                if (playingMessageId != messageId) {
                    // Resetting returns a stopped or previously used player to the idle state that
                    // setDataSource requires; prepare then loads the source synchronously.
                    reset()
                    setDataSource(uri)
                    prepare()
                    setOnCompletionListener {
                        imvPlay.setImageResource(R.drawable.ic_play)
                        tvDuration.text = TimeFormatter.format(0, "mm:ss")
                    }
                    tvDuration.text = TimeFormatter.format(duration.toLong(), "mm:ss")
                    progressTicker = DurationTicker(this, tvDuration)
                }
                // When resuming the same message, the existing ticker is reused.
                tvDuration.postDelayed(progressTicker, 500L)
                imvPlay.setImageResource(R.drawable.ic_pause)
                start()
            } catch (e: Throwable) {
                e.printStackTrace()
                playingMessageId = null
                notifyDataSetChanged()
                return
            }
        }
        // The id is also set on pause, so the paused row keeps its identity and shows the play
        // icon through the isPlaying check in getView.
        playingMessageId = messageId
        notifyDataSetChanged()
    }

    class DurationTicker(
        private val media: MediaPlayer,
        private val tvDuration: TextView
    ) : Runnable {

        /**
         * Counts down the remaining time and stops re-posting once the player is no longer
         * playing. A player released with the chat's view throws on isPlaying, and counts as not
         * playing.
         */
        override fun run() {
            val playing = try { media.isPlaying } catch (e: IllegalStateException) { false }
            when {
                !playing -> tvDuration.removeCallbacks(this)
                else -> {
                    // For example, a 65,000 ms clip at position 20,000 shows 45,000 ms left,
                    // formatted as mm:ss.
                    val timeLeft = media.duration.toLong() - media.currentPosition
                    tvDuration.text = TimeFormatter.format(timeLeft, "mm:ss")
                    tvDuration.postDelayed(this, 500L)
                }
            }
        }
    }
}
