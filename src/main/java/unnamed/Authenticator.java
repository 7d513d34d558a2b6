/*
 * Declares an authenticate callback taking a Route and a Response and returning a Request. Factory
 * supplies NONE, a NullAuthenticator whose authenticate returns null for every input.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.authenticator.JavaNetAuthenticator;
import java.io.IOException;

/**
 * Both fields are static and not compile-time constants, so the first read of either initializes
 * the interface and runs both initializers in order; reading only NONE still builds a
 * JavaNetAuthenticator.
 */
public interface Authenticator {
    /**
     * An authenticator that never authenticates.
     */
    static final Authenticator NONE = Factory.createNone();

    /**
     * Reading this field runs Factory.initialize, which builds and discards a JavaNetAuthenticator. It is always
     * true.
     */
    public static final boolean initialized = Factory.initialize();

    public Request authenticate(Route route, Response response) throws IOException;

    final class Factory {
        public Factory() {
        }

        public static final class NullAuthenticator implements Authenticator {
            @Override
            public Request authenticate(Route route, Response response) {
                return null;
            }
        }

        static boolean initialize() {
            new JavaNetAuthenticator();
            return true;
        }

        static Authenticator createNone() {
            new Factory();
            return new NullAuthenticator();
        }
    }
}
