/*
 * Shows an about screen filled from content that the view model publishes. Each emission reaches
 * applyContent, which picks one of three renderings: a customized email, phone and website page, a
 * default page built from string resources, or a WebView loading a server page. The two text
 * renderings share a scrolling container and a website line, which WebView mode hides. Back
 * presses walk the WebView history first. Views are found once through getCachedView, and that
 * cache is dropped together with the view hierarchy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gojo.customer.R;
import com.mivitra.lib.ui.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class AboutFragment extends BaseFragment<AboutViewModel> {
    /**
     * Views found by id, keyed by that id; emptied in onDestroyView so that lookups reach the new
     * hierarchy.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Static bridge called by the LiveData observer; it only forwards to applyContent.
     */
    public static final void onAboutChanged(AboutFragment this$0, FleetInfo3.AboutSetting.AboutContent content) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.applyContent(content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_frag;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the WebView is showing and has history to step back through;
        // false leaves the press to the caller.
        if (getCachedView(ViewIds.wvAbout).getVisibility() == View.VISIBLE) {
            if (((WebView) getCachedView(ViewIds.wvAbout)).canGoBack()) {
                ((WebView) getCachedView(ViewIds.wvAbout)).goBack();
                return true;
            }
        }

        return false;
    }

    /**
     * contentFrom chooses the layout: null content, or any value other than customized or html,
     * falls back to the built-in texts; customized passes the phone list only when phones are
     * enabled, so a disabled flag yields the email-only sentence.
     */
    public final void applyContent(FleetInfo3.AboutSetting.AboutContent mContent) {
        if (mContent == null) showDefault();
        else {
            final String from = mContent.getContentFrom();
            if (Intrinsics.areEqual(from, "customized")) {
                AppUtilsKt.showView(getCachedView(ViewIds.tvWebSite));
                AppUtilsKt.showView(getCachedView(ViewIds.scContainerAbout));
                showCustomized(mContent.getEmail(), mContent.getSite(), mContent.getEnablePhone() ? mContent.getPhone() : null);
            } else if (Intrinsics.areEqual(from, "html")) {
                // The page address is the view model's base URL with the content's htmlUrl
                // appended.
                final AppViewModel model = getViewModel();
                Intrinsics.checkNotNull(model);
                showHtml(((AboutViewModel) model).getBaseUrl(), mContent.getHtmlUrl());
            } else {
                AppUtilsKt.showView(getCachedView(ViewIds.tvWebSite));
                AppUtilsKt.showView(getCachedView(ViewIds.scContainerAbout));
                showDefault();
            }
        }
    }

    public final void showCustomized(String email, String site, ArrayList<String> arrayList) {
        final FragmentActivity activity = getActivity();
        // Without an attached activity the theme link color cannot be read, so nothing is
        // rendered.
        if (activity == null) return;
        AppUtilsKt.hideView(getCachedView(ViewIds.wvAbout));
        AppUtilsKt.showView(getCachedView(ViewIds.scContainerAbout));
        AppUtilsKt.showView(getCachedView(ViewIds.tvWebSite));
        final String version = getString(R.string.app_version) + " 4.6.5802 (R111614)";
        ((TextView) getCachedView(ViewIds.tvVersion)).setText(version);
        final int linkColor = AppUtilsKt.getThemeColor(activity, R.color.link_color);

        // email
        final String emailSupportText = getString(R.string.app_email_support, String.valueOf(linkColor), email, email);

        // phone numbers
        final StringBuilder phoneBuilder = new StringBuilder();
        // One formatted link per number, with "; " only between entries: [A, B, C] gives A; B; C
        // with no trailing separator. Each number goes in raw as the link target and formatted for
        // display.
        if (arrayList != null && !arrayList.isEmpty()) {
            final int size = arrayList.size();
            final int lastIndex = size - 1;
            for (IndexedValue indexedValue : CollectionsKt.withIndex(arrayList)) {
                int index = indexedValue.getIndex();
                String phoneNumber = (String) indexedValue.getValue();
                phoneBuilder.append(getString(R.string.phone_number_support, linkColor, phoneNumber, ClickBinder.formatPhoneNumber(phoneNumber)));
                if (index < lastIndex) phoneBuilder.append("; ");
            }
        }

        ((TextView) getCachedView(ViewIds.tvReadTerm)).setText(HtmlCompat.fromHtml(getString(R.string.to_get_more_info, "com.gojo.customer.terms:", "com.gojo.customer.privacy:"), 63));
        ((TextView) getCachedView(ViewIds.tvReadTerm)).setMovementMethod(LinkMovementMethod.getInstance());
        // An empty builder, which comes from a null or empty phone list, selects the sentence that
        // mentions only email support.
        if (phoneBuilder.length() == 0) {
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(getString(R.string.text_if_you, emailSupportText), 63));
        } else {
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(getString(R.string.text_if_you_or, emailSupportText, phoneBuilder.toString()), 63));
        }
        ((TextView) getCachedView(ViewIds.tvIfYou)).setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) getCachedView(ViewIds.tvWebSite)).setText(HtmlCompat.fromHtml(getString(R.string.website, site, site), 63));
        ((TextView) getCachedView(ViewIds.tvWebSite)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void showDefault() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        AppUtilsKt.hideView(getCachedView(ViewIds.wvAbout));
        AppUtilsKt.showView(getCachedView(ViewIds.scContainerAbout));
        AppUtilsKt.showView(getCachedView(ViewIds.tvWebSite));
        final String version = getString(R.string.app_version) + " 4.6.5802 (R111614)";
        ((TextView) getCachedView(ViewIds.tvVersion)).setText(version);
        final int linkColor = AppUtilsKt.getThemeColor(activity, R.color.link_color);

        // email
        final String emailSupport = getString(R.string.email_support);
        final String emailSupportText = getString(R.string.app_email_support, String.valueOf(linkColor), emailSupport, emailSupport);

        // phone numbers
        final String phoneNumber = getString(R.string.phone_support);
        // Spaces are removed for the link target, so a resource of "12 34" links to "1234", while
        // the shown text is the formatted number.
        final String phoneNumberText = getString(R.string.phone_number_support, linkColor, StringsKt.replace(phoneNumber, " ", "", false), ClickBinder.formatPhoneNumber(PhoneNumberUtils.formatNumber(phoneNumber)));
        Intrinsics.checkNotNullExpressionValue(phoneNumberText, "getString(\n            R\u2026atPhoneNumber()\n        )");

        // website
        final String website = getString(R.string.app_website);

        ((TextView) getCachedView(ViewIds.tvReadTerm)).setText(HtmlCompat.fromHtml(getString(R.string.to_get_more_info, "com.gojo.customer.terms:", "com.gojo.customer.privacy:"), 63));
        ((TextView) getCachedView(ViewIds.tvReadTerm)).setMovementMethod(LinkMovementMethod.getInstance());
        // Tests the raw resource, so an empty phone_support string drops the phone part of the
        // sentence.
        if (phoneNumber.length() == 0) {
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(getString(R.string.text_if_you, emailSupportText), 63));
        } else {
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(getString(R.string.text_if_you_or, emailSupportText, phoneNumberText), 63));
        }
        ((TextView) getCachedView(ViewIds.tvIfYou)).setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) getCachedView(ViewIds.tvWebSite)).setText(HtmlCompat.fromHtml(getString(R.string.website, website, website), 63));
        ((TextView) getCachedView(ViewIds.tvWebSite)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void showHtml(String url, String code) {
        // HTML mode shows only the WebView and hides the text container and website line that the
        // other modes show.
        AppUtilsKt.showView(getCachedView(ViewIds.wvAbout));
        AppUtilsKt.hideView(getCachedView(ViewIds.scContainerAbout));
        AppUtilsKt.hideView(getCachedView(ViewIds.tvWebSite));
        ClickBinder.setupWebView((WebView) getCachedView(ViewIds.wvAbout));
        ((WebView) getCachedView(ViewIds.wvAbout)).setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intrinsics.checkNotNullParameter(url, "url");
                final FragmentActivity activity = getActivity();
                // With no activity, false lets the WebView load the link itself; otherwise the
                // result of openUrl decides whether the WebView leaves the link alone.
                if (activity == null) return false;
                return AppUtilsKt.openUrl(activity, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                // Ends the loading indicator once the page has loaded.
                AppUtilsKt.dismissLoading();
            }

        });
        ((WebView) getCachedView(ViewIds.wvAbout)).loadUrl((Intrinsics.stringPlus(url, code)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        final AppViewModel model = getViewModel();
        Intrinsics.checkNotNull(model);
        // Observed with the view lifecycle owner, so delivery follows this view's lifecycle rather
        // than the fragment's.
        LiveData2 content = ((AboutViewModel) model).getAboutContent();
        LifecycleOwner owner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(owner, "viewLifecycleOwner");
        content.observe(owner, (Observer<FleetInfo3.AboutSetting.AboutContent>) content1 -> onAboutChanged(this, content1));
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    public View getCachedView(int id) {
        // Cache first, then findViewById on the current root view. Returns null when the fragment
        // has no view. Only views that are found get cached, so a missing id is searched again on
        // the next call.
        View view = viewCache.get(id);
        if (view == null) {
            View subView = getView();
            if (subView == null) {
                return null;
            }
            view = subView.findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed so that references to old views are not reused when
        // the view is recreated.
        clearViewCache();
    }

}
