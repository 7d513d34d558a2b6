// Stand-in for Linphone's CallLog (native VoIP SDK, not served): only the members the app calls.
package org.linphone.core;

public interface CallLog {
    Call.Status getStatus();
}
