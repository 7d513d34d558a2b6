// Stand-in for Linphone's Address (native VoIP SDK, not served): only the members the app calls.
package org.linphone.core;

public interface Address {
    String getDisplayName();
}
