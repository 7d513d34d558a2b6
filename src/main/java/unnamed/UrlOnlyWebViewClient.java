/*
 * Returns false for every URL, so links load inside the same WebView.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOnlyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String str) {
        return false;
    }
}
