// Stand-in for Linphone's Call (native VoIP SDK, not served): only the members the app calls.
package org.linphone.core;

public interface Call {
    enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
        StreamsRunning, Paused, End, Error, Released
    }

    enum Status {
        Success, Aborted, Missed, Declined
    }

    State getState();
    CallLog getCallLog();

    Address getRemoteAddress();
}
