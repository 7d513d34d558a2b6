/*
 * A chat screen for one booking that lists messages and sends text, template replies, recorded
 * audio and cropped photos through ChatPresenter. onViewCreated subscribes to the presenter's
 * LiveData streams, looks up the booking and, only when one is found, builds the two popups, the
 * adapter and the input listeners; with no booking the hosting activity is finished. Photos go
 * from camera or gallery to a crop screen and then to uploadPhoto, while audio is recorded into a
 * temporary file and passed to uploadAudio. Both paths first ask for missing permissions and
 * re-enter the same method once they are granted.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.ralvalix.pegasus.util.CropActivity
import com.squareup.otto.Subscribe
import java.io.File
import java.io.RandomAccessFile
import java.util.Date
import javax.inject.Inject

class BookChatFragment @Inject constructor() : BaseFragment<ChatPresenter>() {
    /**
     * Injected, but replaced from the saved state in onViewCreated before any presenter call uses
     * it.
     */
    @Inject
    lateinit var bookId: String
    override fun getLayoutId(): Int = R.layout.messages_frag
    lateinit var adapter: MessagesAdapter
    /**
     * Set from getBooking in onViewCreated; sendMessage and resendMessage dereference it with !!,
     * so they must only run after a booking was found.
     */
    var bookInfo: Booking? = null
    private lateinit var popupWindow: TemplatePopupWindow
    private lateinit var popupWindowRecord: RecordPopupWindow
    /**
     * Filled in setupTemplatePopup, which appends four strings each time it runs.
     */
    private val templateMessages = ArrayList<String>()
    private var photoUri: Uri? = null
    /**
     * Holds the photo source while the permission dialog for request 103 is open; -1 means no
     * photo request is waiting.
     */
    private var pendingSource: Int = -1
    /**
     * Non-null only from a started recording until stopRecording releases it.
     */
    private var recorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var tooltip: Tooltip? = null
    /**
     * The permissions missing at the last request, kept so onRequestPermissionsResult can check
     * that every one of them was granted.
     */
    private var permissions: ArrayList<String>? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // The tooltip is anchored to the camera icon and is shown only from onTemplateSelected.
        val builder: Tooltip.TooltipBuilder = Tooltip.TooltipBuilder(requireContext())
        builder.anchor(requireView().findViewById<AppCompatImageView>(ViewIds.imvCamera))
        builder.text(getString(R.string.tooltip_send_photo))
        builder.layout(R.layout.tooltip)
        builder.gravity(Gravity.TOP)
        builder.color(Color.parseColor("#5891D8"))
        builder.cancelable(true)
        builder.margin(0f)
        builder.showArrow(true)
        tooltip = builder.build()

        // The bundle always holds "bookId" because onSaveInstanceState writes it, so the !! only
        // guards a restore from another source.
        savedInstanceState?.let {
            bookId = it.getString("bookId")!!
        }

        (viewModel as ChatPresenter).getNewMessage()
                .observe(viewLifecycleOwner) { message -> message?.let { onMessageReceived(it) } }
        (viewModel as ChatPresenter).getMessagesData()
                .observe(viewLifecycleOwner) { messages ->
                    (viewModel as ChatPresenter).getCachedMessages(bookId)?.let { cachedMsg ->
                        if (cachedMsg.size > 0) {
                            // The emitted list is not used: the observer reads the presenter's
                            // cache for this booking, appends it to the adapter when it has
                            // entries, and then refreshes the list.
                            adapter.addAll(cachedMsg)
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
        (viewModel as ChatPresenter).getQuickReplies()
                .observe(viewLifecycleOwner, { quickAnswers ->
                    // Sends the first entry of the list
                    if (!quickAnswers.isNullOrEmpty()) sendMessage(quickAnswers[0])
                })
        (viewModel as ChatPresenter).getPhotoUrls()
                .observe(viewLifecycleOwner, { photoUrls ->
                    audioFile = null
                    // Sends the first entry of the list
                    if (!photoUrls.isNullOrEmpty()) sendMessage(photoUrls[0])
                })
        (viewModel as ChatPresenter).getBooking(bookId).let { book ->
            bookInfo = book
            // Everything below runs only when the presenter returned a booking; otherwise the run
            // block at the end finishes the activity.
            bookInfo?.let {
                setToolbarTitle(it.driverFirstOrFullName ?: "")
                // For a model of "Sedan X" and a plate of "AB123" the subtitle is "Sedan X •
                // AB123"; with an empty or null model it is just the plate.
                subtitle = when {
                    it.vehicleModeAndMake.isNullOrEmpty() -> it.plateNumber
                    else -> String.format("${it.vehicleModeAndMake} • ${it.plateNumber}")
                }.toString()

                // The popups and the adapter must exist before the listeners below, because the
                // click handlers call dismissAllPopups and sendMessage, which use them.
                setupTemplatePopup()
                setupRecordPopup()
                setupAdapter()

                // Sending starts disabled; the text watcher enables it and switches its icon
                // whenever the field has text, and disables it again when the field is emptied.
                requireView().findViewById<ImageView>(ViewIds.imvSend).isEnabled = false
                requireView().findViewById<AppCompatEditText>(ViewIds.edtMessages).addTextWatcher {
                    if (requireView().findViewById<AppCompatEditText>(ViewIds.edtMessages).text!!.isNotEmpty()) {
                        requireView().findViewById<ImageView>(ViewIds.imvSend).isEnabled = true
                        requireView().findViewById<ImageView>(ViewIds.imvSend)
                            .setImageResource(R.drawable.ic_chat_sent_enable)
                    } else {
                        requireView().findViewById<ImageView>(ViewIds.imvSend).isEnabled = false
                        requireView().findViewById<ImageView>(ViewIds.imvSend)
                            .setImageResource(R.drawable.ic_chat_sent_disable)
                    }
                }
                // Focusing the input closes both popups and stops any recording.
                requireView().findViewById<AppCompatEditText>(ViewIds.edtMessages)
                    .setOnFocusChangeListener { v, hasFocus -> onInputFocusChanged(v, hasFocus) }

                // Any recording is stopped and discarded before the photo source sheet opens.
                requireView().findViewById<AppCompatImageView>(ViewIds.imvCamera).setClickLogger {
                    dismissAllPopups()
                    showAvatarDialog()
                }
                requireView().findViewById<ImageView>(ViewIds.imvSend).setClickLogger {
                    val message = requireView().findViewById<AppCompatEditText>(ViewIds.edtMessages).text.toString()
                    sendMessage(message)
                }
                requireView().findViewById<ImageView>(ViewIds.imvTemplate).setClickLogger {
                    dismissAllPopups()
                    toggleTemplatePopup()
                    // Focus moves to focusView and away from the input field.
                    requireView().findViewById<View>(ViewIds.focusView)
                        .requestFocus()

                }
                requireView().findViewById<ImageView>(ViewIds.imv_voice).setClickLogger {
                    dismissAllPopups()
                    toggleRecordPopup()
                    requireView().findViewById<View>(ViewIds.focusView)
                        .requestFocus()
                }

                showKeyboard(requireView().findViewById(ViewIds.edtMessages))
            }
                    ?: run {
                        // Without a booking there is nothing to chat about, so the screen closes.
                        requireActivity().finish()
                    }
        }
    }

    /**
     * The first callback creates a temporary audio file and starts recording into it, the second
     * uploads it if one exists, and the third stops and discards the recording.
     */
    private fun setupRecordPopup() {
        popupWindowRecord = RecordPopupWindow(requireView().findViewById(ViewIds.lvMessages),
                {
                    audioFile = CropActivity.getTempAudioFile(requireContext())
                    startRecording()
                },
                {
                    if (audioFile != null)
                        sendAudioFile()
                },
                {
                    dismissAllPopups()
                })
        popupWindowRecord.setOnDismissListener {
            resetVoiceIcon()
        }
        // setup runs before setListener, so the listener is attached to a prepared popup.
        popupWindowRecord.setup()
        popupWindowRecord.setListener(object : RecordPopupWindow.RecordPopupListener {
            // A stopped recording greys out the voice icon until the popup is dismissed, which
            // restores it.
            override fun onRecordStopped(duration: Int) {
                requireView().findViewById<ImageView>(ViewIds.imv_voice)
                        .setImageResource(R.drawable.ic_action_record_unavailable)
            }

            override fun onRecordDismissed() {
                if (popupWindowRecord.isShowing)
                    popupWindowRecord.dismiss()
            }

        })
    }

    private fun setupTemplatePopup() {
        templateMessages.add(getString(R.string.messages_hello))
        templateMessages.add(getString(R.string.messages_ready))
        templateMessages.add(getString(R.string.messages_comming_over))
        templateMessages.add(getString(R.string.messages_wating))
        // Tapping a template sends its text at once as a normal chat message.
        popupWindow = TemplatePopupWindow(requireView().findViewById(ViewIds.lvMessages), templateMessages) {
            sendMessage(it)
        }
        popupWindow.setOnDismissListener {
            resetTemplateIcon()
        }

        popupWindow.setup()
        popupWindow.setListener(object : TemplatePopupWindow.TemplatePopupListener {
            override fun onTemplateSelected(position: Int) {
                val manager = viewModel as ChatPresenter
                val tooltip = tooltip
                // The tooltip is shown at most while the presenter reports it enabled, and
                // markTooltipShown reports the showing back to the presenter.
                if (manager.isTooltipEnabled() && tooltip != null) {
                    tooltip.show()
                    manager.markTooltipShown()
                }
            }

            override fun onTemplateDismissed() {
                if (popupWindow.isShowing)
                    popupWindow.dismiss()
                // tooltip is assigned in onViewCreated before this listener exists, so the !!
                // holds here.
                if (tooltip?.isShowing()!!)
                    tooltip?.dismiss()
            }
        })
    }

    private fun setupAdapter() {
        // Tapping a message opens NoteActivity in "view" mode with the message text, or an empty
        // string when it has none.
        adapter = MessagesAdapter(requireActivity(), this, viewModel as ChatPresenter) {
            startActivity(NoteActivity.newIntent(requireActivity(), Instructions(null, null, it.message
                    ?: ""), "view"))
        }
        // loadMessages fills the presenter's cache, and the getMessagesData observer then copies
        // it into this adapter.
        requireView().findViewById<ListView>(ViewIds.lvMessages).adapter = adapter
        (viewModel as ChatPresenter).loadMessages(bookId)
    }

    /**
     * Clearing audioFile makes the record popup's send callback do nothing until a new recording
     * starts; the template popup is left as it is.
     */
    private fun dismissAllPopups() {
        stopRecording()
        audioFile = null
        popupWindowRecord.hide()
    }

    private fun resetTemplateIcon() {
        requireView().findViewById<ImageView>(ViewIds.imvTemplate)
                .setImageResource(R.drawable.ic_chat_template)
    }

    private fun resetVoiceIcon() {
        requireView().findViewById<ImageView>(ViewIds.imv_voice)
                .setImageResource(R.drawable.ic_action_record_available)
    }

    /**
     * When the popup is not showing, each press flips its template list and shows the keyboard
     * icon; a showing popup is dismissed and the template icon comes back.
     */
    private fun toggleTemplatePopup() {
        when {
            !popupWindow.isShowing -> {
                if (popupWindow.isTemplateShown) {
                    popupWindow.hideTemplates()
                } else {
                    popupWindow.showTemplates()
                    showKeyboard(requireView().findViewById(ViewIds.edtMessages))
                }
                requireView().findViewById<ImageView>(ViewIds.imvTemplate)
                        .setImageResource(R.drawable.ic_keyboard)
            }
            else -> {
                popupWindow.dismiss()
                requireView().findViewById<ImageView>(ViewIds.imvTemplate)
                        .setImageResource(R.drawable.ic_chat_template)
            }
        }
    }

    /**
     * Mirrors toggleTemplatePopup: when the popup is not showing, each press starts or stops
     * recording in it, and a showing popup is dismissed with the voice icon greyed out.
     */
    private fun toggleRecordPopup() {
        when {
            !popupWindowRecord.isShowing -> {
                when {
                    popupWindowRecord.isRecording() -> {
                        popupWindowRecord.stopRecording()
                    }
                    else -> {
                        popupWindowRecord.startRecording()
                        showKeyboard(requireView().findViewById(ViewIds.edtMessages))
                    }
                }
                requireView().findViewById<ImageView>(ViewIds.imv_voice)
                        .setImageResource(R.drawable.ic_action_record_available)
            }
            else -> {
                popupWindowRecord.dismiss()
                requireView().findViewById<ImageView>(ViewIds.imv_voice)
                        .setImageResource(R.drawable.ic_action_record_unavailable)
            }
        }
    }

    private fun onInputFocusChanged(view: View, hasFocus: Boolean) {
        // Focus events can arrive when the fragment is no longer attached, and requireView would
        // then throw.
        if (!isAdded) return
        if (hasFocus) {
            if (popupWindowRecord.isShowing)
                popupWindowRecord.dismiss()
            stopRecording()
            resetTemplateIcon()
            requireView().findViewById<ImageView>(ViewIds.imv_voice)
                    .setImageResource(R.drawable.ic_action_record_unavailable)
            if (popupWindow.isShowing)
                popupWindow.dismiss()
        }
    }

    private fun sendMessage(message: String) {
        // The id joins the booking id and the current time, for example "chat-B42-1700000000000"
        // for booking "B42".
        val messageId = "chat-$bookId-${System.currentTimeMillis()}"
        // The message is marked as sent by this user with status 2; onMessageReceived later copies
        // the server's status onto this same adapter entry.
        val messageObj =
                ChatMessage(bookId, messageId, true, message, Date().time.toString(), 2)
        (viewModel as ChatPresenter).sendChatMessage(messageObj, bookInfo!!)
        // The message appears in the list at once, before the presenter reports back, and the
        // input field is cleared for every send, including templates and quick replies.
        adapter.add(messageObj)
        adapter.notifyDataSetChanged()
        requireView().findViewById<AppCompatEditText>(ViewIds.edtMessages).text = null

    }

    /**
     * Sends the existing object again without adding it to the adapter, so the entry already shown
     * gets any later status update.
     */
    fun resendMessage(chatMessage: ChatMessage) {
        (viewModel as ChatPresenter).sendChatMessage(chatMessage, bookInfo!!)

    }

    /**
     * A bottom sheet with three buttons; each closes the sheet, and two of them start a photo
     * request with their own request code.
     */
    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val inflate = layoutInflater.inflate(R.layout.profile_avatar_dialog, null)
        val dialog = requireContext().createBottomSheetDialog()
        val btnTakePhoto = inflate.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = inflate.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = inflate.findViewById<Button>(R.id.btnCancel)
        btnTakePhoto.setClickLogger {
            dialog.cancel()
            requestPhotoSource(REQUEST_CAMERA_IMAGE)
        }
        btnLibrary.setClickLogger {
            dialog.cancel()
            requestPhotoSource(REQUEST_GALLERY_IMAGE)
        }
        btnCancel.setClickLogger {
            dialog.cancel()
        }
        dialog.setContentView(inflate)
        dialog.show()
    }

    override fun onBackPressed(): Boolean {
        // Only when the activity was not started for a result does back open the booking detail
        // screen; the method returns false in every case.
        activity?.let { act ->
            if (act.callingActivity == null) {
                val intent = Intent(act, MyBookDetailActivity::class.java)
                intent.putExtra("bookId", bookId)
                startActivity(intent)
            }
        }
        return false
    }

    private fun requestPhotoSource(source: Int) {
        // Any missing permission is requested with code 103, and the source is kept so
        // onRequestPermissionsResult can call this method again with it.
        permissions = ArrayList()
        if (PermissionUtils.isPermissionMissing(requireContext(), Manifest.permission.CAMERA))
            permissions!!.add(Manifest.permission.CAMERA)
        if (PermissionUtils.isPermissionMissing(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissions!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissions!!.isNotEmpty()) {
            requestPermissions(permissions!!.toTypedArray(), 103)
            pendingSource = source
            return
        }
        var intent = Intent()
        when (source) {
            REQUEST_CAMERA_IMAGE -> {
                try {
                    // If creating the temporary URI throws, the error is dropped and photoUri
                    // keeps its previous value.
                    photoUri = CropActivity.getTempPhotoUri(requireContext())
                } catch (e: Throwable) {
                }
                intent.apply {
                    flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    action = MediaStore.ACTION_IMAGE_CAPTURE
                    putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                }
            }
            REQUEST_GALLERY_IMAGE -> {
                intent.apply {
                    type = "image/*"
                    action = Intent.ACTION_PICK
                    flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                }
                // The pick intent is wrapped in a system chooser titled "Select Picture".
                intent = Intent.createChooser(intent, "Select Picture")
            }
        }
        // The source constant is also the request code, so onActivityResult can tell the camera
        // result from the gallery result.
        startActivityForResult(intent, source)
    }

    private fun startRecording() {
        // With RECORD_AUDIO missing, permission 104 is requested and recording starts from
        // onRequestPermissionsResult instead.
        permissions = ArrayList()
        if (PermissionUtils.isPermissionMissing(requireContext(), Manifest.permission.RECORD_AUDIO))
            permissions!!.add(Manifest.permission.RECORD_AUDIO)
        if (permissions!!.isNotEmpty()) {
            requestPermissions(permissions!!.toTypedArray(), 104)
            return
        }

        // MediaRecorder needs source, then output format, then encoder, then output file, all set
        // before prepare and start.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            val outputFile = RandomAccessFile(audioFile, "rw")
            setOutputFile(outputFile.fd)

            // A failed prepare or start releases the recorder and forgets the file, so nothing
            // broken is uploaded later.
            try {
                prepare()
                start()
            } catch (e: Throwable) {
                release()
                audioFile = null
                return
            } finally {
                // The RandomAccessFile is closed whether start succeeded or failed.
                outputFile.close()
            }
        }
    }

    private fun stopRecording() {
        // stop can throw, for example when nothing was recorded; release still runs in the finally
        // and the outer catch drops the error.
        try {
            recorder?.apply {
                try {
                    stop()
                } finally {
                    release()
                }
            }
        } catch (e: Exception) {
        }

        // Clearing the field makes later calls do nothing, so this method can be called
        // repeatedly.
        recorder = null
    }

    private fun sendAudioFile() {
        // Recording is stopped first so the file is complete before it is uploaded.
        stopRecording()
        if (audioFile?.exists() == false) return
        // For a path ending in "voice.m4a" the type passed to uploadAudio is "m4a".
        val type = MimeTypeMap.getFileExtensionFromUrl(audioFile!!.absolutePath)
        (viewModel as ChatPresenter).uploadAudio(audioFile, bookId, type)
    }

    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent) {
        // An update for this booking with updateStatus -1 closes the screen.
        if (bookId == event.booking.bookId && event.booking.updateStatus == -1) {
            activity?.finish()
        }
    }

    @Subscribe
    fun onMessageReceived(message: ChatMessage) {
        // Messages for other bookings are ignored.
        if (bookInfo?.bookId != message.bookId) return
        // For the user's own messages only the status of an entry already in the adapter is
        // updated, so nothing is added twice; messages from others are appended.
        if (message.isSender) {
            when {
                adapter.getPosition(message) != -1 -> {
                    val oldMessage = adapter.getItem(adapter.getPosition(message))
                    oldMessage!!.status = message.status
                }
            }
        } else {
            adapter.add(message)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_GALLERY_IMAGE -> {
                    if (data != null && data.data != null) {
                        val selectedImage = data.data
                        // Both the gallery and camera results go through the crop screen, whose
                        // result comes back as REQUEST_CROP_IMAGE.
                        cropImage(selectedImage!!)
                    }
                }
                REQUEST_CAMERA_IMAGE -> {
                    if (photoUri != null) {
                        cropImage(photoUri!!)
                    }
                }
                REQUEST_CROP_IMAGE -> {
                    // The cropped file's path is read from the "file" extra, but only when the
                    // result also carries a "data" extra.
                    if (data != null && data.hasExtra("data")) {
                        val file = data.getStringExtra("file")!!
                        val photo = File(file)
                        (viewModel as ChatPresenter).uploadPhoto(photo, bookId)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            103 -> {
                // The grant is checked against the list this fragment asked for, not only against
                // the results array.
                if (PermissionUtils.areAllGranted(permissions, grantResults, *this@BookChatFragment.permissions!!.toTypedArray())) {
                    val src = pendingSource
                    // pendingSource is reset before the retry, which may store it again if a
                    // permission is still missing.
                    pendingSource = -1
                    requestPhotoSource(src)
                } else {
                    activity?.showErrorToastRes(R.string.not_allowed_to_access_library, false)
                }
            }
            104 -> {
                if (PermissionUtils.areAllGranted(permissions, grantResults, *this@BookChatFragment.permissions!!.toTypedArray())) {
                    // Recording starts into the audioFile set up before the permission dialog
                    // appeared.
                    startRecording()
                } else {
                    activity?.showErrorToastRes(R.string.not_allowed_to_record, false)
                }
            }
        }
    }

    private fun cropImage(photoUri: Uri) {
        try {
            // If the crop intent cannot be started, the error is printed and no photo is uploaded.
            startActivityForResult(CropActivity.cropIntent(requireActivity(), photoUri, true), REQUEST_CROP_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so onViewCreated can restore the booking after the fragment is recreated.
        outState.putString("bookId", bookId)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * These request codes also identify the photo source; the permission requests use the
         * literal codes 103 and 104.
         */
        private const val REQUEST_GALLERY_IMAGE = 5
        private const val REQUEST_CAMERA_IMAGE = 3
        private const val REQUEST_CROP_IMAGE = 4
    }
}
