/*
 * Shows the user's profile as a screen of disabled fields, filled from the ProfilePresenter's
 * userInfo and imageBaseUrl. bindProfile is the single entry point for filling the screen, and it
 * runs on three paths: when the view is created, when a ProfileUpdatedEvent arrives on the Otto
 * bus, and when the sign-in screen started with request code 105 returns RESULT_OK. bindProfile
 * sets the texts, the phone verification label and the avatar, then hands off to bindSupportId and
 * bindNationalIc, which show or hide their rows. The edit action in the options menu opens
 * ProfileEditActivity.
 */
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gojo.customer.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ralvalix.pegasus.ui.profile.edit.ProfileEditActivity
import com.ralvalix.pegasus.ui.sign.SignInActivity
import com.mivitra.lib.ui.EditText
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe

import de.hdodenhof.circleimageview.CircleImageView

import javax.inject.Inject

class PersonalProfileFragment @Inject constructor() : BaseFragment<ProfilePresenter?>() {
    /**
     * Written by bindNationalIc from whether profile.idNumber is non-empty, then read later in
     * that same call to decide whether the national IC row stays visible; it holds the result of
     * the last bind.
     */
    private var hasNationalIc = false
    override fun getLayoutResId(): Int {
        return R.layout.profile_persional_frag
    }

    /**
     * Maps the codes 0, 1 and 2 to localized labels. Any other code, or a null gender, yields
     * null, which leaves the gender field empty.
     */
    fun genderLabel(gender: Int?): String? {
        return when (gender) {
            0 -> getString(R.string.male)
            1 -> getString(R.string.female)
            2 -> getString(R.string.other)
            else -> null
        }
    }

    /**
     * A null userInfo returns at once, so the fields keep whatever an earlier bind put in them. It
     * needs a created view, because every lookup goes through requireView.
     */
    fun bindProfile(userInfo: UserInfo?, fileHost: String?) {
        if (userInfo == null) return
        // this fragment is in view-only mode
        requireView().findViewById<TextInputEditText>(ViewIds.tvFirstName)!!.isEnabled = false
        requireView().findViewById<TextInputEditText>(ViewIds.tvLastName)!!.isEnabled = false
        requireView().findViewById<EditText>(ViewIds.tvMail)!!.isEnabled = false
        requireView().findViewById<TextInputEditText>(ViewIds.tvPhone)!!.isEnabled = false
        requireView().findViewById<TextInputEditText>(ViewIds.tvGenderValue)!!.isEnabled = false
        requireView().findViewById<TextInputEditText>(ViewIds.tvDobValue)!!.isEnabled = false
        requireView().findViewById<TextInputEditText>(ViewIds.tvSupportId)!!.isEnabled = false
        requireView().findViewById<TextInputEditText>(ViewIds.tvNationalIC)!!.isEnabled = false
        requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!.isEnabled = false
        requireView().findViewById<TextInputLayout>(ViewIds.tilPhone)!!.isEnabled = false
        requireView().findViewById<TextInputEditText>(ViewIds.tvFirstName)!!.setText(userInfo.firstName)
        requireView().findViewById<TextInputEditText>(ViewIds.tvLastName)!!.setText(userInfo.lastName)
        requireView().findViewById<EditText>(ViewIds.tvMail)!!.setText(userInfo.email)
        // userInfo.phone wins whenever it is non-empty; otherwise phoneFormat.full is used. For
        // example, an empty phone with a set full value shows full. If both are empty, the phone
        // field is not touched and keeps any earlier text.
        var phone: String? =
            if (userInfo.phoneFormat == null) null else userInfo.phoneFormat!!.full
        if (userInfo.phone != null && userInfo.phone!!.length != 0) {
            phone = userInfo.phone
        }
        if (phone != null && phone.length != 0) {
            requireView().findViewById<TextInputEditText>(ViewIds.tvPhone)!!
                .setText(ClickBinder.formatPhoneNumber(phone))
        }
        requireView().findViewById<TextInputEditText>(ViewIds.tvGenderValue)!!.setText(
            genderLabel(
                userInfo.profile?.gender
            )
        )
        // The label reads verified when either phoneFormat.full or phone is non-empty. Only when
        // both are empty does it read verify, and the label and phone layout are then enabled.
        val phoneVerify: String? =
            if (userInfo.phoneFormat == null) null else userInfo.phoneFormat!!.full
        if (phoneVerify == null || phoneVerify.length == 0) {
            if (userInfo.phone == null || userInfo.phone!!.length == 0) {
                requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!
                    .setTextColor(requireContext().getThemeColor(R.color.text_time))
                requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!
                    .setText(R.string.verify)
                requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!.isEnabled = true
                requireView().findViewById<TextInputLayout>(ViewIds.tilPhone)!!.isEnabled = true
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!
                    .setTextColor(Color.parseColor("#6BA560"))
                requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!
                    .setText(R.string.verified)
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!
                .setTextColor(Color.parseColor("#6BA560"))
            requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!.setText(R.string.verified)
        }
        // The phone layout and the label both lead to onVerifyClicked, which starts sign-in in
        // phone-verify mode.
        requireView().findViewById<TextInputLayout>(ViewIds.tilPhone)!!.setClickLogger {
            onVerifyClicked(
                this@PersonalProfileFragment
            )
        }
        requireView().findViewById<TextView>(ViewIds.tv_phone_verify)!!.setClickLogger { onVerifyClicked(this@PersonalProfileFragment) }
        requireView().findViewById<TextInputEditText>(ViewIds.tvDobValue)!!.setText(userInfo.profile?.dob)
        bindSupportId(userInfo.supportId)

        // The avatar loads only for a non-empty path, turned into a URL by buildImageUrl with
        // fileHost. With no path, the spinner is hidden straight away.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            val sAvatarUrl = userInfo.avatar
            val avatarUrl = if (sAvatarUrl == null) null else sAvatarUrl.buildImageUrl(fileHost)
            Glide.with(activity!!).asBitmap().load(avatarUrl)
                .listener(object : RequestListener<Bitmap> {
                    // The view is looked up with a null-safe call and a safe cast because this
                    // callback can arrive after the view is gone. Returning false lets Glide go on
                    // with its normal failure handling.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        (view?.findViewById<View>(ViewIds.mProgressAvatar) as? ProgressBar)?.hideView()
                        return false
                    }

                    // The spinner is hidden on success just as on failure. Returning false lets
                    // Glide set the bitmap on the CircleImageView itself.
                    override fun onResourceReady(
                        resource: Bitmap, model: Any, target: Target<Bitmap>,
                        dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean
                    ): Boolean {
                        (view?.findViewById<View>(ViewIds.mProgressAvatar) as? ProgressBar)?.hideView()
                        return false
                    }
                }).into(requireView().findViewById<View>(ViewIds.imvAvatar) as CircleImageView)
        } else {
            (requireView().findViewById<View>(ViewIds.mProgressAvatar) as ProgressBar).hideView()
        }
        // Runs last; its rows depend on both this userInfo and the presenter's isNationalIcEnabled
        // flag.
        bindNationalIc(userInfo, fileHost)
    }

    /**
     * bind national IC info
     *
     * @param userInfo UserInfo
     * @param fileHost String
     */
    private fun bindNationalIc(userInfo: UserInfo, fileHost: String?) {
        // A null userInfo.profile is treated as having no national IC number.
        if (userInfo.profile?.idNumber != null && userInfo.profile!!.idNumber!!
                .isNotEmpty()
        ) {
            // A non-empty idNumber is shown and marks hasNationalIc. Any other case clears the
            // field, so a stale number from an earlier bind does not remain.
            requireView().findViewById<TextInputEditText>(ViewIds.tvNationalIC)!!
                .setText(userInfo.profile!!.idNumber)
            hasNationalIc = true
        } else {
            requireView().findViewById<TextInputEditText>(ViewIds.tvNationalIC)!!.setText("")
            hasNationalIc = false
        }
        // When the config is enabled, the icon, field and divider are shown. An image path then
        // loads fileHost joined with nationalIcImg, plain concatenation unlike the avatar's
        // buildImageUrl. With no image, all three are hidden only if there is no number either.
        // When the config is disabled, the field and divider follow hasNationalIc and the image is
        // always hidden.
        if ((viewModel as ProfilePresenter).isNationalIcEnabled) {
            //   visible national ic def config
            (requireView().findViewById<View>(ViewIds.imvICImage) as ImageView).showView()
            (requireView().findViewById<View>(ViewIds.tilNationalIC) as TextInputLayout).showView()
            requireView().findViewById<View>(ViewIds.view4)!!.showView()
            if (!TextUtils.isEmpty(userInfo.nationalIcImg)) {
                //Case enable national IC config and have image -> show
                (requireView().findViewById<View>(ViewIds.mProgressIC) as ProgressBar).showView()
                val sNationalIcUrl = fileHost + userInfo.nationalIcImg
                Glide.with(activity!!).asBitmap().load(sNationalIcUrl)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            (view?.findViewById<View>(ViewIds.mProgressIC) as? ProgressBar)?.hideView()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap, model: Any,
                            target: Target<Bitmap>, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean
                        ): Boolean {
                            (view?.findViewById<View>(ViewIds.mProgressIC) as? ProgressBar)?.hideView()
                            return false
                        }
                    })
                    .into(requireView().findViewById<View>(ViewIds.imvICImage) as ImageView)
            } else {
                //Case enable national IC config and NOT have image
                if (!hasNationalIc) {
                    //not have nationalIc info -> hide
                    (requireView().findViewById<View>(ViewIds.imvICImage) as ImageView).hideView()
                    (requireView().findViewById<View>(ViewIds.tilNationalIC) as TextInputLayout).hideView()
                    requireView().findViewById<View>(ViewIds.view4)!!.hideView()
                }
            }
        } else {
            //Case disable national IC config
            if (hasNationalIc) {
                //have nationalIc info -> visible
                (requireView().findViewById<View>(ViewIds.tilNationalIC) as TextInputLayout).showView()
                requireView().findViewById<View>(ViewIds.view4)!!.showView()
            } else {
                //not have nationalIc info -> hide
                (requireView().findViewById<View>(ViewIds.tilNationalIC) as TextInputLayout).hideView()
                requireView().findViewById<View>(ViewIds.view4)!!.hideView()
            }

            //   hide national ic def config
            (requireView().findViewById<View>(ViewIds.imvICImage) as ImageView).hideView()
        }
    }

    /**
     * A null or empty supportId hides both the field and the copy icon. Otherwise both are shown,
     * the field gets the id, and the icon gets a copy action.
     */
    private fun bindSupportId(supportId: String?) {
        if (supportId == null || supportId.length == 0) {
            (requireView().findViewById<View>(ViewIds.tilSupportId) as TextInputLayout).hideView()
            (requireView().findViewById<View>(ViewIds.imvCopy) as AppCompatImageView).hideView()
        } else {
            (requireView().findViewById<View>(ViewIds.tilSupportId) as TextInputLayout).showView()
            (requireView().findViewById<View>(ViewIds.imvCopy) as AppCompatImageView).showView()
            requireView().findViewById<TextInputEditText>(ViewIds.tvSupportId)!!.setText(supportId)
            requireView().findViewById<AppCompatImageView>(ViewIds.imvCopy)!!.setClickLogger {
                val clipboard =
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the trimmed text currently in the field, not the supportId parameter,
                // under the clip label SupportId, then shows the copied toast.
                val clip = ClipData.newPlainText(
                    "SupportId",
                    requireView().findViewById<TextInputEditText>(ViewIds.tvSupportId)!!
                        .text.toString().trim()
                )
                clipboard.primaryClip = clip
                requireActivity().showToastRes(R.string.copied, false)
            }
        }
    }

    /**
     * Calls startSignIn on the fragment it is given; both callers pass this fragment.
     */
    private fun onVerifyClicked(gd: PersonalProfileFragment) {
        gd.startSignIn()
    }

    /**
     * The request code 105 must match the check in onActivityResult, or a successful verification
     * would not rebind the screen.
     */
    private fun startSignIn() {
        startActivityForResult(
            SignInActivity.createIntent(requireContext(), verifyPhone = true),
            105
        )
    }

    /**
     * Otto calls this when a ProfileUpdatedEvent is posted. The event's contents are unused; it
     * rebinds from the presenter's current userInfo.
     */
    @Subscribe
    fun onProfileUpdated(event: ProfileUpdatedEvent) {
        val profilePresenter = viewModel as ProfilePresenter
        val userInfo = profilePresenter.userInfo
        bindProfile(userInfo, profilePresenter.imageBaseUrl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the sign-in request rebinds the screen; a cancelled one
        // leaves it as it was.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            val profilePresenter = viewModel as ProfilePresenter
            val userInfo = profilePresenter.userInfo
            bindProfile(userInfo, profilePresenter.imageBaseUrl)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_edit, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The edit action opens ProfileEditActivity with the argument 1 and consumes the event. Other
     * items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionEdit) {
            startActivity(ProfileEditActivity.newIntent(requireContext(), 1))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setHasOptionsMenu is what makes onCreateOptionsMenu run, so the edit action appears. The
        // first bind happens here because bindProfile needs the view to exist.
        setHasOptionsMenu(true)
        val profilePresenter = viewModel as ProfilePresenter
        val userInfo = profilePresenter.userInfo
        bindProfile(userInfo, profilePresenter.imageBaseUrl)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
