package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gojo.customer.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets the rider report an issue (with a booking, or to support): an e-mail whose subject is given
 * and whose body carries what the caller knows (user, booking, device, app), or a call, WhatsApp, Telegram, Messenger
 * or chat (intercom) with support, each as the fleet set it.
 */
public final class IssuesDialogFragment extends DialogFragment {
    private String subject;
    private Fragment listener;
    private String sipCc;
    private String driverPhone;
    private boolean callCcEnabled;
    private boolean callCCVoipEnabled;
    private boolean supportMode;
    /** The fleet's support contacts: the e-mail is sent to its address, each other channel is offered when it is set. */
    private HomeViewModel.SocialSettings socialSettings;
    /** The lines of the e-mail body, in the order they were set. */
    private final Map<String, Object> details = new LinkedHashMap<>();

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setListener(Fragment listener) {
        this.listener = listener;
    }

    public void setCaller(Fragment caller) {
        this.listener = caller;
    }

    public void setSipCc(String sipCc) {
        this.sipCc = sipCc;
    }

    public void setCallCcEnabled(boolean callCcEnabled) {
        this.callCcEnabled = callCcEnabled;
    }

    public void setCallCCVoipEnabled(boolean callCCVoipEnabled) {
        this.callCCVoipEnabled = callCCVoipEnabled;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setSupportMode(boolean supportMode) {
        this.supportMode = supportMode;
    }

    public void setDeviceInfo(String deviceInfo) {
        details.put("Device", deviceInfo);
    }

    public void setAppVersion(String appVersion) {
        details.put("App version", appVersion);
    }

    public void setPlatform(String platform) {
        details.put("Platform", platform);
    }

    public void setOsVersion(String osVersion) {
        details.put("OS version", osVersion);
    }

    public void setCustomerId(String customerId) {
        details.put("Customer id", customerId);
    }

    public void setBookingTime(String bookingTime) {
        details.put("Booking time", bookingTime);
    }

    public void setFleetId(String fleetId) {
        details.put("Fleet id", fleetId);
    }

    public void setUserId(String userId) {
        details.put("User id", userId);
    }

    public void setPhoneNumber(String phoneNumber) {
        details.put("Phone", phoneNumber);
    }

    public void setLanguage(String language) {
        details.put("Language", language);
    }

    public void setName(String name) {
        details.put("Name", name);
    }

    public void setPhone(String phone) {
        details.put("Phone", phone);
    }

    public void setAddress(String address) {
        details.put("Address", address);
    }

    public void setStatus(String status) {
        details.put("Status", status);
    }

    public void setDetails(String details) {
        this.details.put("Details", details);
    }

    public void setType(String type) {
        details.put("Type", type);
    }

    /** The user's own fields: id, name, phone and e-mail. */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) return;
        setUserId(userInfo.getUserId());
        setName(userInfo.getFirstName() + " " + userInfo.getLastName());
        setPhone(userInfo.getPhoneFormat() == null ? null : userInfo.getPhoneFormat().getFull());
        details.put("E-mail", userInfo.getEmail());
    }

    public void setPaymentToken(String paymentToken) {
        details.put("Payment token", paymentToken);
    }

    public void setSocialSettings(HomeViewModel.SocialSettings socialSettings) {
        this.socialSettings = socialSettings;
    }

    public Fragment getListener() {
        return listener;
    }

    /** The e-mail body: one "name: value" line per detail that has a value. */
    public String buildBody() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : details.entrySet()) {
            if (entry.getValue() != null) {
                body.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        return body.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issues_dialog, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(subject);
        // Support offers e-mail only when the fleet gave an address; a report (no support settings) always does.
        view.findViewById(R.id.btnEmail).setVisibility(socialSettings != null && TextUtils.isEmpty(socialSettings.getEmail()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btnEmail).setOnClickListener(v -> {
            String email = socialSettings == null || socialSettings.getEmail() == null ? "" : socialSettings.getEmail();
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, buildBody());
            startActivity(Intent.createChooser(intent, getString(R.string.issues_email)));
            dismiss();
        });
        // A call goes to the fleet's support phone, else to the support line when calling is enabled, else to the driver when known.
        String supportPhone = socialSettings == null ? null : socialSettings.getPhone();
        String phone = !TextUtils.isEmpty(supportPhone) ? supportPhone : supportMode || callCcEnabled || callCCVoipEnabled ? sipCc : driverPhone;
        View btnCall = view.findViewById(R.id.btnCall);
        btnCall.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        btnCall.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            dismiss();
        });
        String whatsapp = socialSettings == null ? null : socialSettings.getWhatsapp();
        View btnWhatsApp = view.findViewById(R.id.btnWhatsApp);
        btnWhatsApp.setVisibility(TextUtils.isEmpty(whatsapp) ? View.GONE : View.VISIBLE);
        btnWhatsApp.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + whatsapp.replaceAll("[^0-9]", ""))));
            dismiss();
        });
        HomeViewModel.SocialSettings social = socialSettings == null ? new HomeViewModel.SocialSettings() : socialSettings;
        offer(view.findViewById(R.id.btnTelegram), social.getTelegram(), "https://t.me/" + String.valueOf(social.getTelegram()).replace("@", ""));
        offer(view.findViewById(R.id.btnMessenger), social.getMessenger(), "https://m.me/" + social.getMessenger());
        offer(view.findViewById(R.id.btnIntercom), TextUtils.isEmpty(social.getIntercom()) ? null : social.getIntercomURL(), social.getIntercomURL());
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /** A channel's button, shown when the fleet set the channel ([value]); it opens the channel's page. */
    private void offer(View button, String value, String url) {
        button.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            dismiss();
        });
    }
}
