/*
 * Fragment for the account tab. It fills the name, VIP badge, support id and avatar from the view
 * model's user info, then shows or hides menu rows based on view model flags and wires each row to
 * open a screen. onViewCreated runs the setup: it binds user info, calls hasSupportContacts and
 * bindMenuItems, and sets the click handlers. onProfileEvent binds user info again when a
 * ProfileUpdatedEvent arrives on the Otto bus. Most methods read viewModel with !!, so it must be
 * non-null by the time the view is created, or they throw NullPointerException.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.about.AboutActivity
import com.ralvalix.pegasus.ui.emergency.EmergencyActivity
import com.ralvalix.pegasus.ui.events.EventsActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuInboxActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuPaymentActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MyBookActivity
import com.ralvalix.pegasus.ui.point.PointActivity
import com.ralvalix.pegasus.ui.profile.ProfileActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.refer.ReferActivity
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.account_tab.*
import javax.inject.Inject

class UserProfileFragment @Inject constructor() : BaseFragment<HomeViewModel>() {
    @SuppressLint("SetTextI18n")
    fun bindUserInfo(userInfo: UserInfo?) {
        // A null user info closes the host activity rather than showing an empty tab. This also
        // happens when onProfileEvent gets null from the view model.
        if (userInfo == null) {
            activity?.finish()
            return
        }

        tvTextPersonal.text = String.format("%s %s", userInfo.firstName, userInfo.lastName)
        // Only a rank of exactly 1 shows the VIP badge; any other value hides it.
        if (userInfo.rank == 1) {
            imvVIP.showView()
        } else {
            imvVIP.hideView()
        }

        val supportId = userInfo.supportId
        // The support id label, its divider (view6) and the copy button are shown or hidden
        // together, so a null or empty id leaves no stray divider or button.
        if (!supportId.isNullOrEmpty()) {
            tvSupportId.showView()
            view6.showView()
            imvCopy.showView()
            // Label and id are joined by a colon with no space, so an id of A12 shows as the label
            // text followed by ":A12".
            tvSupportId.text = String.format("%s:%s", getString(R.string.support_id), userInfo.supportId)
            // The click lambda captures this userInfo, so a tap copies the id from the call that
            // set this handler.
            imvCopy.setClickLogger {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("SupportId", userInfo.supportId)
                clipboard.setPrimaryClip(clip)
                requireActivity().showToastRes(R.string.copied, false)
            }
        } else {
            imvCopy.hideView()
            view6.hideView()
            tvSupportId.hideView()
        }


        // With a null or empty avatar no load starts, and the image view keeps whatever it already
        // showed.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            // The stored avatar value is combined with the view model's avatar base URL to form
            // the address Glide loads.
            val profile = userInfo.avatar?.buildImageUrl(viewModel!!.getAvatarBaseUrl())
            Glide.with(activity!!)
                .asBitmap()
                .load(profile)
                .listener(object : RequestListener<Bitmap> {
                    // Returning false from both callbacks lets Glide carry on with its default
                    // handling: it sets the bitmap into the view on success and applies its
                    // failure handling on error.
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }

                })
                .into(imvAvatarProfile)
        }

    }

    fun bindMenuItems() {
        // When booking is inactive, the three booking rows and their dividers are hidden. Their
        // click handlers below are still attached.
        if (!viewModel!!.isBookingActive()){
            tvMyActivity.hideView()
            viewMyActivity.hideView()

            tvPayment.hideView()
            viewPayment.hideView()

            tvInbox.hideView()
            viewInbox.hideView()
        }

        tvMyActivity.setClickLogger {
            startActivity(Intent(context, MyBookActivity::class.java))
        }
        tvPayment.setClickLogger {
            startActivity(Intent(context, MenuPaymentActivity::class.java))
        }
        tvInbox.setClickLogger {
            startActivity(Intent(context, MenuInboxActivity::class.java))
        }
    }

    /**
     * Otto calls this only while the fragment is registered on the bus it posts to.
     */
    @Subscribe
    fun onProfileEvent(model: ProfileUpdatedEvent) {
        bindUserInfo(viewModel?.getUserInfo())
    }

    // Support is offered when any contact channel is set; intercom needs both its id and URL
    fun hasSupportContacts(): Boolean {
        val socialSettings = viewModel!!.getPromoInfo()
        val phone = socialSettings?.phone ?: ""
        val email = socialSettings?.email ?: ""
        val telegram = socialSettings?.telegram ?: ""
        val whatsapp = socialSettings?.whatsapp ?: ""
        val messenger = socialSettings?.messenger ?: ""
        val intercom = socialSettings?.intercom ?: ""
        val intercomURL = socialSettings?.intercomURL ?: ""

        // && binds tighter than ||, so intercom counts only when both its id and URL are set. For
        // example, an intercom id with an empty URL and no other channel gives false. Null
        // settings make every value empty, which also gives false.
        return (phone.isNotEmpty() ||
                email.isNotEmpty() ||
                telegram.isNotEmpty() ||
                whatsapp.isNotEmpty() ||
                messenger.isNotEmpty() ||
                intercom.isNotEmpty() && intercomURL.isNotEmpty())
    }

    fun openPoints() {
        startActivity(Intent(requireContext(), PointActivity::class.java))
    }


    override fun getLayoutId(): Int {
        return R.layout.account_tab
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userInfo = viewModel?.getUserInfo()
        bindUserInfo(userInfo)
        imvAvatarProfile.setClickLogger {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }
        tvTextPersonal.setClickLogger {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }
        tvTextViewProfile.setClickLogger {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }

        tvPromo.setClickLogger {
            val bookingForm = viewModel!!.getBookingForm()
            val promoRequest = PromoRequest("home", "", bookingForm.getPromo(), null)
            // Opens the promo screen for a result with request code 33, passing "home" and the
            // promo currently stored in the booking form.
            startActivityForResult(PromoActivity.createIntent(requireActivity(), promoRequest), 33)
        }
        tvRefer.setClickLogger {
            startActivity(Intent(activity, ReferActivity::class.java))
        }
        // Without insurance, the emergency row and its divider (view3) are hidden and no handler
        // is attached.
        if (viewModel!!.isInsuranceActive()) {
            tvEmergency.setClickLogger {
                startActivity(Intent(activity, EmergencyActivity::class.java))
            }
        } else {
            tvEmergency.hideView()
            view3.hideView()
        }

        tvAbout.setClickLogger {
            startActivity(Intent(activity, AboutActivity::class.java))
        }

        if (hasSupportContacts()) {
            tvSupport.showView()
            view5.showView()
            tvSupport.setClickLogger {
                val city = viewModel!!.getCompanyName()
                val apName = getString(R.string.app_name)
                val subject = getString(R.string.email_support_subject, city, apName)
                // Each tap builds a new dialog filled with current view model values, so settings
                // changed since the view was created are picked up. The fragment itself is passed
                // as the listener.
                val dialog = IssuesDialogFragment()
                dialog.setSubject(subject)
                dialog.setSipCc(viewModel!!.getSipCc())
                dialog.setCallCcEnabled(viewModel!!.isCallCcEnabled())
                dialog.setSocialSettings(viewModel!!.getPromoInfo())
                dialog.setCallCCVoipEnabled(viewModel!!.isCallCCVoipEnabled())
                dialog.setListener(this)
                dialog.setDriverPhone(viewModel!!.getDriverPhone())
                dialog.setUserInfo(viewModel!!.getUserInfo())
                dialog.setPaymentToken(viewModel!!.getPaymentToken())
                dialog.setSupportMode(true)
                dialog.show(childFragmentManager, "IssuesDialogFragment")
            }
        } else {
            tvSupport.hideView()
            view5.hideView()
        }

        // If getRideConfig returns null, neither branch runs, and the quests views keep the
        // visibility set in the layout.
        viewModel!!.getRideConfig()?.let {
            // Quests appear only when enabled for passengers and given a non-empty URL.
            if (it.availableOnPax && !it.urlOfPax.isNullOrEmpty()){
                viewQuests.showView()
                tvQuests.showView()
                tvTagNew.showView()

                tvQuests.setClickLogger {
                    startActivity(Intent(activity, EventsActivity::class.java))
                }

                // Uses the view model's "quests" label when there is one, otherwise the bundled
                // string resource.
                tvQuests.text = viewModel!!.getLabel("quests") ?: getString(R.string.quests)

            }else{
                viewQuests.hideView()
                tvQuests.hideView()
                tvTagNew.hideView()
            }
        }

        // Comparing with == true means null voucher options or a null flag both hide the
        // membership row.
        if (viewModel!!.getVoucherOptions()?.isActive == true) {
            tvMemberShip.showView()
            viewMember.showView()
            tvMemberShip.setClickLogger {
                openPoints()
            }
        } else {
            tvMemberShip.hideView()
            viewMember.hideView()
        }
        bindMenuItems()

        tv_language.setClickLogger {
            // The language change takes a value read from config. Its callback posts
            // LanguageChangedEvent on the bus so that subscribers can react.
            LocaleHelper.changeLanguage(requireContext(), ConfigUtils.getConfigValue(requireContext(), "gojoluxury")) {
                bus.post(LanguageChangedEvent())
            }
        }
    }
}
