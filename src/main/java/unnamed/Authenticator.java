package unnamed;

import java.io.IOException;

public interface Authenticator {
    /**
     * An authenticator that never authenticates.
     */
    static final Authenticator NONE = Factory.createNone();

    /**
     * Reading this field runs Factory.initialize, which builds and discards a d35. It is always
     * true.
     */
    public static final boolean initialized = Factory.initialize();

    public s25 authenticate(w25 route, u25 response) throws IOException;

    final class Factory {
        public Factory() {
        }

        public static final class NullAuthenticator implements Authenticator {
            @Override
            public s25 authenticate(w25 route, u25 response) {
                // Returning null declines to authenticate.
                return null;
            }
        }

        static boolean initialize() {
            new d35(null, 1, null);
            return true;
        }

        static Authenticator createNone() {
            new Factory();
            return new NullAuthenticator();
        }
    }
}
