/*
 * A fragment screen that edits an existing profile or fills in a new one: it loads the view
 * model's user info into form fields, keeps the toolbar save action enabled only while the
 * required fields pass their checks, and lets the user replace the avatar or a National IC image
 * through camera or gallery followed by a crop step. Control runs from onViewCreated, which reads
 * flags, binds fields and wires listeners, to image picking through launchImagePicker,
 * onRequestPermissionsResult and onActivityResult. Saving runs onOptionsItemSelected, saveProfile,
 * submitProfile and viewModel.submitRequest, and the outcome code comes back to
 * handleUpdateResult. A profileMode of 1 means edit mode; any other value is add mode, which hides
 * date of birth, attaches location and moves on to another screen after a save. The fields gender,
 * avatarBase64, nationalIcFile and nationalIcUploaded carry picked values between these steps.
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
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.appevents.AppEventsLogger
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ralvalix.pegasus.data.source.QUpVoipImpl
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.referral.ReferralActivity
import com.ralvalix.pegasus.util.CropActivity
import com.mivitra.lib.ui.EditText
import com.mivitra.lib.ui.QUpBottomSheetBehavior

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

/**
 * Injected fragment whose behaviour splits on profileMode, an injected field that stays 1 unless
 * injection sets another value.
 */
class ProfileEditFragment @Inject constructor() : BaseFragment<ProfileEditViewModel>() {

    /**
     * CAMERA, GALLERY and CROP serve both as launchImagePicker tags and as activity request codes,
     * so their values must stay distinct for onActivityResult to route results.
     */
    private val CAMERA = 3
    private val GALLERY = 5
    private val CROP = 4
    /**
     * Request code that onRequestPermissionsResult matches before it relaunches a picker; other
     * codes go to the superclass.
     */
    private val REQUEST_PERMISSION = 103
    /**
     * Output location handed to the camera app; the CAMERA result branch crops from this field,
     * not from the returned intent.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Tag of the picker waiting on a permission prompt, with -1 meaning none; it is reset before
     * the picker is launched again.
     */
    private var pendingAction = -1
    /**
     * Date text in MM/dd/yyyy form, set only when the date picker is confirmed; when it is
     * non-empty, it also presets the picker.
     */
    private var birthday: String? = null
    /**
     * Gender code sent in every request: -1 none, 0 male, 1 female, 2 other; set by getGenderLabel
     * during binding and by the gender sheet.
     */
    private var gender = -1
    /**
     * Stays empty until a cropped avatar is encoded, and is passed as-is to every request build.
     */
    private var avatarBase64 = ""
    @Inject
    @JvmField
    var profileMode: Int = 1
    /**
     * onBackPressed reports the back press as handled only while this behavior is expanded.
     */
    private var bottomSheetBehavior: QUpBottomSheetBehavior<*>? = null
    /**
     * Permissions found missing by the last launchImagePicker call; onRequestPermissionsResult
     * checks that every one of them was granted.
     */
    private var pendingPermissions: ArrayList<String>? = null
    /**
     * Null until onCreateOptionsMenu runs, so updateSaveButtonState calls made before then change
     * nothing on the menu.
     */
    private var saveMenuItem: MenuItem? = null
    /**
     * Decides where a crop result goes: true stores a National IC image and file, false stores an
     * avatar; avatar taps clear it and showNationalIcDialog sets it.
     */
    var nationalIcUploadMode = false
    /**
     * This flag and the four below are copied from the view model once in onViewCreated, before
     * binding or any listener reads them.
     */
    private var hasNationalIc = false
    /**
     * When set, the IC hint gets an asterisk and non-empty IC text becomes a condition for
     * enabling save.
     */
    private var nationalIcRequired = false
    /**
     * When set, pressing save is blocked with a snackbar until an IC image has been uploaded.
     */
    private var nationalIcMandatory = false
    private var genderRequired = false
    /**
     * When set, the email check in updateSaveButtonState is skipped, and add mode hides the email
     * field.
     */
    private var emailOptional = false
    /**
     * True once the bound profile already has an IC image or a crop completed in IC mode; both the
     * mandatory check on save and canSubmitNationalIc read it.
     */
    private var nationalIcUploaded = false
    /**
     * File from the latest IC crop, null if none was made in this screen; passed to submitRequest
     * alongside the request.
     */
    private var nationalIcFile: File? = null
    /**
     * Email as bound from the profile; a different value at submit time triggers the corporate
     * confirmation.
     */
    private var originalEmail: String? = null

    override fun getLayoutId(): Int = R.layout.profile_edit_frag

    /**
     * The flags are read before bindProfile because bindProfile ends with updateSaveButtonState,
     * which depends on them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setToolbarTitle(getString(R.string.edit_profile))

        hasNationalIc = viewModel.hasNationalIc()
        nationalIcRequired = viewModel.isNationalIcRequired()
        nationalIcMandatory = viewModel.isNationalIcMandatory()
        genderRequired = viewModel.isGenderRequired()
        emailOptional = viewModel.isEmailOptional()

        // bindProfile finishes the activity and returns early when there is no user info or no
        // profile.
        val userInfo = viewModel.getUserInfo()
        bindProfile(userInfo, viewModel.getBaseUrl())

        // Clearing nationalIcUploadMode here makes the next crop result update the avatar rather
        // than the IC image.
        requireView().findViewById<View>(ViewIds.imvAvatar).setClickLogger {
            nationalIcUploadMode = false
            showAvatarDialog()
        }

        // Both the caps input type and an AllCaps filter are set, so pasted text is upper-cased
        // too; the new filters array replaces any filters the fields had.
        if (viewModel.isUpperCaseName()) {
            requireView().findViewById<EditText>(ViewIds.edtFirstName).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            requireView().findViewById<EditText>(ViewIds.edtLastName).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            requireView().findViewById<EditText>(ViewIds.edtFirstName).filters = arrayOf(InputFilter.AllCaps())
            requireView().findViewById<EditText>(ViewIds.edtLastName).filters = arrayOf(InputFilter.AllCaps())
        }

        // Every edit to these fields re-evaluates whether save is enabled.
        requireView().findViewById<EditText>(ViewIds.edtFirstName).addTextWatcher { updateSaveButtonState() }
        requireView().findViewById<EditText>(ViewIds.edtLastName).addTextWatcher { updateSaveButtonState() }
        // Text colour marks validity: a valid address uses the normal colour, while empty or
        // invalid text uses the invalid colour even when email is optional.
        requireView().findViewById<EditText>(ViewIds.edtMail).addTextWatcher {
            if (it.isNotEmpty() && EmailValidator.isValid(it)) {
                requireView().findViewById<EditText>(ViewIds.edtMail).setTextColor(requireContext().getThemeColor(R.color.text))
            } else {
                requireView().findViewById<EditText>(ViewIds.edtMail).setTextColor(requireContext().getThemeColor(R.color.input_invalid_email))
            }
            updateSaveButtonState()
        }
        requireView().findViewById<EditText>(ViewIds.edtNationalIC).addTextWatcher { updateSaveButtonState() }

        // Update hint text for mandatory fields
        requireView().findViewById<TextInputLayout>(ViewIds.tilMail).hint =
            if (emailOptional) getString(R.string.email)
            else String.format(Locale.US, "%s*", getString(R.string.email))

        // The asterisk marks a field the save check requires, matching the rules in
        // updateSaveButtonState.
        requireView().findViewById<TextInputLayout>(ViewIds.tilNationalIC).hint =
            if (nationalIcRequired) String.format(Locale.US, "%s*", getString(R.string.national_ic))
            else getString(R.string.national_ic)

        requireView().findViewById<TextInputLayout>(ViewIds.tilGender).hint =
            if (genderRequired) String.format(Locale.US, "%s*", getString(R.string.gender))
            else getString(R.string.gender)

        requireView().findViewById<TextInputLayout>(ViewIds.tilFirstName).hint =
            String.format("%s*", getString(R.string.first_name))
        requireView().findViewById<TextInputLayout>(ViewIds.tilLastName).hint =
            String.format("%s*", getString(R.string.last_name))

        // Must run after the flags are read, because the visibility rules depend on them.
        updateNationalIcVisibility()

        // Add mode: retitles the screen and shows gender and email only where the flags make them
        // relevant.
        if (profileMode != 1) {
            setToolbarTitle(getString(R.string.add_profile))

            if (genderRequired) {
                requireView().findViewById<TextInputLayout>(ViewIds.tilGender).showView()
            } else {
                requireView().findViewById<TextInputLayout>(ViewIds.tilGender).hideView()
            }

            if(emailOptional) {
                requireView().findViewById<TextInputLayout>(ViewIds.tilMail).hideView()
            } else {
                requireView().findViewById<TextInputLayout>(ViewIds.tilMail).showView()
            }

            // DOB is not shown during sign-up
            requireView().findViewById<TextInputLayout>(ViewIds.tilDob).hideView()
        }

        (requireView().findViewById<View>(ViewIds.tvGenderValue)).setClickLogger {
            // The soft keyboard is dismissed before the gender sheet opens.
            hideKeyboard()
            showGenderDialog()
        }
        requireView().findViewById<View>(ViewIds.tvDobValue).setClickLogger {
            showDatePicker()
        }

        // Observing with viewLifecycleOwner ties the observer to the view's lifecycle; each
        // emitted code goes to handleUpdateResult.
        viewModel.getUpdateResult().observe(viewLifecycleOwner) { handleUpdateResult(it) }

        // National IC image preview tap = update
        requireView().findViewById<View>(ViewIds.imvNationalIC).setClickLogger {
            showNationalIcDialog()
        }
    }

    /**
     * Fills the form from userInfo, loads the avatar and IC images with Glide, then recomputes
     * save enablement; without a profile it finishes the activity.
     */
    private fun bindProfile(userInfo: UserInfo?, baseUrl: String) {
        if (userInfo?.profile == null) {
            activity?.finish()
            return
        }

        requireView().findViewById<EditText>(ViewIds.edtFirstName).setText(userInfo.firstName)
        // Places the cursor after the bound first name.
        requireView().findViewById<EditText>(ViewIds.edtFirstName).setSelection(
            requireView().findViewById<EditText>(ViewIds.edtFirstName).length()
        )
        requireView().findViewById<EditText>(ViewIds.edtLastName).setText(userInfo.lastName)
        requireView().findViewById<EditText>(ViewIds.edtMail).setText(userInfo.email)
        // Save original email for corporate confirmation check
        originalEmail = userInfo.email
        requireView().findViewById<EditText>(ViewIds.edtNationalIC).setText(userInfo.profile?.idNumber)
        // No profile or no gender code gives -1, the field's default, and an empty label.
        requireView().findViewById<TextInputEditText>(ViewIds.tvGenderValue).setText(getGenderLabel(userInfo.profile?.gender ?: -1))
        requireView().findViewById<TextInputEditText>(ViewIds.tvDobValue).setText(userInfo.profile?.dob)

        // Only a non-empty avatar path is turned into a URL with buildImageUrl; otherwise the
        // avatar spinner is hidden at once.
        val avatarUrl = if (!userInfo.avatar.isNullOrEmpty()) userInfo.avatar!!.buildImageUrl(baseUrl) else null
        if (avatarUrl != null) {
            val pickImg = Glide.with(activity!!)
                .asBitmap()
                .load(avatarUrl)
            // Both callbacks only hide the spinner and return false, so Glide still applies the
            // image or its failure handling to the target.
            pickImg.listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    requireView().findViewById<View>(ViewIds.mProgressAvatar).hideView()
                    return false
                }
                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean {
                    requireView().findViewById<View>(ViewIds.mProgressAvatar).hideView()
                    return false
                }
            })
            pickImg.into(requireView().findViewById<View>(ViewIds.imvAvatar) as ImageView)
        } else {
            requireView().findViewById<View>(ViewIds.mProgressAvatar).hideView()
        }

        // National IC image
        val nicImg = userInfo.nationalIcImg
        // An existing IC image counts as already uploaded, which satisfies the mandatory check
        // without a new pick.
        if (nicImg != null && nicImg.isNotEmpty()) {
            requireView().findViewById<View>(ViewIds.mProgressIC).showView()
            nationalIcUploaded = true
            // Joined by plain concatenation, unlike the avatar: a base of "b/" and a path of
            // "p.jpg" give "b/p.jpg", with no separator added.
            val nicUrl = baseUrl + userInfo.nationalIcImg
            val nicPick = Glide.with(activity!!)
                .asBitmap()
                .load(nicUrl)
            nicPick.listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    requireView().findViewById<View>(ViewIds.mProgressIC).hideView()
                    return false
                }
                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean {
                    requireView().findViewById<View>(ViewIds.mProgressIC).hideView()
                    return false
                }
            })
            nicPick.into(requireView().findViewById<View>(ViewIds.imvNationalIC) as ImageView)
        } else {
            requireView().findViewById<View>(ViewIds.mProgressIC).hideView()
        }
        // Runs after every field is set; if the menu is not built yet, onCreateOptionsMenu applies
        // the state later.
        updateSaveButtonState()
    }

    /**
     * Edit mode touches only the IC image, shown when hasNationalIc is true. Add mode shows the IC
     * field only if it is required or mandatory, and then shows the image when hasNationalIc is
     * true.
     */
    private fun updateNationalIcVisibility() {
        if (profileMode == 1) {
            // Edit mode: show uploaded image if available
            if (hasNationalIc) {
                requireView().findViewById<View>(ViewIds.imvNationalIC).showView()
            } else {
                requireView().findViewById<View>(ViewIds.imvNationalIC).hideView()
            }
        } else {
            // ADD mode: show field only if required or mandatory
            if (nationalIcRequired || nationalIcMandatory) {
                requireView().findViewById<View>(ViewIds.tilNationalIC).showView()
                if (hasNationalIc) {
                    requireView().findViewById<View>(ViewIds.imvNationalIC).showView()
                } else {
                    requireView().findViewById<View>(ViewIds.imvNationalIC).hideView()
                }
            } else {
                requireView().findViewById<View>(ViewIds.imvNationalIC).hideView()
                requireView().findViewById<View>(ViewIds.tilNationalIC).hideView()
            }
        }
    }

    /**
     * Sets IC mode before opening the shared picker sheet, so the crop result is stored as the IC
     * image and file.
     */
    private fun showNationalIcDialog() {
        nationalIcUploadMode = true
        showAvatarDialog()
    }

    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val view = layoutInflater.inflate(R.layout.profile_avatar_dialog, null)
        val bottomSheetDialog = requireContext().createBottomSheetDialog()

        val btnTakePhoto = view.findViewById<View>(R.id.btnTakePhoto) as Button
        val btnLibrary = view.findViewById<View>(R.id.btnLibrary) as Button
        val btnCancel = view.findViewById<View>(R.id.btnCancel) as Button

        btnTakePhoto.setClickLogger {
            bottomSheetDialog.cancel()
            launchImagePicker(CAMERA)
        }
        btnLibrary.setClickLogger {
            bottomSheetDialog.cancel()
            launchImagePicker(GALLERY)
        }
        btnCancel.setClickLogger {
            bottomSheetDialog.cancel()
        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showGenderDialog() {
        // Each choice stores the code, shows its label, rechecks save and closes the sheet; cancel
        // leaves the current gender untouched.
        val view = layoutInflater.inflate(R.layout.gender_dialog, null)
        val bottomSheetDialog = requireContext().createBottomSheetDialog()

        val btnMale = view.findViewById<View>(R.id.btnMale) as Button
        val btnFemale = view.findViewById<View>(R.id.btnFemale) as Button
        val btnOther = view.findViewById<View>(R.id.btnOther) as Button
        val btnCancel = view.findViewById<View>(R.id.btnCancel) as Button

        btnMale.setClickLogger {
            gender = 0
            requireView().findViewById<TextInputEditText>(ViewIds.tvGenderValue).setText(getString(R.string.male))
            updateSaveButtonState()
            bottomSheetDialog.cancel()
        }
        btnFemale.setClickLogger {
            gender = 1
            requireView().findViewById<TextInputEditText>(ViewIds.tvGenderValue).setText(getString(R.string.female))
            updateSaveButtonState()
            bottomSheetDialog.cancel()
        }
        btnOther.setClickLogger {
            gender = 2
            requireView().findViewById<TextInputEditText>(ViewIds.tvGenderValue).setText(getString(R.string.other))
            updateSaveButtonState()
            bottomSheetDialog.cancel()
        }
        btnCancel.setClickLogger {
            bottomSheetDialog.cancel()
        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showDatePicker() {
        val bottomSheetDialog = requireContext().createBottomSheetDialog()
        val view = layoutInflater.inflate(R.layout.dialog_date_picker, null)

        val datePicker = view.findViewById<DatePicker>(R.id.datePicker)
        // Setting maxDate to the current time rules out future dates.
        datePicker.maxDate = Date().time

        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        // The picker opens on the stored birthday when there is one, otherwise on today.
        if (!TextUtils.isEmpty(birthday)) {
            calendar.time = DateFormatter.parseDate(birthday!!)
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }

        datePicker.init(year, month, day) { view, year, month, day ->
            val picked = Calendar.getInstance()
            picked.set(year, month, day)
        }

        val btnYes = view.findViewById<View>(R.id.btnYes) as Button
        btnYes.setClickLogger {
            // Calendar months are zero-based and the pattern adds one: year 1990, month 0, day 5
            // become "01/05/1990".
            calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
            val fmt1 = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            birthday = fmt1.format(calendar.time)
            requireView().findViewById<TextInputEditText>(ViewIds.tvDobValue).setText(birthday)
            bottomSheetDialog.cancel()
        }

        val btnNo = view.findViewById<View>(R.id.btnNo) as Button
        btnNo.setClickLogger {
            bottomSheetDialog.cancel()
        }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    /**
     * Both tags need the camera and write-storage permissions. If any is missing, the tag is
     * stored, a prompt is shown and the method returns; onRequestPermissionsResult calls it again
     * once every permission is granted.
     */
    private fun launchImagePicker(tag: Int) {
        pendingPermissions = arrayListOf()
        if (PermissionUtils.isPermissionMissing(requireContext(), Manifest.permission.CAMERA)) {
            pendingPermissions!!.add(Manifest.permission.CAMERA)
        }
        if (PermissionUtils.isPermissionMissing(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingPermissions!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (pendingPermissions!!.isNotEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), REQUEST_PERMISSION)
            pendingAction = tag
            return
        }

        val intent: Intent
        when (tag) {
            CAMERA -> {
                intent = Intent()
                try {
                    // A failure here is swallowed, and the intent is sent with whatever
                    // cameraImageUri then holds.
                    cameraImageUri = CropActivity.createImageUri(requireContext())
                } catch (ignore: Throwable) {}
                // Grants the camera app write access to the output URI it is given.
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            }
            GALLERY -> {
                intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // The gallery intent goes through a chooser and returns early, so the shared
                // launch below is skipped.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), tag)
                return
            }
            else -> intent = Intent()
        }
        startActivityForResult(intent, tag)
    }

    /**
     * Sends the picked image to CropActivity under the CROP code; a failure to start is only
     * printed.
     */
    private fun cropImage(uri: Uri) {
        try {
            val intent = CropActivity.newIntent(requireActivity(), uri, false)
            startActivityForResult(intent, CROP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any result other than RESULT_OK is ignored. Camera and gallery results feed the crop step,
     * and the crop result supplies a "data" URI and a "file" path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            CAMERA -> cameraImageUri?.let { cropImage(it) }
            GALLERY -> data?.data?.let { cropImage(it) }
            CROP -> {
                if (data != null && data.hasExtra("data")) {
                    val uri = data.getParcelableExtra<Parcelable>("data") as Uri
                    // A crop result with "data" must also carry "file"; the non-null assertion
                    // throws if it is absent.
                    val filePath = data.getStringExtra("file")!!
                    var bitmap: Bitmap? = null
                    try {
                        val resolver = requireActivity().contentResolver
                        // An IOException leaves bitmap null, so neither image nor stored state
                        // changes.
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, uri)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    if (bitmap != null) {
                        if (nationalIcUploadMode) {
                            // National IC upload
                            nationalIcUploaded = true
                            nationalIcFile = File(filePath)
                            requireView().findViewById<ImageView>(ViewIds.imvNationalIC).setImageBitmap(bitmap)
                        } else {
                            // Avatar upload
                            val baos = ByteArrayOutputStream()
                            // JPEG at quality 100, encoded with Base64.DEFAULT, which wraps lines,
                            // becomes the avatar sent in the next request.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            avatarBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                            requireView().findViewById<CircleImageView>(ViewIds.imvAvatar).setImageBitmap(bitmap)
                        }
                    }
                }
            }
        }
    }

    /**
     * The save item is captured and its state applied at once, so the menu starts disabled when
     * fields are incomplete.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        updateSaveButtonState()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * With a mandatory IC and no upload, save shows a snackbar whose action opens the IC picker;
     * either way the event counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSave -> {
                if (nationalIcMandatory && !nationalIcUploaded) {
                    activity?.let {
                        it.showSnackbar(R.string.national_ic_required) {
                            showNationalIcDialog()
                        }
                    }
                } else {
                    saveProfile()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * Relaunches the waiting picker only if every pending permission was granted; a denial leaves
     * pendingAction set and starts nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION) {
            if (PermissionUtils.areAllGranted(permissions, grantResults, *pendingPermissions!!.toTypedArray())) {
                val action = pendingAction
                pendingAction = -1
                launchImagePicker(action)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Collapses an expanded sheet and returns true only in that case; the title, home button and
     * save item are restored on every call.
     */
    override fun onBackPressed(): Boolean {
        val handled = bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
        if (handled) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        if (profileMode == 1) {
            setHomeEnabled(true)
            setToolbarTitle(getString(R.string.edit_profile))
        } else {
            setHomeEnabled(false)
            setToolbarTitle(getString(R.string.add_profile))
        }
        saveMenuItem?.isVisible = true
        return handled
    }

    /**
     * Goes through NRIC checking only when canSubmitNationalIc allows it; otherwise it submits
     * without verification.
     */
    private fun saveProfile() {
        if (canSubmitNationalIc()) {
            validateNricAndSubmit()
            return
        }
        submitProfile(false)
    }

    /**
     * Reads the raw, untrimmed text: " 12" fails the digits-only test because of the space.
     * Failing text shows a snackbar whose save action submits without verification.
     */
    private fun validateNricAndSubmit() {
        val nationalId = requireView().findViewById<EditText>(ViewIds.edtNationalIC).text.toString()
        val shouldVerify =
            TextUtils.isDigitsOnly(nationalId) &&
                    NricValidator.isValidNric(nationalId)
        if (shouldVerify) {
            submitProfile(true)
        } else {
            activity?.let {
                it.showSnackbarTwoActions(R.string.not_valid_malaysian_nric, R.string.edit, R.string.save) {
                    submitProfile(false)
                }
            }
        }
    }
    /**
     * Reads trimmed field values. Add mode requests a location and submits from its callback; edit
     * mode submits at once through submitProfileData.
     */
    private fun submitProfile(isVerifyMalaysianNRIC: Boolean) {
        val firstName = requireView().findViewById<EditText>(ViewIds.edtFirstName).text.toString().trim()
        val lastName = requireView().findViewById<EditText>(ViewIds.edtLastName).text.toString().trim()
        val email = requireView().findViewById<EditText>(ViewIds.edtMail).text.toString().trim()
        val dob = requireView().findViewById<TextInputEditText>(ViewIds.tvDobValue).text.toString().trim()
        val nationalID = requireView().findViewById<EditText>(ViewIds.edtNationalIC).text.toString().trim()

        if (profileMode != 1) {
            requestLocation { location ->
                if (!isAdded) return@requestLocation
                // A missing location is passed to the builder as a null LatLng.
                val currentLocation = location?.let { LatLng(it.latitude, it.longitude) }
                val currentEmail = requireView().findViewById<EditText>(ViewIds.edtMail).text.toString().trim()
                val requestSearch = ProfileRequestBuilder.buildProfileParams(
                    avatarBase64, currentEmail, firstName, lastName, viewModel.getCountryCode(), gender,
                    dob, "", "", ",", "", "", nationalID, currentLocation
                )
                // Show confirmation dialog if email is being changed for corporate users (only on email mismatch)
                // The email is re-read here because the field may change while the location
                // request runs. Corporate users must confirm only when it differs from the bound
                // value.
                if (originalEmail != currentEmail && viewModel.isCorporate()) {
                    // Without an activity the request is dropped, and no submit happens.
                    val act = activity ?: return@requestLocation
                    act.showSnackbarTwoActionsMessage(getString(R.string.confirm_update_corporate)) {
                        viewModel.submitRequest(nationalIcFile, requestSearch, isVerifyMalaysianNRIC)
                    }
                } else {
                    viewModel.submitRequest(nationalIcFile, requestSearch, isVerifyMalaysianNRIC)
                }
            }
            return
        }
        // Show confirmation dialog if email is being changed for corporate users (only on email mismatch)
        if (originalEmail != email && viewModel.isCorporate()) {
            val act = activity ?: return
            act.showSnackbarTwoActionsMessage(getString(R.string.confirm_update_corporate)) {
                submitProfileData(email, firstName, lastName, dob, nationalID, isVerifyMalaysianNRIC)
            }
        } else {
            submitProfileData(email, firstName, lastName, dob, nationalID, isVerifyMalaysianNRIC)
        }
    }

    /**
     * Edit-mode submission: the same request build as add mode, but with a null location.
     */
    private fun submitProfileData(email: String, firstName: String, lastName: String, dob: String, nationalID: String, isVerifyMalaysianNRIC: Boolean) {
        val requestSearch = ProfileRequestBuilder.buildProfileParams(
            avatarBase64, email, firstName, lastName, viewModel.getCountryCode(), gender,
            dob, "", "", ",", "", "", nationalID, null
        )
        viewModel.submitRequest(nationalIcFile, requestSearch, isVerifyMalaysianNRIC)
    }

    /**
     * Enables save only when both names are non-blank, email is valid or optional, and gender and
     * IC text are present when required. For example, "a@" with email required disables save
     * whatever else is filled.
     */
    private fun updateSaveButtonState() {
        // Email must be a valid address unless it is optional
        val mail = requireView().findViewById<EditText>(ViewIds.edtMail).text.toString().trim()
        val isMailValid = emailOptional || (mail.isNotEmpty() && EmailValidator.isValid(mail))
        // If gender required, must be provided
        val genderValue = requireView().findViewById<TextInputEditText>(ViewIds.tvGenderValue).text.toString().trim()
        // Checks the shown label text, not the gender code, so any label set on the field
        // satisfies it.
        val isGenderValid = !genderRequired || genderValue.isNotEmpty()
        // If national IC required, must be provided
        val nricValue = requireView().findViewById<EditText>(ViewIds.edtNationalIC).text.toString().trim()
        val isNricValid = !nationalIcRequired || nricValue.isNotEmpty()

        val allFilled =
            requireView().findViewById<EditText>(ViewIds.edtFirstName).text.toString().trim().isNotEmpty() &&
                    requireView().findViewById<EditText>(ViewIds.edtLastName).text.toString().trim().isNotEmpty() &&
                    isMailValid &&
                    isGenderValid &&
                    isNricValid

        saveMenuItem?.isEnabled = allFilled
    }
    /**
     * Also stores the code in gender, so binding sets the value sent later; an unknown code such
     * as 5 is stored as-is and shows an empty label.
     */
    private fun getGenderLabel(g: Int): String {
        gender = g
        return when (g) {
            0 -> getString(R.string.male)
            1 -> getString(R.string.female)
            2 -> getString(R.string.other)
            else -> ""
        }
    }
    /**
     * Outcome codes from the view model; codes other than 1 to 4 do nothing. 1 and 2 both start
     * the VoIP service. Add mode then navigates onward, and code 2 also logs a sign-up event whose
     * errors are swallowed. In edit mode, code 1 posts ProfileUpdatedEvent, opens HomeActivity if
     * launched from a notification and finishes, while code 2 offers a retry that runs saveProfile
     * again.
     */
    private fun handleUpdateResult(result: Int) {
        when (result) {
            1 -> {
                val act = activity ?: return
                QUpVoipImpl.startVoIPService(act, viewModel.getVoipRequest())
                act.showToastRes(R.string.change_profile_ok, false)
                if (profileMode != 1){
                    navigateAfterSave()
                } else {
                    bus.post(ProfileUpdatedEvent())
                    if (act.intent != null && act.intent.getBooleanExtra("is_from_notification", false)) {
                        startActivity(Intent(act, HomeActivity::class.java))
                    }
                    act.finish()
                }
            }
            2 -> {
                QUpVoipImpl.startVoIPService(requireActivity(), viewModel.getVoipRequest())
                if (profileMode != 1) {
                    try {
                        AppEventsLogger.newLogger(requireContext()).logEvent("Android Sign-up")
                    } catch (ignore: Throwable) {}
                    navigateAfterSave()
                } else {
                    activity?.apply {
                        this.showSnackbarTwoActions(R.string.error_upload, R.string.cancel, R.string.try_again) {
                            saveProfile()
                        }
                    }
                }
            }
            3 -> {
                activity?.apply {
                    this.showErrorToastRes(R.string.update_profile_fail, false)
                }
            }
            // Unlike code 3, this failure still posts ProfileUpdatedEvent.
            4 -> {
                activity?.apply {
                    this.showErrorToastRes(R.string.update_profile_fail, false)
                }
                bus.post(ProfileUpdatedEvent())
            }
        }
    }

    companion object {

    }

    /**
     * Whether the National IC number should be verified before saving
     */
    private fun canSubmitNationalIc(): Boolean {
        // True only when validation is enabled, the raw IC text is non-empty and an IC image
        // counts as uploaded; a lone space counts as non-empty here.
        val nationalId = requireView().findViewById<EditText>(ViewIds.edtNationalIC).text.toString()
        return viewModel.isNationalIcValidationEnabled() && nationalId.isNotEmpty() && nationalIcUploaded
    }

    /**
     * Opens HomeActivity only when referral is disabled and either not skipped or expired;
     * otherwise ReferralActivity. For example, referral enabled always leads to the referral
     * screen. The activity finishes in both cases.
     */
    private fun navigateAfterSave() {
        val referralResponse = viewModel.getReferralResponse()
        val isExpired = referralResponse != null && referralResponse.isExpireDate()
        if (!viewModel.isReferralEnabled() && (!viewModel.isReferralSkipped() || isExpired)) {
            startActivity(Intent(activity, HomeActivity::class.java))
        } else {
            startActivity(Intent(activity, ReferralActivity::class.java).putExtra("isFromEditProfile", true))
        }
        activity?.finish()
    }
}
