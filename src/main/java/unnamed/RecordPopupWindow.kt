/*
 * setup builds the panel's views and must run before anything else, because timeText is lateinit
 * and only setup assigns it. While the recording flag is true, a self-reposting runnable redraws
 * the elapsed time from startedAt. The flag also gates stopRecording, so the listener hears at
 * most one duration per recording. Send and Cancel both stop first and then run their callbacks.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * The chat's voice-note recorder panel over the message list (anchor): the time recorded, Send and
 * Cancel. startRecording shows it and calls onStart (the screen starts the recorder), Send calls
 * onSend, Cancel onCancel; stopRecording tells the listener how many seconds were taken.
 */
class RecordPopupWindow(
    private val anchor: View,
    private val onStart: () -> Unit,
    private val onSend: () -> Unit,
    private val onCancel: () -> Unit
) : PopupWindow(anchor.context) {
    private var listener: RecordPopupListener? = null
    private var recording = false
    private var startedAt = 0L
    private lateinit var timeText: TextView
    /**
     * Redraws the time since startedAt and reposts itself every 500 ms while recording is true.
     * Clearing the flag or removing the callback ends the loop.
     */
    private val ticker = object : Runnable {
        override fun run() {
            timeText.text = TimeFormatter.format(System.currentTimeMillis() - startedAt, "mm:ss")
            if (recording) timeText.postDelayed(this, 500L)
        }
    }

    interface RecordPopupListener {
        fun onRecordStopped(duration: Int)
        fun onRecordDismissed()
    }

    fun setListener(listener: RecordPopupListener) {
        this.listener = listener
    }

    /**
     * Call this before startRecording, stopRecording or hide, since all three touch timeText.
     */
    fun setup() {
        val context = anchor.context
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.HORIZONTAL
        panel.gravity = Gravity.CENTER_VERTICAL
        timeText = TextView(context)
        timeText.text = TimeFormatter.format(0, "mm:ss")
        val cancel = Button(context)
        cancel.setText(android.R.string.cancel)
        // stopRecording reports the duration to the listener before onCancel and onRecordDismissed
        // run.
        cancel.setOnClickListener {
            stopRecording()
            onCancel()
            listener?.onRecordDismissed()
        }
        val send = Button(context)
        send.setText(com.gojo.customer.R.string.send)
        // The duration is reported first, then onSend runs, then hide closes the panel and resets
        // the time to zero.
        send.setOnClickListener {
            stopRecording()
            onSend()
            hide()
        }
        // Zero width with weight 1 lets the time label take all the room the two buttons leave.
        panel.addView(timeText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        panel.addView(cancel)
        panel.addView(send)
        contentView = panel
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun isRecording(): Boolean = recording

    fun startRecording() {
        // A second start while shown restarts the clock from now without reopening the panel.
        if (!isShowing) showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        recording = true
        startedAt = System.currentTimeMillis()
        onStart()
        timeText.post(ticker)
    }

    fun stopRecording() {
        // A repeated stop returns here, so the duration is reported once. The duration is in whole
        // seconds, truncated: 2,900 ms gives 2.
        if (!recording) return
        recording = false
        timeText.removeCallbacks(ticker)
        listener?.onRecordStopped(((System.currentTimeMillis() - startedAt) / 1000).toInt())
    }

    /** Stops and closes the panel, back at zero. */
    fun hide() {
        // Unlike stopRecording, this does not call the listener, so closing this way reports no
        // duration.
        recording = false
        timeText.removeCallbacks(ticker)
        timeText.text = TimeFormatter.format(0, "mm:ss")
        if (isShowing) dismiss()
    }
}
