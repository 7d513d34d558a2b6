/*
 * Lets the user write instruction text and attach up to three images, either taken with the camera
 * or picked from the gallery, then cropped before they are added. Picking runs in order through
 * startImagePicker, which asks for permissions first, then onActivityResult, cropImage, and the
 * crop result, which adds the image to the lists. Saving either posts an Instructions event at
 * once or, when there are new local images, hands them to the view model and waits for its results
 * observer before posting. A tapped thumbnail opens a detail view with pinch zoom and drag, and in
 * edit mode the image can be deleted there.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition as GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.gojo.customer.R
import com.ralvalix.pegasus.util.CropActivity

import kotlinx.android.synthetic.main.note_frag.*

import java.io.File
import java.io.IOException

import javax.inject.Inject

class NoteFragment @Inject constructor() : BaseFragment<NoteViewModel>() {

    /**
     * Injected note being edited or viewed; onViewCreated replaces null with an empty
     * Instructions, and its images list receives uploaded results and deletions.
     */
    @JvmField
    @Inject
    var note: Instructions? = null
    /**
     * Permissions asked for in the last request, rebuilt on each startImagePicker call and read
     * back when the permission result arrives.
     */
    var pendingPermissions: ArrayList<String>? = null
    /**
     * Output location handed to the camera; onActivityResult crops from here because the capture
     * result itself carries no image data.
     */
    var captureUri: Uri? = null
    var scaleDetector: ScaleGestureDetector? = null
    var gestureDetector: GestureDetector? = null
    var saveMenuItem: MenuItem? = null
    var deleteMenuItem: MenuItem? = null
    /**
     * Position in imageItems of the image open in the detail view; set by showImageDetail and
     * cleared once a deletion is confirmed.
     */
    var selectedIndex: Int? = null
    /**
     * True when the note carries a single imageUrl; the fragment then only shows that image and
     * back is not intercepted.
     */
    var isRemoteImage: Boolean = false
    @JvmField
    @Inject
    var mode: String = MODE_EDIT
    /**
     * Local files of newly cropped images, in the same order as the Bitmap entries of imageItems.
     */
    var imageFiles = ArrayList<java.io.File>(MAX_IMAGE)
    /**
     * Mixed thumbnails: existing note images first, then Bitmaps appended after cropping;
     * loadImage draws Bitmaps and Strings.
     */
    var imageItems = ArrayList<Any>(MAX_IMAGE)
    /**
     * Request code (capture or gallery) to resume once permissions are granted; -1 means nothing
     * is pending.
     */
    var pendingRequestCode = -1
    /**
     * Current zoom factor of the detail image, kept between gestures so each pinch builds on the
     * last.
     */
    private var scale: Float = 1f

    companion object {
        private const val MODE_EDIT = "edit"
        private const val MODE_VIEW = "view"
        private const val MAX_IMAGE = 3

        /**
         * Request codes are distinct, so onActivityResult can tell capture, gallery and crop
         * results apart.
         */
        private const val REQUEST_IMAGE_CAPTURE = 3
        private const val REQUEST_OPEN_GALLERY = 5
        private const val REQUEST_CROP_IMAGE = 4
        private const val REQUEST_PERMISSION = 103

        private const val PINCH_ZOOM_SCALE_MIN = 0.1f
        private const val PINCH_ZOOM_SCALE_MAX = 10.0f
    }

    inner class PinchZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // Scale is multiplicative and then clamped, e.g. 8 × 1.5 = 12 becomes 10, and 0.2 ×
            // 0.4 = 0.08 becomes 0.1.
            scale *= scaleGestureDetector.scaleFactor
            scale = Math.max(PINCH_ZOOM_SCALE_MIN, Math.min(scale, PINCH_ZOOM_SCALE_MAX))
            imvImageDetail?.scaleX = scale
            imvImageDetail?.scaleY = scale
            return true
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.note_frag
    }

    override fun onBackPressed(): Boolean {
        // For a single remote image there is no list to return to, so back is left unhandled.
        if (isRemoteImage) {
            return false
        }
        // From the detail view, back returns to the thumbnail list instead of leaving the screen.
        if (llImageDetail.isShown) {
            val questionImagesLayout = llImages
            questionImagesLayout.showView()
            showImageList()
            return true
        }
        return super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result is ignored silently; any other non-OK result shows the error message.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_CAPTURE -> {
                    // The camera writes into captureUri, so a null here means there is nothing to
                    // crop.
                    captureUri?.let{
                        cropImage(it)
                    } ?: run{
                         activity?.let{
                             it.showErrorToastRes(R.string.error_update_image_instruction, false)
                         }

                    }
                }
                REQUEST_OPEN_GALLERY -> {
                    if (data?.data != null) {
                        cropImage(data.data!!)
                    } else {
                        activity?.let{
                            it.showErrorToastRes(R.string.error_update_image_instruction, false)
                        }

                    }
                }
                REQUEST_CROP_IMAGE -> {
                    // The crop screen returns the cropped image Uri under "data" and its file path
                    // under "file".
                    if (data != null && data.hasExtra("data")) {
                        val resultUri = data.getParcelableExtra<Uri>("data")!!
                        val tempFile = data.getStringExtra("file")!!

                        var bitmap: Bitmap? = null
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, resultUri)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        // The file and the bitmap are appended together so the nth Bitmap in
                        // imageItems always matches imageFiles[n], which confirmDeleteImage relies
                        // on.
                        if (bitmap != null) {
                            imageFiles.add(File(tempFile))
                            imageItems.add(bitmap)
                            renderImageThumbnails()
                        } else {
                            activity?.let{
                                it.showErrorToastRes(R.string.error_update_image_instruction, false)
                            }
                        }
                    }
                }
                else -> activity?.let{
                    it.showErrorToastRes(R.string.error_update_image_instruction, false)
                }
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            activity?.let{
                it.showErrorToastRes(R.string.error_update_image_instruction, false)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.action_save_delete, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        deleteMenuItem?.let{
            it.isVisible = false
        }
        // View mode makes the text read-only, moves it into tvInstructions and hides both menu
        // actions.
        if (mode == MODE_VIEW) {
            edtInstructions.isEnabled = false
            edtInstructions.isFocusable = false
            tvInstructions.text = edtInstructions.text.toString()
            ns_instruction.showView()
            tvInstruction.hideView()
            edtInstructions.hideView()
            saveMenuItem?.isVisible = false
            deleteMenuItem?.isVisible = false
        }
    }

    private fun confirmDeleteImage() {
        activity?.let {
            it.showSnackbarTwoActionsMessage(
                getString(R.string.confirm_delete_photo),
                listenerTop = {
                    selectedIndex?.let { index ->
                        selectedIndex = null
                        // Bitmaps map to imageFiles and other items to note images, each by its
                        // position among items of the same kind.
                        val item = imageItems.getOrNull(index)
                        // Counting the items before the index gives the position within each kind,
                        // e.g. items [url0, bmpA, url1, bmpB] at index 3 give one earlier Bitmap,
                        // so imageFiles[1] is removed; at index 2 they give one earlier
                        // non-Bitmap, so note.images[1] is removed.
                        val before = imageItems.take(index)
                        try {
                            imageItems.removeAt(index)
                        } catch (e: Throwable) {
                        }
                        if (item is Bitmap) {
                            try {
                                imageFiles.removeAt(before.count { it is Bitmap })
                            } catch (e: Throwable) {
                            }
                        } else {
                            try {
                                note?.images?.removeAt(before.count { it !is Bitmap })
                            } catch (e: Throwable) {
                            }
                        }
                    }
                    showImageList()
                })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionDelete -> {
                confirmDeleteImage()
            }
            R.id.actionSave -> {
                // New local images must be uploaded first; the view model's results observer then
                // posts and finishes. Without new images the note is posted at once.
                if (imageFiles.isNotEmpty()) {
                    getViewModel()!!.processSaveImages(imageFiles)
                } else {
                    eventBus.post(
                            Instructions(note?.images, edtInstructions.text.toString()))
                    activity?.finish()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSION -> {
                // The check runs against the permissions remembered in startImagePicker, so
                // pendingPermissions is non-null whenever this code was requested.
                if (PermissionUtils.areAllGranted(permissions, grantResults, *pendingPermissions!!.toTypedArray())) {
                    val requestOpenGallery = pendingRequestCode
                    // The pending code is cleared before retrying, and startImagePicker checks
                    // permissions again before opening the picker.
                    pendingRequestCode = -1
                    startImagePicker(requestOpenGallery)
                } else {
                    activity?.let {
                        it.showErrorToastRes(R.string.not_allowed_to_access_library, false);
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        note = note?: Instructions()
        // The result pair carries a flag in first and uploaded images in second; second is
        // appended to the note images before the flag is checked. A true flag shows an error and
        // keeps the screen open, while false posts the note and finishes.
        getViewModel()!!.results.observe(this, Observer { result ->
            val noteImages = note?.images ?: arrayListOf()
            result?.let {
                noteImages.addAll(it.second)
                note?.images = noteImages
                if (it.first) {
                    activity?.let {
                        it.showErrorToastRes(R.string.error_update_image_instruction, false);
                    }
                } else {
                    eventBus.post(Instructions(note?.images, edtInstructions.text.toString()))
                    activity?.finish()
                }
            }
        })
        initGestureDetectors()
        tvInstruction.setClickLogger {
            // The limit counts every thumbnail, both existing and newly added, against MAX_IMAGE.
            if (imageItems.size < MAX_IMAGE) {
                showAvatarDialog()
            } else {
                activity?.let {
                    it.showErrorToast(getString(R.string.maximum_image_warning), false);
                }
            }
        }

        // A non-empty imageUrl switches to single remote image mode at index 0; otherwise the
        // stored images and text fill the editor.
        if (!note?.imageUrl.isNullOrEmpty()) {
            isRemoteImage = true
            note?.imageUrl?.let {
                showImageDetail(it, 0)
            }
        } else {
            note?.images?.let { images ->
                if (images.isNotEmpty()) {
                    imageItems.addAll(images)
                    renderImageThumbnails()
                }
            }
            note?.content?.let { content ->
                if (!content.isNullOrEmpty()) {
                    edtInstructions.setText(note?.content)
                    // Putting the cursor after the restored text lets typing continue at its end.
                    edtInstructions.setSelection(
                            edtInstructions.text.length)
                }
            }
        }
    }

    // Forwards touch events on the image detail to the pinch and drag detectors.
    fun handleTouchEvent(event: MotionEvent?) {
        if (event == null) {
            return
        }
        scaleDetector?.onTouchEvent(event)
        gestureDetector?.onTouchEvent(event)
    }

    private fun initGestureDetectors() {
        scaleDetector = ScaleGestureDetector(activity, PinchZoomListener())
        gestureDetector = GestureDetector(activity,
                object : GestureDetector.SimpleOnGestureListener() {
                    private var startX: Float = 0f
                    private var startY: Float = 0f

                    override fun onDown(e: MotionEvent): Boolean {
                        // Storing the finger position minus the current translation lets a drag
                        // continue from where the image already is, e.g. translationX 50 and rawX
                        // 200 give startX 150.
                        startX = (e.rawX) - imvImageDetail.translationX
                        startY = (e.rawY) - imvImageDetail.translationY
                        return true
                    }

                    override fun onScroll(
                            e1: MotionEvent,
                            e2: MotionEvent,
                            distanceX: Float,
                            distanceY: Float
                    ): Boolean {
                        val x = (e2.rawX)
                        val y = (e2.rawY)
                        // Continuing that example, moving the finger to rawX 260 sets translationX
                        // to 260 − 150 = 110.
                        val translationX = x - startX
                        val translationY = y - startY
                        imvImageDetail.translationX = translationX
                        imvImageDetail.translationY = translationY
                        imvImageDetail.invalidate()
                        return true
                    }
                })
    }

    private fun cropImage(uri: Uri) {
        try {
            // Launch failures are only printed, so nothing is added and no message is shown.
            startActivityForResult(
                    CropActivity.createIntent(requireActivity(), uri, true), REQUEST_CROP_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Bitmaps are drawn at once; Strings load through Glide, and any other item type leaves the
     * view unchanged.
     */
    private fun loadImage(item: Any?, imageView: ImageView?, loadingCompo: View?) {
        hideKeyboard()
        if (item is Bitmap) {
            imageView?.setImageBitmap(item)
            loadingCompo?.hideView()
        } else if (item is String) {
            val it = item as String
            val baseUrl = getViewModel()!!.baseUrl
            Glide.with(context!!)
                .asBitmap()
                .load(if (it.contains("http")) it else baseUrl + it)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            glideAnimation: GlideAnimation<in Bitmap>?
                    ) {
                        imageView?.setImageBitmap(resource)
                        loadingCompo?.hideView()
                    }
                })
        }
    }

    @SuppressLint("InflateParams")
    private fun renderImageThumbnails() {
        llImages.showView()
        // Every call rebuilds all thumbnails from imageItems, so indices bound to the click
        // handlers stay in step after adds and deletes.
        llImages.removeAllViews()
        imageItems.forEachIndexed { index, item ->
            val params: LinearLayout.LayoutParams? = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1F)
            params?.marginEnd = 20
            val inflater = layoutInflater
            val imageLayout = inflater.inflate(R.layout.note_image_item, null, false)
            imageLayout.layoutParams = params
            val imageView = imageLayout.findViewById<View>(R.id.imvNote) as ImageView
            val progressBar = imageLayout.findViewById<View>(R.id.pbImage)
            loadImage(item, imageView, progressBar)
            llImages.addView(imageLayout)
            // The index captured here becomes selectedIndex, which deletion uses to find the
            // entry.
            imageLayout.setClickLogger(block = {
                showImageDetail(item, index)
            })
        }
    }

    private fun startImagePicker(requestCode: Int) {
        pendingPermissions = arrayListOf()
        this.let {
            // Camera and storage permission are both required for capture and for gallery alike.
            if (PermissionUtils.isPermissionMissing(requireContext(),
                            Manifest.permission.CAMERA)) {
                pendingPermissions?.let{
                    it.add(Manifest.permission.CAMERA)
                }

            }
        }

        if (PermissionUtils.isPermissionMissing(requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingPermissions?.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // When anything is missing the request is made and this call stops;
        // onRequestPermissionsResult calls back here with the remembered code.
        if (!pendingPermissions.isNullOrEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), REQUEST_PERMISSION)
            pendingRequestCode = requestCode
            return
        }
        var galleryIntent = Intent()
        when(requestCode) {
            REQUEST_IMAGE_CAPTURE -> {
                try {
                    captureUri = CropActivity.createCaptureUri(requireContext())
                } catch (e: Throwable) {
                }
                // The camera gets captureUri as EXTRA_OUTPUT, and the crop step later reads from
                // the same Uri.
                galleryIntent.apply{
                    flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    action = MediaStore.ACTION_IMAGE_CAPTURE
                    putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                }
            }
            REQUEST_OPEN_GALLERY -> {
                galleryIntent.apply {
                    type = "image/*"
                    action = Intent.ACTION_PICK
                    flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                }
                // The pick intent is wrapped in a chooser so the user can pick which gallery app
                // to use.
                galleryIntent = Intent.createChooser(galleryIntent, "Select Picture")
            }
        }
        startActivityForResult(galleryIntent, requestCode)
    }

    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val view = layoutInflater.inflate(R.layout.profile_avatar_dialog, null)
        val context = requireContext()
        val dialog = context.createBottomSheetDialog()
        val btnTakePhoto = view.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = view.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        // Each button closes the sheet first, then starts the matching picker.
        btnTakePhoto.setClickLogger(block = {
            dialog.cancel()
            startImagePicker(REQUEST_IMAGE_CAPTURE)
        })
        btnLibrary.setClickLogger(block = {
            dialog.cancel()
            startImagePicker(REQUEST_OPEN_GALLERY)
        })
        btnCancel.setClickLogger(block = {
            dialog.cancel()
        })

        dialog.setContentView(view)
        dialog.show()
    }

    private fun showImageDetail(item: Any?, index: Int) {
        cst_note.hideView()
        llImages.hideView()
        llImageDetail.showView()
        setToolbarTitle("")
        saveMenuItem?.isVisible = false
        // Delete is offered only in edit mode, and save stays hidden while a single image is
        // shown.
        deleteMenuItem?.isVisible = mode == MODE_EDIT
        selectedIndex = index
        loadImage(item, imvImageDetail, null)
    }

    private fun showImageList() {
        cst_note.showView()
        llImageDetail.hideView()
        setToolbarTitle(getString(R.string.items_to_get))
        // The list is re-rendered so a deletion made in the detail view shows at once.
        saveMenuItem?.isVisible = mode == MODE_EDIT
        deleteMenuItem?.isVisible = false
        renderImageThumbnails()
    }
}
