/*
 * Wraps a WebkitToCompatConverterBoundaryInterface and converts SafeBrowsingResponse and
 * WebResourceError objects both ways between the framework type and an InvocationHandler. Each
 * to-method casts the converter's Object result to the framework type, and each from-method passes
 * the framework object straight in. Every call goes straight to the converter, with nothing
 * cached.
 */
package unnamed;

import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceError;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public class WebkitConverterAdapter {
    public final WebkitToCompatConverterBoundaryInterface converter;

    public WebkitConverterAdapter(WebkitToCompatConverterBoundaryInterface converter) {
        this.converter = converter;
    }

    public SafeBrowsingResponse toSafeBrowsingResponse(InvocationHandler invocationHandler) {
        return (SafeBrowsingResponse) this.converter.convertSafeBrowsingResponse(invocationHandler);
    }

    public InvocationHandler fromSafeBrowsingResponse(SafeBrowsingResponse safeBrowsingResponse) {
        return this.converter.convertSafeBrowsingResponse(safeBrowsingResponse);
    }

    public WebResourceError toWebResourceError(InvocationHandler invocationHandler) {
        return (WebResourceError) this.converter.convertWebResourceError(invocationHandler);
    }

    public InvocationHandler fromWebResourceError(WebResourceError webResourceError) {
        return this.converter.convertWebResourceError(webResourceError);
    }
}
