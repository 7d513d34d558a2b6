/*
 * Builds a form of package fields from a menu the view model supplies, lets the user attach images
 * from the camera or gallery through a crop step, and sends the collected field values back to the
 * view model. onViewCreated observes the menu and upload-result streams, then asks for the menu of
 * the nearby vehicle of the current service type; each menu arrival rebuilds the views and
 * itemViews together. Images go from the picker dialog to startImageSource, which asks for
 * permissions first, then through onActivityResult to the crop step, and the crop result adds a
 * File to imageItem. savePackageInfo uploads local Files first; the upload result swaps them for
 * prefixed paths and calls savePackageInfo again, which then emits the location change.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.gojo.customer.R
import com.ralvalix.pegasus.util.CropActivity
import java.io.File
import java.io.IOException
import javax.inject.Inject
import unnamed.PermissionUtils.areAllGranted as allPermissionsGranted
import unnamed.PermissionUtils.isPermissionMissing as needsPermission

class ImageUploadFragment @Inject constructor() : BaseFragment<DeliveryViewModel>() {
    /**
     * Rebuilt on each menu update; the review button is enabled only while every entry is valid,
     * and an empty list enables it because all() on an empty list is true.
     */
    val itemViews = ArrayList<BaseFieldItem>()
    /**
     * Passed to the camera as EXTRA_OUTPUT and read back when the capture result arrives, since
     * the photo is written there rather than returned in the result intent.
     */
    var cameraImageUri: Uri? = null
    /**
     * Holds only the permissions found missing in the latest startImageSource call, so the grant
     * check covers exactly that request.
     */
    var pendingPermissions: ArrayList<String>? = null
    /**
     * The image source to resume once permissions are granted; -1 means none is pending.
     */
    private var pendingRequestCode: Int = -1
    /**
     * Its packageInfo fills each field view on bind and receives the saved values; savePackageInfo
     * dereferences it with !!, so it must be set before a save.
     */
    var packageInfo: DeliveryViewModel.ChangeLocation? = null
    /**
     * The image field that receives the next cropped image; set when an upload-images-row reports
     * a click.
     */
    var imageItem: ImageItem? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel!!.apply {
            getMenuItems().observe(viewLifecycleOwner) {
                onCategoriesChanged(it)
            }
            getUploadResult().observe(viewLifecycleOwner) {
                onImagesUpdated(it)
            }
        }
        val vehicleType =
            viewModel!!.serviceType?.let { viewModel!!.tripViewModel.getFleetInfo().value?.getVehicleNearByType(it, FleetInfo2.ServiceType.DELIVERY) }
        // With no service type or no nearby vehicle of that type, no menu is requested and the
        // form stays empty.
        if (vehicleType == null) {
            return
        }
        viewModel!!.getMenu(vehicleType.menuId ?: "")
    }

    private fun onCategoriesChanged(tv: FieldCategories?) {
        buildCategoryViews(tv)
    }

    /**
     * The pair's first value is an error flag and its second the uploaded paths. On success each
     * path is prefixed with the string getDisplayConfig returns; the list then holds no File, so
     * the following savePackageInfo emits instead of uploading again.
     */
    private fun onImagesUpdated(pj: Pair<Boolean, ArrayList<String>>?) {
        pj?.let { (error, uris) ->
            if (error) activity?.let { it.showErrorToastRes(R.string.error_update_image_instruction, false) }
            else {
                imageItem?.updateImages(
                    ArrayList(uris.map { "${viewModel!!.getDisplayConfig()}$it" })
                )
                savePackageInfo()
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showAvatarPickerDialog() {
        val dialogView = layoutInflater.inflate(R.layout.profile_avatar_dialog, null)
        val dialog = requireContext().createBottomSheetDialog()

        val takePhotoBtn = dialogView.findViewById<Button>(R.id.btnTakePhoto)
        val selectPictureBtn = dialogView.findViewById<Button>(R.id.btnLibrary)
        val cancelBtn = dialogView.findViewById<Button>(R.id.btnCancel)

        // The dialog is cancelled before startImageSource, which may show a permission prompt
        // instead of opening the source.
        takePhotoBtn.setClickLogger {
            dialog.cancel()
            // take photo
            startImageSource(REQUEST_IMAGE_CAPTURE)
        }

        selectPictureBtn.setClickLogger {
            dialog.cancel()
            // select picture
            startImageSource(SELECT_PICTURE)
        }

        cancelBtn.setClickLogger {
            dialog.cancel()
        }

        dialog.setContentView(dialogView)
        dialog.show()
    }

    fun updateReviewButton() {
        requireView().findViewById<Button>(ViewIds.btn_review).isEnabled = itemViews.all {
            it.isValid()
        }
    }

    /**
     * The crop result returns under CROP_REQUEST_CODE; if launching fails, the error is only
     * printed and the image is dropped.
     */
    private fun cropImage(uri: Uri) {
        try {
            startActivityForResult(
                CropActivity.createIntent(requireActivity(), uri, true),
                CROP_REQUEST_CODE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false only for BACK, after triggering the back press; every other action returns
     * true once the review button has been re-checked.
     */
    private fun handleItemAction(pj: Pair<CounterAction, Any?>, rv: FieldItem, ew: BaseFieldItem): Boolean {
        val actionType = pj.first
        if (actionType == CounterAction.BACK) {
            activity?.onBackPressed()
            return false
        }
        // A non-ImageItem view clears imageItem through the safe cast, so later images have no
        // target.
        if (rv.componentType == "upload-images-row" && pj.first == CounterAction.CLICK) {
            imageItem = ew as? ImageItem
            showAvatarPickerDialog()
        }
        when (rv.rules?.fieldKey) {
            "cashOnPickup" -> viewModel!!.cashOnPickUp = rv.isSelected
            "cashOnDelivery" -> {
                // flag 0 for delivery locations, flag 1 otherwise
                val dostType = packageInfo?.typeLocation != DELIVERY
                // A typeLocation equal to DELIVERY (2) writes index 0; any other value, or a null
                // packageInfo, writes index 1.
                viewModel!!.cashOnDeliveryFlags[if (dostType) 1 else 0] = rv.isSelected
            }
        }
        updateReviewButton()
        return true
    }

    private fun buildCategoryViews(tv: FieldCategories?) {
        // A null config keeps the current views untouched.
        val fieldConfig = tv ?: return

        // Clear previous views (if any)
        val container = requireView().findViewById<LinearLayout>(ViewIds.dynamic_view)
        // Clearing the container and itemViews together keeps the two in step.
        container.removeAllViews()
        itemViews.clear()
        fieldConfig.categories?.forEach { category ->
            category.items?.forEach { rv ->
                if (rv.available == true) {
                    val ew = OrderItemViewFactory.create(fieldItem = rv, context = requireContext()).apply {
                        bind(packageInfo?.packageInfo, rv)
                    }
                    val v = ew.view
                    // The callback captures this item's field and view, so handleItemAction knows
                    // which field fired.
                    ew.setCallback {
                        handleItemAction(it, rv, ew)
                    }
                    itemViews.add(ew)
                    requireView().findViewById<LinearLayout>(ViewIds.dynamic_view).addView(v)
                }
            }
        }
        val btnReview = requireView().findViewById<Button>(ViewIds.btn_review)
        btnReview.setClickLogger {
            savePackageInfo()
        }
        updateReviewButton()
    }

    private fun savePackageInfo() {
        // One values map per field view, in the order the views were built.
        val p = ArrayList<HashMap<String, Any>>()
        // If fieldValue still holds any local File, the whole list is uploaded and the save stops
        // there. For example, [File, "a"] is uploaded, while ["a"] falls through to the emit.
        imageItem?.values?.get("fieldValue")?.let {
            val list = it as? ArrayList<*>
            val hasFiles = list?.any { item -> item is File } == true
            if (hasFiles) {
                viewModel!!.uploadFile(list as ArrayList<Any?>)
                return
            }
        }
        itemViews.forEach {
            p.add(it.values)
        }
        packageInfo?.packageInfo = p
        viewModel!!.emitLocationChange(packageInfo!!, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result is silent; any result other than OK or CANCELED shows the error
        // toast.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_CAPTURE -> if (cameraImageUri != null) {
                    cropImage(cameraImageUri!!)
                } else {
                    activity?.let { it.showErrorToastRes(R.string.error_update_image_instruction, false) }
                }

                SELECT_PICTURE -> if (data != null && data.data != null) {
                    val uri = data.data
                    cropImage(uri!!)
                } else {
                    activity?.let { it.showErrorToastRes(R.string.error_update_image_instruction, false) }
                }

                CROP_REQUEST_CODE -> {
                    // A crop result without the data extra ends silently with no image added.
                    if (data == null || !data.hasExtra("data")) {
                        return
                    }
                    val uri = data.getParcelableExtra<Parcelable>("data")!! as Uri
                    val imagePath = data.getStringExtra("file")!!
                    var bitmap: Bitmap? = null
                    try {
                        // The bitmap only confirms the cropped uri can be decoded; the File at
                        // imagePath, not the bitmap, is what gets added to imageItem.
                        bitmap = MediaStore.Images.Media.getBitmap(
                            requireActivity().contentResolver, uri
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    if (bitmap != null) {
                        imageItem?.addImage(File(imagePath))
                    }
                }

                else -> activity?.let { it.showErrorToastRes(R.string.error_update_image_instruction, false) }
            }
        } else if (resultCode != Activity.RESULT_CANCELED) activity?.let {
            it.showErrorToastRes(R.string.error_update_image_instruction,
                false
            )
        }
    }

    private fun startImageSource(requestCode: Int) {
        // Camera and storage permissions are both checked for either source.
        pendingPermissions = ArrayList()
        if (needsPermission(requireContext(), Manifest.permission.CAMERA)) {
            pendingPermissions!!.add(Manifest.permission.CAMERA)
        }
        if (needsPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingPermissions!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // When anything is missing, the source code is stored and onRequestPermissionsResult calls
        // this method again after a full grant.
        if (pendingPermissions!!.isNotEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), PERMISSIONS_REQUEST_CODE)
            pendingRequestCode = requestCode
            return
        }

        var i = Intent()
        when (requestCode) {
            REQUEST_IMAGE_CAPTURE -> {
                try {
                    // A failure here leaves cameraImageUri null. The capture result shows an
                    // error only when it is null.
                    cameraImageUri = CropActivity.createImageUri(requireContext())
                } catch (e: Throwable) {
                    cameraImageUri = null
                }
                // The write grant lets the camera app write into cameraImageUri.
                i.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                i.action = MediaStore.ACTION_IMAGE_CAPTURE
                i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            }

            SELECT_PICTURE -> {
                i.type = "image/*"
                i.action = Intent.ACTION_PICK
                i.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // The chooser keeps the same request code, so its result still goes to the
                // SELECT_PICTURE branch.
                i = Intent.createChooser(i, "Select Picture")
            }
        }

        startActivityForResult(i, requestCode)
    }

    override fun getLayoutId(): Int =
        R.layout.package_info_frag

    companion object {
        /**
         * Distinct codes let onActivityResult tell the capture, crop and pick results apart.
         */
        private const val REQUEST_IMAGE_CAPTURE = 3
        private const val CROP_REQUEST_CODE = 4
        private const val SELECT_PICTURE = 5
        private const val PERMISSIONS_REQUEST_CODE = 103
        /**
         * Compared with packageInfo.typeLocation to choose the cash-on-delivery flag index.
         */
        private const val DELIVERY = 2
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // All of the pending permissions must be granted; otherwise the user gets the
            // library-access error and the stored source code stays as it is.
            if (allPermissionsGranted(permissions, grantResults, *pendingPermissions!!.toTypedArray())) {
                val imageSourceCode = pendingRequestCode
                // Cleared before the retry, since startImageSource sets it again if permissions
                // are still missing.
                pendingRequestCode = -1
                startImageSource(imageSourceCode)
            } else {
                activity?.let { it.showErrorToastRes(R.string.not_allowed_to_access_library, false) }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
