// Stand-in for Linphone's Core (native VoIP SDK, not served): only the members the app calls.
package org.linphone.core;

public interface Core {
    Call getCurrentCall();
    void terminateAllCalls();
}
