/*
 * Shows a third-party page in a WebView or hands it to a Custom Tab, returning to the calling
 * activity when navigation reaches a dispatch host. onViewCreated finishes the activity if no
 * params were injected, binds the Custom Tabs service for the detected browser package, installs a
 * WebViewClient, then renders form HTML inline or opens the URL externally. The client sends
 * overridden links and load errors to openCustomTab, which finishes the activity after launching.
 * Views are looked up through a per-fragment cache that onDestroyView clears after unbinding the
 * service.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.third_party.ThirdPartyActivity;
import com.mivitra.lib.ui.ImageView;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.fragment.app.FragmentActivity;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ThirdPartyFragment extends BaseFragment<ThirdPartyViewModel> {
    @Inject
    public ThirdPartyActivity.ThirdPartyParams args;
    public final int layoutId;
    /**
     * Kept in a field so the same connection object is given to both bind and unbind.
     */
    public CustomTabsServiceConnection customTabsConnection;
    /**
     * Set only from bindCustomTabsService's result, so onDestroyView unbinds only a service that
     * was actually bound.
     */
    private boolean customTabsBound;
    /**
     * Maps view ids to views of the current hierarchy; it must be cleared when the view is
     * destroyed or it would hold stale views.
     */
    public Map<Integer, View> viewCache;

    @Inject
    public ThirdPartyFragment() {
        this.layoutId = R.layout.third_party_frag;
        this.customTabsConnection = new TabsServiceConnection();
        this.viewCache = new LinkedHashMap<>();
    }

    // True when the URL's host matches one of the dispatch hosts.
    public final boolean checkDispatchUrl(String url) {
        String[] dispatchHosts = {"dispatch.provider.example", "dispatch-sea.provider.example",
                "dispatch-client.provider.example", "dispatch-global.provider.example",
                "dispatch.beta.staging.example", "dispatcher.lab.staging.example", "dispatch.lab.staging.example",
                "dispatch.local.staging.example", "203.0.113.10"};

        // A URL that fails to parse leaves host empty, which contains none of the entries, so the
        // result is false.
        String host = "";
        try {
            URL parsedUrl = new URL(url);
            String urlHost = parsedUrl.getHost();
            if (urlHost != null) {
                host = urlHost;
            }
        } catch (Throwable ignored) {
        }
        boolean hasFound = false;
        for (String dispatchHost : dispatchHosts) {
            // Matching is a case-insensitive substring test, not equality: a host such as
            // sub.dispatch.provider.example.net also matches.
            if (StringsKt.contains(host, dispatchHost, true)) {
                hasFound = true;
                break;
            }
        }
        return hasFound;
    }

    public final void openCustomTab(String packageName, FragmentActivity activity, String url) {
        // With no activity or an empty URL nothing is launched and the activity stays open.
        if (activity == null || url == null || url.length() == 0) {
            return;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setInstantAppsEnabled(false);
        CustomTabsIntent customTabsIntent = builder.build();
        // Without a package the system chooses which app handles the tab intent.
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        customTabsIntent.launchUrl(activity, Uri.parse(url));
        // The activity finishes right after launch, so the external tab replaces this screen.
        activity.finish();
    }

    /**
     * Shows the empty-state view with the website error text; the caller hides the WebView first.
     */
    public final void showWebsiteError() {
        AppUtilsKt.show(getViewCached(ViewIds.viewEmpty));
        ImageView imageView = (ImageView) getViewCached(ViewIds.imvEmpty);
        imageView.setBackgroundResource(R.drawable.bg_empty_webview);
        ((TextView) getViewCached(ViewIds.tvNoTransaction)).setText(getString(R.string.website_error));
    }

    @Override
    public boolean onBackPressed() {
        // Result code 0 is Activity.RESULT_CANCELED, telling the caller no URL came back.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(0, new Intent());
        }
        Activity activity2 = getActivity();
        if (activity2 != null) {
            activity2.finish();
        }
        return super.onBackPressed();
    }

    @Subscribe
    public final void onStatusEvent(TransactionResult transactionResult) {
        // Only NOTIFY closes the screen; other statuses are ignored.
        if (transactionResult.getStatus() == TransactionResult.Status.NOTIFY) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    /**
     * Checks the cache first, then the root view; misses are not cached, so a later call retries
     * findViewById. Returns null once getView() is null, as after onDestroyView.
     */
    public View getViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            view = null;
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    map.put(Integer.valueOf(id), view);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is reset first so a repeated onDestroyView does not unbind twice.
        if (customTabsBound) {
            customTabsBound = false;
            requireContext().unbindService(customTabsConnection);
        }
        clearViewCache();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        ThirdPartyActivity.ThirdPartyParams params = this.args;
        // Without injected params there is nothing to load, so the activity closes.
        if (params == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        // getFrom() of 0 sets the top-up title; other values leave the toolbar title unchanged.
        if (params.getFrom() == 0) {
            String title = getString(R.string.top_up);
            setToolbarTitle(title);
        }
        Context context = requireContext();
        // Final so the WebViewClient callbacks can capture it; when null, no service is bound and
        // tabs open without a set package.
        final String packageName = CustomTabsHelper.INSTANCE.getBrowserPackage(context);
        if (packageName != null) {
            customTabsBound = CustomTabsClient.bindCustomTabsService(requireContext(), packageName, customTabsConnection);
        }
        ClickBinder.setupWebView((WebView) getViewCached(ViewIds.wvThirdParty));
        ((WebView) getViewCached(ViewIds.wvThirdParty)).setWebViewClient(new WebViewClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                Activity activity = ThirdPartyFragment.this.getActivity();
                // With no activity or no URL the callback does nothing, not even the superclass
                // call.
                if (activity != null && url != null) {
                    AppUtilsKt.show(getViewCached(ViewIds.wvThirdParty));
                    AppUtilsKt.hide(getViewCached(ViewIds.viewEmpty));
                    String lowerUrl = url.toLowerCase(Locale.US);
                    // Returning to a dispatch host hands the URL back to the calling activity.
                    if (checkDispatchUrl(lowerUrl)) {
                        // Loading stops so the dispatch page is not rendered in the WebView.
                        if (webView != null) {
                            webView.stopLoading();
                        }
                        // The URL goes back in its original case as new3rdUrl, with result -1
                        // (RESULT_OK).
                        Intent intent = new Intent();
                        intent.putExtra("new3rdUrl", url);
                        activity.setResult(-1, intent);
                        activity.finish();
                    } else {
                        super.onPageStarted(webView, url, favicon);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored; a null request is treated as a main-frame
                // failure.
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                // The WebView's current URL is then reopened in a Custom Tab, which also finishes
                // the activity when both are present.
                AppUtilsKt.hide(getViewCached(ViewIds.wvThirdParty));
                showWebsiteError();
                openCustomTab(packageName, ThirdPartyFragment.this.getActivity(),
                        webView == null ? null : webView.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every navigation inside the WebView is diverted to a Custom Tab; returning true
                // keeps the WebView from loading it.
                openCustomTab(packageName, ThirdPartyFragment.this.getActivity(), url);
                return true;
            }

            // Logging failures are swallowed so the Custom Tab fallback below still runs.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                try {
                    JSONObject details = new JSONObject();
                    details.put("errorCode", errorCode);
                    details.put("description", description);
                    details.put("failingUrl", failingUrl);
                    Logger.INSTANCE.sendLog("ThirdPartyFragment", "WebView", details);
                } catch (Throwable ignored) {
                }
                openCustomTab(packageName, ThirdPartyFragment.this.getActivity(), failingUrl);
            }
        });
        // Type "form", in any case, means the URL field holds HTML markup, which is base64-encoded
        // so loadData can render it inline.
        if (StringsKt.equals("form", this.args.getType(), true)) {
            String url = this.args.getUrl();
            byte[] bytes = url.getBytes(Charsets.UTF_8);
            // Flag 1 is Base64.NO_PADDING.
            String encoded = Base64.encodeToString(bytes, 1);
            ((WebView) getViewCached(ViewIds.wvThirdParty)).loadData(encoded, "text/html", "base64");
        } else {
            FragmentActivity activity = getActivity();
            ThirdPartyActivity.ThirdPartyParams currentArgs = this.args;
            // Any other type opens the URL straight in a Custom Tab, which finishes the activity
            // when it and the URL are present, so the WebView is not shown.
            openCustomTab(packageName, activity, currentArgs == null ? null : currentArgs.getUrl());
        }
    }
}
