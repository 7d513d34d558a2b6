/*
 * Shows the user's referral code and lets them copy it, edit it in an expanding bottom sheet,
 * share it as a text link, or export it as a QR image saved to app storage and the gallery. The
 * presenter holds the referral data and exposes four observable results, which onViewCreated
 * routes to handlers that update the code views, the `edited` flag or start sharing. The `edited`
 * and `shareRequested` flags steer control: an unedited code is first sent through
 * presenter.shareCode, and its result comes back to applyReferral, which then continues to the
 * image export or to confirmCode. generateQrBitmap caches the QR in qrBitmap for saveQrImage to
 * read later, so the QR dialog has to be built before an export can run.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition as GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.refer.history.ReferralHistoryActivity
import com.ralvalix.pegasus.ui.referral.ReferralActivity
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import javax.inject.Inject
import unnamed.PriceFormatter.Companion.instance as FormatUtils

class ReferralFragment @Inject constructor() : BaseFragment<ReferralPresenter>() {

    /**
     * Last QR image built by generateQrBitmap; saveQrImage reads it and exports nothing while it
     * is null.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Copy of presenter.referralInfo taken in onViewCreated; its code pre-fills edit mode and is
     * what the Save check compares new input against.
     */
    private var referralInfo: EditedCode? = null
    /**
     * True once the code has been edited or confirmed; it decides whether share and export run at
     * once or ask the user first, and whether the edit icon is shown.
     */
    private var edited = false
    /**
     * Marks that presenter.shareCode was started by the image export, so applyReferral resumes the
     * export instead of calling confirmCode; the text-share confirmation in confirmShareCode
     * clears it.
     */
    private var shareRequested = false
    /**
     * Set only when the edit panel's layout params carry this behavior type; otherwise it stays
     * null and every use skips it.
     */
    private var bottomSheetBehavior: QUpBottomSheetBehavior<View>? = null
    /**
     * Both menu items are null until onCreateOptionsMenu runs, so visibility changes made earlier
     * are dropped by the safe calls.
     */
    private var saveMenuItem: MenuItem? = null
    private var historyMenuItem: MenuItem? = null

    override fun getLayoutId(): Int =
        R.layout.pax_refer_pax_frag_2

    /**
     * Hides Save until edit mode, then reruns updateRewardDescription because that method may hide
     * the history item, which only exists after inflation.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.action_history_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        historyMenuItem = menu.findItem(R.id.actionHistory)
        saveMenuItem?.isVisible = false
        updateRewardDescription()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSave -> {
                // Sends the trimmed text of the edit-panel field; the outcome comes back through
                // saveResultData to handleCodeResult.
                presenter!!.saveCode(requireView().findViewById<EditText>(ViewIds.edtReferralCode2).text.toString().trim())

                return true
            }
            R.id.actionHistory -> {
                startActivity(Intent(context, ReferralHistoryActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only a grant for this request code resumes the image share; a denial or any other
        // request falls through to the default handling.
        if (requestCode == RC_WRITE_PERMISSION && permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareReferralImage()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Without referral info the method stops here, so no observers, click handlers or bottom
        // sheet are set up.
        val info = presenter!!.referralInfo ?: return

        referralInfo = info

        // All observers use viewLifecycleOwner, so their callbacks stop once the fragment's view
        // is destroyed.
        presenter!!.referralInfoData.observe(viewLifecycleOwner) { result: EditedCode? ->
            this.applyReferral(
                result
            )
        }

        // Social share info drives the plain-text link share.
        presenter!!.shareInfoData.observe(viewLifecycleOwner) { socialShareInfo: SocialShareInfo? ->
            this.shareReferralLink(
                socialShareInfo
            )
        }

        // A successful edit rebuilds the QR and leaves edit mode.
        presenter!!.editResultData.observe(viewLifecycleOwner) { referralResult: ReferralResult? ->
            onEditCodeSuccess(
                referralResult
            )
        }

        // Save outcomes, including failures, are turned into messages by handleCodeResult.
        presenter!!.saveResultData.observe(viewLifecycleOwner) { referralResult: ReferralResult? ->
            handleCodeResult(
                referralResult
            )
        }

        requireView().findViewById<EditText>(ViewIds.edtReferralCode).setText(referralInfo!!.code)
        edited = info.edited

        // The edit icon is offered only while the code has never been edited.
        if (edited) {
            requireView().findViewById<ImageView>(ViewIds.imvEdit).hideView()
        } else {
            requireView().findViewById<ImageView>(ViewIds.imvEdit).showView()
        }

        // Every keystroke in the edit field re-checks whether Save may be shown.
        requireView().findViewById<EditText>(ViewIds.edtReferralCode2).addTextWatcher { updateSaveMenuVisibility() }
        requireView().findViewById<ImageView>(ViewIds.imvEdit).setClickLogger { enterEditMode() }
        requireView().findViewById<ImageView>(ViewIds.imvCopy).setClickLogger { copyReferralCode() }
        // Both buttons first return the screen to the read-only code view before sharing or
        // opening the QR dialog.
        requireView().findViewById<Button>(ViewIds.btnShare).setClickLogger {
            showReferralCode()
            confirmShareCode()
        }
        requireView().findViewById<Button>(ViewIds.btnQRCode).setClickLogger {
            showReferralCode()
            showQrDialog()
        }
        requireView().findViewById<TextView>(ViewIds.tvCancel).setClickLogger {
            showReferralCode()
        }

        updateRewardDescription()
        showEnterCodePrompt()
        setupBottomSheet()
    }

    /**
     * Maps result code strings to toasts; "CodeUpdatedAlready" marks the code as edited, returns
     * to the read-only view and hands the presenter's current code to updateReferralCode, while
     * any unlisted code shows the connection error.
     */
    private fun handleCodeResult(result: ReferralResult?) {
        if (result == null) return
        when (result.code) {
            "CodeAlreadyExists" -> requireActivity().showErrorToastRes(R.string.this_referral_code_taken, false)
            "CodeUpdatedAlready" -> {
                requireActivity().showErrorToastRes(R.string.referral_updated, false)
                edited = true
                showReferralCode()
                presenter!!.updateReferralCode(presenter!!.referralInfo!!.code)
            }
            else -> requireActivity().showErrorToastRes(R.string.error_connection, false)
        }
    }

    /**
     * Trims only decimal strings: "12.50" becomes "12.5", and "10.0" becomes "10." and then "10";
     * "100" has no dot and is left alone, which is why the dot check comes first.
     */
    private fun stripTrailingZeros(value: String): String {
        var result = value
        if (value.contains(".")) {
            result = value.replace("0*$".toRegex(), "")
            result = result.replace("\\.$".toRegex(), "")
        }
        return result
    }

    /**
     * Result of presenter.shareCode: locks the code as edited, then either resumes the image
     * export it was started for or passes the shown code to confirmCode.
     */
    private fun applyReferral(info: EditedCode?) {
        if (info == null) return
        edited = true
        requireView().findViewById<ImageView>(ViewIds.imvEdit).hideView()
        if (shareRequested) shareReferralImage()
        else presenter!!.confirmCode(requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString())
    }

    private fun setupBottomSheet() {
        // The cast requires the edit panel to sit directly inside a CoordinatorLayout; any other
        // parent throws ClassCastException here.
        val params = (requireView().findViewById<ConstraintLayout>(ViewIds.llEditCode).layoutParams as CoordinatorLayout.LayoutParams)
        val behavior = params.behavior
        if (behavior is QUpBottomSheetBehavior<*>) {
            bottomSheetBehavior = behavior as QUpBottomSheetBehavior<View>
            // Collapsing the sheet, for example by dragging, runs the same back handling that
            // restores the toolbar title and menu items.
            bottomSheetBehavior!!.setBottomSheetStateListener { state: Int ->
                if (state == QUpBottomSheetBehavior.STATE_COLLAPSED) {
                    try {
                        onBackPressed() // Back Pressed from Bottom sheet
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    /**
     * The prompt is shown only when isRewardAvailable; tapping it opens ReferralActivity with
     * RC_REFERRAL, and onActivityResult hides the prompt on success.
     */
    private fun showEnterCodePrompt() {
        if (isRewardAvailable) {
            requireView().findViewById<TextView>(ViewIds.tv_description_enter_code).showView()
            requireView().findViewById<TextView>(ViewIds.tv_description_enter_code).setClickLogger {
                startActivityForResult(Intent(activity, ReferralActivity::class.java).putExtra("isFromEditProfile", false), RC_REFERRAL)
            }
            requireView().findViewById<TextView>(ViewIds.tv_description_enter_code).text = HtmlCompat.fromHtml(
                getString(R.string.enter_code_to_get_bonus2),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_description_enter_code).hideView()
        }
    }

    /**
     * A missing permission is requested; the answer comes back through onRequestPermissionsResult,
     * which calls shareReferralImage on grant.
     */
    private fun checkStoragePermission() {
        if (PermissionUtils.isPermissionMissing(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), RC_WRITE_PERMISSION)
        } else {
            shareReferralImage()
        }
    }

    /**
     * Restores the read-only state and invalidates the options menu, so onCreateOptionsMenu runs
     * again and hides Save.
     */
    private fun showReferralCode() {
        if (edited) requireView().findViewById<ImageView>(ViewIds.imvEdit).hideView()
        else requireView().findViewById<ImageView>(ViewIds.imvEdit).showView()
        requireView().findViewById<ImageView>(ViewIds.imvCopy).showView()
        requireView().findViewById<EditText>(ViewIds.edtReferralCode).setText(referralInfo!!.code)
        requireView().findViewById<TextView>(ViewIds.tvCancel).hideView()
        requireView().findViewById<TextView>(ViewIds.tvSave).hideView()
        // Written after the snapshot code, so the presenter's current code is what the field ends
        // up showing.
        requireView().findViewById<EditText>(ViewIds.edtReferralCode).setText(presenter!!.referralInfo!!.code)
        requireView().findViewById<EditText>(ViewIds.edtReferralCode).isEnabled = false
        activity?.invalidateOptionsMenu()
    }

    /**
     * An unedited code is first sent through presenter.shareCode with shareRequested set, so
     * applyReferral calls back here with edited true; an edited code loads the avatar and builds
     * the image.
     */
    private fun shareReferralImage() {
        if (!edited) {
            shareRequested = true
            presenter!!.shareCode()
        } else {
            val userInfo: UserInfo? = presenter!!.getUserInfo()
            if (userInfo == null) return
            val userInfoName = String.format("%s %s", userInfo.firstName, userInfo.lastName)
            var logoId = ""
            var logoPath: String? = null
            // The first element is used as the logo id and the second as the image path; without a
            // path the export stops with a connection error.
            val strings = presenter?.getAvatarParts()
            if (strings != null) {
                logoId = strings[0] ?: ""
                logoPath = strings[1]
            }
            if (logoPath == null) {
                // Show error connection
                activity?.let { it.showErrorToastRes(R.string.error_connection, true) }
                return
            }
            // Show processing dialog
            activity?.let { ClickBinder.createLoadingBuilder(it) }
            val shareUrl = presenter?.getImageBaseUrl() + logoPath
            val logoLogId = logoId
            // Glide loads the avatar as a bitmap; if loading fails the image is still exported,
            // with a null logo.
            Glide.with(context!!).asBitmap().load(shareUrl).into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    dismissLoading()
                    saveQrImage(null, userInfoName, logoLogId)
                }

                override fun onResourceReady(logoImg: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                    dismissLoading()
                    saveQrImage(logoImg, userInfoName, logoLogId)
                }
            })
        }
    }

    /**
     * Writes into an "images" folder under the app's external files directory, naming the file by
     * current epoch milliseconds plus ".png".
     */
    private fun saveQrImage(logoImg: Bitmap?, userInfoName: String, logoLogId: String) {
        val imageDir = File(requireContext().getExternalFilesDir(null), "images")
        // If the folder is absent and cannot be created, the export ends with no message.
        if (!imageDir.exists() && !imageDir.mkdirs()) return
        val imageFile = File(imageDir, "${System.currentTimeMillis()}.png")
        // qrBitmap is set by generateQrBitmap, which showQrDialog runs before its export button
        // can be tapped; without a share URL it stays null and nothing is exported.
        val qr = qrBitmap ?: return
        val fos = FileOutputStream(imageFile)
        // Builds the export image from the cached QR, the optional logo, the share description,
        // the shown code and the user's full name.
        val image = try {
            val shareText = requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString()
            val description = buildShareDescription()
            val built = requireActivity().createReferralExportImage(qr, logoImg, logoLogId, description, shareText, userInfoName)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            built?.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            built
        } catch (e: Exception) {
            requireActivity().showErrorToastRes(R.string.error_connection, false)
            return
        } finally {
            fos.close()
        }
        // After the success toast a copy is also inserted into the gallery through MediaStore;
        // failures there are ignored.
        requireActivity().showToastRes(R.string.saved_image, false)

        // Save image to Gallery
        try {
            MediaStore.Images.Media.insertImage(requireActivity().contentResolver, image, "", "")
        } catch (e: Exception) {
        }
    }

    private fun copyReferralCode() {
        val clipboards = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the trimmed shown code under the clip label "referralCode".
        val clip = ClipData.newPlainText("referralCode", requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString().trim())
        clipboards.setPrimaryClip(clip)
        requireActivity().showToastRes(R.string.copied, false)
    }

    /**
     * Returns HTML text for the export image, falling back to the default download text when there
     * is no referee credit info, the first package has no promos, or a promo reward has no promo.
     */
    private fun buildShareDescription(): String {
        // The primary color goes in as a signed decimal integer; an opaque color is negative
        // because its alpha byte sets the sign bit.
        val colorStr = ContextCompat.getColor(requireActivity(), R.color.colorPrimary).toString()
        val appName = getString(R.string.app_name)
        val refereeGet = presenter!!.getCreditInfo()?.refereeGet ?: return getString(R.string.download_to_get_bonus, colorStr, appName)
        val referralFormatStr: String
        // `!= false` treats a null anywhere in the chain the same as an empty promo list.
        if (presenter!!.referralResponse?.firstPackage?.promos?.isEmpty() != false) {
            // Display default text
            referralFormatStr = getString(R.string.download_to_get_bonus, colorStr, appName)
        } else {
            val type = refereeGet.type?.lowercase(Locale.US)
            val valueFormat: String
            // Money rewards use the first money entry; promo rewards use the first currency value,
            // as currency for types starting with "Amount" and as a percentage otherwise.
            if ("money".equals(type, ignoreCase = true)) {
                valueFormat = FormatUtils.formatCurrency(refereeGet.money!![0].currencyISO, refereeGet.money!![0].value)
            } else {
                // Promo
                val promo = refereeGet.promo ?: return getString(R.string.download_to_get_bonus, colorStr, appName)
                valueFormat = if (promo.type.startsWith("Amount")) {
                    FormatUtils.formatCurrency(promo.valueByCurrencies!![0].currencyISO, promo.valueByCurrencies!![0].value)
                } else {
                    // A promo value of 15.0 gives "15.0", then "15", then "15%".
                    String.format("%s%%", stripTrailingZeros(promo.valueByCurrencies!![0].value.toString()))
                }
            }
            referralFormatStr = getString(R.string.description_export_image, colorStr, appName, colorStr, valueFormat)
        }
        return referralFormatStr
    }

    private fun onEditCodeSuccess(result: ReferralResult?) {
        if (result == null) return
        requireActivity().showToastRes(R.string.edit_referral_ok, false)
        edited = true
        generateQrBitmap()
        // Collapses the sheet and restores the toolbar before showReferralCode locks the field.
        onBackPressed()
        showReferralCode()
    }

    private fun shareReferralLink(info: SocialShareInfo?) {
        if (info == null) return
        // Uses the share URL, else the fallback URL; with neither, nothing is shared.
        val shareUrl = presenter!!.getShareUrl() ?: presenter!!.getFallbackUrl() ?: return
        val password = requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString().trim()
        // "sample_p" becomes "sample_p" after replaceAfter and then "samplep" once the underscore
        // is removed.
        val anotherSchemeId = "sample_p".replaceAfter("_", "p").replace("_", "")
        // A base "B" with code "ABC" gives "B/refer?appId=samplep&code=ABC"; a URL starting with
        // "/" is used unchanged.
        val link = if (shareUrl.take(1) != "/") {
            // e.g: http://www.example.com/refer?appId=<APP_ID>
            "$shareUrl/refer?appId=$anotherSchemeId&code=$password"
        } else shareUrl
        val sendReferralsCode = info.socialMedia!!.sendReferralsCode ?: ""
        // The link is inserted only where the template holds "[SCHEME_LINK]"; without that
        // placeholder the message is sent without the link.
        val message = if (sendReferralsCode.contains("[SCHEME_LINK]")) {
            sendReferralsCode.replace("[SCHEME_LINK]", link)
        } else sendReferralsCode

        // Format referral share message
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, info.socialMedia!!.sendReferralsCodeSubject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)))
    }

    /**
     * Builds the same link as shareReferralLink, encodes it with ZXing error correction level Q,
     * caches it in qrBitmap and returns it.
     */
    private fun generateQrBitmap(): Bitmap? {
        val password = requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString().trim()
        // Generate referral info
        var url = presenter!!.getShareUrl() ?: presenter!!.getFallbackUrl() ?: return null
        val anotherSchemeId = "sample_p".replaceAfter("_", "p").replace("_", "")
        if (url.take(1) != "/") url += "/refer?appId=$anotherSchemeId&code=$password"

        val qrCodeFactory = QrCodeFactory.createFactory(requireContext())
        qrCodeFactory.setData(url)
        qrCodeFactory.setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
        qrBitmap = qrCodeFactory.build()
        return qrBitmap
    }

    @SuppressLint("InflateParams")
    private fun showQrDialog() {
        // The layout is inflated without a parent because the bottom-sheet dialog becomes its
        // container, which is why the lint warning is suppressed.
        val view = layoutInflater.inflate(R.layout.qrcode_dialog, null)
        val dialog = requireContext().createBottomSheetDialog()
        val imvClose = view.findViewById<ImageView>(R.id.imvClose)
        val imvQRCode = view.findViewById<ImageView>(R.id.imvQRCode)
        val tvExport = view.findViewById<TextView>(R.id.tvExport)
        imvClose.setClickLogger { dialog.cancel() }
        tvExport.setClickLogger { onSaveImageClick() }
        // If no URL is available, the bitmap is null and the image view stays empty.
        imvQRCode.setImageBitmap(generateQrBitmap())
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Returns true only when it collapsed an expanded sheet, marking the press as consumed; in
     * every case it restores the title, hides Save and shows History.
     */
    override fun onBackPressed(): Boolean {
        activity?.invalidateOptionsMenu()
        val isSheetExpanded = bottomSheetBehavior != null && bottomSheetBehavior!!.state == QUpBottomSheetBehavior.STATE_EXPANDED
        if (isSheetExpanded) {
            bottomSheetBehavior?.state = QUpBottomSheetBehavior.STATE_COLLAPSED
        }
        setToolbarTitle(getString(R.string.refer_friends))
        saveMenuItem?.isVisible = false
        historyMenuItem?.isVisible = true
        return isSheetExpanded
    }

    /**
     * Pre-fills the snapshot code with the cursor at the end, then re-checks Save, which stays
     * hidden until the text differs from the current code.
     */
    private fun enterEditMode() {
        saveMenuItem?.isVisible = true
        historyMenuItem?.isVisible = false
        bottomSheetBehavior?.setState(QUpBottomSheetBehavior.STATE_EXPANDED)
        val title = getString(R.string.edit_referral_code)
        setToolbarTitle(title)
        requireView().findViewById<EditText>(ViewIds.edtReferralCode2).isEnabled = true
        requireView().findViewById<EditText>(ViewIds.edtReferralCode2).setText(referralInfo!!.code)
        requireView().findViewById<EditText>(ViewIds.edtReferralCode2).requestFocus()
        requireView().findViewById<EditText>(ViewIds.edtReferralCode2).setSelection(requireView().findViewById<EditText>(ViewIds.edtReferralCode2).length())
        showKeyboard(requireView().findViewById(ViewIds.edtReferralCode2))
        updateSaveMenuVisibility()
    }

    /**
     * Save shows only for 4 to 16 characters that differ from the current code ignoring case:
     * "abc" is too short, "ABCD" against "abcd" matches, "abcde" qualifies.
     */
    private fun updateSaveMenuVisibility() {
        val length = requireView().findViewById<EditText>(ViewIds.edtReferralCode2).text.length
        if (saveMenuItem != null) {
            val visible = requireView().findViewById<EditText>(ViewIds.edtReferralCode2).text.length > 0 &&
                    length in 4..16 &&
                    !requireView().findViewById<EditText>(ViewIds.edtReferralCode2).text.toString().equals(referralInfo!!.code, ignoreCase = true)
            saveMenuItem!!.isVisible = visible
        }
    }

    /**
     * An edited code is confirmed at once; otherwise a snackbar asks first, with No opening edit
     * mode and Yes clearing shareRequested so the shareCode result leads applyReferral to
     * confirmCode.
     */
    private fun confirmShareCode() {
        if (edited) {
            presenter!!.confirmCode(requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString())
        } else {
            val code = requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString()
            val activity = activity
            if (activity != null) {
                val message = getString(R.string.confirm_share_qr_code, code)
                activity.showSnackbarTwoActionsMessage(
                    message, R.string.no, R.string.yes, false,
                    { enterEditMode() },
                    {
                        shareRequested = false
                        presenter!!.shareCode()
                    })
            }
        }
    }

    /**
     * Same confirmation as sharing, but Yes goes to the permission check; shareReferralImage then
     * sets shareRequested itself because the code is still unedited.
     */
    private fun onSaveImageClick() {
        if (edited) checkStoragePermission()
        else {
            val code = requireView().findViewById<EditText>(ViewIds.edtReferralCode).text.toString()
            val activity = activity
            if (activity != null) {
                val message = getString(R.string.confirm_save_qr_image, code)
                activity.showSnackbarTwoActionsMessage(
                    message, R.string.no, R.string.yes, false,
                    { enterEditMode() },
                    { checkStoragePermission() })
            }
        }
    }

    /**
     * True only when the response is missing or not expired, the user is new or verified, rewards
     * are not disabled and the reward count is zero; a verified user with a reward count of 1 gets
     * false.
     */
    private val isRewardAvailable: Boolean
        get() {
            var isAvailable = false
            val response = presenter!!.referralResponse

            if (response == null || !response.isExpireDate()) {
                //user is in the group: new, verified
                if (presenter!!.isNewUser || presenter!!.isVerified) {
                    //Reward Disabled
                    if (presenter!!.isDisabled) {
                        isAvailable = false
                    } else {
                        //new or verified users can enter a referral code only while their reward count is zero
                        if (presenter!!.isNewUser || presenter!!.isVerified) {
                            if (presenter!!.rewardCount == 0) {
                                isAvailable = true
                            }
                        } else {
                            isAvailable = true
                        }
                    }
                }
            }
            return isAvailable
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the referral-entry screen hides the prompt; a cancel leaves it
        // visible.
        if (requestCode == RC_REFERRAL) {
            if (resultCode == Activity.RESULT_OK)  // Referral code confirmed
                requireView().findViewById<TextView>(ViewIds.tv_description_enter_code).hideView()
        }
    }

    /**
     * More than one reward shows a generic text; with a single reward the referrer money entry in
     * the same currency, ignoring case, sets the bonus text when positive, or hides History and
     * the terms when zero or below.
     */
    private fun updateRewardDescription() {
        val rewardList = presenter!!.getRewardList() ?: return
        if (rewardList.size > 1) {
            requireView().findViewById<TextView>(ViewIds.tvDescription).text = getString(R.string.get_reward_description)
        } else {
            val refererGet = presenter!!.getCreditInfo()?.refererGet ?: return
            val currency = rewardList.firstOrNull()?.iso ?: return
            for (money in refererGet.money!!) {
                // Format money
                if (money.currencyISO.equals(currency, ignoreCase = true)) {
                    if (money.value > 0) {
                        val amount = FormatUtils.formatCurrency(currency, money.value)
                        requireView().findViewById<TextView>(ViewIds.tvDescription).text =
                            HtmlCompat.fromHtml(getString(R.string.invite_friend_to_get_bonus, amount), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        historyMenuItem?.isVisible = false
                        requireView().findViewById<TextView>(ViewIds.tvTermApply).hideView()
                    }
                }
            }
        }
    }

    /**
     * Request codes that tell the referral-entry result apart from the storage permission answer.
     */
    companion object {
        private const val RC_REFERRAL = 1001
        private const val RC_WRITE_PERMISSION = 103
    }
}
